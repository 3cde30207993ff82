package tomcat;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.loader.WebappLoader;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.AccessLogValve;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Embedded web server serving the FreePlayer pages, the servlets and the playlists from the
 * webapps/ROOT folder under the base path.
 */
public class EmbeddedTomcat {

	/**
	 * Encoding used to decode the request URIs and the parameters.
	 */
	public static final String TOMCAT_URI_ENCODING = "UTF-8";

	private String path;

	private String accessLogDir;

	/**
	 * A new server is built on each start, since a destroyed one cannot start again.
	 */
	private Tomcat tomcat = null;

	public EmbeddedTomcat() {
	}

	/**
	 * @param path the folder holding webapps/
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @param accessLogDir the folder of the access log
	 */
	public void setAccessLogDir(String accessLogDir) {
		this.accessLogDir = accessLogDir;
	}

	/**
	 * Starts the server on this port; may be called again after a failure or a stop.
	 * @throws StartException when the server cannot start, e.g. the port is taken
	 */
	public synchronized void startTomcat(int port) throws StartException {
		if (isStarted()) {
			stopTomcat();
		}
		Tomcat server = new Tomcat();
		server.setBaseDir(path);
		server.setPort(port);
		server.getConnector().setURIEncoding(TOMCAT_URI_ENCODING);
		server.getHost().setAutoDeploy(false);

		Context ctx = server.addWebapp("", new File(path, "webapps/ROOT").getAbsolutePath());
		// the pages and the servlets share the program's classes and singletons
		ctx.setParentClassLoader(EmbeddedTomcat.class.getClassLoader());
		WebappLoader loader = new WebappLoader();
		loader.setDelegate(true);
		ctx.setLoader(loader);
		// hp.m3u and hp.sdp change at each play to a browser: no cached copy
		StandardRoot resources = new StandardRoot(ctx);
		resources.setCachingAllowed(false);
		ctx.setResources(resources);
		// no library under WEB-INF: the class path needs no scan
		StandardJarScanner scanner = (StandardJarScanner) ctx.getJarScanner();
		scanner.setScanClassPath(false);
		scanner.setScanManifest(false);

		if (accessLogDir != null) {
			AccessLogValve log = new AccessLogValve();
			log.setDirectory(accessLogDir);
			log.setPrefix("webserver_access");
			log.setSuffix(".log");
			log.setRotatable(false);
			log.setPattern("common");
			server.getHost().getPipeline().addValve(log);
		}

		try {
			server.start();
		} catch (LifecycleException e) {
			destroy(server);
			throw new StartException("Tomcat launch failed on the port " + port, e);
		}
		// a port already in use only fails the connector, the server itself says started
		if (server.getConnector().getState() != LifecycleState.STARTED || ctx.getState() != LifecycleState.STARTED) {
			destroy(server);
			throw new StartException("Tomcat launch failed on the port " + port + " (port used ?)");
		}
		tomcat = server;
	}

	public synchronized void stopTomcat() {
		Tomcat server = tomcat;
		tomcat = null;
		if (server != null) {
			destroy(server);
		}
	}

	public synchronized boolean isStarted() {
		return tomcat != null && tomcat.getServer().getState() == LifecycleState.STARTED;
	}

	private static void destroy(Tomcat server) {
		try {
			server.stop();
		} catch (LifecycleException e) {
			e.printStackTrace();
		}
		try {
			server.destroy();
		} catch (LifecycleException e) {
			e.printStackTrace();
		}
	}

	public static class StartException extends Exception {

		private static final long serialVersionUID = 1L;

		public StartException(String message, Throwable cause) {
			super(message, cause);
		}

		public StartException(String message) {
			super(message);
		}
	}
}
