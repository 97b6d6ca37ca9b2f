import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

/**
 * Test helper: starts the game in MicroEmulator's headless device, in this JVM, and presses its
 * keys with the codes MainCanvas gives them.
 */
final class Phone {
  static final int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3, FIRE = 5, SOFT_LEFT = 7, SOFT_RIGHT = 8;

  static synchronized void start() throws Exception {
    if (GameMidlet.instance == null) {
      org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "DerbyArena.jad", "GameMidlet"});
    }
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return ScreenManager.getCurrentMenu() != null;
      }
    });
  }

  // Starts the game again on the same phone, as the emulator's launcher does after an exit.
  static void restart() throws Exception {
    ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return top() == 13;
      }
    });
  }

  static void press(int... codes) {
    MainCanvas canvas = (MainCanvas) Display.getDisplay(GameMidlet.instance).getCurrent();
    for (int code : codes) {
      canvas.handleKey(code, true);
      canvas.handleKey(code, false);
    }
  }

  static int top() {
    Menu menu = ScreenManager.getCurrentMenu();
    return menu == null ? -1 : menu.itemId;
  }

  // Opens main menu item index (the menu wraps, so it goes down from where it is).
  static void open(int index) {
    if (top() != 13) {
      throw new AssertionError("not on the main menu but on list " + top());
    }
    while (ScreenManager.getCurrentMenu().getSelectedId() != index) {
      press(DOWN);
    }
    press(FIRE);
  }

  static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 60000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(50);
    }
  }
}
