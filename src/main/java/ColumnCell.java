import javax.microedition.lcdui.Graphics;

/**
 * One key binding of the controls screen: the action's name in the first column, its key in the
 * second. The cell id is the binding's index in KeyBindings.keys.
 */
public final class ColumnCell extends BaseItem {
  private final int first;

  private final int second;

  private final int height;

  public ColumnCell(int id, int first, int second, int height) {
    super(id);
    this.first = first;
    this.second = second;
    this.height = height;
  }

  public final int getWidth() {
    return first + second;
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
    font.drawString(g, first + 2, y, KeyBindings.keyName(KeyBindings.keys[id]));
  }
}
