package org.galbetec.util.vod;

import java.io.File;
import java.util.ArrayList;

import org.galbetec.util.IOUtil;

/**
 * A VOD module (XML alias "Module"): its sections. The field names are the XML element names.
 */
public class VODModule implements VODElement {

	String title;
	String description;
	String icon;
	ArrayList<VODSection> sections;

	public String getTitle() {
		return title == null ? "" : title;
	}

	public String getDescription() {
		return description == null ? "" : description;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Never null.
	 */
	public ArrayList<VODSection> getSections() {
		if (sections == null) {
			sections = new ArrayList<VODSection>();
		}
		return sections;
	}

	/**
	 * The first section with this exact title, or null.
	 */
	public VODSection getSection(String title) {
		for (VODSection section : getSections()) {
			if (section.getTitle().equals(title)) {
				return section;
			}
		}
		return null;
	}

	/**
	 * The user's local section of this module: a Section in the file vod/<title>.xml of the user
	 * home (its playlists may be local pages, http://homeplayer/...).
	 */
	public File getLocalSectionFile() {
		return new File(new File(IOUtil.getHPUserHome(), "vod"), getTitle().replaceAll("[^A-Za-z0-9]", "_") + ".xml");
	}

	/**
	 * Adds the user's local section to the sections read from the module file, when there is one.
	 */
	public void loadLocalSection() {
		File file = getLocalSectionFile();
		if (file.isFile()) {
			getSections().add((VODSection) VODManager.getXMLFormatter().fromXML(file));
		}
	}
}
