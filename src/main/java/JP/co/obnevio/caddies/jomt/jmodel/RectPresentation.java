/*
 * Holds the width and height of a rectangular diagram node on top of the location kept by
 * JomtPresentation, and derives edges, centres, ratios and a bounding Rectangle2d from them. The
 * size setters mark the Observable as changed only when a value differs, and storeState and
 * restoreState carry the size through a Hashtable under "width" and "height" before handing over
 * to the superclass. The body colour has no field of its own: it is the fill colour kept through
 * ArrowStyleUtil, which readObject settles after deserialization, moving any legacy baseColor
 * over. Style keys are mapped into a "rect." namespace with line and fill defaults.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Observable;

import unnamed.ArrowStyleUtil;
import unnamed.ColorDefaults;
import unnamed.ColorSettings;
import unnamed.ModelDocument;
import unnamed.Paint;

/**
 * 矩形系クラス図のPresentation。矩形の表示範囲はx,y,width,heightで指定されます。
 */
public class RectPresentation extends JomtPresentation implements IRectPresentation {

    /**
   * serialVersionUID
   */
  public static final long serialVersionUID = -582497952433499079L;

    /** 幅。初期化時には0が入ります。*/
    private double width = 0.0;

    /** 高さ。初期化時には0が入ります。*/
    private double height = 0.0;

    /** 本体色です */
    public int bodyColor = 0;

    /** 旧形式から読み込むとき、この色は一時的に使われます */
    private Color baseColor = null;

    /**
     * 大きさを指定します。
     *
     * @param w 幅
     * @param h 高さ
     */
    public void setSize(double w, double h) {
        // Each setter checks for a change on its own, so only a dimension that differs calls
        // setChanged.
        setWidth(w);
        setHeight(h);
    }

    /**
     * 大きさを指定します。
     *
     * @param size サイズ
     */
    public void setSize(Pnt2d size) {
        // The point's x is taken as the width and its y as the height.
        setSize(size.getX(), size.getY());
    }

    /**
     * 幅を設定します。
     *
     * @param width 幅
     */
    public void setWidth(double width) {
        // Exact double comparison: setting the same value leaves the changed flag alone, so a
        // later notifyObservers stays silent.
        if (this.width != width) {
            setChanged();
            this.width = width;
        }
    }

    /**
     * 幅を設定します。
     *
     * @param width 幅
     */
    public void setWidth(String width) {
        // Double.parseDouble accepts text such as "12.5" and throws NumberFormatException for text
        // that is not a number, before any state is touched.
        setWidth(Double.parseDouble(width));
    }

    /**
     * 高さを設定します。
     *
     * @param height 高さ
     */
    public void setHeight(double height) {
        if (this.height != height) {
            setChanged();
            this.height = height;
        }
    }

    /**
     * 高さを設定します。
     *
     * @param height 高さ
     */
    public void setHeight(String height) {
        setHeight(Double.parseDouble(height));
    }

    /**
     * 左端のＸ座標を取得します。
     * @return 左端のＸ座標
     */
    public double getMinX() {
        return getLocation().x;
    }

    /**
     * 右端のＸ座標を取得します。
     * @return 右端のＸ座標
     */
    public double getMaxX() {
        // Right edge is left edge plus width, e.g. x 30 and width 100 give 130.
        return getMinX() + getWidth();
    }

    /**
     * 上端のＹ座標を取得します。
     * @return 上端のＹ座標
     */
    public double getMinY() {
        return getLocation().y;
    }

    /**
     * 下端のＹ座標を取得します。
     * @return 下端のＹ座標
     */
    public double getMaxY() {
        return getMinY() + getHeight();
    }

    /**
     * 幅の値を取得します。
     *
     * @return 幅
     */
    public double getWidth() {
        return width;
    }

    /**
     * 高さの値を取得します。
     *
     * @return 高さ
     */
    public double getHeight() {
        return height;
    }

    /**
     * 最小幅を取得します。
     *
     * @return 最小幅
     */
    public double getMinWidth() {
        return 10.0;
    }

    /**
     * 最小高さを取得します。
     *
     * @return 最小高さ
     */
    public double getMinHeight() {
        return 10.0;
    }

    /**
     * 外接矩形を取得します。
     *
     * @return 外接矩形
     */
    public Rectangle2d getRect() {
        // Unlike getMinX and getMinY, which read getLocation(), this adds the localMovement offset
        // to the location fields.
        return new Rectangle2d(
            location.x + localMovement.x,
            location.y + localMovement.y,
            width, height);
    }

    /**
     * boundsのRectangle2Dをゲットする。<br>
     * ただし、中身はgetRect()と同じ。
     * @return Rectangle2D 境界のRectangle2D形式
     */
    public Rectangle2d getBoundsRect() {
        return getRect();
    }

    /**
     * Observableのupdateメソッドです。
     * @param o オブザーバブル
     * @param arg 引数
     */
    public void update(Observable o, Object arg) {
        // The incoming argument is dropped; the superclass always receives null.
        super.update(o, null);
    }

    /**
     * プロパティをHashtableに格納します。
     */
    public void storeState(Hashtable props) {
        // Size goes in before the superclass entries, as boxed Double values that restoreState
        // casts back.
        props.put("width", new Double(width));
        props.put("height", new Double(height));
        super.storeState(props);
    }

    /**
     * プロパティをHashtableから復元します。
     */
    public void restoreState(Hashtable props) {
        // setChanged is called once up front because the fields below are assigned directly rather
        // than through the change-checking setters.
        setChanged();
        Double stored = null;

        stored = (Double) props.get("width");
        // A missing key leaves the current size in place, so a partial table restores only what it
        // contains.
        if (stored != null) {
            width = stored.doubleValue();
        }

        stored = (Double) props.get("height");
        if (stored != null) {
            height = stored.doubleValue();
        }

        super.restoreState(props);
    }

    /**
     * コピーを作成します。
     * @return コピー
     */
    public Object clone() {
        return super.clone();
    }

    /**
     * Ｘ座標から、類推される座標の比率(0.0-1.0)
     * @return 比率
     * @param x x座標
     */
    public double getRatioX(double x) {
        // Maps x linearly onto the width, e.g. left 100, width 200 and x 150 give 0.25; points
        // outside the rectangle give values below 0 or above 1, and a width of 0 yields an
        // infinite or NaN result under double division.
        return (x - getLocation().x) / getWidth();
    }

    /**
     * Ｙ座標から、類推される座標の比率(0.0-1.0)
     * @return 比率
     * @param y y座標
     */
    public double getRatioY(double y) {
        return (y - getLocation().y) / getHeight();
    }

	/**
     * 本体色を設定します。<br>
     * @param color 本体色
     */
    public void setBodyColor(Paint color) {
    	// A null colour is ignored without marking a change.
    	if (color == null) {
    		return;
    	}
        // The changed flag is set before the comparison, so a colour equal to the current one
        // still marks the object changed although nothing is written.
        setChanged();

		// The no-colour and different-colour branches both write the new fill; only an equal
		// colour returns without writing.
		Paint oldColor = ArrowStyleUtil.getFillColorValue(this);
		if (oldColor == null) {
			ArrowStyleUtil.setFillColor(this, color);
		} else if (color.equals(oldColor)) {
			return;
		} else {
			ArrowStyleUtil.setFillColor(this, color);
		}
    }

  /**
   * Rebuilds the colour from the parsed red value and the current green and blue, e.g. current
   * (10,20,30) and "200" give (200,20,30); with no body colour the other parts are 0.
   * Integer.parseInt throws on non-numeric text before anything changes.
   */
  public void setRedColorForBody(String value) {
    int green = 0;
    int blue = 0;
    if (getBodyColor() != null) {
      green = getBodyColor().getColor().getGreen();
      blue = getBodyColor().getColor().getBlue();
    }
    Paint newColor = ColorSettings.getInstance().fromRgb(Integer.parseInt(value), green, blue);
    setBodyColor(newColor);
  }

  /**
   * Same as the red setter but replaces only blue; red and green come from the current body colour
   * or default to 0.
   */
  public void setBlueColorForBody(String value) {
    int red = 0;
    int green = 0;
    if (getBodyColor() != null) {
      red = getBodyColor().getColor().getRed();
      green = getBodyColor().getColor().getGreen();
    }
    Paint newColor = ColorSettings.getInstance().fromRgb(red, green, Integer.parseInt(value));
    setBodyColor(newColor);
  }

  /**
   * Same pattern for green; red and blue are kept from the current body colour or default to 0.
   */
  public void setGreenColorForBody(String value) {
    int red = 0;
    int blue = 0;
    if (getBodyColor() != null) {
      red = getBodyColor().getColor().getRed();
      blue = getBodyColor().getColor().getBlue();
    }
    Paint newColor = ColorSettings.getInstance().fromRgb(red, Integer.parseInt(value), blue);
    setBodyColor(newColor);
  }

    /**
     * 本体色を返します。
     * @return 本体色
     */
    public Paint getBodyColor() {
    	// Reads the fill colour held by ArrowStyleUtil, so it may be null until a colour has been
    	// set.
    	return ArrowStyleUtil.getFillColorValue(this);
    }

  public double getCenterX() {
    // Centre from getLocation(), e.g. x 40 and width 100 give 90.
    return getLocation().x + getWidth() / 2;
  }

  public double getCenterY() {
    return getLocation().y + getHeight() / 2;
  }

    /**
     * @exception java.io.IOException 入出力例外を通知します。
     * @exception java.lang.ClassNotFoundException 見つからないクラスの例外を通知します。
     */
    private void readObject(ObjectInputStream ois)
        throws
            java.io.IOException,
            ClassNotFoundException {

        // デフォルトのreadObjectで読み込む。
        ois.defaultReadObject();

        // After defaultReadObject the fill colour may be absent or a legacy baseColor may have
        // been read; this block settles on one Paint to install as the body colour.
        Paint bodyColor = ArrowStyleUtil.getFillColor(this);
        if (baseColor == null && bodyColor == null) {
  	      // With neither source, fall back to the value lookup, then to white.
  	      bodyColor = ArrowStyleUtil.getFillColorValue(this);
  	      if (bodyColor == null) {
  	    	  bodyColor = ColorSettings.getInstance().fromColor(Color.WHITE);
  	      }
        } else if (baseColor != null) {
          // 旧形式の baseColor が残っていれば、それを本体色に移し替える
          bodyColor = ColorSettings.getInstance().fromColor(baseColor);
          // The legacy colour is written as the fill and baseColor cleared so it is not migrated
          // again on a later read.
          ArrowStyleUtil.setFillColor(this, bodyColor);
          baseColor = null;
        }
        // When a fill colour already existed and no baseColor was present, that colour is simply
        // applied again.
        setBodyColor(bodyColor);
    }

    /**
     * デフォルトの背景色を取得して本体色を設定します。<br>
     */
    public void setBodyColorWithDefault() {
    	Paint color = getColorWithDefault();
    	if (color != null) {
    		setBodyColor(color);
    	}
    }

    /**
     * デフォルトの背景色を取得します。
     * @return 背景色
     */
    private Paint getColorWithDefault() {
    	return ColorDefaults.defaultPaintFor(this);
    }

	@Override
	public void validate(ModelDocument document) {
		super.validate(document);

	}

  public boolean attributesEqual(UPresentation presentation) {
    // Any other presentation type is unequal; sizes are compared with exact double equality before
    // the inherited attributes.
    if (!(presentation instanceof RectPresentation)) {
      return false;
    }
    RectPresentation target = (RectPresentation) presentation;
    if (target.width != width) {
      return false;
    }
    if (target.height != height) {
      return false;
    }
    return super.attributesEqual(target);
  }

  public void attributesCopy(UPresentation presentation) {
    // Inherited attributes are copied first for any presentation; width and height follow only
    // when the source is also a RectPresentation.
    super.attributesCopy(presentation);
    if (!(presentation instanceof RectPresentation)) {
      return;
    }
    RectPresentation source = (RectPresentation) presentation;
    width = source.width;
    height = source.height;
  }

  public boolean isSupportedStyleKey(String key) {
    // Returns true only for the three line keys; every other key, including fill.color, gives
    // false.
    if (!key.equals("line.width")
        && !key.equals("line.type")
        && !key.equals("line.color")) {
      return false;
    }
    return true;
  }

  public String getStyleKeyForDiagram(String keyForSystem) {
    // For example "line.width" becomes "rect.line.width".
    return "rect." + keyForSystem;
  }

  public String getStyleKeyForSystem(String keyForDiagram) {
    // Both directions apply the same "rect." prefix.
    return getStyleKeyForDiagram(keyForDiagram);
  }

  public String getDefaultStyleFromSystem(String key) {
    // Keys without a local default here go to the superclass.
    if (key.equals("line.width")) {
      return "1";
    } else if (key.equals("line.type")) {
      return "line";
    } else if (key.equals("line.color") || key.equals("font.color")) {
      return "#000000";
    } else if (key.equals("fill.color")) {
      return "#FFFFFF";
    } else {
      return super.getDefaultStyleFromSystem(key);
    }
  }

}
