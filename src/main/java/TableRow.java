/*
 * Paints a table row as cells laid left to right, each clipped to its column's width, over an
 * optional background, with optional separator lines between columns and an underline when the
 * row's id is 0. Only the first columnCount entries of widths and cells are used, both in paint
 * and in getWidth.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One row of a table: a cell per column, each as wide as its column. Cell texts may hold
 * translation keys.
 */
public final class TableRow extends BaseItem {
  private final int height;

  private final int[] widths;

  private final String[] cells;

  /**
   * Starts as widths.length; a smaller count hides the trailing columns and narrows the reported
   * width.
   */
  private int columnCount;

  public int textColor = 0xffffff;

  /**
   * A negative colour means that part is not drawn, so the -1 defaults leave out the lines and the
   * background.
   */
  public int lineColor = -1;

  // The header row (id 0) is underlined in this colour.
  public int headerColor = -1;

  public int backgroundColor = -1;

  public TableRow(int id, int height, int[] widths) {
    super(id);
    this.height = height;
    this.widths = widths;
    cells = new String[widths.length];
    columnCount = widths.length;
  }

  public final void setCell(int column, String text) {
    cells[column] = text;
    invalidate();
  }

  public final void setColumnCount(int count) {
    columnCount = count;
  }

  public final int getWidth() {
    int width = 0;
    for (int i = 0; i < columnCount; i++) {
      width += widths[i];
    }
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public final void paint(Graphics g) {
    BitmapFont font = GameAssets.getHitboxSet(2);
    int width = getWidth();
    if (backgroundColor >= 0) {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, width, height);
    }
    int x = 0;
    // The outer clip is saved because clipRect only narrows it; restoring it after each cell keeps
    // the next column from being clipped to the previous one.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    for (int i = 0; i < columnCount; i++) {
      if (cells[i] != null) {
        // A cell's text is cut at its column's edge.
        g.clipRect(x, 0, widths[i] - 1, height);
        g.setColor(textColor);
        // Centres the text vertically, e.g. a row 13 high with a font 7 high draws at y = 3.
        font.drawString(g, x + 2, (height - font.getHeight()) >> 1, Localizer.translateAll(cells[i]));
        g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
      x += widths[i];
      // The separator sits on the last pixel of the column just passed, and none follows the last
      // column.
      if (lineColor >= 0 && i < columnCount - 1) {
        g.setColor(lineColor);
        g.drawLine(x - 1, 0, x - 1, height - 1);
      }
    }
    if (id == 0 && headerColor >= 0) {
      g.setColor(headerColor);
      g.drawLine(0, height - 1, width - 1, height - 1);
    }
  }
}
