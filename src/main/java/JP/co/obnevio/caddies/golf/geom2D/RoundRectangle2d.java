/*
 * RoundRectangle2D.Double whose corner arcs are derived from its size and arcRatio. Size changes
 * made through setWidth, setHeight, setArcRatio or the four-argument setRoundRect recompute the
 * arcs. The six-argument constructor keeps the arcs as given. Serialization writes the arcs and
 * arcRatio as well as the bounds.
 */
package JP.co.obnevio.caddies.golf.geom2D;

import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RoundRectangle2d extends RoundRectangle2D.Double implements Serializable {

	public static final long serialVersionUID = -2638789192675248235L;

	/**
	 * Divisor from the shorter side to the arc size; it starts at 10 in every constructor.
	 */
	public double arcRatio;

	public RoundRectangle2d() {
		super();
		arcRatio = 10;
	}

	public RoundRectangle2d(double x, double y, double width, double height) {
		super(x, y, width, height, 0, 0);
		arcRatio = 10;
		refreshArc();
	}

	public RoundRectangle2d(double x, double y, double w, double h, double arcw, double arch) {
		super(x, y, w, h, arcw, arch);
		arcRatio = 10;
	}

	public void setWidth(double w) {
		width = w;
		refreshArc();
	}

	public void setHeight(double h) {
		height = h;
		refreshArc();
	}

	public void setArcRatio(double a) {
		arcRatio = a;
		refreshArc();
	}

	public double getArcRatio() {
		return arcRatio;
	}

	public void setRoundRect(double x, double y, double w, double h) {
		// Sets the bounds with the current arcs, then replaces those arcs with values derived from
		// the new size.
		setRoundRect(x, y, w, h, arcwidth, archeight);
		refreshArc();
	}

	/**
	 * A wide shape gets shorter side / ratio + 8, other shapes get width / ratio. For example, 200
	 * x 50 at ratio 10 gives 13, and 40 x 100 gives 4. Both arc dimensions are always equal.
	 */
	private void refreshArc() {
		if (width > height) {
			arcwidth = (height / arcRatio) + 8;
			archeight = arcwidth;
		} else {
			arcwidth = (width / arcRatio);
			archeight = arcwidth;
		}
	}

	/**
	 * Seven doubles, with arcRatio last; readObject reads them in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeDouble(x);
		out.writeDouble(y);
		out.writeDouble(width);
		out.writeDouble(height);
		out.writeDouble(arcwidth);
		out.writeDouble(archeight);
		out.writeDouble(arcRatio);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		x = in.readDouble();
		y = in.readDouble();
		width = in.readDouble();
		height = in.readDouble();
		arcwidth = in.readDouble();
		archeight = in.readDouble();
		arcRatio = in.readDouble();
	}
}
