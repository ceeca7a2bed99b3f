/*
 * Draws the marker for an ER subtype relationship in one of four shapes, chosen by whether the
 * diagram notation is "IDEF1X" and whether the relationship is conclusive. The constructor creates
 * only the child figures that variant needs; refresh then places them relative to the presentation
 * rectangle, assigns depths and applies line styles. Every method repeats the same notation and
 * conclusiveness test to reach the matching fields, so those two properties must stay as they were
 * at construction. The IDEF1X variants use a circle over a horizontal line, and the other variants
 * use a half-circle arc with its diameter drawn.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;

import java.awt.geom.Arc2D;

public class SubtypeRelationFigure extends ExtensionPointFigure {

    private BodyShape circle;
    private ArcFigure arc;

    /**
     * The box that fills the 5-unit band under the circle in the IDEF1X conclusive variant; it is
     * created and styled there only.
     */
    private BoxFigure triangle;

    private PolylineFigure baseLine;
    private PolylineFigure innerLine;
    private PolylineFigure sideLine;

    public IERSubtypeRelationshipPresentation presentation;

    /**
     * Creates one shape set: IDEF1X conclusive gets circle, baseLine, triangle and innerLine;
     * IDEF1X otherwise gets circle and baseLine; other notations conclusive get arc, baseLine,
     * innerLine and sideLine; otherwise arc and baseLine. Fields of the sets that are not chosen
     * stay null.
     */
    public SubtypeRelationFigure(IERSubtypeRelationshipPresentation presentation) {
        this.presentation = presentation;
        if("IDEF1X".equals(((UERDiagram) presentation.getDiagram()).getNotation())) {
            if(((ERSubtypeRelationship) presentation.getModel()).isConclusive()) {
                this.createIdef1xConclusiveShapes();
            } else {
                this.createIdef1xShapes();
            }
        } else {
            if(((ERSubtypeRelationship) presentation.getModel()).isConclusive()) {
                this.createUmlConclusiveShapes();
            } else {
                this.createUmlShapes();
            }
        }
    }

    /**
     * Positions the shapes from the rectangle's top-left corner, then reapplies the current depth
     * to the children, then the style, following the same four-way choice as the constructor.
     */
    public void refresh() {

        Pnt2d location = new Pnt2d(presentation.getRect().getLocation().x,presentation.getRect().getLocation().y);
        if("IDEF1X".equals(((UERDiagram) presentation.getDiagram()).getNotation())) {
            if(((ERSubtypeRelationship) presentation.getModel()).isConclusive()) {
                this.layoutIdef1xConclusive(location);
            } else {
                this.layoutIdef1xShapes(location);
            }
        } else {
            if(((ERSubtypeRelationship) presentation.getModel()).isConclusive()) {
                this.layoutUmlConclusive(location);
            } else {
                this.layoutUmlShapes(location);
            }
        }

        this.layoutFigures(getDepth());
        this.applyStyle();
    }

    /**
     * Non-IDEF1X variants style only the arc; the plain lines are not styled here.
     */
    public void applyStyle() {
        if("IDEF1X".equals(((UERDiagram) presentation.getDiagram()).getNotation())) {
            if(((ERSubtypeRelationship) presentation.getModel()).isConclusive()) {
                this.applyCircleStyle();
                this.applyTriangleStyle();
            } else {
                this.applyCircleStyle();
            }
        } else {
            this.applyArcStyle();
        }
    }

    /**
     * The line color is replaced only when ArrowStyleUtil returns one, so a null result keeps the
     * arc's existing color.
     */
    private void applyArcStyle() {
        arc.setLineWidth(2);
        Paint linePaint = ArrowStyleUtil.getLineColor(presentation);
        if (linePaint != null) {
            arc.setLineColor(linePaint);
        }
        arc.setLineStyle(2);
        arc.setHandleSize(7);
    }

    /**
     * Fill and outline take the same background preference color, so the box blends with the
     * diagram background between the two lines.
     */
    private void applyTriangleStyle() {
        Paint paint = AppContext.viewPreferences.getColorWithDefault("uml.color.background");
        triangle.setFillColor(paint);
        triangle.setLineColor(paint);
        triangle.setLineStyle(2);
        triangle.setHandleSize(7);
    }

    private void applyCircleStyle() {
        circle.setLineWidth(2);
        Paint linePaint = ArrowStyleUtil.getLineColor(presentation);
        if (linePaint != null) {
            circle.setLineColor(linePaint);
        }
        circle.setLineStyle(2);
        circle.setHandleSize(7);
    }

    public void setLineWidth(int lineWidth) {
        super.setLineWidth(lineWidth);
    }

    /**
     * Applies the width to each outlined part of the current variant; the IDEF1X triangle is left
     * out.
     */
    public void setStrokeWidth(int width) {
        if("IDEF1X".equals(((UERDiagram) presentation.getDiagram()).getNotation())) {
            if(((ERSubtypeRelationship) presentation.getModel()).isConclusive()) {
                circle.setLineWidth(width);
                baseLine.setLineWidth(width);
                innerLine.setLineWidth(width);
            } else {
                circle.setLineWidth(width);
                baseLine.setLineWidth(width);
            }
        } else {
            if(((ERSubtypeRelationship) presentation.getModel()).isConclusive()) {
                arc.setLineWidth(width);
                baseLine.setLineWidth(width);
                innerLine.setLineWidth(width);
                sideLine.setLineWidth(width);
            } else {
                arc.setLineWidth(width);
                baseLine.setLineWidth(width);
            }
        }
    }

    /**
     * Sends the size to the same line-width setters, on the same parts, as setStrokeWidth.
     */
    public void setArrowSize(int size) {
        if("IDEF1X".equals(((UERDiagram) presentation.getDiagram()).getNotation())) {
            if(((ERSubtypeRelationship) presentation.getModel()).isConclusive()) {
                circle.setLineWidth(size);
                baseLine.setLineWidth(size);
                innerLine.setLineWidth(size);

            } else {
                circle.setLineWidth(size);
                baseLine.setLineWidth(size);
            }
        } else {
            if(((ERSubtypeRelationship) presentation.getModel()).isConclusive()) {
                arc.setLineWidth(size);
                baseLine.setLineWidth(size);
                innerLine.setLineWidth(size);
                sideLine.setLineWidth(size);
            } else {
                arc.setLineWidth(size);
                baseLine.setLineWidth(size);
            }
        }
    }

    /**
     * The 20x20 circle is centered on the rectangle's middle and starts at its top; the 25x5 box
     * is centered the same way just below the circle, at top + 20.
     */
    private void createIdef1xConclusiveShapes() {
        circle = new BodyShape(presentation.getRect().getCenterX() - 10.0,
                presentation.getRect().getLocation().y, 20.0, 20.0);
        circle.setLayer(1);
        circle.setFilled(true);
        addChild(circle);

        baseLine = new PolylineFigure();
        baseLine.setLayer(1);
        addChild(baseLine);

        triangle = new BoxFigure();
        triangle.setLocation(presentation.getRect().getCenterX() - 12.5,
                presentation.getRect().getLocation().y + 20.0);
        triangle.setWidth(25.0);
        triangle.setHeight(5.0);
        triangle.setLayer(1);
        triangle.setFilled(true);
        addChild(triangle);

        innerLine = new PolylineFigure();
        innerLine.setLayer(1);
        addChild(innerLine);
    }

    private void createIdef1xShapes() {
        circle = new BodyShape(presentation.getRect().getCenterX() - 10.0,
                presentation.getRect().getLocation().y, 20.0, 20.0);
        circle.setLayer(1);
        circle.setFilled(true);
        addChild(circle);

        baseLine = new PolylineFigure();
        baseLine.setLayer(1);
        addChild(baseLine);
    }

    /**
     * The arc is bounded by a 20x20 square at the rectangle's top-left; with start 0, extent 180
     * and OPEN closure it is the half above that square's middle.
     */
    private void createUmlConclusiveShapes() {
        arc = new ArcFigure(presentation.getRect().getLocation().x,
                presentation.getRect().getLocation().y, 20.0, 20.0, 0.0, 180.0, Arc2D.OPEN);
        arc.setLayer(1);
        arc.setFilled(true);
        addChild(arc);

        baseLine = new PolylineFigure();
        baseLine.setLayer(1);
        addChild(baseLine);

        innerLine = new PolylineFigure();
        innerLine.setLayer(1);
        addChild(innerLine);

        sideLine = new PolylineFigure();
        sideLine.setLayer(1);
        addChild(sideLine);

    }

    private void createUmlShapes() {
        arc = new ArcFigure(presentation.getRect().getLocation().x,
                presentation.getRect().getLocation().y, 20.0, 20.0, 0.0, 180.0, Arc2D.OPEN);
        arc.setLayer(1);
        arc.setFilled(true);
        addChild(arc);

        baseLine = new PolylineFigure();
        baseLine.setLayer(1);
        addChild(baseLine);
    }

    /**
     * The 20-wide circle sits 2.5 in from the left, so it is centered over the 25-wide lines;
     * baseLine lies at the circle's bottom (y + 20) and innerLine 5 below it. Example: at (0,0)
     * the circle spans x 2.5 to 22.5, baseLine runs along y = 20 and innerLine along y = 25, both
     * from x = 0 to x = 25.
     */
    private void layoutIdef1xConclusive(Pnt2d location) {
        circle.setLocation(location.x + 2.5, location.y);
        Pnt2d begin = new Pnt2d();
        Pnt2d end = new Pnt2d();
        begin.x = location.x;
        begin.y = location.y + 20.0;
        end.x = location.x + 25.0;
        end.y = begin.y;
        baseLine.setPoints(new Pnt2d[]{begin, end});

        begin = new Pnt2d();
        end = new Pnt2d();
        begin.x = location.x;
        begin.y = location.y + 20.0 + 5.0;
        end.x = location.x + 25.0;
        end.y = begin.y;
        innerLine.setPoints(new Pnt2d[]{begin, end});
    }

    private void layoutIdef1xShapes(Pnt2d location) {
        circle.setLocation(location.x + 2.5, location.y);
        Pnt2d begin = new Pnt2d();
        Pnt2d end = new Pnt2d();
        begin.x = location.x;
        begin.y = location.y + 20.0;
        end.x = location.x + 25.0;
        end.y = begin.y;
        baseLine.setPoints(new Pnt2d[]{begin, end});
    }

    /**
     * baseLine runs through the middle of the arc's 20x20 box at y + 10, forming the half-circle's
     * diameter.
     */
    private void layoutUmlConclusive(Pnt2d location) {
        arc.setLocation(location.x, location.y);
        Pnt2d begin = new Pnt2d();
        Pnt2d end = new Pnt2d();
        begin.x = location.x;
        begin.y = location.y + 10.0;
        end.x = location.x + 20.0;
        end.y = location.y + 10.0;
        baseLine.setPoints(new Pnt2d[]{begin, end});

        // the two crossing lines reach up to the height of an equilateral triangle on a 10-wide base
        begin = new Pnt2d();
        end = new Pnt2d();
        // Example at (0,0): 20·√3/4 ≈ 8.66, so innerLine runs from (5, 1.34) to (15, 10) and
        // sideLine mirrors it from (15, 1.34) to (5, 10); the two meet at (10, about 5.67).
        begin.x = location.x + 5.0;
        begin.y = location.y + 10.0 - 20.0 * Math.sqrt(3) / 4.0;
        end.x = location.x + 15.0;
        end.y = location.y + 10.0;
        innerLine.setPoints(new Pnt2d[]{begin, end});

        begin = new Pnt2d();
        end = new Pnt2d();
        begin.x = location.x + 15.0;
        begin.y = location.y + 10.0 - 20.0 * Math.sqrt(3) / 4.0;
        end.x = location.x + 5.0;
        end.y = location.y + 10.0;
        sideLine.setPoints(new Pnt2d[]{begin, end});
    }

    private void layoutUmlShapes(Pnt2d location) {
        arc.setLocation(location.x, location.y);
        Pnt2d begin = new Pnt2d();
        Pnt2d end = new Pnt2d();
        begin.x = location.x;
        begin.y = location.y + 10.0;
        end.x = location.x + 20.0;
        end.y = location.y + 10.0;
        baseLine.setPoints(new Pnt2d[]{begin, end});
    }

    /**
     * The figure keeps the given depth, the circle, arc or triangle go one below it and every
     * polyline goes two below it.
     */
    private void layoutFigures(int depth) {
        UERDiagram diagram = (UERDiagram) presentation.getDiagram();
        setDepth(depth);

        if("IDEF1X".equals(diagram.getNotation())) {
            if(((ERSubtypeRelationship) presentation.getModel()).isConclusive()) {
                circle.setDepth(depth - 1);
                baseLine.setDepth(depth - 2);
                triangle.setDepth(depth - 1);
                innerLine.setDepth(depth - 2);
            } else {
                circle.setDepth(depth - 1);
                baseLine.setDepth(depth - 2);
            }
        } else {
            if(((ERSubtypeRelationship) presentation.getModel()).isConclusive()) {
                arc.setDepth(depth - 1);
                baseLine.setDepth(depth - 2);
                innerLine.setDepth(depth - 2);
                sideLine.setDepth(depth - 2);
            } else {
                arc.setDepth(depth - 1);
                baseLine.setDepth(depth - 2);
            }
        }
    }
}
