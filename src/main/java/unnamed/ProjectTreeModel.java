package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The packages of a project under a root node that stands for the project, each a toggleable
 * node (ToggleState holding a PresentationRef), as the package pickers show them. ER models are
 * shown only with showAll; the packages inside ER models never.
 */
public class ProjectTreeModel extends DefaultTreeModel {

    private boolean showAll = false;

    /**
     * A model whose root is set later (setRoot).
     */
    public ProjectTreeModel() {
        super(null);
    }

    public ProjectTreeModel(ConflictTreeNode root) {
        super(root);
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * Names the project's model after the project (a file path gives its file name without the
     * extension), so the root node, which holds the model, shows the project's name.
     */
    public static void setRootName(DefaultMutableTreeNode root, String name) {
        BaseTreeModel.updateProjectName(root, name);
    }

    /**
     * Adds the packages owned by the model, at every depth, under the root node.
     */
    public void loadModel(UModel model) {
        if (model != null) {
            // Root must already be a ConflictTreeNode, so the no-argument model needs setRoot
            // before this call.
            addPackages((ConflictTreeNode) root, model.getAllOwnedElements());
        }
    }

    private void addPackages(ConflictTreeNode parent, List elements) {
        for (int i = 0; i < elements.size(); i++) {
            Object element = elements.get(i);
            // Non-packages and ER sub-packages are skipped together with everything they own,
            // because only added packages are recursed into.
            if (!(element instanceof UPackage) || SimplePackage.isERSubPackage((UPackage) element)) {
                continue;
            }
            // An ER model is dropped with all its contents unless showAll is set.
            if (!showAll && element instanceof UModel && SimpleModel.isERModel((UModel) element)) {
                continue;
            }
            UPackage pack = (UPackage) element;
            ToggleState node = new ToggleState(new PresentationRef((UModelElement) pack));
            node.setLabel("package");
            insertNodeInto(node, parent, parent.typeCount(pack, "package"));
            // Children go under the node just inserted, so the tree depth follows ownership.
            addPackages(node, pack.getAllOwnedElements());
        }
    }
}
