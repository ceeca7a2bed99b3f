/*
 * Deletes the object selected in the search panel, captured when the command is built; with no
 * selection, the element set stays empty.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.HashSet;
import java.util.Set;

import unnamed.AppContext;

/**
 * 検索パネルのモデル削除コマンド。
 * 
 *
 */
public class DeleteModelFromSearchPaneCommand extends DeleteFromModelCommand {

    /**
     * コンストラクタ。
     *
     */
    public DeleteModelFromSearchPaneCommand() {
        super();
        Object selectedNode = 
            AppContext.sessionManager.getDiagramWindow().getPanelModelView().getSearchPanel().getSelectedObject();
        Set selectedElement = new HashSet();
        if (selectedNode != null) {
            selectedElement.add(selectedNode);
        }
        setElements(selectedElement);
        // Labels this deletion as coming from the search panel.
        setSource("DeleteFromSearchPanel");
    }

}
