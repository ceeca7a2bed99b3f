/*
 * Presents a choice pseudostate as a square figure. isValidModel admits only a UPseudostate of
 * kind CHOICE that the superclass also accepts. Both size setters write the same value to width
 * and height, and the default, minimum and initial heights all follow their widths, which keeps
 * the shape square.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

/**
 * このクラスは分岐状態のプレゼンテーションを表します。<br>
 * 
 */
public class ChoicePresentation
    extends PseudoStatePresentation
    implements IChoicePresentation {

    /**
     * serialVersionUID
     */
    public static final long serialVersionUID = 8324535870837384034L;

    /**
     * コンストラクタです。
     */
    public ChoicePresentation() {
    }

    ////////////////////////////////////
    // モデル要素に対する操作

    public boolean isValidModel(UModelElement model) {
        // The type check comes first so that the cast in the kind test below cannot fail.
        if (!(model instanceof UPseudostate)) {
            return false;
        }
        if (!((UPseudostate) model).getKind().equals(UPseudostateKind.CHOICE)) {
            return false;
        }
        if (!super.isValidModel(model)) {
            return false;
        }
        return true;
    }

    /**
     * このプレゼンテーションの幅を設定します。
     * @param w prseudostate幅
     */
    public void setWidth(double w) {
        // Either setter writes the one value to both dimensions, so setWidth(20) and setHeight(20)
        // both give a 20 by 20 shape.
        super.setWidth(w);
        // この形の縦と横は同じ
        super.setHeight(w);
    }

    /**
     * このプレゼンテーションの高さを設定します。
     * @param h prseudostateの高さ
     */
    public void setHeight(double h) {
        super.setWidth(h);
        // この形の縦と横は同じ
        super.setHeight(h);
    }

    ////////////////////////////////////
    // 最小，最大サイズ

    /**
     * このプレゼンテーションの最小幅を返します。
     * @return prseudostateの最小幅
     */
    public double getMinWidth() {
        // The minimum of 10 is used for both width and height, because getMinHeight returns this
        // value.
        return 10;
    }

    /**
     * このプレゼンテーションの最小高さを返します。
     * @return prseudostateの最小高さ
     */
    public double getMinHeight() {
        return getMinWidth();
    }

    /**
     * このプレゼンテーションの標準の幅を返します。
     * @return prseudostateの幅
     */
    public double getDefaultWidth() {
        return 15;
    }

    /**
     * このプレゼンテーションの標準の高さを返します。
     * @return prseudostateの高さ
     */
    public double getDefaultHeight() {
        return getDefaultWidth();
    }

    /**
     * 初期の幅を返します。
     */
    public double getInitialWidth() {
        return getDefaultWidth();
    }

    /**
     * 初期の高さを返します。
     */
    public double getInitialHeight() {
        // widthにあわせる
        return getDefaultWidth();
    }

	/**
	 * The cast relies on the model having passed isValidModel; any other model type would throw
	 * ClassCastException here.
	 */
	public UPseudostate getChoice() {
		return (UPseudostate) getModel();
	}
}
