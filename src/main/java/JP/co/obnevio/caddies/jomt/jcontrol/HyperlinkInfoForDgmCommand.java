/*
 * Supplies the active diagram editor's diagram as the object whose hyperlink information the
 * inherited dialog shows.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.util.IExObservable;

import unnamed.AppContext;

/**
 * ダイアグラムのハイパーリンク情報を表示するコマンドクラスです。
 */
public class HyperlinkInfoForDgmCommand extends HyperlinkInfoCommand {

    ////////////////////////////////////////////////////////////////////
    //////////////////////////Constructor///////////////////////////////
    ////////////////////////////////////////////////////////////////////
    public HyperlinkInfoForDgmCommand() {
    }

    ////////////////////////////////////////////////////////////////////
    //////////////////////////Method///////////////////////////
    ////////////////////////////////////////////////////////////////////
    /**
     * 
     * @return IExObservable
     */
    public IExObservable getObservable() {
        // A null diagram makes execute return without a dialog. Any exception thrown here is
        // caught and reported by execute.
        return AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
    }
}
