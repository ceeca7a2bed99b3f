package unnamed;

import javax.swing.tree.TreeModel;

/**
 * ツリーテーブルのモデル。<br>
 * A tree model whose nodes also carry one value per table column. The column whose class is
 * TreeTableModel.class shows the tree itself.
 */
public interface TreeTableModel extends TreeModel {

    public int getColumnCount();

    public String getColumnName(int column);

    /**
     * The column whose class is TreeTableModel.class is the one that draws the tree.
     */
    public Class getColumnClass(int column);

    public Object getValueAt(Object node, int column);

    public boolean isCellEditable(Object node, int column);

    public void setValueAt(Object value, Object node, int column);
}
