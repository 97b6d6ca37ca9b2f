/**
 * The input bits that drive a car: 1 steer left, 2 steer right, 4 accelerate, 8 brake, 16
 * handbrake. time is the race time in seconds.
 */
public interface ValueSource {
  int getValue(ValueContext context, float time);
}
