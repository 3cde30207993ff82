/*
 * Stand-in for entagged.audioformats.Tag (entagged audio tag library, not served by any
 * registry): the members ImageSourceFromTag calls. Hands over to jaudiotagger's
 * org.jaudiotagger.tag.Tag; the "APIC" field (embedded pictures) is read from its artwork list,
 * whatever the file format.
 */
package entagged.audioformats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jaudiotagger.tag.images.Artwork;

import entagged.audioformats.mp3.util.id3frames.ApicId3Frame;

/**
 * The tag of an audio file, its fields looked up by id.
 */
public class Tag {

	private static final String APIC = "APIC";

	/**
	 * null when the file has no tag.
	 */
	private final org.jaudiotagger.tag.Tag tag;

	Tag(org.jaudiotagger.tag.Tag tag) {
		this.tag = tag;
	}

	public boolean hasField(String id) {
		if (tag == null) {
			return false;
		}
		if (APIC.equals(id)) {
			return !tag.getArtworkList().isEmpty();
		}
		return tag.hasField(id);
	}

	/**
	 * The fields with this id, an empty list if none. For "APIC", ApicId3Frame objects.
	 */
	public List get(String id) {
		if (tag == null) {
			return Collections.EMPTY_LIST;
		}
		if (APIC.equals(id)) {
			List<ApicId3Frame> frames = new ArrayList<ApicId3Frame>();
			for (Artwork artwork : tag.getArtworkList()) {
				if (artwork.getBinaryData() != null) {
					frames.add(new ApicId3Frame(artwork.getBinaryData()));
				}
			}
			return frames;
		}
		return tag.getFields(id);
	}
}
