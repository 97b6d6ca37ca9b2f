/**
 * The computer driver of a single race's rivals: after a second's wait it rams the nearest car
 * still in, and turns for the centre when the wall ahead is close.
 */
public final class RivalDriver implements ValueSource {
  // Metres of open floor ahead below which the driver turns away from the wall.
  private static final float WALL = 12;

  private final float[] position = new float[2];

  private final float[] direction = new float[2];

  public final int getValue(ValueContext context, float time) {
    if (time < 1) {
      return 0;
    }
    Car car = context.car;
    float heading = car.state[0];
    position[0] = car.state[3];
    position[1] = car.state[4];
    if (GameState.getTrack().rayLength(position[0], position[1], heading) < WALL) {
      Arena.mirrorPoint(position, direction);
    } else {
      Car target = null;
      float best = Float.MAX_VALUE;
      for (int i = 0; i < GameState.getCarCount(); i++) {
        Car other = GameState.getCar(i);
        float dx = other.state[3] - position[0];
        float dy = other.state[4] - position[1];
        if (other != car && !other.disabled && dx * dx + dy * dy < best) {
          best = dx * dx + dy * dy;
          target = other;
        }
      }
      if (target == null) {
        return 4;
      }
      direction[0] = target.state[3] - position[0];
      direction[1] = target.state[4] - position[1];
      MathUtil.normalize(direction, 0);
    }
    // Straight on while the direction lies within about 10 degrees of the heading.
    if (direction[0] * Math.sin(heading) + direction[1] * Math.cos(heading) > 0.985) {
      return 4;
    }
    return 4 | (Arena.sideOf(direction[0], direction[1], heading) > 0 ? 1 : 2);
  }
}
