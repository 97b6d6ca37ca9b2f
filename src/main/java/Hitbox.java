import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One glyph range of a BitmapFont. The image is one row of cells, each width pixels wide; cell i
 * holds code low + i, and boxes[i] is its advance width.
 */
public final class Hitbox {
	public final int height;
	private final Image image;
	private final int[] boxes;
	private final int low, hi, width;
	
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
		g.drawRegion(image, (ch - low) * width, 0, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
