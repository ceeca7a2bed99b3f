package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies arrays from a CanvasView target: either the owners of its selected figures, each listed
 * once in first-seen order with null owners skipped, or all of its model elements. Both methods
 * return null when the target is not a CanvasView.
 */
public class ObjectListProvider extends CollectionAccessor {
	public Object[] getChildren() {
		if (! (target instanceof CanvasView)) {
			return null;
		}

		List rows = ((CanvasView) target).getSelectedItems();
		List owners = new ArrayList();

		for (int i = 0; i < rows.size(); i++) {
			Object owner = ( (ExtensionPointFigure) rows.get(i)).getOwner();

			if (owner != null) {
				if (!owners.contains(owner)) {
					owners.add(owner);
				}
			}
		}

		return owners.toArray();
	}

	public Object[] getAllValues() {
		if (! (target instanceof CanvasView)) {
			return null;
		}

		return ( (CanvasView) target).getModelElements().toArray();
	}

	public void resetCache() {
		super.resetCache();
	}

	public ToolSet getDefaultOwner() {
		return AppContext.elementFactory.getToolSet();
	}
}
