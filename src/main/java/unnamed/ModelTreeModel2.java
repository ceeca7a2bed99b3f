/*
 * A Swing TreeModel under another name; it declares no methods of its own.
 */
package unnamed;

import javax.swing.tree.TreeModel;

public interface ModelTreeModel2 extends TreeModel {
}
