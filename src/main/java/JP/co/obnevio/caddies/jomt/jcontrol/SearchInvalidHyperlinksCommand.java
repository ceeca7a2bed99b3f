/*
 * Highlights the model elements and presentations with invalid hyperlinks in the current diagram
 * window's search panel, then switches that window to its model view panel. The panel is reached
 * by casting the window's selection handler to CanvasAdapter and its component to SearchPanel. Any
 * exception on the way, a failed cast included, is reported instead of thrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.SearchPanel;
import unnamed.DiagramViewPanel;
import unnamed.CanvasAdapter;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.MessageView;

/**
 * 不正なハイパーリンクを持つモデル要素・プレゼンテーションを検出し、
 * これらをハイライトするコマンドクラスです。
 *
 * <br>
 *
 */
public class SearchInvalidHyperlinksCommand extends BaseCommand {

    /**
     * 不正なハイパーリンクを持つモデル要素・プレゼンテーション
     * を検出し、これらをハイライトします。
     */
    public void execute() {

        try {
            // アクティブなダイアグラムエディタを取得
            DiagramViewPanel diagramEditor =
                AppContext.sessionManager.
                getDiagramWindow();

            // カンバスを取得
            SearchPanel canvas =
                (SearchPanel)((CanvasAdapter)diagramEditor.
                createSelectionHandler()).getComponent();

            // 不正なハイパーリンクを持つモデル要素・プレゼンテーション
            // をハイライト
            canvas.highlightInvalidHyperlinks(SearchPanel.INVALID_HYPERLINKS);

            diagramEditor.activateView(diagramEditor.getPanelModelView());

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

}
