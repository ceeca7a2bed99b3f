package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.awt.Color;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The shape an action state is drawn with when its notation type is 1, looked up by stereotype
 * name. The definitions are read from the resource file ShapeDefinition.properties, one block of
 * keys per shape name: "&lt;name&gt;.body" (rectangle, polygon or roundrect) makes the name a
 * shape. Points are written "x,y x,y ..." and are fractions of the presentation's width and
 * height unless a key says otherwise. A name without a block has no shape: forName returns null.
 */
public class ShapeDefinition {
    private static final String RESOURCE = "/JP/co/obnevio/caddies/jomt/resource/ShapeDefinition.properties";

    private static final int RECTANGLE = 0;
    private static final int POLYGON = 1;
    private static final int ROUND_RECT = 2;

    private static final int ARC = 0;
    private static final int POLYLINE = 1;
    private static final int TEXT = 2;

    private static Properties definitions;
    private static Map shapes = new HashMap();

    private int body;
    private Pnt2d[] shapePoints;
    private Color fillColor;
    private int[] partTypes;
    private int[] partStyles;
    private Pnt2d[][] partPoints;
    private int[] partSizes;
    private String[] partTexts;
    private boolean twoLine;
    private Pnt2d[] labelPoints;
    private Pnt2d[] basePoints;
    private boolean fixedAspectRatio;
    private Pnt2d minimumSize;
    private Pnt2d preferredSize;
    private boolean autoResize;
    private String icon;

    /**
     * 指定された名前の図形定義を取得します。
     *
     * @param name 図形名（ステレオタイプ名）
     * @return 図形定義。定義がない場合は null
     */
    public static synchronized ShapeDefinition forName(String name) {
        // Missing names are cached as null too, so containsKey, not a null check, keeps them from
        // being read again. The method lock also covers the one-time load in getDefinitions.
        if (!shapes.containsKey(name)) {
            shapes.put(name, read(name));
        }
        return (ShapeDefinition) shapes.get(name);
    }

    /**
     * 指定された名前の図形のアイコンのパスを取得します。
     *
     * @param name 図形名（ステレオタイプ名）
     * @return アイコンのパス。図形またはアイコンがない場合は null
     */
    public static String iconFor(String name) {
        ShapeDefinition def = forName(name);
        if (def == null) {
            return null;
        }
        return def.icon;
    }

    private static ShapeDefinition read(String name) {
        Properties props = getDefinitions();
        // Only the ".body" key makes a name a shape. All other keys of the block are read only
        // after it is found.
        String body = props.getProperty(name + ".body");
        if (body == null) {
            return null;
        }
        ShapeDefinition def = new ShapeDefinition();
        if (body.equals("rectangle")) {
            def.body = RECTANGLE;
        } else if (body.equals("polygon")) {
            def.body = POLYGON;
        } else if (body.equals("roundrect")) {
            def.body = ROUND_RECT;
        } else {
            // The exception leaves nothing in the cache, so every later forName for this name
            // throws again.
            throw new IllegalArgumentException(name + ".body: " + body);
        }
        def.shapePoints = parsePoints(props.getProperty(name + ".body.points"));
        String fill = props.getProperty(name + ".fill");
        if (fill != null) {
            def.fillColor = Color.decode(fill);
        }

        // A missing ".parts" key means no parts. A value that is not an integer throws
        // NumberFormatException.
        int count = Integer.parseInt(props.getProperty(name + ".parts", "0"));
        def.partTypes = new int[count];
        def.partStyles = new int[count];
        def.partPoints = new Pnt2d[count][];
        def.partSizes = new int[count];
        def.partTexts = new String[count];
        for (int i = 0; i < count; i++) {
            // Parts are numbered from 1 in the file, so slot i holds part i + 1. The part getters
            // subtract 1.
            String part = name + ".part." + (i + 1);
            String type = props.getProperty(part + ".type");
            if ("arc".equals(type)) {
                def.partTypes[i] = ARC;
            } else if ("polyline".equals(type)) {
                def.partTypes[i] = POLYLINE;
            } else if ("text".equals(type)) {
                def.partTypes[i] = TEXT;
            } else {
                throw new IllegalArgumentException(part + ".type: " + type);
            }
            def.partStyles[i] = Integer.parseInt(props.getProperty(part + ".style", "0"));
            def.partPoints[i] = parsePoints(props.getProperty(part + ".points"));
            def.partSizes[i] = Integer.parseInt(props.getProperty(part + ".size", "0"));
            def.partTexts[i] = props.getProperty(part + ".text");
        }

        // Only the exact value "two" sets twoLine. A missing key or any other value leaves it
        // false.
        def.twoLine = "two".equals(props.getProperty(name + ".label"));
        def.labelPoints = parsePoints(props.getProperty(name + ".label.points"));
        String base = props.getProperty(name + ".base.points");
        // Unlike the other point lists, base points stay null when the key is absent, because
        // hasBasePoints tests for null.
        if (base != null) {
            def.basePoints = parsePoints(base);
        }
        // Boolean.valueOf gives true only for "true" in any case. Null or any other text gives
        // false.
        def.fixedAspectRatio = Boolean.valueOf(props.getProperty(name + ".aspect.fixed")).booleanValue();
        // Both size keys must hold at least one point. An absent key parses to an empty array, and
        // [0] throws ArrayIndexOutOfBoundsException.
        def.minimumSize = parsePoints(props.getProperty(name + ".size.minimum"))[0];
        def.preferredSize = parsePoints(props.getProperty(name + ".size.preferred"))[0];
        def.autoResize = Boolean.valueOf(props.getProperty(name + ".autoresize")).booleanValue();
        def.icon = props.getProperty(name + ".icon");
        return def;
    }

    private static Properties getDefinitions() {
        if (definitions == null) {
            // The field is assigned before loading. After a failed load, later calls reuse what
            // was read and do not retry. A missing resource leaves every name without a shape.
            definitions = new Properties();
            InputStream in = ShapeDefinition.class.getResourceAsStream(RESOURCE);
            if (in != null) {
                try {
                    // The inner finally closes the stream whether or not load succeeds. The outer
                    // catch turns an IOException into an unchecked exception.
                    try {
                        definitions.load(in);
                    } finally {
                        in.close();
                    }
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(RESOURCE, e);
                }
            }
        }
        return definitions;
    }

    /**
     * "x,y x,y ..." を点の配列に変換します。値がない場合は空の配列を返します。
     */
    private static Pnt2d[] parsePoints(String value) {
        if (value == null) {
            return new Pnt2d[0];
        }
        // Points are separated by whitespace, and x is split from y at the first comma. For
        // example, "0.5,0 1,1" gives (0.5, 0) and (1, 1). A token without a comma throws
        // StringIndexOutOfBoundsException.
        StringTokenizer tokens = new StringTokenizer(value);
        Pnt2d[] points = new Pnt2d[tokens.countTokens()];
        for (int i = 0; i < points.length; i++) {
            String point = tokens.nextToken();
            int comma = point.indexOf(',');
            points[i] = new Pnt2d(Double.parseDouble(point.substring(0, comma)),
                    Double.parseDouble(point.substring(comma + 1)));
        }
        return points;
    }

    public boolean isRectangle() {
        return body == RECTANGLE;
    }

    public boolean isPolygon() {
        return body == POLYGON;
    }

    public boolean isRoundRect() {
        return body == ROUND_RECT;
    }

    /**
     * Rectangle: two opposite corners. Polygon: its points. Round rect: two opposite corners,
     * then the corner arc size.
     */
    public Pnt2d[] getShapePoints() {
        return shapePoints;
    }

    public Color getFillColor() {
        return fillColor;
    }

    /**
     * 部品の数を取得します。部品は 1 から番号付けされます。
     */
    public int getPartCount() {
        return partTypes.length;
    }

    public boolean isArc(int part) {
        // part runs from 1 to getPartCount(). A value of 0 or one past the count throws
        // ArrayIndexOutOfBoundsException.
        return partTypes[part - 1] == ARC;
    }

    public boolean isPolyline(int part) {
        return partTypes[part - 1] == POLYLINE;
    }

    public boolean isText(int part) {
        return partTypes[part - 1] == TEXT;
    }

    /**
     * Lines: the line style of ShapeFigure. Text: 1 for plain, any other value for bold.
     */
    public int getPartStyle(int part) {
        return partStyles[part - 1];
    }

    /**
     * Arc: two opposite corners, then start and extent in degrees (not scaled). Polyline: its
     * points. Text: its centre.
     */
    public Pnt2d[] getPartPoints(int part) {
        return partPoints[part - 1];
    }

    /**
     * The font size of a text part.
     */
    public int getPartSize(int part) {
        return partSizes[part - 1];
    }

    public String getPartText(int part) {
        return partTexts[part - 1];
    }

    /**
     * True when the label is drawn inside the shape, false when it is drawn below it.
     */
    public boolean isTwoLine() {
        return twoLine;
    }

    /**
     * The label centre, then its half width.
     */
    public Pnt2d[] getLabelPoints() {
        return labelPoints;
    }

    public boolean hasBasePoints() {
        return basePoints != null;
    }

    /**
     * Base point 1 is the half extent, in pixels, of the shape at width 1 and height 1.
     */
    public Pnt2d[] getBasePoints() {
        return basePoints;
    }

    public boolean isFixedAspectRatio() {
        return fixedAspectRatio;
    }

    public Pnt2d getMinimumSize() {
        return minimumSize;
    }

    public Pnt2d getPreferredSize() {
        return preferredSize;
    }

    public boolean isAutoResize() {
        return autoResize;
    }

    public boolean hasIcon() {
        return icon != null;
    }
}
