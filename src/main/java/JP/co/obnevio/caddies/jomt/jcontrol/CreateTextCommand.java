/*
 * Adds a text presentation to a diagram. It registers the presentation in the current project's
 * store, adds it to the diagram with no model element, then sizes it as a label. A transaction is
 * opened only when the inherited useTransaction flag is set. That lets another command, through
 * applyRefresh(false), run this one inside its own transaction. On failure the exception is
 * reported and any transaction this command opened is rolled back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DefaultSizeResolver;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;

/**
 * テキストを作成するコマンドです。
 *
 */
public class CreateTextCommand extends BaseCommand {

    /**
     * Required; execute reports a parameter error and stops when it is null.
     */
    private ITextPresentation textPresentation = null;
    
    private UDiagram diagram;
    
    private boolean refreshAfter = false;

    /**
     * @param pres ITextPresentation
     */
    public void setTextPresentation(ITextPresentation pres) {
        textPresentation = pres;
    }

    /**
     * @param refreshAfter boolean
     */
    public void setRefreshAfter(boolean refreshAfter) {
        this.refreshAfter = refreshAfter;
    }
    
    /**
     * 作成するテキストの所属する図を設定します。
     * 
     * @param diagram 図
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }
    
    public void execute() {

        try {
            EntityStore emodel = AppContext.recentHistory.getCurrentProject().doc;
            
            // Parameter errors are reported before any transaction starts, so no rollback is
            // needed here.
            if (textPresentation == null || emodel == null) {
                ErrorReporter.reportImpossibleActionDetail(" CreateTextCommand#execute(): parameter error");
                return;
            }

            // Records whether this call actually started a transaction, so the general catch rolls
            // back only a transaction it owns.
            boolean inTransaction = false;
            try {
                if (useTransaction) {
                    emodel.startTransaction();
                    inTransaction = true;
                }
                
                SimpleDiagram simpleDiagram = new SimpleDiagram(emodel, diagram);
                
                // エントリの追加
                emodel.addEntity(textPresentation);

                // 図へ追加
                simpleDiagram.addPresentation(textPresentation, null);
                // The cast expects every text presentation to be a label presentation; any other
                // type throws ClassCastException, which is reported and rolls the transaction back.
                resizeLabel((ILabelPresentation) textPresentation);

                if (useTransaction) {
                    emodel.commitTransaction();
                    // Cleared after commit so a later exception in this block does not roll back
                    // an already committed transaction.
                    inTransaction = false;
                }

                // Runs whether or not this command owned the transaction.
                AppContext.modeManager.update(refreshAfter);
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                if (useTransaction) {
                    emodel.rollbackTransaction();
                }
            } catch (IllegalModelTypeException e0) {
                MessageView.reportException(e0);
                if (useTransaction) {
                    emodel.rollbackTransaction();
                }
            } catch (Exception e1) {
                MessageView.reportException(e1);
                if (inTransaction) {
                    emodel.rollbackTransaction();
                }
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        } finally {
        }
    }

    /**
     * @param updateCount boolean
     */
    public void applyRefresh(boolean updateCount) {
        // Sets the inherited useTransaction flag; false makes execute neither start, commit nor
        // roll back a transaction, leaving all of that to the caller.
        setUseTransaction(updateCount);
    }
    
    private void resizeLabel(ILabelPresentation p){
        // The resolver decides between a default size and sizing the label to its content.
        DefaultSizeResolver r = new DefaultSizeResolver(p);
            if (r.isDefaultUse() ) {
            // Default case: auto-resize is turned off and the resolver's default width and height
            // are applied.
            p.setAutoResize(false);
        textPresentation.setWidth(r.getDefaultWidth());
        textPresentation.setHeight(r.getDefaultHeight());                
        } else {
            // Otherwise auto-resize is enabled only for the single resize call and is left off
            // afterwards.
            p.setAutoResize(true);
            p.resize();
            p.setAutoResize(false);        
        }
    }
}
