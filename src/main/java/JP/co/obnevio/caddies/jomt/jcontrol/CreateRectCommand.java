/*
 * Adds a plain rectangle presentation to a diagram inside one transaction, with no model element
 * behind it. The setters supply the presentation and the diagram, and a missing presentation,
 * store or diagram makes execute do nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 矩形を作成するコマンドクラスです。
 *
 */
public class CreateRectCommand extends BaseCommand {
        
    private IRectPresentation presentation;
    private UDiagram diagram;
    private boolean reportChanges = false;

    /**
     * プレゼンテーションを設定します。
     */
    public void setPresentation(IRectPresentation prop) {
        presentation = prop;
    }

    /**
     * ダイアグラムを設定します。
     */
    public void setDiagram(UDiagram dia) {
        diagram = dia;
    }

    /**
     * 作成後のメッセージ表示の有無を設定します。
     */
    public void setReportChanges(boolean change) {
        reportChanges = change;
    }

    /**
     * コマンドを実行します。
     */
    public void execute() {
        try {
            EntityStore factory = AppContext.recentHistory.getCurrentProject().doc;        
            if(presentation==null || factory==null || diagram==null) {return;}
    
            try{
                factory.startTransaction();
                SimpleDiagram sDiagram = new SimpleDiagram(factory, diagram);
                factory.addEntity(presentation);    
                // The presentation is added to the store first, then to the diagram with a null
                // model.
                sDiagram.addPresentation(presentation,null);
                factory.commitTransaction();
                // The creation mode is left only after a successful commit.
                AppContext.modeManager.update(reportChanges);                
            } catch(UMLSemanticsException ex) {
            	// Semantic errors show only their message, while the next two types are reported
            	// in full; each is then rolled back.
            	MessageView.showError("uml",ex.getMessage());
                factory.rollbackTransaction();
            } catch(BadTransactionException ex) {
                MessageView.reportException(ex); 
                factory.rollbackTransaction();
            } catch(IllegalModelTypeException ex) {
                MessageView.reportException(ex); 
                factory.rollbackTransaction();
            } catch(RuntimeException ex) {
                // Unchecked exceptions are rolled back before being rethrown, so the outer report
                // happens with the transaction already undone.
                factory.rollbackTransaction();
                throw ex;
            }
        } catch (Exception e) {
            // Any other exception, including runtime ones, is reported here.
            MessageView.reportException(e);
        }
    }
}
