/*
 * Draws a polyline with an optional mark at its first and last points, each chosen by an integer
 * code and built as child ShapeFigures. Setting a code, from the constructor, setDecoration or
 * setPoints, removes that end's old child shapes and restores the end segment to full length. It
 * then builds new shapes from the end point and getEndAngle, and some builders trim the end
 * segment through setShaftLength so the line stops at the mark. Each mark is laid out around the
 * end point along +x and rotated by the end angle. styleShape copies the line's current style into
 * new shapes, while the style setters push changes to the shapes already attached.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.util.AssertionFailError;

import java.awt.geom.AffineTransform;

/** A polyline figure with decorations at its start and end.
 */
public class DecoratedLine extends PolylineFigure
{
    /** Start line decoration. */
    public int startDecoration = 0;

    /** End line decoration. */
    public int endDecoration   = 0;

    /** Length of the wing */
    public double barbLength = 12;

    /** Paint of the decorations while the line has no paint of its own; null leaves them the
     * palette colors of the line. */
    public Paint fallbackPaint = null;

    /** Paint inside the open (unfilled) decorations: the color a figure has when it has none of
     * its own. */
    public Paint defaultPaint = ColorSettings.getInstance().getDefaultColor();

    /** Shapes comprising the start decoration. */
    private ShapeFigure[] startShapes;

    /** Shapes comprising the end decoration. */
    private ShapeFigure[] endShapes;

    // -- ***************
    // -- CREATOR
    // -- ***************

    /** Creates an empty line.
     */
    public DecoratedLine()
    {
    }

    /** Create a new line with specified points. The startDecoration parameter
     * indicates the line decoration to be provided at the start of the line;
     * the endDecoration parameter indicates the line decoration to be provided
     * at the end of the line.
     *
     * @param p Array of coordinate pairs specifying the ends of the
     * consecutively connected line segments
     *
     * @param startDecoration The decoration code for the start of the line
     * @param endDecoration The decoration code for the end of the line
     */

    public DecoratedLine(Pnt2d [] p, int startDecoration, int endDecoration)
    {
        // super(p) must run first so points and segments exist before either end is built. With
        // fewer than two points each setDecoration only stores its code.
        super(p);
        setDecoration(0, startDecoration);
        setDecoration(1, endDecoration);
    }

    /**
     * 点を回転する。
     */
    private static Pnt2d rotatePoint(Pnt2d center, double radian, Pnt2d point) {
        // transform writes into its second argument and returns it, so the caller's point is
        // rotated in place and the cast returns that same object. Callers that still need the
        // unrotated point pass a copy.
        AffineTransform at =
            AffineTransform.getRotateInstance(radian, center.x, center.y);
        return (Pnt2d) at.transform(point, point);
    }

    /**
     * 点の配列を回転する。
     */
    private static Pnt2d[] rotatePoints(Pnt2d center, double radian, Pnt2d[] points) {
        AffineTransform at =
            AffineTransform.getRotateInstance(radian, center.x, center.y);
        // Source and destination are the same array, so each element is rotated in place and the
        // same array comes back. Every caller here passes a freshly built array, never the stored
        // line points.
        at.transform(points, 0, points, 0, points.length);
        return points;
    }

    /**
     * 三角形を表すための点列を回転する。
     *
     * @param p 基準点
     * @param radian 回転角度
     * @return 回転済みの点列
     */
    private static Pnt2d[] rotatedTriangle(Pnt2d p, double radian) {
        // Rotation turns +x toward the radian direction, so the triangle's base ends up
        // 11.258330249197702 from p in that direction.
        return rotatePoints(p, radian, trianglePoints(p));
    }

    /**
     * オープン矢印を表す点列を回転する。
     *
     * @param p 基準点
     * @param radian 回転角度
     * @return 回転済みの点列
     */
    private static Pnt2d[] rotatedOpenArrow(Pnt2d p, double radian) {
        return rotatePoints(p, radian, openArrowPoints(p));
    }

    /**
     * オープン矢印を表す点列(左、右の2点)を取得する。
     *
     * @param p 基準点
     * @return オープン矢印を表す点列
     */
    private static Pnt2d[] openArrowPoints(Pnt2d p) {
        // The circle, box and fork builders each make a two-point polyline from these, which after
        // rotation is a segment 14 units out, running 7 to either side of the line.
        return new Pnt2d[] {
                             new Pnt2d(p.x + 14, p.y + 7),
                             new Pnt2d(p.x + 14, p.y - 7)
        };
    }

    /**
     * 三角形を表すための点列を取得する。
     *
     * @param p 基準点
     * @return 点列の配列
     */
    private static Pnt2d[] trianglePoints(Pnt2d p) {
        // The apex sits on p and the base corners at +11.258330249197702 in x and ±6.5 in y, so
        // the base is 13 wide.
        return new Pnt2d[] {
                             new Pnt2d(p.x, p.y),
                             new Pnt2d(p.x + 11.258330249197702, p.y + 6.5),
                             new Pnt2d(p.x + 11.258330249197702, p.y - 6.5), };
    }

    /**
     * ダイヤモンドを表すための点列を回転する。
     *
     * @param p 基準点
     * @param radian 回転角度
     * @return 点列の配列
     */
    private static Pnt2d[] rotatedDiamond(Pnt2d p, double radian) {
        return rotatePoints(p, radian, diamondPoints(p));
    }

    /**
     * ダイヤモンドを表すための点列を取得する。
     *
     * @param p 基準点
     * @return 点列の配列
     */
    private static Pnt2d[] diamondPoints(Pnt2d p) {
        // ダイヤモンドの幅の半分
        double dsize = 7.071067811865475;

        // Vertices in order: p, one side, the far tip 14.142135623730951 along x, the other side.
        // The side points sit dsize along and dsize / 1.5 (about 4.714) off the axis.
        return new Pnt2d[] {
                             new Pnt2d(p.x, p.y),
                             new Pnt2d(p.x + dsize, p.y + dsize / 1.5),
                             new Pnt2d(p.x + 14.142135623730951, p.y),
                             new Pnt2d(p.x + dsize, p.y - dsize / 1.5) };
    }

    /** Set a line decoration. The line decoration can be applied only to
     * the end points of the line: 0 for the start, 1 for the end.
     *
     * @param endID 0 for the start of the line, 1 for the end
     *
     * @param status The decoration code.
     */

    public void setDecoration(int endID, int status)
    {
        // The id is passed on so buildDecoration and setShapes know which side's array to fill.
        // Any id other than 0 or 1 is reported and nothing changes.
        if(endID == 0 )
        {
            setStartDecoration(endID, status);
        }
        else if (endID == 1)
        {
            setEndDecoration(endID, status);
        }
        else
        {
            ErrorReporter.reportImpossibleAction();
        }
    }

    /** 終点の装飾を設定し、装飾図形を構築し直す。
     */
    public void setEndDecoration(int endID, int status) throws AssertionFailError
    {
        // The code is stored even with fewer than two points, so a later setPoints can apply it.
        // No shapes are built until then.
        endDecoration = status;
        if( points.length > 1 )
        {
            // The old shapes must leave the children before buildDecoration replaces the endShapes
            // reference, because after that they can no longer be reached to remove.
            if( endShapes != null )
                removeShapes( endShapes );

            // The last segment is restored to full length before a new decoration trims it.
            segments[points.length-2].setLine( segments[points.length-2].x1, segments[points.length-2].y1,
                                               points[points.length-1].x, points[points.length-1].y );
            // Building may trim the just-restored segment again through setShaftLength. For code 0
            // endShapes becomes null, so nothing is added below.
            buildDecoration(endID, status);
            if( endShapes != null )
                addShapes( endShapes );
        }
    }

    /** 始点の装飾を設定し、装飾図形を構築し直す。
     */
    public void setStartDecoration(int endID, int status) throws AssertionFailError
    {
        startDecoration = status;
        if( points.length > 1 )
        {
            // Same order as the end side: take the old shapes off, restore segments[0] to start at
            // points[0], rebuild, then attach.
            if( startShapes != null )
                removeShapes( startShapes );

            // The first segment is restored to full length before a new decoration trims it.
            segments[0].setLine( points[0].x, points[0].y, segments[0].x2, segments[0].y2 );
            // For code 0 startShapes becomes null and the addShapes call is skipped.
            buildDecoration(endID, status);
            if( startShapes != null )
                addShapes( startShapes );
        }
    }

    /** Decoration shapes are drawn as children of the line. */
    private void addShapes(ShapeFigure[] shapes)
    {
        for( int i = 0; i < shapes.length; i++ )
        {
            addChild( shapes[i] );
        }
    }

    private void removeShapes(ShapeFigure[] shapes)
    {
        for( int i = 0; i < shapes.length; i++ )
        {
            removeChild( shapes[i] );
        }
    }

    /** Adds a new line decoration. */
    private void buildDecoration(int endID, int status) throws AssertionFailError
    {
        // Codes map to builders: 0 none, 1 wings, 2 and 14 open and filled triangle, 3 and 4 open
        // and filled diamond, 5 and 13 open and filled square, 6 open arrow, 7 and 8 open and
        // filled diamond plus open arrow, and 9 to 12 the circle, box, fork and box-fork builders.
        switch( status )
        {
        case 0 :

            // Only the reference is dropped here; the caller has already removed the old shapes
            // from the children.
            if( endID == 0 )
                startShapes = null;
            else
                endShapes = null;
            break;

        case 1 :
            setShapes(endID, buildWingDecoration(endID));
            break;

        case 3 :
            setShapes(endID, buildDiamondDecoration(endID, false));
            break;

        case 4 :
            setShapes(endID, buildDiamondDecoration(endID, true));
            break;

        case 2 :
            setShapes(endID, buildTriangleDecoration(endID, false));
            break;
        case 14 :
            setShapes(endID, buildTriangleDecoration(endID, true));
            break;

        case 5 :
            setShapes(endID, buildSquareDecoration(endID, false));
            break;
        case 13 :
            setShapes(endID, buildSquareDecoration(endID, true));
            break;

        case 6:
            setShapes(endID, buildOpenArrowDecoration(endID));
            break;

        case 7:
            // The diamond comes first, so it is index 0 of the combined array. Only the diamond
            // trims the shaft, by 14.142135623730951, while the arrow's cross sits 19 units out.
            setShapes(endID, concatShapes(
                                          buildDiamondDecoration(endID, false),
                                          buildOpenArrowDecoration(endID)));
            break;

        case 8:
            setShapes(endID, concatShapes(
                                          buildDiamondDecoration(endID, true),
                                          buildOpenArrowDecoration(endID)));
            break;

        case 9:
            setShapes(endID, buildCircleDecoration(endID));
            break;

        case 10:
            setShapes(endID, buildBoxDecoration(endID));
            break;

        case 11:
            setShapes(endID, buildForkDecoration(endID));
            break;

        case 12:
            setShapes(endID, buildBoxForkDecoration(endID));
            break;

        // An unknown code leaves startShapes or endShapes as they were, so the caller re-adds the
        // shapes it just removed. The segment stays at the full length it was restored to.
        default :
            ErrorReporter.reportImpossibleAction();
            break;
        }
    }

    /**
     * Builds the crossing segment 14 units out plus a segment from the end point to the point 14
     * units along the end segment. The shaft is not trimmed.
     */
    private ShapeFigure[] buildCircleDecoration(int endID) {
        // オープン矢印を構築する
        double radian = getEndAngle(endID);
        Pnt2d p = getEndpoint(endID);
        PolylineFigure openArrow = new PolylineFigure(rotatedOpenArrow(p, radian));
        styleShape(openArrow);
        Pnt2d[] points = new Pnt2d[2];
        points[0] = p;
        // The fraction is 14 over the end segment's length: a 70-unit segment gives 14 / 70 = 0.2.
        points[1] = pointAlongSegment(endID, 14);
        PolylineFigure pf = new PolylineFigure(points);
        styleShape(pf);

        return new ShapeFigure[] { openArrow, pf };
    }

    private ShapeFigure[] buildBoxDecoration(int endID) {
        // 添付する直線とオープン矢印を構築する
        double radian = getEndAngle(endID);
        Pnt2d p = getEndpoint(endID);
        PolylineFigure openArrow = new PolylineFigure(rotatedOpenArrow(p, radian));
        styleShape(openArrow);

        // 四角形の中心を取得する。
        Pnt2d center = endpointOffset(endID, 14);
        // With margin 14 the center lies (8 + 2 * 14) / 2 = 18 units along the end segment.
        // BodyShape gets the center minus 4 in x and y and two 8s, and it is not rotated to the
        // end angle.
        ShapeFigure bs = new BodyShape(center.x - 4,center.y - 4,8,8);
        styleShape(bs);
        // The trim of 22 is the center's distance 18 plus half the box side, 4.
        setShaftLength(endID, 22);

        Pnt2d[] points = new Pnt2d[2];
        points[0] = p;
        points[1] = pointAlongSegment(endID, 14);
        PolylineFigure pf = new PolylineFigure(points);
        styleShape(pf);

        return new ShapeFigure[] { openArrow, bs, pf };
    }

    private ShapeFigure[] buildForkDecoration(int endID) {
        // 添付する直線とオープン矢印を構築する
        double radian = getEndAngle(endID);
        Pnt2d p = getEndpoint(endID);
        PolylineFigure openArrow = new PolylineFigure(rotatedOpenArrow(p, radian));
        styleShape(openArrow);

        // buildForkSegments always returns exactly three figures, which are styled one by one.
        PolylineFigure[] forks = buildForkSegments(p, radian, endID);
        styleShape(forks[0]);
        styleShape(forks[1]);
        styleShape(forks[2]);

        return new ShapeFigure[] { openArrow, forks[0], forks[1], forks[2] };
    }

    private PolylineFigure[] buildForkSegments(Pnt2d p, double radian, int endID) {
        // These two points lie 5 units above and below the end point. Rotating them by the end
        // angle places them across the line at the end.
        Pnt2d[] ppp = new Pnt2d[] {
                                   new Pnt2d(p.x, p.y + 5),
                                   new Pnt2d(p.x, p.y - 5)
        };
        ppp = rotatePoints(p, radian, ppp);

        // マタ線を描く
        Pnt2d forkBase = pointAlongSegment(endID, 14);
        // Both fork lines start at forkBase, 14 units along the end segment, and run out to the
        // side points. The middle figure covers the line from the end point to forkBase.
        Pnt2d[] points;
        points = new Pnt2d[2];
        points[0] = forkBase;
        points[1] = ppp[0];
        PolylineFigure pf1 = new PolylineFigure(points);

        // 線の延長線を作る
        points = new Pnt2d[2];
        points[0] = p;
        points[1] = pointAlongSegment(endID, 14);
        PolylineFigure pf2 = new PolylineFigure(points);

        // もう片方のマタ線を描く
        points = new Pnt2d[2];
        points[0] = forkBase;
        points[1] = ppp[1];
        PolylineFigure pf3 = new PolylineFigure(points);
        return new PolylineFigure[] { pf1, pf2, pf3 };
    }

    private ShapeFigure[] buildBoxForkDecoration(int endID) {
        // Draws the box of buildBoxDecoration with the three fork figures instead of the cross and
        // its segment. The shaft is trimmed by 22, and the fork's middle figure draws the first 14
        // units from the end point.
        double radian = getEndAngle(endID);
        Pnt2d p = getEndpoint(endID);

        // 四角形の中心を取得する。
        Pnt2d center = endpointOffset(endID, 14);
        ShapeFigure bs = new BodyShape(center.x - 4,center.y - 4,8,8);
        styleShape(bs);
        setShaftLength(endID, 22);

        PolylineFigure[] forks = buildForkSegments(p, radian, endID);
        styleShape(forks[0]);
        styleShape(forks[1]);
        styleShape(forks[2]);

        return new ShapeFigure[] { bs, forks[0], forks[1], forks[2] };
    }

    /**
     * どちらかの線端を四角形で飾る。
     *
     * @param endID 始点か終点かを表す定数。
     * @param isFilled true なら四角形を塗りつぶす。
     * @return 構築された四角形の配列。
     */
    private ShapeFigure [] buildSquareDecoration(int endID, boolean isFilled)
    {
        // With margin 0 the center lies (8 + 0) / 2 = 4 units in, and the shaft is trimmed by 8
        // below.
        Pnt2d center = endpointOffset( endID, 0 );
        ShapeFigure bs = new BodyShape(center.x - 4,center.y - 4,8,8);

        // 塗りつぶしの場合は線と塗りつぶし色を一致させる。
        if( isFilled )
        {
            bs.setFilled( true );

            // With a paint set, the fill matches it. With no paint, the fill is fallbackPaint.
            if( lineColor != null )
            {
                bs.setFillColor( new ColorValue(lineColor.getColor()) );
            }
            else
            {
                bs.setFillColor( fallbackPaint );
            }
        }

        // For an open square neither setFilled nor a fill color is applied here. styleShape sets
        // only line style, stroking, line color, fill style, width and layer.
        styleShape( bs );
        setShaftLength( endID, 8 );

        ShapeFigure[] bodyShapes = new ShapeFigure[1];
        bodyShapes[0]=bs;

        return bodyShapes;
    }

    private ShapeFigure [] buildOpenArrowDecoration(int endID)
    {
        // 矢印を表すシェイプを構築する。
        double radian = getEndAngle( endID );
        // pnt is a new point 19 units from the end in the radian direction; the end point itself
        // is not moved.
        Pnt2d pnt = extendedEndpoint( endID, radian );
        final double dlta = 5;
        // Worked with end point (0, 0) and radian 0: pnt is (19, 0) and pnt2 is (24, 0). The +45
        // degree turn gives about (22.54, 3.54), and its reflection through pnt gives about
        // (15.46, -3.54).
        Pnt2d pnt2 = new Pnt2d(pnt.x + dlta, pnt.y);
        // Copies of pnt2 are rotated because rotatePoint changes its argument, and both strokes
        // need the unrotated pnt2.
        Pnt2d lineEnd1 = rotatePoint(pnt, radian + Math.PI / 4, new Pnt2d(pnt2));
        Pnt2d lineEnd2 = rotatePoint(pnt, radian - Math.PI / 4, new Pnt2d(pnt2));
        // Reflecting each end through pnt gives two 10-unit strokes crossing at right angles at
        // pnt, each 45 degrees off the line direction. This builder does not trim the shaft.
        Pnt2d lineEnd11 = reflectPoint(lineEnd1, pnt);
        Pnt2d lineEnd22 = reflectPoint(lineEnd2, pnt);

        // 矢印を構成する線分1を構築する。
        PolylineFigure pf1 = new PolylineFigure(new Pnt2d[] 
                                                          { lineEnd11, lineEnd1 });
        styleShape(pf1);

        // 矢印を構成する線分2を構築する。
        PolylineFigure pf2 = new PolylineFigure(new Pnt2d[] 
                                                          { lineEnd22, lineEnd2 });
        styleShape(pf2);

        ShapeFigure [] shapes = new ShapeFigure[2];
        shapes[0] = pf1;
        shapes[1] = pf2;

        return shapes;
    }

    /**
     * 点を反転する。反転後の点 p' = (2 * referent) - p を返す。
     *
     * @param p 対象点
     * @param referent 基準点
     * @return 反転済みの点
     */
    private Pnt2d reflectPoint(Pnt2d p, Pnt2d referent) {
        return new Pnt2d(
                         2 * referent.x - p.x,
                         2 * referent.y - p.y);
    }

    /**
     * どちらかの線端をダイヤモンドで飾る。
     *
     * @param endID 始点か終点かを表す定数
     * @param isFilled true ならダイヤモンドを塗りつぶす。
     * @return 構築されたダイヤモンドの配列。
     */
    private ShapeFigure[] buildDiamondDecoration(int endID, boolean isFilled)
    {
        double direction = getEndAngle( endID );

        // ダイヤモンドの一つの頂点を終点に合わせる。
        Pnt2d pnt = getEndpoint( endID );

        Pnt2d[] points = rotatedDiamond( pnt, direction );

        PolygonFigure f = new PolygonFigure(points);
        // The polygon is always marked as filled. An unfilled look comes from filling it with
        // defaultPaint instead of the line's paint.
        f.setFilled( true );

        // With lineColor set, the outline and a filled interior each get a new ColorValue from its
        // color. Without it, a filled diamond takes fallbackPaint, which is null by default, and
        // the outline is left to styleShape.
        if (lineColor != null)
        {
            f.setLineColor( new ColorValue(lineColor.getColor()) );

            if( isFilled )
            {
                f.setFillColor( new ColorValue(lineColor.getColor()));
            }
            else
            {
                f.setFillColor( defaultPaint );
            }
        }
        else
        {
            if( isFilled )
            {
                f.setFillColor( fallbackPaint );
            }
            else
            {
                f.setFillColor( defaultPaint );
            }
        }

        // styleShape sets the line color again to the same choice. The shaft is then trimmed by
        // 14.142135623730951, the far vertex's distance from the end point.
        styleShape( f );
                
        // シャフトを装飾の分だけ短くする
        setShaftLength( endID, 14.142135623730951 );

        return new PolygonFigure[] { f };
    }

    /**
     * どちらかの線端を三角形で飾る。
     *
     * @param endID 始点か終点かを表す定数
     * @param filled true なら三角形を塗りつぶす。
     * @return 構築された三角形の配列。
     */
    private ShapeFigure[] buildTriangleDecoration(int endID, boolean filled)
    {
        double direction = getEndAngle( endID );

        // 三角形の一つの頂点を終点に合わせる。
        Pnt2d pnt = getEndpoint( endID );

        Pnt2d[] points = rotatedTriangle( pnt, direction );

        PolygonFigure f = new PolygonFigure(points);
        f.setFilled( true );

        // Color rules match buildDiamondDecoration. The shaft is then trimmed by
        // 11.258330249197702, the base's distance from the apex.
        if (lineColor != null)
        {
            f.setLineColor( new ColorValue(lineColor.getColor()) );

            if( filled )
            {
                f.setFillColor( new ColorValue(lineColor.getColor()) );
            }
            else
            {
                f.setFillColor( defaultPaint );
            }
        }
        else
        {
            if( filled )
            {
                f.setFillColor( fallbackPaint );
            }
            else
            {
                f.setFillColor( defaultPaint );
            }
        }

        styleShape( f );

        // シャフトを装飾の分だけ短くする
        setShaftLength( endID, 11.258330249197702 );

        return new PolygonFigure[] { f };
    }

    private ShapeFigure[] buildWingDecoration(int endID)
    {
        double direction = getEndAngle( endID );

        Pnt2d p1 = getEndpoint( endID );
        // Worked with the default barbLength of 12 and direction 0: the wing tips land at about
        // (10.39, 6) and (10.39, -6) from the end point, 30 degrees to either side.
        Pnt2d p2 = new Pnt2d(p1.x + barbLength, p1.y);

        Pnt2d[] points = new Pnt2d[2];
        points[0] = p1;
        // A copy is rotated here so p2 stays unrotated for the second wing, which then rotates p2
        // itself in place.
        points[1] = rotatePoint( p1, direction + Math.PI / 6, new Pnt2d(p2) );

        PolylineFigure p = new PolylineFigure(points);
        // Each wing is its own two-point polyline from the end point, and the shaft is not
        // trimmed.
        styleShape( p );

        Pnt2d[] points2 = new Pnt2d[2];
        points2[0] = p1;
        points2[1] = rotatePoint( p1, direction - Math.PI / 6, p2 );

        PolylineFigure p2f = new PolylineFigure(points2);
        styleShape( p2f );

        ShapeFigure [] wings = new ShapeFigure[2];
        wings[0] = p;
        wings[1] = p2f;

        return wings;
    }

    private ShapeFigure [] concatShapes( ShapeFigure[] first, ShapeFigure[] second )
    {
        // The result holds first's shapes before second's, and both arrays must be non-null.
        ShapeFigure[] result = new ShapeFigure[first.length + second.length];

        for( int i = 0; i < first.length; i++ )
        {
            result[i] = first[i];
        }

        for( int i = 0; i < second.length; i++ )
        {
            result[first.length +i] = second[i];
        }

        return result;
    }

    /** 構築した装飾図形を始点側か終点側に保存する。
     */
    private void setShapes(int endID, ShapeFigure[] shapes)
    {
        // Any id other than 0 selects the end-side array.
        if( endID == 0 )
        {
            startShapes = shapes;
        }
        else
        {
            endShapes = shapes;
        }
    }

    /** 余白を一切持たない端点を取得する。
     */
    private Pnt2d getEndpoint( int endID )
    {
        // Returns the array element itself, not a new point. The builders here use it as a
        // rotation center or as a figure vertex, and rotatePoint is never given it as the point to
        // move.
        Pnt2d p = null;
        if( endID == 0 )
        {
            p = points[0];
        }
        else
        {
            p = points[points.length-1];
        }
        return p;
    }

    /** 指定した角度に向かって余白を付け足した端点を取得する。
     *
     * @param endID 始点か終点か。
     * @param direction 余白を付与する方向。
     */
    private Pnt2d extendedEndpoint( int endID, double direction )
    {
        // Unlike getEndpoint this returns a new point, 19 units out: for end (10, 10) and
        // direction 0 that is (29, 10).
        Pnt2d p = null;
        if( endID == 0 )
        {
            p = offsetPoint( points[0], direction );
        }
        else
        {
            p = offsetPoint( points[points.length-1], direction );
        }
        return p;
    }

    /**
     * 指定した角度の方向に19ドット分移動した点を取得する。
     */
    private Pnt2d offsetPoint( Pnt2d source, double radian )
    {
        return new Pnt2d(source.x + 19 * Math.cos(radian),
                         source.y + 19 * Math.sin(radian));
    }

    /** 装飾図形の共通設定ルーチン
     */
    private void styleShape( ShapeFigure shape )
    {
        // Copies this line's current line style, fill style, width and layer into a new decoration
        // and switches stroking off. The line color becomes a new ColorValue from lineColor, or
        // fallbackPaint when lineColor is null. Fill color and dash phase are not set here.
        shape.setLineStyle( this.lineStyle );

        shape.setStroked( false );
        if (lineColor != null)
        {
            shape.setLineColor( new ColorValue(lineColor.getColor()) );
        }
        else
        {
            shape.setLineColor( fallbackPaint );
        }
        shape.setFillStyle( this.fillStyle );
        shape.setLineWidth( this.lineWidth );
        // This line's pattern is its layer (see setPattern).
        shape.setLayer( getLayer() );
    }

    /** 端点の角度を与える。
     *
     * @param endID 始点か終点かを表す定数
     * @return ラジアン表示の傾斜角
     */
    public double getEndAngle( int endID )
    {
        // Stays 0 when the line has fewer than two points or when the end point and its neighbor
        // nearly coincide.
        double direction = 0;

        if( points.length >= 2 )
        {
            Pnt2d p1 = null;
            Pnt2d p2 = null;

            // The angle is always p1.angle(p2), with p1 the end point and p2 its neighbor on the
            // line.
            if( endID == 0 )
            {
                p1 = points[0];
                p2 = points[1];
            }
            else
            {
                p1 = points[points.length-1];
                p2 = points[points.length-2];
            }

            // ほとんど重なっている二つの点を結ぶ直線の角度は信用できない。
            // よって角度を求める前に端点同士が十分離れていることを確認する。
            if( p1.distanceSq( p2 ) >= 1.0e-9 )
            {
                // The threshold applies to the squared distance, so points closer than about
                // 3.2e-5 give angle 0.
                direction = p1.angle( p2 );
            }
        }

        return direction;
    }

    /** 指定した長さの部分以外の直線部分(=シャフト)を削ることによって
     * デコレーション図形が占める長さを設定する。
     *
     * @param endID 始点か、終点かを表す定数
     *
     * @param wantedShaftLength 削った結果として残るシャフトの長さ
     */
    public void setShaftLength( int endID, double wantedShaftLength )
    {
        // Needs at least two points. The interpolation fraction is wantedShaftLength over the end
        // segment's length; trimming a 50-unit segment by 14.142135623730951 gives about 0.283.
        // Only the segment changes, and the stored points stay as they are.
        Pnt2d p = new Pnt2d();

        switch( endID )
        {
        case 0 :
            // Coincident start points would give a division by zero, so a fraction of 1.0 is used
            // instead. The end branch has the same guard.
            if( points[0].distance( points[1] ) == 0.0 )
            {
                p.interpolate( points[0], points[1], 1.0 );
            }
            else
            {
                p.interpolate( points[0], points[1], wantedShaftLength / points[0].distance( points[1] ) );
            }
            // Only the segment's start moves to p, and its far end x2, y2 is kept.
            // setStartDecoration later restores the start from points[0].
            segments[0].setLine( p.x, p.y, segments[0].x2, segments[0].y2 );
            break;
        case 1 :
            if( points[points.length-1].distance( points[points.length-2] ) == 0.0 )
            {
                p.interpolate( points[points.length-1], points[points.length-2], 1.0 );
            }
            else
            {
                p.interpolate( points[points.length-1], points[points.length-2],
                               wantedShaftLength / points[points.length-1].distance( points[points.length-2] ) );
            }
            // Only the last segment's outer end moves to p. setEndDecoration restores it from the
            // last point before the next rebuild.
            segments[points.length-2].setLine( segments[points.length-2].x1, segments[points.length-2].y1, p.x, p.y );
            break;
        default :
            // Other ids are reported and no segment changes.
            ErrorReporter.reportImpossibleAction();
            break;
        }
    }

    /**
     * どちらかの線端に四角形のためのシャフト延長余裕を追加して四角形の
     * 中心点位置を割り出す。
     *
     * @param endID 始点か終点かを表す定数
     * @param marginSize 1つの四角パートに対応する余裕
     * @return 四角形の中心点
     */
    public Pnt2d endpointOffset( int endID, double marginSize )
    {
        // The fraction is (8 + 2 * marginSize) / 2, which is 4 + marginSize, over the end
        // segment's length: a 36-unit segment with margin 14 gives 18 / 36 = 0.5. Unlike
        // setShaftLength there is no zero-length check, so the end segment must have nonzero
        // length.
        Pnt2d p = new Pnt2d();

        switch( endID )
        {
        case 0 :
            p.interpolate( points[0], points[1],
                           ((8 + 2 * marginSize) / 2
                            / points[0].distance( points[1] )) );
            break;

        case 1 :
            p.interpolate( points[points.length-1], points[points.length-2],
                           ((8 + 2 * marginSize) / 2
                            / points[points.length-1].distance( points[points.length-2] ) ));
            break;

        default :
            ErrorReporter.reportImpossibleAction();
            // For ids other than 0 and 1 the caller receives null.
            p = null;
            break;
        }

        return p;
    }

    /** 線端から指定した距離にある線分上の点を取得する。
     *
     * @param endID 始点か終点かを表す定数
     * @param lengthRetained 点を求める位置から終点までの距離
     * @return 終点からの距離が指定した長さになる点。
     */
    public Pnt2d pointAlongSegment( int endID, double lengthRetained )
    {
        // Uses the same scheme as endpointOffset without the margin terms: lengthRetained over the
        // end segment's length. Ids other than 0 and 1 are reported and return null.
        Pnt2d p = new Pnt2d();

        switch( endID )
        {
        case 0 :
            p.interpolate( points[0], points[1], lengthRetained / points[0].distance( points[1] ) );
            break;
        case 1 :
            p.interpolate( points[points.length-1], points[points.length-2],
                           lengthRetained / points[points.length-1].distance( points[points.length-2] ) );
            break;
        default	:
            ErrorReporter.reportImpossibleAction();
            p = null;
            break;
        }
        return p;
    }

    /**
     * 設定されているデコレーションを維持しながらシェイプの頂点を移動させる。
     *
     * @param p 新しい頂点配列
     */
    public void setPoints(Pnt2d [] p)
    {
        // super.setPoints runs first so the rebuild reads the new points. Each setDecoration then
        // removes the old shapes and builds new ones for the new end points and angles.
        super.setPoints( p );
        setDecoration( 0, startDecoration );
        setDecoration( 1, endDecoration );
    }

    public void setLineStyle(int s)
    {
        // Shapes attached now get the style here; shapes built later take it from this.lineStyle
        // in styleShape.
        super.setLineStyle( s );

        if( startShapes != null )
            for( int i = 0; i <startShapes.length; i++ )
            {
                startShapes[i].setLineStyle( s );
            }

        if( endShapes != null )
            for( int i = 0; i <endShapes.length; i++ )
            {
                endShapes[i].setLineStyle( s );
            }
    }

    public void setStartPointIndex(int i)
    {
        // Every shape on both ends receives the same index.
        super.setStartPointIndex( i );
        updateStartShapes(i);
        updateEndShapes(i);
    }

    private void updateEndShapes(int i)
    {
        if( endShapes != null )
        {
            for( int j = 0; j < endShapes.length; j++ )
            {
                endShapes[j].setStartPointIndex( i );
            }

            // Only code 4, the filled diamond, also fills its first shape with this color.
            if( endDecoration == 4 )
            {
                endShapes[0].setEndPointIndex( i );
            }
        }
    }

    private void updateStartShapes(int i)
    {
        if( startShapes != null )
        {
            for( int j = 0; j < startShapes.length; j++ )
            {
                startShapes[j].setStartPointIndex( i );
            }

            // As on the end side, only code 4 also passes the index to its first shape's
            // setEndPointIndex.
            if( startDecoration == 4 )
            {
                startShapes[0].setEndPointIndex( i );
            }
        }
    }

    public void setPaint(Paint newPaint)
    {
        // The line keeps a copy as its own line color, but the decoration shapes receive newPaint
        // itself.
        setLineColor(new ColorValue(newPaint.getColor()));
        // Only the decorations' line colors change here; fill colors chosen when they were built
        // stay as they were.
        applyStartPaint(newPaint);
        applyEndPaint(newPaint);    }

    private void applyEndPaint(Paint paint)
    {
        if( endShapes != null )
        {
            for( int i = 0; i < endShapes.length; i++ )
            {
                endShapes[i].setLineColor(paint);
            }
        }
    }

    private void applyStartPaint(Paint paint)
    {
        if( startShapes != null )
        {
            for( int i = 0; i < startShapes.length; i++ )
            {
                startShapes[i].setLineColor(paint);
            }
        }
    }

    public void setStrokeWidth(float s)
    {
        // Current decorations get the width here, and styleShape gives later ones this.lineWidth.
        super.setLineWidth( s );

        if( startShapes != null )
            for( int i = 0; i <startShapes.length; i++ )
            {
                startShapes[i].setLineWidth( s );
            }

        if( endShapes != null )
            for( int i = 0; i <endShapes.length; i++ )
            {
                endShapes[i].setLineWidth( s );
            }
    }

    public void setDashPhase(float p)
    {
        // styleShape copies no dash phase, so only shapes attached at this call receive p.
        super.setDashPhase( p );

        if( startShapes != null )
            for( int i = 0; i <startShapes.length; i++ )
            {
                startShapes[i].setDashPhase( p );
            }

        if( endShapes != null )
            for( int i = 0; i <endShapes.length; i++ )
            {
                endShapes[i].setDashPhase( p );
            }
    }

    public void setPattern(int i)
    {
        // The pattern value is stored as the layer of the line and of every current decoration;
        // styleShape gives later shapes getLayer().
        super.setLayer(i);

        if( startShapes != null )
            for( int j = 0; j < startShapes.length; j++ )
            {
                startShapes[j].setLayer(i);
            }

        if( endShapes != null )
        {
            for( int j = 0; j < endShapes.length; j++ )
            {
                endShapes[j].setLayer(i);
            }
        }
    }

    /** Creates a copy of the receiver.
     */
    public ShapeFigure copy()
    {
        // The copy rebuilds its decorations from the points and both codes. Of the other settings
        // only the line style is set here, and setLineStyle passes it on to the copy's new
        // decorations.
        DecoratedLine line = new DecoratedLine(points,
                                               startDecoration,
                                               endDecoration);
        line.setLineStyle(lineStyle);

        return line;
    }

    /** wingの長さを設定する。デフォルトは12。
     */
    public void setBarbLength(double value) {
        // Only stores the value. Existing wings keep their size until the decoration is rebuilt,
        // for example by setPoints or setDecoration.
        barbLength = value;
    }
}
