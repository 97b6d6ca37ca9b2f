// Stand-in for the phone's M3G (JSR-184) renderer, which is not rebuilt here.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	private Material material;
	private PolygonMode polygonMode;
	private Texture2D[] textures = new Texture2D[1];

	public void setMaterial(Material material) {
		this.material = material;
	}

	public void setPolygonMode(PolygonMode polygonMode) {
		this.polygonMode = polygonMode;
	}

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}
}
