/*
 * Forwards sorting, root insertion, clearing and rebuilding to the view's model, which each method
 * casts to DiagramTreeModel, so the view must hold that model type.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;

/**
 * 汎化のツリー
 *
 * @see UGeneralizableElement
 */
public class GeneralizationController extends ModelTreeView {

    public void setStyle(int sortMode) {

        DiagramTreeModel model = (DiagramTreeModel)getModel();
        model.setSortMode(sortMode);
    }

    public void setSupertype(UGeneralizableElement supertype) {
        DiagramTreeModel model = (DiagramTreeModel)getModel();
        // A null supertype is ignored and adds nothing.
        if (supertype != null) {
            model.addElement(supertype, null);
        }
    }

    public void clearChildren() {
        DiagramTreeModel model = (DiagramTreeModel)getModel();
        model.clearChildren();
    }

    public void resetModel() {

        DiagramTreeModel model = (DiagramTreeModel)getModel();
        model.rebuildTree();
    }

}
