/*
 * Draws an icon notation for an action state: a body shape, extra arc, polyline and text parts,
 * and a name label, all placed from a ShapeDefinition whose points are fractions of the
 * presentation's width and height. setNotationName looks the definition up, and when the name
 * changes, rebuild detaches the old shape and parts and attaches new ones. refresh then lays
 * everything out from the presentation. The shape, the textItems list and the notation are shared
 * state: the shape's class and the list's order both follow the notation, and the place methods
 * cast to those classes.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

public class ActionStateLabelView extends Figure {

    /**
     * Source of location, size, depth, font and label text; it is read again on every refresh
     * rather than cached.
     */
    private ILabelPresentation presentation;
    /**
     * Body figure made by createShape; null until attachElements runs with a notation, and reset
     * to null by detachElements so the next attach builds a new one.
     */
    private ShapeFigure shape;
    /**
     * Figures for the notation's parts, in part order: item i-1 belongs to part i, which
     * updateTextPositions relies on when it casts each item.
     */
    private List textItems = new ArrayList();

    private BoxFigure canvas;
    private ActiveFigure labelObject;
    /**
     * Starts empty, so the first setNotationName with a non-empty name always counts as a change.
     */
    private String notationName = "";

    private ShapeDefinition notation;

    public ActionStateLabelView(ILabelPresentation presentation, BoxFigure canvas, ActiveFigure labelObject) {
        this.presentation = presentation;
        this.canvas = canvas;
        this.labelObject = labelObject;
    }

    public void setHighlighted(boolean value) {
        // Without a shape there is nothing to highlight; the refresh is skipped while no notation
        // is set, because layout reads it.
        if (shape != null) {
            shape.setHighlighted(value);
            if (notation != null) {
                refresh();
            }
        }
    }

    /**
     * True only for the icon notation type together with a name that ShapeDefinition knows; the
     * current notation is left unchanged.
     */
    public boolean isValidNotation(String notationName) {
        return presentation.getNotationType() == IJomtPresentation.NOTATION_ICON
                && ShapeDefinition.forName(notationName) != null;
    }

    public void setNotationName(String name) {
        // Names are compared ignoring case, so a name that differs only in case keeps the current
        // figures and only refreshes.
        if (!name.equalsIgnoreCase(notationName)) {
            notationName = name;
            notation = ShapeDefinition.forName(name);
            rebuild();
        }
        // Refresh runs even when the name is unchanged, so calling this also lays the figure out
        // again from the presentation.
        refresh();
    }

    /**
     * Order matters: shape and parts are placed before the canvas bounds and label, and
     * updateFormatting runs after updateOrder, so its canvas layer of 2 is the value left on the
     * canvas. updateShapeGeometry, updateTextPositions and updateText all read notation, so
     * refresh expects one to have been set.
     */
    public void refresh() {
        setDepth(presentation.getDepth());
        updateShapeGeometry();
        updateTextPositions();
        updateBounds();
        updateText();
        updateOrder();
        updateFormatting();
        applyStyle();
    }

    private void createTextItems() {
        // Cleared first so the list never mixes parts of two notations.
        textItems.clear();
        int count = notation.getPartCount();
        // Parts are numbered from 1; each arc, polyline or text part adds exactly one item,
        // keeping item i-1 matched to part i.
        for (int i = 1; i <= count; i++) {
            if (notation.isArc(i)) {
                ArcFigure figure = new ArcFigure();
                // The part style number is passed as the start point index here; for text parts it
                // instead picks the font weight below.
                figure.setStartPointIndex(notation.getPartStyle(i));
                figure.setZOrder(2);

                textItems.add(figure);
            }
            else if (notation.isPolyline(i)) {
                // The polyline gets as many empty points as the part defines, so placePolyline can
                // later overwrite them in place.
                PolylineFigure figure = new PolylineFigure(
                        createPoints(notation.getPartPoints(i).length));

                figure.setStartPointIndex(notation.getPartStyle(i));
                figure.setZOrder(2);

                textItems.add(figure);
            }
            else if (notation.isText(i)) {
                TextBlock text = new TextBlock();
                // Style 1 gives a plain font and any other style a bold one, at the part's own
                // size.
                if (notation.getPartStyle(i) == 1) {
                    text.setFont(new Font("TimesRoman", Font.PLAIN, notation.getPartSize(i)));
                }
                else {
                    text.setFont(new Font("TimesRoman", Font.BOLD, notation.getPartSize(i)));
                }
                text.setZOrder(2);

                textItems.add(text);
            }
        }
    }

    private void createShape() {
        // Guarded so an existing shape is kept; rebuild clears it first when the notation changes.
        if (shape == null) {
            // Create the display object
            if (notation.isRectangle()) {
                shape = new BodyShape();
            }
            else if (notation.isPolygon()) {
                shape = new PolygonFigure(createPoints(
                        notation.getShapePoints().length));
            }
            else if (notation.isRoundRect()) {
                shape = new RoundRectShape();
            }

            // Configure the display object
            shape.setFillStyle(5);

            shape.setFilled(true);
            // This line colour is replaced by updateFormatting on each refresh; the fill colour
            // comes from the notation and is set only here.
            shape.setLineColor(ColorSettings.getInstance().toPaint(getPrimaryColor()));
            shape.setFillColor(ColorSettings.getInstance().toPaint(notation.getFillColor()));
            shape.setMovable(false);
            shape.setVisible(true);
            shape.setLineStyle(ShapeFigure.SOLID);
            shape.setLineWidth(2);
            shape.setHandleSize(7);

        }
    }

    private void updateBounds() {
        Pnt2d loc = presentation.getLocation();
        // The canvas takes exactly the presentation's box: location (100, 50) and size 80 x 40
        // give bounds 100, 50, 80, 40.
        canvas.setBounds(loc.x, loc.y, presentation.getWidth(),presentation.getHeight());
    }

    /**
     * Returns count separate new points rather than shared ones, because the place methods change
     * each point in place with set.
     */
    private Pnt2d[] createPoints(int count) {
        Pnt2d[] results = new Pnt2d[count];
        for (int i = 0; i < count; i++)
            results[i] = new Pnt2d();
        return results;
    }


    public void updateFormatting() {
        // Configure the canvas.
        canvas.setLayer(2);

        // Configure the shape
        if (shape != null) {
            // The colour comes from ArrowStyleUtil for this presentation, so it overrides the
            // primary colour chosen in createShape.
            shape.setLineColor(ArrowStyleUtil.getLineColorValue(presentation));
        }

        // Configure the label.
        labelObject.setStartPointIndex(2);
        labelObject.setHandleStyle(2);
    }


    public void applyStyle() {
        // Configure the canvas.
        canvas.setLineWidth(1);

        // Configure the component.
        if (shape != null)
            shape.setLineWidth(2);

        // Configure the label.
        labelObject.setLineWidth(1);
    }

    public void updateOrder() {
        // Stacks the pieces relative to this figure's layer: with layer 10 the shape gets depth 9,
        // each part 8 and the label padding 6.
        int depth = getLayer();

        if (shape != null)
            shape.setDepth(depth - 1);

        for (ExtensionPointFigure text : (List<ExtensionPointFigure>) textItems) {
            text.setDepth(depth - 2);
        }

        labelObject.setPadding(depth - 4);

        canvas.setLayer(depth);
    }


    private void updateText() {
        // The label is enabled on every refresh, whichever layout follows.
        labelObject.setEnabled(true);
        if (notation.isTwoLine()) {
            updateTwoLineText();
        }
        else {
            updateSingleLineText();
        }
    }

    private void updateTwoLineText() {
        // points[0] is the label centre as fractions of the box and points[1].x is half the label
        // width as a fraction: box (100, 50, 80 x 40) with (0.5, 0.5) and 0.4 gives centre (140,
        // 70), w = 64 and left edge x = 108.
        Pnt2d[] points = notation.getLabelPoints();
        Pnt2d loc = presentation.getLocation();

        double x1 = loc.x + presentation.getWidth() * points[0].x;
        double y1 = loc.y + presentation.getHeight() * points[0].y;
        double width = ((IActionStatePresentation) presentation).getNameWidth();
        double height = 15;
        double w = presentation.getWidth() * points[1].x * 2;
        double x = x1 - w / 2;

        labelObject.setFont(presentation.getFont());
        labelObject.setTextValue(presentation.getLabel());
        labelObject.setName(presentation.getLabel());
        // A one-line name that fits gets a 15-pixel-high strip centred on y1 with alignment 1;
        // otherwise wrapping is on, alignment is 0, and the height comes from getNameHeight, still
        // centred on y1.
        if (fitsInShape(w)) {
            if (labelObject.isTextEmpty()) {
                labelObject.setWordWrap(false);
            }
            labelObject.setAlignment(1);
            labelObject.setBounds(x, y1 - height / 2, w, height);
        }
        else {
            if (!labelObject.isTextEmpty()) {
                labelObject.setWordWrap(true);
            }
            labelObject.setAlignment(0);
            height = ((IActionStatePresentation) presentation).getNameHeight();

            labelObject.setBounds(x, y1 - height / 2, w, height);
        }
    }


    public void updateSingleLineText() {
        // Used when the notation is not two-line: the label sits below the shape instead of inside
        // it.
        labelObject.setTextValue(presentation.getLabel());
        labelObject.setName(presentation.getName());
        labelObject.setFont(presentation.getFont());

        double width = ((IActionStatePresentation) presentation).getNameWidth();
        double height;
        // splitLines decides the height: one line uses 15 and alignment 1, while more lines use
        // getNameHeight and alignment 0.
        if (IconLoader.splitLines(presentation.getLabel()).length < 2) {
            height = 15;
            labelObject.setAlignment(1);
        }
        else {
            height = ((IActionStatePresentation) presentation).getNameHeight();
            labelObject.setAlignment(0);
        }
        // Centres the name's width under the box and starts 2 pixels below its bottom: x 100,
        // width 80 and name width 30 give x = 125.
        double x = presentation.getLocation().x + presentation.getWidth() / 2 - width / 2;
        double y = presentation.getMaxY() + 2;

        labelObject.setBounds(x, y, width, height);
    }

    private boolean fitsInShape(double shapeWidth) {
        // Any label with more than one line is treated as not fitting, whatever its width;
        // otherwise the name width must not exceed the shape width.
        if (IconLoader.splitLines(presentation.getLabel()).length > 1) {
            return false;
        }

        return ((IActionStatePresentation) presentation).getNameWidth() <= shapeWidth;
    }


    private void updateShapeGeometry() {
        // Configure the shape
        if (notation.isRectangle()) {
            placeRectangle((BodyShape) shape, notation.getShapePoints());
        }
        else if (notation.isPolygon()) {
            placePolygon((PolygonFigure) shape, notation.getShapePoints());
        }
        else if (notation.isRoundRect()) {
            placeSpline((RoundRectShape) shape, notation.getShapePoints());
        }
    }


    private void updateTextPositions() {

        int count = notation.getPartCount();
        for (int i = 1; i <= count; i++) {
            if (notation.isArc(i)) {
                // Parts are 1-based and items 0-based, hence i - 1.
                placeCurve((ArcFigure) textItems.get(i - 1),
                        notation.getPartPoints(i));
            }
            else if (notation.isPolyline(i)) {
                placePolyline((PolylineFigure) textItems.get(i - 1),
                        notation.getPartPoints(i));
            }
            else if (notation.isText(i)) {
                placeTextItem((TextBlock) textItems.get(i - 1),
                        notation.getPartText(i),
                        notation.getPartPoints(i));
            }
        }
    }


    private void placeTextItem(TextBlock text, String value, Pnt2d[] points) {
        Pnt2d loc = presentation.getLocation();
        // points[0] is the text centre as fractions; the text is centred on its measured width and
        // moved down by h / 3, that is 5 pixels.
        double x1 = presentation.getWidth() * points[0].x;
        double y1 = presentation.getHeight() * points[0].y;

        double h = 15;
        double w = TextMetrics.measureWidth(text.getFont(), value);
        double x = loc.x + x1 - w / 2;
        double y = loc.y + y1 + h / 3;

        text.setText(value);
        text.moveTo(x, y);
    }


    private void placePolyline(PolylineFigure poly, Pnt2d[] points) {
        Pnt2d loc = presentation.getLocation();
        double w = presentation.getWidth();
        double h = presentation.getHeight();
        Pnt2d[] polyPoints = poly.getPoints();
        for (int i = 0; i < polyPoints.length; i++) {
            // Iterates over the figure's own points, created with the part's point count, and
            // scales each fraction: x 100, width 80 and fraction 0.25 give 120.
            polyPoints[i].set(loc.x + w * points[i].x,
                    loc.y + h * points[i].y);
        }
        poly.setPoints(polyPoints);

    }


    private void placeCurve(ArcFigure arc, Pnt2d[] points) {
        Pnt2d loc = presentation.getLocation();
        double w = presentation.getWidth();
        double h = presentation.getHeight();
        // points[0] and points[1] are the top-left and bottom-right corners as fractions, so width
        // 80 with x fractions 0.25 and 0.75 gives an arc 40 wide; points[2] holds start and
        // extent, passed through unscaled.
        arc.setLocation(loc.x + w * points[0].x, loc.y + h * points[0].y);
        arc.setWidth(w * (points[1].x - points[0].x));
        arc.setHeight(h * (points[1].y - points[0].y));
        arc.setStart(points[2].x);
        arc.setExtent(points[2].y);
    }


    private void placeSpline(RoundRectShape spline, Pnt2d[] points) {
        Pnt2d loc = presentation.getLocation();
        double w = presentation.getWidth();
        double h = presentation.getHeight();

        // Like placeRectangle, but points[2] gives the corner arc width and height as fractions of
        // the box size.
        spline.setBoundsWithArc(loc.x + w * points[0].x, loc.y + h
                * points[0].y, w * (points[1].x - points[0].x), h
                * (points[1].y - points[0].y), w * points[2].x, h
                * points[2].y);
    }


    private void placePolygon(PolygonFigure polygon, Pnt2d[] points) {
        Pnt2d loc = presentation.getLocation();
        double w = presentation.getWidth();
        double h = presentation.getHeight();
        Pnt2d[] polyPoints = polygon.getPoints();
        // Same scaling as placePolyline, applied to the polygon made in createShape.
        for (int i = 0; i < polyPoints.length; i++) {
            polyPoints[i].set(loc.x + w * points[i].x,
                    loc.y + h * points[i].y);
        }
        polygon.setPoints(polyPoints);

    }


    private void placeRectangle(BodyShape box, Pnt2d[] points) {
        Pnt2d loc = presentation.getLocation();
        double w = presentation.getWidth();
        double h = presentation.getHeight();
        box.moveTo(loc.x + w * points[0].x, loc.y + h * points[0].y);
        box.setWidth(w * (points[1].x - points[0].x));
        box.setHeight(h * (points[1].y - points[0].y));
    }


    private void rebuild() {
        // Detach must run first: attachElements does nothing while a shape exists, so without it
        // the old notation's figures would stay.
        detachElements();
        attachElements();
    }

    public void attachElements() {
        // With no notation nothing can be built; a later name change calls this again through
        // rebuild.
        if (notation == null) {
            return;
        }
        if (shape == null) {
            createShape();
            addChild(shape);
            // The shape is registered as a listener on the canvas; detachElements removes the same
            // registration.
            canvas.addFigureListener((FigureListener) shape);

            createTextItems();
            for (ExtensionPointFigure text : (List<ExtensionPointFigure>) textItems) {
                addChild(text);
            }
        }
    }

    public void detachElements() {
        // Everything is keyed on the shape: with no shape nothing is detached, and the part list
        // is emptied only along with it.
        if (shape != null) {
            canvas.removeFigureListener((FigureListener) shape);
            removeChild(shape);
            shape = null;

            for (ExtensionPointFigure ext : (List<ExtensionPointFigure>) textItems) {
                removeChild(ext);
            }
            textItems.clear();
        }
    }

}
