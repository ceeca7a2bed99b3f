/*
 * A model element node for a parameter: the element is cast to UParameter when built, and on
 * registration the node also registers a presentation for the parameter's type if the current
 * project contains that type.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import javax.swing.undo.StateEditable;

/**
 * 引数用モデル要素ノード
 */
public class ParameterStateEdit extends ModelElementNode {

    private UParameter parameter = null;

    /**
     * コンストラクタ
     */
    public ParameterStateEdit(UElement element) {
        super(element);

        // The element must be a UParameter or this cast fails.
        parameter = (UParameter)element;
    }

    public void onRegistered() {
        super.onRegistered();

        editType();
    }

    /**
     * 型を編集します。
     */
    private void editType() {

        UClassifier type = parameter.getType();
        if(DiagramRegistry.currentProject.containsEntity((StateEditable)type)) {

            DiagramRegistry.getInstance().
                createModelPresentation(type).register();
        }
    }
}
