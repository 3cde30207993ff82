/*
 * Stand-in for entagged.audioformats.AudioFile (entagged audio tag library, not served by any
 * registry): the members ImageSourceFromTag calls. Hands over to jaudiotagger's
 * org.jaudiotagger.audio.AudioFile.
 */
package entagged.audioformats;

/**
 * An audio file read by AudioFileIO.
 */
public class AudioFile {

	private final Tag tag;

	AudioFile(org.jaudiotagger.audio.AudioFile file) {
		this.tag = new Tag(file.getTag());
	}

	/**
	 * Never null: a file without a tag gives an empty tag.
	 */
	public Tag getTag() {
		return tag;
	}
}
