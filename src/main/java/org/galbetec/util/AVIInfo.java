package org.galbetec.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the stream headers of an AVI file.
 */
public class AVIInfo {

	String codecAudio = "";

	/**
	 * Walks the RIFF header list (hdrl) up to the movie data: the first stream whose strh type is
	 * "auds" gives, in its strf (WAVEFORMATEX), the audio format tag. Throws when the file is not an
	 * AVI.
	 */
	public void initAVIInfo(String path) throws Exception {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
		try {
			if (!fourCC(in).equals("RIFF")) {
				throw new IOException(path + " is not a RIFF file");
			}
			readInt(in);
			if (!fourCC(in).equals("AVI ")) {
				throw new IOException(path + " is not an AVI file");
			}
			String streamType = null;
			while (true) {
				String id;
				long size;
				try {
					id = fourCC(in);
					size = readInt(in) & 0xFFFFFFFFL;
				} catch (EOFException e) {
					return;
				}
				if (id.equals("LIST")) {
					String listType = fourCC(in);
					if (listType.equals("movi")) {
						return;
					}
					if (!listType.equals("hdrl") && !listType.equals("strl")) {
						skip(in, size - 4 + (size & 1));
					}
					// hdrl and strl: their chunks are read as the next ones
				} else if (id.equals("strh")) {
					streamType = fourCC(in);
					skip(in, size - 4 + (size & 1));
				} else if (id.equals("strf") && "auds".equals(streamType)) {
					int formatTag = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
					codecAudio = codecName(formatTag);
					return;
				} else {
					skip(in, size + (size & 1));
				}
			}
		} finally {
			in.close();
		}
	}

	private static String codecName(int formatTag) {
		switch (formatTag) {
		case 0x0001:
			return "PCM";
		case 0x0050:
			return "MPEG";
		case 0x0055:
			return "MP3";
		case 0x00FF:
			return "AAC";
		case 0x0161:
			return "WMA";
		case 0x2000:
			return "AC3";
		case 0x2001:
			return "DTS";
		default:
			return "0x" + Integer.toHexString(formatTag);
		}
	}

	private static String fourCC(DataInputStream in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		return new String(b, "ISO-8859-1");
	}

	private static int readInt(DataInputStream in) throws IOException {
		return in.readUnsignedByte() | (in.readUnsignedByte() << 8) | (in.readUnsignedByte() << 16)
				| (in.readUnsignedByte() << 24);
	}

	private static void skip(DataInputStream in, long n) throws IOException {
		while (n > 0) {
			long skipped = in.skip(n);
			if (skipped <= 0) {
				throw new EOFException();
			}
			n -= skipped;
		}
	}

	/**
	 * Name of the audio codec, "AC3" for Dolby Digital.
	 */
	public String getCodecAudio() {
		return codecAudio;
	}
}
