import javax.microedition.lcdui.Graphics;

/**
 * One key binding of the controls screen: the action's name in the first column, its key in the
 * second. The cell id is the binding's index in KeyBindings.keys.
 */
public final class ColumnCell extends BaseItem {
  private final int nameWidth;

  private final int keyWidth;

  private final int height;

  public ColumnCell(int id, int nameWidth, int keyWidth, int height) {
    super(id);
    this.nameWidth = nameWidth;
    this.keyWidth = keyWidth;
    this.height = height;
  }

  public final int getWidth() {
    return nameWidth + keyWidth;
  }

  public final int getHeight() {
    return height;
  }

  public final void paint(Graphics g) {
    BitmapFont font = GameAssets.getHitboxSet(2);
    int y = (height - font.getHeight()) >> 1;
    g.setColor(0xffffff);
    font.drawString(g, 2, y, Localizer.translate("_act" + id));
    g.setColor(0xFFFF80);
    font.drawString(g, nameWidth + 2, y, KeyBindings.keyName(KeyBindings.keys[id]));
  }
}
