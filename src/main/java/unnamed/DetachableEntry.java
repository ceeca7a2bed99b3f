package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.undo.StateEditable;

/**
 * The common table editor of a model element (a risk control matrix): an internal frame of the
 * desktop pane showing the element in the table that the resource bundle names
 * (CommonTableView, its presenter, which makes it follow the document's changes). It is
 * printed a page at a time.
 */
public class DetachableEntry extends AbstractDiagramView implements EditorPrintable {

    private UModelElement element;

    /** The number of pages the table was last printed on. */
    private int totalPages = 0;

    public DetachableEntry(UModelElement element, DesktopPaneView context, ResourceBundle bundle) {
        this.element = element;
        // getView casts the controller, so createController must keep returning a CommonTableView.
        getView().setResourceBundle(bundle);
        getView().initialize(element, context);
    }

    public ProjectEventListener createController() {
        return new CommonTableView();
    }

    private CommonTableView getView() {
        return (CommonTableView) controller;
    }

    public UModelElement getElement() {
        return element;
    }

    /**
     * The editor's tab shows the element's name.
     */
    public String getLabel() {
        return element.getNameString();
    }

    public void show() {
        open();
    }

    public void onEntityEvent(EntityStoreEvent event) {
        getView().reset();
    }

    public void release() {
        // The listener is removed from the document of the project that is current now.
        AppContext.recentHistory.getCurrentProject().doc.removeStoreListener(this);
        getView().cleanUp();
        super.release();
    }

    /**
     * The kind of the view; the table has no pages of its own before it is printed.
     */
    public void setDiagramType(int type) {
        // The stored value is overwritten by the page count at the next paginate call.
        totalPages = type;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * The top of each page: the first at 0, each next one after the lengths of the pages before
     * it, plus 1. For lengths {10, 20, 30} it gives {0, 11, 31}.
     */
    public double[] computeOffsets(double[] offsets, double[] lengths) {
        double sum = 0;
        // offsets must have at least lengths.length slots and at least one. The last length is
        // never added.
        offsets[0] = sum;
        for (int i = 1; i < lengths.length; i++) {
            sum += lengths[i - 1];
            offsets[i] = sum + 1;
        }
        return offsets;
    }

    /**
     * The sum of the first n lengths.
     */
    public double sumLengths(int n, double[] lengths) {
        double sum = 0;
        // n must not exceed lengths.length, or the loop throws.
        for (int i = 0; i < n; i++) {
            sum += lengths[i];
        }
        return sum;
    }

    public Printable getPrintable() {
        return getView().getPrintable();
    }

    public List paginate(PageFormat format) {
        List pages = new ArrayList();
        // Each page is a separate preview printable. A page count of 0 gives an empty list.
        totalPages = getView().getPageCount(format);
        for (int i = 0; i < totalPages; i++) {
            pages.add(getView().getPreviewPrintable());
        }
        return pages;
    }

    public boolean saveState(StateEditable editable) {
        // This is an identity test, and restoreState gives the same answer.
        return editable == element;
    }

    public boolean restoreState(StateEditable editable) {
        return saveState(editable);
    }

    public void setName(String name) {
        getView().setTitle(name);
    }

    public Object getTarget() {
        return element;
    }

    public String getFileName() {
        // The file name is the localized editor type, not the element's name.
        return localize("editor.commontable.type");
    }
}
