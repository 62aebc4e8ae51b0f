package asit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application of src/main/webapp in embedded Jetty 9.4 on a free port
 * of 127.0.0.1 under /asit, with its JSPs and the Struts tags, the classes
 * from the test class path. It runs from a copy in a folder of the test, so
 * that what it writes stays out of the sources; the given context parameters
 * replace those of web.xml (through an override web.xml).
 */
public class WebApplication {

	protected Server server_;
	protected WebAppContext context_;
	protected File webapp_;

	public WebApplication(File dir, Map<String, String> contextParams) throws Exception {
		webapp_ = new File(dir, "webapp");
		Path source = Paths.get("src/main/webapp");
		// Files.walk lists a folder before its contents, so each target folder exists before its
		// files are copied; the root itself creates webapp_. Files.copy fails on existing targets,
		// so dir must start empty.
		try (Stream<Path> files = Files.walk(source)) {
			for (Iterator<Path> i = files.iterator(); i.hasNext();) {
				Path p = i.next();
				Files.copy(p, webapp_.toPath().resolve(source.relativize(p).toString()));
			}
		}
		File override = new File(dir, "override-web.xml");
		OutputStream out = new FileOutputStream(override);
		out.write("<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.4\">".getBytes("UTF-8"));
		for (Map.Entry<String, String> e : contextParams.entrySet())
			out.write(("<context-param><param-name>" + e.getKey() + "</param-name><param-value>" + e.getValue()
					+ "</param-value></context-param>").getBytes("UTF-8"));
		out.write("</web-app>".getBytes("UTF-8"));
		out.close();

		// Port 0 lets the system pick a free port; url() reads the port bound after start.
		server_ = new Server(new InetSocketAddress("127.0.0.1", 0));
		// Annotation scanning runs before jetty-web.xml processing, so annotated classes of the
		// web app are registered.
		Configuration.ClassList.setServerDefault(server_).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		context_ = new WebAppContext(webapp_.getPath(), "/asit");
		// Classes load from the test class path first, so the app and the tests share the same
		// classes.
		context_.setParentLoaderPriority(true);
		context_.setOverrideDescriptor(override.getPath());
		// Only Struts jars of the container class path are scanned, so the JSPs find the Struts
		// tag libraries.
		context_.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-[^/]*\\.jar$");
		context_.setTempDirectory(new File(dir, "work"));
		// A failing deployment makes start() throw instead of leaving the server running without
		// the app.
		context_.setThrowUnavailableOnStartupException(true);
		server_.setHandler(context_);
		server_.start();
	}

	/** The URL of a path of the application, e.g. url("index.jsp"). */
	public String url(String path) {
		return "http://127.0.0.1:" + ((ServerConnector) server_.getConnectors()[0]).getLocalPort() + "/asit/" + path;
	}

	/** A file of the running application, e.g. file("WEB-INF/res/config.properties"). */
	public File file(String path) {
		return new File(webapp_, path);
	}

	/** The session of the session cookie value (JSESSIONID). */
	public HttpSession session(String cookie) {
		// The cookie value may carry a suffix after a dot, but the session handler expects the
		// bare id.
		return context_.getSessionHandler().getSession(cookie.replaceAll("\\..*", ""));
	}

	public void stop() throws Exception {
		server_.stop();
	}
}
