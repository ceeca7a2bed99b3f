/*
 * Re-lays out the active mind map. Before asking the diagram to lay itself out again, it clears
 * the fixed-horizontal-position flag on every topic below the root. Nothing happens unless
 * something is selected in the active editor. The flag clearing and the layout run inside one
 * document transaction. clearFixedHorizontalPositions walks the topic tree recursively and
 * depth-first.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

public class ReLayoutCommand extends BaseCommand {
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            Object[] selects = editor.getSelectedObjects();
            // The selection is used only as a guard; the layout always covers the whole diagram,
            // not just the selected items.
            if (selects == null || selects.length == 0) {
                return;
            }
            
            try {
                doc.startTransaction();
                //ルート以下の固定位置を解除してからレイアウトし直す
                UMindMapDiagram diagram = (UMindMapDiagram)editor.getDiagram2();
                clearFixedHorizontalPositions(diagram.getRoot());
                diagram.startLayout();
                doc.commitTransaction();
            }
            catch (BadTransactionException e) {
                // A transaction failure is reported, and the partial changes are rolled back.
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        }
        catch (Exception e) {
            MessageView.reportException(e);
        }    	
    }

    /**
     * Recurses into every descendant of start, but never changes start itself, so the root keeps
     * its own flag.
     */
    private void clearFixedHorizontalPositions(IMMTopicPresentation start) {
        List children = start.getChildren();
        for (int i = 0; i < children.size(); i++) {
            IMMTopicPresentation p = (IMMTopicPresentation) children.get(i);
            p.setFixHorizontalPosition(false);
            clearFixedHorizontalPositions(p);
        }
    }
}
