/*
 * Modal dialog that lists the models referred to by the current model and lets the user add,
 * delete or update them. The list lives in tagged values on the current model: a count under
 * jude.ref_prj.num, then a path and a stored timestamp for each index. refreshTable rebuilds every
 * row from those tags, adding the file's modification time and a state label. It runs after each
 * add, delete or update command sent through CommandDispatcher. Delete and update act on the
 * selected rows and are enabled only while a row is selected.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.AddReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UpdateReferedModelsCommand;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ReferredModelsDialog extends JDialog implements ActionListener {
    /**
     * Resolved once when the class loads. stateLabel writes updateLabel into the table and
     * selectRowsNeedingUpdate matches cell text against it, so both rely on this same string.
     */
    private static final String latestLabel = localize("ui.table.header.refered_models_state.latest.label");
    private static final String updateLabel = localize("ui.table.header.refered_models_state.update.label");
    private static final String deleteLabel = localize("ui.table.header.refered_models_state.delete.label");
    /**
     * Stored and file times pass through this one second-precision format, so the state check
     * compares formatted strings, and times that differ only in milliseconds count as equal.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private JTable table;

    public ReferredModelsDialog(Frame frame) {
        super(frame, true);
        Container container = getContentPane();
        // The table panel must be built first, because createButtonPanel attaches its selection
        // listener to the table.
        container.add(createTablePanel(), "Center");
        container.add(createButtonPanel(), "South");
        // Rows are filled before preselecting, so rows in the update state start selected and the
        // delete and update buttons start enabled.
        refreshTable();
        selectRowsNeedingUpdate();
        setTitle(localize("ui.refered_model_management_dialog.title"));
        setSize(620, 300);
        setLocationRelativeTo(frame);
    }

    private JPanel createTablePanel() {
        JPanel jpanel = new JPanel(new BorderLayout());
        DefaultTableModel defaulttablemodel = new DefaultTableModel() {
            private final ReferredModelsDialog dialog;

            {
                dialog = ReferredModelsDialog.this;
            }

            // No cell is editable; the table is only for viewing and selecting.
            public boolean isCellEditable(int i, int j) {
                return false;
            }
        };
        defaulttablemodel.addColumn(localize("ui.table.header.refered_models.label"));
        defaulttablemodel.addColumn(localize("ui.table.header.refered_models_time_stamps.label"));
        defaulttablemodel.addColumn(localize("ui.table.header.refered_models_time_stamps2.label"));
        defaulttablemodel.addColumn(localize("ui.table.header.refered_models_state.label"));
        table = new JTable(defaulttablemodel);
        table.setRowHeight(22);
        // Several models can be deleted or updated in one action.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setSurrendersFocusOnKeystroke(true);
        table.setRowSelectionAllowed(true);
        jpanel.add(new JScrollPane(table));
        return jpanel;
    }

    private JPanel createButtonPanel() {
        JButton addButton = new JButton(localize("projectview.button.add.label"));
        addButton.setActionCommand("add");
        addButton.addActionListener(this);
        JButton deleteButton = new JButton(localize("projectview.button.delete.label"));
        deleteButton.setActionCommand("delete");
        deleteButton.addActionListener(this);
        // Delete and update start disabled; the selection listener below turns them on.
        deleteButton.setEnabled(false);
        JButton updateButton = new JButton(localize("projectview.button.update.label"));
        updateButton.setActionCommand("update");
        updateButton.addActionListener(this);
        updateButton.setEnabled(false);
        JButton closeButton = new JButton(localize("projectview.button.close.label"));
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            private final JButton deleteTarget;
            private final JButton updateTarget;
            private final ReferredModelsDialog dialog;

            {
                dialog = ReferredModelsDialog.this;
                deleteTarget = deleteButton;
                updateTarget = updateButton;
            }

            public void valueChanged(ListSelectionEvent listselectionevent) {
                // Both buttons follow whether any row is selected, so refreshTable's
                // clearSelection disables them again.
                boolean flag = getTable(dialog).getSelectedRowCount() > 0;
                deleteTarget.setEnabled(flag);
                updateTarget.setEnabled(flag);
            }
        });
        JPanel actionRow = new JPanel(new GridLayout(1, 0));
        actionRow.add(addButton);
        actionRow.add(deleteButton);
        actionRow.add(updateButton);
        JPanel closeRow = new JPanel(new GridLayout(1, 0));
        closeRow.add(closeButton);
        // One column of rows: the add, delete and update row sits above the close row.
        JPanel buttonPanel = new JPanel(new GridLayout(0, 1));
        buttonPanel.add(actionRow);
        buttonPanel.add(closeRow);
        return buttonPanel;
    }

    private static String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException missingresourceexception) {
            return key;
        }
    }

    public void actionPerformed(ActionEvent actionevent) {
        // Close only hides the dialog and does not dispose it, so the table and listeners remain
        // for a later setVisible(true).
        if (actionevent.getActionCommand().equals("close"))
            setVisible(false);
        else if (actionevent.getActionCommand().equals("add"))
            addModel();
        else if (actionevent.getActionCommand().equals("delete"))
            deleteSelected();
        else if (actionevent.getActionCommand().equals("update"))
            updateSelected();
    }

    private void addModel() {
        // The casts assume the main window's context is a FrameWrapper whose component is a
        // JFrame. Anything else throws ClassCastException.
        ReferredModelFileDialog addfiledialog2 = new ReferredModelFileDialog((JFrame) ((FrameWrapper) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent());
        addfiledialog2.setVisible(true);
        String s = addfiledialog2.getResult();
        // A null or empty result means nothing was chosen, and the table is left as is.
        if (s == null || s.equals("")) {
            return;
        } else {
            AddReferedModelsCommand addreferedmodelscommand = new AddReferedModelsCommand();
            // Only one path is added per action.
            addreferedmodelscommand.setReferencePaths(new String[]{s});
            CommandDispatcher.getInstance().execute(addreferedmodelscommand);
            refreshTable();
            return;
        }
    }

    private void deleteSelected() {
        String[] as = getSelectedPaths();
        if (as.length == 0)
            return;
        // Any nonzero count from MessageView.countErrors for this message key stops the deletion
        // before a command is built.
        if (MessageView.countErrors("app", "tell_no_delete_refer_model.message") != 0)
            return;
        DeleteReferedModelsCommand deletereferedmodelscommand = new DeleteReferedModelsCommand();
        deletereferedmodelscommand.setReferencePaths(as);
        CommandDispatcher.getInstance().execute(deletereferedmodelscommand);
        refreshTable();
    }

    private String[] getSelectedPaths() {
        // Paths come from column 0 in the ascending row order of getSelectedRows; no selection
        // gives an empty array.
        String[] as = new String[table.getSelectedRowCount()];
        for (int i = 0; i < as.length; i++)
            as[i] = table.getValueAt(table.getSelectedRows()[i], 0).toString();

        return as;
    }

    private void updateSelected() {
        String[] as = getSelectedPaths();
        if (as.length == 0)
            return;
        if (MessageView.countErrors("app", "tell_update_selected_refer_model.message") != 0)
            return;
        UpdateReferedModelsCommand updatereferedmodelscommand = new UpdateReferedModelsCommand();
        updatereferedmodelscommand.setReferencePaths(as);
        CommandDispatcher.getInstance().execute(updatereferedmodelscommand);
        refreshTable();
    }

    private void refreshTable() {
        List list = loadReferredPaths();
        ((DefaultTableModel) table.getModel()).setNumRows(list.size());
        for (int i = 0; i < list.size(); i++) {
            String path = (String) list.get(i);
            table.setValueAt(path, i, 0);
            String storedTime = formatTimestamp(i);
            table.setValueAt(storedTime, i, 1);
            String fileTime = formatFileDate(path);
            table.setValueAt(fileTime, i, 2);
            String stateText = stateLabel(storedTime, fileTime);
            table.setValueAt(stateText, i, 3);
        }
        table.removeEditor();
        table.clearSelection();
        table.repaint();
    }

    private String formatFileDate(String path) {
        long modified = ReferredFiles.resolveFile(path).lastModified();
        String text = "";
        // A zero modification time is shown as "-", which stateLabel reads as a deleted file.
        if (modified != 0L) {
            Date date = new Date(modified);
            text = dateFormat.format(date);
        } else {
            text = "-";
        }
        return text;
    }

    private String formatTimestamp(int i) {
        String s = getTimestampValue(i);
        // A missing tag or the value "0" shows "-". Any other value must parse as epoch
        // milliseconds, or Long.parseLong throws NumberFormatException.
        if (s == null || s.equals("0"))
            return "-";
        long l = Long.parseLong(s);
        Date date = new Date(l);
        return dateFormat.format(date);
    }

    private String getTimestampValue(int i) {
        UModel umodel = ElementUtil.getCurrentModel();
        UTaggedValue utaggedvalue = SimpleModelElement.getTaggedValue(umodel, (new StringBuffer()).append("jude.ref_prj.timestamp.").append(i).toString());
        if (utaggedvalue != null && utaggedvalue.getValue() != null)
            return utaggedvalue.getValue().getBody();
        else
            return null;
    }

    private String stateLabel(String storedTime, String fileTime) {
        String label = latestLabel;
        // Trace: a file time of "-" gives the delete label whatever was stored; a stored "-" with
        // an existing file differs and gives update; equal strings give latest.
        if (fileTime.equals("-"))
            label = deleteLabel;
        else if (!storedTime.equals(fileTime))
            label = updateLabel;
        return label;
    }

    private List loadReferredPaths() {
        ArrayList arraylist = new ArrayList();
        UModel umodel = ElementUtil.getCurrentModel();
        UTaggedValue utaggedvalue = SimpleModelElement.getTaggedValue(umodel, "jude.ref_prj.num");
        // Without the count tag the list is empty. With it, the count must be numeric and every
        // path tag from 0 to count minus one must exist, or the parsing or the chained calls
        // throw.
        if (utaggedvalue != null) {
            int i = Integer.valueOf(utaggedvalue.getValue().getBody());
            for (int j = 0; j < i; j++)
                arraylist.add(SimpleModelElement.getTaggedValue(umodel, (new StringBuffer()).append("jude.ref_prj.path.").append(String.valueOf(j)).toString()).getValue().getBody());

        }
        return arraylist;
    }

    private void selectRowsNeedingUpdate() {
        for (int i = 0; i < table.getRowCount(); i++)
            if (((String) table.getValueAt(i, 3)).equals(updateLabel))
                table.getSelectionModel().addSelectionInterval(i, i);

    }

    /**
     * Static accessor that the anonymous selection listener uses to reach the table.
     */
    public static JTable getTable(ReferredModelsDialog referredmodelsdialog) {
        return referredmodelsdialog.table;
    }
}
