import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one canvas: it paints the Screen, the top list and the footer, turns the phone's keys into
 * the game's key codes and runs the tick.
 */
public final class MainCanvas extends Canvas {
  private static MainCanvas instance;

  private Screen screen;

  // Milliseconds a tick lasts.
  private static final int TICK = 50;

  public MainCanvas() {
    instance = this;
    setFullScreenMode(true);
    Screen.setSize(getWidth(), getHeight());
  }

  protected void sizeChanged(int w, int h) {
    Screen.setSize(w, h);
  }

  public static int getContentWidth() {
    return Screen.getWidth();
  }

  public static int getContentHeight() {
    return Screen.getHeight() - Indicator.getBarHeight() - 20;
  }

  public static void refresh() {
    if (instance != null) {
      instance.repaint();
    }
  }

  // Shows screen beneath the lists from now on and starts the tick.
  public void start(Screen screen) {
    this.screen = screen;
    Indicator.setVisible(true);
    new Thread() {
      public final void run() {
        long last = System.currentTimeMillis();
        while (GameMidlet.instance != null) {
          long now = System.currentTimeMillis();
          int delta = (int) (now - last);
          last = now;
          GameMidlet.tick(delta);
          // StatusPanel's slide moves half the way each tick at this rate.
          MainCanvas.this.screen.animate(100);
          ScreenManager.tick(delta);
          repaint();
          try {
            Thread.sleep(Math.max(5, TICK - (System.currentTimeMillis() - now)));
          } catch (InterruptedException e) {
          }
        }
      }
    }.start();
  }

  protected void paint(Graphics g) {
    g.setClip(0, 0, Screen.getWidth(), Screen.getHeight());
    if (screen == null) {
      // Loading: a bar that grows with each block GameAssets reads.
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0xDC7C00);
      int w = getWidth() - 40;
      g.drawRect(20, getHeight() / 2 - 4, w, 8);
      g.fillRect(22, getHeight() / 2 - 2, (w - 3) * Math.min(GameMidlet.getLoadedBlocks(), 100) / 100, 5);
      return;
    }
    screen.paint(g);
    g.setClip(0, 0, Screen.getWidth(), Screen.getHeight());
    Menu menu = ScreenManager.getCurrentMenu();
    if (menu != null) {
      menu.paint(g);
    }
    Indicator.setSlotValue(0, menu != null ? menu.getCommand(0) : -1);
    Indicator.setSlotValue(1, menu != null ? menu.getCommand(1) : -1);
    if (Indicator.isVisible()) {
      Indicator.paint(g);
    }
  }

  protected void keyPressed(int keyCode) {
    handleKey(translate(keyCode), true);
  }

  protected void keyReleased(int keyCode) {
    handleKey(translate(keyCode), false);
  }

  /**
   * 0 LEFT, 1 RIGHT, 2 UP, 3 DOWN, 4 the clear key, 5 FIRE, 6 backspace, 7 and 8 the left and right
   * soft keys; digits, '*' and '#' keep their codes.
   */
  private int translate(int keyCode) {
    if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND) {
      return keyCode;
    }
    switch (keyCode) {
      case -6:
        return 7;
      case -7:
        return 8;
      case -8:
        return 4;
      case 8:
        return 6;
    }
    switch (getGameAction(keyCode)) {
      case LEFT:
        return 0;
      case RIGHT:
        return 1;
      case UP:
        return 2;
      case DOWN:
        return 3;
      case FIRE:
        return 5;
    }
    return -1;
  }

  // The top list gets the key first, the Screen what the list leaves.
  void handleKey(int code, boolean pressed) {
    if (code < 0 || screen == null) {
      return;
    }
    if (code == 7 || code == 8) {
      Indicator.setFlag(code - 7, pressed);
    }
    Menu menu = ScreenManager.getCurrentMenu();
    if (menu == null || !menu.handleKey(code, pressed)) {
      screen.handleKey(code, pressed);
    }
    repaint();
  }
}
