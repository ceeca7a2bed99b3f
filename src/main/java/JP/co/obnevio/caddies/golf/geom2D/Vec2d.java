/*
 * Vector in the plane that adds a two-point constructor and normalization to Tpl2d.
 */
package JP.co.obnevio.caddies.golf.geom2D;

public class Vec2d extends Tpl2d {

	public static final long serialVersionUID = 7359967703503917941L;

	public Vec2d() {
		this(0.0, 0.0);
	}

	public Vec2d(double x, double y) {
		super(x, y);
	}

	public Vec2d(double[] d) {
		this(d[0], d[1]);
	}

	public Vec2d(Tpl2d v) {
		this(v.x, v.y);
	}

	/**
	 * Vector from p to q, that is q minus p; for example, p = (1,1) and q = (4,5) give (3,4).
	 */
	public Vec2d(Tpl2d p, Tpl2d q) {
		this(q);
		sub(p);
	}

	public void normalize() {
		// Length is the distance to the origin; for (3,4) it is 5, giving (0.6, 0.8). A zero
		// vector divides 0 by 0 and gets NaN components.
		double len = distance(0, 0);
		set(x / len, y / len);
	}
}
