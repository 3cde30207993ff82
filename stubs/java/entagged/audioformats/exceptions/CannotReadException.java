/*
 * Stand-in for entagged.audioformats.exceptions.CannotReadException (entagged audio tag library,
 * not served by any registry): thrown by the AudioFileIO stand-in, which hands over to
 * jaudiotagger and wraps its read errors in this exception.
 */
package entagged.audioformats.exceptions;

/**
 * An audio file could not be read.
 */
public class CannotReadException extends Exception {

	private static final long serialVersionUID = 1L;

	public CannotReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
