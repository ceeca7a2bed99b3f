/*
 * Shows a shallow-history pseudostate as a square node: both size setters write the same value to
 * width and height, and the minimum and default sizes are shared between the two axes. The model
 * check accepts only UPseudostate elements whose kind equals SHALLOW_HISTORY, on top of the
 * superclass check.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

/**
 * ステートチャート図の浅い履歴疑似状態ノードのPresentationです。
 */
public class ShallowHistoryPresentation
    extends PseudoStatePresentation
    implements IShallowHistoryPresentation {

    /**
	 * serialVersionUID
	 */
	public static final long serialVersionUID = -3084121499773705967L;

    /**
     * 指定のモデルに対して、有効か否かを返します。
     * 
     * 
     * @param me
     *            モデル
     * @return 有効ならtrue、そうでなければfalse
     */
    public boolean isValidModel(UModelElement me) {
        // All three conditions must hold; the kind test narrows any UPseudostate to the
        // shallow-history kind.
        return me instanceof UPseudostate
            && ((UPseudostate) me).getKind().equals(
                UPseudostateKind.SHALLOW_HISTORY)
            && super.isValidModel(me);
    }

    /**
     * モデルを取得します。
     * 
     * 
     * @return モデルを返します。
     */
    public UPseudostate getShallowHistory() {
        return (UPseudostate) getModel();
    }

    /**
     * 幅を指定します。
     * 
     * 
     * @param width
     *            幅
     */
    public void setWidth(double width) {
        // Calls the superclass setters directly so this override is not entered again; setting
        // width 30 gives a 30 by 30 node.
        super.setWidth(width);
        super.setHeight(width);
    }

    /**
     * 高さを指定します。
     * 
     * 
     * @param height
     *            高さ
     */
    public void setHeight(double height) {
        // Height wins in the same way, e.g. height 25 makes the width 25 too.
        super.setWidth(height);
        super.setHeight(height);
    }

    /**
     * 最小幅を取得します。
     * 
     * 
     * @return 最小幅を返します。
     */
    public double getMinWidth() {
        return 10.0;
    }

    /**
     * 最小高さを取得します。
     * 
     * 
     * @return 最小高さを返します。
     */
    public double getMinHeight() {
        return getMinWidth();
    }

    /**
     * 初期サイズ幅を取得します。
     * 
     * 
     * @return 幅
     */
    public double getDefaultWidth() {
        // New nodes start at 20 by 20, while the minimum allows 10 by 10.
        return 20.0;
    }

    /**
     * 初期サイズ高さを取得します。
     * 
     * 
     * @return 高さ
     */
    public double getDefaultHeight() {
        return getDefaultWidth();
    }

    /**
     * 初期サイズ幅を取得します。
     * 
     * 
     * @return 初期サイズ幅
     */
    public double getInitialWidth() {
        return getDefaultWidth();
    }

    /**
     * 初期サイズ高さを取得します。
     * 
     * 
     * @return 初期サイズ高さ
     */
    public double getInitialHeight() {
        return getDefaultWidth();
    }
}
