/*
 * Presents a classifier in state and restricts its model to UClassifierInState through
 * isValidModel. getObjectFlowState returns the model as a UObjectFlowState when it is one.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * このクラスは状態付き分類子のプレゼンテーションを表します。<br>
 *
 */
public class ClassifierInStatePresentation
    extends ClassifierPresentation
    implements IClassifierInStatePresentation {

    /**
     * serialVersionUID
     */
    public static final long serialVersionUID = 7982072624789068220L;

    /**
     * デフォルトコンストラクタです。<br>
     */
    public ClassifierInStatePresentation() {
    }

    /**
     * このUPresentationのModelをObjectFlowStateに型変換して返す。
     */
    public UObjectFlowState getObjectFlowState() {
        // isValidModel accepts any UClassifierInState, so null is returned when the model is not
        // also a UObjectFlowState.
        if (!(getModel() instanceof UObjectFlowState)) {
            return null;
        }
        return (UObjectFlowState) getModel();
    }

    ////////////////////////////////////
    // モデル要素に対する操作

    public boolean isValidModel(UModelElement model) {
        // The model must be a UClassifierInState and must also satisfy every check in
        // ClassifierPresentation.isValidModel.
        if (!(model instanceof UClassifierInState)) {
            return false;
        }
        if (!super.isValidModel(model)) {
            return false;
        }
        return true;
    }

}
