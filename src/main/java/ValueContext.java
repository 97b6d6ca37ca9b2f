/**
 * The car a ValueSource drives.
 */
public final class ValueContext {
  public final Car car;

  public ValueContext(Car car) {
    this.car = car;
  }
}
