/*
 * Builds each archive entry in memory through a DataOutputStream, so its shorts and ints are
 * big-endian, and archive() writes a header of names and lengths followed by the entry bytes.
 * Images go in as length-prefixed PNG blocks, meshes as length-prefixed M3G files whose inner
 * fields are little-endian via le(). Inside an entry nothing marks the fields, so a reader must
 * take them in exactly this order.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.Adler32;
import javax.imageio.ImageIO;

/**
 * Writes the game's data archives (boot, arena, cars, lang) in ResourceArchive's layout. Field
 * orders follow GameAssets' read methods. Run from the project root: java tools/MakeData.java
 */
public class MakeData {
	static final String DIR = "src/main/resources/data/";

	public static void main(String[] args) throws IOException {
		archive("boot.irf", new String[] {"boot"}, new byte[][] {boot()});
		archive("arena.irf", new String[] {"arena0"}, new byte[][] {arena()});
		archive("cars.irf", new String[] {"car0"}, new byte[][] {car()});
		archive("lang.irf", new String[] {"en"}, new byte[][] {lang("English", "tools/lang_en.txt")});
	}

	/** int count; per entry UTF name + int length; then the entries' bytes in order. */
	static void archive(String file, String[] names, byte[][] entries) throws IOException {
		// With every length in the header, entry i starts after the header plus the lengths before
		// it; boot.irf's header is 4 + (2 + 4) + 4 = 14 bytes, as writeUTF prefixes boot with 2
		// bytes.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(DIR + file));
		out.writeInt(names.length);
		for (int i = 0; i < names.length; i++) {
			out.writeUTF(names[i]);
			out.writeInt(entries[i].length);
		}
		for (byte[] entry : entries) {
			out.write(entry);
		}
		out.close();
		System.out.println(file + ": " + Files.size(Paths.get(DIR + file)) + " bytes");
	}

	static byte[] boot() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		font(out, "DejaVu Sans", Font.BOLD, 12, 0xFFFF80);
		font(out, "DejaVu Sans", Font.PLAIN, 9, 0xFFFFFF);
		font(out, "DejaVu Sans Condensed", Font.PLAIN, 10, 0xFFFFFF);
		font(out, "DejaVu Sans", Font.BOLD, 10, 0xFFFFFF);
		int[] profileColors = {0xC04040, 0x40C040, 0x4040C0};
		for (int kind = 0; kind < 3; kind++) {
			out.writeByte(kind);
			out.writeShort(1000);
			out.writeShort(500);
			out.writeShort(250);
			image(out, box(16, 16, profileColors[kind], 0xFFFFFF));
		}
		BufferedImage hud = box(176, 38, 0x2F6896, 0xA0C8E8);
		for (int y = 11; y <= 31; y++) {
			for (int x = 11; x <= 31; x++) {
				// An opaque disc around (21, 21): (31, 24) gives 100 + 9 = 109 and is set, (31,
				// 25) gives 116 and is not.
				if ((x - 21) * (x - 21) + (y - 21) * (y - 21) <= 110) {
					hud.setRGB(x, y, 0xFF1A4060);
				}
			}
		}
		image(out, hud);
		image(out, box(64, 24, 0x2F6896, 0xFFFF80));
		image(out, icons());
		image(out, box(91, 12, 0x40C040, 0x40C040));
		image(out, box(22, 35, 0xFF9020, 0xFF9020));
		image(out, box(64, 24, 0x806030, 0xFFFFFF));
		byte[] wav = wav();
		out.writeByte(2);
		out.writeByte(1);
		out.writeInt(wav.length);
		out.write(wav);
		return bytes.toByteArray();
	}

	/** One hitbox set: codes 32..126 drawn from DejaVu Sans into one row of cells. */
	static void font(DataOutputStream out, String face, int style, int size, int rgb) throws IOException {
		Font font = new Font(face, style, size);
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
		int width = 0;
		// Each of the 95 cells is as wide as the widest advance, so code c starts at x = (c - 32)
		// * width.
		for (char c = 32; c <= 126; c++) {
			width = Math.max(width, fm.charWidth(c));
		}
		BufferedImage row = new BufferedImage(95 * width, fm.getAscent() + fm.getDescent(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = row.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(font);
		g.setColor(new Color(rgb));
		for (char c = 32; c <= 126; c++) {
			// The clip keeps ink that overhangs a glyph's advance out of the next cell.
			g.setClip((c - 32) * width, 0, width, row.getHeight());
			g.drawString(String.valueOf(c), (c - 32) * width, fm.getAscent());
		}
		// Crop to the rows that hold ink.
		int top = row.getHeight(), bottom = 0;
		for (int y = 0; y < row.getHeight(); y++) {
			for (int x = 0; x < row.getWidth(); x++) {
				// A new ARGB image is all zero, so only ink counts; if nothing is drawn, bottom -
				// top + 1 is not positive and getSubimage throws.
				if (row.getRGB(x, y) != 0) {
					top = Math.min(top, y);
					bottom = y;
				}
			}
		}
		row = row.getSubimage(0, top, row.getWidth(), bottom - top + 1);
		out.writeByte(1);
		out.writeByte(0);
		out.writeShort(32);
		out.writeShort(126);
		out.writeShort(width);
		out.writeShort(row.getHeight());
		StringBuilder widths = new StringBuilder();
		for (char c = 32; c <= 126; c++) {
			// writeByte keeps only the low 8 bits of each advance.
			out.writeByte(fm.charWidth(c));
			widths.append(fm.charWidth(c)).append(c < 126 ? "," : "");
		}
		image(out, row);
		System.out.println("font " + style + "/" + size + ": cell " + width + "x" + row.getHeight() + ", widths " + widths);
	}

	/** Eight 13x11 frames: empty, check, X, left arrow; then the same, brighter. */
	static BufferedImage icons() {
		BufferedImage img = new BufferedImage(104, 11, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setStroke(new BasicStroke(2));
		// i % 4 == 0 matches no case, so frames 0 and 4 stay transparent.
		for (int i = 0; i < 8; i++) {
			int x = i * 13;
			g.setColor(new Color(i < 4 ? 0xB0B0B0 : 0xFFFFFF));
			switch (i % 4) {
				case 1:
					g.drawPolyline(new int[] {x + 2, x + 5, x + 11}, new int[] {5, 8, 2}, 3);
					break;
				case 2:
					g.drawLine(x + 3, 2, x + 9, 8);
					g.drawLine(x + 9, 2, x + 3, 8);
					break;
				case 3:
					g.drawLine(x + 2, 5, x + 10, 5);
					g.drawPolyline(new int[] {x + 5, x + 2, x + 5}, new int[] {2, 5, 8}, 3);
					break;
			}
		}
		return img;
	}

	static byte[] arena() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);
		image(out, box(64, 64, 0x806030, 0x604820));
		out.writeByte(1);
		out.writeByte(50);
		out.writeShort(0x80);
		out.writeShort(0x60);
		out.writeShort(0x30);
		// The int before each M3G block equals the one userID inside it.
		out.writeInt(1);
		block(out, m3g(1));
		out.writeShort(4000);
		out.writeInt(2);
		block(out, m3g(2));
		image(out, box(64, 64, 0x5395CA, 0x5395CA));
		return bytes.toByteArray();
	}

	static byte[] car() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(2);
		image(out, box(32, 32, 0xC03030, 0x401010));
		image(out, box(32, 32, 0x3050C0, 0x101840));
		out.writeShort(1000);
		out.writeInt(3);
		block(out, m3g(3));
		image(out, box(32, 32, 0x808080, 0x404040));
		// StartTest's mass check expects 1200, the third of these values.
		for (int v : new int[] {30, 180, 1200, 350, 900, 9000, 500, 300, 6000}) {
			out.writeShort(v);
		}
		out.writeByte(1);
		out.writeInt(10);
		out.writeByte(4);
		// ids gathers 10 and 20..35 in write order, so the M3G holds one mesh per written id, 17
		// in all.
		int[] ids = new int[17];
		ids[0] = 10;
		for (int i = 0; i < 16; i++) {
			out.writeInt(20 + i);
			ids[i + 1] = 20 + i;
		}
		block(out, m3g(ids));
		return bytes.toByteArray();
	}

	/** "lang" and the language name, the key=value pairs of the text file, then the end marker. */
	static byte[] lang(String name, String file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("lang");
		out.writeUTF(name);
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			// Lines split at the first '=', so _mm0=Single race gives key _mm0 and value Single
			// race, and a value may hold more '='.
			int eq = line.indexOf('=');
			if (line.trim().isEmpty() || line.startsWith("#") || eq < 0) {
				continue;
			}
			out.writeUTF(line.substring(0, eq));
			out.writeUTF(line.substring(eq + 1));
		}
		// Since lines starting with # are skipped, this marker cannot come from the file.
		out.writeUTF("#end");
		out.writeUTF("");
		return bytes.toByteArray();
	}

	/**
	 * An M3G file: the identifier, then one uncompressed section holding a Header object and one
	 * Mesh object per id (userID, no animation tracks, no user parameters). Little-endian.
	 */
	static byte[] m3g(int... ids) {
		// The Header and each Mesh are a type byte, a 4-byte length and 12 data bytes, 17 in all;
		// a section adds a 9-byte head and a 4-byte checksum. For m3g(1): objects 34, section 47,
		// file 12 + 47 = 59.
		int objectsLen = 17 + 17 * ids.length;
		int sectionLen = 9 + objectsLen + 4;
		int fileLen = 12 + sectionLen;
		ByteArrayOutputStream section = new ByteArrayOutputStream();
		section.write(0);
		le(section, sectionLen);
		le(section, objectsLen);
		// Header data: version 1.0, no external references, two size fields, and an empty
		// authoring string as a single 0 byte.
		section.write(0);
		le(section, 12);
		section.write(1);
		section.write(0);
		section.write(0);
		le(section, fileLen);
		le(section, fileLen);
		section.write(0);
		for (int id : ids) {
			section.write(14);
			le(section, 12);
			le(section, id);
			le(section, 0);
			le(section, 0);
		}
		// Adler-32 over the section from its compression byte to the last object; the int cast
		// keeps the low 32 bits.
		Adler32 adler = new Adler32();
		adler.update(section.toByteArray());
		le(section, (int)adler.getValue());
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.writeBytes(new byte[] {(byte)0xAB, 'J', 'S', 'R', '1', '8', '4', (byte)0xBB, 0x0D, 0x0A, 0x1A, 0x0A});
		file.writeBytes(section.toByteArray());
		return file.toByteArray();
	}

	/** An 8-bit mono 8 kHz PCM WAV: 0.1 s of an 800 Hz square wave. */
	static byte[] wav() {
		// 800 samples at 8000 Hz last 0.1 s; the RIFF size 36 + n is the file less its first 8
		// bytes.
		int n = 800;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes());
		le(out, 36 + n);
		out.writeBytes("WAVEfmt ".getBytes());
		le(out, 16);
		// Two little-endian shorts in one int: format 1 (PCM), then 1 channel.
		le(out, 1 | 1 << 16);
		le(out, 8000);
		le(out, 8000);
		le(out, 1 | 8 << 16);
		out.writeBytes("data".getBytes());
		le(out, n);
		for (int i = 0; i < n; i++) {
			// A 10-sample period gives 8000 / 10 = 800 Hz; unsigned 8-bit PCM centres on 128, so
			// the samples swing 40 either way.
			out.write((i / 5) % 2 == 0 ? 168 : 88);
		}
		return out.toByteArray();
	}

	static void le(ByteArrayOutputStream out, int v) {
		// Low byte first, as write keeps the low 8 bits: 0x12345678 becomes 78 56 34 12.
		for (int i = 0; i < 32; i += 8) {
			out.write(v >> i);
		}
	}

	static void block(DataOutputStream out, byte[] data) throws IOException {
		// Big-endian, unlike le().
		out.writeInt(data.length);
		out.write(data);
	}

	static void image(DataOutputStream out, BufferedImage img) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		block(out, png.toByteArray());
	}

	/** A filled rectangle with a 1-pixel border. */
	static BufferedImage box(int w, int h, int fill, int border) {
		// The fill is drawn over the border color; with a side of 2 or less only border shows.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(border));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(fill));
		g.fillRect(1, 1, w - 2, h - 2);
		return img;
	}
}
