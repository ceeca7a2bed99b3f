package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.ExportTreeModel;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Shows the items of an export tree model as a tree; the items the model calls selectable carry
 * a check box. Checking one checks everything under it. getSelectedItems returns the checked
 * items together with all the items under them, in tree order, the root left out.
 */
public class TreeSelectionDialog extends BaseDialog {

    private ExportTreeModel model;

    private JTree tree;

    /** The checked nodes. */
    private List checked = new ArrayList();

    public TreeSelectionDialog(JFrame parent, ExportTreeModel model) {
        super(parent);
        this.model = model;

        // The model is copied into tree nodes once, here; changes made to it later are not shown.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(model.getRoot());
        addChildren(root);
        tree = new JTree(new DefaultTreeModel(root));
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // getRowCount grows as rows expand, so the loop also opens the rows each expansion reveals
        // and leaves the whole tree open.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        tree.setCellRenderer(new CheckRenderer());
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    // A press anywhere on a row toggles it, not only a press on the check box.
                    toggle((DefaultMutableTreeNode) path.getLastPathComponent());
                }
            }
        });

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(tree), BorderLayout.CENTER);
        panel.add(createButtonPanel(), BorderLayout.SOUTH);
        getContentPane().add(panel);
    }

    /**
     * Recurses to the full depth of the model; a null child list counts as no children.
     */
    private void addChildren(DefaultMutableTreeNode node) {
        List children = model.getChildren(node.getUserObject());
        for (int i = 0; children != null && i < children.size(); i++) {
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(children.get(i));
            node.add(child);
            addChildren(child);
        }
    }

    /**
     * Checks or unchecks a selectable node and everything under it.
     */
    private void toggle(DefaultMutableTreeNode node) {
        if (!model.isSelectable(node.getUserObject())) {
            return;
        }
        // The clicked node's own state decides; every descendant is then set to match, whatever
        // state it had before. Non-selectable descendants are checked too, so getSelectedItems
        // returns them.
        boolean check = !checked.contains(node);
        for (Enumeration e = node.breadthFirstEnumeration(); e.hasMoreElements();) {
            Object each = e.nextElement();
            // Removing before adding keeps each node in the list at most once.
            checked.remove(each);
            if (check) {
                checked.add(each);
            }
        }
        tree.repaint();
    }

    /**
     * The checked items and the items under them, in tree order.
     */
    public List getSelectedItems() {
        List items = new ArrayList();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            // The root stands for the model's root and is never returned, even though no click can
            // check it.
            if (node != root && checked.contains(node)) {
                items.add(node.getUserObject());
            }
        }
        return items;
    }

    private class CheckRenderer implements TreeCellRenderer {
        /**
         * One box and one label serve every cell, since a renderer only paints them, so each call
         * must set all of their state.
         */
        private JCheckBox box = new JCheckBox();
        private JLabel label = new JLabel();

        public Component getTreeCellRendererComponent(JTree aTree, Object value,
                boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Object item = node.getUserObject();
            String text = item instanceof UModelElement
                ? ((UModelElement) item).getNameString() : String.valueOf(item);
            if (model.isSelectable(item)) {
                box.setText(text);
                box.setSelected(checked.contains(node));
                // Not opaque, so the tree's background shows behind the box.
                box.setOpaque(false);
                return box;
            }
            label.setText(text);
            return label;
        }
    }
}
