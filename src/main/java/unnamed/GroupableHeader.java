/*
 * Table header that can look up the chain of group nodes above a column, drawing with its own
 * ColumnHeaderUI and allowing neither column dragging nor focus. prepareGroups must run first,
 * because getRenderersFor and updateColumnMargin do nothing while columnHandlers is null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GroupableHeader extends JTableHeader {
    public Vector columnHandlers = null;

    public GroupableHeader(TableColumnModel model) {
        super(model);
        setUI(new ColumnHeaderUI());
        setReorderingAllowed(false);
        setRequestFocusEnabled(false);
    }

    /**
     * Searches the roots in order and returns the elements of the first path that findPath reports
     * for the column; returns null when no groups are prepared or when no root contains the
     * column.
     */
    public Enumeration getRenderersFor(TableColumn column) {
        if(columnHandlers == null)
            return null;

        Enumeration enumeration = columnHandlers.elements();
        while(enumeration.hasMoreElements()) {
            ColumnNode columnnode = (ColumnNode)enumeration.nextElement();
            Vector path = columnnode.findPath(column, new Vector());
            if(path != null)
                return path.elements();
        }

        return null;
    }

    /**
     * Takes the group nodes that the table added to its ItemColumnModel as the roots that
     * getRenderersFor searches. The column model must be an ItemColumnModel.
     */
    public void prepareGroups() {
        // new Vector copies the model's current list, so roots added to the model later are not
        // seen until this runs again.
        columnHandlers = new Vector(((ItemColumnModel) getColumnModel()).columns);
    }

    public void updateColumnMargin() {
        if(columnHandlers == null)
            return;
        int magin = getColumnModel().getColumnMargin();

        Enumeration e = columnHandlers.elements();
        // Passes the model's column margin to every root node.
        while(e.hasMoreElements())
            ((ColumnNode)e.nextElement()).setDepth(magin);

    }

    public void setReorderingAllowed(boolean reserved) {
        reorderingAllowed = reserved;
    }
}
