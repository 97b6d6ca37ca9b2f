import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

// Leaving the game: the last screen shows the standings, and any command there ends the game; the
// next start reads the kept record back.
public class ExitTest {
  @Test
  public void exitClosesTheRecordsAndEnds() throws Exception {
    Phone.start();
    Phone.open(9);
    assertEquals(6, Phone.top());
    assertEquals(1, GameMidlet.getState());
    SlotTable.setScaled(0, 1, 12.7f);
    Preferences.save();
    Phone.press(Phone.SOFT_LEFT);
    assertNull(GameMidlet.instance);
    // The next start reads the record back from the store, and a rename keeps it there.
    Phone.restart();
    assertEquals(12700, SlotTable.getEnd(0));
    Preferences.setPlayerName("LM");
    Preferences.close();
    assertEquals("LM", Preferences.getPlayerName());
    assertEquals(12700, SlotTable.getEnd(0));
  }
}
