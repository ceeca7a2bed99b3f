package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 終了状態を表すプレゼンテーションクラス
 * 
 */
public class FinalStatePresentation extends StatePresentation implements
        IFinalStatePresentation {

    public static final long serialVersionUID = 7568051249719237742L;

    /**
     * @see StatePresentation#isValidModel(UModelElement)
     */
    public boolean isValidModel(UModelElement eleMdl) {

        // The model must be a UFinalState and must also be accepted by the state presentation.
        if (eleMdl instanceof UFinalState && super.isValidModel(eleMdl)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * @return UFinalState
     */
    public UFinalState getFinalState() {
        return (UFinalState) getModel();
    }

    /**
     * 幅を設定します。 終了状態表現では、高さは自動的に幅と同じになります。
     * 
     * @param w
     *            終了状態の幅
     */
    public void setWidth(double w) {
        // Either setter sets both sides, so the shape stays square; for example, setWidth(30)
        // gives 30 by 30.
        super.setWidth(w);
        super.setHeight(w);
    }

    /**
     * 高さを設定します。 終了状態表現では、幅は自動的に高さと同じになります。
     * 
     * @param h
     *            終了状態の高さ
     */
    public void setHeight(double h) {
        super.setWidth(h);
        super.setHeight(h);
    }

    /**
     * 幅の最小値を取得します。
     * 
     * @return 幅の最小値
     */
    public double getMinWidth() {
        // The minimum 10 also serves as the minimum height and every resize minimum, so all of
        // them change together.
        return 10;
    }

    /**
     * 高さの最小値を取得します。
     * 
     * @return 高さの最小値
     */
    public double getMinHeight() {
        return getMinWidth();
    }

    /**
     * デフォルトの幅を取得します。
     * 
     * @return 幅
     */
    public double getDefaultWidth() {
        // The default height follows the default width, so the default shape is a 20 by 20 square.
        return 20;
    }

    /**
     * デフォルトの高さを取得します。
     * 
     * @return 高さ
     */
    public double getDefaultHeight() {
        return getDefaultWidth();
    }

    /**
     * サイズ変更領域 のleft側(西側) のサイズ変更時の最小の幅を返します。
     * 
     * @return double 最小の幅
     */
    public double getMinResizeLeftWidth() {
        return getMinWidth();
    }

    /**
     * サイズ変更領域 のup側(北側) のサイズ変更時の最小の高さを返します。
     * 
     * @return double 最小の高さ
     */
    public double getMinResizeUpHeight() {
        return getMinHeight();
    }

    /**
     * サイズ変更領域 のright側(東側) のサイズ変更時の最小の幅を返します。
     * 
     * @return double 最小の幅
     */
    public double getMinResizeRightWidth() {
        return getMinWidth();
    }

    /**
     * サイズ変更領域 のdown側(南側) のサイズ変更時の最小の高さを返します。
     * 
     * @return double 最小の高さ
     */
    public double getMinResizeDownHeight() {
        return getMinHeight();
    }

}
