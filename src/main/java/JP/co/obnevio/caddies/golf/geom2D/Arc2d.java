/*
 * Arc2D.Double made serializable with its own stream format, so the bounds are written as raw
 * doubles instead of default field serialization.
 */
package JP.co.obnevio.caddies.golf.geom2D;

import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Arc2d extends Arc2D.Double implements Serializable {

	public static final long serialVersionUID = -7430323600383889012L;

	public Arc2d(Rectangle2D ellipseBounds, double startAngle, double angleExtent, int type) {
		super(ellipseBounds, startAngle, angleExtent, type);
	}

	public Arc2d(double x, double y, double w, double h, double startAngle, double angleExtent, int type) {
		super(x, y, w, h, startAngle, angleExtent, type);
	}

	public Arc2d(int type) {
		super(type);
	}

	public Arc2d() {
		super();
	}

	/**
	 * Writes x, y, width and height in that order; readObject must read them back in the same
	 * order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeDouble(x);
		out.writeDouble(y);
		out.writeDouble(width);
		out.writeDouble(height);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		x = in.readDouble();
		y = in.readDouble();
		width = in.readDouble();
		height = in.readDouble();
	}
}
