/*
 * Modal dialog that lets the user pick one property from a table and reports the row index. The
 * model adds rows in list order and no sorter is set, so the index points into the rows list. OK
 * stores the selected row and closes, and Cancel stores -1 and closes. Because the dialog is
 * modal, callers read getSelectedIndex after setVisible(true) returns.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class PropertyChooserDialog extends JDialog {
  /**
   * -1 means no choice; only OK with a row selected sets it to a row.
   */
  private int selectedIndex = -1;
  private List rows;
  private JTable table;
  /**
   * Resolved once when the class loads; AssociationTableModel takes its column names from the
   * static getters.
   */
  private static final String nameHeader = translate("projectview.table.header.name.label");
  private static final String classNameHeader = translate("projectview.table.header.class_name.label");
  private static final String associationHeader = translate("projectview.table.header.association_name.label");
  private static final String dependTypeHeader = translate("projectview.table.header.depend_type.label");

  public PropertyChooserDialog(JFrame frame, String title, List rows) {
    // The title is a resource key translated here, and a missing key is shown as the key text.
    super(frame,translate(title),true);
    this.rows = rows;
    initLayout();
    setLocationRelativeTo(frame);
  }

  private void initLayout() {
    JPanel center = createCenterPanel();
    JPanel buttons = createButtonPanel();

    Container pane = getContentPane();
    pane.setLayout(new BorderLayout());
    pane.add(center, BorderLayout.CENTER);
    pane.add(buttons, BorderLayout.SOUTH);

    // pack lays out the components, then setSize fixes the window at 400x300 whatever its
    // preferred size.
    pack();
    setSize(400,300);
  }

  private JPanel createButtonPanel() {
    JButton ok = new JButton(translate("OK"));
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // With no row selected the dialog stays open and shows a message instead.
        if(row >= 0){
          selectedIndex = row;
          dispose();
        } else{
          MessageView.showQuestion("uml","create_part_choose_role.message");
        }
      }
    });

    JButton cancel = new JButton(translate("CANCEL"));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selectedIndex = -1;
        dispose();
      }
    });

    JPanel panel = new JPanel();
    panel.add(ok);
    panel.add(cancel);

    return panel;
  }

  private JPanel createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(BorderLayout.CENTER, createTable());
    return panel;
  }

  private JScrollPane createTable() {
    // Passing this lets the model call getIconFor for the last column of each row.
    DefaultTableModel model = new AssociationTableModel(this, rows);
    table = new JTable(model);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // DefaultTableModel reports Object for every column, so this makes the icon renderer the
    // default for all four columns, not only the icon column.
    Class classobj = table.getColumnClass(3);
    table.setDefaultRenderer(classobj,new IconTableCellRenderer());
    return new JScrollPane(table);
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  private static String translate(String key){
    try{
      // A missing key falls back to the key text, so "OK" is shown as "OK" when it has no entry.
      return ResourceManager.getInstance().getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }

  public ImageIcon getIconFor(UProperty property){
    String s = null;
    if(property instanceof UAssociationEnd){
      UAssociationEnd end1 = (UAssociationEnd)property;
      // The opposite end is connection 0 unless that is this end, in which case connection 1 is
      // used; only the first two connections are looked at.
      UAssociationEnd end2 = end1.getAssociation().getConnection(0);
      if(end2 == end1) end2 = end1.getAssociation().getConnection(1);
      // Checks run in priority order: this end aggregated, then the other end aggregated, then
      // navigability of this end, then of the other; an association whose ends have no aggregation
      // and unspecified navigability gets assoc.gif.
      if(end1.getAggregation() != UAggregationKind.NONE)               { s = "composite.gif"; }
      else if(end2.getAggregation() != UAggregationKind.NONE)          { s = "compositeRev.gif"; }
      else if(end1.getNavigableType() != "unspecified navigable")      { s = "assoWithNav.gif"; }
      else if(end2.getNavigableType() != "unspecified navigable")      { s = "assoWithNavRev.gif"; }
      else                                                            { s = "assoc.gif"; }
    } else if(property instanceof UAttribute){
      s = "attr.gif";
    }
    // Properties that are neither association ends nor attributes get no icon.
    return s != null ? IconLoader.loadImageIcon(s) : null;
  }

  public static JTable getTable(PropertyChooserDialog propertychooserdialog) {
    return propertychooserdialog.table;
  }

  public static int setSelectedIndex(PropertyChooserDialog propertychooserdialog, int i) {
    // Returns the value just assigned.
    return propertychooserdialog.selectedIndex = i;
  }

  public static String getNameHeader() {
    return nameHeader;
  }

  public static String getClassNameHeader() {
    return classNameHeader;
  }

  public static String getAssociationHeader() {
    return associationHeader;
  }

  public static String getDependTypeHeader() {
    return dependTypeHeader;
  }

}
