/*
 * Base for points and vectors: two doubles with in-place arithmetic. Every operation ends in set,
 * which goes through setLocation, so the fields change on this object and nothing new is returned.
 * Pnt2d and Vec2d share the serialized form of x then y.
 */
package JP.co.obnevio.caddies.golf.geom2D;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class Tpl2d extends Point2D.Double implements Serializable {

	public static final long serialVersionUID = -9113352173891309436L;

	public Tpl2d(double x, double y) {
		super(x, y);
	}

	public void set(Tpl2d p) {
		set(p.x, p.y);
	}

	public void set(double _x, double _y) {
		setLocation(_x, _y);
	}

	public void add(Tpl2d p) {
		set(x + p.x, y + p.y);
	}

	public void sub(Tpl2d p) {
		set(x - p.x, y - p.y);
	}

	/**
	 * For example, a = (0,0), b = (8,4) and w = 0.25 leave this at (2,1).
	 */
	public void interpolate(Tpl2d a, Tpl2d b, double w) {
		set(a);
		interpolate(b, w);
	}

	/**
	 * w = 0 keeps this point and w = 1 moves it onto p; values outside 0..1 extrapolate.
	 */
	public void interpolate(Tpl2d p, double w) {
		set((1 - w) * x + w * p.x, (1 - w) * y + w * p.y);
	}

	public void scale(double w) {
		set(w * x, w * y);
	}

	/**
	 * Only x and y are written, in that order, matching readObject.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeDouble(x);
		out.writeDouble(y);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		x = in.readDouble();
		y = in.readDouble();
	}
}
