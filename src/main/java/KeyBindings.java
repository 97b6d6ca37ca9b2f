/**
 * The race's key bindings: keys[action] is the key code of that action. Actions 0 to 4 steer
 * left, steer right, accelerate, brake and handbrake; action 5 sounds the horn.
 */
public final class KeyBindings {
  public static int[] keys = {0, 1, 2, 3, 5, 48};

  public static int getAction(int keyCode) {
    for (int i = 0; i < keys.length; i++) {
      if (keys[i] == keyCode) {
        return i;
      }
    }
    return -1;
  }

  // Codes below 9 are the named keys "_key0" to "_key8"; others are the character they type.
  public static String keyName(int keyCode) {
    return keyCode < 9 ? Localizer.translate("_key" + keyCode) : String.valueOf((char) keyCode);
  }
}
