/*
 * A one-line text field that draws a hint on the left and the text inside a frame, with a blinking
 * cursor. Navigation and delete keys move the cursor or erase. Printable keys go to MultiTapInput,
 * which calls back into insertChar. While editing is set, the character just before the cursor is
 * still a pending multi-tap choice and is replaced rather than inserted. Each paint rebuilds the
 * shown text, masking it if the style asks for that, and moves the visible window so the cursor
 * stays inside the field. advanceBlink drives both the multi-tap timer and the cursor blink.
 */
import javax.microedition.lcdui.Graphics;

public final class TextInput extends BaseItem {

  /**
   * The low 16 bits hold a validation code. Bit 0x10000 masks the text, and bit 0x20000 makes the
   * field not editable.
   */
  private int style;

  private int width;

  private int height;

  private int lineHeight;

  /**
   * The pixel width left for text after the hint and a 3-pixel margin.
   */
  private int textLimit;

  private boolean focused;

  private MultiTapInput multiTap;

  /**
   * True while the character at cursorPos - 1 is still a pending multi-tap choice.
   */
  private boolean editing;

  private String hint;

  private int hintWidth;

  private StringBuffer text;

  private StringBuffer displayBuffer;

  private int maxChars;

  /**
   * Static, so it is shared by every field. It turns key 0 from backspace into a move left.
   */
  private static boolean passwordMode = false;

  private int cursorPos;

  /**
   * The cursor's x offset in pixels from the start of the visible text.
   */
  private int scrollOffset;

  private int cursorY;

  /**
   * The index of the first character drawn.
   */
  private int visibleStart;

  private int blinkCounter;

  public TextInput(int id, String hint, String text, int maxChars, int width, int height, int style) {
    super(id);
    focused = false;
    multiTap = new MultiTapInput(this, 0);
    editing = false;
    this.text = new StringBuffer();
    displayBuffer = new StringBuffer();
    visibleStart = 0;
    blinkCounter = 0;
    this.maxChars = maxChars;
    this.width = width;
    this.height = height;
    this.style = style;
    setHint(hint);
    setText(text);
    // Must come after setHint, which sets hintWidth. With width 80 and no hint, textLimit is 77.
    textLimit = width - hintWidth - 3;
    lineHeight = GameAssets.getHitboxSet(2).getHeight();
  }

  /**
   * Text longer than maxChars is cut: with 8, "ABCDEFGHIJ" becomes "ABCDEFGH". The cursor moves to
   * the end.
   */
  public final synchronized void setText(String value) {
    text.setLength(0);
    if (value != null) {
      text.append(value);
      if (value.length() > maxChars) {
        text.setLength(maxChars);
      }
    }
    setCursor(text.length());
  }

  public final synchronized String getText() {
    return text.toString();
  }

  private synchronized void setHint(String hint) {
    this.hint = hint;
    if (this.hint != null) {
      hintWidth = GameAssets.getHitboxSet(2).getTextWidth(Localizer.translate(this.hint));
    } else {
      hintWidth = 0;
    }
  }

  private synchronized void setCursor(int pos) {
    if (pos < 0) {
      cursorPos = 0;
    } else if (pos > text.length()) {
      cursorPos = text.length();
    } else {
      cursorPos = pos;
    }
    // Resetting the counter makes the cursor visible right after every move.
    blinkCounter = 0;
    invalidate();
  }

  public static void setPasswordMode(boolean enabled) {
    passwordMode = enabled;
  }

  private boolean isValid() {
    int code;
    // Code 0 is always valid; code 10 needs isValidText; any other code is never valid. Empty text
    // under style 10 is invalid.
    if ((code = style & 0xffff) != 0 && (code != 10 || !isValidText(text))) {
      return false;
    }
    return true;
  }

  private static boolean isValidText(StringBuffer buffer) {
    int length;
    if ((length = buffer.length()) == 0) {
      return false;
    }
    for (int i = 0; i < length; i++) {
      char ch;
      if ((ch = buffer.charAt(i)) != '-' && (ch < '0' || ch > '9') && (ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z')) {
        return false;
      }
    }

    return true;
  }

  private boolean blinkOn() {
    // The cursor is on in even 500-unit periods, so it is shown from 0 to 499 and hidden from 500
    // to 999. It is also hidden while a character is pending.
    if (focused && !editing && (blinkCounter / 500 & 1) == 0) {
      return true;
    }
    return false;
  }

  private synchronized void moveLeft() {
    multiTap.flush();
    setCursor(cursorPos - 1);
  }

  private synchronized void moveRight() {
    multiTap.flush();
    setCursor(cursorPos + 1);
  }

  private synchronized void backspace() {
    // Flushing first settles any pending character. At position 0, pos is -1: nothing is deleted
    // and setCursor clamps the cursor to 0.
    multiTap.flush();
    int pos = cursorPos - 1;
    if (text.length() > 0 && pos >= 0) {
      text.deleteCharAt(pos);
    }
    setCursor(pos);
  }

  public final boolean isEditable() {
    if ((style & 0x20000) == 0) {
      return true;
    }
    return false;
  }

  public final int getHeight() {
    return height;
  }

  public final int getWidth() {
    return width;
  }

  public final int getState() {
    // 3 when the text passes isValid, otherwise 2.
    int state = 2;
    if (isValid()) {
      state = 3;
    }
    return state;
  }

  private int centerY() {
    // Subtraction binds tighter than the shift, so this is (height - lineHeight) / 2. Height 15
    // with lineHeight 9 gives 3.
    return height - lineHeight >> 1;
  }

  // Walks back from the given index to find the first character that still fits in the field.
  private int computeVisibleStart(int from) {
    int sum = 0;
    int idx;
    for (idx = from; idx >= 0;) {
      int charWidth = GameAssets.getHitboxSet(2).getCharWidth(displayBuffer.charAt(idx));
      // Adds character widths until the next one would reach textLimit. The sum returned is the
      // pixel width of the characters that fit.
      if ((sum += charWidth) < textLimit) {
        idx--;
        continue;
      }
      sum -= charWidth;
      break;
    }

    // The loop stops one before the first character that fits, or at -1, so the index is moved
    // forward by one.
    idx++;
    visibleStart = idx;
    return sum;
  }

  private void updateScroll() {
    int prev = cursorPos - 1;
    // If the cursor has moved left of the window, the window is re-anchored so that prev becomes
    // the last visible character. With the cursor at 0, prev is -1, which gives visibleStart 0 and
    // offset 0.
    if (cursorPos >= 0 && prev < visibleStart) {
      scrollOffset = computeVisibleStart(prev);
    } else {
      scrollOffset = GameAssets.getHitboxSet(2).getBufferRangeWidth(displayBuffer, visibleStart, prev);
    }
    // Moving right past the field width also re-anchors the window at prev.
    if (scrollOffset >= textLimit) {
      scrollOffset = computeVisibleStart(prev);
    }
    cursorY = centerY();
  }

  private void drawCursor(Graphics graphics) {
    graphics.setColor(0xffffff);
    int cursorX = hintWidth + scrollOffset + 2;
    graphics.drawLine(cursorX, cursorY, cursorX, cursorY + lineHeight - 1);
  }

  public final synchronized void paint(Graphics graphics) {
    int centerY = centerY();
    graphics.setColor(0xDC7C00);
    graphics.drawRect(hintWidth, centerY - 1, width - hintWidth - 1, lineHeight + 1);
    int masked = (style & 0x10000) != 0 ? 1 : 0;
    int length = text.length();
    displayBuffer.setLength(length);
    for (int idx = 0; idx < length; idx++) {
      // When masked, the pending character at cursorPos - 1 is still shown plainly so the user can
      // see the multi-tap choice.
      if (masked == 0 || editing && idx == cursorPos - 1) {
        displayBuffer.setCharAt(idx, text.charAt(idx));
      } else {
        displayBuffer.setCharAt(idx, '*');
      }
    }

    updateScroll();
    graphics.setColor(0xffffff);
    if (hint != null) {
      GameAssets.getHitboxSet(2).drawString(graphics, 0, centerY, Localizer.translate(hint));
    }
    // Text that fails validation is drawn in grey.
    if (!isValid()) {
      graphics.setColor(0xa0a0a0);
    }
    GameAssets.getHitboxSet(2).drawBufferFrom(graphics, hintWidth + 2, centerY, displayBuffer, visibleStart);
    if (blinkOn()) {
      drawCursor(graphics);
    }
  }

  public final boolean handleKey(int keyCode, boolean pressed) {
    boolean handled = false;
    if (pressed) {
      switch (keyCode) {
        case 0:
          if (passwordMode) {
            moveLeft();
          } else {
            backspace();
          }
          handled = true;
          break;

        case 1:
          moveRight();
          handled = true;
          break;

        case 3:
          getOwner().selectNext();
          handled = true;
          break;

        case 2:
          getOwner().selectPrevious();
          handled = true;
          break;

        case 4:
        case 6:
          backspace();
          handled = true;
          break;
      }
    }
    // Key releases and unmatched codes reach MultiTapInput only when the code is printable.
    if (!handled && MultiTapInput.isPrintable(keyCode)) {
      multiTap.handleKey(keyCode, pressed);
      handled = true;
    }
    return handled;
  }

  public final void focus() {
    focused = true;
    // Focus puts the cursor at the end; unfocus settles any pending character and puts the cursor
    // at the start.
    setCursor(text.length());
  }

  public final void unfocus() {
    focused = false;
    multiTap.flush();
    setCursor(0);
  }

  public final void advanceBlink(int delta) {
    multiTap.onTick(delta);
    boolean wasOn = blinkOn();
    blinkCounter += delta;
    // Repaints only when the cursor's visibility changes.
    if (wasOn ^ blinkOn()) {
      invalidate();
    }
  }

  public final synchronized void insertChar(int ch, boolean commit) {
    // A pending character is overwritten in place, and commit ends the pending state. Characters
    // are stored in upper case.
    if (editing) {
      text.setCharAt(cursorPos - 1, Character.toUpperCase((char) ch));
      editing = !commit;
      invalidate();
      return;
    }
    if (text.length() < maxChars) {
      text.insert(cursorPos, Character.toUpperCase((char) ch));
      setCursor(cursorPos + 1);
      editing = !commit;
      return;
    } else {
      // When the field is full, the multi-tap state is reset and the key is dropped.
      multiTap.reset();
      return;
    }
  }
}
