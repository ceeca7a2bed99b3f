package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.MissingResourceException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

/**
 * 名前列を持つ表パネルの基底クラスです。<br>
 * ヘッダのクリックで表を並べ替えます。
 */
public class TablePanelBase extends JPanel
        implements MouseListener, ListSelectionListener {

    /**
     * Resolved once when the class loads. A missing resource yields the key itself.
     */
    public static final String nameHeader = getResourceString(
            "projectview.table.header.name.label");

    public HistoryTableModel tableModel = null;

    public JTable table = null;

    public JScrollPane scrollPane = null;

    public String[] columnNames = null;

    /**
     * A missing resource key falls back to the key itself.
     */
    public static String getResourceString(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the first column whose header equals name, or -1 when none does.
     */
    public static int getColumnIndex(JTable table, String name) {
        return IconLoader.findColumnIndex(table, name);
    }

    /**
     * 親要素の名前を返します。親がない場合は空文字列です。
     */
    public String getParentName(UModelElement parent) {
        if (parent == null) {
            return "";
        }
        // The full name is joined with "::" and leaves out the root.
        return parent.getFullNameWithoutRoot("::");
    }

    public void mouseClicked(MouseEvent e) {
        // double click is not effective
        if (e.getClickCount() > 1) {
            // The first click of a double click still sorts. Only the repeat click is ignored, so
            // the table is not sorted twice.
            return;
        }
        if (e.getSource() instanceof JTableHeader) {
            JTableHeader header = (JTableHeader) e.getSource();
            int columnIndex = header.getColumnModel().getColumnIndexAtX(e.getX());
            // The index is -1 when the click falls past the last column.
            if (columnIndex == -1) {
                return;
            }
            // The view index is converted to a model index because dragging can reorder the
            // columns.
            int index =
                header.getColumnModel().getColumn(columnIndex).getModelIndex();
            HistoryTableModel model =
                (HistoryTableModel) header.getTable().getModel();
            if (index != -1) {
                model.sortByColumn(index);
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void valueChanged(ListSelectionEvent e) {
    }
}
