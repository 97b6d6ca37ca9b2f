/*
 * Measures and draws text with up to three glyph sets, each supplying its own widths, height and
 * drawing. Every character is routed to the first set that contains it, so measuring and drawing
 * agree on which set serves a character. The font's height is always that of set 0. Drawing keeps
 * the last used set in currentSet and searches again only when that set lacks the next character.
 */
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    /**
     * Slots fill in order through addSet, and only the first setCount entries are searched.
     */
    private Hitbox[] glyphSets = new Hitbox[3];
    private int setCount = 0;
    private Hitbox currentSet = null;

    /**
     * A fourth or later set is ignored. At least one set must be added before any measuring or
     * drawing, because every lookup falls back to index 0 and drawing starts from currentSet.
     */
    public final void addSet(Hitbox set) {
        if (setCount < 3) {
            glyphSets[setCount++] = set;
            // Each successful add points drawing back at set 0.
            currentSet = glyphSets[0];
        }
    }

    public final int getCharWidth(char ch) {
        return glyphSets[findSetIndex(ch)].getCharWidth(ch);
    }

    private int getSetHeight(char ch) {
        return glyphSets[findSetIndex(ch)].height;
    }

    public final int getHeight() {
        return glyphSets[0].height;
    }

    public final int getTextWidth(String s) {
        int index = 0;
        int length = s.length();
        int width = 0;
        while (length-- > 0) {
            width += getCharWidth(s.charAt(index++));
        }
        return width;
    }

    /**
     * Both ends are inclusive, so from 2 to 4 adds the widths of three characters.
     */
    public final int getRangeWidth(String s, int from, int to) {
        int width = 0;
        for (int i = from; i <= to; i++) {
            width += getCharWidth(s.charAt(i));
        }
        return width;
    }

    public final int getBufferRangeWidth(StringBuffer buffer, int from, int to) {
        int width = 0;
        for (int i = from; i <= to; i++) {
            width += getCharWidth(buffer.charAt(i));
        }
        return width;
    }

    /**
     * Needs a non-empty string, because it reads index 0.
     */
    public final int getFirstCharHeight(String s) {
        return getSetHeight(s.charAt(0));
    }

    // Falls back to the first set when no set contains the character.
    private int findSetIndex(char ch) {
        for (int i = 0; i < setCount; i++) {
            if (glyphSets[i].contains(ch)) {
                return i;
            }
        }
        return 0;
    }

    private void selectSet(char ch) {
        this.currentSet = glyphSets[findSetIndex(ch)];
    }

    /**
     * Switching sets only when the current one lacks the character saves a search for runs of
     * characters from the same set.
     */
    private void drawChar(Graphics graphics, int x, int y, char ch) {
        if (!this.currentSet.contains(ch)) {
            selectSet(ch);
        }
        this.currentSet.drawChar(graphics, x, y, ch);
    }

    public final void drawString(Graphics graphics, int x, int y, String s) {
        int length = s.length();
        for (int i = 0; i < length; i++) {
            drawChar(graphics, x, y, s.charAt(i));
            // Advancing by the same widths that getTextWidth sums makes the drawn run exactly
            // getTextWidth(s) wide.
            x += getCharWidth(s.charAt(i));
        }
    }

    public final void drawBuffer(Graphics graphics, int x, int y, StringBuffer buffer) {
        int length = buffer.length();
        for (int i = 0; i < length; i++) {
            drawChar(graphics, x, y, buffer.charAt(i));
            x += getCharWidth(buffer.charAt(i));
        }
    }

    /**
     * Draws from index from to the end of the buffer; a from at or past the length draws nothing.
     */
    public final void drawBufferFrom(Graphics graphics, int x, int y, StringBuffer buffer, int from) {
        int length = buffer.length();
        for (int i = from; i < length; i++) {
            drawChar(graphics, x, y, buffer.charAt(i));
            x += getCharWidth(buffer.charAt(i));
        }
    }

    /**
     * As in getRangeWidth, to is inclusive, so this method and getRangeWidth cover the same
     * characters.
     */
    public final void drawStringRange(Graphics graphics, int x, int y, String s, int from, int to) {
        for (int i = from; i <= to; i++) {
            drawChar(graphics, x, y, s.charAt(i));
            x += getCharWidth(s.charAt(i));
        }
    }
}
