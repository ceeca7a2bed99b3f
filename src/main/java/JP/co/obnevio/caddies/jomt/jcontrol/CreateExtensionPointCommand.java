/*
 * Adds a new extension point to the use case that is first in the active diagram editor's
 * selection. The work runs in its own transaction on the current project's document. The extension
 * point is named from a resource label plus the project's extension point counter. Both the
 * extension point and the use case must pass their well-formedness checks before the commit. An
 * empty selection, a first item that is not a PresentationRef, or a presentation that is not a use
 * case all end the command with no change. Only the first selected object is considered.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleExtensionPoint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;
import unnamed.ResourceManager;

public class CreateExtensionPointCommand extends BaseCommand {

  public void execute() {
    Project project = AppContext.recentHistory.getCurrentProject();
    EntityStore ctx = project.doc;
    try {

      DiagramEditorView e = AppContext.sessionManager.getActiveDiagramEditor();
      Object[] selection = e.getSelectedObjects();
      // An empty selection or a first item of another kind returns quietly, with no transaction
      // started.
      if (selection == null || selection.length == 0) {
        return;
      }
      if (!(selection[0] instanceof PresentationRef)) {
        return;
      }
      IUPresentation p = ( (PresentationRef) selection[0]).getPresentation();
      if (p instanceof IUseCasePresentation) {
        UUseCase uc = (UUseCase) ( (IUseCasePresentation) p).getModel();
        try {
          ctx.startTransaction();
          SimpleUseCase suc = new SimpleUseCase(ctx, uc);
          SimpleExtensionPoint sep = new SimpleExtensionPoint(ctx);
          UExtensionPoint ep = sep.createExtensionPoint(uc);

          suc.addExtensionPoint(ep);
          // The counter is read and advanced here, before the well-formedness checks below.
          sep.setName(
            ResourceManager.getInstance().getString("uml.extension_point.label") +
            project.extensionPointNum++);

          // If either check throws UMLSemanticsException, the message is shown and the transaction
          // is rolled back, so the new extension point is not kept.
          ep.ensureWellFormed();
          uc.ensureWellFormed();
          ctx.commitTransaction();
        } catch (UMLSemanticsException ex) {
          MessageView.showError("uml", ex.getMessage());
          ctx.rollbackTransaction();
        } catch (BadTransactionException ex) {
          MessageView.reportException(ex);
          ctx.rollbackTransaction();
        }
      }
    } catch (Exception ex) {
      MessageView.reportException(ex);
    }
  }

}
