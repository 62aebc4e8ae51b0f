/*
 * Runs ShellCMDs.main in-process with System.out and System.err redirected to byte buffers. It
 * checks the help text, the identify output for a temporary XML file, the error for a missing
 * file, and that -D sets a system property. capture runs before each test and restore after it,
 * because the two streams belong to the whole JVM.
 */
package at.asit.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Help and identify through the command line class, with the shipped configuration.
 */
public class ShellCMDsTest {

	/**
	 * Taken when the test instance is built, before capture replaces them, so restore puts back
	 * the original streams.
	 */
	private final PrintStream out = System.out;
	private final PrintStream err = System.err;
	private final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
	private final ByteArrayOutputStream stderr = new ByteArrayOutputStream();

	@Before
	public void capture() {
		// Autoflush pushes each println into the buffer before the assertions read it.
		System.setOut(new PrintStream(stdout, true));
		System.setErr(new PrintStream(stderr, true));
	}

	@After
	public void restore() {
		System.setOut(out);
		System.setErr(err);
	}

	private String stdout() {
		return new String(stdout.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void noOptionPrintsHelp() {
		ShellCMDs.main(new String[0]);
		String help = stdout();
		assertTrue(help, help.startsWith("usage: java -jar verifysignaturetool.jar"));
		for (String option : new String[] { "-help", "-D <property=value>", "-identify <file>", "-verify <file>" }) {
			assertTrue(option, help.contains(option));
		}
	}

	@Test
	public void identifyPrintsTheFormatId() throws Exception {
		File file = File.createTempFile("identify", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), "<?xml version=\"1.0\"?><doc xmlns=\"urn:test\"><a/></doc>".getBytes(StandardCharsets.UTF_8));
		ShellCMDs.main(new String[] { "-identify", file.getPath() });
		// trim and removing CR make the expected text independent of the platform line separator.
		assertEquals("detected format:\n    xml", stdout().trim().replace("\r", ""));
	}

	@Test
	public void identifyOfAMissingFileReportsIt() {
		File missing = new File("does-not-exist.bin");
		ShellCMDs.main(new String[] { "-identify", missing.getPath() });
		// For a missing file, nothing goes to stdout; stderr names the absolute path even though a
		// relative one was passed.
		assertEquals("", stdout());
		assertTrue(new String(stderr.toByteArray(), StandardCharsets.UTF_8)
				.contains("Error loading file \"" + missing.getAbsolutePath() + "\"."));
	}

	@Test
	public void definePairSetsTheSystemProperty() {
		// -D with no action still sets the property and prints the usage.
		ShellCMDs.main(new String[] { "-D", "shellcmds.test=on" });
		assertEquals("on", System.getProperty("shellcmds.test"));
		assertTrue(stdout().startsWith("usage:"));
	}
}
