/**
 * The championship of the single races: points per place and five standings for arena 0, the
 * player and the four rivals of the race, best first.
 */
public final class Championship {
  private static final int[] POINTS = {10, 6, 4, 2, 1};

  private static final RaceRecord[] standings = new RaceRecord[POINTS.length];

  private static int races = 0;

  private static RaceRecord player;

  public static String getName() {
    return Catalog.getEntryTitle(GameMidlet.selectedEntry);
  }

  public static int placeCount() {
    return POINTS.length;
  }

  public static int pointsForPlace(int place) {
    return place < POINTS.length ? POINTS[place] : 0;
  }

  public static String getArenaLabel(int arena) {
    return "_races: " + races;
  }

  // The field: the player's car, then the rivals' names and cars, none of them with points yet.
  public static void setField(int playerCar, String[] rivals, int[] rivalCars) {
    races = 0;
    standings[0] = player = new RaceRecord(null, playerCar);
    for (int i = 1; i < standings.length; i++) {
      standings[i] = new RaceRecord(rivals[i - 1], rivalCars[i - 1]);
    }
  }

  /**
   * Adds the points of a race whose rivals are given from first to last place, with the player at
   * playerPlace among them in playerCar, and sorts the standings by points, keeping the order of equal ones.
   */
  public static void addRace(String[] rivalsByPlace, int playerPlace, int playerCar) {
    races++;
    player.car = playerCar;
    player.points = Math.max(0, player.points) + pointsForPlace(playerPlace);
    for (int place = 0; place < rivalsByPlace.length; place++) {
      for (int i = 0; i < standings.length; i++) {
        if (standings[i] != player && standings[i].name.equals(rivalsByPlace[place])) {
          standings[i].points = Math.max(0, standings[i].points) + pointsForPlace(place < playerPlace ? place : place + 1);
        }
      }
    }
    for (int i = 1; i < standings.length; i++) {
      for (int j = i; j > 0 && standings[j].points > standings[j - 1].points; j--) {
        RaceRecord swap = standings[j];
        standings[j] = standings[j - 1];
        standings[j - 1] = swap;
      }
    }
  }

  public static RaceRecord getRecord(int arena, int slot) {
    if (standings[slot] == null) {
      standings[slot] = new RaceRecord("--", -1);
    }
    return standings[slot];
  }

  // The player's slot, or -1 before the first race.
  public static int getPlayerSlot(int arena) {
    for (int i = 0; i < standings.length; i++) {
      if (player != null && standings[i] == player && player.points >= 0) {
        return i;
      }
    }
    return -1;
  }
}
