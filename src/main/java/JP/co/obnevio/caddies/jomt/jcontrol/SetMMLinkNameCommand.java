/*
 * Gives a path's name label a text, defaulting an empty label to "Name", then shows that label's
 * figure filled and selected in the editor. execute takes the label from namePresentation, or from
 * the first selected path presentation. It sets the text inside a transaction, with the main view
 * option made visible per keepSelection before commit. After commit, updateLinkNames marks the
 * matching figure and repaints, and the option is hidden again.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.List;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.DiagramOption;
import unnamed.EntityStore;
import unnamed.ExtensionPointFigure;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * リンク線の名前を設定するコマンド。
 */
public class SetMMLinkNameCommand extends BaseCommand {

    /**
     * Holds the name applied by the last execute; stays "" until then.
     */
    public String label = "";
    
    /**
     * A caller may set this; when null, execute derives it from the current selection.
     */
    public ILabelPresentation namePresentation;

    /**
     * Passed to option.setVisible before commit; nothing in this class changes it from false.
     */
    private boolean keepSelection = false;

    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        try {
            // On UMLSemanticsException the exception is reported and the transaction is rolled
            // back. Every outcome returns.
            while (true) {
                if (namePresentation == null) {
                    namePresentation = getSelectedLabel();
                }
                // With no selection, execute returns without starting a transaction.
                if (namePresentation == null) {
                    return;
                }
                try {
	                doc.startTransaction();
                    // The applied name is also kept in the label field.
                    label = ensureLabelName(namePresentation);
                    DiagramOption option = AppContext.sessionManager.getDiagramWindow().getMainViewModel();
                    option.setVisible(keepSelection);
	                doc.commitTransaction();
	                // Figure highlighting happens after commit, and the option is then hidden
	                // whatever keepSelection held.
	                updateLinkNames();
	                option.setVisible(false);
                    return;
            	} catch (UMLSemanticsException e) {
	        		MessageView.reportException(e);
	        		doc.rollbackTransaction();
	        		return;
            	} catch (BadTransactionException e) {
	        		MessageView.reportException(e);
		            doc.rollbackTransaction();
		            return;
                } finally {
                }
            }
        } catch (Exception e) {
        	MessageView.reportException(e);
        }
    }
    
    /**
     * Walks the selection model's elements and looks for a flagged ActiveFigure whose parent
     * references the same presentation as the first selected object. The first such figure with an
     * active editor is filled and selected, and the search stops there; the view repaints either
     * way.
     */
    private void updateLinkNames() {
        PresentationRef selectedItem = (PresentationRef)getSelectedObject();
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        List items = editor.getSelectionModel().getModelElements();
        for (int i = 0; i < items.size(); ++i) {
            // Every element must be an ExtensionPointFigure, because this cast runs before the
            // ActiveFigure check.
            if (! ((ExtensionPointFigure)items.get(i)).hasFlag(64)
            		|| !(items.get(i) instanceof ActiveFigure)) {
                continue;
            }
            PresentationRef item = (PresentationRef) ((ActiveFigure)items.get(i)).getParent().getPresentationRef();
            // An item is skipped only when both the figure's own reference and its parent's are
            // null.
            if (((ExtensionPointFigure)items.get(i)).getPresentationRef() == null
                    && item == null) {
                continue;
            }
            if (item.getPresentation() == selectedItem.getPresentation()) {
                ActiveFigure label = (ActiveFigure)items.get(i);
                // Figures whose editor is not active are passed over and the search goes on.
                if (label.isEditorActive()) {
                	label.setFilled(true);
                    label.onSelectChanged(true);
                    break;
                }
            }
        }
        editor.repaintView();
    }

    /**
     * Only the first selected object is considered, and only when it is a PresentationRef;
     * otherwise this returns null.
     */
    private Object getSelectedObject() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        Object[] selected = editor.getSelectedObjects();
        if (selected == null || selected.length == 0) {
            return null;
        }
        if (! (selected[0] instanceof PresentationRef)) {
            return null;
        }
        return selected[0];
    }

    private ILabelPresentation getSelectedLabel() {
        PresentationRef p = (PresentationRef)getSelectedObject();
        if (p == null) {
            return null;
        }
        // The selected presentation is treated as a path, and its name label is returned.
        IPathPresentation ip = (IPathPresentation)p.getPresentation();
        return ip.getNamePresentation();
    }

	/**
	 * The presentation is marked modified before it changes, e.g. an empty label becomes "Name",
	 * while "Parent" is written back unchanged.
	 */
	public String ensureLabelName(ILabelPresentation presentation) {
		EntityStore.markActiveModified(presentation);
		String name = presentation.getLabel();
        if (name.equals("")) {
        	name = "Name";
        }
        presentation.setLabel(name);
        return name;
    }

}
