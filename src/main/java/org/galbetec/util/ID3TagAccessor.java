package org.galbetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * ID3 tag and bit rate read from the start of an mp3 served over HTTP: the ID3v2 tag (versions
 * 2.2 to 2.4, frames TPE1/TP1, TIT2/TT2, TALB/TAL) and the header of the first MPEG audio frame
 * after it. Only the start of the file is downloaded.
 */
public class ID3TagAccessor {

	/** Bytes read after the tag to find the first audio frame. */
	private static final int AUDIO_SEARCH = 16384;

	/** Largest tag read; a bigger one (large cover) leaves the bit rate unknown. */
	private static final int MAX_TAG = 1 << 20;

	/** kbit/s by bit rate index: MPEG-1 layers I, II, III, then MPEG-2/2.5 layer I, layers II/III. */
	private static final int[][] BITRATES = {
			{ 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
			{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };

	private int bitRate = 0;
	private String artiste = "";
	private String title = "";
	private String album = "";

	private ID3TagAccessor() {
	}

	/**
	 * Null on failure (unreachable URL, no tag and no audio frame).
	 */
	public static ID3TagAccessor loadFromURL(String url) {
		InputStream in = null;
		try {
			in = IOUtil.open(url, null).getInputStream();
			ID3TagAccessor tag = new ID3TagAccessor();
			byte[] header = in.readNBytes(10);
			byte[] audio;
			boolean tagged = header.length == 10 && header[0] == 'I' && header[1] == 'D' && header[2] == '3';
			if (tagged) {
				int size = syncSafe(header, 6);
				if (size > MAX_TAG) {
					return null;
				}
				tag.readFrames(in.readNBytes(size), header[3]);
				audio = in.readNBytes(AUDIO_SEARCH);
			} else {
				byte[] rest = in.readNBytes(AUDIO_SEARCH);
				audio = new byte[header.length + rest.length];
				System.arraycopy(header, 0, audio, 0, header.length);
				System.arraycopy(rest, 0, audio, header.length, rest.length);
			}
			tag.bitRate = findBitRate(audio);
			if (!tagged && tag.bitRate == 0) {
				return null;
			}
			return tag;
		} catch (Exception e) {
			System.out.println("Unable to read the ID3 tag of " + url + " : " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Bit rate in kbit/s of the first audio frame, 0 when unknown.
	 */
	public int getBitRate() {
		return bitRate;
	}

	/**
	 * "" when absent, never null; the same holds for the title and the album.
	 */
	public String getArtiste() {
		return artiste;
	}

	public String getTitle() {
		return title;
	}

	public String getAlbum() {
		return album;
	}

	private void readFrames(byte[] tag, int version) {
		int idLength = version == 2 ? 3 : 4;
		int headerLength = version == 2 ? 6 : 10;
		int pos = 0;
		while (pos + headerLength <= tag.length && tag[pos] != 0) {
			String id = new String(tag, pos, idLength, StandardCharsets.ISO_8859_1);
			int size;
			if (version == 2) {
				size = ((tag[pos + 3] & 0xff) << 16) | ((tag[pos + 4] & 0xff) << 8) | (tag[pos + 5] & 0xff);
			} else if (version == 4) {
				size = syncSafe(tag, pos + 4);
			} else {
				size = ((tag[pos + 4] & 0xff) << 24) | ((tag[pos + 5] & 0xff) << 16) | ((tag[pos + 6] & 0xff) << 8)
						| (tag[pos + 7] & 0xff);
			}
			int start = pos + headerLength;
			if (size < 0 || start + size > tag.length) {
				break;
			}
			if (id.equals("TPE1") || id.equals("TP1")) {
				artiste = text(tag, start, size);
			} else if (id.equals("TIT2") || id.equals("TT2")) {
				title = text(tag, start, size);
			} else if (id.equals("TALB") || id.equals("TAL")) {
				album = text(tag, start, size);
			}
			pos = start + size;
		}
	}

	/**
	 * A text frame: an encoding byte (0 ISO-8859-1, 1 UTF-16 with BOM, 2 UTF-16BE, 3 UTF-8), then
	 * the text, ended by a null character or the frame.
	 */
	private static String text(byte[] tag, int start, int size) {
		if (size < 1) {
			return "";
		}
		Charset[] charsets = { StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE,
				StandardCharsets.UTF_8 };
		int encoding = tag[start];
		Charset charset = encoding >= 0 && encoding < charsets.length ? charsets[encoding] : StandardCharsets.ISO_8859_1;
		String s = new String(tag, start + 1, size - 1, charset);
		int end = s.indexOf('\0');
		return (end >= 0 ? s.substring(0, end) : s).trim();
	}

	private static int findBitRate(byte[] audio) {
		for (int i = 0; i + 3 < audio.length; i++) {
			int b1 = audio[i + 1] & 0xff;
			int b2 = audio[i + 2] & 0xff;
			if ((audio[i] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0) {
				continue;
			}
			int version = (b1 >> 3) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5, 1 reserved
			int layer = (b1 >> 1) & 3; // 3 layer I, 2 layer II, 1 layer III, 0 reserved
			int index = (b2 >> 4) & 0xf;
			int rate = (b2 >> 2) & 3;
			if (version == 1 || layer == 0 || index == 0 || index == 15 || rate == 3) {
				continue;
			}
			int table;
			if (version == 3) {
				table = 3 - layer;
			} else {
				table = layer == 3 ? 3 : 4;
			}
			return BITRATES[table][index];
		}
		return 0;
	}

	private static int syncSafe(byte[] b, int pos) {
		return ((b[pos] & 0x7f) << 21) | ((b[pos + 1] & 0x7f) << 14) | ((b[pos + 2] & 0x7f) << 7) | (b[pos + 3] & 0x7f);
	}
}
