/*
 * Copies the style map held in the application's paste buffer onto the current diagram editor's
 * presentations, as widened by IconLoader.collectPresentations, inside one model transaction, and
 * restarts layout when the diagram is a mind map.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.Map;

import unnamed.PasteBuffer;
import unnamed.IconLoader;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.MindMapUtil;

/**
 * プレゼンテーションにスタイルをペーストするコマンド。<br>
 */
public class PasteStyleCommand extends BaseCommand {

    /**
     * コンストラクタ。
     */
    public PasteStyleCommand() {
    }

    /**
     * スタイルのペーストコマンドを実行します。<br>
     */
    public void execute() {
        EntityStore store =
            AppContext.recentHistory.getCurrentProject().doc;
        try {
            DiagramEditorView current =
                AppContext.sessionManager.getActiveDiagramEditor();
            // Each missing piece (editor, presentations, buffer or style map) ends the command
            // quietly, before any transaction is opened.
            if (current == null) {
                return;
            }
            IUPresentation[] pres = current.getPresentations();
            if (pres == null || pres.length == 0) {
                return;
            }
            PasteBuffer buff = AppContext.pasteBuffer;
            if (buff == null) {
                return;
            }
            Map items = buff.getMap();
            if (items == null || items.isEmpty()) {
                return;
            }
            if (pres.length > 0) {
                //詳細ペーストプレゼンテーション群を取得
                pres = IconLoader.collectPresentations(pres);
            }

            try {
                store.startTransaction();

                // The same map is passed to each presentation.
                for (int i = 0; i < pres.length; ++i) {
                    //styleのコピーを実行
                    pres[i].setStyles(items);
                }

                //マインドマップの場合、外見操作は全て自動再配置とする
                UDiagram parent = pres[0]
                    .getDiagram();
                // The diagram of the first presentation decides whether mind map layout is
                // started.
                if (MindMapUtil.isMindMap(parent)) {
                    UMindMapDiagram diagram = (UMindMapDiagram) parent;
                    diagram.startLayout();
                }
                store.commitTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                store.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
