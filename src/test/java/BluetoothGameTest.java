import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Hosting and joining over the BlueCove emulator: this JVM's phone hosts, a second phone in its own
 * process joins. Hello and probe, invite, peer update, name change, game data, ready and sync,
 * game end, and a link that drops.
 */
public class BluetoothGameTest {
  private static RemotePhone guest;

  @BeforeClass
  public static void start() throws Exception {
    RemotePhone.startServer();
    Phone.start();
    guest = new RemotePhone();
    guest.await("13 ");
  }

  @AfterClass
  public static void stop() {
    guest.kill();
  }

  private static void hostWaits(Callable<Boolean> condition) throws Exception {
    Phone.waitFor(condition);
  }

  private static TextField field(int id) {
    return (TextField) AppScreens.connectScreen().findItem(id);
  }

  @Test
  public void hostsAJoinedPhoneFromLobbyToRaceEnd() throws Exception {
    // The guest names itself B and waits to be found.
    guest.send("open 3");
    guest.send("press 4 4 4 4 4 4 50 50 5");
    assertEquals("2 6", guest.send("open 2").substring(0, 3));
    // The host takes its car, searches, and the guest answers the probe with its name.
    Phone.open(1);
    Phone.press(Phone.FIRE);
    assertEquals(3, Phone.top());
    hostWaits(new Callable<Boolean>() {
      public Boolean call() {
        return field(1) != null && field(1).count() == 1;
      }
    });
    assertTrue(field(1).get(0).startsWith("B@btl2cap://"));
    // The found phone moves to the other field and back; confirm needs one chosen.
    Phone.press(Phone.FIRE);
    assertEquals(1, field(2).count());
    assertEquals(-1, ScreenManager.getCurrentMenu().getCommand(0));
    Phone.press(Phone.DOWN, Phone.FIRE);
    assertEquals(1, field(1).count());
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(2, Phone.top());
    // The invite brings the guest to its car choice; it steps back to the lobby, which lists both
    // players before any car is chosen, and renames.
    guest.await("6 1");
    guest.send("press 7");
    guest.await("2 6 0 PLAYER:0 B:-1 |");
    guest.send("press 7");
    assertEquals("0 6", guest.send("ask").substring(0, 3));
    guest.send("press 52 5");
    hostWaits(new Callable<Boolean>() {
      public Boolean call() {
        return "BG".equals(BtPeerManager.getPeer(1).name);
      }
    });
    // The guest takes car 1: the host starts the race and sends the guest the game data.
    assertEquals("6 1", guest.send("press 5").substring(0, 3));
    guest.send("press 1 5");
    hostWaits(new Callable<Boolean>() {
      public Boolean call() {
        return GameMidlet.getState() == 3;
      }
    });
    assertEquals(1, BtPeerManager.getPeer(1).localId);
    assertEquals(2, GameState.getCarCount());
    guest.await("-1 3 2 PLAYER:0 BG:1 | in in");
    // The guest's keys drive its car on the host, and the host's states reach the guest.
    guest.send("hold 2");
    hostWaits(new Callable<Boolean>() {
      public Boolean call() {
        return GameState.getCar(1).getSpeed() > 5;
      }
    });
    // It drives on until one car is out: the race ends on both phones, with the same result.
    hostWaits(new Callable<Boolean>() {
      public Boolean call() {
        return Phone.top() == 4;
      }
    });
    assertEquals(PhoneProcess.describe(), guest.await("4 "));
    assertTrue(PhoneProcess.describe().endsWith("out in") || PhoneProcess.describe().endsWith("in out"));
    guest.send("release 2");
    guest.send("press 5");
    Phone.press(Phone.FIRE);
    assertEquals(13, Phone.top());
    assertEquals("13 0", guest.await("13 ").substring(0, 4));
    // A lobby that loses two phones at once drops both of their labels.
    PeerSlot[] peers = {new PeerSlot(), new PeerSlot(), new PeerSlot()};
    AppScreens.updatePeers(peers, 3);
    AppScreens.updatePeers(peers, 1);
    AppScreens.showPeers();
    assertEquals(1, ScreenManager.getCurrentMenu().getItemCount());
  }
}
