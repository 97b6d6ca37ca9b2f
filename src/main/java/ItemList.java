/**
 * A shown list of items: the lists AppScreens builds. It fills the area above the footer unless
 * setArea says otherwise.
 */
public final class ItemList extends Menu {
  public ItemList(MenuListener owner, int itemId, String title, int unused) {
    super(owner, itemId, title, unused);
    setArea(20, MainCanvas.getContentWidth(), MainCanvas.getContentHeight());
  }
}
