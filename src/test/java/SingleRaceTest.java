import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

// A single race: choose an entry and a car, race the rivals, and the results, points and standings.
public class SingleRaceTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void racesToTheResultsAndScoresThePlaces() throws Exception {
    Phone.open(0);
    assertEquals(5, Phone.top());
    assertEquals(0, GameMidlet.getState());
    // A locked entry leads to the demo screen.
    Phone.press(Phone.RIGHT);
    assertEquals(1, GameMidlet.selectedEntry);
    Phone.press(Phone.FIRE);
    assertEquals(12, Phone.top());
    Phone.press(Phone.SOFT_RIGHT, Phone.LEFT, Phone.FIRE);
    // The car, over the standings; a locked car leads to the demo screen too.
    assertEquals(6, Phone.top());
    assertEquals(1, GameMidlet.getState());
    Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
    assertEquals(12, Phone.top());
    Phone.press(Phone.SOFT_RIGHT, Phone.LEFT, Phone.LEFT);
    assertEquals(0, GameMidlet.selectedCar);
    assertEquals(144, GameState.getCar(0).getPower());
    Phone.press(Phone.FIRE);
    assertEquals(-1, Phone.top());
    assertEquals(3, GameMidlet.getState());
    assertEquals(5, GameState.getCarCount());
    // RIGHT turns the heading line clockwise on the minimap, whose y runs down.
    MainCanvas canvas = (MainCanvas) Display.getDisplay(GameMidlet.instance).getCurrent();
    final Car player = GameState.getCar(0);
    float x = player.state[8], y = player.state[9];
    canvas.handleKey(Phone.UP, true);
    canvas.handleKey(Phone.RIGHT, true);
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return player.getSpeed() > 5;
      }
    });
    canvas.handleKey(Phone.RIGHT, false);
    assertTrue(x * player.state[9] - y * player.state[8] > 0);
    // Full throttle straight on: across the centre and out over the far side.
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return Phone.top() == 4;
      }
    });
    canvas.handleKey(Phone.UP, false);
    assertTrue(GameState.getCar(0).disabled);
    Menu results = ScreenManager.getCurrentMenu();
    assertEquals(6, results.getItemCount());
    // Rows come in from last place to first; the player went out first, so is last, with 1 point.
    assertEquals(5, results.getItem(5).id);
    assertEquals(1, Championship.getRecord(0, Championship.getPlayerSlot(0)).points);
    assertEquals(4, Championship.getPlayerSlot(0));
    assertEquals(10, Championship.getRecord(0, 0).points);
    Phone.press(Phone.FIRE);
    assertEquals(13, Phone.top());
    assertEquals(0, GameState.getCarCount());
  }
}
