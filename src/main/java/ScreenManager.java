import java.util.Vector;

/**
 * The stack of shown lists. The top list gets the keys and slides in from the side when shown.
 */
public final class ScreenManager {
  private static final Vector stack = new Vector();

  public static void show(Menu menu) {
    synchronized (stack) {
      stack.removeElement(menu);
      stack.addElement(menu);
    }
    menu.enabled = true;
    menu.focusFirst();
    slide(1);
  }

  public static void close(int id) {
    synchronized (stack) {
      for (int i = stack.size() - 1; i >= 0; i--) {
        Menu menu = (Menu) stack.elementAt(i);
        if (menu.itemId == id) {
          BaseItem item = menu.selectedIndex >= 0 ? menu.itemAt(menu.selectedIndex) : null;
          if (item != null) {
            item.unfocus();
          }
          menu.enabled = false;
          stack.removeElementAt(i);
          break;
        }
      }
    }
    MainCanvas.refresh();
  }

  public static Menu getCurrentMenu() {
    synchronized (stack) {
      return stack.isEmpty() ? null : (Menu) stack.lastElement();
    }
  }

  public static int getSlideOffset() {
    Menu menu = getCurrentMenu();
    return menu != null ? menu.offset : 0;
  }

  public static int getFooterHeight() {
    return Indicator.getBarHeight();
  }

  // Slides the top list in from the right (1) or the left (-1).
  public static void slide(int direction) {
    Menu menu = getCurrentMenu();
    if (menu != null) {
      menu.offset = direction * Screen.getWidth();
    }
    MainCanvas.refresh();
  }

  public static void tick(int delta) {
    Menu menu = getCurrentMenu();
    if (menu != null) {
      menu.tick(delta);
    }
  }
}
