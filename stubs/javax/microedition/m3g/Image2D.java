// Stand-in for the phone's M3G (JSR-184) renderer, which is not rebuilt here.
package javax.microedition.m3g;

public class Image2D extends Object3D {
	public static final int RGB = 99;

	private int format;
	private Object image;

	public Image2D(int format, Object image) {
		this.format = format;
		this.image = image;
	}
}
