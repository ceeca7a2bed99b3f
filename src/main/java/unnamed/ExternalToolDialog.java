package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 外部ツールを編集するダイアログです。
 * 外部ツールはプロパティキーで識別され、その設定は key + ".label" (メニューの表示名)、
 * key + ".program"、key + ".arguments" に保存されます。ツールの一覧は外部ツールの履歴
 * (AppContext.recentHistory と "jude.recent_external_tool") で、ツールメニューに並ぶ順です。
 * 履歴にない、以前に保存したツールはその後に並びます。
 */
public class ExternalToolDialog extends JDialog implements ActionListener,
        ListSelectionListener {

    /** 新しいツールのキーの接頭辞 */
    private static final String KEY_PREFIX = "jude.external_tool.";

    private DefaultListModel toolModel = new DefaultListModel();

    private JList toolList;

    private JTextField nameField = new JTextField();

    private JTextField programField = new JTextField();

    private JTextField argumentsField = new JTextField();

    /** 入力欄に表示しているツール。ない場合は null */
    private Tool shownTool = null;

    /** ダイアログを開いたときのツールのキー */
    private List openedKeys = new ArrayList();

    public ExternalToolDialog(Frame owner) {
        super(owner, true);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createListPanel(), BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);

        setTitle(localize("ui.dialog.external_tool.title"));
        setSize(500, 380);
        setLocationRelativeTo(owner);
    }

    /**
     * 現在の設定を読み込んでダイアログを表示します。モーダルなので、閉じるまで戻りません。
     */
    public void open() {
        // Cleared before the list is emptied so that the selection events from clear() store
        // nothing from the fields into a tool.
        shownTool = null;
        toolModel.clear();
        openedKeys = new ArrayList(AppContext.recentHistory.getExternalTools());
        // Tools saved in an earlier run follow: the J and T editions restore no tool history.
        Set saved = new TreeSet();
        for (Iterator i = AppContext.viewPreferences.stringPropertyNames().iterator(); i.hasNext();) {
            String setting = (String) i.next();
            // Only a key that has a ".program" setting counts as a saved tool.
            if (setting.startsWith(KEY_PREFIX) && setting.endsWith(".program")) {
                saved.add(setting.substring(0, setting.length() - ".program".length()));
            }
        }
        // Saved keys already in the history are dropped so that each tool is listed once. The
        // TreeSet sorts the rest as strings, so "jude.external_tool.10" comes before
        // "jude.external_tool.2".
        saved.removeAll(openedKeys);
        openedKeys.addAll(saved);
        for (int i = 0; i < openedKeys.size(); i++) {
            String key = (String) openedKeys.get(i);
            Tool tool = new Tool(key);
            tool.label = getSetting(key + ".label");
            tool.program = getSetting(key + ".program");
            tool.arguments = getSetting(key + ".arguments");
            toolModel.addElement(tool);
        }
        if (!toolModel.isEmpty()) {
            // Selecting fires valueChanged, which shows the first tool.
            toolList.setSelectedIndex(0);
        }
        // Also needed when the list is empty, so that the fields are emptied and disabled.
        showTool(toolModel.isEmpty() ? null : (Tool) toolModel.get(0));
        setVisible(true);
    }

    private JPanel createListPanel() {
        toolList = new JList(toolModel);
        toolList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        toolList.addListSelectionListener(this);

        JPanel listButtons = new JPanel(new GridLayout(4, 1, 5, 5));
        listButtons.add(createButton("projectview.button.add.label", "ADD"));
        listButtons.add(createButton("projectview.button.remove.label", "REMOVE"));
        listButtons.add(createButton("projectview.button.up.label", "UP"));
        listButtons.add(createButton("projectview.button.down.label", "DOWN"));
        JPanel listButtonPanel = new JPanel(new BorderLayout());
        listButtonPanel.add(listButtons, BorderLayout.NORTH);

        JPanel listPanel = new JPanel(new BorderLayout(5, 5));
        listPanel.add(new JScrollPane(toolList), BorderLayout.CENTER);
        listPanel.add(listButtonPanel, BorderLayout.EAST);

        JPanel labels = new JPanel(new GridLayout(3, 1, 5, 5));
        labels.add(new JLabel(localize("projectview.external_tool.name.label")));
        labels.add(new JLabel(localize("projectview.external_tool.program.label")));
        labels.add(new JLabel(localize("projectview.external_tool.arguments.label")));
        JPanel fields = new JPanel(new GridLayout(3, 1, 5, 5));
        fields.add(nameField);
        fields.add(programField);
        fields.add(argumentsField);
        JPanel fieldButtons = new JPanel(new GridLayout(3, 1, 5, 5));
        fieldButtons.add(new JLabel(" "));
        fieldButtons.add(createButton("projectview.external_tool.browse.label", "BROWSE"));
        fieldButtons.add(createButton("projectview.external_tool.variable.label", "VARIABLE"));

        JPanel editPanel = new JPanel(new BorderLayout(5, 5));
        editPanel.add(labels, BorderLayout.WEST);
        editPanel.add(fields, BorderLayout.CENTER);
        editPanel.add(fieldButtons, BorderLayout.EAST);

        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(listPanel, BorderLayout.CENTER);
        panel.add(editPanel, BorderLayout.SOUTH);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(createButton("projectview.button.ok.label", "OK"));
        pnlButtons.add(createButton("projectview.button.cancel.label", "CANCEL"));
        JPanel pnlCenter = new JPanel(new BorderLayout());
        pnlCenter.add(new JSeparator(), BorderLayout.NORTH);
        pnlCenter.add(pnlButtons, BorderLayout.SOUTH);
        return pnlCenter;
    }

    private JButton createButton(String labelKey, String command) {
        JButton button = new JButton(localize(labelKey));
        button.setActionCommand(command);
        button.addActionListener(this);
        return button;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("ADD")) {
            storeShownTool();
            Tool tool = new Tool(createNewKey());
            toolModel.addElement(tool);
            toolList.setSelectedIndex(toolModel.size() - 1);
        } else if (command.equals("REMOVE")) {
            int index = toolList.getSelectedIndex();
            if (index < 0) {
                return;
            }
            // Cleared first so that the fields, which still hold the removed tool, are not stored
            // when the selection changes.
            shownTool = null;
            toolModel.remove(index);
            // The next tool, or the new last one, becomes selected.
            if (!toolModel.isEmpty()) {
                // For example, removing index 2 of 3 tools leaves 2 tools and selects index 1.
                toolList.setSelectedIndex(Math.min(index, toolModel.size() - 1));
            } else {
                showTool(null);
            }
        } else if (command.equals("UP")) {
            moveSelectedTool(-1);
        } else if (command.equals("DOWN")) {
            moveSelectedTool(1);
        } else if (command.equals("BROWSE")) {
            JFileChooser fileChooser = FileChooserFactory.createFileChooser(null);
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                programField.setText(fileChooser.getSelectedFile().getAbsolutePath());
            }
        } else if (command.equals("VARIABLE")) {
            VariableSelectDialog dialog = VariableSelectDialog.getInstance((Frame) getOwner());
            dialog.setVisible(true);
            if (dialog.getResult() == 1 && dialog.getSelectedName() != null) {
                // The variable goes in at the caret, replacing any selected text.
                argumentsField.replaceSelection(dialog.getSelectedName());
            }
        } else if (command.equals("OK")) {
            // Field edits reach a Tool only on a selection change or here, so they are stored
            // before saving.
            storeShownTool();
            applyChanges();
            setVisible(false);
        } else if (command.equals("CANCEL")) {
            // Nothing is written to the preferences, and open() rebuilds the list from them, so
            // the edits are dropped.
            setVisible(false);
        }
    }

    /**
     * 選択が変わったら、入力欄の内容を前のツールに戻してから新しいツールを表示します。
     */
    public void valueChanged(ListSelectionEvent e) {
        // Storing and showing happen once for each finished selection change.
        if (e.getValueIsAdjusting()) {
            return;
        }
        // Store must come before show, or the edits to the previous tool are lost.
        storeShownTool();
        showTool((Tool) toolList.getSelectedValue());
    }

    private void moveSelectedTool(int offset) {
        int index = toolList.getSelectedIndex();
        int newIndex = index + offset;
        // Nothing happens with no selection, or when moving the first tool up or the last tool
        // down.
        if (index < 0 || newIndex < 0 || newIndex >= toolModel.size()) {
            return;
        }
        storeShownTool();
        // Already stored; cleared so that the selection events from remove and add do not store
        // again.
        shownTool = null;
        Object tool = toolModel.remove(index);
        toolModel.add(newIndex, tool);
        toolList.setSelectedIndex(newIndex);
    }

    /**
     * A null tool shows empty, disabled fields.
     */
    private void showTool(Tool tool) {
        shownTool = tool;
        nameField.setText(tool == null ? "" : tool.label);
        programField.setText(tool == null ? "" : tool.program);
        argumentsField.setText(tool == null ? "" : tool.arguments);
        nameField.setEnabled(tool != null);
        programField.setEnabled(tool != null);
        argumentsField.setEnabled(tool != null);
    }

    private void storeShownTool() {
        if (shownTool == null) {
            return;
        }
        shownTool.label = nameField.getText();
        shownTool.program = programField.getText();
        shownTool.arguments = argumentsField.getText();
        // The list shows each label through toString and is not told of field changes, so it is
        // redrawn.
        toolList.repaint();
    }

    /**
     * ツールの設定と一覧を保存します。一覧は外部ツールの履歴に、ダイアログの順に入ります。
     */
    private void applyChanges() {
        List keys = new ArrayList();
        for (int i = 0; i < toolModel.size(); i++) {
            Tool tool = (Tool) toolModel.get(i);
            AppContext.viewPreferences.setValue(tool.key + ".label", tool.label);
            AppContext.viewPreferences.setValue(tool.key + ".program", tool.program);
            AppContext.viewPreferences.setValue(tool.key + ".arguments", tool.arguments);
            keys.add(tool.key);
        }
        // The settings of removed tools are dropped with them.
        for (int i = 0; i < openedKeys.size(); i++) {
            String key = (String) openedKeys.get(i);
            if (!keys.contains(key)) {
                AppContext.viewPreferences.remove(key + ".label");
                AppContext.viewPreferences.remove(key + ".program");
                AppContext.viewPreferences.remove(key + ".arguments");
            }
            AppContext.recentHistory.removeExternalTool(key);
        }
        // addExternalTool puts each tool first, so adding from the last one keeps the order.
        for (int i = keys.size() - 1; i >= 0; i--) {
            AppContext.recentHistory.addExternalTool((String) keys.get(i));
        }
        // The order is also written as one setting, with the keys joined by spaces.
        AppContext.viewPreferences.setValue("jude.recent_external_tool",
                IconLoader.joinWithSpaces(keys));
        AppContext.viewPreferences.store();
    }

    /**
     * 使われていないキーを作ります。例えば "jude.external_tool.1"、"jude.external_tool.2" ...
     */
    private String createNewKey() {
        // Returns the lowest free number. For example, with ".1" and ".3" in use it gives
        // "jude.external_tool.2".
        for (int n = 1;; n++) {
            String key = KEY_PREFIX + n;
            if (!isKeyUsed(key)) {
                return key;
            }
        }
    }

    private boolean isKeyUsed(String key) {
        for (int i = 0; i < toolModel.size(); i++) {
            if (((Tool) toolModel.get(i)).key.equals(key)) {
                return true;
            }
        }
        // Keys from open() stay reserved even after removal. A key with a default ".program" value
        // also counts as used.
        return openedKeys.contains(key)
            || AppContext.viewPreferences.getDefaultValue(key + ".program") != null;
    }

    private String getSetting(String key) {
        String value = AppContext.viewPreferences.getStringWithDefault(key);
        // A missing setting reads as "", so a Tool never holds null.
        return value == null ? "" : value;
    }

    private String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            // A missing message shows the key itself as the text.
            return key;
        }
    }

    /**
     * 一覧の一行分の外部ツールです。
     */
    private static class Tool {
        /**
         * Fixed for the life of the Tool; the settings are stored under it.
         */
        private String key;

        private String label = "";

        private String program = "";

        private String arguments = "";

        private Tool(String key) {
            this.key = key;
        }

        public String toString() {
            // The list shows this text, so a tool with an empty label shows as a blank row.
            return label;
        }
    }
}
