/**
 * One standing of the championship: a racer, the car raced and the points won; negative points
 * mean no race run yet.
 */
public final class RaceRecord {
  public final String name;

  public int car;

  public int points = -1;

  public RaceRecord(String name, int car) {
    this.name = name;
    this.car = car;
  }

  // The player's own record has no name of its own: it shows the player's current name.
  public String getRacerName() {
    return name != null ? name : Preferences.getPlayerName();
  }
}
