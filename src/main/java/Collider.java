/**
 * What takes part in collisions: the arena (type 0) and the cars.
 */
public interface Collider {
  int getType();

  boolean collides(Collider other);
}
