/*
 * Shows one owner's hyperlinks in a three-column table (name, path, comment) and lets the user add
 * file, URL and model links, and delete, open and edit them. Button clicks go to actionPerformed.
 * It collects input from a chooser dialog, builds a Hyperlink and hands it to a helper that wraps
 * it in a command. loadOwner refills both the table model and the hyperlinks list from
 * HyperlinkUtil.getHyperlinks in the same order. After each load, row i of the table and element i
 * of the list describe the same link, and selection lookups and edits depend on that pairing.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.AddHyperlinkCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteHyperlinkCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenHyperlinkCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UpdateHyperlinkCommand;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jview.TreeChooserModel;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Table of the owner's hyperlinks with add, delete, open and edit buttons. Changes always go
 * through a command executed by CommandDispatcher and are followed by a reload, so the table is rebuilt
 * from the owner and never edited in place.
 */
public class HyperlinkPanel extends JPanel implements ActionListener {
	public JTable table;
	
	public DefaultTableModel tableModel;
	private JPanel buttonPanel;
	
	/**
	 * Parallel to the table rows: loadOwner clears it and adds links in the same order it fills
	 * rows, so a selected row index indexes straight into it.
	 */
	public List hyperlinks;
	private JScrollPane scrollPane;
	
	/**
	 * The object whose hyperlinks are listed; loadOwner replaces it, and new links and deletions
	 * are tied to it.
	 */
	private IExObservable owner;
	/**
	 * Kept as a field, unlike the other buttons, so enableControls can re-enable it later.
	 */
	private JButton openButton;
	
	/**
	 * Appended to the text in the name column when HyperlinkHandler.isValid rejects the link.
	 */
	public static final String unavailableFileLabel =
		translate("ui.hyperlink_information_dialog.unavailableFile.label");
	

	/**
	 * Evaluated once when the class loads, from the session's project pane, and used as the parent
	 * of every chooser dialog opened here, so AppContext.sessionManager must be ready before this
	 * class is first used.
	 */
	public static final JFrame parentFrame =
		(JFrame) ((FrameWrapper) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();

	/**
	 * Selects the first row whose rowKey (path then name) equals key; path "docs" with name
	 * "a.txt" gives key "docsa.txt". When no row matches, the current selection stays unchanged.
	 */
	public void selectRow(int row, String key) {
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if (rowKey(i).equals(key)) {
				table.setRowSelectionInterval(i, i);
				return;
			}
		}
	}
	
	// Key of a row: the path column followed by the name column.
	private String rowKey(int row) {
		return new StringBuffer()
			.append(table.getValueAt(row, 1).toString())
			.append(table.getValueAt(row, 0).toString())
			.toString();
	}
	/**
	 * The table and buttons must exist before they are added to the layout, and reload runs last
	 * because loadOwner writes into the table built by initTable.
	 */
	public HyperlinkPanel(IExObservable owner) {
		super(new BorderLayout());
		
		this.owner = owner;
		hyperlinks = new ArrayList(0);
		
		initTable();
		initButtons();
		
		add("Center", scrollPane);
		add("South", buttonPanel);
		setMinimumSize(new Dimension(0, 0));

		reload();
	}

	public JPanel getButtonPanel() {
		return buttonPanel;
	}

	private void initTable() {
		// Only the comment column is editable; the check compares header text, so it relies on the
		// same translate key used when the columns are added.
		tableModel = new DefaultTableModel() {
			public boolean isCellEditable(int row, int column) {
				final String col = getColumnName(column);
				if (col.equals(translate("projectview.table.header.comment.label"))) {
					return true;
				} else {
					return false;
				}
			}
		};
		tableModel.addColumn(translate("projectview.table.header.name.label"));
		tableModel.addColumn(translate("projectview.table.header.path.label"));
		tableModel.addColumn(translate("projectview.table.header.comment.label"));
		// Tooltips show the full text of the cell under the mouse; an empty cell returns null so
		// no tooltip appears.
		table = new JTable(tableModel) {
			public String getToolTipText(MouseEvent event) {
				int row = rowAtPoint(event.getPoint());
				int column = columnAtPoint(event.getPoint());
				String text = getValueAt(row, column).toString();
				if (text.equals("")) {
					return null;
				}
				return text;
			}
		};

		table.setShowGrid(false);
		table.setRowHeight(22);
		
		// Lets a keystroke that starts editing in the comment column move focus into the editor.
		table.setSurrendersFocusOnKeystroke(true);
		
		// Renders the name column as an icon plus text inside a JLabel laid out by CellLayout;
		// other columns fall through to the default renderer. The same components are reused for
		// every cell, so text, icon and colors are set again on each call.
		DefaultTableCellRenderer hyperlinkNameRenderer = new DefaultTableCellRenderer() {
			private JLabel panel;
			private JLabel iconLabel = new JLabel();
			private JLabel textLabel = new JLabel();

			{
				panel = new JLabel();
				CellLayout layout = new CellLayout(Kind.KIND_SEVEN, Kind.KIND_FIVE);
				panel.setLayout(layout);
				panel.setOpaque(true);
				iconLabel.setOpaque(true);
				panel.add(iconLabel);
				panel.add(textLabel);
			}

			public Component getTableCellRendererComponent(
					JTable table,
					Object value,
					boolean isSelected,
					boolean hasFocus,
					int row,
					int column) {
				textLabel.setText((String) value);
				// Looks the link up through HyperlinkUtil by row index; the unavailable suffix
				// shows only in the name column because textLabel is returned only there.
				Hyperlink hyperlink =
					(Hyperlink) HyperlinkUtil.getHyperlinks(owner).get(row);
				if (!HyperlinkHandler.isValid(hyperlink)) {
					textLabel.setText(textLabel.getText() + unavailableFileLabel);
				}

				int nameColumnIndex =
					IconLoader.findColumnIndex(table, translate("projectview.table.header.name.label"));
				if (column == nameColumnIndex) {
					iconLabel.setIcon(hyperlinkIcon(hyperlink));

					// Panel and text label both get colors explicitly; otherwise the reused labels
					// would keep the colors of the previously painted row.
					if (isSelected) {
						panel.setForeground(HyperlinkPanel.this.table.getSelectionForeground());
						panel.setBackground(HyperlinkPanel.this.table.getSelectionBackground());
						textLabel.setForeground(HyperlinkPanel.this.table.getSelectionForeground());
						textLabel.setBackground(HyperlinkPanel.this.table.getSelectionBackground());
					} else {
						panel.setForeground(HyperlinkPanel.this.table.getForeground());
						panel.setBackground(HyperlinkPanel.this.table.getBackground());
						textLabel.setForeground(HyperlinkPanel.this.table.getForeground());
						textLabel.setBackground(HyperlinkPanel.this.table.getBackground());
					}
					return panel;
				} else {
					return super.getTableCellRendererComponent(
						table,
						value,
						isSelected,
						hasFocus,
						row,
						column);
				}
			}

			// Picks an icon by link type: a readable file gets its system icon, a URL the browser
			// icon, and a model link an icon from its presentation or element. Any other type, or
			// a file that can't be read, yields null.
			private Icon hyperlinkIcon(Hyperlink hyperlink) {
				Icon icon = null;
				String type = hyperlink.getType();
				if (type.equals("file")) {
					// Rebuilds the full path as path/name; a non-absolute result is passed through
					// PathUtil.relativizeToBase before a File is made from it.
					String path =
						hyperlink.getPath()
							+ "/"
							+ hyperlink.getName();
					if (!PathUtil.isAbsolutePath(path)) {
						path = PathUtil.relativizeToBase(path);
					}
					File file = new File(path);
					File canonicalFile = null;
					// A failed canonicalization leaves canonicalFile null, which just means no
					// icon.
					try {
						canonicalFile = file.getCanonicalFile();
					} catch (IOException ex) {
					}

					if (canonicalFile != null && canonicalFile.canRead()) {
						FileSystemView fsView = FileSystemView.getFileSystemView();
						icon = fsView.getSystemIcon(canonicalFile);
					}
				} else if (type.equals("url")) {
					icon = ProjectViewIcons.getBrowserIcon();
				} else if (type.equals("model")) {
					IExObservable exobject = hyperlink.getExObservable();
					if (exobject instanceof IUPresentation) {
						if (exobject instanceof IMMTopicPresentation) {
							icon = ProjectViewIcons.getMindmapTopicIcon();
						} else if (exobject instanceof IObjectPresentation) {
							// Object presentations choose between two icons by their diagram's
							// type string.
							String diagramType =
								((IObjectPresentation) exobject).
									getDiagram().
									getDiagramType();
							if (diagramType
								.equals(
									"Collaboration Diagram")) {
								icon = ProjectViewIcons.getObjectIcon();
							} else {
								icon = ProjectViewIcons.getClassifierRoleIcon();
							}
						} else {
							UModelElement element =
								((IUPresentation) exobject).getModel();
							icon = ProjectViewIcons.getElementIcon(element);
						}
					}
					// Runs after the presentation branch, so when the observable is a
					// UModelElement its element icon is the one returned.
					if (exobject instanceof UModelElement) {
						UModelElement element = (UModelElement) exobject;
						icon = ProjectViewIcons.getElementIcon(element);
					}
				}
				return icon;
			}
		};
		// DefaultTableModel reports Object for every column, so this renderer covers all three
		// columns, which is why it checks the column index itself.
		table.setDefaultRenderer(table.getColumnClass(0), hyperlinkNameRenderer);

		// A double click on the name or path column starts the edit flow for that row; double
		// clicks on the comment column are left to the cell editor.
		MouseListener editorListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() >= 2) {
					int iName =
						IconLoader.findColumnIndex(
							table,
							translate("projectview.table.header.name.label"));
					int iPath =
						IconLoader.findColumnIndex(
							table,
							translate("projectview.table.header.path.label"));

					int iColumnSelected = table.columnAtPoint(evt.getPoint());

					int iSelectedRow = table.rowAtPoint(evt.getPoint());
					if (iColumnSelected == iName
						|| iColumnSelected == iPath) {
						editHyperlink(iSelectedRow);
					}
				}
			}
		};

		table.addMouseListener(editorListener);

		// JTable picks the editor by column class, so row 0 need not exist and the shared default
		// editor is returned; since only comments are editable, its stop events come from comment
		// edits.
		int iComment = IconLoader.findColumnIndex(table, translate("projectview.table.header.comment.label"));
		TableCellEditor editor = table.getCellEditor(0, iComment);
		editor.addCellEditorListener(new CellEditorListener() {
			public void editingCanceled(ChangeEvent e) {
			}

			// Commits a comment edit as an UpdateHyperlinkCommand on a copy of the selected link;
			// an unchanged comment returns early, so no command or reload happens.
			public void editingStopped(ChangeEvent e) {
				Hyperlink oldHyperlink = getSelectedHyperlink();
				String comment =
					(String) ((TableCellEditor) e.getSource()).getCellEditorValue();
				if (oldHyperlink.getComment().equals(comment)) {
					return;
				}

				Hyperlink hyperlink = new Hyperlink();
				hyperlink.setValue(oldHyperlink);
				hyperlink.setComment(comment);

				updateHyperlink(hyperlink, getSelectedRow());
			}
		});

		scrollPane = new JScrollPane(table);
		// A press in the empty area of the scroll pane commits any open edit and clears the
		// selection; stopCellEditing must run before clearSelection because editingStopped reads
		// the selected link.
		scrollPane.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (getSelectedHyperlink() != null
					&& table != null
					&& table.getCellEditor() != null) {
					table.getCellEditor().stopCellEditing();
					table.clearSelection();
					table.repaint();
				}
				super.mousePressed(e);
			}
		});

	}

	

	/**
	 * Each button reports to actionPerformed through its action command string; the top row holds
	 * the three add buttons and the bottom row holds delete, open and edit.
	 */
	public void initButtons() {
		JButton addHyperlinkFileButton =
			new JButton(translate("ui.hyperlink_information_dialog.button.add_file.label"));
		JButton addHyperlinkUrlButton =
			new JButton(translate("ui.hyperlink_information_dialog.button.add_url.label"));
		JButton addHyperlinkModelButton =
			new JButton(translate("ui.hyperlink_information_dialog.button.add_model.label"));
		JButton delHyperlinkButton =
			new JButton(translate("projectview.button.delete.label"));
		openButton =
			new JButton(
				translate("ui.hyperlink_information_dialog.button.open_hyperlink.label"));
		JButton editHyperlinkButton =
			new JButton(translate("projectview.button.edit.label"));

		JPanel addPanel = new JPanel(new GridLayout(1, 0));
		JPanel actionPanel = new JPanel(new GridLayout(1, 0));

		addHyperlinkFileButton.addActionListener(this);
		addHyperlinkFileButton.setActionCommand("AddHyperlinkFile");
		addHyperlinkUrlButton.addActionListener(this);
		addHyperlinkUrlButton.setActionCommand("AddHyperlinkUrl");
		addHyperlinkModelButton.addActionListener(this);
		addHyperlinkModelButton.setActionCommand("AddHyperlinkModel");

		delHyperlinkButton.addActionListener(this);
		delHyperlinkButton.setActionCommand("DelHyperlink");
		openButton.addActionListener(this);
		openButton.setActionCommand("OpenHyperlink");

		editHyperlinkButton.addActionListener(this);
		editHyperlinkButton.setActionCommand("EditHyperlink");

		addPanel.add(addHyperlinkFileButton);
		addPanel.add(addHyperlinkUrlButton);
		addPanel.add(addHyperlinkModelButton);

		actionPanel.add(delHyperlinkButton);
		actionPanel.add(openButton);
		actionPanel.add(editHyperlinkButton);

		buttonPanel = new JPanel(new GridLayout(0, 1));
		buttonPanel.add(addPanel);
		buttonPanel.add(actionPanel);

		// For edition "J" only the open button stays usable; the add, delete and edit buttons are
		// disabled.
		if (ResourceManager.getEdition().equals("J")) {
			addHyperlinkFileButton.setEnabled(false);
			addHyperlinkUrlButton.setEnabled(false);
			addHyperlinkModelButton.setEnabled(false);

			delHyperlinkButton.setEnabled(false);

			editHyperlinkButton.setEnabled(false);
		}

	}

	/**
	 * setNumRows trims or pads the model to the list size before the loop writes each cell, and
	 * the hyperlinks list is rebuilt in the same order. Each cell is addressed by a column index
	 * looked up from the translated header text.
	 */
	public void loadOwner(IExObservable  owner) {
		this.owner = owner;

		List list = HyperlinkUtil.getHyperlinks(owner);
		hyperlinks.clear();
		tableModel.setNumRows(list.size());

		int iName =
			IconLoader.findColumnIndex(table, translate("projectview.table.header.name.label"));
		int iPath =
			IconLoader.findColumnIndex(table, translate("projectview.table.header.path.label"));
		int iComment =
			IconLoader.findColumnIndex(table, translate("projectview.table.header.comment.label"));

		for (int i = 0; i < list.size(); ++i) {
			Hyperlink hyperlink = (Hyperlink) list.get(i);
			table.setValueAt(hyperlink.getHyperlinkName(), i, iName);
			table.setValueAt(hyperlink.getHyperlinkPath(), i, iPath);
			table.setValueAt(hyperlink.getHyperlinkComment(), i, iComment);
			hyperlinks.add(hyperlink);
		}
		// removeEditor drops any edit in progress without committing it, so a stale editor can't
		// write into the refreshed rows.
		table.removeEditor();
		table.clearSelection();
		table.repaint();
	}

	public void enableControls() {
		if (openButton != null) {
			openButton.setEnabled(true);
		}
		table.setEnabled(true);
	}

	private void reload() {
		loadOwner(owner);
	}

	public int[] getSelectedRows() {
		return table.getSelectedRows();
	}

	public int getSelectedRow() {
		return table.getSelectedRow();
	}

	/**
	 * Returns null when nothing is selected (-1); otherwise it indexes hyperlinks by the selected
	 * row, relying on the list's pairing with table rows.
	 */
	public Hyperlink getSelectedHyperlink() {
		int index = table.getSelectedRow();
		Hyperlink selectdHyperlink = null;
		if (index != -1) {
			selectdHyperlink = (Hyperlink) hyperlinks.get(index);
		}
		return selectdHyperlink;
	}

	public int getRowCount() {
		return table.getRowCount();
	}

	/**
	 * Falls back to the key itself when the resource bundle lacks it, so headers and labels never
	 * come out null.
	 */
	public static String translate(String messageText) {
		try {
			return ResourceManager.getProjectViewMessages().getString(messageText);
		} catch (MissingResourceException ex) {
			return messageText;
		}
	}

	private String toUrlString(URL url) {
		if (url.toString().startsWith("http://")) {
			return url.toString();
		} else {
			return new StringBuffer()
				.append(url.getProtocol())
				.append("://")
				.append(url.getAuthority() == null ? "" : url.getAuthority())
				.append(url.getFile())
				.append(url.getRef() == null ? "" : "#" + url.getRef())
				.toString();
		}
	}

	/**
	 * Each add branch returns without running a command when its chooser is cancelled.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("AddHyperlinkUrl")) {
			URL urlInputted = chooseUrl(null);
			if (urlInputted == null) {
				return;
			}
			Hyperlink hyperlink = new Hyperlink();
			hyperlink.setOwner(owner);
			hyperlink.setType("url");
			hyperlink.setName(toUrlString(urlInputted));
			hyperlink.setPath(urlInputted.getProtocol() + "://");
			hyperlink.setComment("");
			addHyperlink(hyperlink);
		} else if (evt.getActionCommand().equals("AddHyperlinkFile")) {
			String path = chooseFile(null, false);
			if (path == null || path.equals("")) {
				return;
			}

			Hyperlink hyperlink = new Hyperlink();
			hyperlink.setOwner(owner);
			hyperlink.setType("file");
			hyperlink.setComment("");
			// Splits at the last slash: "docs/spec.txt" gives path "docs" and name "spec.txt",
			// while "spec.txt" gives an empty path.
			int index = path.lastIndexOf("/");
			if (index == -1) {
				hyperlink.setName(path);
				hyperlink.setPath("");
			} else {
				hyperlink.setName(path.substring(index + 1));
				hyperlink.setPath(path.substring(0, index));
			}
			addHyperlink(hyperlink);
		} else if (evt.getActionCommand().equals("AddHyperlinkModel")) {
			String modelId = chooseModel(null);
			if (modelId == null) {
				return;
			}
			Hyperlink hyperlink = new Hyperlink();
			hyperlink.setOwner(owner);
			hyperlink.setType("model");
			// A model link stores the chosen model id as its name; no path or comment is set here.
			hyperlink.setName(modelId);
			addHyperlink(hyperlink);
		} else if (evt.getActionCommand().equals("DelHyperlink")) {
			deleteHyperlinks();
		} else if (evt.getActionCommand().equals("OpenHyperlink")) {
			openHyperlink();
		} else if (evt.getActionCommand().equals("EditHyperlink")) {
			editHyperlink(getSelectedRow());
		}
	}

	/**
	 * Builds an edited copy through setValue, so the stored link is untouched until
	 * UpdateHyperlinkCommand runs. Index -1, a cancelled chooser or an unknown type ends the
	 * method with no command.
	 */
	private void editHyperlink(final int index) {
		if (index == -1) {
			return;
		}
		Hyperlink hyperlink = (Hyperlink) hyperlinks.get(index);
		String type = hyperlink.getType();
		Hyperlink newHyperlink = new Hyperlink();
		newHyperlink.setValue(hyperlink);

		if (type.equals("file")) {
			Object o = null;

			// Rejoins path and name for the dialog, leaving out the slash when path is empty, and
			// preselects the relative option when that path isn't absolute.
			final String currentPath =
				(!hyperlink.getPath().equals(""))
					? hyperlink.getPath() + "/" + hyperlink.getName()
					: hyperlink.getName();
			final boolean isRelative =
				!PathUtil.isAbsolutePath(currentPath);

			String path = chooseFile(currentPath, isRelative);

			if (path == null || path.equals("")) {
				return;
			}

			int i = path.lastIndexOf("/");
			if (i == -1) {
				newHyperlink.setName(path);
				newHyperlink.setPath("");
			} else {
				newHyperlink.setName(path.substring(i + 1));
				newHyperlink.setPath(path.substring(0, i));
			}

		} else if (type.equals("url")) {
			URL urlInputted = chooseUrl(hyperlink.getName());
			if (urlInputted == null) {
				return;
			}
			newHyperlink.setName(toUrlString(urlInputted));
			newHyperlink.setPath(urlInputted.getProtocol() + "://");

		} else if (type.equals("model")) {
			String modelId = chooseModel(hyperlink.getName());
			if (modelId == null) {
				return;
			}
			newHyperlink.setName(modelId);
		} else {
			return;
		}
		updateHyperlink(newHyperlink, index);
	}

	/**
	 * Passes the row index with the new value; that index is the owner's list position because the
	 * table mirrors the list.
	 */
	private void updateHyperlink(Hyperlink hyperlink, int index) {
		UpdateHyperlinkCommand command = new UpdateHyperlinkCommand();
		command.setHyperlink(hyperlink);
		command.setIndex(index);
		CommandDispatcher.getInstance().execute(command);
		reload();
	}
	/**
	 * Opens the selected link through OpenHyperlinkCommand; no reload follows because nothing
	 * changes.
	 */
	private void openHyperlink() {
		OpenHyperlinkCommand command = new OpenHyperlinkCommand();
		command.setHyperlink(getSelectedHyperlink());
		CommandDispatcher.getInstance().execute(command);
	}

	/**
	 * Passes the owner, the current row count and every selected row index to
	 * DeleteHyperlinkCommand, then reloads so the table matches the owner again.
	 */
	public void deleteHyperlinks() {
		DeleteHyperlinkCommand command = new DeleteHyperlinkCommand();
		command.setObservable(owner);
		command.setIndex(getRowCount());
		command.setIndexes(getSelectedRows());
		CommandDispatcher.getInstance().execute(command);
		reload();
	}

	private void addHyperlink(Hyperlink hyperlink) {
		AddHyperlinkCommand command = new AddHyperlinkCommand();
		command.setHyperlink(hyperlink);
		CommandDispatcher.getInstance().execute(command);
		reload();
	}

	/**
	 * Prefills the file dialog when an initial path is given; getPath is read after setVisible
	 * returns, and callers treat null or empty as cancel.
	 */
	private String chooseFile(String initialPath, boolean relativeChecked) {
		AddFileDialog dialog = new AddFileDialog(parentFrame);
		if (initialPath != null) {
			dialog.setPath(initialPath);
		}
		if (relativeChecked) {
			dialog.selectRelative();
		}
		dialog.setVisible(true);
		return dialog.getPath();
	}

	private URL chooseUrl(String initialUrl) {
		if (initialUrl == null) {
			initialUrl = "http://";
		}
		UrlInputDialog dialog =
			new UrlInputDialog(parentFrame, initialUrl);
		dialog.setVisible(true);
		return dialog.getUrl();
	}

	/**
	 * Opens a model tree rooted at ModelTreeDialog.createRootNode, preselects initialId when one
	 * is given, and returns the chosen id or null.
	 */
	private String chooseModel(String initialId) {
		ObjectToStringConverter st = new ObjectToStringConverter();
		TreeChooserModel mtm =
			new TreeChooserModel(ModelTreeDialog.createRootNode());
		PackageTreeRenderer tr = new PackageTreeRenderer();

		String title =
			translate("ui.model_chooser_dialog.title");
		ModelTreeDialog dlg =
			new ModelTreeDialog(parentFrame, st, mtm, tr, title);

		if (initialId != null) {
			dlg.setSelectedId(initialId);
		}
		dlg.setVisible(true);
		return dlg.getSelectedId();
	}
	
}
