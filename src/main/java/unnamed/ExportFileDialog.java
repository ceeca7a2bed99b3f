package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Asks for the RTF file to export to: a file name field, filled with the given path (a bare name
 * is put in the user's folder), a button that opens a file chooser, and the create and cancel
 * buttons. getOption is 1 after create and 2 after cancel or closing.
 */
public class ExportFileDialog extends JDialog implements ActionListener {

    private JTextField fileNameField;

    private JButton selectButton;

    private JButton createButton;

    private JButton cancelButton;

    /**
     * Starting at 2 makes closing the window without a button count as cancel.
     */
    private int option = 2;

    public ExportFileDialog(Frame owner, String defaultPath) {
        super(owner, true);
        setTitle(localize("ui.dialog.rtf_convert.title"));

        JPanel filePanel = new JPanel(new BorderLayout(5, 0));
        filePanel.add(new JLabel(localize("ui.export_rtf_document_dialog.file_name.label")),
                BorderLayout.WEST);
        fileNameField = new JTextField(defaultFilePath(defaultPath), 40);
        filePanel.add(fileNameField, BorderLayout.CENTER);
        selectButton = new JButton(localize("ui.button.select.label"));
        selectButton.addActionListener(this);
        filePanel.add(selectButton, BorderLayout.EAST);

        createButton = new JButton(localize("ui.export_rtf_document_dialog.create.label"));
        createButton.addActionListener(this);
        cancelButton = new JButton(localize("projectview.button.cancel.label"));
        cancelButton.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // On macOS cancel comes before create.
        if (ResourceManager.isMacOs()) {
            buttons.add(cancelButton);
            buttons.add(createButton);
        } else {
            buttons.add(createButton);
            buttons.add(cancelButton);
        }
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);

        JPanel content = new JPanel(new BorderLayout());
        content.add(filePanel, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        getContentPane().add(content);
        // Enter presses create, which still refuses an empty name.
        getRootPane().setDefaultButton(createButton);
        pack();
        setLocationRelativeTo(owner);
    }

    private static String defaultFilePath(String path) {
        if (path == null || path.length() == 0) {
            // No path gives an empty field, and no extension is added to it.
            return "";
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            // A relative path is sanitized and placed under the user's folder. If sanitizing
            // leaves "report" unchanged, it becomes <user folder>/report.rtf.
            file = new File(AppContext.getUserDir(), IconLoader.sanitizeFileName(path));
        }
        return withExtension(file.getPath());
    }

    private static String withExtension(String path) {
        // Only the all-lower and all-upper extensions count, so "a.Rtf" becomes "a.Rtf.rtf".
        if (path.endsWith(".rtf") || path.endsWith(".RTF")) {
            return path;
        }
        return path + ".rtf";
    }

    /**
     * @return 1 when the user chose to create the file, 2 otherwise
     */
    public int getOption() {
        return option;
    }

    /**
     * The path in the file name field, with ".rtf" added where it has no such extension.
     */
    public String getSelectedPath() {
        // The text is not trimmed here, though create tests the trimmed text for emptiness.
        return withExtension(fileNameField.getText());
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == selectButton) {
            JFileChooser chooser = FileChooserFactory.createFileChooser(AppContext.getUserDir());
            ImageFileFilter filter = new ImageFileFilter(new String[] { "rtf" }, "RTF file");
            chooser.addChoosableFileFilter(filter);
            chooser.setFileFilter(filter);
            // The current field text preselects that file in the chooser.
            if (fileNameField.getText().length() > 0) {
                chooser.setSelectedFile(new File(fileNameField.getText()));
            }
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                // The chosen folder becomes the user's folder, so the next chooser and relative
                // names start there.
                AppContext.setUserDir(file.getParent());
                fileNameField.setText(withExtension(file.getAbsolutePath()));
            }
        } else if (e.getSource() == createButton) {
            // an empty name leaves the dialog open
            if (fileNameField.getText().trim().length() == 0) {
                return;
            }
            option = 1;
            dispose();
        } else if (e.getSource() == cancelButton) {
            option = 2;
            dispose();
        }
    }

    private static String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            // A missing key shows the key itself instead of failing to build the dialog.
            return key;
        }
    }
}
