/*
 * A non-focusable text row that draws translated text in one colour and, while scrolling is set,
 * blinks as scroll advances its counter. The text's pixel width is cached and measured again only
 * when translation yields a different string object. getHeight and getScrollLength refresh that
 * cache before they answer.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends BaseItem {
    private int scrollLength;
    private int height;
    private int fontHeight;
    private int textLength;
    private String text;
    private String renderedText = null;
    public boolean scrolling = false;
    private int scrollOffset = 0;
    private int color = 0xFFFFFF;
    /**
     * Index passed to GameAssets.getHitboxSet; the three-argument constructor uses 2.
     */
    private int fontId;

    public ScrollingText(int id, String text, int height) {
        this(id, text, height, 2);
    }

    public ScrollingText(int id, String text, int height, int fontId) {
        super(id);
        this.height = height;
        this.fontId = fontId;
        setText(text);
    }

    public final void setColor(int color) {
        this.color = color;
        // Only visible text needs a repaint for a colour change; setText follows the same rule.
        if (isBlinkOn()) {
            invalidate();
        }
    }

    public final synchronized void setText(String text) {
        this.text = text;
        updateText(true);
        if (isBlinkOn()) {
            invalidate();
        }
    }

    private void updateText(boolean force) {
        if (text != null && text.length() > 0) {
            String translated = Localizer.translateAll(text);
            // This is a reference comparison, so the width is measured again whenever translateAll
            // returns a different String object.
            if (force || translated != renderedText) {
                textLength = getFont().getTextWidth(translated);
                renderedText = translated;
            }
        } else {
            textLength = 0;
        }
        // The three extra pixels apply even to empty or null text, which gives a scroll length of
        // 3.
        scrollLength = textLength + 3;
        fontHeight = getFont().getHeight();
    }

    /**
     * Returns the fixed height given to the constructor, not the font height.
     */
    public final synchronized int getHeight() {
        updateText(false);
        return height;
    }

    public final synchronized int getScrollLength() {
        updateText(false);
        return scrollLength;
    }

    public final boolean isFocusable() {
        return false;
    }

    private BitmapFont getFont() {
        return GameAssets.getHitboxSet(fontId);
    }

    public final void scroll(int amount) {
        if (scrolling) {
            boolean wasOn = isBlinkOn();
            scrollOffset += amount;
            // Repaints only when visibility flips. For example, 290 plus 20 gives 310, which falls
            // in odd period 1, so the text hides and invalidate runs.
            if (wasOn ^ isBlinkOn()) {
                invalidate();
            }
        }
    }

    // While active, the text is hidden during every other 300-tick period.
    private boolean isBlinkOn() {
        if (scrolling && (scrollOffset / 300 & 1) != 0) {
            return false;
        }
        return true;
    }

    private int getTextY() {
        // The shift applies to the difference: (height - fontHeight) / 2. For example, 100 and 10
        // give 45.
        return height - fontHeight >> 1;
    }

    public final void paint(Graphics graphics) {
        int y = getTextY();
        if (isBlinkOn()) {
            BitmapFont font = getFont();
            graphics.setColor(this.color);
            // The text is translated again on every paint instead of reusing renderedText, and it
            // starts at x 1.
            font.drawString(graphics, 1, y, Localizer.translateAll(text));
        }
    }
}
