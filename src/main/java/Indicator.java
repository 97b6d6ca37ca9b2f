/*
 * Paints a bottom status bar with two icon slots, left and right, from static state that other
 * threads may update. The setters and paint are synchronized on the class, so one paint sees a
 * consistent set of values. Each slot holds a frame number, or -1 for empty, and a flag that picks
 * the second half of the sprite's frames. setSpriteImage must run before paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Indicator {
    private static int flags = 0;
    private static int leftValue = -1;
    private static int rightValue = -1;
    private static boolean visible = false;
    private static Sprite sprite;

    public static void setSpriteImage(Image image) {
        // The image is cut into eight frames of equal width, each as tall as the whole image.
        sprite = new Sprite(image, image.getWidth() / 8, image.getHeight());
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setVisible(boolean visible) {
        Indicator.visible = visible;
    }

    /**
     * Indices other than 0 and 1 are ignored.
     */
    public static synchronized void setSlotValue(int i, int value) {
        if (i == 0) {
            leftValue = value;
            return;
        }
        if (i == 1) {
            rightValue = value;
        }
    }

    private static synchronized int getSlotValue(int i) {
        if (i == 0) {
            return leftValue;
        }
        if (i == 1) {
            return rightValue;
        }
        return -1;
    }

    public static synchronized void setFlag(int i, boolean on) {
        if (on) {
            flags |= 1 << i;
            return;
        }
        flags &= ~(1 << i);
    }

    private static synchronized boolean isFlagSet(int i) {
        if ((flags & 1 << i) > 0) {
            return true;
        }
        return false;
    }

    private static void drawFrame(Graphics graphics, int x, int y, int frame, boolean second) {
        if (frame != -1) {
            int frameIndex = frame;
            if (second) {
                // With eight frames, the second variant of frame 2 is frame 6.
                frameIndex += sprite.getRawFrameCount() / 2;
            }
            sprite.setFrame(frameIndex);
            sprite.setPosition(x, y);
            sprite.paint(graphics);
        }
    }

    public static int getBarHeight() {
        return 17;
    }

    public static synchronized void paint(Graphics graphics) {
        int barWidth = Screen.getWidth();
        int barTop = Screen.getHeight() - getBarHeight();
        graphics.setColor(3106966);
        // The fill starts one row above barTop so that row is covered too. The line at barTop is
        // then drawn over the fill.
        graphics.fillRect(0, barTop - 1, barWidth, getBarHeight() + 1);
        graphics.setColor(14449664);
        graphics.drawLine(0, barTop, barWidth, barTop);
        int width = sprite.getWidth();
        int height = sprite.getHeight();
        // The icon is centred vertically in the 17-pixel bar, and the same gap serves as the side
        // margin; a 13-pixel sprite gives 2.
        int padding = getBarHeight() - height >> 1;
        int rowY = barTop + padding;
        drawFrame(graphics, padding, rowY, getSlotValue(0), isFlagSet(0));
        drawFrame(graphics, barWidth - width - padding, rowY, getSlotValue(1), isFlagSet(1));
    }
}
