/*
 * Stand-in for entagged.audioformats.mp3.util.id3frames.ApicId3Frame (entagged audio tag
 * library, not served by any registry): the members ImageSourceFromTag calls. Built by the Tag
 * stand-in from a jaudiotagger org.jaudiotagger.tag.images.Artwork.
 */
package entagged.audioformats.mp3.util.id3frames;

/**
 * An embedded picture (ID3v2 APIC frame).
 */
public class ApicId3Frame {

	private final byte[] data;

	public ApicId3Frame(byte[] data) {
		this.data = data;
	}

	/**
	 * The picture file bytes (usually JPEG).
	 */
	public byte[] getData() {
		return data;
	}
}
