import javax.microedition.lcdui.Graphics;

/**
 * What MainCanvas shows beneath the lists: it gets the keys no list takes.
 */
public abstract class Screen {
  private static int width;

  private static int height;

  static void setSize(int w, int h) {
    width = w;
    height = h;
  }

  public static int getWidth() {
    return width;
  }

  public static int getHeight() {
    return height;
  }

  public abstract void handleKey(int keyCode, boolean pressed);

  public abstract void paint(Graphics graphics);

  public abstract void animate(int ticks);
}
