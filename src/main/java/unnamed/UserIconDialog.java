/*
 * Modal dialog that lists the mind-map user icons held by the system icon info as a table of
 * thumbnail and label, and lets the user add, delete and rename them. Each change is executed as a
 * command through CommandDispatcher and followed by refreshIcons. refreshIcons rebuilds both the
 * table rows and the icons list, so row i corresponds to icons.get(i). Renames are picked up by a
 * listener on the name column's cell editor.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.AddMMUserIconCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteMMUserIconCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UpdateMMUserIconCommand;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconInfo;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UserIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * <p>Title: ユーザアイコンダイアログ</p>
 */

public class UserIconDialog extends JDialog implements Showable, ActionListener {

    private JScrollPane scrollPane;
    private JPanel buttonPanel;

    public DefaultTableModel tableModel;
    public JTable iconTable;
    /**
     * Holds the UserIcon objects in the same order as the table rows, and is refilled by every
     * refreshIcons call.
     */
    private List icons = new ArrayList();

    /**
     * Headers are resolved through translate, which falls back to the key text when no message
     * exists.
     */
    private final String iconHeader =
            translate("projectview.table.header.icon.label");
    private final String nameHeader =
            translate("projectview.table.header.name.label");

    public UserIconDialog(JFrame parent) {
        // The dialog is modal.
        super(parent , true);
        initialize(parent);
    }

    public void initialize(JFrame parent) {
        // Both calls must run first because they set the scrollPane and buttonPanel fields that
        // the layout below adds.
        createTable();
        createButtonPanel();

        // ダイアログのタイトル・フレーム・ボタンを作成・配置

        JPanel panel = new JPanel(new BorderLayout());

        panel.add("Center", scrollPane);
        panel.add("South", buttonPanel);
        getContentPane().add(panel);

        setTitle(translate("ui.edit_user_icon_dialog.title"));
        setSize(300, 400);
        setLocationRelativeTo(parent);

        // The table is populated only after the layout exists, and the command handlers call this
        // method again after each change.
        refreshIcons();
    }

    private JPanel createButtonPanel() {
        // 追加・削除・閉じるボタンを作成する
        JButton addBtn = new JButton(
            translate("projectview.button.add.label"));
        // These action commands are the strings that actionPerformed matches.
        addBtn.setActionCommand("AddUserIcon");
        addBtn.addActionListener(this);

        JButton deleteBtn = new JButton(
            translate("projectview.button.delete.label"));
        deleteBtn.setActionCommand("DeleteUserIcon");
        deleteBtn.addActionListener(this);

        JButton closeBtn = new JButton(
            translate("projectview.button.close.label"));
        closeBtn.setActionCommand("Close");
        closeBtn.addActionListener(this);

        // ボタンをJPanelにまとめる
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(addBtn);
        buttonPanel.add(deleteBtn);
        buttonPanel.add(closeBtn);

        return buttonPanel;
    }

    private void createTable(){

        tableModel = new DefaultTableModel(){
            public boolean isCellEditable(int row, int column) {
                // Only the column headed with the name label accepts edits, and icon cells are
                // read-only.
                if (getColumnName(column).equals(nameHeader)) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        // カラム登録
        tableModel.addColumn(iconHeader);
        tableModel.addColumn(nameHeader);

        iconTable = new JTable(tableModel);
        iconTable.setShowGrid(false );

        iconTable.setRowHeight(22);
        iconTable.setSurrendersFocusOnKeystroke(true);

        // DefaultTableModel reports Object.class for every column, so this renderer serves all
        // cells. Non-icon values fall through to the standard rendering.
        iconTable.setDefaultRenderer(iconTable.getColumnClass(0 ),
                                     new DefaultTableCellRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if(value instanceof ImageIcon){
                    // A new label is returned for each icon, so icon cells do not take the
                    // selection colours that the superclass renderer would apply.
                    JLabel label = new JLabel();
                    label.setIcon((ImageIcon)value);
                    label.setHorizontalAlignment(JLabel.CENTER);
                    return label;
                } else return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }

        });

        iconTable.getColumn(iconHeader).setPreferredWidth(50);
        iconTable.getColumn(nameHeader).setPreferredWidth(250);



        int row = 0;
        int column =
                IconLoader.findColumnIndex(iconTable, translate(nameHeader));
        iconTable.getCellEditor(
                row, column).addCellEditorListener(new CellEditorListener(){
            public void editingCanceled(ChangeEvent e) {
            }

            // The edited row is the lead row, which a rename keeps while it clears the selection.
            // An unchanged label skips the command, so the table is not rebuilt.
            public void editingStopped(ChangeEvent e) {
                int row = iconTable.getSelectionModel().getLeadSelectionIndex();
                UserIcon icon = (UserIcon) icons.get(row);
                String name = (String) ((TableCellEditor) e.getSource()).getCellEditorValue();
                if(icon.getIconLabel().equals(name)) return;
                icon.setIconLabel(name);
                updateIcon(icon);
            }
        });

        // JTableをJScrollPaneに登録
        scrollPane = new JScrollPane(iconTable);
        scrollPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // JTable.getCellEditor() is non-null only while a cell is being edited. Clicking
                // the scroll pane area outside the table therefore commits an edit in progress,
                // which can trigger the rename listener, and then clears the selection.
                if(getSelectedIcon() != null &&
                   iconTable != null &&
                   iconTable.getCellEditor() != null) {
                    iconTable.getCellEditor().stopCellEditing();
                    iconTable.clearSelection();
                    iconTable.repaint();
                }
                super.mousePressed(e);
            }
        });
    }

    public Object getSelectedIcon(){
        int index = iconTable.getSelectedRow();
        // Returns null when no row is selected. When several rows are selected, the first is used.
        if(index == -1) return null;
        return (UserIcon)icons.get(index);
    }

    private void refreshIcons() {
        MMUserIconInfo info = MMUserIconManager.instance().getSystemUserIconInfo();
        icons.clear();
        int iconIndex = IconLoader.findColumnIndex(iconTable, iconHeader);
        int nameIndex = IconLoader.findColumnIndex(iconTable, nameHeader);

        int i = 0;
        if(info != null){
            List userIcons = info.getAllUserIcons();

            // The row count is set first so that every setValueAt below targets an existing row.
            tableModel.setNumRows(userIcons.size());

            for (Iterator it = userIcons.iterator(); it.hasNext(); ) {
                UserIcon userIcon = (UserIcon) it.next();
                ImageIcon icon = userIcon.getThumbnail();
                iconTable.setValueAt(
                        icon , i, iconIndex);
                iconTable.setValueAt(
                        userIcon.getIconLabel(), i, nameIndex);
                i++;
                icons.add(userIcon);
            }
        }

        // The open editor is dropped so that it does not write a stale value into the rebuilt
        // rows.
        iconTable.removeEditor();
        iconTable.clearSelection();
        iconTable.repaint();
    }

    public static String translate(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            // A missing key is returned unchanged; for example, translate("x.y") returns "x.y"
            // when no such message exists.
            return key;
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Commands other than the three button commands are ignored.
        String command = e.getActionCommand();
        if (command.equals("AddUserIcon")) {
          addIcon();
        }
        else if (command.equals("DeleteUserIcon")) {
          deleteSelectedIcons();
        }
        else if (command.equals("Close")) {
          dispose();
        }
    }

    public void updateIcon(UserIcon icon){
        // The command carries the icon whose label has already been changed, and the table is
        // reloaded afterwards to show the stored state.
        UpdateMMUserIconCommand command = new UpdateMMUserIconCommand();
        command.setUserIcon(icon);
        CommandDispatcher.getInstance().execute(command);
        refreshIcons();
    }

    private void deleteSelectedIcons(){
        DeleteMMUserIconCommand command = new DeleteMMUserIconCommand();
        // Row indices are passed as icon indexes, which holds because refreshIcons fills rows in
        // the same order as the icon list. With no selection, the array is empty.
        command.setIconIndexes(getSelectedRows());
        CommandDispatcher.getInstance().execute(command);
        refreshIcons();
    }

    private int[] getSelectedRows(){
        return iconTable.getSelectedRows();
    }

    private void addIcon(){
        // The add command is executed without arguments, and refreshIcons then shows whatever
        // icons the system info holds afterwards.
        AddMMUserIconCommand command = new AddMMUserIconCommand();
        CommandDispatcher.getInstance().execute(command);
        refreshIcons();
    }
}
