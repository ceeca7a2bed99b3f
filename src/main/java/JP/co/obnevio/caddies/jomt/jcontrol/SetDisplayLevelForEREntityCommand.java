/*
 * Applies one display-level string to every ER entity presentation in a set of targets, inside a
 * single transaction. The targets are the presentations field when preset, otherwise whatever
 * getTargetPresentations returns; subclasses override it to choose a different source. Other
 * presentation kinds in the set are skipped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

public class SetDisplayLevelForEREntityCommand extends BaseCommand {
    
  public IUPresentation[] presentations = null;
  /**
   * Stored as given by setParameter and passed unchanged to each entity; it is null if
   * setParameter was never called.
   */
  private String displayLevel = null;

  public void setParameter(String level) {
    this.displayLevel = level;
  }
  
  
  /**
   * Default source is the active editor's presentations, or null when there is no editor.
   */
  public IUPresentation[] getTargetPresentations() {
    UPresentation[] presentations = null;
    DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
    if (editor != null) {
      presentations = editor.getPresentations();
    }
    return presentations;
  }
  
  public void execute() {
    
    EntityStore model = AppContext.recentHistory.getCurrentProject().doc;
    try {
      
      try {
        if(presentations == null) {
          presentations = getTargetPresentations();
        }
        if(presentations == null || presentations.length == 0) {
          return;
        }
        
        try {
          model.startTransaction();
          for (int i = 0; i < presentations.length; i++) {
            if(presentations[i] instanceof IEREntityPresentation) {
              IEREntityPresentation entityPresentation = (IEREntityPresentation)presentations[i];
              
              entityPresentation.setDisplayLevel(this.displayLevel);
            }
          }
          model.commitTransaction();
          
        } catch(BadTransactionException ex){
          MessageView.reportException(ex);
          model.rollbackTransaction();
        } catch(Exception ex){
          // Any other failure is rolled back with no message, and a failing rollback is ignored.
          try {
            model.rollbackTransaction();
          } catch (BadTransactionException ex2){
          }
        }
        
      } catch(Exception e) {
        MessageView.reportException(e);
      } finally {
      }
    } finally {
    }
    
  }
  
  
}
