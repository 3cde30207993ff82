package tomcat;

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
	public void startTomcat(int port) throws StartException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void stopTomcat() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public boolean isStarted() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static class StartException extends Exception {

		private static final long serialVersionUID = 1L;

		public StartException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
