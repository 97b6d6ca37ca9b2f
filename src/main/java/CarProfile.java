/*
 * Holds an image, a kind byte and three figures in final fields, all set once by the constructor.
 */
import javax.microedition.lcdui.Image;

public final class CarProfile {
	public final Image image;
	public final byte kind;
	public final float first;
	public final float second;
	public final float third;
	
	public CarProfile(Image image, byte kind, float first, float second, float third) {
		this.image = image;
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
