package org.galbetec.util;

/**
 * Reads the stream headers of an AVI file.
 */
public class AVIInfo {

	String codecAudio = "";

	public void initAVIInfo(String path) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Name of the audio codec, "AC3" for Dolby Digital.
	 */
	public String getCodecAudio() {
		return codecAudio;
	}
}
