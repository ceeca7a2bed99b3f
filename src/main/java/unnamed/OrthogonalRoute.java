/*
 * Holds an orthogonal route as two point chains, one growing from the start and one from the end,
 * together with a side value at each end. The constructor records the first start and end points
 * and, from where the start lies relative to the end, fixes a direction code for each end.
 * resolveStartSide and resolveEndSide map the current side through that code. getAllPoints joins
 * both chains into one path from start to end.
 */
package unnamed;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class OrthogonalRoute {

    private List startPoints = new ArrayList();
    private List endPoints = new ArrayList();
    private int startSide;
    private int endSide;

    // laststartPoint
    private Point lastStartPoint;

    // lastendPoint
    private Point lastEndPoint;

    // direction codes set by computeCodes
    private int startCode = -1;
    private int endCode = -1;

    public OrthogonalRoute(Point lastStartPoint,Point lastEndPoint,int startSide,int endSide) {
        this.addStartPoint(lastStartPoint);
        this.addEndPoint(lastEndPoint);
        this.setStartSide(startSide);
        this.setEndSide(endSide);
        // Codes are computed once, from the first two points; later addStartPoint or addEndPoint
        // calls do not change them.
        computeCodes(lastStartPoint,lastEndPoint);
    }

    public void addStartPoint(Point newStartPoint) {
        this.startPoints.add(newStartPoint);
        // getStartPoint returns this most recent addition, not the first start point.
        this.lastStartPoint = newStartPoint;
    }

    public void addEndPoint(Point newEndPoint) {
        this.endPoints.add(newEndPoint);
        this.lastEndPoint = newEndPoint;
    }

    public void setStartSide(int startSide) {
        this.startSide = startSide;
    }

    public void setEndSide(int endSide) {
        this.endSide = endSide;
    }

    /**
     * Start points in insertion order, followed by the end points in reverse order.
     */
    public List getAllPoints() {
        List newResult = new ArrayList();

        List foStartPoints = this.startPoints;
        List foEndPoints = this.endPoints;

        int startSize = foStartPoints.size();
        for ( int count = 0; count<startSize; count++ ) {
            newResult.add( foStartPoints.get(count) );
        }
        // With starts S0, S1 and ends E0, E1, the result is S0, S1, E1, E0, because the end chain
        // grows backwards from the end point.
        int endSize = foEndPoints.size();
        for ( int count=endSize-1; count>=0; count-- ) {
            newResult.add( foEndPoints.get(count) );
        }

        return newResult;
    }

    public Point getStartPoint() {
        return this.lastStartPoint;
    }

    public Point getEndPoint() {
        return this.lastEndPoint;
    }

    public int getStartSide() {
        return this.startSide;
    }

    public int getEndSide() {
        return this.endSide;
    }

    private void computeCodes( Point startPoint, Point endPoint ) {
        int x1 = startPoint.x;
        int y1 = startPoint.y;
        int x2 = endPoint.x;
        int y2 = endPoint.y;
        // the codes depend on where the start point lies relative to the end point
        int dx = x1 - x2;
        int dy = y1 - y2;
        // The two codes in every branch sum to 15; a zero difference falls into the <= branches,
        // so start (10,0) and end (0,0) give dx 10, dy 0, startCode 6 and endCode 9.
        if ( dx>0 && dy>0 ) {
            this.startCode = 5;
            this.endCode = 10;
        }
        else if ( dx>0 && dy<=0 ) {
            this.startCode = 6;
            this.endCode = 9;
        }
        else if ( dx<=0 && dy>0 ) {
            this.startCode = 9;
            this.endCode = 6;
        }
        else if ( dx<=0 && dy<=0 ) {
            this.startCode = 10;
            this.endCode = 5;
        }
        else { // never reached
            ErrorReporter.reportImpossibleAction();
        }
    }

    /**
     * Combines the code fixed at construction with whatever start side is currently set.
     */
    public int resolveStartSide() {
        return lookupSide( this.startCode, this.startSide );
    }

    public int resolveEndSide() {
        return lookupSide( this.endCode, this.endSide );
    }

    /**
     * Translates a side for the given direction code; -1 when no translation applies.
     */
    public int lookupSide( int inCode, int side ) {
        // Each code swaps one pair of sides and maps every other side to -1; code 5 turns 1 into 4
        // and 4 into 1, while side 2 gives -1. Any code other than 5, 6, 9 or 10 is reported
        // through ErrorReporter and also yields -1.
        int outSide = -1;
        switch ( inCode ) {
            case 5:
                switch ( side ) {
                    case 1:
                        outSide = 4;
                        break;
                    case 4:
                        outSide = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch ( side ) {
                    case 2:
                        outSide = 4;
                        break;
                    case 4:
                        outSide = 2;
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch ( side ) {
                    case 1:
                        outSide = 8;
                        break;
                    case 8:
                        outSide = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch ( side ) {
                    case 2:
                        outSide = 8;
                        break;
                    case 8:
                        outSide = 2;
                        break;
                    default:
                        break;
                }
                break;
            default:
                ErrorReporter.reportImpossibleAction();
                break;
        }
        return outSide;
    }
}
