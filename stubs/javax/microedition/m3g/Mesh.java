// Stand-in for the phone's M3G (JSR-184) renderer, which is not rebuilt here.
package javax.microedition.m3g;

public class Mesh extends Node {
	private Appearance[] appearances = new Appearance[1];

	Mesh(int userID) {
		this.userID = userID;
	}

	public void setAppearance(int index, Appearance appearance) {
		appearances[index] = appearance;
	}

	public Appearance getAppearance(int index) {
		return appearances[index];
	}
}
