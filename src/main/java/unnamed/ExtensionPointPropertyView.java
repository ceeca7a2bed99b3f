/*
 * Shows a use case's extension points in a one-column table with editable name cells, plus add and
 * delete buttons that fire tool commands. refreshContent reads the points from modelElement, cast
 * to UUseCase, writes each point object into the name column and keeps the same objects in
 * displayedPoints in row order. getElements and getSelectedItems map table rows back to those
 * objects by index, so they rely on the rows matching displayedPoints as refreshContent left them.
 * refreshContent calls ensureInitialized before it touches the table or model.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class ExtensionPointPropertyView extends PropertyPanel
{

    public DefaultTableModel tableModel;
    public JTable table;
    /**
     * Row k of the table holds element k of this list. removeObserver also detaches the observer
     * from each element.
     */
    public List displayedPoints;
    private ModelUpdateHandler modelListener;
    /**
     * Loaded by getElements on first use through loadClass. Because it is static, every instance
     * shares it.
     */
    public static Class extensionPointClass;

    public ExtensionPointPropertyView()
    {
        tableModel = null;
        table = null;
        displayedPoints = new ArrayList();
        // Registered in initComponents on the cell editor of the name column.
        modelListener = new ModelUpdateHandler("ModelUpdate");
    }

    public void initComponents()
    {
        JPanel jpanel = new JPanel(new BorderLayout());
        // A column can be edited only if its header equals the localized name label. The header is
        // matched by text, so it must agree with the string used to add the column.
        tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                if(getColumnName(column).equals(getLocalizedString("projectview.table.header.name.label")))
                    return true;
                return false;
            }
        };
        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));
        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.getColumn(getLocalizedString("projectview.table.header.name.label")).setCellRenderer(new DefaultTableCellRenderer() {

            // Shows the cell value through obj.toString(), so cell values must be non-null.
            // Selected cells get the system highlight with white text; other cells are black on
            // white.
            public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column)
            {
                setText(obj.toString());
                if(isSelected)
                {
                    // Highlight selected cell
                    setBackground(SystemColor.textHighlight);
                    setForeground(Color.WHITE);
                }
                else
                {
                    // Unhighlight the cell
                    setBackground(Color.WHITE);
                    setForeground(Color.BLACK);
                }
                return this;
            }

        });
        // The listener goes on the editor that JTable returns for row 0 of the name column, which
        // is found by its header text.
        int i = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.name.label"));
        (table.getCellEditor(0, i)).addCellEditorListener(modelListener);
        JScrollPane jscrollpane = new JScrollPane(table);
        JPanel jpanel1 = new JPanel(new GridLayout(1, 0));
        JButton jbutton = new JButton(getLocalizedString("projectview.button.add.label"));
        JButton jbutton1 = new JButton(getLocalizedString("projectview.button.delete.label"));
        jbutton.addActionListener(new ToolAction("CreateExtensionPointFromPropView"));
        jbutton1.addActionListener(new ToolAction("DeleteExtensionPointFromPropView"));
        jpanel1.add(jbutton);
        jpanel1.add(jbutton1);
        jpanel.add("Center", jscrollpane);
        jpanel.add("South", jpanel1);
        add(jpanel);
    }

    public void refreshContent()
    {
        ensureInitialized();
        // Controls stay disabled while the rows are rebuilt and are re-enabled at the end.
        setAllEnabled(false);
        List list = ((UUseCase)modelElement).getExtensionPoints();
        displayedPoints.clear();
        // Sets the row count to the list size before the rows are filled. For example, with 3
        // points where 5 rows were shown, rows 3 and 4 are dropped.
        tableModel.setNumRows(list.size());
        int i = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.name.label"));
        for(int j = 0; j < list.size(); j++)
        {
            UExtensionPoint uextensionpoint = (UExtensionPoint)list.get(j);
            // Stores the point object itself. The renderer shows it with toString, and getElements
            // reads the cell back as text.
            table.setValueAt(uextensionpoint, j, i);
            displayedPoints.add(uextensionpoint);
        }

        // Discards any editor still open and clears the selection, so neither carries over onto
        // the new rows.
        table.removeEditor();
        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    public void removeObserver()
    {
        super.removeObserver();
        for(int i = 0; i < displayedPoints.size(); i++)
            ((UModelElement)displayedPoints.get(i)).deleteObserver(observer);

    }

    public String getTitle()
    {
        return getLocalizedString("projectview.tab.extension_point.label");
    }

    /**
     * Builds one ModelParameters per displayed point, with "n0" set to the text of its name cell.
     * If that cell is being edited, stopCellEditing commits the editor first, so the typed text is
     * read rather than the old cell value.
     */
    public List getElements()
    {
        List list = new ArrayList();
        int i = table.getEditingRow();
        int j = table.getEditingColumn();
        for(int k = 0; k < displayedPoints.size(); k++)
        {
            UExtensionPoint uextensionpoint = (UExtensionPoint)displayedPoints.get(k);
            ModelParameters modelparameters = new ModelParameters(uextensionpoint, 1, extensionPointClass == null ? (extensionPointClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint")) : extensionPointClass);
            int l = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.name.label"));
            Object obj = null;
            if(k == i && l == j)
                ((DefaultCellEditor)table.getCellEditor(k, l)).stopCellEditing();
            modelparameters.put("n0", table.getValueAt(k, l).toString());
            list.add(modelparameters);
        }

        return list;
    }

    public Iterator getSelectedItems()
    {
        // Each selected row index is looked up in displayedPoints by position. The result is a new
        // list in selection order.
        int ai[] = table.getSelectedRows();
        List list = new ArrayList();
        for(int i = 0; i < ai.length; i++)
            list.add(displayedPoints.get(ai[i]));

        return list.iterator();
    }

    /**
     * Resolves a class by name and rethrows a ClassNotFoundException as a NoClassDefFoundError
     * with the same message.
     */
    public static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
