/*
 * Adds a new extension point to the use case shown in the property view, inside its own
 * transaction. It is named from a resource label plus the project's extension point counter.
 * Elements other than use cases are ignored. Unlike the diagram-selection variant, it first calls
 * onClose on the active diagram editor, if one exists, and it commits without running
 * well-formedness checks.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleExtensionPoint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;

public class CreateExtensionPointFromPropViewCommand extends BaseCommand {

  public void execute() {
    Project project = AppContext.recentHistory.getCurrentProject();
    EntityStore ctx = project.doc;
    try {

      // If any link in this chain returns null, the resulting exception is caught by the outer
      // handler and reported.
      UModelElement element = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getModelElement();
      if (element instanceof UUseCase) {
        DiagramEditorView e = AppContext.sessionManager.getActiveDiagramEditor();
        // The active editor is closed only when one exists. This happens before the transaction
        // starts.
        if (e != null) {
          e.onClose();
        }
        UUseCase uc = (UUseCase) element;
        try {
          ctx.startTransaction();
          SimpleUseCase suc = new SimpleUseCase(ctx, uc);
          SimpleExtensionPoint sep = new SimpleExtensionPoint(ctx);
          UExtensionPoint ep = sep.createExtensionPoint(uc);

          suc.addExtensionPoint(ep);
          sep.setName(
            ResourceManager.getInstance().getString("uml.extension_point.label") +
            project.extensionPointNum++);
          // Commits directly after naming. Semantics or transaction errors roll back and are
          // shown, as in CreateExtensionPointCommand.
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
