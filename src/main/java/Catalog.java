/**
 * What this build offers. This is the demo: entry 0 (the class 0 cup, raced in arena 0) and the
 * two cars GameAssets has skins for; the rest stays locked and nothing here unlocks it.
 */
public final class Catalog {
  // One entry per car class of GameAssets' car entries.
  public static final int ENTRY_COUNT = 5;

  public static boolean isEntryAvailable(int entry) {
    return entry == 0;
  }

  public static boolean isCarAvailable(int car) {
    return car == 0 || car == 1;
  }

  public static String getEntryTitle(int entry) {
    return "_ent" + entry;
  }

  public static String getEntryDescription(int entry) {
    return "_end" + entry;
  }
}
