/*
 * Reads the selected tree node and the cell editor's text from the model editor utilities, then
 * renames the node's model element in one transaction through its SimpleUml wrapper. After the
 * rename, the element and its owner (the parent for a diagram, the namespace otherwise) are
 * checked for well-formedness. A UMLSemanticsException or BadTransactionException rolls the whole
 * rename back. Tree editing is switched off once a name has been handled.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.TreeHelper;

/**
 * Applies the edited text from the tool context as the name of the element being edited, or
 * starts editing the name of the selected element.
 */
public class ModifyNameFromPrjCommand extends BaseCommand {

    public void execute() {
        EntityStore doc =
                AppContext.recentHistory.getCurrentProject().doc;
        try {
            Object obj = AppContext.modelEditorUtils.getSelectedNode();
            // With no edit in progress (the tree's Rename), the tree's name editor opens on the
            // selected element; ending that edit renames it.
            if (obj == null) {
                UModelElement selected = AppContext.modelEditorUtils.getCurrentModel();
                if (selected != null) {
                    ((TreeHelper) AppContext.sessionManager.getDiagramWindow().getMainViewModel())
                        .editElement(selected);
                }
                return;
            }
            UModelElement element = null;
            // A selected node that is not a model element leaves element null; if a name is
            // present, the edit then ends without opening a transaction.
            if (obj instanceof UModelElement) {
                element = (UModelElement) obj;
            }
            obj = AppContext.modelEditorUtils.getCellEditorValue();
            // With no editor value, nothing is renamed and the tree's editing state is left as it
            // is.
            if (obj != null) {
                String name = (String) obj;
                try {
                    if (element == null) {
                        return;
                    }
                    doc.startTransaction();
                    // Set before getSimpleUml so the wrapper works on this document.
                    SimpleUmlUtil.setEntityStore(doc);
                    SimpleUmlUtil.getSimpleUml(element).setName(name);
                    element.ensureWellFormed();
                    // The owner is checked as well as the element, and either check can throw
                    // UMLSemanticsException and undo the rename.
                    UModelElement owningElement = getOwningElement(element);
                    if (owningElement != null) {
                        owningElement.ensureWellFormed();
                    }
                    doc.commitTransaction();
                } catch (UMLSemanticsException ex) {
                    MessageView.showError("uml", ex.getMessage());
                    doc.rollbackTransaction();
                } catch (BadTransactionException ex) {
                    MessageView.reportException(ex);
                    doc.rollbackTransaction();
                } finally {
                    // Runs on commit, on rollback and on the early return for a missing element,
                    // so each handled name ends tree editing.
                    AppContext.modelEditorUtils.setTreeEditable(false);

                }
            } // end of if
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * Diagrams take their owner from the SimpleDiagram parent and every other element from its
     * namespace; when that is null, the caller skips the owner check.
     */
    private UModelElement getOwningElement(UModelElement element) {
        if (element instanceof UDiagram) {
            return ((SimpleDiagram) SimpleUmlUtil.getSimpleUml(element)).getParent();
        }
        return element.getNamespace();
    }

}
