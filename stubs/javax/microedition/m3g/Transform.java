// Stand-in for the phone's M3G (JSR-184) renderer, which is not rebuilt here.
package javax.microedition.m3g;

/** A 4x4 float matrix, row-major as in M3G. */
public class Transform {
	private float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		m = new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
	}

	public void set(Transform transform) {
		System.arraycopy(transform.m, 0, m, 0, 16);
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void postMultiply(Transform transform) {
		post(transform.m);
	}

	public void postScale(float sx, float sy, float sz) {
		post(new float[] {sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1});
	}

	public void postTranslate(float tx, float ty, float tz) {
		post(new float[] {1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1});
	}

	/** Rotates counter-clockwise about the axis, which is normalized here. */
	public void postRotate(float angle, float ax, float ay, float az) {
		if (angle == 0) {
			return;
		}
		float len = (float)Math.sqrt(ax * ax + ay * ay + az * az);
		// A zero axis with a nonzero angle divides by zero here and fills the matrix with NaN,
		// where M3G throws IllegalArgumentException.
		float x = ax / len, y = ay / len, z = az / len;
		double rad = Math.toRadians(angle);
		float c = (float)Math.cos(rad), s = (float)Math.sin(rad), t = 1 - c;
		post(new float[] {
			t * x * x + c,     t * x * y - s * z, t * x * z + s * y, 0,
			t * x * y + s * z, t * y * y + c,     t * y * z - s * x, 0,
			t * x * z - s * y, t * y * z + s * x, t * z * z + c,     0,
			0, 0, 0, 1});
	}

	/** Gauss-Jordan elimination with partial pivoting. */
	public void invert() {
		// A singular matrix meets a zero pivot below and leaves Infinity or NaN entries, where
		// M3G's invert throws ArithmeticException.
		float[] a = new float[16];
		System.arraycopy(m, 0, a, 0, 16);
		setIdentity();
		for (int c = 0; c < 4; c++) {
			int p = c;
			for (int i = c + 1; i < 4; i++) {
				if (Math.abs(a[i * 4 + c]) > Math.abs(a[p * 4 + c])) {
					p = i;
				}
			}
			for (int j = 0; j < 4; j++) {
				float f = a[c * 4 + j]; a[c * 4 + j] = a[p * 4 + j]; a[p * 4 + j] = f;
				f = m[c * 4 + j]; m[c * 4 + j] = m[p * 4 + j]; m[p * 4 + j] = f;
			}
			float d = a[c * 4 + c];
			for (int j = 0; j < 4; j++) {
				a[c * 4 + j] /= d;
				m[c * 4 + j] /= d;
			}
			for (int i = 0; i < 4; i++) {
				float f = a[i * 4 + c];
				if (i != c && f != 0) {
					for (int j = 0; j < 4; j++) {
						a[i * 4 + j] -= f * a[c * 4 + j];
						m[i * 4 + j] -= f * m[c * 4 + j];
					}
				}
			}
		}
	}

	/** Writes x, y, z, w per vertex; the input w is 1 when w is true, else 0. */
	public void transform(VertexArray in, float[] out, boolean w) {
		int n = in.componentCount;
		for (int i = 0; i < in.vertexCount; i++) {
			for (int j = 0; j < 3; j++) {
				out[i * 4 + j] = (j < n ? in.values[i * n + j] : 0);
			}
			out[i * 4 + 3] = (w ? 1 : 0);
		}
		transform(out, in.vertexCount);
	}

	private void transform(float[] v, int count) {
		for (int i = 0; i < count * 4; i += 4) {
			float x = v[i], y = v[i + 1], z = v[i + 2], w = v[i + 3];
			for (int r = 0; r < 4; r++) {
				v[i + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
			}
		}
	}

	/** this = this * b */
	private void post(float[] b) {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					r[i * 4 + j] += m[i * 4 + k] * b[k * 4 + j];
				}
			}
		}
		m = r;
	}
}
