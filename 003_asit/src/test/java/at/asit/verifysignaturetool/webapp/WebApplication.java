package at.asit.verifysignaturetool.webapp;

import at.asit.verifysignaturetool.config.Configuration;
import at.iaik.commons.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * The web application (src/main/webapp with its web.xml) in an embedded Jetty on a free port of 127.0.0.1,
 * for tests that drive it over HTTP. Its class loader is its own, over the test class path less Jetty, the
 * JSP engine and the test tools (as WEB-INF/classes and WEB-INF/lib would be), so that each application
 * starts with its configuration read anew: the file given, through the system property
 * signatureverification.configuration.
 */
public class WebApplication {

	public static final String CONTEXT_PATH = "/verifysignaturetool";

	private final Server server = new Server();

	public WebApplication(File applicationConfig) throws Exception {
		ServerConnector connector = new ServerConnector(server);
		// Listens on the loopback address only. No port is set, so Jetty binds a free one at
		// start.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext context = new WebAppContext("src/main/webapp", CONTEXT_PATH);
		// This list replaces Jetty's default one; AnnotationConfiguration is in it so that
		// annotated classes of the application are found.
		context.setConfigurations(new org.eclipse.jetty.webapp.Configuration[] { new WebInfConfiguration(),
				new WebXmlConfiguration(), new MetaInfConfiguration(), new FragmentConfiguration(),
				new AnnotationConfiguration(), new JettyWebXmlConfiguration() });
		List<String> classPath = new ArrayList<String>();
		// Under Maven Surefire the test class path is in its own property; otherwise
		// java.class.path is used.
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
				.split(File.pathSeparator)) {
			// These entries stay with the test's class loader only. A second copy inside the
			// application would give classes that do not match Jetty's or the test's.
			if (!entry.matches(".*(/org/eclipse/jetty/|/org/mortbay/jasper/|/org/eclipse/jdt/|/javax/servlet/|/junit/"
					+ "|/org/hamcrest/|test-classes).*")) {
				classPath.add(entry);
			}
		}
		// Jetty splits the extra class path at commas and semicolons.
		context.setExtraClasspath(String.join(";", classPath));
		server.setHandler(context);
		// The configuration is read during start. The property is cleared afterwards, even on
		// failure, so that the next application in this JVM does not get this file.
		System.setProperty(Configuration.MAIN_CFG_SYSTEM_PROPERTY, applicationConfig.getPath());
		try {
			server.start();
		} finally {
			System.clearProperty(Configuration.MAIN_CFG_SYSTEM_PROPERTY);
		}
	}

	/** The shipped application_config.xml with each regular expression replaced (pairs), as a temporary file. */
	public static File config(String... replacements) throws IOException {
		String config = new String(IOUtil.loadBinaryFromResource(Configuration.MAIN_CFG_RESOURCE_URI,
				WebApplication.class.getClassLoader()), StandardCharsets.UTF_8);
		// Pairs of regular expression and replacement. A last unpaired argument is ignored, and $n
		// in a replacement refers to a group.
		for (int i = 0; i + 1 < replacements.length; i += 2) {
			config = config.replaceAll(replacements[i], replacements[i + 1]);
		}
		File file = File.createTempFile("application_config", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The address of the path in the application. */
	public String url(String path) {
		// The port is only known after start; this connector is the only one.
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + CONTEXT_PATH + "/" + path;
	}

	public void stop() throws Exception {
		server.stop();
	}

	/** An HTTP client with a session of its own: it keeps the session cookie and follows redirects. */
	public static class Browser {

		private String cookie;
		public int status;
		public String contentType, contentDisposition;
		public byte[] body;

		/** The page at the URL as text. */
		public String get(String url) throws IOException {
			return send(open(url));
		}

		/** Posts files as a multipart form, each given by form field, file name and data; the page answered, as text. */
		public String post(String url, Object... fieldFileNameData) throws IOException {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			// The fixed boundary means no uploaded data may contain the line --BOUNDARY.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=BOUNDARY");
			try (OutputStream out = conn.getOutputStream()) {
				// Arguments come in threes; a trailing incomplete group is ignored.
				for (int i = 0; i + 2 < fieldFileNameData.length; i += 3) {
					out.write(("--BOUNDARY\r\nContent-Disposition: form-data; name=\"" + fieldFileNameData[i] + "\"; filename=\""
							+ fieldFileNameData[i + 1] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes(StandardCharsets.UTF_8));
					// The third element of each group must be a byte[].
					out.write((byte[]) fieldFileNameData[i + 2]);
					out.write("\r\n".getBytes(StandardCharsets.UTF_8));
				}
				out.write("--BOUNDARY--\r\n".getBytes(StandardCharsets.UTF_8));
			}
			return send(conn);
		}

		private HttpURLConnection open(String url) throws IOException {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// send() follows redirects itself, so a cookie set on a redirect response is kept.
			conn.setInstanceFollowRedirects(false);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			return conn;
		}

		private String send(HttpURLConnection conn) throws IOException {
			status = conn.getResponseCode();
			String setCookie = conn.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				// getHeaderField gives the last Set-Cookie only. Of that, just name=value is kept.
				cookie = setCookie.split(";")[0];
			}
			// Only 302 is followed, and always as a GET, so a POST answered by a redirect loses
			// its body.
			if (status == HttpURLConnection.HTTP_MOVED_TEMP) {
				return get(new URL(conn.getURL(), conn.getHeaderField("Location")).toString());
			}
			contentType = conn.getContentType();
			contentDisposition = conn.getHeaderField("Content-Disposition");
			// For status 400 and above getInputStream throws, so the body is read from the error
			// stream.
			body = IOUtil.loadBinaryFromInputStream(status < 400 ? conn.getInputStream() : conn.getErrorStream());
			return new String(body, StandardCharsets.UTF_8);
		}
	}
}
