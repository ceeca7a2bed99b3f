/*
 * Modal dialog that collects a project name, an existing project file and a comment for adding a
 * project. The file path can be filled only through the chooser, which also proposes a name from
 * the file when the name field is empty. OK, or Enter in the name field, commits the fields and
 * then runs checks in order: required values, duplicate name, forbidden characters, trailing
 * space, file characters, file existence. The first failed check shows a message and leaves the
 * dialog open. resultCode tells the caller whether the dialog closed by cancel (2) or after
 * passing every check (1).
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * プロジェクトを追加するダイアログです。
 */
public class AddProjectDialog extends JDialog implements ActionListener {

	/**
	 * Names of existing projects; a new name equal to any of them is rejected.
	 */
	private String[] projectNames = null;
	private String projectName = "";
	private String fileName = "";
	private String comment = "";
	/**
	 * Supplies the initial text of the name field.
	 */
	private ProjectInfo projectInfo = null;
	private JTextField nameField = null;
	private JTextField fileField = null;
	private JTextArea commentArea = null;
	/**
	 * Starts at 2, so closing the window without pressing a button reads as cancelled.
	 */
	private int resultCode = 2;

	public AddProjectDialog(Frame parent, ProjectInfo projectInfo, String[] projectNames) {
		// Modal, so the caller's show call returns only after dispose(), when the result and
		// getters can be read.
		super(parent, true);
		this.projectInfo = projectInfo;
		this.projectNames = projectNames;

		JPanel fields = createFieldsPanel();
		JScrollPane comment = createCommentPanel();
		JPanel buttons = createButtonPanel();
		
		Container contentPane = getContentPane(); 
		setTitle(ResourceManager.getInstance().getString("ui.ws_project_add_dialog.title")); //$NON-NLS-1$
		contentPane.setLayout(new BorderLayout());
		contentPane.add(fields, BorderLayout.NORTH);
		contentPane.add(comment, BorderLayout.CENTER);
		contentPane.add(buttons, BorderLayout.SOUTH);
		
		pack();
		setLocationRelativeTo(parent);
	}

	private JScrollPane createCommentPanel() {
		// Prefills the last comment that commitFields saved under this key, or an empty string if
		// none is stored.
		String defaultComment = AppContext.viewPreferences.getStringWithDefault("collaboration.comment");
		if (defaultComment == null) defaultComment = "";

		commentArea = new JTextArea(defaultComment);
		Border lineBorder = new CompoundBorder(new LineBorder(Color.black),new LineBorder(Color.white));
		TitledBorder commentBorder = BorderFactory.createTitledBorder(lineBorder, ResourceManager.getInstance().getString("ui.ws_checkin_dialog.group.description.label")); //$NON-NLS-1$
		commentArea.setBorder(commentBorder);

		return new JScrollPane(commentArea);
	}

	private JPanel createFieldsPanel() {
		JLabel projectLabel = new JLabel(getLabel("ws.admin.project.project"));
		nameField = new JTextField(projectInfo.getName());
		nameField.addActionListener(this);
		JPanel projectPanel = new JPanel(new BorderLayout());
		projectPanel.add(projectLabel, BorderLayout.WEST);
		projectPanel.add(nameField, BorderLayout.CENTER);
		
		JLabel fileLabel = new JLabel(getLabel("ws.admin.project.file"));
		fileField = new JTextField();
		fileField.addActionListener(this);
		// Disabled so that the path comes only from the chooser, which stores an absolute path.
		fileField.setEnabled(false);
		JButton fileButton = new JButton(ResourceManager.getInstance().getString("ui.button.select.label")); 
		fileButton.setToolTipText(ResourceManager.getInstance().getString("ui.button.select.label")); //$NON-NLS-1$
		fileButton.addActionListener(this);
		fileButton.setActionCommand("DIR");
		JPanel filePanel = new JPanel(new BorderLayout());
		filePanel.add(fileLabel, BorderLayout.WEST);
		filePanel.add(fileField, BorderLayout.CENTER);
		filePanel.add(fileButton, BorderLayout.EAST);

		JPanel result = new JPanel(new BorderLayout());
		result.add(projectPanel, BorderLayout.NORTH);
		result.add(filePanel, BorderLayout.SOUTH);
		return result;
	}

	private String getLabel(String key) {
		return AppContext.viewPreferences.getDefaultValue(key + ".label");
	}

	private JPanel createButtonPanel() {
		JPanel result = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(ResourceManager.getInstance().getString("projectview.button.ok.label")); //$NON-NLS-1$
		ok.setToolTipText(ResourceManager.getInstance().getString("projectview.button.ok.tooltip")); //$NON-NLS-1$
		ok.setActionCommand("OK"); //$NON-NLS-1$
		ok.addActionListener(this);
		JButton cancel = new JButton(ResourceManager.getInstance().getString("projectview.button.cancel.label")); //$NON-NLS-1$
		cancel.setToolTipText(ResourceManager.getInstance().getString("projectview.button.cancel.tooltip")); //$NON-NLS-1$
		cancel.setActionCommand("CANCEL"); //$NON-NLS-1$
		cancel.addActionListener(this);
		// On Mac, Cancel is placed left of OK; other platforms put OK first.
		if (ResourceManager.isMacOs()) {
			result.add(cancel);
			result.add(ok);
		} else {
			result.add(ok);
			result.add(cancel);
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JSeparator(), BorderLayout.NORTH);
		panel.add(result, BorderLayout.SOUTH);
		return panel;
	}

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Runs before validation, so the comment preference is saved even when a later check rejects
	 * the input.
	 */
	public void commitFields() {
		projectName = nameField.getText();
		fileName = fileField.getText();
		comment = commentArea.getText();
		AppContext.viewPreferences.setString("collaboration.comment", comment);
		// Adds the extension unless it already occurs somewhere in the lower-cased name. An empty
		// field therefore becomes exactly Project.FILE_EXTENTION, which validateInput treats as
		// missing.
		if (fileName.toLowerCase().lastIndexOf(Project.FILE_EXTENTION) == -1) {
			fileName += Project.FILE_EXTENTION;
		}
	}

	public String getProjectName() {
		return projectName;
	}

	public String getComment() {
		return comment;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Rejects a name that contains any of the twelve characters checked below.
	 */
	private boolean isValidFileName(String name) {
		if (name.lastIndexOf("\\") != -1)
			return false;
		if (name.lastIndexOf("/") != -1)
			return false;
		if (name.lastIndexOf(":") != -1)
			return false;
		if (name.lastIndexOf(",") != -1)
			return false;
		if (name.lastIndexOf(";") != -1)
			return false;
		if (name.lastIndexOf("*") != -1)
			return false;
		if (name.lastIndexOf("?") != -1)
			return false;
		if (name.lastIndexOf("\"") != -1)
			return false;
		if (name.lastIndexOf("<") != -1)
			return false;
		if (name.lastIndexOf(">") != -1)
			return false;
		if (name.lastIndexOf("|") != -1)
			return false;
		if (name.lastIndexOf("~") != -1)
			return false;

		return true;
	}
	
	private boolean hasNoTrailingSpace(String name){
        // For example, "abc " has its last space at index 3, and 3 + 1 equals the length 4, so it
        // fails; an empty string also fails, since -1 + 1 equals 0.
        if(name.lastIndexOf(" ")+1 == name.length()){
            return false;
        }
		return true;
	}
	
	private boolean validateInput() {
		// Passes only with a non-empty name and a file part beyond the bare extension.
		if (!projectName.equals("") && !fileName.equalsIgnoreCase(Project.FILE_EXTENTION))
			return true;
		MessageView.showInfo("app", "input_all_items.message");
		return false;
	}

	private boolean checkDuplicateName() {
		// The comparison is exact and case-sensitive.
		for (int i = 0; i < projectNames.length; i++) {
			if (projectName.equals(projectNames[i])) {
				MessageView.showInfo("app", "cannot_add_project_same_project.message");
				return false;
			}
		}
		return true;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("CANCEL")) {
			resultCode = 2;
			dispose();
		} else if (command.equals("DIR")) {
			JFileChooser fileChooser = FileChooserFactory.createFileChooser(AppContext.getUserDir());
			fileChooser.addChoosableFileFilter(ImageFileFilter.PROJECT_FILTER);
			fileChooser.setFileFilter(ImageFileFilter.PROJECT_FILTER);
			// The chooser is parented to the project pane's wrapped component.
			ElementKey comp = (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();
			if (fileChooser.showOpenDialog(comp.getComponent()) == JFileChooser.APPROVE_OPTION) {
				File tgtFile = fileChooser.getSelectedFile();
				fileField.setText(tgtFile.getAbsolutePath());
				// Fills only an empty name field, using the file name without its extension.
				if ("".equals(nameField.getText())) {
					String name = tgtFile.getName();
					String tmp = name.toLowerCase();
					if (tmp.endsWith(Project.FILE_EXTENTION)) {
						// Cuts at the extension's position in the lower-cased copy, keeping the
						// original case of the rest.
						name = name.substring(0, tmp.lastIndexOf(Project.FILE_EXTENTION));
					}
					nameField.setText(name);
				}
			}
		} else {
			// OK and Enter in the name field land here, since neither uses the CANCEL or DIR
			// command.
			commitFields();
			if (!validateInput()) {
				return;
			}
			if (!checkDuplicateName()) {
				return;
			}
			if (!isValidFileName(projectName)) {
				MessageView.showInfo("app", "cannot_use_char.message");
				return;
			}
            if (!hasNoTrailingSpace(projectName)) {
                MessageView.showInfo("app", "cannot_use_char_space.message");
                return;
            }
			// Checks only the last path segment, because the separators in a full path would fail
			// the character check.
			if (!isValidFileName(fileName.substring(fileName.lastIndexOf(File.separator) + 1, fileName.length()))) {
				MessageView.showInfo("app", "cannot_use_char.message");
				return;
			}
			File file = new File(fileName);
			// The project file must already exist; this dialog adds an existing file rather than
			// creating one.
			if(!file.exists()){
				MessageView.showInfo("app", "cannot_find_jude_file.message"); //$NON-NLS-1$
				return;
			}
			// Reached only after every check above has passed.
			resultCode = 1;
			dispose();
		}
	}

}
