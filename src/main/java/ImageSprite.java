/*
 * Wraps one Image as a BaseItem whose size is the image's size and which reports itself as not
 * solid.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This item draws an image at its natural size.
 */
public final class ImageSprite extends BaseItem
{
	private Image image;

	public ImageSprite(int id, Image image)
	{
		super(id);
		this.image = image;
	}

	// === BaseItem ===

	public final int getHeight()
	{
		return image.getHeight();
	}

	public final int getWidth()
	{
		return image.getWidth();
	}

	public final boolean isSolid()
	{
		return false;
	}

	public final void paint(Graphics g)
	{
		// Draws at the Graphics origin, so the placement comes from whatever translation g already
		// carries.
		g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
}
