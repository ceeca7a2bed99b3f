package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.ApplyMindmapTemplateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.MindmapStyleTemplate;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

/**
 * マインドマップのスタイルテンプレートの設定ダイアログ。
 * The combo chooses the template; its topic and edge styles are edited in one MindmapPropertyPanel
 * per group. Built-in templates are read-only. Apply stores the edited values, makes the template
 * the applied one and applies it to the diagram the dialog was opened for.
 */
public class MindmapStyleTemplateDialog extends JDialog implements ActionListener {

    /**
     * The groups of style keys, one tab each.
     */
    private static final String[] GROUPS = {
        "ui.mindmapprop.group.topic", "ui.mindmapprop.group.edge"};

    private JComboBox templateCombo;
    private JButton renameButton;
    private JButton removeButton;
    private JTabbedPane tabs;

    /**
     * The panels of the template selected in the combo, one per group.
     */
    private List panels = new ArrayList();

    /**
     * The caller's list, not a copy, so adding or removing templates here changes it.
     */
    private List templates;

    /**
     * The diagram Apply applies the template to; null applies it to no diagram.
     */
    private UMindMapDiagram diagram;

    /**
     * インスタンスを構築します。
     */
    public MindmapStyleTemplateDialog(JFrame frame, List templates, MindmapStyleTemplate template,
            UMindMapDiagram diagram) {
        super(frame, true);
        this.templates = templates;
        this.diagram = diagram;

        // The tabs must exist before the combo is filled, because its actions call loadTemplate().
        tabs = new JTabbedPane();
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        // The top panel creates templateCombo, which the loop below needs.
        content.add(createTopPanel(), BorderLayout.NORTH);
        content.add(tabs, BorderLayout.CENTER);
        content.add(createBottomPanel(), BorderLayout.SOUTH);

        // The combo listener is attached, so adding the first item and selecting the applied
        // template fire "Combo" actions, which build the tabs.
        for (Iterator iter = templates.iterator(); iter.hasNext();) {
            MindmapStyleTemplate t = (MindmapStyleTemplate) iter.next();
            templateCombo.addItem(t);
            // Templates are matched by name, so template must not be null. If no name matches, the
            // first template added stays selected.
            if (t.getName().equals(template.getName())) {
                templateCombo.setSelectedItem(t);
            }
        }
        // Packing after the tabs are built sizes the dialog to them.
        pack();
        setTitle(localize("ui.set_mindmap_style_template_dialog.label"));
        setLocationRelativeTo(frame);
    }

    /**
     * Shows the dialog, which is modal.
     */
    public void open() {
        // Returns only once the dialog is hidden, e.g. by Close.
        setVisible(true);
    }

    /*
     * テンプレートを選択するコンボボックスとテンプレート操作のボタンを配置したパネルを構築します。
     */
    private JPanel createTopPanel() {
        templateCombo = new JComboBox();
        templateCombo.setActionCommand("Combo");
        templateCombo.addActionListener(this);

        renameButton = createButton("projectview.button.rename.label", "Rename");
        removeButton = createButton("projectview.button.remove.label", "Remove");

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(templateCombo);
        panel.add(renameButton);
        panel.add(removeButton);
        panel.add(createButton("projectview.button.new.label", "New"));
        panel.add(createButton("projectview.button.import.label", "Import"));
        panel.add(createButton("projectview.button.export.label", "Export"));
        return panel;
    }

    private JPanel createBottomPanel() {
        JButton applyButton = createButton("projectview.button.apply.label", "Apply");
        JButton closeButton = createButton("projectview.button.close.label", "Close");

        JPanel endButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // On macOS, Close comes before Apply.
        if (ResourceManager.isMacOs() == false) {
            endButtonPanel.add(applyButton);
            endButtonPanel.add(closeButton);
        } else {
            endButtonPanel.add(closeButton);
            endButtonPanel.add(applyButton);
        }

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.NORTH, new JSeparator());
        panel.add(BorderLayout.SOUTH, endButtonPanel);
        return panel;
    }

    private JButton createButton(String key, String command) {
        JButton button = new JButton(localize(key));
        button.setToolTipText(localize(key));
        button.setActionCommand(command);
        button.addActionListener(this);
        return button;
    }

    public void actionPerformed(ActionEvent event) {
        MindmapStyleTemplate template = (MindmapStyleTemplate) templateCombo.getSelectedItem();
        String command = event.getActionCommand();
        if ("Combo".equals(command)) {
            loadTemplate(template);
        } else if ("New".equals(command)) {
            addNewTemplate(template);
        } else if ("Remove".equals(command)) {
            removeTemplate(template);
        } else if ("Rename".equals(command)) {
            renameTemplate(template);
        } else if ("Import".equals(command)) {
            importTemplate();
        } else if ("Export".equals(command)) {
            exportTemplate(template);
        } else if ("Apply".equals(command)) {
            applyTemplate(template);
        } else if ("Close".equals(command)) {
            // Close only hides the dialog.
            setVisible(false);
        }
    }

    /*
     * 選択されたテンプレートのタブを作り直します。組み込みテンプレートは編集できません。
     */
    private void loadTemplate(MindmapStyleTemplate template) {
        // Panels of the previous template are dropped, so edits not yet applied are lost when
        // another template is chosen.
        tabs.removeAll();
        panels.clear();
        for (int i = 0; i < GROUPS.length; i++) {
            MindmapPropertyPanel panel =
                new MindmapPropertyPanel(template.getKey(), GROUPS[i], template);
            panel.rebuild();
            // Built-in templates are shown but cannot be edited.
            panel.setAllEnabled(!template.isBuiltInTemplate());
            panels.add(panel);
            tabs.addTab(MindmapPropertyPanel.getLabel(GROUPS[i]), new JScrollPane(panel));
        }
        renameButton.setEnabled(!template.isBuiltInTemplate());
        removeButton.setEnabled(!template.isBuiltInTemplate());
    }

    /*
     * 選択されたテンプレートを元に新規テンプレートを作成します。
     */
    private void addNewTemplate(MindmapStyleTemplate base) {
        TemplateNameDialog dialog = new TemplateNameDialog(this, base, templates);
        dialog.setTitle(localize("ui.new_mindmap_style_template_dialog.title"));
        dialog.setVisible(true);
        if (!dialog.isConfirmed()) {
            return;
        }
        // The new template copies the base and is stored before it is listed.
        MindmapStyleTemplate template = new MindmapStyleTemplate(dialog.getTemplateName(), base);
        template.store();
        templates.add(template);
        templateCombo.addItem(template);
        // Selecting the new template fires a "Combo" action, which loads it into the tabs.
        templateCombo.setSelectedItem(template);
    }

    /*
     * テンプレートの名前を変更します。
     */
    private void renameTemplate(MindmapStyleTemplate template) {
        TemplateNameDialog dialog = new TemplateNameDialog(this, template, templates);
        dialog.setTitle(localize("ui.rename_mindmap_style_template_dialog.title"));
        dialog.setVisible(true);
        // Nothing is stored unless the dialog is confirmed and the name actually changed.
        if (dialog.isConfirmed() && !template.getName().equals(dialog.getTemplateName())) {
            template.setName(dialog.getTemplateName());
            template.store();
            // Repaints the combo so the renamed entry is redrawn.
            templateCombo.updateUI();
        }
    }

    /*
     * 指定したテンプレートを削除します。適用中だった場合はデフォルトを適用します。
     */
    private void removeTemplate(MindmapStyleTemplate template) {
        // Any answer other than 0 cancels the removal.
        if (MessageView.countInfo("app", "remove_mindmap_style_template.message") != 0) {
            return;
        }
        // Read before remove(), which happens further down.
        boolean applied = template.isApplied();
        int selectedIndex = templateCombo.getSelectedIndex();
        templateCombo.removeItem(template);
        // Selects the entry before the removed one, e.g. removing index 2 selects index 1.
        templateCombo.setSelectedIndex(selectedIndex - 1);
        templates.remove(template);
        template.remove();
        if (applied) {
            // Removing the applied template falls back to the default, which is also applied to
            // the diagram.
            applyTemplate(MindmapStyleTemplate.getDefaultTemplate());
        }
    }

    /*
     * ユーザーが指定したテンプレートファイルを読み込みます。
     */
    private void importTemplate() {
        FileChooser fileChooser =
            AppContext.FigureFactory.createFileChooser(AppContext.getUserDir(), "open file");
        fileChooser.setDefaultNameAndDir("properties", "Properties Files ");
        if (!fileChooser.isApproved()) {
            return;
        }
        // The extension is added before the read check, so "style" is checked as
        // "style.properties".
        File file = withExtension(fileChooser.getSelectedFile());
        if (!file.canRead()) {
            MessageView.showInfo("app", "tell_open_fail.message");
            return;
        }
        MindmapStyleTemplate template = MindmapStyleTemplate.importTemplate(file.getAbsolutePath());
        // A null template means the file could not be read as a template.
        if (template == null) {
            MessageView.showInfo("app", "tell_open_fail.message");
            return;
        }
        templates.add(template);
        templateCombo.addItem(template);
        templateCombo.setSelectedItem(template);
    }

    /*
     * テンプレートをユーザーが指定したファイルに書き出します。
     */
    private void exportTemplate(MindmapStyleTemplate template) {
        FileChooser fileChooser =
            AppContext.FigureFactory.createFileChooser(AppContext.getUserDir(), "save file");
        fileChooser.setDefaultNameAndDir("properties", "Properties Files ");
        // false means the user cancelled the chooser.
        if (!fileChooser.isOverwrite()) {
            return;
        }
        File file = withExtension(fileChooser.getSelectedFile());
        // An existing file must be writable. A new path passes this check.
        if (file.exists() && !file.canWrite()) {
            MessageView.showError("app", "read_only.message");
            return;
        }
        template.export(file.getAbsolutePath());
        // Success is judged only by whether the file exists after the export.
        if (!file.exists()) {
            MessageView.showError("app", "tell_save_fail.message");
        }
    }

    /*
     * ファイル名に .properties がない場合は付加します。
     */
    private File withExtension(File file) {
        String path = file.getAbsolutePath();
        // The check ignores case: "a.PROPERTIES" is kept, "a.txt" becomes "a.txt.properties".
        if (!path.toLowerCase().endsWith(".properties")) {
            return new File(path + ".properties");
        }
        return file;
    }

    /*
     * 編集された値を保存し、テンプレートを適用して図に反映します。
     */
    private void applyTemplate(MindmapStyleTemplate template) {
        // Built-in templates get no edited values stored; they are only applied.
        if (!template.isBuiltInTemplate()) {
            for (Iterator i = panels.iterator(); i.hasNext();) {
                template.storeModifiedValues(((MindmapPropertyPanel) i.next()).getChangedValues(), null);
            }
        }
        // The template is applied even when there is no diagram.
        template.apply();
        if (diagram == null) {
            return;
        }
        // The command finds the template by its index in the list of all templates.
        List all = MindmapStyleTemplate.getAllTemplates();
        // If no template has a matching key, nothing is applied to the diagram.
        for (int i = 0; i < all.size(); i++) {
            if (template.getKey().equals(((MindmapStyleTemplate) all.get(i)).getKey())) {
                // The anonymous subclass supplies the dialog's diagram to the command.
                ApplyMindmapTemplateCommand command = new ApplyMindmapTemplateCommand() {
                    public UMindMapDiagram getDiagram() {
                        return diagram;
                    }
                };
                // The index goes as text, e.g. "2" for the third template in the list.
                command.setParameter(String.valueOf(i));
                command.execute();
                return;
            }
        }
    }

    /*
     * メッセージを取得します。
     */
    private static String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            // A missing message falls back to the key itself, so the UI still shows text.
            return key;
        }
    }
}
