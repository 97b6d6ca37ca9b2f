import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

// A joined phone that drops out of a race is taken out of it, and the race goes on to its end.
public class BluetoothDropTest {
  @Test
  public void aPhoneThatDropsOutOfTheRaceIsOut() throws Exception {
    RemotePhone.startServer();
    Phone.start();
    RemotePhone guest = new RemotePhone();
    guest.await("13 ");
    guest.send("open 2");
    Phone.open(1);
    Phone.press(Phone.FIRE);
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return ScreenManager.getCurrentMenu().getCommand(0) == 1;
      }
    });
    Phone.press(Phone.SOFT_LEFT);
    guest.await("6 1");
    guest.send("press 5");
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return GameMidlet.getState() == 3;
      }
    });
    guest.kill();
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return Phone.top() == 4;
      }
    });
    assertTrue(GameState.getCar(1).disabled);
    assertTrue(!GameState.getCar(0).disabled);
    assertEquals(0, GameState.getPlacing()[0]);
  }
}
