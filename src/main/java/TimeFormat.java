/**
 * Race times as minutes, seconds and tenths, e.g. 83.5 s is "1:23.5".
 */
public final class TimeFormat {
  private static final StringBuffer buffer = new StringBuffer();

  // A negative time is no time and shows "--".
  public static synchronized String format(float seconds) {
    if (seconds < 0) {
      return "--";
    }
    format(buffer, 0, (int) (seconds * 1000), ":.", true);
    return buffer.toString();
  }

  /**
   * Writes millis at pos of buffer as minutes, the first separator and two-digit seconds,
   * followed by the second separator and tenths when tenths is set.
   */
  public static void format(StringBuffer buffer, int pos, int millis, String separators, boolean tenths) {
    int seconds = millis / 1000;
    buffer.setLength(pos);
    buffer.append(seconds / 60).append(separators.charAt(0));
    if (seconds % 60 < 10) {
      buffer.append('0');
    }
    buffer.append(seconds % 60);
    if (tenths) {
      buffer.append(separators.charAt(1)).append(millis / 100 % 10);
    }
  }
}
