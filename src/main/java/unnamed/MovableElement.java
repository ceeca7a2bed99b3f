/*
 * Base for elements with a mutable integer position; subclasses supply the handles and bounds.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Point;
import java.util.ListIterator;

public abstract class MovableElement
{
  public Point position = new Point(0, 0);

  public void setPosition(Point position)
  {
    this.position = position;
  }

  public Point getPosition()
  {
    return this.position;
  }

  public abstract ListIterator getHandles();

  public abstract Rectangle2d getBounds();

  /**
   * Shifts the stored Point in place, so a Point object earlier passed to setPosition is moved
   * too.
   */
  public void translate(int x, int y)
  {
    this.position.x += x; this.position.y += y;
  }
}
