/*
 * Part of the sites stand-in (see SitesStub): the small files the sites link to (pictures,
 * videos, sounds), made on request from a label: a picture showing the label, a video or sound
 * file holding only its format's header and the label.
 */
package sitesstub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class Media {

	/**
	 * Answers the file named by the request's path, labelled with label. Returns false (and
	 * answers nothing) for an extension it does not know.
	 */
	public static boolean serve(Request req, String label) throws IOException {
		String path = req.path().toLowerCase();
		String ext = path.substring(path.lastIndexOf('.') + 1);
		if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("png")) {
			String format = ext.equals("jpeg") ? "jpg" : ext;
			req.bytes("image/" + (format.equals("jpg") ? "jpeg" : format), picture(label, format));
		} else if (ext.equals("flv")) {
			req.bytes("video/x-flv", concat(new byte[] { 'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0 }, label));
		} else if (ext.equals("mp3")) {
			req.bytes("audio/mpeg", mp3(label));
		} else if (ext.equals("wmv") || ext.equals("asf")) {
			req.bytes("video/x-ms-wmv", concat(new byte[] { 0x30, 0x26, (byte) 0xB2, 0x75, (byte) 0x8E, 0x66, (byte) 0xCF, 0x11 }, label));
		} else if (ext.equals("nsv") || ext.equals("mp4")) {
			req.bytes("video/" + ext, concat(ext.equals("nsv") ? "NSVf".getBytes() : new byte[] { 0, 0, 0, 8, 'f', 't', 'y', 'p' }, label));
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

	/** An ID3v2 tag whose title is the label, then two silent MPEG-1 layer III frames. */
	private static byte[] mp3(String label) {
		byte[] text = label.getBytes(StandardCharsets.ISO_8859_1);
		int frameSize = 10 + 1 + text.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, (byte) ((frameSize >> 7) & 0x7F), (byte) (frameSize & 0x7F) });
		out.writeBytes(new byte[] { 'T', 'I', 'T', '2', 0, 0, (byte) ((text.length + 1) >> 8), (byte) (text.length + 1), 0, 0, 0 });
		out.writeBytes(text);
		for (int f = 0; f < 2; f++) {
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			frame[3] = (byte) 0xC4;
			out.writeBytes(frame);
		}
		return out.toByteArray();
	}

	private static byte[] concat(byte[] head, String label) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(head);
		out.writeBytes(label.getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
