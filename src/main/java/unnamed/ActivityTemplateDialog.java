/*
 * A modal Swing dialog that lists activity template files and lets the user add, delete and edit
 * them, keeping the list in the shared ActivityTemplateProperties under 1-based entries
 * (template.N.file, template.N.enable) plus a template count. The dialog keeps four lists in step
 * with those entries: templates holds one ButtonModel per entry, and refreshTable rebuilds names,
 * enables and filePaths from the properties and pushes them into the table model. Table row i
 * always maps to properties entry i+1. Each change follows the same order: update the properties,
 * change templates to match, refresh the table, store, then reload the properties so other views
 * are refreshed. showDialog reuses one static instance until Close clears it.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.commontable.CommonTable;
import JP.co.obnevio.caddies.golf.commontable.CommonTableModel;

import com.fenralia.judebiz.model.ActivityTemplateProperties;
import com.fenralia.judebiz.model.CommonDataObjectImp;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ActivityTemplateDialog extends JDialog implements ActionListener {

    private ActivityTemplateProperties properties;
    /**
     * Index i holds the ButtonModel for properties entry i+1; refreshTable reads it by that index,
     * so it must hold at least getTemplateNumber() items.
     */
    private List templates = new ArrayList(0);
    private List names = new ArrayList(0);
    private List enables = new ArrayList(0);
    private List filePaths = new ArrayList(0);
    private CommonTable table;
    private JButton editButton;
    private JButton deleteButton;
    private JButton addButton;
    /**
     * Shared by showDialog; set back to null on Close so the next call builds a new dialog.
     */
    private static ActivityTemplateDialog instance;

    public ActivityTemplateDialog(JFrame parent) {
        super(parent, true);
        properties = ActivityTemplateProperties.getInstance();
        // The table is built while templates is still empty, so it starts with no rows;
        // loadTemplates and refreshTable fill it afterwards.
        JPanel mainPane = createContentPanel();
        JPanel closePane = createClosePanel();
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        container.add(mainPane, "Center");
        container.add(closePane, "South");
        loadTemplates();
        refreshTable();
        pack();
        setTitle(getLocalizedString("ui.set_activity_template_dialog.title"));
        // Called after pack, so the fixed 300x300 size replaces the packed size.
        setSize(300, 300);
        setLocationRelativeTo(parent);
    }

    /**
     * Returns the dialog without showing it; an existing instance is reloaded from the properties
     * first.
     */
    public static ActivityTemplateDialog showDialog(JFrame parent) {
        if(instance == null)
            instance = new ActivityTemplateDialog(parent);
        else
            instance.refreshAll();
        return instance;
    }

    private JPanel createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane tablePane = createTablePane();
        JPanel buttonPane = createButtonPanel();
        panel.add(tablePane, "Center");
        panel.add(buttonPane, "South");
        return panel;
    }

    private JPanel createButtonPanel() {
        String label = getLocalizedString("projectview.button.add.label");
        addButton = new JButton(label);
        addButton.setActionCommand("Add");
        addButton.addActionListener(this);
        label = getLocalizedString("projectview.button.delete.label");
        deleteButton = new JButton(label);
        deleteButton.setActionCommand("Delete");
        deleteButton.addActionListener(this);
        label = getLocalizedString("projectview.button.edit.label");
        editButton = new JButton(label);
        editButton.setActionCommand("Edit");
        editButton.addActionListener(this);
        // Stay disabled until the selection listener sees a selected row.
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
        JPanel buttons = new JPanel(new GridLayout(0, 3));
        buttons.add(addButton);
        buttons.add(deleteButton);
        buttons.add(editButton);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(buttons, "Center");
        return panel;
    }

    private JScrollPane createTablePane() {
        List header = new ArrayList();
        List data = createTableRows();
        ResourceBundle tbundle = ResourceLoader.loadBundle("com.fenralia.judebiz.resource.EditActivityTemplateDialogTable");
        CommonTableModel model = new CommonTableModel(tbundle, data);
        table = new CommonTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter() {

            // Set by the instance initializer below to the enclosing dialog.
            final ActivityTemplateDialog dialog;

            public void mouseReleased(MouseEvent e) {
                int select = dialog.table.getSelectedRow();
                // A double-click on a selected row opens the editor.
                if(select != -1 && e.getClickCount() == 2) {
                    dialog.editTemplate(select);
                    e.consume();
                }
            }

            {
                dialog = ActivityTemplateDialog.this;
            }
        });
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            final ActivityTemplateDialog dialog;

            public void valueChanged(ListSelectionEvent e) {
                // Ignores intermediate events while a drag-selection is still changing, so the
                // buttons update once per final selection.
                if(e.getValueIsAdjusting())
                    return;
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if(lsm.isSelectionEmpty()) {
                    dialog.deleteButton.setEnabled(false);
                    dialog.editButton.setEnabled(false);
                } else {
                    dialog.deleteButton.setEnabled(true);
                    dialog.editButton.setEnabled(true);
                }
            }

            {
                dialog = ActivityTemplateDialog.this;
            }
        });
        return new JScrollPane(table);
    }

    private JPanel createClosePanel() {
        String label = getLocalizedString("projectview.button.close.label");
        JButton closeButton = new JButton(label);
        closeButton.setActionCommand("Close");
        closeButton.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(closeButton);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JSeparator(), "North");
        panel.add(buttons, "South");
        return panel;
    }

    public void actionPerformed(ActionEvent event) {
        // Close reloads the properties, hides the dialog and drops the shared instance.
        if("Close".equals(event.getActionCommand())) {
            reloadProperties();
            setVisible(false);
            instance = null;
        } else
        if("Add".equals(event.getActionCommand())) {
            File templateFile = chooseTemplateFile();
            if(templateFile == null)
                return;
            // A chosen file that does not exist yet is created empty and registered with zero
            // elements; an existing file is registered only if isValidTemplateFile accepts it.
            if(!templateFile.exists()) {
                createTemplateFile(templateFile);
            } else {
                if(!isValidTemplateFile(templateFile)) {
                    MessageView.showError("app", "invalid_format_template.message");
                    return;
                }
                addTemplate(templateFile);
            }
            refreshTable();
            reloadProperties();
        } else
        if("Delete".equals(event.getActionCommand())) {
            // Delete can only be pressed while a row is selected, since the selection listener
            // disables the button otherwise.
            int select = table.getSelectedRow();
            // 0: delete the file too, 1: only remove it from the list, anything else: cancel
            switch(MessageView.countEntries("app", "ask_delete_template_file.message")) {
            case 0:
                // The file path is read from entry select+1 before removeTemplate removes that
                // entry, so this order must stay.
                deleteTemplateFile(select);
                removeTemplate(select);
                // Keeps templates aligned with the properties entries that removeTemplate just
                // shifted.
                templates.remove(select);
                break;

            case 1:
                removeTemplate(select);
                templates.remove(select);
                break;

            default:
                return;
            }
            refreshTable();
            properties.store();
            // Example: with three templates, deleting row 2 leaves two, so selectRow moves the
            // selection to row 1.
            selectRow(select);
            reloadProperties();
        } else
        if("Edit".equals(event.getActionCommand()))
            editTemplate(table.getSelectedRow());
    }

    private void selectRow(int select) {
        table.clearSelection();
        // Keeps the same row index when it still exists, otherwise selects the row before it.
        if(select < templates.size())
            table.getSelectionModel().addSelectionInterval(select, select);
        else
            table.getSelectionModel().addSelectionInterval(select - 1, select - 1);
    }

    /**
     * A file is valid when it has element_num and, if that count is positive, also
     * element.1.stereotypes. Example: element_num=0 passes without stereotypes. Any exception,
     * such as a missing file or a non-numeric count, returns false.
     */
    public boolean isValidTemplateFile(File file) {
        try {
            FileInputStream fis = new FileInputStream(file.getPath());
            Properties props = new Properties();
            props.load(fis);
            fis.close();
            if(props.get("element_num") == null)
                return false;
            if(Integer.parseInt((String)props.get("element_num")) > 0 && props.get("element.1.stereotypes") == null)
                return false;
            return true;
        }
        catch(Exception e) {
            return false;
        }
    }

    private void deleteTemplateFile(int select) {
        // Properties entries are 1-based, so row select is entry select+1.
        String file = toPropertiesPath(properties.getTemplatePath(select + 1));
        (new File(file)).delete();
    }

    private void removeTemplate(int select) {
        properties.removeElement(select + 1);
    }

    private ButtonModel createTemplateFile(File newFile) {
        // Any existing file is replaced by a new empty one; an IOException is only printed, and
        // registration goes ahead anyway.
        newFile.delete();
        try {
            newFile.createNewFile();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        ButtonModel templateData = addTemplate(newFile);
        // The default name is the localized label followed by the new template count, so the third
        // template gets the label plus 3.
        templateData.setTemplateName((new StringBuffer()).append(getLocalizedString("ui.set_activity_template_dialog.new_template_name.label")).append(templates.size()).toString());
        templateData.setElementNum(0);
        templateData.store();
        return templateData;
    }

    public ButtonModel addTemplate(File templateFile) {
        // Appends after the last entry: with a count of 2 the file becomes entry 3 (enabled) and
        // the count becomes 3, stored at once.
        int index = properties.getTemplateNumber() + 1;
        properties.setTemplatePath(index, templateFile.getPath());
        properties.setTemplateEnable(index, true);
        properties.setTemplateNumber(index);
        properties.store();
        ButtonModel templateData = new ButtonModel(templateFile.getPath(), false);
        // Appending here keeps templates in step with the new last properties entry.
        templates.add(templateData);
        return templateData;
    }

    private File chooseTemplateFile() {
        String initialFileName = "FlowSymbolTemplate";
        String currentDirectory = AppContext.getUserDir();
        String initialDirectory = currentDirectory;
        FileChooser newFileChooser = AppContext.FigureFactory.createFileChooser(initialDirectory, "Create Activity Template Dialog");
        // Holds the extension without its leading dot, "properties".
        String extensions[] = {
            ".properties".substring(1)
        };
        newFileChooser.setTitleAndButton(extensions[0], getLocalizedString("ui.set_activity_template_dialog.file_filter.label"));
        if(!initialFileName.equals(""))
            newFileChooser.setSelectedFile(new File((new StringBuffer()).append(AppContext.getUserDir()).append(File.separator).append(initialFileName).append(".properties").toString()));
        if(!newFileChooser.isApproved())
            return null;
        File newFile = newFileChooser.getSelectedFile();
        // Remembers the chosen folder as the next starting directory.
        AppContext.setUserDir(newFile.getParent());
        String filePath = newFile.getAbsolutePath();
        // The suffix check ignores case; the extension is added only when missing.
        if(!filePath.toLowerCase().endsWith(".properties"))
            filePath = (new StringBuffer()).append(filePath).append(".properties").toString();
        // Rejects a path that exactly matches one already listed in filePaths, after showing a
        // message.
        Iterator filePathList = filePaths.iterator();
        do {
            if(!filePathList.hasNext())
                break;
            String templatePath = (String)filePathList.next();
            if(filePath.equals(templatePath)) {
                MessageView.showDetail("app", "already_added_template_file.message");
                return null;
            }
        } while(true);
        return new File(filePath);
    }

    private void editTemplate(int select) {
        // -1 means no row is selected.
        if(select == -1)
            return;
        // An entry whose file is no longer available is dropped from the list, the same way as
        // Delete's list-only choice, instead of being edited.
        if(!((ButtonModel)templates.get(select)).isAvailable()) {
            MessageView.showInfo("app", "remove_missing_template_file.message");
            removeTemplate(select);
            templates.remove(select);
            refreshTable();
            properties.store();
            selectRow(select);
            reloadProperties();
            return;
        }
        // Reloads everything from the properties so the editor gets current data.
        refreshAll();
        // Passes the shared lists and properties along with the row index, so the editor works on
        // the same data this dialog shows.
        TemplateEditDialog dialog = new TemplateEditDialog(this, templates, names, filePaths, enables, properties, select);
        dialog.setTitle(getLocalizedString("ui.edit_activity_template_dialog.title"));
        dialog.setVisible(true);
    }

    public void refreshTable() {
        names.clear();
        enables.clear();
        filePaths.clear();
        // Loops over properties entries 1..count and reads names from templates at i-1, which
        // assumes templates was loaded or appended to first.
        for(int i = 1; i <= properties.getTemplateNumber(); i++) {
            String filePath = properties.getDefaultString((new StringBuffer()).append("template.").append(i).append(".file").toString());
            String enable = properties.getDefaultString((new StringBuffer()).append("template.").append(i).append(".enable").toString());
            String name = ((ButtonModel)templates.get(i - 1)).getTemplateName();
            names.add(name);
            enables.add(enable);
            filePaths.add(filePath);
        }

        CommonTableModel model = (CommonTableModel)table.getModel();
        // Rows come from createTableRows, which uses the lists just rebuilt above.
        model.setRows(createTableRows());
        model.refreshCells();
    }

    private void loadTemplates() {
        templates.clear();
        // Builds one ButtonModel per properties entry, in entry order, replacing the previous
        // list.
        for(int i = 1; i <= properties.getTemplateNumber(); i++) {
            String filePath = properties.getDefaultString((new StringBuffer()).append("template.").append(i).append(".file").toString());
            ButtonModel templateData = new ButtonModel(filePath, false);
            templates.add(templateData);
        }

    }

    public void reload() {
        loadTemplates();
    }

    /**
     * A path already ending in .properties is returned as is; any other path is treated as a
     * dotted name. Example: a.b.c becomes the working directory, a separator, then
     * a\b\c.properties.
     */
    private String toPropertiesPath(String filePath) {
        if(filePath.endsWith(".properties"))
            return filePath;
        String filePathX = filePath.replace('.', '\\');
        return (new StringBuffer()).append(System.getProperty("user.dir")).append(File.separator).append(filePathX).append(".properties").toString();
    }

    private List createTableRows() {
        List data = new ArrayList();
        // One row per template, each holding a single data object with name and enable; names and
        // enables must hold at least templates.size() items.
        for(int i = 0; i < templates.size(); i++) {
            CommonDataObjectImp dataObject = new CommonDataObjectImp();
            dataObject.setObject("name", names.get(i));
            dataObject.setObject("enable", enables.get(i));
            ArrayList row = new ArrayList();
            row.add(dataObject);
            data.add(row);
        }

        return data;
    }

    /**
     * Falls back to the key itself when the resource has no entry for it.
     */
    private String getLocalizedString(String key) {
        String localized;
        try {
            localized = ResourceManager.getInstance().getString(key);
        }
        catch(MissingResourceException ex) {
            localized = key;
        }
        return localized;
    }

    private void refreshAll() {
        // Reloads the shared properties, reloads each current ButtonModel, then rebuilds templates
        // and the table from the reloaded entries.
        ActivityTemplateProperties.reLoad();
        for(int i = 0; i < templates.size(); i++)
            ((ButtonModel)templates.get(i)).reload();

        loadTemplates();
        refreshTable();
    }

    /**
     * Reloads the shared properties and has IconLoader refresh its views, so other windows show
     * the changed templates.
     */
    public void reloadProperties() {
        ActivityTemplateProperties.reLoad();
        IconLoader.refreshViews();
    }

}
