/*
 * Chooses the object for the hyperlink dialog from the presentations of the active diagram editor.
 * Exactly one presentation yields its model element, or the presentation itself when it has no
 * model. No presentations, or more than one, yield null, so no dialog opens.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import unnamed.AppContext;

/**
 * UMLダイアグラムのハイパーリンク情報を表示するコマンドクラスです。
 */
public class HyperlinkInfoFromDgmCommand extends HyperlinkInfoCommand {

    ////////////////////////////////////////////////////////////////////
    //////////////////////////Constructor///////////////////////////////
    ////////////////////////////////////////////////////////////////////
    public HyperlinkInfoFromDgmCommand() {
    }

    ////////////////////////////////////////////////////////////////////
    //////////////////////////Method///////////////////////////////
    ////////////////////////////////////////////////////////////////////
    /**
     * 
     * @return IExObservable
     */
    public IExObservable getObservable() {
        UPresentation[] presentations = AppContext.sessionManager.getActiveDiagramEditor().getPresentations();
        // Both null and an empty array count as no presentations.
        if (presentations == null || presentations.length == 0) {
            return null;
        }
        // Two or more presentations fall through to the null at the end, because the dialog shows
        // a single object.
        if (presentations.length == 1) {
            if (presentations[0].getModel() == null) {
                return presentations[0];
            } else {
                return presentations[0].getModel();
            }
        }

        return null;
    }
}
