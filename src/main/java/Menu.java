import java.util.Vector;

public class Menu {
    public final int itemId;
    private String title;
    private final MenuListener owner;
    private final Vector items;
    public int selectedIndex;
    public boolean enabled;
    public int offset = 0;
    public int step = 1;

    public Menu(MenuListener owner, int itemId, String title, int unused) {
        this.itemId = itemId;
        this.title = title;
        items = new Vector<>();
        this.owner = owner;
        // The index stays -1 until the first item is added, and getSelectedId fails on an empty
        // menu.
        selectedIndex = -1;
        enabled = false;
    }

    public final String getTitle() {
        return Localizer.translate(title);
    }

    public final synchronized int getItemCount() {
        return items.size();
    }

    public final synchronized void addItem(MenuItem item) {
        items.addElement(item);
        // The first item added becomes the selection, and later additions leave it unchanged.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
    }

    public final synchronized MenuItem getItem(int index) {
        return (MenuItem) items.elementAt(index);
    }

    public final synchronized MenuItem findItem(int id) {
        // The first item with a matching id wins. The method returns null when none matches.
        for (int index = 0; index < getItemCount(); index++) {
            MenuItem item;
            if ((item = getItem(index)).id == id) {
                return item;
            }
        }
        return null;
    }

    public final int getSelectedId() {
        return getItem(selectedIndex).id;
    }

    public final synchronized void selectById(int id) {
        // An unknown id leaves the selection unchanged.
        for (int index = 0; index < getItemCount(); index++) {
            if (getItem(index).id == id) {
                selectedIndex = index;
                return;
            }
        }
    }

    public final synchronized void selectNext() {
        // This wraps around the list. At least one item must be selectable, otherwise the loop
        // never ends. On an empty menu, getItem(0) throws.
        do {
            selectedIndex++;
            if (selectedIndex >= getItemCount()) {
                selectedIndex = 0;
            }
        } while (!getItem(selectedIndex).selectable);
    }

    public final synchronized void selectPrevious() {
        do {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = getItemCount() - 1;
            }
        } while (!getItem(selectedIndex).selectable);
    }

    public void notifyAction(int first, int second) {
        // With no owner, notifications are dropped silently.
        if (owner != null) {
            owner.onAction(first, second);
        }
    }

    public void notifyEvent(int first, int second) {
        if (owner != null) {
            owner.onEvent(first, second);
        }
    }
}
