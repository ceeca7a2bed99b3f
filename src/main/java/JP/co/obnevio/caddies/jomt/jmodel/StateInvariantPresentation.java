/*
 * Sizes and places a state-invariant label on a sequence lifeline. Its default height is the name
 * height plus a 5-unit bottom offset, and resize keeps the label at least as wide as "mm", centres
 * it on the first covering classifier role's presentation at or below that presentation's bottom
 * edge, grows its height only, then asks that presentation to update its lifeline. Vertical resize
 * limits all equal the current height, while the horizontal ones use MIN_WIDTH.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;

import java.util.List;
import java.util.Observable;

import unnamed.TextMetrics;

/**
 * 状態不変制約のPresentationです。
 */
public class StateInvariantPresentation
    extends LabelPresentation
    implements IStateInvariantPresentation {


    /**
	 * serialVersionUID
	 */
	public static final long serialVersionUID = 1089409636216881230L;

	/** 名前表示の上部からのオフセット値です。 */
    public static final double NAME_TOP_OFFSET = 0.0;

    /** 名前表示の下部からのオフセット値です。 */
    public static final double NAME_BOTTOM_OFFSET = 5.0;

    /**
     * Lower bound returned for left and right resizing.
     */
    public static final double MIN_WIDTH = 60;

    /** デフォルトの高さです。 */
    public static final double DEFAULT_HEIGHT = 10.0;

    /** デフォルトの幅です。 */
    public static final double DEFAULT_WIDTH = 60.0;

    public double getDefaultHeight() {
        // 高さ。名前から開始。
        double height = 0;
        // E.g. a name height of 16 in auto-resize mode gives 0 + 16 + 5 = 21, unless getMinHeight
        // is larger.
        height += getNameHeight() + NAME_TOP_OFFSET + NAME_BOTTOM_OFFSET;
        return Math.max(height, getMinHeight());
    }

    /**
     * 名前の幅に応じて高さを取得します。 <br>
     * 
     * @return 名前の高さ
     */
    public double getNameHeight() {
        // Auto resize uses a fixed 16-unit line; otherwise the name wraps within the width less
        // 20, e.g. width 80 wraps at 60.
        if (getAutoResize()) {
            return 16.0;
        } else {
            double width = getWidth();
            double newWidth = width - 20.0;
            return TextMetrics.getMultiLineHeight(getFont(),
                getName(), newWidth , 0);
        }
    }

    public void resize() {
        if (suppressResize || !isValid()) {
            return;
        }
        if (doAutoResize) {
            super.resize();
        } else {
            double corLoc = 0.0;
            double rLoc = 0.0;
            double pLoc = 0.0;
            double minWidth = TextMetrics.getStringWidth(
                    getFont(), "mm");
            if (getWidth() < minWidth) {
                setWidth(minWidth);
            }
            // Without a covering classifier role the label keeps its location.
            if (getFather() != null) {
                /* リサイズの際に親のClassifierRolePresentationの中心線に配置する */
                corLoc = getFather().getCenterX() - getWidth() / 2;
                // Horizontally centred on the parent, e.g. parent centre 100 and width 60 give x
                // 70; vertically it keeps its own y unless that is above the parent's bottom,
                // which then pushes it down.
                pLoc = getLocation().y;
                rLoc = getFather().getMaxY();
                double yLoc = Math.max(pLoc , rLoc);
                setLocation(new Pnt2d(corLoc, yLoc ));
            }
            // Height only grows, to at least the default height.
            setHeight(Math.max(getDefaultHeight(), getHeight()));
            if( getFather() != null ){
                // Lets the parent refit its lifeline after this label moved or grew.
                getFather().updateLifeline();
            }
        }
    }
    
    /**
     * 状態不変制約の親Presentation
     * @return 親Presentation 
     */
    private IClassifierRolePresentation getFather(){
        UStateInvariant si = (UStateInvariant)getModel();
        // Returns null when there is no model or no covered element; otherwise uses the first
        // covered role and that role's first presentation.
        if( si == null || si.getCovereds() == null || si.getCovereds().isEmpty() ){
            return null;
        }
        UClassifierRole roll = (UClassifierRole)si.getCovereds().get(0);
        List ps = roll.getPresentations();
        return (IClassifierRolePresentation)ps.get(0);
    }


    public String getLabel() {
        return getName();
    }

    public double getMinResizeLeftWidth() {
        return MIN_WIDTH;
    }

    public double getMinResizeUpHeight() {
        // Up, down and maximum limits all equal the current height, so dragging cannot change it;
        // resize() sets the height instead.
        return getHeight();
    }

    public double getMinResizeRightWidth() {
        return MIN_WIDTH;
    }

    public double getMinResizeDownHeight() {
        return getHeight();
    }

    public double getMaxResizeDownHeight() {
        return getHeight();
    }

    public double getMaxResizeUpHeight() {
        return getHeight();
    }

    /**
     * 状態不変制約の名前の行数を取得する。右の余白部も考慮する。
     * @return 行数
     * @param name 行数を取得する状態不変制約の名前文字列
     */
    public int getLineCount(String name){
        int lineCount = 0;
        double nameWidth = 0.0;
        /** 右の余白 */
        double RIGHT_OFFSET = 10.0;
        /** 左の余白 */
        double LEFT_OFFSET = 10.0;
        if( name == null || name.equals("") ){
            return lineCount;
        }
        nameWidth = TextMetrics.getStringWidth(getFont(), name);
        /* 編集可能領域の幅 */
        double width = getWidth() - (LEFT_OFFSET + RIGHT_OFFSET);
        // Integer division of the measured width by the usable width, plus one; e.g. a 130-wide
        // name and width 80 (usable 60) give 2 + 1 = 3 lines, and a null or empty name gives 0.
        lineCount = (int) (nameWidth / width);
        return lineCount + 1;
    }

    /**
     * Observableのupdateメソッドです。
     * 
     * @param o
     *            オブザーバブル
     * @param arg
     *            引数
     */
    public void update(Observable o, Object arg) {
        if (!isValid()) {
            return;
        }
        // The incoming argument is replaced by null.
        super.update(o, null);
        // java.util.Observable only notifies when the changed flag is set, so observers hear of
        // this only after some setter marked a change.
        notifyObservers( null );
    }
}
