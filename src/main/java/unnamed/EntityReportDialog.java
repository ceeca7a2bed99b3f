/*
 * Modal dialog that exports the entities checked in an EntityExportPanel to an Excel report. The
 * main panel holds the entity list with select-all and deselect-all buttons. The bottom panel
 * picks either a built-in template or a template file, sets the output path and the auto-open
 * option. A single actionPerformed handles every button, radio and checkbox by action command.
 * Export validates the inputs, backs up an existing output file, runs ExportEntityReportCommand,
 * then saves the template and report paths to AppContext.viewPreferences, which seed both path
 * fields the next time.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.ExportEntityReportCommand;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

public class EntityReportDialog extends JDialog implements ActionListener {

    /**
     * Created in createEntityPanel and read by the select-all, deselect-all and export actions.
     */
    private EntityExportPanel entityPanel;

    /**
     * These fields and the template controls are created in createTemplatePanel, reached through
     * createBottomPanel in the constructor, so they exist before any event arrives.
     */
    private ModelUpdateTextField templatePathField = null;
    private ModelUpdateTextField reportPathField = null;

    private JButton selectTemplateButton = null;
    private JButton selectReportButton = null;

    /**
     * Their ButtonGroup keeps exactly one selected. Default means the built-in workbook; select
     * means the file named in templatePathField.
     */
    private JRadioButton useDefaultRadio = null;
    private JRadioButton useSelectRadio = null;

    private JCheckBox autoOpenCheck = null;


    public EntityReportDialog(JFrame owner) {
        // The second argument makes the dialog modal, so while it is shown it blocks input to the
        // owner frame.
        super(owner, true);

        JPanel mainPanel = createMainPanel();
        JPanel bottomPanel = createBottomPanel();
        
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(mainPanel, BorderLayout.CENTER);
        contentPane.add(bottomPanel, BorderLayout.SOUTH);

        pack();
        setTitle(translate("ui.export_entity_dialog.title.label"));
        // Called after pack, so this fixed 700 by 500 size replaces the packed size.
        setSize( 700, 500 );
        setLocationRelativeTo(owner);
    }

    private JPanel createTemplatePanel() {
        
        ButtonGroup radios = new ButtonGroup();
        useDefaultRadio = new JRadioButton();
        useDefaultRadio.setActionCommand("UseDefault");
        useDefaultRadio.addActionListener(this);
        JLabel label1 = new JLabel(translate("ui.export_entity_dialog.radio.label"));
        useSelectRadio = new JRadioButton();
        useSelectRadio.setActionCommand("UseSelect");
        useSelectRadio.addActionListener(this);
        radios.add(useDefaultRadio);
        radios.add(useSelectRadio);
        // Starting on the default radio is why the template field and its select button begin
        // disabled below.
        useDefaultRadio.setSelected(true);

        templatePathField = new ModelUpdateTextField();
        // The stored template path is shown even in default mode, so switching to the select radio
        // brings back the previous choice.
        String templatePath = AppContext.viewPreferences.getStringWithDefault("entity.template.path");
        templatePathField.setText(templatePath);
        templatePathField.setEnabled(false);
        selectTemplateButton = new JButton(translate("ui.button.select.label"));
        selectTemplateButton.setActionCommand("SelectTemplate");
        selectTemplateButton.addActionListener(this);
        selectTemplateButton.setEnabled(false);

        reportPathField = new ModelUpdateTextField();
        String defaultPath = defaultReportPath();
        reportPathField.setText(defaultPath);
        selectReportButton = new JButton(translate("ui.button.select.label"));
        selectReportButton.setActionCommand("SelectReport");
        selectReportButton.addActionListener(this);
        JButton newTemplateButton = new JButton(translate("ui.export_entity_dialog.button.new.label"));
        newTemplateButton.setActionCommand("NewTemplate");
        newTemplateButton.addActionListener(this);

        ColumnLayout layout = new ColumnLayout();
        JPanel panel = new JPanel(layout);
        JLabel l = null;

        l = new JLabel();
        layout.addWeightedComponent(l, 1, 1.0, false);
        panel.add(l);

        layout.addWeightedComponent(useDefaultRadio, 2, 1.0, false);
        panel.add(useDefaultRadio);
        layout.addWeightedComponent(label1, 3, 1.0, true);
        panel.add(label1);

        l = new JLabel();
        layout.addWeightedComponent(l, 1, 1.0, false);
        panel.add(l);

        layout.addWeightedComponent(useSelectRadio, 2, 1.0, false);
        panel.add(useSelectRadio);
        layout.addWeightedComponent(templatePathField, 3, 10.0, false);
        panel.add(templatePathField);
        layout.addWeightedComponent(selectTemplateButton, 4, 1.0, false);
        panel.add(selectTemplateButton);
        layout.addWeightedComponent(newTemplateButton, 5, 1.0, true);
        panel.add(newTemplateButton);

        l = new JLabel();
        layout.addWeightedComponent(l, 1, 1.0, false);
        panel.add(l);

        JLabel label3 = new JLabel(translate("ui.export_rtf_document_dialog.file_name.label"));
        layout.addWeightedComponent(label3, 1, 1.0, false);
        panel.add(label3);
        layout.addWeightedComponent(reportPathField, 2, 3.0, false);
        panel.add(reportPathField);
        layout.addWeightedComponent(selectReportButton, 3, 1.0, false);
        panel.add(selectReportButton);

        return panel;
    }

    private String defaultReportPath() {
        String path = AppContext.viewPreferences.getStringWithDefault("entity.report.path");
        // Fallback used when the preference is null or empty: with home directory H this gives H,
        // the platform separator, then entityListModel.xls.
        if (path == null || path.equals("")) {
            path = AppContext.getHomeDirectory() +
                    File.separator +
                    "entityListModel" + ".xls";
        }
        return path;
    }

    private JPanel createMainPanel() {
        JPanel entityPanelView = createEntityPanel();
        JPanel selectButtonsPanel = createSelectButtonsPanel();

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add("Center", entityPanelView);
        mainPanel.add("South", selectButtonsPanel);
        return mainPanel;
    }

    private JPanel createEntityPanel() {
        entityPanel = new EntityExportPanel();
        return entityPanel;
    }

    private JPanel createSelectButtonsPanel() {
        JButton selectAllButton = new JButton(translate("projectview.button.select_all.label"));
        selectAllButton.setActionCommand("SelectAll");
        selectAllButton.addActionListener(this);

        JButton deselectAllButton = new JButton(translate("projectview.button.deselect_all.label"));
        deselectAllButton.setActionCommand("UnSelectAll");
        deselectAllButton.addActionListener(this);

        JPanel selectPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        selectPanel.add(selectAllButton);
        selectPanel.add(deselectAllButton);

        return selectPanel;
    }

    private JPanel createBottomPanel() {
        
        autoOpenCheck = new JCheckBox(translate("ui.export_entity_dialog.auto_open.label"));
        autoOpenCheck.setActionCommand("AutoOpenDocument");
        // The checkbox starts from the saved preference, and each click writes it back in
        // actionPerformed, so the choice persists even without exporting.
        autoOpenCheck.setSelected(AppContext.viewPreferences.getBooleanWithDefault("ui.export_entity_report.open_document_after_export"));
        autoOpenCheck.addActionListener(this);

        JButton exportButton = new JButton(translate("ui.export_entity_dialog.export.label"));
        exportButton.setActionCommand("Export");
        exportButton.addActionListener(this);

        JButton closeButton = new JButton(translate("projectview.button.close.label"));
        closeButton.setActionCommand("Close");
        closeButton.addActionListener(this);

        // 下部パネル作成
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(autoOpenCheck);
        buttonPanel.add(exportButton);
        buttonPanel.add(closeButton);

        JPanel buttomPanel = new JPanel(new BorderLayout());
        buttomPanel.add(new JSeparator(), BorderLayout.NORTH);
        buttomPanel.add(buttonPanel, BorderLayout.CENTER);

        // The template panel is built here, after the export buttons, and placed above them
        // between the two separators.
        JPanel templatePanel = createTemplatePanel();

        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(new JSeparator(), BorderLayout.NORTH);
        bottomPanel.add(templatePanel, BorderLayout.CENTER);
        bottomPanel.add(buttomPanel, BorderLayout.SOUTH);

        return bottomPanel;
    }


    public void actionPerformed(ActionEvent e) {
        
        // These two checks run on every event, whatever its source. They keep the template field
        // and its button enabled only in select mode; a radio click reaches them through its
        // action listener.
        if (useSelectRadio.isSelected()) {
            templatePathField.setEnabled(true);
            selectTemplateButton.setEnabled(true);
        }

        if (useDefaultRadio.isSelected()) {
            templatePathField.setEnabled(false);
            selectTemplateButton.setEnabled(false);
        }

        // Saved at once on each toggle rather than at export time.
        if (e.getSource() == autoOpenCheck) {
            boolean openDoc = autoOpenCheck.isSelected();
            
            AppContext.viewPreferences.setBoolean(
                    "ui.export_entity_report.open_document_after_export",
                    openDoc);

        }

        if ("SelectAll".equals(e.getActionCommand())) {
            entityPanel.checkAll();
        } else if ("UnSelectAll".equals(e.getActionCommand())) {
            entityPanel.deselectAll();
        } else if ("Close".equals(e.getActionCommand())) {
            setVisible(false);
            dispose();
        } else if ("SelectTemplate".equals(e.getActionCommand())) {
            selectTemplate();
        } else if ("SelectReport".equals(e.getActionCommand())) {
            selectReport();
        } else if ("NewTemplate".equals(e.getActionCommand())) {
            newTemplate();
        } else if ("Export".equals(e.getActionCommand())){
            // Checks run in this order: the template path (select mode only), at least one checked
            // entity, then a non-empty output name. Each failure shows an error and leaves the
            // dialog open.
            if(!useDefaultRadio.isSelected()) {
                String templatePath = getTemplatePath();
                if (templatePath.equals("")) {
                    
                    MessageView.showError("app", "ask_to_select_a_template.message");
                    return;
                }
            }            

            List checkedNames = entityPanel.getCheckedNames();
            if (checkedNames == null || checkedNames.isEmpty()) {
                
                MessageView.showError("app", "tell_no_entity_to_export.message");
                return;
            }
            
            String outputFileName = reportPathField.getText();
            if (outputFileName == null || outputFileName.equals("")) {
                
                MessageView.showError("app", "ask_export_name.message");
                return;
            }
            
            File outputFile = new File(outputFileName);
            if (outputFile.exists()) {
                
                // 同名で既に作成されているファイルがある場合は修正。
                int count = MessageView.countInfo("app","ask_overwrite_file.message");
                // A result of 0 keeps the old report, so report.xls becomes report.xls.bak, after
                // deleting any earlier .bak so the rename has a free target. Results 1 and 2
                // cancel and leave the dialog open; any other result goes straight on to the
                // export.
                if (count == 0) {
                    String newFileName = outputFile + ".bak";
                    File newFile = new File(newFileName);
                    // Append '.bak' to the existing file (overwriting a previous *.bak).
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    outputFile.renameTo(newFile);
                } else if(count == 2) {
                    return;
                }
                else if (count == 1) {
                    return;
                }
            }
            
            // The dialog closes only after exportEntities returns.
            exportEntities(outputFileName);
            setVisible(false);
            dispose();
        }
    }

    private void exportEntities(String outputFileName) {
        ExportEntityReportCommand c = new ExportEntityReportCommand();
        // Default mode hands the command a workbook built by EntityReportTemplateDialog; select
        // mode passes the template file path instead.
        if (useDefaultRadio.isSelected()) {
            c.setTemplateWorkbook(EntityReportTemplateDialog.createTemplateWorkbook());
        } else {
            c.setInputFilePath(getTemplatePath());
        }
        c.setEntities(entityPanel.getCheckedNames());
        c.setOutputFilePath(outputFileName);
        c.execute();

        // Preferences are written only after execute returns. The template field's text is saved
        // even in default mode.
        AppContext.viewPreferences.setString(
                "entity.template.path",
                getTemplatePath());
        AppContext.viewPreferences.setString(
                "entity.report.path",
                outputFileName);
    }

    private String getTemplatePath() {
        return templatePathField.getText();
    }

    private void newTemplate() {
        // The template dialog is parented to the project pane's frame, not to this dialog.
        JFrame frame = (JFrame)((FrameWrapper)AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
        EntityReportTemplateDialog defDialog = new EntityReportTemplateDialog(frame);
        defDialog.setVisible(true);
        String path = defDialog.getFilePath();
        // A null path leaves the dialog unchanged. Otherwise the dialog switches to select mode
        // and enables the controls directly, because setSelected does not fire an ActionEvent and
        // actionPerformed would not run.
        if (path != null) {
            templatePathField.setText(path);
            useSelectRadio.setSelected(true);
            templatePathField.setEnabled(true);
            selectTemplateButton.setEnabled(true);
        }
    }

    private void selectTemplate() {
        String filePath = chooseFile(false);
        if (filePath == null) { return; }
        templatePathField.setText(filePath);
    }

    private void selectReport() {
        String filePath = chooseFile(true);
        if (filePath == null) { return; }
        reportPathField.setText(filePath);
    }

    /**
     * Returns null when showFileDialog gives no chooser or no file is selected. Otherwise it
     * records the parent folder as the user directory and appends .xls when missing, so
     * /tmp/report becomes /tmp/report.xls.
     */
    private String chooseFile(boolean overwrite) {
        FileChooser chooser = showFileDialog(overwrite);
        if (chooser == null) { return null; }
        File file = chooser.getSelectedFile();
        if (file == null) { return null; }
        String filePath = file.getAbsolutePath();
        AppContext.setUserDir(file.getParent());
        if (!filePath.endsWith(getFileExtension())) {
            filePath += getFileExtension();
        }
        return filePath;
    }

    private FileChooser showFileDialog(boolean overwrite) {

        String dir = AppContext.getUserDir();
        FileChooser chooser = AppContext.FigureFactory.createFileChooser( dir, "open file" );


        // With overwrite false (template selection), the result is null when chooser.isSaveMode()
        // is false. With overwrite true (report selection), it is null when chooser.isOverwrite()
        // is false. Both choosers start in AppContext.getUserDir().
        if (!overwrite) {
            chooser.setTitleAndButton(
                    getFileTypeName(),
                    getFileTypeDescription()
                    );
            chooser.setDefaultNameAndDir(getFileTypeName(), getFileTypeDescription());

	        if (!chooser.isSaveMode()) return null;
        } else {
            chooser.setDefaultNameAndDir( getFileTypeName(), getFileTypeDescription() );
            if ( !chooser.isOverwrite() ) return null;
        }
        return chooser;
    }

    /**
     * chooseFile uses this suffix to complete file names; the type name and description label the
     * chooser.
     */
    public String getFileExtension() { return ".xls";}
    public String getFileTypeName() { return "xls";}
    public String getFileTypeDescription() {
        return "Excel of Microsoft Office 1997-2002";
    }

    /**
     * A missing resource key is shown as the key itself, so dialog construction does not fail.
     */
    private static String translate(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
