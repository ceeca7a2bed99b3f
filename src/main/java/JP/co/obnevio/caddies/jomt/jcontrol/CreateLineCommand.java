/*
 * Adds an already-built line presentation to a chosen diagram inside one document transaction. The
 * caller sets the presentation and the diagram through the setters before calling execute. After a
 * successful commit, the refresh flag is passed to the mode manager. Semantic, transaction and
 * model-type errors are reported and roll the transaction back, while any other exception is only
 * reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 線を生成するコマンド
 */
public class CreateLineCommand extends BaseCommand {

    /**
     * Line to register; execute does nothing while this, the target diagram or the project's
     * document is null.
     */
    private ILinePresentation presentation;
    private UDiagram diagram;
    /**
     * Handed to the mode manager's update after commit; false unless setRefresh is called.
     */
    private boolean refresh = false;

    /**
     * 作成する線プレゼンテーションを設定する。
     */
    public void setPresentation(ILinePresentation p) {
        presentation = p;
    }

    /**
     * 作成先ダイアグラムを設定する。
     */
    public void setDiagram(UDiagram d) {
        diagram = d;
    }

    /**
     * 作成後に画面を再描画するフラグを設定します。
     * @param aFlag true:再描画する
     */
    public void setRefresh(boolean aFlag) {
        refresh = aFlag;
    }

    /**
     * コマンドを実行します。
     */
    public void execute() {
        try {
            // Read before any check, so a missing current project raises an exception that the
            // outer handler reports.
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            if (presentation == null || doc == null || diagram == null) {
                return;
            }
            try {
                doc.startTransaction();
                // The presentation is registered as an entity before it is attached to the diagram
                // wrapper, both inside the transaction, so the rollbacks below cover both steps.
                SimpleDiagram sd = new SimpleDiagram(doc, diagram);
                doc.addEntity(presentation);
                sd.addPresentation(presentation, null);
                doc.commitTransaction();
                AppContext.modeManager.update(refresh);
            } catch (UMLSemanticsException ex) {
                MessageView.showError("uml", ex.getMessage());
                doc.rollbackTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            } catch (IllegalModelTypeException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (Exception _ex) {
            MessageView.reportException(_ex);
        }
    }
}
