package org.galbetec.web;

import java.util.Map;

/**
 * A web skin, as read from the skin.xml of its folder under /skins.
 */
public class Skin {

	private String path;
	private String name;
	private String header;
	private String footer;
	private String smallHeader;
	private String smallFooter;
	private String videoIntro;
	private int menuWidth;
	private int menuHeight;
	private int contentWidth;
	private Map<String, String> props;

	/**
	 * @param path the web path of the skin folder, e.g. "/skins/mediask"
	 */
	public Skin(String path, String name, String header, String footer, String smallHeader, String smallFooter, String videoIntro, int menuWidth, int menuHeight, int contentWidth, Map<String, String> props) {
		this.path = path;
		this.name = name;
		this.header = header;
		this.footer = footer;
		this.smallHeader = smallHeader;
		this.smallFooter = smallFooter;
		this.videoIntro = videoIntro;
		this.menuWidth = menuWidth;
		this.menuHeight = menuHeight;
		this.contentWidth = contentWidth;
		this.props = props;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	/**
	 * Fragment written at the top of the pages, relative to the skin folder.
	 */
	public String getHeader() {
		return header;
	}

	public String getFooter() {
		return footer;
	}

	/**
	 * Description of a skin in the online catalogue (an element SkinDesc of the list).
	 */
	public static class SkinDesc {

		private String name;
		private String description;
		private String preview;
		private String url;

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * @return the address of the skin's archive
		 */
		public String getUrl() {
			return url;
		}
	}
}
