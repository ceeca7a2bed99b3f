/*
 * Contract for rectangular presentations. Size can be set as width and height numbers, as a point,
 * or one side at a time from a number or a string. Implementations report bounds, center, minimum
 * sizes and per-axis ratios for a coordinate, and hold a body paint that can be set explicitly or
 * reset to a default.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import unnamed.Paint;

public interface IRectPresentation extends IJomtPresentation {

	public void setSize(double width, double height);
	public void setSize(Pnt2d size);

	public void setWidth(double width);
	public void setWidth(String value);
	public void setHeight(double height);
	public void setHeight(String value);

	public double getMinX();
	public double getMaxX();
	public double getMinY();
	public double getMaxY();

	  public double getWidth();
	  public double getHeight();
	  public double getMinWidth();
	  public double getMinHeight();

	public Rectangle2d getRect();

	public double getRatioX(double x);
	public double getRatioY(double y);

  public void setBodyColor(Paint color);
  public Paint getBodyColor();


	public double getCenterX();
	public double getCenterY();


  /**
   * Unlike setBodyColor, takes no paint; the implementation chooses the default.
   */
  public void setBodyColorWithDefault();
}
