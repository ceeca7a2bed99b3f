/*
 * Modal dialog for managing use-case description templates. A combo box selects one template from
 * the caller's list, a table shows that template's items, and the buttons add, edit, delete,
 * reorder, rename, import, export, apply or restore. Every button and the combo send an action
 * command string to actionPerformed, which dispatches to a private handler using the selected
 * template and table row. Item changes are written back with store(). Applying or closing shuts
 * the open use-case editors and reopens their use cases through OpenUCDescriptionEditorCommand.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenUCDescriptionEditorCommand;
import JP.co.obnevio.caddies.jomt.jmodel.Template;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplateItem;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.table.DefaultTableModel;

/**
 * ユースケースディスクリプションテンプレートの設定ダイアログ。
 *
 */
public class UCDescriptionTemplateDialog extends JDialog implements ActionListener {
	/**
	 * Holds the list's Template objects. The handlers cast the selection to UCDescriptionTemplate,
	 * so every element of the list must be one.
	 */
	private JComboBox templateCombo;
	/**
	 * Row indices in this table are used directly as item indices in the template, so both must
	 * stay in the same order.
	 */
	private DescriptionTemplateTable usecaseTable;
	/**
	 * These seven buttons are fields so setButtonsEnabled can switch them together. New, Import
	 * and Export are locals because they are never disabled.
	 */
	private JButton renameButton;
	private JButton removeButton;
	private JButton addButton;
	private JButton editButton;
	private JButton deleteButton;
	private JButton upButton;
	private JButton downButton;
	/**
	 * This is the caller's own list. New and import add to it, and remove deletes from it, so the
	 * caller sees these changes.
	 */
	private List templates;
	
	/**
	 * インスタンスを構築します。
	 */
	public UCDescriptionTemplateDialog(JFrame frame, List usecaseTemplatList, UCDescriptionTemplate template) {
		// The dialog is modal, so setVisible(true) blocks the caller until the dialog is hidden.
		super(frame, true);
		templates = usecaseTemplatList;
		// The panels are built first because they create templateCombo and usecaseTable, which the
		// loop below and the handlers need.
		JPanel windows = createTopPanel();
		JPanel center = createCenterPanel();
		JPanel south = createBottomPanel();
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(windows, BorderLayout.NORTH);
		content.add(center, BorderLayout.CENTER);
		content.add(south, BorderLayout.SOUTH);
		pack();
		setTitle(localize("ui.set_usecase_description_template_dialog.label"));
		// This fixed size replaces the size that pack computed just above.
		setSize(600, 400);
		setLocationRelativeTo(frame);
		
		// Selecting an item fires the Combo action, which loads that template into the table and
		// sets the buttons' enabled state.
		for (Iterator iter = templates.iterator(); iter.hasNext();) {
			Template t = (Template)iter.next();
			templateCombo.addItem(t);
			// Matching is by name and the argument must be non-null. If several templates share
			// that name, the last one wins. If none matches, the combo keeps the first item it
			// received.
			if (t.getName().equals(template.getName())) {
				templateCombo.setSelectedItem(t);
			}
		}
	}

	/*
	 * テンプレートを選択するコンボボックスを配置したパネルを構築します。
	 */
	private JPanel createTopPanel() {
		JLabel templateField = new JLabel(localize("ui.set_usecase_description_template_dialog.text.select_template.label"));
		String key = "Combo";
		templateCombo = new JComboBox();
		templateCombo.setPreferredSize(new Dimension(50, 10));
		// localize falls back to the key, so a bundle without "Combo" shows the literal "Combo" as
		// the tooltip.
		templateCombo.setToolTipText(localize(key));
		// actionPerformed matches on this literal command string, not on the localized label.
		templateCombo.setActionCommand(key);
		templateCombo.addActionListener(this);
		
		key = "projectview.button.rename.label";
		renameButton = new JButton(localize(key));
		renameButton.setToolTipText(localize(key));
		renameButton.setActionCommand("Rename");
		renameButton.addActionListener(this);
		
		key = "projectview.button.remove.label";
		removeButton = new JButton(localize(key));
		removeButton.setToolTipText(localize(key));
		removeButton.setActionCommand("Remove");
		removeButton.addActionListener(this);
		
		key = "projectview.button.new.label";
		JButton newButton = new JButton(localize(key));
		newButton.setToolTipText(localize(key));
		newButton.setActionCommand("New");
		newButton.addActionListener(this);
		
		key = "projectview.button.import.label";
		JButton importButton = new JButton(localize(key));
		importButton.setToolTipText(localize(key));
		importButton.setActionCommand("Import");
		importButton.addActionListener(this);
		
		key = "projectview.button.export.label";
		JButton exportButton = new JButton(localize(key));
		exportButton.setToolTipText(localize(key));
		exportButton.setActionCommand("Export");
		exportButton.addActionListener(this);
		
		ColumnLayout layout = new ColumnLayout();
		JPanel buttonPanel = new JPanel(layout);
		// Each component is registered with the layout's weight settings and then added to the
		// panel in the same order.
		layout.addWeightedComponent(templateField, 1, 1.0, true);
		buttonPanel.add(templateField);
		layout.addWeightedComponent(templateCombo, 1, 1.0, false);
		buttonPanel.add(templateCombo);
		layout.addWeightedComponent(renameButton, 2, 1.0, false);
		buttonPanel.add(renameButton);
		layout.addWeightedComponent(removeButton, 3, 1.0, true);
		buttonPanel.add(removeButton);
		layout.addWeightedComponent(newButton, 1, 1.0, false);
		buttonPanel.add(newButton);
		layout.addWeightedComponent(importButton, 2, 1.0, false);
		buttonPanel.add(importButton);
		layout.addWeightedComponent(exportButton, 3, 1.0, true);
		buttonPanel.add(exportButton);
		return buttonPanel;
	}

	private JPanel createCenterPanel() {
		JScrollPane pane = createTablePane();
		JPanel buttons = createButtonPanel();
		JPanel center = new JPanel(new BorderLayout());
		center.add(BorderLayout.CENTER, pane);
		center.add(BorderLayout.EAST, buttons);
		return center;
	}

	private JScrollPane createTablePane() {
		usecaseTable = new DescriptionTemplateTable();
		// A double-click on a row edits it, unless the template is built-in. This matches the
		// disabled Edit button for built-in templates.
		usecaseTable.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent event) {
				UCDescriptionTemplate template = (UCDescriptionTemplate) getTemplateCombo(UCDescriptionTemplateDialog.this).getSelectedItem();
				int row = getUsecaseTable(UCDescriptionTemplateDialog.this).getSelectedRow();
				// With short-circuit evaluation, the template is checked only after a row is
				// selected and the click count is 2.
				if (row != -1 && event.getClickCount() == 2 && !template.isBuiltInTemplate()) {
					editItem(UCDescriptionTemplateDialog.this, template, row);
					event.consume();
				}
			}
		});
		return new JScrollPane(usecaseTable);
	}

	private JPanel createButtonPanel() {
		Dimension size = new Dimension(80, 10);
		String key = "projectview.button.add.label";
		addButton = new JButton(localize(key));
		addButton.setPreferredSize(size);
		addButton.setToolTipText(localize(key));
		addButton.setActionCommand("Add");
		addButton.addActionListener(this);
		
		key = "projectview.button.edit.label";
		editButton = new JButton(localize(key));
		editButton.setPreferredSize(size);
		editButton.setToolTipText(localize(key));
		editButton.setActionCommand("Edit");
		editButton.addActionListener(this);
		
		key = "projectview.button.delete.label";
		deleteButton = new JButton(localize(key));
		deleteButton.setPreferredSize(size);
		deleteButton.setToolTipText(localize(key));
		deleteButton.setActionCommand("Delete");
		deleteButton.addActionListener(this);
		
		key = "projectview.button.up.label";
		upButton = new JButton(localize(key));
		upButton.setPreferredSize(size);
		upButton.setToolTipText(localize(key));
		upButton.setActionCommand("Up");
		upButton.addActionListener(this);
		
		key = "projectview.button.down.label";
		downButton = new JButton(localize(key));
		downButton.setPreferredSize(size);
		downButton.setToolTipText(localize(key));
		downButton.setActionCommand("Down");
		downButton.addActionListener(this);
		
		// GridLayout(5, 0) fixes five rows and derives the column count, so the five buttons stack
		// in one column of equal cells.
		JPanel buttons = new JPanel(new GridLayout(5, 0));
		buttons.add(addButton);
		buttons.add(editButton);
		buttons.add(deleteButton);
		buttons.add(upButton);
		buttons.add(downButton);
		return buttons;
	}

	private JPanel createBottomPanel() {
		String key = "projectview.button.restore_default.label";
		JButton defaultButton = new JButton(localize(key));
		defaultButton.setToolTipText(localize(key));
		defaultButton.setActionCommand("RestoreDefault");
		defaultButton.addActionListener(this);
		
		key = "projectview.button.apply.label";
		JButton applyButton = new JButton(localize(key));
		applyButton.setToolTipText(localize(key));
		applyButton.setActionCommand("Apply");
		applyButton.addActionListener(this);
		
		key = "projectview.button.close.label";
		JButton closeButton = new JButton(localize(key));
		closeButton.setToolTipText(localize(key));
		closeButton.setActionCommand("Close");
		closeButton.addActionListener(this);
		
		JPanel endButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		endButtonPanel.add(defaultButton);
		// The Restore Default button always comes first. When ResourceManager.isMacOs() is true,
		// Close precedes Apply; otherwise Apply precedes Close.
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

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		// The template and row are read once for every command. The row is -1 when nothing is
		// selected, and each item handler guards against that itself.
		UCDescriptionTemplate template = (UCDescriptionTemplate) templateCombo.getSelectedItem();
		int row = usecaseTable.getSelectedRow();
		if ("Combo".equals(event.getActionCommand())) {
			// Built-in templates disable all seven editing buttons. New, Import, Export, Restore
			// Default, Apply and Close stay available.
			if (template.isBuiltInTemplate()) {
				setButtonsEnabled(false);
			} else {
				setButtonsEnabled(true);
			}
			// The table is reloaded on every combo action, including selections made by the new,
			// import, remove and restore handlers.
			usecaseTable.loadTemplate(template);
		} else if ("New".equals(event.getActionCommand())) {
			addNewTemplate();
		} else if ("Remove".equals(event.getActionCommand())) {
			removeTemplate(template);
		} else if ("Rename".equals(event.getActionCommand())) {
			renameTemplate(template);
		} else if ("Import".equals(event.getActionCommand())) {
			importTemplate();
		} else if ("Export".equals(event.getActionCommand())) {
			exportTemplate(template);
		} else if ("Close".equals(event.getActionCommand())) {
			// Editors are closed and reopened even when nothing was applied.
			closeEditors();
			hideDialog();
		} else if ("RestoreDefault".equals(event.getActionCommand())) {
			// Selecting the default first fires the Combo action, so the table shows the default
			// template before it is applied.
			templateCombo.setSelectedItem(UCDescriptionTemplate.getDefaultTemplate());
			applyTemplate(UCDescriptionTemplate.getDefaultTemplate());
		} else if ("Apply".equals(event.getActionCommand())) {
			applyTemplate((UCDescriptionTemplate) templateCombo.getSelectedItem());
		} else if ("Add".equals(event.getActionCommand())) {
			addTemplate(template);
		} else if ("Edit".equals(event.getActionCommand())) {
			editItem(template, row);
		} else if ("Delete".equals(event.getActionCommand())) {
			deleteItem(template, row);
		} else if ("Up".equals(event.getActionCommand())) {
			moveItemUp(template, row);
		} else if ("Down".equals(event.getActionCommand())) {
			moveItemDown(template, row);
		}
	}

	/*
	 *ダイアログを非表示にします。 
	 */
	private void hideDialog() {
		setVisible(false);
	}

	/*
	 * テンプレートの名前を変更します。 
	 */
	private void renameTemplate(UCDescriptionTemplate selection) {
		// The name dialog receives the template list as well as the selection.
		UCDescriptionTemplateNameDialog dialog = new UCDescriptionTemplateNameDialog(this, selection, templates);
		dialog.setTitle(localize("ui.rename_usecase_description_template_dialog.title"));
		dialog.setVisible(true);
		boolean isClearName = dialog.isConfirmed();
		// The name changes only when the dialog was confirmed. The new value comes from
		// getEnteredName and is stored.
		if (isClearName && !selection.getName().equals(dialog.getName())) {
			selection.setName(dialog.getEnteredName());
			selection.store();
			// The rename changes the item in place and does not go through the combo model, so
			// updateUI is used to redraw the combo's text.
			templateCombo.updateUI();
		}
	}

	/*
	 * アイテムを追加します。 
	 */
	private void addTemplate(UCDescriptionTemplate template) {
		TemplateItemDialog dialog = new TemplateItemDialog(this, null, template);
		dialog.setTitle(localize("ui.add_usecase_description_template_dialog.title"));
		dialog.setVisible(true);
		if (dialog.isAccepted()) {
			// getValues returns six strings: 0 is the tag suffix, 1 the label, 2 the option's
			// display text, 3 the line height, 4 the initial value and 5 the description.
			String[] result = dialog.getValues();
			// A suffix of "actor" gives the tag "uc.description.actor". A tag already in the
			// template shows an error and changes nothing.
			String tag = "uc.description." + result[0];
			if (template.hasTag(tag)) {
				MessageView.showError("app", "same_tag_item.message");
				return;
			}
			String option = toItemType(result[2]);
			UCDescriptionTemplateItem item = new UCDescriptionTemplateItem(
					tag,
					result[1],
					option,
					Integer.parseInt(result[3]),
					UCDescriptionTemplateItem.isEditable(option),
					result[4],
					result[5]);
			// The item is added and stored before its row is appended. The new last row is then
			// selected so the new item is highlighted.
			template.addTemplateItem(item);
			template.store();
			usecaseTable.appendRow(item);
			usecaseTable.setRowSelectionInterval(usecaseTable.getRowCount() - 1, usecaseTable.getRowCount() - 1);
		}
	}

	/*
	 * アイテムのタイプを設定します。 
	 */
	private String toItemType(String result) {
		// Maps the localized display text back to an item type constant. Text that matches none of
		// the five labels, including a key echoed by localize, yields "none".
		String option = "none";
		if (result.equals(localize("ui.usecase_description_template_dialog.option.actor_name.label"))) {
			option = UCDescriptionTemplateItem.ACTOR_TYPE;
		} else if (result.equals(localize("ui.usecase_description_template_dialog.option.usecase_name.label"))) {
			option = UCDescriptionTemplateItem.USECASE_NAME_TYPE;
		} else if (result.equals(localize("ui.usecase_description_template_dialog.option.usecase_variation_name.label"))) {
			option = UCDescriptionTemplateItem.USECASE_VARIATION;
		} else if (result.equals(localize("ui.usecase_description_template_dialog.option.usecase_level.label"))) {
			option = UCDescriptionTemplateItem.USECASE_LEVEL_TYPE;
		} else if (result.equals(localize("ui.usecase_description_template_dialog.option.sub_usecase_name.label"))) {
			option = UCDescriptionTemplateItem.SUB_USECASE;
		}
		return option;
	}
	
	/*
	 * アイテムを編集します。
	 */
	private void editItem(UCDescriptionTemplate template, int row) {
		// Rows and items share indices, so the item at the selected row is the one the dialog
		// edits.
		if (row == -1) return;
		UCDescriptionTemplateItem item = (UCDescriptionTemplateItem) template.getTemplateItem(row);
		TemplateItemDialog dialog = new TemplateItemDialog(this, item, template);
		dialog.setTitle(localize("ui.edit_usecase_description_template_dialog.title"));
		dialog.setVisible(true);
		if (dialog.isAccepted()) {
			String[] result = dialog.getValues();
			// The duplicate check runs before any field is changed. result[0] is never written
			// back, so the item keeps its tag.
			if (template.hasSameTag(item)) {
				MessageView.showError("app", "same_tag_item.message");
				return;
			}
			String option = toItemType(result[2]);
			item.setLabel(result[1]);
			item.setOption(option);
			item.setEditable(UCDescriptionTemplateItem.isEditable(option));
			item.setInitialLineHeight(Integer.parseInt(result[3]));
			item.setInitialValue(result[4]);
			item.setDescription(result[5]);
			// After storing, the same table row is refilled and reselected.
			template.store();
			usecaseTable.fillRow(item, row);
			usecaseTable.setRowSelectionInterval(row, row);
		}
	}

	/*
	 * アイテムの削除 
	 */
	private void deleteItem(UCDescriptionTemplate template, int row) {
		if (row == -1) return;
		// The deletion continues only when countInfo returns 0.
		if (MessageView.countInfo("app", "remove_uc_description_template_item.message") != 0) return;
		((DefaultTableModel) usecaseTable.getModel()).removeRow(row);
		// The selection moves up one row. For example, deleting row 3 selects row 2. When row 0 is
		// deleted, the new first row is selected if any rows remain.
		if (row == 0) {
			if (usecaseTable.getRowCount() > 0) {
				usecaseTable.setRowSelectionInterval(0, 0);
			}
		} else {
			usecaseTable.setRowSelectionInterval(row - 1, row - 1);
		}
		// The key is read before removeTemplateItem, because afterwards this index would point at
		// the following item.
		String key = ((UCDescriptionTemplateItem) template.getTemplateItem(row)).getKey();
		template.removeTemplateItem(row);
		template.removeItemFromProp(key);
	}

	/*
	 * アイテムを上に移動します。
	 */
	private void moveItemUp(UCDescriptionTemplate template, int row) {
		// row <= 0 covers both having no selection (-1) and the top row, which cannot move up.
		if (row <= 0) return;
		swapRows(row, row - 1);
		usecaseTable.setRowSelectionInterval(row - 1, row - 1);
		// The template mirrors the table swap, and then the new order is stored.
		template.upItem(row);
		template.store();
	}

	/*
	 * アイテムを下に移動します。
	 */
	private void moveItemDown(UCDescriptionTemplate template, int row) {
		// Rejects no selection and the last row. For example, with 5 rows, row 4 returns here and
		// row 3 swaps with row 4.
		if (row < 0 || row >= usecaseTable.getRowCount() - 1) return;
		swapRows(row, row + 1);
		usecaseTable.setRowSelectionInterval(row + 1, row + 1);
		template.downItem(row);
		template.store();
	}

	/*
	 * rowIndex1 と rowIndex2 の項目をスワップします。
	 */
	private void swapRows(int rowIndex1, int rowIndex2) {
		// Both rows are read in full before any cell is written, so neither row is overwritten
		// before it has been copied.
		Object[] o1 = readRow(rowIndex1);
		Object[] o2 = readRow(rowIndex2);
		for (int i = 0; i < usecaseTable.getColumnCount(); i++) {
			usecaseTable.setValueAt(o1[i], rowIndex2, i);
			usecaseTable.setValueAt(o2[i], rowIndex1, i);
		}
	}

	/*
	 * rowIndex の行を読み込みます。
	 */
	private Object[] readRow(int rowIndex) {
		// Reads cell by cell across every table column at view indices.
		Object[] row = new Object[usecaseTable.getColumnCount()];
		for (int i = 0; i < usecaseTable.getColumnCount(); i++) {
			row[i] = usecaseTable.getValueAt(rowIndex, i);
		}
		return row;
	}

	/*
	 * ボタンを有効または無効に設定します。 
	 */
	private void setButtonsEnabled(boolean isEnabled) {
		renameButton.setEnabled(isEnabled);
		removeButton.setEnabled(isEnabled);
		addButton.setEnabled(isEnabled);
		editButton.setEnabled(isEnabled);
		deleteButton.setEnabled(isEnabled);
		upButton.setEnabled(isEnabled);
		downButton.setEnabled(isEnabled);
	}

	/*
	 * 新規テンプレートを作成します。
	 */
	private void addNewTemplate() {
		UseCaseTemplateDialog dialog = new UseCaseTemplateDialog(this, templates);
		dialog.setVisible(true);
		// A cancelled dialog leaves the combo and the list unchanged.
		boolean isClearName = dialog.isConfirmed();
		if (!isClearName) return;
		Object[] result = dialog.getResult();
		// result[0] is the new name and result[1] is the template it is based on.
		UCDescriptionTemplate template = createTemplate((String) result[0], result[1]);
		// Selecting the new template fires the Combo action, which loads it into the table before
		// it is added to the list and stored.
		templateCombo.addItem(template);
		templateCombo.setSelectedItem(template);
		templates.add(template);
		template.store();
	}

	/*
	* テンプレートを作成して返します。
	 * @param name テンプレート名
	 * @param template テンプレートタイプ
	 */
	public UCDescriptionTemplate createTemplate(String name, Object template) {
		UCDescriptionTemplate t = null;
		// The base is used only when it is a UCDescriptionTemplate. Any other value builds the
		// template with null.
		if (template instanceof UCDescriptionTemplate) {
			t = (UCDescriptionTemplate) template;
		}
		return new UCDescriptionTemplate(name, t);
	}

	/*
	* 指定したテンプレートを削除します。
	 * @param template テンプレート
	 */
	private void removeTemplate(UCDescriptionTemplate template) {
		// Removal continues only when countInfo returns 0.
		if (MessageView.countInfo("app", "remove_usecase_description_template.message") != 0) {
			return;
		}

		// The index is captured before removal, and the item before it is then selected. For
		// example, removing index 2 selects index 1.
		int selectedIndex = templateCombo.getSelectedIndex();
		templateCombo.removeItem(template);
		templateCombo.setSelectedIndex(selectedIndex - 1);
		templates.remove(template);
		template.remove();
		// If the removed template was the applied one, the default is applied, which also reopens
		// the editors.
		if (template.isApplied()) {
			applyTemplate(UCDescriptionTemplate.getDefaultTemplate());
		}
	}

	/*
	 * ユーザーが指定したテンプレートファイルを読み込みます。
	 */
	private void importTemplate() {
		File file = chooseImportFile();
		if (file == null) {
			return;
		}
		// An unreadable file and a failed import (a null result) both show the same open-failure
		// message.
		if (!file.canRead()) {
			MessageView.showInfo("app", "tell_open_fail.message");
			return;
		}
		UCDescriptionTemplate template =
			UCDescriptionTemplate.importTemplate(file.getAbsolutePath());
		if (template == null) {
			MessageView.showInfo("app", "tell_open_fail.message");
			return;
		}
		// The imported template is added and selected, but unlike a new template it is not stored
		// here.
		templateCombo.addItem(template);
		templateCombo.setSelectedItem(template);
		templates.add(template);
	}

	/*
	 * インポートするファイルを選択します。
	 */
	private File chooseImportFile() {
		String userDir = AppContext.getUserDir();
		FileChooser fileChooser = AppContext.FigureFactory.createFileChooser(userDir, "open file");
		fileChooser.setDefaultNameAndDir("properties", "Properties Files ");
		if (!fileChooser.isApproved()) {
			return null;
		}
		File file = fileChooser.getSelectedFile();
		if (file != null) {
			String path = file.getAbsolutePath();
			// The suffix check ignores case. "a.PROPERTIES" is kept as it is, while "a" becomes
			// "a.properties", which may not exist and then fails the canRead check.
			if (!path.toLowerCase().endsWith(".properties")) {
				path = path + ".properties";
				file = new File(path);
			}
		}
		return file;
	}

	/*
	 * テンプレートのエクスポート。
	 */
	private void exportTemplate(UCDescriptionTemplate template) {
		File file = null;
		// Success is judged by whether the file exists after export. Otherwise an error is shown
		// and the user is asked again, until the file exists or the user cancels.
		while (true) {
			file = chooseExportFile();
			if (file == null) {
				return;
			}
			template.export(file.getAbsolutePath());
			if (!file.exists()) {
				MessageView.showError("app", "tell_save_fail.message");
				file = null;
			} else {
				break;
			}
		}
	}

	/*
	 * エクスポートするファイルの選択。
	 * @return 選択したファイル
	 */
	private File chooseExportFile() {
		File file = null;
		// The labelled loop lets any check restart file selection with continue, or accept the
		// current file with break.
		loop_break:
		while (true) {
			// ファイル名選択
			file = chooseSaveFile();
			if (file == null) {
				return null;
			} else {
				// ファイルが存在する場合には書き込み可能かチェック
				if (file.exists() && !file.canWrite()) {
					// 読み込み専用なのでエラー表示
					MessageView.showError("app", "read_only.message");
					file = null;
					// 属性チェックへ戻る
					continue loop_break;
				}
			}
	
			// ファイル名に .properties がない場合は付加する。
			String path = file.getAbsolutePath();
			if (!path.toLowerCase().endsWith(".properties")) {
				path = path + ".properties";
			}
			file = new File(path);
			// 再度属性チェック
			if (file.exists() && !file.canWrite()) {
				// 読み込み専用なのでエラー表示
				MessageView.showError("app", "read_only.message");
				file = null;
				// 属性チェックへ戻る
				continue loop_break;
			} else {
				if (file.exists()) {
					// The countEntries result decides the outcome: 0 or any unlisted value accepts
					// the overwrite, 1 asks for another file, and 2 cancels the whole export.
					switch (MessageView.countEntries("app",
												"ask_overwrite_file.message")) {
						case 0 :
							break loop_break;
						case 1 :
							continue loop_break;
						case 2 :
							return null;
						default :
							break loop_break;
					}
				} else {
					break loop_break;
				}
			}
		}
	
		return file;
	}

	/*
	 * ファイル名選択。 
	 * @return 選択したファイル。キャンセルされた場合は null
	 */
	private File chooseSaveFile() {
		String userDir = AppContext.getUserDir();
		FileChooser fileChooser = AppContext.FigureFactory.createFileChooser(userDir, "save file");
		fileChooser.setDefaultNameAndDir("properties", "Properties Files ");
		boolean isOverwrite = fileChooser.isOverwrite();
		// When isOverwrite returns false, null is returned and callers treat it as a cancel.
		if (!isOverwrite) {
			return null;
		}
		return fileChooser.getSelectedFile();
	}

	/*
	 * テンプレートの適用。
	 */
	private void applyTemplate(UCDescriptionTemplate template) {
		// The template is applied before the editors are closed and reopened.
		template.apply();
		closeEditors();
	}

	/*
	 * 編集中のユースケースディスクリプションエディタを閉じます。
	 */
	private void closeEditors() {
		List useCases = new ArrayList();
		// Editors are copied to an array first, so the loop does not depend on changes that
		// removeEditor makes to the session's editors.
		Object[] editors = AppContext.sessionManager.getEditors().toArray();
		for (int i = 0; i < editors.length; i++) {
			Object editor = editors[i];
			// Only UseCasePresenter editors are closed. Their use cases are collected so the
			// command can reopen them with the "templateUpdated" parameter.
			if (editor instanceof UseCasePresenter) {
				UseCasePresenter presenter = (UseCasePresenter) editor;
				useCases.add(presenter.getUseCase());
				AppContext.sessionManager.removeEditor(presenter);
			}
		}
		OpenUCDescriptionEditorCommand command = new OpenUCDescriptionEditorCommand();
		command.setUsecases(useCases);
		command.setParameter("templateUpdated");
		command.execute();
	}


	/*
	 * メッセージを取得します。
	 * @return メッセージ
	 */
	private static String localize(String key) {
		// A missing key returns the key itself, so the UI shows raw keys instead of failing.
		try {
			return ResourceManager.getProjectViewMessages().getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * These static accessors let the table's anonymous mouse listener reach the dialog's private
	 * members.
	 */
	public static JComboBox getTemplateCombo(UCDescriptionTemplateDialog that) {
		return that.templateCombo;
	}

	public static DescriptionTemplateTable getUsecaseTable(UCDescriptionTemplateDialog that) {
		return that.usecaseTable;
	}

	public static void editItem(UCDescriptionTemplateDialog that, UCDescriptionTemplate t, int r) {
		that.editItem(t, r);
	}

}
