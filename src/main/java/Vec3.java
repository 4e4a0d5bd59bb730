/**
 * Mutable vector of three long components, all starting at zero.
 */
public class Vec3 {

	public long x;
	public long y;
	public long z;

	public Vec3() {
		x = 0;
		y = 0;
		z = 0;
	}
}
