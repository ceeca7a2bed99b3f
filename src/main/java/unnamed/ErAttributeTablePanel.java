package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * The table of an ER entity's attributes: one row per attribute of attributes, in the same order.
 * Its cells are drawn by ErAttributeCellRenderer and held by ErAttributeTableModel.
 */
public class ErAttributeTablePanel extends JPanel {

    public JTable table;

    /**
     * Holds ERAttribute objects, read by row index and cast in
     * ErAttributeTableModel.isCellEditable.
     */
    public List attributes = new ArrayList();
}
