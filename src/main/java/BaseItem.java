import javax.microedition.lcdui.Graphics;

/**
 * One item of a list. Items paint themselves at 0,0 within their row; the list places the rows.
 */
public abstract class BaseItem {
  public final int id;

  // 0 means the list draws no focus frame around the item.
  public int focusMode = 1;

  Menu owner;

  public BaseItem(int id) {
    this.id = id;
  }

  public final Menu getOwner() {
    return owner;
  }

  public final void invalidate() {
    MainCanvas.refresh();
  }

  public abstract void paint(Graphics g);

  public int getWidth() {
    return 0;
  }

  public int getHeight() {
    return 0;
  }

  public boolean isFocusable() {
    return true;
  }

  public boolean handleKey(int keyCode, boolean pressed) {
    return false;
  }

  public void focus() {
  }

  public void unfocus() {
  }

  public void advanceBlink(int delta) {
  }

  public void scroll(int amount) {
  }
}
