package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

/**
 * A shape with a location and a size. setSize sets both dimensions in one call.
 */
public interface SizedLocation {

    double getWidth();

    double getHeight();

    void setSize(double width, double height);

    Pnt2d getLocation();

}
