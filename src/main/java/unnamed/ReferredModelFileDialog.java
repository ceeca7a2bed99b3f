/*
 * Modal dialog that asks for the path of a file to add, either typed in a text field or picked
 * with a browse button, and whether it is kept as an absolute or a relative path. Switching the
 * radio buttons rewrites the typed path between the two forms, and browsing fills the field in the
 * chosen form. OK, Enter in the field or Enter on the dialog trims the text, converts it to
 * forward slashes, stores it as the result and closes. Cancel only closes. The absolute/relative
 * choice is a static field, so it carries over to later dialogs.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * ファイル追加ダイアログです。
 * 
 */
public class ReferredModelFileDialog extends JDialog implements ActionListener {

    private JTextField pathField;
    private JButton browseButton;
    private JRadioButton relativeButton;
    private JRadioButton absoluteButton;

    /**
     * Shared by all instances, so each dialog opens with the last choice selected; forced-absolute
     * mode resets it to true.
     */
    private static boolean useAbsolute = true;

    private File selectedFile;
    private String result;

    public ReferredModelFileDialog(JFrame frame) {
        // Modal, so showing the dialog blocks the caller until it is disposed, after which
        // getResult can be read.
        super(frame, true);
        init(frame);
    }

    private void init(JFrame frame) {
        Container contentPane = getContentPane();
        contentPane.add(createFileLocationPanel(), BorderLayout.NORTH);
        contentPane.add(createButtonPanel(), BorderLayout.SOUTH);

        setTitle(localize("ui.add_file_dialog.title"));

        setSize(450, 170);
        setLocationRelativeTo(frame);
        
        // Listens on the dialog itself; the text field has its own OK action for Enter.
        addKeyListener(new KeyAdapter() {
        	  public void keyPressed(KeyEvent evt) {
        	   	  if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
        	   		  confirmDialog(ReferredModelFileDialog.this);
        	      }
        	  }
        });
    }

    private JPanel createFileLocationPanel() {
        JLabel locationLabel = new JLabel(
            localize("ui.add_file_dialog.text.file_location.label"));
        JLabel pathTypeLabel = new JLabel(
            localize("ui.add_file_dialog.text.path_type.label"));
        JPanel labelPanel = new JPanel(new GridLayout(2, 0));
        labelPanel.add(locationLabel);
        labelPanel.add(pathTypeLabel);

        pathField = new JTextField(40);
        // Pressing Enter in the field fires the OK command, which accepts the typed path.
        pathField.setActionCommand("OK");
        pathField.addActionListener(this);
        browseButton = new JButton(IconLoader.loadImageIcon("open.gif"));
        browseButton.setMargin(new Insets(0, 0, 0, 0));
        browseButton.setActionCommand("SHOW");
        browseButton.addActionListener(this);
        JPanel textPanel = new JPanel(new BorderLayout());
        textPanel.add(pathField, BorderLayout.CENTER);
        textPanel.add(browseButton, BorderLayout.EAST);

        absoluteButton = new JRadioButton(
            localize("ui.add_file_dialog.button.absolute.label"), useAbsolute);
        absoluteButton.setActionCommand("Absolute");
        absoluteButton.addActionListener(this);
        relativeButton = new JRadioButton(
            localize("ui.add_file_dialog.button.relative.label"), !useAbsolute);
        relativeButton.setActionCommand("Relative");
        relativeButton.addActionListener(this);
        // When shouldForceAbsolute holds, the relative button stays disabled for this dialog and
        // the shared flag is reset to absolute.
        if (shouldForceAbsolute()) {
            relativeButton.setEnabled(false);
            useAbsolute = true;
            absoluteButton.setSelected(useAbsolute);
        }
        ButtonGroup group = new ButtonGroup();
        group.add(absoluteButton);
        group.add(relativeButton);
        JPanel radioButtonPanel = new JPanel(new GridLayout(0, 2));
        radioButtonPanel.add(absoluteButton);
        radioButtonPanel.add(relativeButton);

        JPanel centerPanel = new JPanel(new GridLayout(2, 0));
        centerPanel.add(textPanel);
        centerPanel.add(radioButtonPanel);

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(labelPanel, BorderLayout.WEST);
        topPanel.add(centerPanel, BorderLayout.CENTER);

        // Shows, with forward slashes, the base directory that relative paths are resolved
        // against.
        String forwardSlashPath = IconLoader
                .toForwardSlashes(ReferredFiles.getBaseDirectoryForDialog());
        JLabel relativeDir = new JLabel(forwardSlashPath);
        relativeDir
                .setBorder(BorderFactory
                        .createTitledBorder(
                                new CompoundBorder(new LineBorder(Color.black),
                                        null),
                                localize(
                                        "ui.add_file_dialog.text.relative_directory.label")));

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(topPanel, BorderLayout.CENTER);
        panel.add(relativeDir, BorderLayout.SOUTH);

        return panel;
    }

    private boolean shouldForceAbsolute() {
        // Forces absolute paths only when the relative-path preference equals "0" and the current
        // project's document is named "no_title"; any other preference value allows relative
        // paths.
        if (AppContext.viewPreferences.getStringWithDefault(
                "readonly_merge.relative_path_type.selected") 
                .equals("0")) {
            return "no_title".equals(AppContext.recentHistory
                    .getCurrentProject().doc.getDocumentName());
        }
        return false;
    }

    private JPanel createButtonPanel() {
        JButton okButton = new JButton(localize(
                "projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        JButton cancelButton = new JButton(localize(
                "projectview.button.cancel.label"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // On macOS the buttons are added cancel first, then OK; elsewhere OK comes first.
        if (ResourceManager.isMacOs()) {
            buttonPanel.add(cancelButton);
            buttonPanel.add(okButton);
        } else {
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
        }
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JSeparator(), BorderLayout.NORTH);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        return panel;
    }

    public void actionPerformed(ActionEvent event) {
        if ("OK".equals(event.getActionCommand())) {
            accept();
        } else if ("CANCEL".equals(event.getActionCommand())) {
            dispose();
        } else if ("SHOW".equals(event.getActionCommand())) {
            // On macOS an AWT FileDialog opens on the project pane's frame, starting in the user
            // directory, and a null file name means the user cancelled, so the field is left
            // alone. Elsewhere the project file chooser returns null on cancel.
            if (ResourceManager.isMacOs()) {
                ComponentWrapper viewContent = (ComponentWrapper) AppContext.sessionManager
                        .getProjectPane().getWrapper();
                Frame frame = (Frame) viewContent.getComponent();
                FileDialog fd = new FileDialog(frame);
                fd.setMode(FileDialog.LOAD);
                fd.setFilenameFilter(new FileExtensionFilter());
                fd.setDirectory(AppContext.getUserDir());
                fd.show();
                if (fd.getFile() == null) {
                    return;
                }
                // Joins the directory and the file name exactly as FileDialog returns them.
                selectedFile = new File(fd.getDirectory() + fd.getFile());
            } else {
                selectedFile = AppContext.FigureFactory.getProjectFileChooser().chooseFile();
                if (selectedFile == null) {
                    return;
                }
            }
            String path = selectedFile.getAbsolutePath();
            // The picked path starts out absolute and is converted only when the relative button
            // is selected.
            if (relativeButton.isSelected()) {
                path = ReferredFiles.makeRelativePath(path);
            }
            pathField.setText(path);
        } else if ("Absolute".equals(event.getActionCommand())) {
            useAbsolute = true;
            // Converts only non-empty text that is not already in the target form; text already
            // absolute is left as it is.
            if (!getPathText().equals("")
                    && !ReferredFiles.isAbsolutePath(getPathText())) {
                pathField.setText(ReferredFiles
                        .toAbsolutePath(getPathText()));
            }
        } else if ("Relative".equals(event.getActionCommand())) {
            useAbsolute = false;
            if (!getPathText().equals("")
                    && ReferredFiles.isAbsolutePath(getPathText())) {
                pathField.setText(ReferredFiles
                        .makeRelativePath(getPathText()));
            }
        }
    }

    private void accept() {
        // result is set only here, so after cancel or closing the window getResult returns null
        // unless an earlier accept ran.
        result = pathField.getText().trim();
        result = IconLoader.toForwardSlashes(result);
        dispose();
    }

    private String getPathText() {
        return pathField.getText();
    }

    public String getResult() {
        return result;
    }

    public static String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }
    
    /**
     * Static entry point that the Enter key listener uses to accept the dialog.
     */
    public static void confirmDialog(ReferredModelFileDialog dialog) {
        dialog.accept();
    }
}
