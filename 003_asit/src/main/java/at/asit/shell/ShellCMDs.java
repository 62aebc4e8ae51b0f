/*
 * Runs a command-line tool that reads one file and either reports its detected format or verifies
 * it and prints the result. main parses the arguments against the shared static options table with
 * a GnuParser. It applies any -D system property first, then hands the path to identifyFile or
 * verifyFile. Both load the whole file into memory, initialise Configuration and print wrapped
 * output, with failures reported on standard error. With no action given, the usage text is
 * printed instead.
 */
package at.asit.shell;

import at.asit.formatdetection.FormatDetector;
import at.asit.verifysignaturetool.IdentificationException;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.service.IdentificationService;
import at.asit.verifysignaturetool.service.VerificationService;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.client.VerifierNotConfiguredException;
import at.iaik.commons.jconfig.JConfigDefaultConfigurationException;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.MiscUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.text.WordUtils;
import org.apache.log4j.Logger;

public final class ShellCMDs {
	/**
	 * Option table filled once by the static block and read by both main's parser and printHelp.
	 */
	private static Options options = new Options();
	private static final int SCREEN_WIDTH = 80;

	static {
		options.addOption(new Option("help", "print this message"));
		// OptionBuilder keeps its settings in static fields that each create call consumes and
		// resets, so every group of calls must end with its create before the next group begins.
		OptionBuilder.withArgName("property=value");
		OptionBuilder.hasArgs();
		// With the value separator, "-Dkey=value" is split into two values, key and value, which
		// setSystemProperties expects.
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("use value for given property");
		options.addOption(OptionBuilder.create("D"));
		OptionBuilder.withArgName("file");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("identify given file");
		options.addOption(OptionBuilder.create("identify"));
		OptionBuilder.withArgName("file");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("verify given file");
		options.addOption(OptionBuilder.create("verify"));

	}

	private static final Logger LOG = Logger.getLogger(ShellCMDs.class);

	/**
	 * Reports an empty or failed load on standard error but still returns the data, so each caller
	 * must check for emptiness itself.
	 */
	private static byte[] loadFile(File file) {
		byte[] fileData = IOUtil.loadBinaryFromFile(file);
		if (MiscUtil.isEmpty(fileData)) {
			System.err.println("Error loading file \"" + file.getAbsolutePath()
					+ "\".");
		}
		return fileData;
	}

	public static void identifyFile(String path)
			throws JConfigDefaultConfigurationException {
		byte[] fileData = loadFile(new File(path));
		if (MiscUtil.isEmpty(fileData)) {
			return;
		}

		// Initialised only after the file loaded, so an unreadable file never touches the
		// configuration.
		Configuration.init();

		try {
			FormatDetector resultingFormat = IdentificationService
					.identify(fileData);
			// Continuation lines get a four-space indent and break at 80 columns; a long id is not
			// split because wrapLongWords is false.
			System.out.println("detected format:\n    "
					+ WordUtils.wrap(resultingFormat.getId(), SCREEN_WIDTH,
							"\n    ", false));
		} catch (IdentificationException e) {
			System.err.println(e.getMessage());
		} catch (OutOfMemoryError e) {
			System.err.println("File too large to be processed.");
		}
	}

	public static void verifyFile(String path)
			throws JConfigDefaultConfigurationException {
		File file = new File(path);
		byte[] fileData = loadFile(file);
		if (MiscUtil.isEmpty(fileData)) {
			return;
		}

		Configuration.init();

		try {

			// The detected format is passed on to choose how the bytes are verified.
			FormatDetector docType = IdentificationService.identify(fileData);
			VerificationRecord vRecord = VerificationService.verify(fileData,
					docType);

			// Only the bare file name, not the given path, is stored in the record.
			vRecord.setFileName(file.getName());

			System.out.println("verification result:\n    "
					+ WordUtils.wrap(vRecord.toString(true), SCREEN_WIDTH,
							"\n    ", false));

		} catch (VerificationException e) {
			System.err.println(e.getMessage());
		} catch (IdentificationException e) {
			System.err.println(e.getMessage());
		} catch (VerifierNotConfiguredException e) {
			System.err.println(e.getMessage());
		} catch (OutOfMemoryError e) {
			// Reading or processing the whole file in memory can exhaust the heap, so that case is
			// reported instead of ending the program.
			System.err.println("File too large to be processed.");
		}
	}

	private static void setSystemProperties(String[] keyValues)
			throws ParseException {
		// Accepts only one pair with both parts non-empty; for example "-Dkey=" or two -D options
		// fail with ParseException.
		if ((keyValues != null) && (keyValues.length == 2)
				&& (!MiscUtil.isEmpty(keyValues[0]))
				&& (!MiscUtil.isEmpty(keyValues[1]))) {
			System.setProperty(keyValues[0], keyValues[1]);
		} else {
			throw new ParseException("key=value pair expected for -D");
		}
	}

	private static void printHelp() {
		HelpFormatter hf = new HelpFormatter();
		StringWriter out = new StringWriter();
		int leftPadding = 3;
		int descPadding = 5;
		// Rendered into a string first so the help goes to standard output in one print.
		hf.printHelp(new PrintWriter(out), SCREEN_WIDTH,
				"java -jar verifysignaturetool.jar", null, options,
				leftPadding, descPadding, null, false);
		System.out.println(out.toString());
	}

	public static void main(String[] args) {
		try {
			CommandLineParser parser = new GnuParser();
			CommandLine line = parser.parse(options, args);

			// Properties are set before any action, so they are already in place when
			// Configuration.init runs.
			if (line.hasOption("D")) {
				setSystemProperties(line.getOptionValues("D"));
			}

			// When both actions are given, help is printed but identify still runs and verify is
			// skipped.
			if (line.hasOption("identify") && line.hasOption("verify")) {
				printHelp();
			}

			if (line.hasOption("identify")) {
				identifyFile(line.getOptionValue("identify"));
				return;
			}

			if (line.hasOption("verify")) {
				verifyFile(line.getOptionValue("verify"));
				return;
			}

			printHelp();

		} catch (ParseException exp) {
			exp.printStackTrace();
		} catch (JConfigDefaultConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Private so the class, which has only static members, cannot be instantiated.
	 */
	private ShellCMDs() {
	};
}
