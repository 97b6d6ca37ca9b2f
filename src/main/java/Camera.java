import javax.microedition.m3g.Transform;

/**
 * The camera behind the followed car, looking down at the arena floor. The floor's x and y are
 * M3G's x and z.
 */
public final class Camera {
  private static final float PITCH = 12;

  private static final float FOV = 60;

  private static final float DISTANCE = 9;

  private static final float EYE_HEIGHT = 3;

  private static final float NEAR = 1;

  private static final float FAR = 200;

  private static float x;

  private static float y;

  private static float heading;

  private static final Transform camera = new Transform();

  public static void follow(Car car) {
    x = car.state[3];
    y = car.state[4];
    heading = car.state[0];
  }

  // The share of the view's upper half that lies above the horizon.
  public static float getHorizon() {
    return 1 - (float) (Math.tan(Math.toRadians(PITCH)) / Math.tan(Math.toRadians(FOV / 2)));
  }

  // The projection times the view: floor points go to clip space, to be divided by w.
  public static void getViewTransform(Transform transform) {
    float f = (float) (1 / Math.tan(Math.toRadians(FOV / 2)));
    float aspect = GameMidlet.viewHeight > 0 ? (float) GameMidlet.viewWidth / GameMidlet.viewHeight : 1;
    transform.set(new float[] {
      f / aspect, 0, 0, 0,
      0, f, 0, 0,
      0, 0, (FAR + NEAR) / (NEAR - FAR), 2 * FAR * NEAR / (NEAR - FAR),
      0, 0, -1, 0});
    camera.setIdentity();
    camera.postTranslate(x - (float) Math.sin(heading) * DISTANCE, EYE_HEIGHT, y - (float) Math.cos(heading) * DISTANCE);
    // M3G cameras look down -z, so facing along the heading turns them half round.
    camera.postRotate((float) Math.toDegrees(heading) + 180, 0, 1, 0);
    camera.postRotate(-PITCH, 1, 0, 0);
    camera.invert();
    transform.postMultiply(camera);
  }
}
