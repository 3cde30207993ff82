/*
 * Part of the sites stand-in (see SitesStub): the small files the sites link to (pictures,
 * videos, sounds), made on request from what the site knows of the item: a picture showing its
 * label; for a video or a sound, a few seconds of silent MP3 (which libvlc plays whatever the
 * extension) after an ID3v2 tag of its title, artist and album, at its bitrate.
 */
package sitesstub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class Media {

	/** The extensions of the videos and sounds the sites link to. */
	private static final List<String> SOUNDS = Arrays.asList("mp3", "flv", "wmv", "asf", "nsv", "mp4");

	/** The bitrates (kbit/s) of MPEG-1 layer III frames, by their index in the frame header. */
	private static final List<Integer> BITRATES = Arrays.asList(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320);

	private static final int SECONDS = 4;

	/**
	 * Answers the file named by the request's path, labelled with label. Returns false (and
	 * answers nothing) for an extension it does not know.
	 */
	public static boolean serve(Request req, String label) throws IOException {
		return serve(req, label, "", "", 128);
	}

	/**
	 * As serve(req, label), a sound also tagged with its artist and album ("" when unknown) and
	 * made at its bitrate in kbit/s (128 when the MPEG-1 layer III frames have no such bitrate).
	 */
	public static boolean serve(Request req, String title, String artist, String album, int bitrate) throws IOException {
		String path = req.path().toLowerCase();
		String ext = path.substring(path.lastIndexOf('.') + 1);
		if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("png")) {
			String format = ext.equals("jpeg") ? "jpg" : ext;
			req.bytes("image/" + (format.equals("jpg") ? "jpeg" : format), picture(title, format));
		} else if (SOUNDS.contains(ext)) {
			req.bytes("audio/mpeg", mp3(title, artist, album, bitrate));
		} else {
			return false;
		}
		return true;
	}

	public static byte[] picture(String label, String format) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x404040 | (label.hashCode() & 0xBFBFBF)));
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.WHITE);
		g.drawString(label.length() > 24 ? label.substring(0, 24) : label, 6, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/**
	 * An ID3v2.3 tag (title, then artist and album when known), then SECONDS of silent MPEG-1
	 * layer III frames, mono at 44.1 kHz.
	 */
	static byte[] mp3(String title, String artist, String album, int bitrate) {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frames.writeBytes(textFrame("TIT2", title));
		if (artist.length() > 0)
			frames.writeBytes(textFrame("TPE1", artist));
		if (album.length() > 0)
			frames.writeBytes(textFrame("TALB", album));
		int size = frames.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) ((size >> 21) & 0x7F), (byte) ((size >> 14) & 0x7F),
				(byte) ((size >> 7) & 0x7F), (byte) (size & 0x7F) });
		out.writeBytes(frames.toByteArray());
		int index = BITRATES.indexOf(bitrate) > 0 ? BITRATES.indexOf(bitrate) : BITRATES.indexOf(128);
		byte[] frame = new byte[144000 * BITRATES.get(index) / 44100];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) (index << 4);
		frame[3] = (byte) 0xC4;
		// 1152 samples a frame
		for (int f = 0; f < SECONDS * 44100 / 1152; f++)
			out.writeBytes(frame);
		return out.toByteArray();
	}

	private static byte[] textFrame(String id, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(new byte[] { 0, 0, (byte) ((bytes.length + 1) >> 8), (byte) (bytes.length + 1), 0, 0, 0 });
		out.writeBytes(bytes);
		return out.toByteArray();
	}
}
