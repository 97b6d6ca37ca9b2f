import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the single race rests on, on the arena and car that loadAll built.
public class RaceRulesTest {
  private static final float DT = 0.05f;

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void arenaGeometry() {
    Arena arena = GameState.getTrack();
    assertEquals(80f, arena.size, 0.001f);
    assertTrue(arena.containsPoint(39, 0));
    assertFalse(arena.containsPoint(30, 30));
    // From the centre every ray is one radius long; from halfway out, forward and back differ.
    assertEquals(40f, arena.rayLength(0, 0, 1.2f), 0.01f);
    assertEquals(60f, arena.rayLength(0, -20, 0), 0.01f);
    assertEquals(20f, arena.rayLength(0, -20, (float) Math.PI), 0.01f);
    // Turning towards the side sideOf gives brings the heading towards the point.
    assertEquals(1, Arena.sideOf(1, 0, 0));
    assertEquals(-1, Arena.sideOf(-1, 0, 0));
    float[] toCentre = new float[2];
    Arena.mirrorPoint(new float[] {30, 40}, toCentre);
    assertEquals(-0.6f, toCentre[0], 0.001f);
    assertEquals(-0.8f, toCentre[1], 0.001f);
  }

  @Test
  public void carMotion() {
    Car car = GameAssets.getCar(0);
    car.place(0, 0, 0);
    for (int i = 0; i < 400; i++) {
      car.update(4, DT);
    }
    // Drag holds full throttle just under the top speed; the car went straight along its heading.
    assertEquals(29.1f, car.getSpeed(), 0.1f);
    assertEquals(0f, car.state[3], 0.001f);
    assertTrue(car.state[4] > 400);
    car.update(8, DT);
    assertTrue(car.getAcceleration() < -30);
    // Standing still a car does not turn at all.
    Car still = GameAssets.getCar(1);
    still.update(2, DT);
    assertEquals(0f, still.state[0], 0f);
    // A rival turns for the nearest car, here on its right: its heading falls.
    GameState.setCar(0, car, "A", null);
    GameState.setCar(1, still, "B", null);
    GameState.start(2, 0, 1, 1);
    car.place(0, 0, 0);
    car.state[1] = 10;
    still.place(-10, 10, 0);
    int input = new RivalDriver().getValue(new ValueContext(car), 2);
    assertEquals(4 | 2, input);
    car.update(input, DT);
    assertTrue(car.state[0] < 0);
    GameState.reset();
  }

  @Test
  public void crashesDamageAndTheArenaPutCarsOut() {
    Car a = GameAssets.getCar(0);
    Car b = GameAssets.getCar(1);
    a.place(0, 0, 0);
    b.place(0, 2, (float) Math.PI);
    a.state[1] = 20;
    assertTrue(a.crash(b));
    // Equal masses: each takes half of 1.3 times the closing speed, and the same damage.
    assertEquals(7f, a.state[1], 0.001f);
    assertEquals(-13f, b.state[1], 0.001f);
    assertTrue(b.state[2] > 0 && b.state[2] == a.state[2]);
    b.place(41, 0, 0);
    assertTrue(GameState.getTrack().collides(b));
    assertFalse(GameState.getTrack().collides(a));
  }

  @Test
  public void placesPointsAndStandings() {
    for (int i = 0; i < 4; i++) {
      GameState.setCar(i, GameAssets.getCar(0), "R" + i, i == 0 ? GameState.LOCAL : new RivalDriver());
    }
    GameState.start(4, 0, 1, 1);
    GameState.update(1000);
    GameState.disable(2);
    GameState.update(1000);
    GameState.disable(1);
    GameState.getCar(3).state[2] = 50;
    assertFalse(GameState.isOver());
    // In first by least damage, then out, the last one out first.
    int[] order = GameState.getPlacing();
    assertEquals(0, order[0]);
    assertEquals(3, order[1]);
    assertEquals(1, order[2]);
    assertEquals(2, order[3]);
    GameState.disable(0);
    assertTrue(GameState.isOver());
    GameState.reset();
    Championship.setField(0, new String[] {"A", "B", "C", "D"}, new int[] {2, 3, 4, 5});
    Championship.addRace(new String[] {"D", "C", "B", "A"}, 1, 1);
    assertEquals(1, Championship.getPlayerSlot(0));
    assertEquals("D", Championship.getRecord(0, 0).getRacerName());
    assertEquals(10, Championship.getRecord(0, 0).points);
    assertEquals(6, Championship.getRecord(0, 1).points);
    assertEquals(1, Championship.getRecord(0, 1).car);
    Championship.addRace(new String[] {"A", "B", "C", "D"}, 0, 0);
    assertEquals(0, Championship.getPlayerSlot(0));
    assertEquals(16, Championship.getRecord(0, 0).points);
  }

  @Test
  public void timesAreFormatted() {
    assertEquals("1:23.5", TimeFormat.format(83.5f));
    assertEquals("--", TimeFormat.format(-0.001f));
    StringBuffer hud = new StringBuffer("x");
    TimeFormat.format(hud, 0, 65400, ":;", false);
    assertEquals("1:05", hud.toString());
  }

  // The rivals all go out: the player wins, and the results show.
  private static void winRace() throws Exception {
    for (int i = 1; i < 5; i++) {
      GameState.disable(i);
    }
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return Phone.top() == 4;
      }
    });
  }

  @Test
  public void aWinFasterThanTheRecordIsKept() throws Exception {
    assertEquals(-1, SlotTable.getEnd(0));
    Phone.open(0);
    Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
    assertEquals(3, GameMidlet.getState());
    winRace();
    Phone.press(Phone.FIRE);
    assertEquals(10, Phone.top());
    Phone.press(Phone.FIRE);
    assertEquals(7, Phone.top());
    assertEquals(1, SlotTable.getStart(0));
    assertTrue(SlotTable.getEnd(0) >= 0);
    // The record store holds it for the next start: name, language, then the table.
    DataInputStream stored = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("derby", false).getRecord(1)));
    stored.readUTF();
    stored.readInt();
    assertEquals(1, stored.readInt());
    assertEquals(SlotTable.getEnd(0), stored.readInt());
    Phone.press(Phone.FIRE);
    assertEquals(13, Phone.top());
    // A later win that is slower is no record.
    SlotTable.setScaled(0, 1, 0);
    Phone.open(0);
    Phone.press(Phone.FIRE, Phone.FIRE);
    winRace();
    Phone.press(Phone.FIRE);
    assertEquals(13, Phone.top());
    assertEquals(0, SlotTable.getEnd(0));
  }
}
