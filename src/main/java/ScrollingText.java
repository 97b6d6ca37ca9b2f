import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends BaseItem {
    private int scrollLength;
    private int width;
    private int fontSize;
    private int textLength;
    private String text;
    private String renderedText = null;
    public boolean scrolling = false;
    private int scrollOffset = 0;
    private int color = 0xFFFFFF;
    private int fontId;

    public ScrollingText(int id, String text, int width) {
        this(id, text, width, 2);
    }

    public ScrollingText(int id, String text, int width, int fontId) {
        super(id);
        this.width = width;
        this.fontId = fontId;
        setText(text);
    }

    public final void setColor(int color) {
        this.color = color;
        // A repaint is requested only while the text is in its visible blink phase.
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
            String camel = Localizer.toCamelCase(text);
            // This is a reference comparison, so the width is measured again whenever toCamelCase
            // returns a different String object.
            if (force || camel != renderedText) {
                textLength = getFont().getTextWidth(camel);
                renderedText = camel;
            }
        } else {
            // Null or empty text measures as 0 wide, and renderedText keeps its last value.
            textLength = 0;
        }
        // The scroll length is the text width plus 3. For example, a width of 50 gives 53.
        scrollLength = textLength + 3;
        fontSize = getFont().getHeight();
    }

    public final synchronized int getWidth() {
        updateText(false);
        return width;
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
            // A repaint is requested only when the scroll crosses a blink boundary, where the
            // visible state flips.
            if (wasOn ^ isBlinkOn()) {
                invalidate();
            }
        }
    }

    // While active, the text is hidden during every other 300-tick period.
    private boolean isBlinkOn() {
        // For example, offsets 300 to 599 hide the text and 600 to 899 show it again.
        if (scrolling && (scrollOffset / 300 & 1) != 0) {
            return false;
        }
        return true;
    }

    private int getCenteredX() {
        // The shift applies to the difference: (width - fontSize) / 2. For example, 100 and 10
        // give 45.
        return width - fontSize >> 1;
    }

    public final void paint(Graphics graphics) {
        int x = getCenteredX();
        if (isBlinkOn()) {
            BitmapFont font = getFont();
            graphics.setColor(this.color);
            font.drawString(graphics, 1, x, Localizer.toCamelCase(text));
        }
    }
}
