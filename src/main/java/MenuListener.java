/**
 * Receives what happens in a list: onAction when one of its commands fires, onEvent when an entry
 * of one of its fields is chosen.
 */
public interface MenuListener {
  void onAction(int action, int arg);

  void onEvent(int field, int index);
}
