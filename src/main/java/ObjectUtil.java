import javax.microedition.m3g.Object3D;

/**
 * Looks up loaded M3G objects by their user ids.
 */
public final class ObjectUtil {
  public static Object3D findById(int id, Object3D[] objects) {
    for (int i = 0; i < objects.length; i++) {
      if (objects[i].getUserID() == id) {
        return objects[i];
      }
    }
    return null;
  }

  // One object per id, in the ids' order; no ids give none.
  public static Object3D[] findAll(Object3D[] objects, int[] ids) {
    Object3D[] found = new Object3D[ids != null ? ids.length : 0];
    for (int i = 0; i < found.length; i++) {
      found[i] = findById(ids[i], objects);
    }
    return found;
  }
}
