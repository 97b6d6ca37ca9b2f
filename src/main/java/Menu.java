/*
 * Holds a vertical list of items with one selected index, moves focus between focusable items,
 * maps soft keys to two commands and paints the rows scrolled so the selection stays visible. The
 * owner receives each fired command through notifyAction, together with this menu's itemId.
 * handleKey takes input, tick eases the slide offset and runs item clocks, and paint draws the
 * title and the rows inside the area given by setArea. Most list access is synchronized on the
 * menu, so key handling and painting see the same items.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Menu {
    public final int itemId;
    private String title;
    private final MenuListener owner;
    private final Vector items;
    /**
     * Stays at -1 while the list is empty; the first add or insert sets it to 0.
     */
    public int selectedIndex;
    public boolean enabled;
    /**
     * Horizontal shift applied to the title and rows. tick eases it back to 0, and step sets how
     * slowly.
     */
    public int offset = 0;
    public int step = 1;

    public Menu(MenuListener owner, int itemId, String title, int unused) {
        this.itemId = itemId;
        this.title = title;
        items = new Vector();
        this.owner = owner;
        selectedIndex = -1;
        enabled = false;
    }

    public final String getTitle() {
        return Localizer.translate(title);
    }

    public final synchronized int getItemCount() {
        return items.size();
    }

    public final synchronized void add(BaseItem item) {
        item.owner = this;
        items.addElement(item);
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
    }

    public final synchronized BaseItem getItem(int index) {
        return (BaseItem) items.elementAt(index);
    }

    public final synchronized BaseItem findItem(int id) {
        for (int index = 0; index < getItemCount(); index++) {
            BaseItem item;
            if ((item = getItem(index)).id == id) {
                return item;
            }
        }
        return null;
    }

    public final int getSelectedId() {
        // Needs a valid selection; on an empty list selectedIndex is -1.
        return getItem(selectedIndex).id;
    }

    /**
     * An unknown id leaves the selection unchanged.
     */
    public final synchronized void selectById(int id) {
        for (int index = 0; index < getItemCount(); index++) {
            if (getItem(index).id == id) {
                selectedIndex = index;
                return;
            }
        }
    }

    /**
     * Wraps from the last item to the first whatever wrapAround says, and stops only on a
     * focusable item. handleKey and focusFirst call it only after canMove has found one.
     */
    public final synchronized void selectNext() {
        do {
            selectedIndex++;
            if (selectedIndex >= getItemCount()) {
                selectedIndex = 0;
            }
        } while (!getItem(selectedIndex).isFocusable());
    }

    public final synchronized void selectPrevious() {
        do {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = getItemCount() - 1;
            }
        } while (!getItem(selectedIndex).isFocusable());
    }

    public void notifyAction(int action, int arg) {
        if (owner != null) {
            owner.onAction(action, arg);
        }
    }

    public void notifyEvent(int field, int index) {
        if (owner != null) {
            owner.onEvent(field, index);
        }
    }

    // Lists that go on past their last item start again at the first.
    public boolean wrapAround = false;
    private int top;
    private int width;
    private int height;
    /**
     * Command numbers of the left and right soft keys. disabledCommands holds one bit per command
     * number.
     */
    private final int[] commands = {1, 2};
    private int disabledCommands = 0;
    private int scrollY = 0;

    public final void setArea(int top, int width, int height) {
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final synchronized void clear() {
        items.removeAllElements();
        selectedIndex = -1;
    }

    public final synchronized void insert(int index, BaseItem item) {
        item.owner = this;
        items.insertElementAt(item, index);
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
    }

    public final synchronized BaseItem itemAt(int index) {
        return index < items.size() ? getItem(index) : null;
    }

    /**
     * The selection is kept by index, not by item. Removing index 0 while index 1 is selected
     * leaves 1 selected, which is now the row that was at 2. Removing the last row clamps the
     * index, down to -1 when the list empties.
     */
    public final synchronized void removeAt(int index) {
        items.removeElementAt(index);
        if (selectedIndex >= items.size()) {
            selectedIndex = items.size() - 1;
        }
    }

    public final void enableCommand(int command) {
        disabledCommands &= ~(1 << command);
    }

    public final void disableCommand(int command) {
        disabledCommands |= 1 << command;
    }

    public final void setCommands(int left, int right) {
        commands[0] = left;
        commands[1] = right;
    }

    // The command of soft key slot 0 (left) or 1 (right), or -1 when it is disabled.
    public final int getCommand(int slot) {
        int command = commands[slot];
        // After disableCommand(2), bit 4 is set. With the default commands, slot 1 then yields -1
        // while slot 0 still yields 1.
        return (disabledCommands & 1 << command) != 0 ? -1 : command;
    }

    private BaseItem selected() {
        return selectedIndex >= 0 && selectedIndex < items.size() ? getItem(selectedIndex) : null;
    }

    // Whether a focusable item lies past the selection in direction dir, or anywhere when the
    // list wraps around.
    private boolean canMove(int dir) {
        // From selectedIndex 2 with dir -1, this checks 1 and then 0.
        for (int i = selectedIndex + dir; i >= 0 && i < items.size(); i += dir) {
            if (getItem(i).isFocusable()) {
                return true;
            }
        }
        if (wrapAround) {
            for (int i = 0; i < items.size(); i++) {
                if (i != selectedIndex && getItem(i).isFocusable()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final synchronized void focusFirst() {
        scrollY = 0;
        BaseItem item = selected();
        // Moves only when the selection cannot take focus and a focusable item exists ahead, or
        // anywhere when wrapAround is set.
        if (item != null && !item.isFocusable() && canMove(1)) {
            selectNext();
        }
        if ((item = selected()) != null && item.isFocusable()) {
            item.focus();
        }
    }

    /**
     * The focused item gets the key first. Then UP and DOWN move the focus, and FIRE and the left
     * soft key fire the left command, the right soft key the right one.
     */
    public final boolean handleKey(int keyCode, boolean pressed) {
        BaseItem item = selected();
        // A key the item consumes, whether pressed or released, stops here.
        if (item != null && item.isFocusable() && item.handleKey(keyCode, pressed)) {
            return true;
        }
        // Releases that the item does not take fire nothing.
        if (!pressed) {
            return false;
        }
        int command = -1;
        switch (keyCode) {
            case 2:
            case 3:
                // Key 3 moves forward (dir 1) and key 2 moves back.
                int dir = keyCode == 3 ? 1 : -1;
                // The check, unfocus, move and refocus run under one lock, so the list cannot
                // change between them.
                synchronized (this) {
                    if (!canMove(dir)) {
                        return false;
                    }
                    if (item != null) {
                        item.unfocus();
                    }
                    if (dir > 0) {
                        selectNext();
                    } else {
                        selectPrevious();
                    }
                    selected().focus();
                }
                return true;
            case 5:
            case 7:
                command = getCommand(0);
                break;
            case 8:
                command = getCommand(1);
                break;
        }
        // Unlisted keys and disabled commands both leave command at -1 and are reported as
        // unhandled.
        if (command < 0) {
            return false;
        }
        notifyAction(itemId, command);
        return true;
    }

    // Slides the list towards its place and runs its items' blink and scroll clocks.
    final void tick(int delta) {
        if (offset != 0) {
            // Each tick removes a 1/(step+1) share and snaps to 0 once that share rounds to 0.
            // With step 1, an offset of 100 goes 50, 25, 13, 7, 4, 2, 1, 0.
            int move = offset / (step + 1);
            offset -= move != 0 ? move : offset;
        }
        // itemAt yields null rather than failing for an index past the end, so a list that shrinks
        // during the loop is skipped over.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            BaseItem item = itemAt(i);
            if (item != null) {
                item.advanceBlink(delta);
                item.scroll(delta);
            }
        }
    }

    public final synchronized void paint(Graphics g) {
        BitmapFont font = GameAssets.getHitboxSet(0);
        String text = getTitle();
        g.setColor(0xFFFF80);
        // The title is centred across width, shifted by offset, and centred vertically in the band
        // above top.
        font.drawString(g, offset + (width - font.getTextWidth(text)) / 2, (top - font.getHeight()) / 2, text);
        // The rows scroll so that the focused one stays inside the area.
        int y = 0;
        for (int i = 0; i < items.size(); i++) {
            // Each row takes its item's height plus a 1-pixel gap. With area height 50, rows 20
            // high (21 with the gap) and row 3 selected, the row's top is 63 and its bottom 84,
            // which is past 0+50, so scrollY becomes 34.
            int h = getItem(i).getHeight() + 1;
            if (i == selectedIndex) {
                if (y + h > scrollY + height) {
                    scrollY = y + h - height;
                } else if (y < scrollY) {
                    scrollY = y;
                }
            }
            y += h;
        }
        // Rows outside the band from top to top+height are clipped away. The clip is reset to the
        // full screen after the loop.
        g.setClip(0, top, Screen.getWidth(), height);
        y = top - scrollY;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = getItem(i);
            int h = item.getHeight();
            // Items paint in local coordinates, with the origin at their row's top-left corner.
            // The translate is undone after each row.
            g.translate(offset + 2, y);
            item.paint(g);
            // The frame is drawn only around a focusable selected item whose focusMode is not 0,
            // one pixel outside its row.
            if (i == selectedIndex && item.isFocusable() && item.focusMode != 0) {
                g.setColor(0xDC7C00);
                g.drawRect(-1, -1, width - 2, h + 1);
            }
            g.translate(-offset - 2, -y);
            y += h + 1;
        }
        g.setClip(0, 0, Screen.getWidth(), Screen.getHeight());
    }
}
