import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

/**
 * A derby car: its physics and its meshes. Position x, y is on the arena floor in metres with the
 * arena's centre at 0, 0; heading h points along (sin h, cos h).
 */
public final class Car implements Collider {
  // Cars are round for collisions, this many metres across.
  public static final float SIZE = 3.0f;

  /**
   * 0 heading (radians), 1 speed (m/s), 2 damage (0..100), 3 x, 4 y, 5 acceleration (km/h per
   * second), 6 the race time when the car went out (seconds, -1 while in), 7 unused, 8 and 9 a
   * heading line 6 units long for the minimap.
   */
  public final float[] state = new float[10];

  public boolean disabled;

  // 0..1, rises while accelerating.
  public float throttle;

  public String resourceSuffix;

  private final Object3D[] body;

  private final Object3D[] wheels;

  private final int wheelCount;

  private final float maxSpeed;

  private final float maxOmega;

  private final float weight;

  private final float drag;

  private final float adhesion;

  private final float brake;

  private final float shock;

  private final float suspension;

  private final float accel;

  private Mesh floorMesh;

  private Texture2D floorTexture;

  private float floorScale;

  private final Appearance appearance = AppearanceFactory.create(0);

  private final Transform transform = new Transform();

  /**
   * maxSpeed in m/s, maxOmega in degrees per second, weight in tonnes, drag and brake in m/s^2,
   * adhesion the share of maxOmega the tyres hold, shock the share of a crash the body absorbs,
   * suspension how much of the closing speed a crash gives back, accel in m/s^2.
   */
  public Car(Object3D[] body, Object3D[] wheels, int wheelCount, float maxSpeed, float maxOmega, float weight, float drag,
      float adhesion, float brake, float shock, float suspension, float accel) {
    this.body = body;
    this.wheels = wheels;
    this.wheelCount = wheelCount;
    this.maxSpeed = maxSpeed;
    this.maxOmega = maxOmega;
    this.weight = weight;
    this.drag = drag;
    this.adhesion = adhesion;
    this.brake = brake;
    this.shock = shock;
    this.suspension = suspension;
    this.accel = accel;
    state[6] = -1;
  }

  // A new car with the same meshes and figures, standing at the centre.
  public Car copy() {
    Car car = new Car(body, wheels, wheelCount, maxSpeed, maxOmega, weight, drag, adhesion, brake, shock, suspension, accel);
    car.attachMesh(floorMesh, floorTexture, floorScale);
    car.resourceSuffix = resourceSuffix;
    return car;
  }

  // The car's skin; null leaves it bare.
  public void setTexture(Image2D image) {
    appearance.setTexture(0, image != null ? new Texture2D(image) : null);
  }

  // The mark the car leaves on the arena floor, drawn under it at scale.
  public void attachMesh(Mesh mesh, Texture2D texture, float scale) {
    floorMesh = mesh;
    floorTexture = texture;
    floorScale = scale;
  }

  public float getSpeed() {
    return Math.abs(state[1]);
  }

  public float getAcceleration() {
    return state[5];
  }

  // Power in hp: the mass times the acceleration at half the top speed.
  public int getPower() {
    return (int) (getMass() * accel * maxSpeed / 2 / 745.7f);
  }

  public int getMass() {
    return (int) (weight * 1000);
  }

  public void place(float x, float y, float heading) {
    state[0] = heading;
    state[1] = 0;
    state[3] = x;
    state[4] = y;
    updateLine();
  }

  private void updateLine() {
    state[8] = 6 * (float) Math.sin(state[0]);
    state[9] = 6 * (float) Math.cos(state[0]);
  }

  /**
   * Moves the car dt seconds under the input bits of ValueSource. The throttle runs up in half a
   * second; drag holds the speed at maxSpeed; steering needs speed and grip.
   */
  public void update(int input, float dt) {
    float v = state[1];
    throttle = (input & 4) != 0 ? Math.min(1, throttle + 2 * dt) : Math.max(0, throttle - 4 * dt);
    float a = throttle * accel - accel * v * Math.abs(v) / (maxSpeed * maxSpeed);
    if ((input & 8) != 0) {
      a -= v > 0.5f ? brake : accel / 2;
    }
    if ((input & 16) != 0) {
      a -= sign(v) * brake / 2;
    }
    a -= sign(v) * drag;
    float next = v + a * dt;
    if (v != 0 && sign(next) != sign(v) && (input & 8) == 0) {
      next = 0;
    }
    state[1] = Math.max(-maxSpeed / 3, Math.min(maxSpeed, next));
    state[5] = (state[1] - v) / dt * 3.6f;
    // A rising heading turns left: x is to the driver's left when y is ahead.
    int steer = ((input & 1) != 0 ? 1 : 0) - ((input & 2) != 0 ? 1 : 0);
    float grip = adhesion * ((input & 16) != 0 ? 1.5f : 1);
    state[0] += steer * (float) Math.toRadians(maxOmega) * grip * Math.min(1, state[1] / 5) * dt;
    state[3] += (float) Math.sin(state[0]) * state[1] * dt;
    state[4] += (float) Math.cos(state[0]) * state[1] * dt;
    updateLine();
  }

  /**
   * Pushes two touching cars apart and trades their speeds along the line between them; each
   * takes damage from the closing speed as its body fails to absorb it. Returns whether they
   * touched.
   */
  public boolean crash(Car other) {
    float dx = other.state[3] - state[3];
    float dy = other.state[4] - state[4];
    float distance = (float) Math.sqrt(dx * dx + dy * dy);
    if (distance >= SIZE || distance == 0) {
      return false;
    }
    float nx = dx / distance;
    float ny = dy / distance;
    float push = (SIZE - distance) / 2;
    state[3] -= nx * push;
    state[4] -= ny * push;
    other.state[3] += nx * push;
    other.state[4] += ny * push;
    float along = (float) (Math.sin(state[0]) * nx + Math.cos(state[0]) * ny);
    float otherAlong = (float) (Math.sin(other.state[0]) * nx + Math.cos(other.state[0]) * ny);
    float closing = state[1] * along - other.state[1] * otherAlong;
    if (closing > 0) {
      float total = weight + other.weight;
      float impulse = (1 + suspension) * closing;
      state[1] -= impulse * other.weight / total * along;
      other.state[1] += impulse * weight / total * otherAlong;
      state[2] += 4 * closing * (1 - shock) * other.weight / total;
      other.state[2] += 4 * closing * (1 - other.shock) * weight / total;
    }
    return true;
  }

  private static float sign(float value) {
    return value > 0 ? 1 : value < 0 ? -1 : 0;
  }

  public boolean isWrecked() {
    return state[2] >= 100;
  }

  public int getType() {
    return 1;
  }

  // A car collides with the arena when it is outside it.
  public boolean collides(Collider other) {
    return other.getType() == 0 && !((Arena) other).containsPoint(state[3], state[4]);
  }

  public void render(Graphics3D g3d) {
    transform.setIdentity();
    transform.postTranslate(state[3], 0, state[4]);
    transform.postRotate((float) Math.toDegrees(state[0]), 0, 1, 0);
    for (int i = 0; i < body.length; i++) {
      if (body[i] != null) {
        ((Mesh) body[i]).setAppearance(0, appearance);
        g3d.render((Node) body[i], transform);
      }
    }
    // Each wheel has four meshes; the first is drawn.
    for (int i = 0; i < wheelCount && i * 4 < wheels.length; i++) {
      if (wheels[i * 4] != null) {
        g3d.render((Node) wheels[i * 4], transform);
      }
    }
    if (floorMesh != null) {
      transform.postScale(floorScale, floorScale, floorScale);
      floorMesh.getAppearance(0).setTexture(0, floorTexture);
      g3d.render(floorMesh, transform);
    }
  }
}
