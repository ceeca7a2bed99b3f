/*
 * Models a line whose start point is the inherited location and whose end is that location moved
 * by the local movement vector; the bounding rectangle is derived from the two points. Line type
 * and arrowheads are kept as style entries under "line.type" and "line.arrow.type". The setters
 * translate integer codes into those style names, and the getters map the style back to integers.
 * The integer fields also carry an older stored format, which readObject converts into styles and
 * then marks as -1. The colour lives in baseColor and is saved in the Hashtable state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Observable;

import unnamed.ArrowStyleUtil;
import unnamed.Paint;
import unnamed.ColorSettings;

/**
 * LinePresentationのクラスです。
 * 線を表示する所を定義します。
 */
public class LinePresentation
    extends JomtPresentation
    implements ILinePresentation {
    public static final long serialVersionUID = -582497952433499079L;

    /**
     * 線の色を定義します。
     */
    public int bodyColor = 0;
    /**
     * Holds the colour that is stored, restored and returned as the body colour; it starts as
     * white.
     */
    private Color baseColor = Color.WHITE;

    /**
     * Codes 0, 1 and 2 stand for the styles "line", "dash1" and "dash2"; -1 marks a value already
     * moved into the style.
     */
    private int    lineType = 0;
    /**
     * For each arrow field, 1 means an arrowhead at that end and any other value means none; -1
     * marks a value already moved into the style.
     */
    private int lineStartArrow = 0;
    private int lineEndArrow = 0;

    /**
     * プロパティの通知を行う。
     * @param o 変更のあったオブジェクト
     * @param arg 通知オブジェクト
     */
    public void update(Observable o, Object arg) {
        // The superclass always receives null instead of the given argument.
        super.update(o, null);
    }

    /**
     * プロパティ情報を格納するHashTableを作成します。
     * @param h プロパティ情報を格納するHashTable
     */
    public void storeState(Hashtable h) {
        if (baseColor != null) {
            // The Color object itself is stored, and restoreState casts it back to Color.
            h.put("baseColor", baseColor);
        }
        super.storeState(h);
    }

    /**
     * プロパティの復元を行います。
     * 保存されたデータを復元させることが可能です。
     * @param h 復元させたいプロパティ情報が格納されたHashtable
     */
    public void restoreState(Hashtable h) {
        setChanged();

        if (h.get("baseColor")
            != null) {
            baseColor = (Color) h.get("baseColor");

        }
        super.restoreState(h);
    }

    /**
     * このオブジェクトの複製を返します。
     * @return このオブジェクトの複製
     */
    public Object clone() {
        return super.clone();
    }

    /**
     * 表示される線の色を設定します。
     * @param color 指定された色
     */
    public void setBodyColor(Paint color) {
        // A null colour is ignored. Any other colour marks the object changed, even if it equals
        // the current one.
        if (color == null) {
            return;
        }

        setChanged();
        baseColor = color.getColor();
    }

    /**
     * 表示される線の色を取得します。
     * @return 表示される線の色
     */
    public Paint getBodyColor() {
        // Converted to a Paint through the ColorSettings singleton on each call.
        return ColorSettings.getInstance().toPaint(baseColor);
    }

    /**
     * 開始点の位置を設定します。
     * @param loc 点
     */
    public void setStartLocation(Pnt2d loc) {
        super.setLocation(loc);
    }

    /**
     * 終点、始点の位置から決定される長方形を返します。
     */
    public Rectangle2d getBoundsRect() {
        Pnt2d sl = getStartLocation();
        Pnt2d el = getEndLocation();
        double lx = Math.min(sl.x, el.x);
        double ly = Math.min(sl.y, el.y);
        double rx = Math.max(sl.x, el.x);
        double ry = Math.max(sl.y, el.y);
        // A zero extent is floored at 0.01. E.g. start (10,20) and end (4,20) give x 4, y 20,
        // width 6 and height 0.01.
        return new Rectangle2d(lx, ly, Math.max(0.01, rx - lx),
                               Math.max(0.01, ry - ly));
    }

    /**
     * 終点の位置を設定します。
     * @param loc 点
     */
    public void setEndLocation(Pnt2d loc) {
        // The end is stored as an offset from the current location, e.g. end (30,50) with location
        // (10,20) becomes (20,30). Setting the start afterwards therefore moves the end with it.
        super.setLocalMovement(new Vec2d(
            loc.getX() - location.getX(),
            loc.getY() - location.getY()));
    }

    /**
     * 開始点と終点を設定してリサイズを行います。
     */
    public void reSize(Pnt2d startPnt, Pnt2d endPnt) {
        // The start must be set first, because the end offset is computed from the location as it
        // stands.
        setStartLocation(startPnt);
        setEndLocation(endPnt);
    }

    /**
     * 開始点を返します。
     * @return 開始点
     */
    public Pnt2d getStartLocation() {
        return super.getLocation();
    }

    /**
     * 終点を返します。
     * @return 終点
     */
    public Pnt2d getEndLocation() {
        // Read back as the inherited moved location, matching the offset written by
        // setEndLocation.
        return super.getMovedLocation();
    }

    /**
     * 旧形式で保存された線のタイプおよび矢印のタイプをスタイルに移行します。
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        // A value other than -1 is written into the style once, and the field is then set to -1.
        if(lineType != -1) {
            ArrowStyleUtil.setLineType(this, getLineTypeInNewFormat());
            lineType = -1;
        }

        // Arrows are migrated only when no arrow style exists yet and neither field is already -1.
        if(ArrowStyleUtil.getArrowTypeRaw(this) == null &&
           lineStartArrow != -1 && lineEndArrow != -1) {
            ArrowStyleUtil.setArrowType(this, getLineArrowTypeInNewFormat());
            lineStartArrow = -1;
            lineEndArrow = -1;
        }
    }

    /**
     * 設定されている矢印のタイプを返します。
     */
    private String getLineArrowTypeInNewFormat() {
        // The four 0/1 pairs map to noarrow, botharrow, endarrow and startarrow. Any other
        // combination, such as a code of 2, yields "line".
        if(lineStartArrow == 0 &&
           lineEndArrow == 0) {
            return "noarrow";
        }
        if(lineStartArrow == 1 &&
           lineEndArrow == 1) {
            return "botharrow";
        }
        if(lineStartArrow == 0 &&
           lineEndArrow == 1) {
            return "endarrow";
        }
        if(lineStartArrow == 1 &&
           lineEndArrow == 0) {
            return "startarrow";
        }

        return "line";
    }

    /**
     * 設定されている線のタイプを返します。
     */
    private String getLineTypeInNewFormat() {
        // Codes 0 to 2 map to their style names; any other value falls back to "line".
        if(lineType == 0) {
            return "line";
        } else if(lineType == 1) {
            return "dash1";
        } else if(lineType == 2) {
            return "dash2";
        }

        return "line";
    }

    /**
     * サポートされている標準スタイルか判定します。
     * @param targetStyleKey ターゲットのスタイルキー
     * @return サポートされていたらtrue
     */
    public boolean isSupportedStyleKey(String targetStyleKey){
        // Unlike the label, "font" is not among the accepted keys, and a null key throws
        // NullPointerException.
        return (targetStyleKey.equals("line.width") || targetStyleKey.equals("line.type")
            || targetStyleKey.equals("line.arrow.type") || targetStyleKey.equals("line.color"));
    }

    public String getStyleKeyForDiagram(String key) {
        // Prefixes the key, so "width" becomes "line.width"; the system key is the same string.
        return "line." + key;
    }

    public String getStyleKeyForSystem(String key) {
        return getStyleKeyForDiagram(key);
    }

    public String getDefaultStyleFromSystem(String key) {
        // Returns a default value for each of the four supported keys and null for any other key.
        if (key.equals("line.width")) {
            return "1";
        } else if (key.equals("line.type")) {
            return "line";
        } else if (key.equals("line.arrow.type")) {
            return "noarrow";
        } else if (key.equals("line.color")) {
            return "#000000";
        }
        return null;
    }

    public void setLineType(String lineType) {
        // A non-numeric string throws NumberFormatException from Integer.parseInt.
        setLineType(Integer.parseInt(lineType));
    }

    public void setLineType(int lineType) {
        // Values outside 0 to 2 are kept in the field but add no style entry.
        this.lineType = lineType;
        if (lineType == 0) {
            addStyleMap("line.type", "line");
        } else if (lineType == 1) {
            addStyleMap("line.type", "dash1");
        } else if (lineType == 2) {
            addStyleMap("line.type", "dash2");
        }
    }

    public void setStartArrow(String lineStartArrow) {
        setStartArrow(Integer.parseInt(lineStartArrow));
    }

    /**
     * 開始点の矢印の有無を設定し、現在の矢印のタイプと合わせてスタイルを更新します。
     * @param lineStartArrow 1なら矢印あり、それ以外は矢印なし
     */
    public void setStartArrow(int lineStartArrow) {
        this.lineStartArrow = lineStartArrow;
        // With an existing arrow style, only the start half changes, e.g. endarrow becomes
        // botharrow when the start is on, and botharrow becomes endarrow when it is off. Other
        // values, such as "line", are left as they are.
        if(getStyleMap() != null && getStyleMapFromKey("line.arrow.type") != null) {
            if(lineStartArrow != 1) {
                if(getStyleMapFromKey("line.arrow.type").equals("botharrow")) {
                    addStyleMap("line.arrow.type", "endarrow");
                } else if(getStyleMapFromKey("line.arrow.type").equals("startarrow")) {
                    addStyleMap("line.arrow.type", "noarrow");
                }
            } else {
                if(getStyleMapFromKey("line.arrow.type").equals("noarrow")) {
                    addStyleMap("line.arrow.type", "startarrow");
                } else if(getStyleMapFromKey("line.arrow.type").equals("endarrow")) {
                    addStyleMap("line.arrow.type", "botharrow");
                }
            }
        } else {
            // Without an arrow style, the result reflects only the start value: noarrow or
            // startarrow.
            if(lineStartArrow != 1) {
                addStyleMap("line.arrow.type", "noarrow");
            } else {
                addStyleMap("line.arrow.type", "startarrow");
            }
        }
    }

    public void setEndArrow(String lineEndArrow) {
        setEndArrow(Integer.parseInt(lineEndArrow));
    }

    /**
     * 終点の矢印の有無を設定し、現在の矢印のタイプと合わせてスタイルを更新します。
     * @param lineEndArrow 1なら矢印あり、それ以外は矢印なし
     */
    public void setEndArrow(int lineEndArrow) {
        this.lineEndArrow = lineEndArrow;
        // Mirrors setStartArrow for the end half, e.g. startarrow becomes botharrow when the end
        // is on, and botharrow becomes startarrow when it is off.
        if(getStyleMap() != null && getStyleMapFromKey("line.arrow.type") != null) {
            if(lineEndArrow != 1) {
                if(getStyleMapFromKey("line.arrow.type").equals("botharrow")) {
                    addStyleMap("line.arrow.type", "startarrow");
                } else if(getStyleMapFromKey("line.arrow.type").equals("endarrow")) {
                    addStyleMap("line.arrow.type", "noarrow");
                }
            } else {
                if(getStyleMapFromKey("line.arrow.type").equals("noarrow")) {
                    addStyleMap("line.arrow.type", "endarrow");
                } else if(getStyleMapFromKey("line.arrow.type").equals("startarrow")) {
                    addStyleMap("line.arrow.type", "botharrow");
                }
            }
        } else {
            // Without an arrow style, the result reflects only the end value: noarrow or endarrow.
            if(lineEndArrow != 1) {
                addStyleMap("line.arrow.type", "noarrow");
            } else {
                addStyleMap("line.arrow.type", "endarrow");
            }
        }
    }

    public int getLineType() {
        // These read the current style and map its names back to the integer values used by
        // the setters.
        Object type = getStyleValue("line.type");
        if ("dash1".equals(type)) {
            return 1;
        } else if ("dash2".equals(type)) {
            return 2;
        }
        // Any other style value, including a missing style, reads as 0.
        return 0;
    }

    public int getStartArrow() {
        Object type = getStyleValue("line.arrow.type");
        // Gives 1 for startarrow or botharrow and 0 otherwise.
        return ("startarrow".equals(type) || "botharrow".equals(type)) ? 1 : 0;
    }

    public int getEndArrow() {
        Object type = getStyleValue("line.arrow.type");
        // Gives 1 for endarrow or botharrow and 0 otherwise.
        return ("endarrow".equals(type) || "botharrow".equals(type)) ? 1 : 0;
    }

    private Object getStyleValue(String key) {
        // Returns null when no style map exists, so the getters fall back to 0.
        return getStyleMap() != null ? getStyleMapFromKey(key) : null;
    }

    /**
     * スタイルを追加し、線のタイプの値であれば線のタイプも更新します。
     */
    @Override
    public void addStyleMap(String key, String value) {
        super.addStyleMap(key, value);
        // After storing, a value of line, dash1 or dash2 also resets lineType, whichever key was
        // set, so the field follows style edits.
        if ("line".equals(value)) {
            lineType = 0;
        } else if ("dash1".equals(value)) {
            lineType = 1;
        } else if ("dash2".equals(value)) {
            lineType = 2;
        }
    }


}
