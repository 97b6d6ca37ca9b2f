import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.media.Player;

/**
 * The race: its cars, who drives them, the clock, crashes and who is out. The phone that runs the
 * race (a single race, or the host of a Bluetooth game) is in state 1; a joined phone follows the
 * host's states in state 2; 3 is a race over and 0 no race.
 */
public final class GameState {
  public static final int MAX_CARS = 5;

  // A race is over after this many seconds at the latest.
  private static final float TIME_LIMIT = 120;

  private static final Car[] cars = new Car[MAX_CARS];

  private static final String[] names = new String[MAX_CARS];

  private static final ValueSource[] sources = new ValueSource[MAX_CARS];

  private static final ValueContext[] contexts = new ValueContext[MAX_CARS];

  private static int carCount;

  private static int playerIndex;

  private static int playerCount;

  private static int state;

  private static float raceTime;

  // The local player's input bits.
  private static int keys;

  // The local player's keys as a ValueSource.
  public static final ValueSource LOCAL = new ValueSource() {
    public final int getValue(ValueContext context, float time) {
      return keys;
    }
  };

  // Sets car index of the race to come, driven by source; cars stand on a circle facing the centre.
  public static void setCar(int index, Car car, String name, ValueSource source) {
    cars[index] = car;
    names[index] = name;
    sources[index] = source;
    contexts[index] = new ValueContext(car);
  }

  /**
   * Starts a race of count cars set by setCar, humans of them driven by people, the local player
   * at player, in state 1 (this phone runs it) or 0 (it waits for the host's start).
   */
  public static void start(int count, int player, int humans, int runState) {
    carCount = count;
    playerIndex = player;
    playerCount = humans;
    raceTime = 0;
    keys = 0;
    float radius = getTrack().radius * 0.6f;
    for (int i = 0; i < count; i++) {
      double angle = 2 * Math.PI * i / count;
      cars[i].place(radius * (float) Math.sin(angle), radius * (float) Math.cos(angle), (float) (angle + Math.PI));
      cars[i].disabled = false;
      cars[i].state[2] = 0;
      cars[i].state[6] = -1;
    }
    state = runState;
  }

  // Shows car alone, standing, as the car to choose.
  public static void preview(Car car) {
    reset();
    cars[0] = car;
    car.place(0, 0, 0);
  }

  public static void reset() {
    state = 0;
    carCount = 0;
    playerCount = 0;
    keys = 0;
  }

  public static int getState() {
    return state;
  }

  public static void setState(int value) {
    state = value;
  }

  // Keys land here when no list takes them: in a race they drive, otherwise they choose.
  public static void setInput(boolean pressed, int bit) {
    if (state == 0 || state == 3) {
      if (pressed) {
        GameMidlet.onInput(bit);
      }
      return;
    }
    keys = pressed ? keys | bit : keys & ~bit;
  }

  // The horn.
  public static void triggerAction() {
    Player horn = GameAssets.getSoundCount() > 0 ? GameAssets.getSound(0) : null;
    if (state != 0 && horn != null) {
      try {
        horn.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Runs the race dt milliseconds on: every car in moves under its driver's input, touching cars
   * crash, and a car outside the arena or wrecked is out. A race over stands still.
   */
  public static void update(int dt) {
    if (state != 1 || isOver()) {
      return;
    }
    float seconds = Math.min(dt, 200) / 1000f;
    raceTime += seconds;
    for (int i = 0; i < carCount; i++) {
      if (!cars[i].disabled) {
        cars[i].update(sources[i].getValue(contexts[i], raceTime), seconds);
      }
    }
    for (int i = 0; i < carCount; i++) {
      for (int j = i + 1; j < carCount; j++) {
        if (!cars[i].disabled && !cars[j].disabled) {
          cars[i].crash(cars[j]);
        }
      }
    }
    for (int i = 0; i < carCount; i++) {
      if (!cars[i].disabled && (getTrack().collides(cars[i]) || cars[i].isWrecked())) {
        disable(i);
      }
    }
  }

  // Takes car index out of the race now.
  public static void disable(int index) {
    cars[index].disabled = true;
    cars[index].state[1] = 0;
    cars[index].state[6] = raceTime;
  }

  // Over when one car or none is left, when no person's car is, or at the time limit.
  public static boolean isOver() {
    int left = 0;
    boolean human = false;
    for (int i = 0; i < carCount; i++) {
      if (!cars[i].disabled) {
        left++;
        human |= sources[i] == LOCAL || sources[i] instanceof SharedSlot;
      }
    }
    return state == 1 && (left <= 1 || !human || raceTime >= TIME_LIMIT);
  }

  /**
   * Car indices from first place to last: cars still in by least damage, then the cars out, the
   * last one out first.
   */
  public static int[] getPlacing() {
    int[] order = new int[carCount];
    for (int i = 0; i < carCount; i++) {
      int j = i;
      for (; j > 0 && before(i, order[j - 1]); j--) {
        order[j] = order[j - 1];
      }
      order[j] = i;
    }
    return order;
  }

  private static boolean before(int a, int b) {
    float outA = cars[a].state[6];
    float outB = cars[b].state[6];
    if ((outA < 0) != (outB < 0)) {
      return outA < 0;
    }
    return outA < 0 ? cars[a].state[2] < cars[b].state[2] : outA > outB;
  }

  // The seconds a car lasted: its time out, or the whole race.
  public static float getRaceTime(int index) {
    return cars[index].state[6] >= 0 ? cars[index].state[6] : raceTime;
  }

  public static int getRaceTime() {
    return (int) (raceTime * 1000);
  }

  public static String getName(int index) {
    return names[index];
  }

  public static Arena getTrack() {
    return GameAssets.getArena(0);
  }

  public static int getCarCount() {
    return carCount;
  }

  public static Car getCar(int index) {
    return cars[index];
  }

  public static int getPlayerIndex() {
    return playerIndex;
  }

  public static int getPlayerCount() {
    return playerCount;
  }

  public static Car getPlayerCar() {
    return cars[playerIndex];
  }

  // What a joined phone sends the host with each ready check: its player's input bits.
  public static int getStateCode() {
    return keys;
  }

  /**
   * Writes the race for the joined phones: a destination byte (set per phone by writeStateAt),
   * the time in milliseconds, the car count, then per car x and y in decimetres, heading in
   * milliradians, speed in cm/s, throttle in percent, damage, and the time out in tenths of a
   * second (-1 while in). Returns the offset after it.
   */
  public static int writeStates(int offset, byte[] buffer) {
    buffer[offset++] = 0;
    offset = writeInt(buffer, offset, getRaceTime(), 4);
    buffer[offset++] = (byte) carCount;
    for (int i = 0; i < carCount; i++) {
      float[] s = cars[i].state;
      offset = writeInt(buffer, offset, (int) (s[3] * 10), 2);
      offset = writeInt(buffer, offset, (int) (s[4] * 10), 2);
      offset = writeInt(buffer, offset, (int) ((s[0] - 2 * Math.PI * Math.floor(s[0] / (2 * Math.PI) + 0.5)) * 1000), 2);
      offset = writeInt(buffer, offset, (int) (s[1] * 100), 2);
      buffer[offset++] = (byte) (cars[i].throttle * 100);
      buffer[offset++] = (byte) Math.min(s[2], 127);
      offset = writeInt(buffer, offset, s[6] < 0 ? -1 : (int) (s[6] * 10), 2);
    }
    return offset;
  }

  // Puts the destination, the receiver's place in the peer list, into states written at 1.
  public static int writeStateAt(int destination, int length, byte[] buffer) {
    buffer[1] = (byte) destination;
    return length;
  }

  // Takes the states writeStates wrote, from offset on; returns the offset after them.
  public static int readState(int offset, byte[] buffer) {
    offset++;
    raceTime = readInt(buffer, offset, 4) / 1000f;
    offset += 4;
    int count = buffer[offset++];
    for (int i = 0; i < count && i < carCount; i++) {
      Car car = cars[i];
      float[] s = car.state;
      s[3] = readInt(buffer, offset, 2) / 10f;
      s[4] = readInt(buffer, offset + 2, 2) / 10f;
      s[0] = readInt(buffer, offset + 4, 2) / 1000f;
      float speed = readInt(buffer, offset + 6, 2) / 100f;
      s[5] = (speed - s[1]) * 3.6f * 10;
      s[1] = speed;
      car.throttle = buffer[offset + 8] / 100f;
      s[2] = buffer[offset + 9];
      int out = readInt(buffer, offset + 10, 2);
      s[6] = out < 0 ? -1 : out / 10f;
      car.disabled = out >= 0;
      car.place(s[3], s[4], s[0]);
      s[1] = speed;
      offset += 12;
    }
    return offset;
  }

  private static int writeInt(byte[] buffer, int offset, int value, int size) {
    for (int i = size - 1; i >= 0; i--) {
      buffer[offset++] = (byte) (value >> (8 * i));
    }
    return offset;
  }

  // Reads a signed big-endian number of size bytes.
  private static int readInt(byte[] buffer, int offset, int size) {
    int value = buffer[offset];
    for (int i = 1; i < size; i++) {
      value = (value << 8) | (buffer[offset + i] & 0xFF);
    }
    return value;
  }

  // The arena from behind the player's car, then the cars, in the view area GameMidlet gives.
  public static void render(Graphics g) {
    Arena track = getTrack();
    if (carCount > 0) {
      Camera.follow(getPlayerCar());
    }
    int x = GameMidlet.viewX;
    int y = GameMidlet.viewY;
    g.setClip(x, y, GameMidlet.viewWidth, GameMidlet.viewHeight);
    track.paint(g, x, y, GameMidlet.viewWidth, GameMidlet.viewHeight);
    Graphics3D g3d = Graphics3D.getInstance();
    g3d.bindTarget(g);
    try {
      track.render(g3d, 0);
      for (int i = 0; i < carCount; i++) {
        cars[i].render(g3d);
      }
    } finally {
      g3d.releaseTarget();
    }
    g.setClip(0, 0, Screen.getWidth(), Screen.getHeight());
  }
}
