/* Stand-in for Processing 1.x's processing.core.PVector: only the members Reign calls. */
package processing.core;

public class PVector {

	public float x, y, z;

	public PVector() {
	}

	public PVector(float x, float y) {
		this(x, y, 0);
	}

	public PVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public PVector get() {
		return new PVector(x, y, z);
	}

	public void add(PVector v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public void sub(PVector v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	public void mult(float n) {
		x *= n;
		y *= n;
		z *= n;
	}

	public void div(float n) {
		x /= n;
		y /= n;
		z /= n;
	}

	public float mag() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public void normalize() {
		float m = mag();
		if (m != 0 && m != 1) {
			div(m);
		}
	}

	public PVector cross(PVector v) {
		return new PVector(y * v.z - v.y * z, z * v.x - v.z * x, x * v.y - v.x * y);
	}

	public static PVector add(PVector a, PVector b) {
		return new PVector(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	public static PVector sub(PVector a, PVector b) {
		return new PVector(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public static float dist(PVector a, PVector b) {
		return sub(a, b).mag();
	}
}
