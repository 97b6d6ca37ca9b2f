// Stand-in for the phone's M3G (JSR-184) renderer, which is not rebuilt here.
package javax.microedition.m3g;

/** Binds and releases targets but draws nothing. */
public class Graphics3D {
	private static Graphics3D instance = null;
	private Object target = null;

	public static Graphics3D getInstance() {
		if (null == instance) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target) {
		this.target = target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void render(Node node, Transform transform) {
	}
}
