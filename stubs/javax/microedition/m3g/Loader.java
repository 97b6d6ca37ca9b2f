// Stand-in for the phone's M3G (JSR-184) renderer, which is not rebuilt here.
package javax.microedition.m3g;

import java.io.IOException;
import java.util.Vector;

/**
 * Walks the M3G file layout: the identifier, then sections of objects. Each Mesh record (type 14)
 * becomes a Mesh carrying only its userID; every other object is skipped by its length.
 */
public class Loader {
	private static final byte[] ID = {(byte)0xAB, 'J', 'S', 'R', '1', '8', '4', (byte)0xBB, 0x0D, 0x0A, 0x1A, 0x0A};

	public static Object3D[] load(byte[] data, int offset) throws IOException {
		for (int i = 0; i < ID.length; i++) {
			if (data[offset + i] != ID[i]) {
				throw new IOException("Not an M3G file");
			}
		}
		Vector meshes = new Vector();
		int pos = offset + ID.length;
		while (pos < data.length) {
			if (data[pos] != 0) {
				throw new IOException("Compressed M3G section");
			}
			// The section length covers its own 9-byte head and the 4-byte checksum.
			int end = pos + readInt(data, pos + 1);
			for (int p = pos + 9; p < end - 4; p += 5 + readInt(data, p + 1)) {
				if (data[p] == 14) {
					meshes.addElement(new Mesh(readInt(data, p + 5)));
				}
			}
			pos = end;
		}
		Object3D[] objects = new Object3D[meshes.size()];
		meshes.copyInto(objects);
		return objects;
	}

	private static int readInt(byte[] data, int pos) {
		return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
	}
}
