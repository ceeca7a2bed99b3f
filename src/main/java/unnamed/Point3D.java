/*
 * A paintable point with three coordinates that passes x, y and z to the visitor's visitPoint; the
 * no-argument constructor places it at the origin.
 */
package unnamed;

public class Point3D extends Painter {
	public double x;
	public double y;
	public double z;


	public Point3D() {
		this(0.0D, 0.0D, 0.0D);
	}

	public Point3D(double x, double y, double z) {
		this.setX(x);
		this.setYZ(y, z);
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setYZ(double y, double z) {
		this.y = y;
		this.z = z;
	}

	public void paint(FigureEdgeContext visitor) {
		visitor.visitPoint(this.x, this.y, this.z);
	}
}
