/*
 * Runs three checks against one game started in @BeforeClass: the screen, menu, text, version and
 * assets it loads, the language-code lookup, and the refusal of resources that do not exist.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

// The game starts with its data loaded, in English, on the main menu.
public class StartTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void startsOnTheMainMenuWithTheDataLoaded() {
    assertEquals(13, Phone.top());
    assertEquals(10, ScreenManager.getCurrentMenu().getItemCount());
    assertEquals("Single race", Localizer.translate("_mm0"));
    assertEquals("1.0.0", GameMidlet.getVersion());
    // loadAll built the arena and the car from arena.irf and cars.irf.
    assertEquals(40f, GameState.getTrack().radius, 0.001f);
    assertEquals(1200, GameAssets.getCar(0).getMass());
    assertNotNull(GameAssets.getHitboxSet(2));
  }

  @Test
  public void anUnknownLanguageFallsBackToEnglish() {
    int english = GameAssets.langIndex("en");
    assertEquals("en", GameAssets.getLangCodes()[english]);
    // A region-tagged code and null both resolve to the English index.
    assertEquals(english, GameAssets.langIndex("de-DE"));
    assertEquals(english, GameAssets.langIndex(null));
    assertEquals("English", GameAssets.getLangNames()[english]);
  }

  @Test
  public void aMissingResourceIsRefused() {
    try {
      GameAssets.openResource("missing.irf");
      // Reached only if openResource returns instead of throwing IllegalArgumentException, and
      // then the test fails.
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      new ResourceArchive("/data/missing.irf");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
