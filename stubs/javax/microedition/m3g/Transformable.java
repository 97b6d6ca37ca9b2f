// Stand-in for the phone's M3G (JSR-184) renderer, which is not rebuilt here.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
	private Transform transform = new Transform();

	public void getCompositeTransform(Transform transform) {
		transform.set(this.transform);
	}
}
