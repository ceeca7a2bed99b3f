/*
 * Point in the plane, built on the arithmetic of Tpl2d.
 */
package JP.co.obnevio.caddies.golf.geom2D;

public class Pnt2d extends Tpl2d {

	public static final long serialVersionUID = 6850356293460176920L;

	public Pnt2d() {
		this(0.0, 0.0);
	}

	public Pnt2d(double x, double y) {
		super(x, y);
	}

	public Pnt2d(double[] d) {
		this(d[0], d[1]);
	}

	public Pnt2d(Tpl2d p) {
		this(p.x, p.y);
	}

	/**
	 * Direction from this point to v in radians, in the range -π to π; for example, from (0,0) to
	 * (0,1) it gives π/2.
	 */
	public double angle(Pnt2d v) {
		return Math.atan2(v.y - y, v.x - x);
	}
}
