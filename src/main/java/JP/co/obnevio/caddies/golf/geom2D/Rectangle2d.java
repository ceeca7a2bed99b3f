package JP.co.obnevio.caddies.golf.geom2D;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Rectangle2d extends Rectangle2D.Double implements Serializable {

	public static final long serialVersionUID = 7643357189831458654L;

	public Rectangle2d() {
		super();
	}

	public Rectangle2d(double x, double y, double w, double h) {
		super(x, y, w, h);
	}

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

	/**
	 * Moves the outside end (the start point (x1, y1) unless it is inside) along the line until
	 * it lies on this rectangle's edge, Cohen-Sutherland style, and returns it. Null when both
	 * ends are inside or the line misses the rectangle.
	 */
	public Pnt2d getCrossPointWithLine(double x1, double y1, double x2, double y2) {

		int out1, out2;
		out1 = this.outcode(x1, y1);
		out2 = this.outcode(x2, y2);
		if (out1 == 0 && out2 == 0) {
			// 始点・終点とも、矩形の内側
			return null;
		}
		if (out1 == 0) {
			double t = x1;
			x1 = x2;
			x2 = t;
			t = y1;
			y1 = y2;
			y2 = t;
			out2 = 0;
		}

		while ((out1 = this.outcode(x1, y1)) != 0) {
			// Both ends share an outside region, so the line cannot cross.
			if ((out1 & out2) != 0) {
				return null;
			}
			if ((out1 & (OUT_LEFT | OUT_RIGHT)) != 0) {
				/* x クリッピング */
				double x = getX();
				if ((out1 & OUT_RIGHT) != 0) {
					x += getWidth();
				}
				// Slides along the line to the vertical edge; for example, from (0,0) to (10,10)
				// against x = 5 gives y1 = 5.
				y1 = y1 + (x - x1) * (y2 - y1) / (x2 - x1);
				x1 = x;
			} else {
				/* y クリッピング */
				double y = getY();
				if ((out1 & OUT_BOTTOM) != 0) {
					y += getHeight();
				}
				x1 = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
				y1 = y;
			}
		}
		return new Pnt2d(x1, y1);
	}
}
