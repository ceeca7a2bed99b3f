/*
 * Computes the edit handles of a connector path and adds an arrowhead label at an end that has a
 * direction style or is the only fixed end. getHandles starts from the elements GeometryUtil
 * builds from bendPoints. It then asks createStartArrowhead and createEndArrowhead for a
 * LabelLayout placed on the end point. Each of those picks a numeric code from the style and the
 * end segment's direction, and a code of -1 means no arrowhead.
 */
package unnamed;

import java.awt.Point;
import java.util.List;
import java.util.ListIterator;

public class ConnectionArrowheads extends ConnectorPath {
    public int startDirection = 0;
    public int endDirection = 0;
    public boolean startFixed = false;
    public boolean endFixed = false;
    public String endNavigable = "unspecified navigable";
    public String startNavigable = "unspecified navigable";

    public ConnectionArrowheads() {
    }

    public void setStartDirection(int i) {
        startDirection = i;
    }

    public void setEndDirection(int i) {
        endDirection = i;
    }

    public void setEndNavigable(String s) {
        endNavigable = s;
    }

    public void setStartNavigable(String s) {
        startNavigable = s;
    }

    public ListIterator getHandles() {
        List list = GeometryUtil.buildElements(bendPoints);
        // Reads as startDirection != 0 || (startFixed && !endFixed): with direction 0, startFixed
        // true and endFixed false the start gets an arrowhead, but when both ends are fixed
        // neither does. A null result skips the add.
        if((startDirection != 0 || startFixed && !endFixed) && createStartArrowhead() != null) {
            list.add(createStartArrowhead());
        }
        if((endDirection != 0 || endFixed && !startFixed) && createEndArrowhead() != null) {
            list.add(createEndArrowhead());
        }
        return list.listIterator();
    }

    private LabelLayout createEndArrowhead() {
        // Needs at least two bend points; the direction comes from the last and second-to-last
        // points, passed in that order.
        int i = GeometryUtil.getDirection((Point)bendPoints.get(bendPoints.size() - 1), (Point)bendPoints.get(bendPoints.size() - 2));
        int j = -1;
        int code;
        if(endDirection != 0) {
            code = getArrowStyleCode(endDirection, i);
        } else {
            code = getArrowCode(i);
        }
        if(code != -1) {
            return new LabelLayout((Point)bendPoints.get(bendPoints.size() - 1), code);
        } else {
            return null;
        }
    }

    private LabelLayout createStartArrowhead() {
        // Same as the end case, but from the first point and the second.
        int i = GeometryUtil.getDirection((Point)bendPoints.get(0), (Point)bendPoints.get(1));
        int j = -1;
        int code;
        if(startDirection != 0) {
            code = getArrowStyleCode(startDirection, i);
        } else {
            code = getArrowCode(i);
        }
        if(code != -1) {
            return new LabelLayout((Point)bendPoints.get(0), code);
        } else {
            return null;
        }
    }

    /**
     * Style 1 maps directions 0..3 to 32 down to 29 and style 2 to 28 down to 25, so style 2 with
     * direction 1 gives 27; any other style or direction falls through to -1.
     */
    public int getArrowStyleCode(int style, int direction) {
        if(style == 1) {
            switch(direction) {
                case 0:
                    return 32;
                case 1:
                    return 31;
                case 2:
                    return 30;
                case 3:
                    return 29;
            }
        } else if(style == 2) {
            switch(direction) {
                case 0:
                    return 28;
                case 1:
                    return 27;
                case 2:
                    return 26;
                case 3:
                    return 25;
            }
        }
        return -1;
    }

    /**
     * Used when the end has no style: directions 0..3 map to 44 down to 41, and anything else to
     * -1.
     */
    public int getArrowCode(int direction) {
        switch(direction) {
            case 0:
                return 44;
            case 1:
                return 43;
            case 2:
                return 42;
            case 3:
                return 41;
        }
        return -1;
    }
}
