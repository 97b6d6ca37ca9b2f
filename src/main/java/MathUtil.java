public final class MathUtil {
  public static int clamp(int value, int min, int max) {
    return value < min ? min : value > max ? max : value;
  }

  // Scales the 2D vector at offset to length 1; a zero vector stays zero.
  public static void normalize(float[] vector, int offset) {
    float length = (float) Math.sqrt(vector[offset] * vector[offset] + vector[offset + 1] * vector[offset + 1]);
    if (length > 0) {
      vector[offset] /= length;
      vector[offset + 1] /= length;
    }
  }
}
