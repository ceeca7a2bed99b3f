package JP.co.obnevio.caddies.golf.emf;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.ByteArrayOutputStream;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A Graphics2D that records what is drawn on it as an enhanced Windows metafile (EMF). Lines,
 * rectangles, ellipses, polygons and other outlines, text and images become EMF drawing records
 * in device units (a unit is a pixel at 96 dpi), the picture reaching from (0, 0) to the size of
 * the bounds it is made with. Colours other than a solid colour are drawn in their first colour;
 * clipping and transparency are not recorded. getEMFOutputStream gives the whole metafile: the
 * header, the records and the end-of-file record.
 */
public class EMFGraphics2D extends Graphics2D {

    // record types (MS-EMF RecordType)
    private static final int EMR_HEADER = 1;
    /**
     * These are EMF record type numbers, and readers decode each record by them.
     */
    private static final int EMR_POLYGON = 3;
    private static final int EMR_POLYLINE = 4;
    private static final int EMR_POLYPOLYGON = 8;
    private static final int EMR_EOF = 14;
    private static final int EMR_SETMAPMODE = 17;
    private static final int EMR_SETBKMODE = 18;
    private static final int EMR_SETPOLYFILLMODE = 19;
    private static final int EMR_SETTEXTALIGN = 22;
    private static final int EMR_SETTEXTCOLOR = 24;
    private static final int EMR_MOVETOEX = 27;
    private static final int EMR_SELECTOBJECT = 37;
    private static final int EMR_CREATEPEN = 38;
    private static final int EMR_CREATEBRUSHINDIRECT = 39;
    private static final int EMR_DELETEOBJECT = 40;
    private static final int EMR_ELLIPSE = 42;
    private static final int EMR_RECTANGLE = 43;
    private static final int EMR_LINETO = 54;
    private static final int EMR_STRETCHDIBITS = 81;
    private static final int EMR_EXTCREATEFONTINDIRECTW = 82;
    private static final int EMR_EXTTEXTOUTW = 84;

    /**
     * Stock objects carry the high bit, so selecting one needs no created object and no table
     * slot.
     */
    private static final int NULL_BRUSH = 0x80000005;
    private static final int NULL_PEN = 0x80000008;

    /** Object table slots of the pen, the brush and the font (slot 0 is the metafile's own). */
    private static final int PEN = 1;
    private static final int BRUSH = 2;
    private static final int FONT = 3;

    /** 0.01 mm in a device unit at 96 dpi. */
    private static final double FRAME_UNIT = 2540.0 / 96.0;

    /**
     * The records and the device context state that all graphics made from one metafile share.
     */
    private static class Records {
        /**
         * A graphics and every copy made by create write to this one stream and share the object
         * slots, so the object keys and the selected markers are kept here and not in each
         * graphics.
         */
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * Counts the records after the header; the header and the end-of-file record are not
         * included.
         */
        int count = 0;
        int width;
        int height;
        /**
         * The key of the object now in its slot, or null before the first one is made.
         */
        String pen = null;
        String brush = null;
        String font = null;
        /**
         * -1 is never a colour reference, since those fit in 24 bits, so the first text always
         * writes its colour.
         */
        int textColor = -1;
        /**
         * 0 means that nothing is known to be selected, which forces the next select.
         */
        int selectedPen = 0;
        int selectedBrush = 0;
    }

    private final Records records;

    private AffineTransform transform = new AffineTransform();
    private Color color = Color.BLACK;
    private Paint paint = Color.BLACK;
    private Color background = Color.WHITE;
    private Stroke stroke = new BasicStroke();
    private Font font = new Font("Dialog", Font.PLAIN, 12);
    private Composite composite = AlphaComposite.SrcOver;
    private RenderingHints hints = defaultHints();
    /** The clip in device space, or null. */
    private Shape clip = null;

    /**
     * @param bounds the area of the diagram that the picture shows; the drawing arrives already
     *            moved to (0, 0), so the picture takes the width and height of the bounds
     */
    public EMFGraphics2D(Rectangle bounds) {
        records = new Records();
        // At least 1, so the inclusive bound width - 1 is never negative; a width of 0 gives a
        // picture one unit wide.
        records.width = Math.max(1, bounds.width);
        records.height = Math.max(1, bounds.height);
        // These modes are set once, before any drawing record, and hold for every graphics made
        // from this one.
        record(EMR_SETMAPMODE, new int[] { 1 }); // MM_TEXT
        record(EMR_SETBKMODE, new int[] { 1 }); // TRANSPARENT
        record(EMR_SETPOLYFILLMODE, new int[] { 2 }); // WINDING
        record(EMR_SETTEXTALIGN, new int[] { 24 }); // TA_BASELINE | TA_LEFT
    }

    private EMFGraphics2D(EMFGraphics2D parent) {
        records = parent.records;
        transform = new AffineTransform(parent.transform);
        color = parent.color;
        paint = parent.paint;
        background = parent.background;
        stroke = parent.stroke;
        font = parent.font;
        composite = parent.composite;
        // The copy shares the records and the object slots but has its own transform, colours and
        // hints, so changes in the copy do not reach the parent.
        hints = (RenderingHints) parent.hints.clone();
        clip = parent.clip;
    }

    /**
     * The metafile as drawn so far: the header, the drawing records and the end-of-file record.
     */
    public ByteArrayOutputStream getEMFOutputStream() {
        // The header is built only now because it holds the total size and the record count. A
        // later call after more drawing gives a longer metafile.
        byte[] body = records.out.toByteArray();
        // 108 bytes: the fields below, up to the size in micrometres, with no description and no
        // pixel format.
        int headerSize = 108;
        int eofSize = 20;
        Buffer header = new Buffer();
        header.putInt(EMR_HEADER);
        header.putInt(headerSize);
        // Bounds in device units and Frame in 0.01 mm, both inclusive.
        header.putInt(0);
        header.putInt(0);
        header.putInt(records.width - 1);
        header.putInt(records.height - 1);
        header.putInt(0);
        header.putInt(0);
        // In 0.01 mm, a width of 100 units is round(100 * 26.458) - 1 = 2645.
        header.putInt((int) Math.round(records.width * FRAME_UNIT) - 1);
        header.putInt((int) Math.round(records.height * FRAME_UNIT) - 1);
        header.putInt(0x464D4520); // " EMF"
        header.putInt(0x00010000);
        header.putInt(headerSize + body.length + eofSize);
        // Plus 2 for the header and the end-of-file record.
        header.putInt(records.count + 2);
        header.putShort(4); // handles: the metafile, pen, brush and font
        header.putShort(0);
        header.putInt(0); // no description
        header.putInt(0);
        header.putInt(0); // no palette
        // the reference device: 1920 x 1080 pixels at 96 dpi
        header.putInt(1920);
        header.putInt(1080);
        // The same device in millimetres: 1920 / 96 inches is 508 mm, and 1080 / 96 inches is
        // 285.75 mm, rounded to 286.
        header.putInt(508);
        header.putInt(286);
        header.putInt(0); // no pixel format
        header.putInt(0);
        header.putInt(0); // no OpenGL records
        // The same again in micrometres, without rounding: 508000 by 285750.
        header.putInt(508000);
        header.putInt(285750);

        ByteArrayOutputStream emf = new ByteArrayOutputStream();
        emf.write(header.bytes(), 0, header.size());
        emf.write(body, 0, body.length);
        Buffer eof = new Buffer();
        eof.putInt(EMR_EOF);
        eof.putInt(eofSize);
        // No palette entries. 16 is the palette offset within the record, and the record size is
        // repeated as the last field.
        eof.putInt(0);
        eof.putInt(16);
        eof.putInt(eofSize);
        emf.write(eof.bytes(), 0, eof.size());
        return emf;
    }

    // ---- records

    /** A little-endian byte buffer for one record. */
    private static class Buffer extends ByteArrayOutputStream {
        /**
         * Low byte first. write keeps only the low 8 bits of its argument, so no masking is
         * needed.
         */
        void putInt(int v) {
            write(v);
            write(v >> 8);
            write(v >> 16);
            write(v >> 24);
        }

        void putShort(int v) {
            write(v);
            write(v >> 8);
        }

        byte[] bytes() {
            // This is the internal array, which can be longer than the data; only the first size()
            // bytes are valid, and every caller passes size().
            return buf;
        }
    }

    private void record(int type, int[] values) {
        Buffer b = new Buffer();
        for (int i = 0; i < values.length; i++) {
            b.putInt(values[i]);
        }
        record(type, b);
    }

    private void record(int type, Buffer data) {
        // A record must be a multiple of 4 bytes long; the zeros pad the data, and the size
        // written below counts them.
        while (data.size() % 4 != 0) {
            data.write(0);
        }
        Buffer b = new Buffer();
        b.putInt(type);
        // The size includes the 8 bytes of the type and the size themselves.
        b.putInt(8 + data.size());
        records.out.write(b.bytes(), 0, b.size());
        records.out.write(data.bytes(), 0, data.size());
        records.count++;
    }

    private static int colorRef(Color c) {
        // COLORREF order is 0x00BBGGRR, so red (255, 0, 0) gives 0x0000FF. Alpha is dropped.
        return (c.getBlue() << 16) | (c.getGreen() << 8) | c.getRed();
    }

    private Color drawingColor() {
        // Only a Color or the first colour of a GradientPaint can be drawn; any other paint falls
        // back to the last colour set.
        if (paint instanceof Color) {
            return (Color) paint;
        }
        if (paint instanceof GradientPaint) {
            return ((GradientPaint) paint).getColor1();
        }
        return color;
    }

    private double scale() {
        // One length scale for the transform: scale(2, 2) has a determinant of 4 and gives 2,
        // while scale(2, 0.5) gives 1. Pen widths and font heights are multiplied by it.
        return Math.sqrt(Math.abs(transform.getDeterminant()));
    }

    /**
     * Writes only the records needed: a pen is created when its style, width or colour changes,
     * and selected only when it is not already selected.
     */
    private void selectPen(boolean none) {
        if (none) {
            if (records.selectedPen != NULL_PEN) {
                record(EMR_SELECTOBJECT, new int[] { NULL_PEN });
                records.selectedPen = NULL_PEN;
            }
            return;
        }
        int style = 0; // PS_SOLID
        float lineWidth = 1.0F;
        if (stroke instanceof BasicStroke) {
            BasicStroke bs = (BasicStroke) stroke;
            lineWidth = bs.getLineWidth();
            float[] dash = bs.getDashArray();
            if (dash != null && dash.length > 0) {
                // A first dash longer than 3 line widths counts as a dash, and anything shorter as
                // dots: at width 1, [5, 3] is a dash and [2, 2] is dots.
                style = dash[0] > 3 * Math.max(lineWidth, 1.0F) ? 1 : 2; // PS_DASH : PS_DOT
            }
        }
        int width = (int) Math.round(lineWidth * scale());
        int ref = colorRef(drawingColor());
        String key = style + "/" + width + "/" + ref;
        if (!key.equals(records.pen)) {
            // The old pen is deselected before it is deleted, because GDI does not delete an
            // object while it is selected.
            if (records.pen != null) {
                record(EMR_SELECTOBJECT, new int[] { NULL_PEN });
                record(EMR_DELETEOBJECT, new int[] { PEN });
            }
            record(EMR_CREATEPEN, new int[] { PEN, style, width, 0, ref });
            records.pen = key;
            // The new pen is not selected yet, so the select below always follows.
            records.selectedPen = 0;
        }
        if (records.selectedPen != PEN) {
            record(EMR_SELECTOBJECT, new int[] { PEN });
            records.selectedPen = PEN;
        }
    }

    /**
     * Works as selectPen does, for a solid brush keyed by its colour alone.
     */
    private void selectBrush(boolean none) {
        if (none) {
            if (records.selectedBrush != NULL_BRUSH) {
                record(EMR_SELECTOBJECT, new int[] { NULL_BRUSH });
                records.selectedBrush = NULL_BRUSH;
            }
            return;
        }
        int ref = colorRef(drawingColor());
        String key = String.valueOf(ref);
        if (!key.equals(records.brush)) {
            if (records.brush != null) {
                record(EMR_SELECTOBJECT, new int[] { NULL_BRUSH });
                record(EMR_DELETEOBJECT, new int[] { BRUSH });
            }
            record(EMR_CREATEBRUSHINDIRECT, new int[] { BRUSH, 0, ref, 0 }); // BS_SOLID
            records.brush = key;
            records.selectedBrush = 0;
        }
        if (records.selectedBrush != BRUSH) {
            record(EMR_SELECTOBJECT, new int[] { BRUSH });
            records.selectedBrush = BRUSH;
        }
    }

    private void selectFont(int height) {
        String face = font.getFamily();
        // Java's logical font names are not real faces, so they are mapped to common ones; other
        // families pass unchanged.
        if (face.equals("Dialog") || face.equals("DialogInput") || face.equals("SansSerif")) {
            face = "Arial";
        } else if (face.equals("Serif")) {
            face = "Times New Roman";
        } else if (face.equals("Monospaced")) {
            face = "Courier New";
        }
        // The key holds the scaled height, so the same font drawn at another scale makes a new
        // font object.
        String key = face + "/" + height + "/" + font.getStyle();
        if (key.equals(records.font)) {
            return;
        }
        if (records.font != null) {
            record(EMR_DELETEOBJECT, new int[] { FONT });
        }
        Buffer b = new Buffer();
        b.putInt(FONT);
        b.putInt(-height); // the character height
        b.putInt(0);
        b.putInt(0);
        b.putInt(0);
        b.putInt(font.isBold() ? 700 : 400);
        b.write(font.isItalic() ? 1 : 0);
        b.write(0); // underline
        b.write(0); // strike out
        b.write(1); // DEFAULT_CHARSET
        // Four one-byte fields are written as a single zero int, which keeps the face name at
        // offset 28 of the font data.
        b.putInt(0); // precisions, quality, pitch and family
        for (int i = 0; i < 32; i++) {
            // The face takes 32 UTF-16 units, of which at most 31 are kept so that a terminating
            // zero always follows; a 40-character name is cut to 31.
            b.putShort(i < face.length() && i < 31 ? face.charAt(i) : 0);
        }
        record(EMR_EXTCREATEFONTINDIRECTW, b);
        record(EMR_SELECTOBJECT, new int[] { FONT });
        records.font = key;
    }

    private static int[] box(Rectangle2D r) {
        // The corners are rounded separately, so a rectangle from 0.4 to 10.6 becomes 0 to 11.
        return new int[] { (int) Math.round(r.getMinX()), (int) Math.round(r.getMinY()),
                (int) Math.round(r.getMaxX()), (int) Math.round(r.getMaxY()) };
    }

    /** Whether the transform keeps rectangles upright. */
    private boolean upright() {
        // A rectangle or ellipse record can only be axis aligned, so rotations and general
        // transforms are excluded. Scaling, flips and translation keep the shape upright.
        return (transform.getType() & (AffineTransform.TYPE_GENERAL_ROTATION
                | AffineTransform.TYPE_QUADRANT_ROTATION | AffineTransform.TYPE_GENERAL_TRANSFORM)) == 0;
    }

    /**
     * Writes a rectangle or an ellipse as its own record when the transform keeps it upright.
     */
    private boolean writeBox(Shape s, boolean filled) {
        // A false result sends the shape down the outline path instead.
        int type;
        if (s instanceof Rectangle2D) {
            type = EMR_RECTANGLE;
        } else if (s instanceof Ellipse2D) {
            type = EMR_ELLIPSE;
        } else {
            return false;
        }
        if (!upright()) {
            return false;
        }
        // Under an upright transform these bounds are exactly the corners of the box.
        int[] r = box(transform.createTransformedShape(s).getBounds2D());
        if (filled) {
            // without a pen GDI leaves out the right and bottom edge
            r[2]++;
            r[3]++;
        }
        record(type, r);
        return true;
    }

    /** The outlines of a shape in device space, each a list of points and whether it is closed. */
    private List outlines(Shape s, List closedFlags) {
        List result = new ArrayList();
        List points = null;
        // The flattening iterator turns curves into lines within 0.25 device units, so only move,
        // line and close segments arrive.
        PathIterator it = s.getPathIterator(transform, 0.25);
        double[] c = new double[6];
        while (!it.isDone()) {
            int seg = it.currentSegment(c);
            if (seg == PathIterator.SEG_MOVETO) {
                // A new move ends the outline before it as an open one. Outlines of fewer than 2
                // points are dropped.
                if (points != null && points.size() > 1) {
                    result.add(points);
                    closedFlags.add(Boolean.FALSE);
                }
                points = new ArrayList();
                points.add(new int[] { (int) Math.round(c[0]), (int) Math.round(c[1]) });
            } else if (seg == PathIterator.SEG_LINETO) {
                // A line with no open outline starts a new one at its end point.
                if (points == null) {
                    points = new ArrayList();
                }
                points.add(new int[] { (int) Math.round(c[0]), (int) Math.round(c[1]) });
            } else if (seg == PathIterator.SEG_CLOSE) {
                if (points != null && points.size() > 1) {
                    result.add(points);
                    closedFlags.add(Boolean.TRUE);
                }
                points = null;
            }
            it.next();
        }
        if (points != null && points.size() > 1) {
            result.add(points);
            closedFlags.add(Boolean.FALSE);
        }
        return result;
    }

    private static void putBounds(Buffer b, List outlines) {
        // Only ever called with outlines that hold points; on an empty list the bounds would be
        // the int extremes.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < outlines.size(); i++) {
            List points = (List) outlines.get(i);
            for (int j = 0; j < points.size(); j++) {
                int[] p = (int[]) points.get(j);
                minX = Math.min(minX, p[0]);
                minY = Math.min(minY, p[1]);
                maxX = Math.max(maxX, p[0]);
                maxY = Math.max(maxY, p[1]);
            }
        }
        b.putInt(minX);
        b.putInt(minY);
        b.putInt(maxX);
        b.putInt(maxY);
    }

    private static void putPoints(Buffer b, List points) {
        for (int j = 0; j < points.size(); j++) {
            int[] p = (int[]) points.get(j);
            b.putInt(p[0]);
            b.putInt(p[1]);
        }
    }

    private void writePoly(int type, List points) {
        List one = new ArrayList();
        one.add(points);
        Buffer b = new Buffer();
        putBounds(b, one);
        // Layout: the bounds, the point count, then the x, y pairs.
        b.putInt(points.size());
        putPoints(b, points);
        record(type, b);
    }

    // ---- Graphics2D: drawing

    public void draw(Shape s) {
        // Other strokes have no pen form, so their outline is filled instead.
        if (!(stroke instanceof BasicStroke)) {
            fill(stroke.createStrokedShape(s));
            return;
        }
        // The pen is selected before the branch because lines use it too.
        selectPen(false);
        if (s instanceof Line2D) {
            Line2D line = (Line2D) s;
            double[] p = { line.getX1(), line.getY1(), line.getX2(), line.getY2() };
            transform.transform(p, 0, p, 0, 2);
            record(EMR_MOVETOEX, new int[] { (int) Math.round(p[0]), (int) Math.round(p[1]) });
            record(EMR_LINETO, new int[] { (int) Math.round(p[2]), (int) Math.round(p[3]) });
            return;
        }
        // With the null brush, rectangle, ellipse and polygon outlines stay unfilled.
        selectBrush(true);
        if (writeBox(s, false)) {
            return;
        }
        List closed = new ArrayList();
        List outlines = outlines(s, closed);
        for (int i = 0; i < outlines.size(); i++) {
            // A closed outline becomes a polygon so that the pen joins its last point to its
            // first; an open one becomes a polyline.
            writePoly(Boolean.TRUE.equals(closed.get(i)) ? EMR_POLYGON : EMR_POLYLINE,
                    (List) outlines.get(i));
        }
    }

    public void fill(Shape s) {
        // Fills use the null pen so that no outline widens them; writeBox makes up the edge that
        // GDI then leaves out.
        selectPen(true);
        selectBrush(false);
        if (writeBox(s, true)) {
            return;
        }
        List outlines = outlines(s, new ArrayList());
        // A shape with no outline writes nothing. Several outlines go into one polypolygon and are
        // filled together under the winding mode set in the constructor.
        if (outlines.size() == 1) {
            writePoly(EMR_POLYGON, (List) outlines.get(0));
        } else if (outlines.size() > 1) {
            // Layout: the bounds, the polygon count, the total point count, the count of each
            // polygon, then all points in order.
            Buffer b = new Buffer();
            putBounds(b, outlines);
            b.putInt(outlines.size());
            int total = 0;
            for (int i = 0; i < outlines.size(); i++) {
                total += ((List) outlines.get(i)).size();
            }
            b.putInt(total);
            for (int i = 0; i < outlines.size(); i++) {
                b.putInt(((List) outlines.get(i)).size());
            }
            for (int i = 0; i < outlines.size(); i++) {
                putPoints(b, (List) outlines.get(i));
            }
            record(EMR_POLYPOLYGON, b);
        }
    }

    public void drawString(String str, float x, float y) {
        if (str == null || str.length() == 0) {
            return;
        }
        double s = scale();
        // At least 1, because a font height of 0 lets the reader choose a default size.
        int height = Math.max(1, (int) Math.round(font.getSize2D() * s));
        selectFont(height);
        int ref = colorRef(drawingColor());
        if (ref != records.textColor) {
            record(EMR_SETTEXTCOLOR, new int[] { ref });
            records.textColor = ref;
        }
        double[] p = { x, y };
        transform.transform(p, 0, p, 0, 1);
        FontRenderContext frc = getFontRenderContext();
        // Each spacing is the difference between the rounded widths of growing prefixes, so
        // rounding errors do not add up: widths of 3.4 and 6.8 round to 3 and 7, giving spacings
        // of 3 and 4.
        int n = str.length();
        int[] dx = new int[n];
        int last = 0;
        for (int i = 0; i < n; i++) {
            int next = (int) Math.round(font.getStringBounds(str, 0, i + 1, frc).getWidth() * s);
            dx[i] = next - last;
            last = next;
        }
        int px = (int) Math.round(p[0]);
        int py = (int) Math.round(p[1]);
        Buffer b = new Buffer();
        // bounds, graphics mode GM_COMPATIBLE and the scales to 0.01 mm
        b.putInt(px);
        // A rough text box that runs from one height above the baseline to a third of a height
        // below it, across the whole scaled width.
        b.putInt(py - height);
        b.putInt(px + last);
        b.putInt(py + height / 3);
        b.putInt(1);
        b.putInt(Float.floatToIntBits((float) FRAME_UNIT));
        b.putInt(Float.floatToIntBits((float) FRAME_UNIT));
        // EmrText: reference point, characters, string offset, options, rectangle, offset of
        // the character spacings; the record head before it is 36 bytes long
        int offString = 36 + 40;
        // The string starts 36 + 40 = 76 bytes into the record. n UTF-16 units are padded to 4
        // bytes: 3 characters take 6 bytes, padded to 8, so offDx is 84.
        int offDx = offString + ((2 * n + 3) / 4) * 4;
        b.putInt(px);
        b.putInt(py);
        b.putInt(n);
        b.putInt(offString);
        // The options are 0, followed by the empty rectangle (0, 0, -1, -1).
        b.putInt(0);
        b.putInt(0);
        b.putInt(0);
        b.putInt(-1);
        b.putInt(-1);
        b.putInt(offDx);
        for (int i = 0; i < n; i++) {
            b.putShort(str.charAt(i));
        }
        // The + 8 counts the record head, which is not yet in b, so that the spacings start
        // exactly at offDx.
        while ((b.size() + 8) % 4 != 0) {
            b.write(0);
        }
        for (int i = 0; i < n; i++) {
            b.putInt(dx[i]);
        }
        record(EMR_EXTTEXTOUTW, b);
    }

    public void drawString(String str, int x, int y) {
        drawString(str, (float) x, (float) y);
    }

    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        // Attributes are dropped; only the characters are drawn, in the current font.
        StringBuffer text = new StringBuffer();
        for (char ch = iterator.first(); ch != AttributedCharacterIterator.DONE; ch = iterator.next()) {
            text.append(ch);
        }
        drawString(text.toString(), x, y);
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        drawString(iterator, (float) x, (float) y);
    }

    public void drawGlyphVector(GlyphVector g, float x, float y) {
        // Glyphs are filled as outlines, so they need no font in the metafile.
        fill(g.getOutline(x, y));
    }

    /**
     * Writes the image as a device-independent bitmap stretched over where it lands, laid over
     * the background colour.
     */
    private boolean writeImage(Image img, AffineTransform at, Color bg, ImageObserver observer) {
        // A size that is not yet known (-1) or is 0 writes nothing and returns false.
        int w = img.getWidth(observer);
        int h = img.getHeight(observer);
        if (w <= 0 || h <= 0) {
            return false;
        }
        // A 24-bit bitmap has no alpha, so the image is first laid over bg, or over white when bg
        // is null.
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(bg != null ? bg : Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.drawImage(img, 0, 0, observer);
        g.dispose();
        AffineTransform full = new AffineTransform(transform);
        full.concatenate(at);
        // The record places only an upright rectangle, so under a rotation the bitmap is stretched
        // over the bounds of the turned image.
        int[] dest = box(full.createTransformedShape(new Rectangle(0, 0, w, h)).getBounds2D());
        // Rows are padded to 4 bytes: a width of 5 needs 15 bytes, padded to 16.
        int rowSize = ((w * 3 + 3) / 4) * 4;
        Buffer b = new Buffer();
        // The bounds, destination corner, source corner and size, four offsets and sizes, usage,
        // raster operation and destination size, together with the type and size, make the 80
        // bytes.
        b.putInt(dest[0]);
        b.putInt(dest[1]);
        b.putInt(dest[2]);
        b.putInt(dest[3]);
        b.putInt(dest[0]); // destination
        b.putInt(dest[1]);
        b.putInt(0); // source
        b.putInt(0);
        b.putInt(w);
        b.putInt(h);
        b.putInt(80); // bitmap info header right after the 80 bytes of the record head
        b.putInt(40);
        b.putInt(120); // bits after it
        b.putInt(rowSize * h);
        b.putInt(0); // DIB_RGB_COLORS
        b.putInt(0x00CC0020); // SRCCOPY
        b.putInt(dest[2] - dest[0]);
        b.putInt(dest[3] - dest[1]);
        b.putInt(40);
        b.putInt(w);
        b.putInt(h); // rows from the bottom up
        b.putShort(1);
        b.putShort(24);
        b.putInt(0); // BI_RGB
        b.putInt(rowSize * h);
        b.putInt(0);
        b.putInt(0);
        b.putInt(0);
        b.putInt(0);
        // The bottom row comes first, as the positive height requires. Each pixel is written as
        // blue, green and red, taking the low byte of the ARGB int first.
        for (int y = h - 1; y >= 0; y--) {
            for (int x = 0; x < w; x++) {
                int pixel = rgb.getRGB(x, y);
                b.write(pixel);
                b.write(pixel >> 8);
                b.write(pixel >> 16);
            }
            for (int pad = w * 3; pad < rowSize; pad++) {
                b.write(0);
            }
        }
        record(EMR_STRETCHDIBITS, b);
        return true;
    }

    private boolean writeImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
            int sx2, int sy2, Color bg, ImageObserver observer) {
        // An empty or reversed source area writes nothing, which also covers a source size not yet
        // known (-1).
        if (sx2 <= sx1 || sy2 <= sy1) {
            return false;
        }
        // Only the source area is copied, kept as ARGB so that its transparency reaches the bg
        // composite in the other writeImage.
        BufferedImage part = new BufferedImage(sx2 - sx1, sy2 - sy1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = part.createGraphics();
        g.drawImage(img, 0, 0, sx2 - sx1, sy2 - sy1, sx1, sy1, sx2, sy2, observer);
        g.dispose();
        AffineTransform at = AffineTransform.getTranslateInstance(dx1, dy1);
        // Maps the part onto the destination: a source 10 wide drawn onto 0 to 20 is scaled by 2.
        at.scale((double) (dx2 - dx1) / (sx2 - sx1), (double) (dy2 - dy1) / (sy2 - sy1));
        return writeImage(part, at, bg, observer);
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        return writeImage(img, xform != null ? xform : new AffineTransform(), null, obs);
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        BufferedImage image = op != null ? op.filter(img, null) : img;
        writeImage(image, AffineTransform.getTranslateInstance(x, y), null, null);
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        BufferedImage image;
        if (img instanceof BufferedImage) {
            image = (BufferedImage) img;
        } else {
            // Any other image is copied into a BufferedImage that keeps its own colour model.
            image = new BufferedImage(img.getColorModel(), img.copyData(null),
                    img.getColorModel().isAlphaPremultiplied(), null);
        }
        writeImage(image, xform, null, null);
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        drawRenderedImage(img.createDefaultRendering(), xform);
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        return writeImage(img, AffineTransform.getTranslateInstance(x, y), null, observer);
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return writeImage(img, AffineTransform.getTranslateInstance(x, y), bgcolor, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        return drawImage(img, x, y, width, height, null, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
            ImageObserver observer) {
        // The whole image is the source; an unknown size of -1 makes writeImage return false.
        return writeImage(img, x, y, x + width, y + height, 0, 0, img.getWidth(observer),
                img.getHeight(observer), bgcolor, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
            int sx2, int sy2, ImageObserver observer) {
        return writeImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
            int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        return writeImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        draw(new Line2D.Float(x1, y1, x2, y2));
    }

    public void fillRect(int x, int y, int width, int height) {
        fill(new Rectangle(x, y, width, height));
    }

    public void clearRect(int x, int y, int width, int height) {
        Paint old = paint;
        // The fill uses the background colour and the paint is restored after it; color is never
        // changed.
        paint = background;
        fill(new Rectangle(x, y, width, height));
        paint = old;
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
    }

    public void drawOval(int x, int y, int width, int height) {
        draw(new Ellipse2D.Float(x, y, width, height));
    }

    public void fillOval(int x, int y, int width, int height) {
        fill(new Ellipse2D.Float(x, y, width, height));
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        if (nPoints < 2) {
            return;
        }
        Path2D.Float path = new Path2D.Float();
        path.moveTo(xPoints[0], yPoints[0]);
        for (int i = 1; i < nPoints; i++) {
            path.lineTo(xPoints[i], yPoints[i]);
        }
        draw(path);
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        draw(new Polygon(xPoints, yPoints, nPoints));
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        fill(new Polygon(xPoints, yPoints, nPoints));
    }

    /**
     * Nothing can be copied back out of a metafile.
     */
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    }

    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        // rect is in device space, so the shape is transformed before the test. The clip plays no
        // part.
        Shape shape = onStroke ? stroke.createStrokedShape(s) : s;
        return transform.createTransformedShape(shape).intersects(rect);
    }

    // ---- Graphics2D: state

    public Graphics create() {
        return new EMFGraphics2D(this);
    }

    /**
     * There is nothing to release: the records are shared with the other graphics and can still be
     * read after this.
     */
    public void dispose() {
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        // Taken from an offscreen image's graphics, as a metafile has no device of its own.
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        GraphicsConfiguration config = g.getDeviceConfiguration();
        g.dispose();
        return config;
    }

    public FontRenderContext getFontRenderContext() {
        // With no transform, text is measured unscaled, and drawString multiplies the result by
        // scale() itself.
        return new FontRenderContext(null,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON.equals(hints.get(RenderingHints.KEY_TEXT_ANTIALIASING)),
                RenderingHints.VALUE_FRACTIONALMETRICS_ON.equals(hints.get(RenderingHints.KEY_FRACTIONALMETRICS)));
    }

    public FontMetrics getFontMetrics(Font f) {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g.setRenderingHints(hints);
        FontMetrics metrics = g.getFontMetrics(f);
        g.dispose();
        return metrics;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color c) {
        // Null is ignored. Both color and paint are set, so drawingColor uses the new colour.
        if (c != null) {
            color = c;
            paint = c;
        }
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint p) {
        if (p != null) {
            paint = p;
            // A paint that is not a colour keeps the last colour as the fallback.
            if (p instanceof Color) {
                color = (Color) p;
            }
        }
    }

    /**
     * No XOR mode is recorded; drawing always paints.
     */
    public void setPaintMode() {
    }

    public void setXORMode(Color c1) {
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font f) {
        if (f != null) {
            font = f;
        }
    }

    public Composite getComposite() {
        return composite;
    }

    public void setComposite(Composite comp) {
        composite = comp;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public void setStroke(Stroke s) {
        stroke = s;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color c) {
        background = c;
    }

    public Object getRenderingHint(RenderingHints.Key key) {
        return hints.get(key);
    }

    public void setRenderingHint(RenderingHints.Key key, Object value) {
        if (value == null) {
            hints.remove(key);
        } else {
            hints.put(key, value);
        }
    }

    public void setRenderingHints(Map map) {
        // Unlike addRenderingHints, this drops the hints set before: the defaults come first, then
        // the map.
        hints = defaultHints();
        hints.putAll(map);
    }

    /**
     * The hints a graphics answers before any is set, as those of the screen do.
     */
    private static RenderingHints defaultHints() {
        RenderingHints defaults = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        defaults.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);
        defaults.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
        defaults.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        defaults.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
        return defaults;
    }

    public void addRenderingHints(Map map) {
        hints.putAll(map);
    }

    public RenderingHints getRenderingHints() {
        return (RenderingHints) hints.clone();
    }

    public void translate(int x, int y) {
        transform.translate(x, y);
    }

    public void translate(double tx, double ty) {
        transform.translate(tx, ty);
    }

    public void rotate(double theta) {
        transform.rotate(theta);
    }

    public void rotate(double theta, double x, double y) {
        transform.rotate(theta, x, y);
    }

    public void scale(double sx, double sy) {
        transform.scale(sx, sy);
    }

    public void shear(double shx, double shy) {
        transform.shear(shx, shy);
    }

    public void transform(AffineTransform tx) {
        transform.concatenate(tx);
    }

    public void setTransform(AffineTransform tx) {
        // Copied, so later changes to the caller's transform have no effect here.
        transform = new AffineTransform(tx);
    }

    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    // ---- clip (kept for the callers that ask; not written to the metafile)

    private Shape toUser(Shape s) {
        // The clip is kept in device space, so a later transform does not move it; it is mapped
        // back through the current inverse, and a transform that cannot be inverted gives null,
        // which reads as no clip.
        if (s == null) {
            return null;
        }
        try {
            return transform.createInverse().createTransformedShape(s);
        } catch (java.awt.geom.NoninvertibleTransformException e) {
            return null;
        }
    }

    public Shape getClip() {
        return toUser(clip);
    }

    public Rectangle getClipBounds() {
        Shape user = getClip();
        return user != null ? user.getBounds() : null;
    }

    public void setClip(Shape s) {
        // Null clears the clip.
        clip = s != null ? transform.createTransformedShape(s) : null;
    }

    public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle(x, y, width, height));
    }

    public void clip(Shape s) {
        if (s == null) {
            return;
        }
        Shape device = transform.createTransformedShape(s);
        // The intersection is taken in device space.
        if (clip == null) {
            clip = device;
        } else {
            Area area = new Area(clip);
            area.intersect(new Area(device));
            clip = area;
        }
    }

    public void clipRect(int x, int y, int width, int height) {
        clip(new Rectangle(x, y, width, height));
    }
}
