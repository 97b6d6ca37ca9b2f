// Stand-in for the phone's M3G (JSR-184) renderer, which is not rebuilt here.
package javax.microedition.m3g;

/** Only byte components (componentSize 1) are kept. */
public class VertexArray extends Object3D {
	int vertexCount;
	int componentCount;
	byte[] values;

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		vertexCount = numVertices;
		componentCount = numComponents;
		values = new byte[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, byte[] values) {
		System.arraycopy(values, 0, this.values, firstVertex * componentCount, numVertices * componentCount);
	}
}
