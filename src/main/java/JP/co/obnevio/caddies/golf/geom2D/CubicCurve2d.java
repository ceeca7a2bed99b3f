/*
 * CubicCurve2D.Double that serializes its two end points and two control points as raw doubles.
 */
package JP.co.obnevio.caddies.golf.geom2D;

import java.awt.geom.CubicCurve2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CubicCurve2d extends CubicCurve2D.Double implements Serializable {

	public static final long serialVersionUID = -843132154678462095L;

	public CubicCurve2d() {
		super();
	}

	public CubicCurve2d(double x1, double y1, double ctrlx1, double ctrly1, double ctrlx2, double ctrly2, double x2, double y2) {
		super(x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2);
	}

	public void setCurve(double x1, double y1, double ctrlx1, double ctrly1, double ctrlx2, double ctrly2, double x2, double y2) {
		super.setCurve(x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2);
	}

	/**
	 * The order is start point, first control, second control, end point, and readObject must
	 * match it.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeDouble(x1);
		out.writeDouble(y1);
		out.writeDouble(ctrlx1);
		out.writeDouble(ctrly1);
		out.writeDouble(ctrlx2);
		out.writeDouble(ctrly2);
		out.writeDouble(x2);
		out.writeDouble(y2);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		x1 = in.readDouble();
		y1 = in.readDouble();
		ctrlx1 = in.readDouble();
		ctrly1 = in.readDouble();
		ctrlx2 = in.readDouble();
		ctrly2 = in.readDouble();
		x2 = in.readDouble();
		y2 = in.readDouble();
	}
}
