/*
 * Builds a tree model of the packages in a UML model: the root stands for the model, and each
 * package reached through owned elements becomes a node under its namespace's node. nodeMap links
 * elements to nodes and findParentNode relies on it, so a parent must be added before its
 * children, which the depth-first recursion ensures. Nodes are enabled only when there is no UI
 * package selection or the package is in it; packages directly owned by an ER model are left out.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.rtf.RtfUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class ModelTreeModel extends DefaultTreeModel {
    public Hashtable nodeMap = new Hashtable();

    public ModelTreeModel(TreeNode node) {
        super(node);
    }

    public void buildTree(UModel modelElement) {
        ConflictTreeNode root = createNode(modelElement);
        // Assigns the root field directly rather than calling setRoot, so no structure-changed
        // event is fired here.
        this.root = root;
        nodeMap.put(modelElement, root);
        if(modelElement != null) {
            List list = modelElement.getAllOwnedElements();
            // Only packages are followed from the model; other owned elements get no nodes.
            for(int i = 0; i < list.size(); i++) {
                Object element = list.get(i);
                if(element instanceof UPackage) {
                    addPackageNodes((UPackage)element);
                }
            }
        }
    }

    private void addPackageNodes(UPackage packageElement) { // We actually add package nodes including packages nested inside packages
        addPackageNode(packageElement);
        if(packageElement != null) {
            List list;
            list = packageElement.getAllOwnedElements();
            for(int i = 0; i < list.size(); i++) {
                Object element = list.get(i);
                if(element instanceof UPackage) {
                    addPackageNodes((UPackage)element);
                }
            }
        }
    }

    private void addPackageNode(UPackage packageElement) {
        UModelElement element = (UModelElement)packageElement;
        ConflictTreeNode node = createNode(element);
        if(node == null) {
            return;
        }
        String type = node.getLabel();
        ConflictTreeNode parent = findParentNode(element);
        // A node without a label (any non-package) or without a parent node is skipped; a parent
        // is missing when its own package was skipped, so that whole subtree drops out.
        if(type == null || parent == null) {
            return;
        }
        UModel model = null;
        if(element.getNamespace() instanceof UModel) {
            model = (UModel)element.getNamespace();
        }
        // packages directly inside an ER model are left out of the tree
        if(model != null && SimpleModel.isERModel((UModel)element.getNamespace())) {
            return;
        }
        // The child index comes from the parent's typeCount for this package and its label.
        insertNodeInto(node, parent, parent.typeCount(packageElement, type));
        nodeMap.put(packageElement, node);
    }

    public ConflictTreeNode getNode(UModelElement element) {
        return (ConflictTreeNode)nodeMap.get(element);
    }

    public ConflictTreeNode createNode(UModelElement element) {
        PresentationRef ref = new PresentationRef(element);
        ToggleState node = new ToggleState(ref);
        if(element instanceof UPackage) {
            if(element instanceof UModel) {
                node.setLabel("model");
            }else if(element instanceof USubsystem) {
                node.setLabel("subsystem");
            }else {
                node.setLabel("package");
            }
            // With no UI selection every package is enabled; otherwise only selected packages are
            // switched on here.
            if(RtfUtil.getUISelectedPackages() == null || RtfUtil.isUISelectedPackage((UPackage)element)) {
                node.setEnabled(true);
            }
        }
        return node;
    }

    private ConflictTreeNode findParentNode(UModelElement element) {
        ConflictTreeNode parentNode = null;
        if(element.getNamespace() == null) {
            // A package with no namespace hangs directly under the root.
            parentNode = (ConflictTreeNode)root;
        }else {
            parentNode = getNode(element.getNamespace());
        }
        return parentNode;
    }
}
