/*
 * Lays out a use case shape on a diagram: an oval with its name either inside it or below it,
 * optional stereotypes drawn inside or above the oval, and a list of extension points drawn
 * inside. The sizing methods getDefaultWidth, getDefaultHeight and getBoundsRect measure the name,
 * stereotype and extension point text, using the band width/√2 as the usable width inside the
 * ellipse. resize feeds their results back through setHeight and setWidth. The two layout flags
 * withinOvalName and stereotypeAboveOval are saved to and restored from the state table.
 * stereotypeAboveOval is also brought in line with the global view preference on every read, and
 * that read can itself trigger resize.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import unnamed.AppContext;
import unnamed.LanguageAliasUtil;
import unnamed.TextMetrics;

/**
 * UsecasePresentationクラス
 *
 */
public class UseCasePresentation extends ClassifierPresentation implements IUseCasePresentation {
    
    /**
     * コンストラクタです。<br>
     */
    public UseCasePresentation() {
        // The shape starts 120 wide and as tall as the 40 minimum height, before any text has been
        // measured.
        setWidth(getInitialWidth());
        setHeight(getInitialHeight());
    }
    
    /**
     * <p>
     * このクラスが関連付けることのできる UML モデル要素かどうかを調べます。
     * 
     * @param model UML モデル要素
     * @return UseCase で、かつ関連付け可能な場合 true、それ以外の場合 false 
     */
    public boolean isValidModel(UModelElement model) {
        // Accepts only use cases, and only those that the parent class also accepts.
        if ((model instanceof UUseCase) && (super.isValidModel(model))) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * ExtensionPointのリスト（文字列）を取得します。
     *
     * @return ExtensionPointのリスト（文字列）
     */
    public List getExtensionPoints() {
        // Collects the plain names of the model's extension points in model order; the model must
        // be a UUseCase or the cast throws.
        List aExtensionPoint = new ArrayList();
        List aExtension = ((UUseCase)model).getExtensionPoints();
        for (int i = 0; i < aExtension.size(); i++) {
            aExtensionPoint.add(((UExtensionPoint)aExtension.get(i)).getName().getName());
        }
        return aExtensionPoint;
    }
    
    /**
     * ExtensionPointのリスト（文字列）をエイリアスで取得します。
     *
     * @return ExtensionPointのリスト（文字列）
     */
    public List getExtensionPointsAlias() {
        // Walks the same list as getExtensionPoints, but passes each point through the alias
        // formatter; these are the strings that getExtensionPointsWidth measures.
        List aExtensionPoint = new ArrayList();
        List aExtension = ((UUseCase)model).getExtensionPoints();
        for (int i = 0; i < aExtension.size(); i++) {
            aExtensionPoint.add(LanguageAliasUtil.formatName(aExtension.get(i)));
        }
        return aExtensionPoint;
    }
    
    /**
     * ユースケースの名前を取得します。<br>
     *
     * @return ユースケースの名前
     */
    public String getLabel() {
        // The shown name is the alias-formatted model name, which is also the text getNameHeight
        // wraps and measures.
        return LanguageAliasUtil.formatName(model);
    }
    
    /**
     * 最小幅を取得します。<br>
     *
     * @return 最小幅
     */
    public double getMinWidth() {
        return 50.0;
    }
    
    /**
     * 最小高さを取得します。<br>
     *
     * @return 最小高さ
     */
    public double getMinHeight() {
        // Also serves as the initial height, and as the floor of getDefaultHeight when the name
        // sits inside the oval with no extension points.
        return 40.0;
    }
    
    /**
     * 適切な横幅を取得します。<br>
     *
     * @return 適切な横幅
     */
    public double getDefaultWidth() {
        double labelW;
        double stW;
        double etW;
        
        // A valid custom icon fixes the width, and no text is taken into account.
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return getCustomIconWidth();
        }
        
        // With the name and stereotypes both inside the oval, the widest of the current width, the
        // stereotype text and the longest extension point wins, so the result is never below the
        // present width; e.g. width 120, stereotypes 90 and extension points 150 give 150.
        if (isWithinOvalName() && !isStereotypeAboveOval()) {
            labelW = getWidth();
            stW = getStereotypesWidth();
            etW = getExtensionPointsWidth();
            return Math.max(Math.max(labelW, stW), etW);
        }
        
        else if (isWithinOvalName()) {
            labelW = getWidth();
            etW = getExtensionPointsWidth();
            return Math.max(labelW, etW);
        } else {
			// When the name is drawn outside the oval, the parent's default width applies.
			return super.getDefaultWidth();
		}
    }
    
    /**
     * 適切な高さを取得します。<br>
     *
     * @return 適切な高さ
     */
    public double getDefaultHeight() {
        double minW = 0;
        double minH = 0;
        double labelW = 0;
        double labelH = 0;
        double padding = 4;
        
        // minH is one label line height and serves as the row height below.
        minH = getLabelHeight();
        
        // 文字が出来るだけ重ならないダイアグラムサイズを算出
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) { 
            // Custom icon: the icon height plus one label line under it.
            labelH = getLabelHeight();
            return getCustomIconHeight() + labelH;
        } else if (withinOvalName) {
			labelW = 0;
			// labelH is the stacked text height inside the oval: the name, plus the stereotypes
			// when they are not drawn above it.
			labelH = isStereotypeAboveOval() ? 0 : getStereotypesHeight();
            labelH += getNameHeight();
			
            minW = labelW + labelH;
			// labelW is 0 here, so minW is labelH times √2, the height at which the text block
			// fits inside the ellipse.
			minW = minW * Math.sqrt(2); // 楕円にぴったり収める
			
			// Without extension points, e.g. labelH 30 and line height 15 give 30 × 1.414 + 15 ≈
			// 57.4, and the result never drops below 40.
			if (getExtensionPointNum() == 0) {
				return Math.max(getMinHeight(), minW + minH);
			} else {
				// With extension points the height is row-based: (count + 4) line heights, plus 4,
				// plus labelH; 2 points, line height 15 and labelH 30 give 6 × 15 + 4 + 30 = 124.
				return (getExtensionPointNum() + padding) * minH + 4 + labelH;
			}
		} else {
			// With the name outside, the oval only needs its minimum height.
			return getMinHeight();
		}
    }
    
    /**
     * ステレオタイプの幅を取得します。<br>
     *
     * @return ステレオタイプの幅
     */
    public double getStereotypeWidth() {
        return TextMetrics.textWidth(getFont() ,getStereotypeString());
    }
    
    /**
     * 初期の横幅を取得します。<br>
     *
     * @return 初期の横幅
     */
    public double getInitialWidth() {
        return 120.0;
    }
    
    /**
     * 初期の高さを取得します。<br>
     *
     * @return 初期の高さ
     */
    public double getInitialHeight() {
        return getMinHeight();
    }
    
    /**
     * 変更を受けて更新し、オブザーバに通知します。<br>
     *
     * @param obj 監視対象オブジェクト
     * @param arg Object
     */    
    public void update(Observable obj, Object arg) {
        // Invalid presentations ignore the change. The parent update receives null, and only this
        // object's own observers get arg; java.util.Observable notifies them only if the changed
        // flag is set by then.
        if (isValid()) {
            super.update(obj, null);
            notifyObservers(arg);
        }
    }
    
    /**
     * 領域の幅および高さを更新します。
     */
    public void resize() {
        // Either condition makes this a no-op, so the setters and isStereotypeAboveOval can call
        // it at any time.
        if (suppressResize || (!isValid())) {
            return;
        }
        
        if (doAutoResize) {
            super.resize();
        } else {
            // Manual sizing only grows the shape: the height rises to the computed default and the
            // width to the width of "mm" in the current font, and neither is reduced.
            double defaultHeight = getDefaultHeight();
            if (defaultHeight > getHeight()) {
                setHeight(defaultHeight);
            }
            
            double defaultWidth = TextMetrics.textWidth(getFont(), "mm");
            if (getWidth() < defaultWidth) {
                setWidth(defaultWidth);
            }
        }        
    }
    
	/**
	* このPresentationの属性をテーブルに保存します。
	*
	* @param table ハッシュテーブル
	*/
	public void storeState(Hashtable table) {
		// The keys must match those read in restoreState; the booleans are stored autoboxed as
		// Boolean.
		table.put("withinOvalName", withinOvalName);
		table.put("stereotypeAboveOval", stereotypeAboveOval);
		super.storeState(table);
	}
    
	/**
	* このPresentationの属性をテーブルから復帰します。
	*
	* @param table ハッシュテーブル
	*/
	public void restoreState(Hashtable table) {
		// The object is marked changed up front. An absent key leaves the current flag untouched,
		// and a present value must be a Boolean.
		setChanged();
		Object obj;
		obj = table.get("withinOvalName");
		if (obj !=null) {
			withinOvalName = ((Boolean)obj).booleanValue();
		}
		obj = table.get("stereotypeAboveOval");
		if (obj !=null) {
			stereotypeAboveOval = ((Boolean)obj).booleanValue();
		}
		super.restoreState(table);
	}
	
	/**
     * クローンを作成します。
     * @return クローン
     */
	public Object clone() {
		return super.clone();		
	}
	
	/**
     * <p>
     * このオブジェクトの内容を文字列表現します。
	 *
	 * @return 文字列表現
	 */
	public String toString() {
		return "[UseCase," + super.toString() + "]";
	}
	
	/**
	 * 外延点の横幅の最大値を取得します。<br>
	 *
	 * @return 外延点の横幅の最大値
	 */
	public double getExtensionPointsWidth() {
		// Returns the width of the widest alias-formatted extension point in the current font, or
		// 0 when there are none.
		double w = 0;
		double maxW = 0;
		List exList = getExtensionPointsAlias();
		for (Iterator i = exList.iterator(); i.hasNext();) {
			w = TextMetrics.textWidth(getFont(),(String)i.next());
			maxW = Math.max(maxW, w);						
		}
		return maxW;
	}
	
	/**
	 * ExtensionPointの数を取得します。<br>
	 *
	 * @return ExtensionPointの数
	 */
	public int getExtensionPointNum() {
		// Invalid presentations report no extension points, which also makes hasExtensionPoint
		// false and getExtendPointsBodyHeight 0.
		if (isValid()) {
			return ((UUseCase)getModel()).getExtensionPoints().size();
		} else {
			return 0;
		}
	}
	
	/**
	 * ExtensionPointが存在するかを調べます。<br>
	 *
	 * @return 存在する場合true
	 */
	public boolean hasExtensionPoint() {
		return ! (getExtensionPointNum() == 0);
	}
	
	/**
	 * withinOvalNameの値を取得します。<br>
	 *
	 * @return withinOvalNameの値
	 */
	public boolean isWithinOvalName() {
		return withinOvalName;
	}
	
	/**
	 * withinOvalNameの値を設定します。<br>
	 *
	 * @param newWithinOvalName 新しく設定するwithinOvalNameの値
	 */
	public void setWithinOvalName(boolean newWithinOvalName) {
		// Only an actual change marks the object changed, and the shape is resized only under
		// auto-resize.
		if (withinOvalName != newWithinOvalName) {
			setChanged();
			withinOvalName = newWithinOvalName;
			if (doAutoResize) {
				resize();
			}
		}
	}
	
	/**
	 * 内容を囲む矩形情報を取得します。<br>
	 *
	 * @return 囲む矩形情報
	 */
	public Rectangle2d getBoundsRect() {
		double exMinx = 0;
		double exMaxx = 0;
		double maxH = 0;
		
		// Starts from the parent's bounds and adds the corners of every text area that is drawn
		// outside the oval or reaches beyond its edges.
		Rectangle2d rect = super.getBoundsRect();
		
		// カスタムアイコン表記でアイコンが存在している場合はそのまま返す
		if ((getNotationType() == NOTATION_CUSTOMIZED_ICON) && (getIconID() != null)) {
			return rect;
		}
		
		// 楕円外にユースケース名を表示する場合( = ダイアグラム表示範囲)
		if (!withinOvalName) {
			double nameWidth = getNameWidth();
			double minX = getCenterX() - (nameWidth / 2);
			double maxX = getCenterX() + (nameWidth / 2);

			double baseY = getMaxY();
			double minY = baseY + 3.75;
			double maxY = minY + 15.0;

			// Stereotypes widen the box to fit their text. Above the oval they move the top to 16
			// above the oval; otherwise they add a second 15-high line below the name.
			if (!(model.getStereotypes().isEmpty())) {
				double barWidth = getStereotypeWidth();
				double barMinX = getCenterX() - (barWidth / 2);
				double barMaxX = getCenterX() + (barWidth / 2);
				minX = Math.min(minX, barMinX);
				maxX = Math.max(maxX, barMaxX);
				if (isStereotypeAboveOval()) {
					minY = getMinY() - 16.0;
				} else {
					maxY += 15.0; // ステレオタイプ表示分
				}				
			}
			// Extension points start at the left edge of the inscribed band; e.g. width 120 and
			// centre 100 give a left edge of 100 − 42.43 = 57.57, so a point 80 wide reaches
			// 137.57.
			if (hasExtensionPoint()) {
				// 楕円内の横（直径と一致）/sqrt 2が楕円内に描ける表示幅WWになる
				double ww = (getWidth()) / Math.sqrt(2);

				// 表示幅WWの左端に外延点の最大幅を加える
				double max = (getCenterX() - (ww / 2)) + getExtensionPointsWidth();
				maxY += getExtendPointsBodyHeight(); // 楕円内描画位置の増加分
				maxX = Math.max(maxX, max);
			}			
			rect.add(minX, minY);
			rect.add(maxX, maxY);
		} else {
			// With the name inside, the box spans the oval horizontally, and its bottom is
			// recomputed from the centred text block.
			exMinx = getMinX();
			exMaxx = getMaxX();
			maxH = getMaxY();

			double h, minY;
			// The text block is centred vertically on the oval. If the block is taller than the
			// oval, its top would rise above minY, so it is placed 7.5 below the oval's top
			// instead.
			if (!(model.getStereotypes().isEmpty())
				&& isStereotypeAboveOval()) {
				// Stereotypes above the oval extend the top by their height and are left out of
				// the centred block.
				minY = getMinY() - getStereotypesHeight();
				h = getCenterY() - ((getNameHeight() + getExtendPointsBodyHeight()) / 2);
				if (h < getMinY()) {
					h = getMinY() + 7.5;
				}
				maxH = h + getNameHeight() + getExtendPointsBodyHeight();
			} else {
				// Otherwise the stereotypes are stacked into the centred block together with the
				// name and the extension points.
				minY = getMinY();
				h = getCenterY() - ((getStereotypesHeight()
					+ getNameHeight()
						+ getExtendPointsBodyHeight()) / 2);
				if (h < getMinY()) {
					h = getMinY() + 7.5;
				}
				maxH = h + getStereotypesHeight()
					+ getNameHeight()
						+ getExtendPointsBodyHeight();
			}
			if (hasExtensionPoint()) {
				// 楕円内の横（直径と一致）/sqrt 2が楕円内に描ける表示幅WWになる
				double ww = (getWidth()) / Math.sqrt(2);
				// 表示幅WWの左端に外延点の最大幅を加える
				double mm = (getCenterX() - (ww / 2)) + getExtensionPointsWidth();
				exMaxx = Math.max(exMaxx, mm);
			}
			rect.add(exMinx, minY);
			rect.add(exMaxx, maxH);
		}
		return rect;
	}
	
	/**
	 * Extension Pointsエリアをダイアグラム上に描画する
	 * ための高さです。<br>
	 *
	 * @return 描画するための高さ
	 */
	public double getExtendPointsBodyHeight() {
		// One 16-high row per point, plus 16 and a further 4; e.g. 3 points give 3 × 16 + 16 + 4 =
		// 68.
		if (!hasExtensionPoint()) {
			return 0;
		} else {
			return (getExtensionPointNum()
					* 16.0
					+ 16.0
					+ 4);
		}
	}

	/**
	* stereotypeAboveOvalの値を設定します。<br>
	*
	* @param newStereotypeAboveOval 新しく設定するstereotypeAboveOvalの値
	*/
	public void setStereotypeAboveOval(boolean newStereotypeAboveOval) {
		// Unlike setWithinOvalName, any change calls resize, and resize itself chooses between
		// auto and grow-only sizing.
		if (stereotypeAboveOval != newStereotypeAboveOval) {
			setChanged();
			stereotypeAboveOval = newStereotypeAboveOval;
			resize();
		}
	}
	
	public double getNameHeight() {
		// The name is wrapped to width/√2, the band that fits inside the ellipse, and its wrapped
		// height is returned.
		double ww = (getWidth()) / Math.sqrt(2);
		return TextMetrics.textHeight(getNameFont(), getLabel(), ww, 0);
	}
	
	public boolean isStereotypeAboveOval() {
		// When preferences exist, the global view preference replaces the stored flag on every
		// read, so values from restoreState or setStereotypeAboveOval only last without
		// preferences.
		if (AppContext.viewPreferences != null) {
			boolean preBoolean = AppContext.viewPreferences.getBooleanWithDefault("basic.stereotype_of_usecase_above_oval");
			if (stereotypeAboveOval != preBoolean) {
				// The field is set before resize, so the getDefault calls inside resize read
				// matching values and do not trigger another resize.
				stereotypeAboveOval = preBoolean;
				resize();
			}
		}
		return stereotypeAboveOval;
	}
    
    /**
     * <p>
     * このメソッドは DB テスト用に提供されています。<br>
     * 設定ダイアログで設定したステレオタイプの位置の状態からステレオタイプを取得します。<br>
     *
     * @return 設定ダイアログで設定したステレオタイプの位置の状態
     */
    public boolean isStereptypeAboveOvalForDBTest() {
        // Returns the stored flag without consulting the preferences and without resizing.
        return stereotypeAboveOval;
    }
    
    /**
     * <p>
     * 同じクラスの2つのインスタンスのすべての属性が等しいかどうかを調べます。
     * 
     * @param o オブジェクト
     * @return すべての属性が等しい場合 true、それ以外の場合false
     */
    public boolean attributesEqual(UPresentation o) {
        // Besides the parent's attributes, only withinOvalName is compared, and any object that is
        // not a UseCasePresentation counts as unequal.
        if (!(o instanceof UseCasePresentation)) {
            return false;
        }
        UseCasePresentation uuc = (UseCasePresentation) o;
        
        if (withinOvalName != uuc.withinOvalName) {
            return false;
        }
        
        return super.attributesEqual(uuc);
    }
    
    /**
     * すべての属性をこのインスタンスにコピーします。
     * @param o 属性をコピーするインスタンス
     */
    public void attributesCopy(UPresentation o) {
        // The parent copies first; withinOvalName is copied only from another UseCasePresentation.
        super.attributesCopy(o);
        
        if (!(o instanceof UseCasePresentation)) {
            return;
        }
        UseCasePresentation uuc = (UseCasePresentation) o;
        withinOvalName = uuc.withinOvalName;
    }
    
    /** ExtensionPointX軸方向の移動量 */
    public static final double EXTENSION_POINTX_OFFSET = 20;
    
    /** ユースケース(Oval)の範囲から外延点を出す為に出す線の長さ */
    public static final double EXTENSION_POINT_LINEX_OFFSET = 8;
    
    /** ユースケース(Oval)の範囲から外延点を出す為に出す線上の外延点のオフセット */
    public static final double EXTENSION_POINT_LINEY_OFFSET = 2;
    
    /** ユースケース(Oval)の範囲から外延点を出す為に出す線の上の外延点の文字のオフセット */
    public static final double EXTENSION_POINT_LABELX_OFFSET = 4;
    
    /** ユースケース(USECASE)の外延点表示の幅をユースケース表示幅より大きくする場合に外延点のアイコンの横幅offset分加算 */
    public static final double USECASE_W_OFFSET = 31;
    
    /** シリアルバージョンUID */
    public static final long serialVersionUID = 5485714905344378580L;
    
    /** 楕円内にユースケースの名前を表示するかを表すフラグ */
    private boolean withinOvalName = true;
    
    /** ステレオタイプを楕円より上に表示する場合はtrue */
    private boolean stereotypeAboveOval = false;
}
