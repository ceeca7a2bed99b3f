package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.ElementUtil;

/**
 * Tree model for choosing a package. The current model itself is left out, but the packages under
 * it are still walked and added.
 */
public class AtlieReleaseChooserTreeModel extends StructureTreeModel {

	/** Creates the model with the given root. */
	public AtlieReleaseChooserTreeModel(TreeNode root) {
		super(root);
	}

	/**
	 * Only Packages other than the current model are added to the Tree
	 */
	public void buildSubtree(UModelElement e) {
		if (e != ElementUtil.getCurrentModel() && e instanceof UPackage) {
			addElementNode(e);
		}
		// Recursion goes down through packages only. Other owned elements, and anything nested
		// inside them, never reach the tree.
		if (e instanceof UNamespace) {
			List owned = ((UNamespace) e).getAllOwnedElements();
			for (int i = 0; i < owned.size(); i++) {
				Object o = owned.get(i);
                if(o instanceof UPackage){
					buildSubtree((UModelElement) o);
				}
			}
		}
	}
}
