/*
 * Chooses the object for the hyperlink dialog from the current model element. When there is none,
 * it falls back to the first selected presentation in the diagram window.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import unnamed.AppContext;
import unnamed.ModelEditorUtils;

/**
 * プロジェクトブラウザのハイパーリンク情報を表示するコマンドクラスです。
 */
public class HyperlinkInfoFromPrjCommand extends HyperlinkInfoCommand {

    ////////////////////////////////////////////////////////////////////
    //////////////////////////Constructor///////////////////////////////
    ////////////////////////////////////////////////////////////////////
    public HyperlinkInfoFromPrjCommand() {
    }

    ////////////////////////////////////////////////////////////////////
    //////////////////////////Method///////////////////////////
    ////////////////////////////////////////////////////////////////////
    /**
     * 
     * @return IExObservable
     */
    public IExObservable getObservable() {
        UModelElement model = ModelEditorUtils.getInstance().getCurrentModel();
        if (model == null) {
            // This cast needs the first selected item to be an IMMTopicPresentation. Any exception
            // thrown here reaches execute, which reports it.
            return (IMMTopicPresentation) AppContext.sessionManager.getDiagramWindow().getSelectedPresentations().get(0);
        } else {
            return model;
        }
    }
}
