/*
 * Goes back to an earlier entry in the session history list. The current editor is recorded in the
 * history and navigation to the chosen entry runs. Then every entry from the end of the list down
 * to the chosen index is removed, and those after the chosen index move to the forward list. The
 * history's navigating flag is true around these steps.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.List;

import unnamed.AbstractDiagramView;
import unnamed.AppContext;

/**
 * 操作ヒストリの一覧で選択した過去の操作に戻るためのコマンドクラスです。
 */
public class BackToCommand extends BackOrForwardCommand {

    /**
     * コンストラクタです。
     */
    public BackToCommand() {

    }

    public void setParameter(String index) {
        if (index.equals("last")) {
            // "last" means the final index of the history list at the time the parameter is set;
            // with 3 entries that is 2.
            this.index = AppContext.sessionManager.getHistory().getEntries().size() - 1;
        } else {
            super.setParameter(index);
        }
    }

    public void execute() {
        List histories = AppContext.sessionManager.getHistory().getEntries();

        // With no history there is nowhere to go, so the navigating flag is never touched.
        if (histories.isEmpty()) {
            return;
        }

        AppContext.sessionManager.getHistory().setNavigating(true);

        AbstractDiagramView currentEntry = AppContext.sessionManager.getActiveEditor();
        if (currentEntry != null) {
            AppContext.sessionManager.getHistory().addEntry(currentEntry);
        }

        navigate();

        // Works from the end down so lower indices stay valid. Example: size 4 and index 1 removes
        // entries 3, 2 and 1, and sends the values of 3 and then 2 to the forward list. The chosen
        // entry itself is removed but not kept as forward.
        for (int i = histories.size() - 1; i >= index; i--) {
            String value = (String) histories.get(i);
            AppContext.sessionManager.getHistory().removeEntry(i);
            if (i > index) {
                AppContext.sessionManager.getHistory().addForwardEntry(value);
            }
        }

        AppContext.sessionManager.getHistory().setNavigating(false);
    }

    public String getHistoryKey() {
        // Reads the live list, so index must be within its bounds when this is called.
        return (String) AppContext.sessionManager.getHistory().getEntries().get(index);
    }
}
