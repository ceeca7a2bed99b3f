/*
 * Commits a model element's name inside a transaction, then resets the diagram's name-editing
 * state. execute uses the element field or, when it is null, the element of the first selected
 * presentation. renameElement marks that element modified and writes its own name back, with
 * "Name" in place of an empty one, and the result is kept in newName. After a commit,
 * clearNameEditFlags makes a matching active figure editable again. afterRename is an empty hook
 * that runs after either a commit or a reported rollback.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.List;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.ExtensionPointFigure;
import unnamed.MessageView;
import unnamed.NameEditState;
import unnamed.PresentationRef;

public class SetNameCommand extends BaseCommand {
    /**
     * Holds the name written by the last successful rename and starts empty.
     */
    public String newName ="";

    /**
     * When null, execute fills this from the selection, and the instance keeps that element for
     * later runs.
     */
    public UModelElement element;
    
    /**
     * Copied into the name-edit flag inside the transaction.
     */
    private boolean editMode = false;

    public void execute() {
        final EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        try {
            // A semantics error or a transaction error is reported, rolls back and leaves the
            // loop. Success also leaves the loop.
            while (true) {
                if (element == null) {
                    element = currentElement();
                }
                // Nothing is selected, or the selection is not a model element, so execute returns
                // before any transaction and before afterRename.
                if (element == null) {
                    return;
                }

                try {
                    doc.startTransaction();
                    newName = renameElement(element);
                    // The edit flag is reset to false only after a successful commit. On an error
                    // path it keeps the value set here.
                    NameEditState nameEditState = AppContext.sessionManager.getDiagramState().getNameEditState();
                    nameEditState.setEditFlag(editMode);
                    
                    doc.commitTransaction();
                    // Runs only after a successful commit, and before the flag is cleared.
                    clearNameEditFlags();
                    nameEditState.setEditFlag(false);
                    break;
                } catch (UMLSemanticsException exception) {
                    MessageView.reportException(exception);
                    doc.rollbackTransaction();
                    break;
                } catch (BadTransactionException exception) {
                    MessageView.reportException(exception);
                    doc.rollbackTransaction();
                    break;
                }
            }

            // Reached after success or after a reported rollback. An unchecked exception skips
            // this hook and is reported by the outer catch.
            afterRename();
        } catch (Exception exception) {
            MessageView.reportException(exception);
        }
    }

    private UModelElement currentElement() {
        return getSelectedElement();
    }

    /**
     * Looks only at the first selected object. Returns null when nothing is selected, when that
     * object is not a PresentationRef, or when its element is not a UModelElement.
     */
    public UModelElement getSelectedElement() {
        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        Object[] selected = view.getSelectedObjects();
        if (selected == null || selected.length == 0) {
            return null;
        }
        if (!(selected[0] instanceof PresentationRef)) {
            return null;
        }

        UElement el = ((PresentationRef) selected[0]).getElement();
        if (el instanceof UModelElement) {
            return (UModelElement) el;
        } else {
            return null;
        }
    }

    /**
     * Applies the same checks as getSelectedElement but returns the PresentationRef itself.
     */
    public Object getSelectedObject() {
        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        Object[] selected = view.getSelectedObjects();
        if (selected == null || selected.length == 0) {
            return null;
        }
        if (!(selected[0] instanceof PresentationRef)) {
            return null;
        }
        return selected[0];
    }

    
    /**
     * Takes no new name: it re-stores the element's current name after marking it modified. For
     * example, an element named "" gets "Name", while "Order" stays "Order".
     */
    public String renameElement(UModelElement element) {
        EntityStore.markActiveModified(element);
        String newName = element.getNameString();
        if (newName.equals("")) {
            newName = "Name";
        }
        element.setNameString(newName);
        return newName;
    }

    
    public void afterRename() {
    }

    /**
     * 図から属性・操作名編集フラグのクリアを行います。
     */
    private void clearNameEditFlags() {
        // The first selected PresentationRef, compared by identity with each figure's parent
        // reference below.
        PresentationRef selected = (PresentationRef)getSelectedObject();
        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        List list = view.getSelectionModel().getSelectedItems();
        for (int i = 0; i < list.size(); i++) {
            // Every selected item is cast to ExtensionPointFigure, so the selection must hold only
            // such figures. Only items with flag 64 are considered.
            if (((ExtensionPointFigure)list.get(i)).hasFlag(64)) {
                if (list.get(i) instanceof ActiveFigure) {
                    ActiveFigure actFig = (ActiveFigure)list.get(i);
                    PresentationRef pr = (PresentationRef)actFig.getParent().getPresentationRef();
                    if (((ExtensionPointFigure)list.get(i)).getPresentationRef() != null) {
                        UElement element = ((PresentationRef)((ExtensionPointFigure)list.get(i)).getPresentationRef()).getElement();

                        if (list.get(i) instanceof ActiveFigure && pr == selected) {
                            // Only these relationship and port elements qualify. The first
                            // matching figure with an active editor becomes text-editable and
                            // editable again, and the search stops there.
                            if (element instanceof UAssociation || element instanceof UGeneralization || element instanceof UDependency
                                    || element instanceof UExtend || element instanceof UInclude || element instanceof ULink || element instanceof UPort) {
                                ActiveFigure actFigure = (ActiveFigure)list.get(i);
                                if (actFigure.isEditorActive()) {
                                    actFigure.setTextEditable(true);
                                    actFigure.setEditable(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The view is repainted even when no figure matched.
        view.repaintView();
    }

}
