/*
 * Builds a Swing tree of the packages, models and subsystems owned by a UML model, leaving out ER
 * models and the packages beneath them. buildTree sets the root and then walks the owned packages
 * depth first. Each node is stored in nodeMap under its element, and later nodes find their parent
 * through that map, so a parent must be added before its children.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class PackageTreeModel extends DefaultTreeModel {

	public Hashtable nodeMap = new Hashtable();

	public PackageTreeModel(TreeNode root) {
		super(root);
	}

	public void buildTree(UModel model) {

		ConflictTreeNode rootNode = createNode((UModelElement) model);
		// root is assigned directly, replacing whatever node the constructor was given.
		root = rootNode;
		nodeMap.put(model, rootNode);

		if (model != null) {
			List elements = model.getAllOwnedElements();

			for (int i = 0; i < elements.size(); i++) {
				Object obj = elements.get(i);

				// A nested UModel whose SimpleModel reports an ER model is skipped together with
				// its subtree; any other package is added recursively.
				if (obj instanceof UPackage)
					if ((obj instanceof UModel)
						&& ((SimpleModel) SimpleUmlUtil.getSimpleUml((UPackage) obj)).isERModel())
						continue;
					else
						addPackageNodes((UPackage) obj);
			}
		}
	}

	private void addPackageNodes(UPackage up) {
		// The package is added before its children are walked, so each child finds its parent
		// already in nodeMap.
		addPackageNode(up);

		if (up != null) {
			List elements = up.getAllOwnedElements();

			for (int i2 = 0; i2 < elements.size(); i2++) {
				Object element = elements.get(i2);

				if (element instanceof UPackage)
					addPackageNodes((UPackage) element);
			}
		}
	}

	private void addPackageNode(UPackage p) {

		UModelElement me = p;
		ConflictTreeNode node = createNode(me);

		if (node == null)
			return;

		String type = node.getLabel();
		// The parent is the root for an element with no namespace, otherwise the node stored for
		// its namespace; if that namespace was never added, for example because it sits under a
		// skipped ER model, the parent is null and the package is left out.
		ConflictTreeNode parent = findParentNode(me);

		if ((type != null) && (parent != null)) {
			// A package owned directly by an ER model is also left out.
			if ((me.getNamespace() instanceof UModel)
				&& SimpleModel.isERModel((UModel) me.getNamespace()))
				return;
			// The insertion index comes from the parent's typeCount for this package and its
			// label.
			insertNodeInto(node, parent, parent.typeCount(p, type));
			nodeMap.put(p, node);
		}
	}

	public ConflictTreeNode getNode(UModelElement d) {
		return (ConflictTreeNode) nodeMap.get(d);
	}

	public ConflictTreeNode createNode(UModelElement d) {
		PresentationRef ref = new PresentationRef(d);
		ConflictTreeNode node = new ConflictTreeNode(ref);

		if (d instanceof UPackage) {
			if (d instanceof UModel)
				node.setLabel("model");
			else
				if (d instanceof USubsystem)
					node.setLabel("subsystem");
			node.setLabel("package");
		}
		return node;
	}

	private ConflictTreeNode findParentNode(UModelElement d) {
		ConflictTreeNode parentNode = null;

		if (d.getNamespace() == null) {
			parentNode = (ConflictTreeNode) root;
		} else {
			parentNode = getNode(d.getNamespace());
		}

		return parentNode;
	}

	public static void setNodeName(DefaultMutableTreeNode node, String name) {
		// A name ending in Project.FILE_EXTENTION, compared after lower-casing the name, is cut to
		// its last path element by File.getName, so a project path shows only its file name; any
		// other name is used as it stands.
		if (name.toLowerCase().endsWith(Project.FILE_EXTENTION))
			node.setUserObject(new File(name).getName());
		else
			node.setUserObject(name);
	}
}
