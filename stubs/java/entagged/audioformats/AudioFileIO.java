/*
 * Stand-in for entagged.audioformats.AudioFileIO (entagged audio tag library, not served by any
 * registry): the members ImageSourceFromTag calls. Hands over to jaudiotagger's
 * org.jaudiotagger.audio.AudioFileIO.
 */
package entagged.audioformats;

import java.io.File;

import entagged.audioformats.exceptions.CannotReadException;

/**
 * Reads the tag of an audio file; the format is chosen from the file extension.
 */
public class AudioFileIO {

	private AudioFileIO() {
	}

	/**
	 * @throws CannotReadException when the file is missing, of an unknown format or unreadable
	 */
	public static AudioFile read(File f) throws CannotReadException {
		try {
			return new AudioFile(org.jaudiotagger.audio.AudioFileIO.read(f));
		} catch (Exception e) {
			throw new CannotReadException("Cannot read " + f + ": " + e.getMessage(), e);
		}
	}
}
