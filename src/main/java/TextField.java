/*
 * Keeps at most max strings in a Vector, with a selected index and a focus flag. The synchronized
 * methods share the Vector's lock, so adds and removes from another thread do not change the list
 * while it is painted or read. Each line is 13 pixels high, the first holding the title; handleKey
 * moves the selection within the entries and reports FIRE to the owner.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A titled list of strings. UP and DOWN move between its entries, FIRE chooses one and tells the
 * list through notifyEvent(id, index). An entry of the form NAME@URL shows as NAME.
 */
public final class TextField extends BaseItem {
  private final String title;

  private final int width;

  private final int max;

  private final Vector entries = new Vector();

  /**
   * Stays inside the entries: remove pulls it back when it would point past the end, and clear
   * resets it to 0.
   */
  private int selected = 0;

  private boolean focused = false;

  public TextField(String title, int id, int width, int max) {
    super(id);
    this.title = title;
    this.width = width;
    this.max = max;
  }

  // A full field takes no more entries.
  public final synchronized void add(String text) {
    if (entries.size() < max) {
      entries.addElement(text);
      invalidate();
    }
  }

  public final synchronized int count() {
    return entries.size();
  }

  public final synchronized String get(int index) {
    return (String) entries.elementAt(index);
  }

  public final synchronized void remove(int index) {
    entries.removeElementAt(index);
    // Removing the selected last entry moves the selection up, e.g. three entries with 2 selected
    // leave two entries with 1 selected; it never goes below 0.
    if (selected >= entries.size() && selected > 0) {
      selected--;
    }
    invalidate();
  }

  public final synchronized void clear() {
    entries.removeAllElements();
    selected = 0;
  }

  public final synchronized void copyInto(String[] dst) {
    entries.copyInto(dst);
  }

  public final int getWidth() {
    return width;
  }

  public final synchronized int getHeight() {
    // The title line plus at least one entry line: empty is 26 pixels (the "--" line), three
    // entries 52.
    return 13 * (1 + Math.max(1, entries.size()));
  }

  public final void focus() {
    focused = true;
  }

  public final void unfocus() {
    focused = false;
  }

  public final boolean handleKey(int keyCode, boolean pressed) {
    if (!pressed) {
      return false;
    }
    int count = count();
    // Key 2 moves up and 3 down; the selection stops at either end instead of wrapping, and
    // returning false lets the key go elsewhere.
    if (keyCode == 2 && selected > 0 || keyCode == 3 && selected < count - 1) {
      selected += keyCode == 3 ? 1 : -1;
      invalidate();
      return true;
    }
    if (keyCode == 5 && count > 0) {
      getOwner().notifyEvent(id, selected);
      return true;
    }
    return false;
  }

  public final synchronized void paint(Graphics g) {
    BitmapFont font = GameAssets.getHitboxSet(2);
    int y = (13 - font.getHeight()) >> 1;
    g.setColor(0xFFFF80);
    font.drawString(g, 1, y, Localizer.translate(title));
    g.setColor(0xffffff);
    if (entries.isEmpty()) {
      font.drawString(g, 9, 13 + y, "--");
    }
    for (int i = 0; i < entries.size(); i++) {
      String text = get(i);
      int at = text.indexOf('@');
      if (focused && i == selected) {
        g.setColor(0xDC7C00);
        g.drawRect(6, 13 * (i + 1), width - 8, 12);
        g.setColor(0xffffff);
      }
      font.drawString(g, 9, 13 * (i + 1) + y, at >= 0 ? text.substring(0, at) : text);
    }
  }
}
