import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

// Job 8's end: the last screen shows the standings, and any command there ends the game.
public class ExitTest {
  @Test
  public void exitClosesTheRecordsAndEnds() throws Exception {
    Phone.start();
    Phone.open(9);
    assertEquals(6, Phone.top());
    assertEquals(1, GameMidlet.getState());
    Phone.press(Phone.SOFT_LEFT);
    assertNull(GameMidlet.instance);
  }
}
