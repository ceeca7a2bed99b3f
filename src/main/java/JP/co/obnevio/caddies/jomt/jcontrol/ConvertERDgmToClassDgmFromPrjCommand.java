/*
 * Converts the diagram selected in the project view, together with the model elements behind its
 * entity presentations, by delegating to ConvertERToUMLCommand. The delegated command includes
 * diagrams and uses the current model as its namespace. Anything other than a UDiagram whose type
 * is exactly "ER Diagram" is ignored.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ElementUtil;
import unnamed.EntityStore;
import unnamed.MessageView;

public class ConvertERDgmToClassDgmFromPrjCommand extends BaseCommand {

	public void execute() {

		try {

			EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
			UModelElement selected = getSelectedElement();
			if (doc == null || selected == null || !(selected instanceof UDiagram)) {
				return;
			}

			// The diagram itself goes first in the list; the delegated command sorts it from the
			// entities again by type.
			List targets = new ArrayList();
			targets.add(selected);

			if (!((UDiagram) selected).getDiagramType().equals("ER Diagram")) {
				return;
			}

			List pos = ((UDiagram) selected).getPresentations();
			for (int i = 0; i < pos.size(); i++) {
				IUPresentation po = (IUPresentation) pos.get(i);
				// Only entity presentations contribute elements, and one whose getModel returns
				// null is skipped.
				if (!(po instanceof IEREntityPresentation)) {
					continue;
				}

				UModelElement element = po.getModel();
				if (element != null) {
					targets.add(element);
				}
			}

			try {
				ConvertERToUMLCommand cmd = new ConvertERToUMLCommand();
				cmd.setSelectedElements(targets);
				cmd.setNamespace(ElementUtil.getCurrentModel());
				cmd.setIncludeDiagrams(true);
				executeCommand(cmd);
			} catch (UMLSemanticsException e) {
				MessageView.showError("uml", e.getMessage());
				// Rollback is attempted only when this command runs with a transaction.
				if (useTransaction) {
					doc.rollbackTransaction();
				}
			} catch (BadTransactionException e) {
				MessageView.reportException(e);
				if (useTransaction) {
					doc.rollbackTransaction();
				}
			}
		} catch (Throwable t) {
			MessageView.reportException(t);
		}
	}

    public UModelElement getSelectedElement() {
		return AppContext.modelEditorUtils.getCurrentModel();
	}
}
