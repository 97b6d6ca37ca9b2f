import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One glyph range of a BitmapFont. The image is one row of cells, each width pixels wide; cell i
 * holds code low + i, and boxes[i] is its advance width. Glyphs are drawn in the graphics'
 * current colour: the image gives their shape.
 */
public final class Hitbox {
	public final int height;
	private final Image image;
	private final int[] boxes;
	private final int low, hi, width;
	// The image in each colour drawn so far, by colour.
	private final Hashtable tinted = new Hashtable();
	
	public Hitbox(Image image, int[] boxes, int low, int hi, int width, int height, boolean isAnsi) {
		this.image = image;
		this.boxes = boxes;
		this.low = low;
		this.hi = hi;
		this.width = width;
		this.height = height;
	}
	
	public final boolean contains(char ch) {
		return ch >= low && ch <= hi;
	}
	
	public final int getCharWidth(char ch) {
		return boxes[ch - low];
	}
	
	public final void drawChar(Graphics g, int x, int y, char ch) {
		Integer color = new Integer(g.getColor() & 0xFFFFFF);
		Image glyphs = (Image) tinted.get(color);
		if (glyphs == null) {
			int w = image.getWidth();
			int h = image.getHeight();
			int[] pixels = new int[w * h];
			image.getRGB(pixels, 0, w, 0, 0, w, h);
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = (pixels[i] & 0xFF000000) | color.intValue();
			}
			glyphs = Image.createRGBImage(pixels, w, h, true);
			tinted.put(color, glyphs);
		}
		g.drawRegion(glyphs, (ch - low) * width, 0, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
