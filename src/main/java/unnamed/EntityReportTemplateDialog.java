/*
 * Modal dialog that builds an Excel entity-report template: a list tab and a definition tab each
 * hold a header colour button, a fixup checkbox and reorderable tables of checkable column labels.
 * Buttons, colour-menu items and the sheet combo all route to the one actionPerformed dispatcher
 * by action command. On OK, exportWorkbook reads the checked labels in table order plus the
 * colours and sizes, writes two sheets through TemplateSheetWriter and ErSheetWriter into an
 * HSSFWorkbook saved at the chosen path, and previewDocument may then open it.
 * createTemplateWorkbook builds a comparable workbook statically from fixed defaults without
 * showing the dialog.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenURLCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class EntityReportTemplateDialog
	extends JDialog
	implements ActionListener{

	private JButton listColorButton;
	private JButton definitionColorButton;

	/**
	 * Two sizes per tab, set to 40 and 40 when the tab is built and replaced whole by the array
	 * parsed from a chosen colour-menu item; passed unchanged to the sheet writer's setSizes.
	 */
	public short[] listColorSize = new short[2];
	public short[] definitionColorSize = new short[2];

	private JCheckBox listFixupCheckBox;
	private JCheckBox definitionFixupCheckBox;
	private JTable listTable;
	private JTable definitionTable;
	private JTable attributeTable;

	private JTextField templateNameField = null;

	/**
	 * Menu last opened from the list colour button; actionPerformed compares a clicked item's
	 * grand-parent with this menu's popup to decide which tab receives the colour.
	 */
	private PopupMenu listColorMenu = null;

	private PopupMenu definitionColorMenu = null;

	private JCheckBox previewCheckBox = null;

	/**
	 * Path actually written by exportWorkbook, with .xls appended if needed; null until OK
	 * succeeds, and read by previewDocument and getFilePath.
	 */
	private String savedFilePath = null;

	public ModelComboBox sheetNameComboBox = null;

	/**
	 * Header colour both buttons start with, also used by createTemplateWorkbook.
	 */
	public static final Color defaultColor = new Color(0x00, 0xCC, 0xFF);

	// 1 = OK, 2 = cancelled
	private int result = 2;

	/**
	 * Modal to the given frame; the fixed 500 by 500 size set after pack replaces the packed size.
	 */
	public EntityReportTemplateDialog(JFrame f){
		super(f, true);
		JPanel contentPanel = buildContentPanel();
		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(contentPanel, BorderLayout.CENTER);
		this.pack();
		this.setTitle(localize("ui.new_entity_template_dialog.title.label"));
		this.setSize(500, 500);
		this.setLocationRelativeTo(f);
	}

	/**
	 * Stacks the name row above the two tabs, list tab first, and puts the OK/Cancel row at the
	 * bottom.
	 */
	private JPanel buildContentPanel(){
		JPanel titlePanel = buildNamePanel();

		JTabbedPane tabPane = new JTabbedPane();
		JPanel listTab = buildListTab();
		tabPane.addTab(localize("ui.entity_report.template.tab.list.label"), listTab);
		JPanel definitionTab = buildDefinitionTab();
		tabPane.addTab(localize("ui.entity_report.template.tab.definition.label"), definitionTab);

		JPanel buttonPanel = buildButtonPanel();

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JSeparator(), BorderLayout.NORTH);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());
		content.add(titlePanel, BorderLayout.NORTH);
		content.add(tabPane, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);

		return content;
	}

	/**
	 * The command strings Ok and Cancel must match the checks in actionPerformed.
	 */
	private JPanel buildButtonPanel(){
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(localize("projectview.button.ok.label"));
		okButton.addActionListener(this);
		okButton.setActionCommand("Ok");
		JButton cancelButton = new JButton(localize("projectview.button.cancel.label"));
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand("Cancel");
		panel.add(okButton);
		panel.add(cancelButton);
		return panel;
	}

	/**
	 * The name field starts with getDefaultFilePath and is given weight 10 against 1 for the label
	 * and the Select button, whose Select command opens the file chooser.
	 */
	private JPanel buildNamePanel(){
		ColumnLayout layout = new ColumnLayout();
		JPanel panel = new JPanel(layout);
		JLabel nameLabel = new JLabel(localize("ui.entity_report.template.name.label"));
		layout.addWeightedComponent(nameLabel, 1, 1.0, false);
		panel.add(nameLabel);
		templateNameField = new ModelUpdateTextField();
		templateNameField.setText(getDefaultFilePath());
		layout.addWeightedComponent(templateNameField, 1, 10.0, false);
		panel.add(templateNameField);
		JButton selectButton = new JButton(localize("ui.button.select.label"));
		layout.addWeightedComponent(selectButton, 1, 1.0, true);
		panel.add(selectButton);
		selectButton.addActionListener(this);
		selectButton.setActionCommand("Select");

		return panel;
	}

	/**
	 * Appends a separator unless the user directory already ends with a backslash. Example: a
	 * directory of C:\work\ yields C:\work\entityListModel_template.xls with no extra separator.
	 */
	private String getDefaultFilePath(){
		StringBuffer buf = new StringBuffer();
		buf.append(AppContext.getUserDir());
		if (!AppContext.getUserDir().endsWith("\\"))
			buf.append(File.separator);
		buf.append("entityListModel_template");
		buf.append(".xls");
		return buf.toString();
	}

	/**
	 * Lays out a titled grid four cells wide with blank labels padding the outer columns: a
	 * sheet-name row comes first only when a combo is passed (3 rows instead of 2), then the
	 * colour row, then the checkbox row. The button is made opaque without its content area so its
	 * background shows the chosen colour.
	 */
	private JPanel buildColorPanel(JButton colorButton, ModelComboBox sheetName, JCheckBox fixupCheckBox){
		JLabel headerColorLabel = new JLabel(localize("ui.entity_report.template.tab.list.header.color.label"));
		JLabel sheetNameLabel = new JLabel(localize("ui.entity_report.template.tab.list.sheet.name.label"));

		colorButton.addActionListener(this);
		colorButton.setContentAreaFilled(false);
		colorButton.setOpaque(true);

		JPanel panel = null;
		if(sheetName == null){
			panel = new JPanel(new GridLayout(2, 4));
		} else {
			panel = new JPanel(new GridLayout(3, 4));
		}

		if(sheetName != null){
			panel.add(new JLabel());
			panel.add(sheetNameLabel);
			panel.add(sheetName);
			panel.add(new JLabel());
		}

		panel.add(new JLabel());
		panel.add(headerColorLabel);
		panel.add(colorButton);
		panel.add(new JLabel());

		panel.add(new JLabel());
		panel.add(fixupCheckBox);
		panel.add(new JLabel());
		panel.add(new JLabel());
		String headerBorderTitle = localize("ui.entity_report.template.tab.header.border.label");
		panel.setBorder(new TitledBorder(headerBorderTitle));

		return panel;
	}

	/**
	 * listTable must be assigned before createTablePanel runs, because that method picks the
	 * up/down commands by comparing the table with this field.
	 */
	private JPanel buildListTab(){
		listColorButton = new JButton();
		listColorButton.setActionCommand("SetColorOfList");
		listColorButton.setBackground(defaultColor);
		listColorSize[0] = 40;
		listColorSize[1] = 40;

		listFixupCheckBox = new JCheckBox(localize("ui.entity_report.template.tab.list.header.fixup.label"));

		JPanel colorPanel = buildColorPanel(listColorButton, null, listFixupCheckBox);

		listTable = new JTable();
		listTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Each row is a checked Boolean plus a localized label; this order is the initial column
		// order of the list sheet.
		Object[][] rows = {
			{new Boolean(true), localize("ui.table.export.entity.header.project.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.row.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.logical.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.physical.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.alias1.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.alias2.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.type.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.definition.label")},
		};

		JPanel tablePanel = createTablePanel(listTable, rows);
		String entityBorderTitle = localize("ui.entity_report.template.tab.entity.border.label");
		tablePanel.setBorder(new TitledBorder(entityBorderTitle));

		JPanel listTab = new JPanel(new BorderLayout());
		listTab.add(colorPanel, BorderLayout.NORTH);
		listTab.add(tablePanel, BorderLayout.CENTER);
		return listTab;
	}

	private JPanel buildDefinitionTab(){
		definitionColorButton = new JButton();
		definitionColorButton.setActionCommand("SetColorOfDef");
		definitionColorButton.setBackground(defaultColor);
		definitionColorSize[0] = 40;
		definitionColorSize[1] = 40;

		// Combo items are localized sheet-name labels; exportWorkbook maps the selected text back
		// to a writer key by comparing it with the logical and physical name labels.
		String[] sheetNames = getSheetNames();
		sheetNameComboBox = new ModelComboBox(sheetNames);
		sheetNameComboBox.setEditable(false);
		sheetNameComboBox.addActionListener(this);

		definitionFixupCheckBox = new JCheckBox(localize("ui.entity_report.template.tab.list.header.fixup.label"));

		JPanel colorPanel = buildColorPanel(definitionColorButton, sheetNameComboBox, definitionFixupCheckBox);

		definitionTable = new JTable();
		definitionTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Object[][] rows = {
			{new Boolean(true), localize("ui.table.export.entity.header.logical.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.physical.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.alias1.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.alias2.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.type.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.definition.label")},
			{new Boolean(true), localize("ui.table.export.entity.header.taggedvalue.label")},
		};
		JPanel entityPanel = createTablePanel(definitionTable, rows);
		String entityBorderTitle = localize("ui.entity_report.template.tab.entity.border.label");
		entityPanel.setBorder(new TitledBorder(entityBorderTitle));

		// Not assigned to listTable or definitionTable, so createTablePanel gives this table the
		// attribute up/down commands.
		attributeTable = new JTable();
		attributeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		Object[][] rows1 = {
			{new Boolean(true), localize("ui.table.export.attribute.header.row.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.logical.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.physical.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.alias1.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.alias2.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.domain.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.pk.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.fk.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.nn.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.ref.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.type.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.length_Precision.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.initialvalue.label")},
			{new Boolean(true), localize("ui.table.export.attribute.header.definition.label")},
		};
		JPanel attributePanel = createTablePanel(attributeTable, rows1);
		String attributeBorderTitle = localize("ui.entity_report.template.tab.attribute.border.label");
		attributePanel.setBorder(new TitledBorder(attributeBorderTitle));

		JPanel entityAndAttributePanel = new JPanel(new GridLayout(2, 1));
		entityAndAttributePanel.add(entityPanel);
		entityAndAttributePanel.add(attributePanel);

		JPanel definitionTab = new JPanel(new BorderLayout());
		definitionTab.add(colorPanel, BorderLayout.NORTH);
		definitionTab.add(entityAndAttributePanel, BorderLayout.CENTER);
		return definitionTab;
	}

	/**
	 * Reads the key array sheet.name.items and resolves each key to its display string, so the
	 * result keeps the key array's length and order.
	 */
	private String[] getSheetNames(){
		ConfigProperties bundle = ResourceManager.getInstance();
		String[] source = bundle.getStringArray("sheet.name.items");
		String[] sheetNames = new String[source.length];
		for(int i = 0; i < source.length; i++){
			sheetNames[i] = bundle.getString(source[i]);
		}
		return sheetNames;
	}

	/**
	 * Both columns have an empty header. Every cell is editable, and getColumnClass reports the
	 * class of the first row's value, so column 0 is typed Boolean and JTable shows it as a
	 * checkbox; with no rows it falls back to the default model.
	 */
	private JPanel createTablePanel(JTable table, Object[][] rows){
		String[] headers = new String[]{"", ""};

		DefaultTableModel model = new DefaultTableModel(rows, headers){
			public boolean isCellEditable(int row, int column){
				return true;
			}
			public Class getColumnClass(int c){
				if (!dataVector.isEmpty()) {
					return dataVector.elementAt(0).elementAt(c).getClass();
				}
				return super.getColumnClass(c);
			}
		};
		table.setModel(model);
		JScrollPane tableScrollPane = new JScrollPane(table);
		JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
		JButton upButton = new JButton(localize("projectview.button.up.label"));
		upButton.addActionListener(this);

		JButton downButton = new JButton(localize("projectview.button.down.label"));
		downButton.addActionListener(this);

		// Commands depend on the identity of the table object; any other table gets the attribute
		// commands, whose spelling must match actionPerformed.
		if(table == listTable){
			upButton.setActionCommand("UpListEntity");
			downButton.setActionCommand("DownListEntity");
		} else if(table == definitionTable){
			upButton.setActionCommand("UpDefEntity");
			downButton.setActionCommand("DownDefEntity");
		} else {
			upButton.setActionCommand("UpDefAttribute");
			downButton.setActionCommand("DownDefAtrribute");
		}
		buttonPanel.add(upButton);
		buttonPanel.add(downButton);

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(tableScrollPane, BorderLayout.CENTER);
		tablePanel.add(buttonPanel, BorderLayout.SOUTH);
		return tablePanel;
	}

	/**
	 * Tests run in order: the exact SetColorOfList and SetColorOfDef checks come before the
	 * SetColor prefix test, so the colour buttons open a menu while menu items carrying a colour
	 * reach the parsing branch.
	 */
	public void actionPerformed(ActionEvent e){
		if("SetColorOfList".equals(e.getActionCommand())){
			listColorMenu = showColorMenu(e);
		}
		else if("SetColorOfDef".equals(e.getActionCommand())){
			definitionColorMenu = showColorMenu(e);
		}
		else if (e.getSource() == previewCheckBox) {
			AppContext.viewPreferences.setBoolean("ui.new_template.preview_document_after_created", previewCheckBox.isSelected());
		} else if(e.getActionCommand() != null && e.getActionCommand().startsWith("SetColor")){
			// Example: command SetColor%255,0,0,28 splits into {255,0,0,28}, giving red with
			// size[0] = 0x28 = 40 and size[1] = 0; with only three parts both sizes stay 0.
			JButton proxy = (JButton)e.getSource();
			JButton target = new JButton();
			short[] size = new short[2];

			// command format: "...%r,g,b[,hex size 1[,hex size 2]]"
			String action = proxy.getActionCommand();
			String clrStr = action.substring(action.indexOf("%") + 1);
			String[] rgb = clrStr.split(",");

			Color clr = new Color(Integer.valueOf(rgb[0]).intValue(), Integer.valueOf(rgb[1]).intValue(), Integer.valueOf(rgb[2]).intValue());
			if(rgb.length == 4){
				size[0] = Short.parseShort(rgb[3], 16);
			} else if(rgb.length == 5){
				size[0] = Short.parseShort(rgb[3], 16);
				size[1] = Short.parseShort(rgb[4], 16);
			}
			// The item's grand-parent is taken as the popup and hidden; if it is the list menu's
			// popup the list button and size are updated, otherwise the definition ones. With no
			// grand-parent the colour goes only to the unattached button created above, so neither
			// tab changes.
			if(proxy.getParent().getParent() != null){
				proxy.getParent().getParent().setVisible(false);
				if(listColorMenu != null && proxy.getParent().getParent() == ((ColorMenuHost)listColorMenu).getPopupMenu() ){
					target = listColorButton;
					listColorSize = size;
				}else{
					target = definitionColorButton;
					definitionColorSize = size;
				}
			}
			target.setBackground(clr);
		}
		else if("UpListEntity".equals(e.getActionCommand())){
			moveRowUp(listTable);
		}
		else if("DownListEntity".equals(e.getActionCommand())){
			moveRowDown(listTable);
		}
		else if("UpDefEntity".equals(e.getActionCommand())){
			moveRowUp(definitionTable);
		}
		else if("DownDefEntity".equals(e.getActionCommand())){
			moveRowDown(definitionTable);
		}
		else if("UpDefAttribute".equals(e.getActionCommand())){
			moveRowUp(attributeTable);
		}
		else if("DownDefAtrribute".equals(e.getActionCommand())){
			moveRowDown(attributeTable);
		}
		else if("Select".equals(e.getActionCommand())){
			chooseFile();
		}
		else if ("Cancel".equals(e.getActionCommand())) {
			result = 2;
			setVisible(false);
			dispose();
		}
		else if ("Ok".equals(e.getActionCommand())) {
			// result becomes 1 before the name check, so an empty name shows an error while the
			// dialog stays open. Otherwise the workbook is written, the dialog closed and
			// disposed, and preview uses the savedFilePath set by the export.
			result = 1;
			if (templateNameField.getText().equals("")) {
				MessageView.showError("app", "cannot_save_template.message");
			}else{
				exportWorkbook();
				setVisible(false);
				dispose();
				previewDocument();
			}
		}
	}

	/**
	 * Builds a fresh colour popup each time, replaces its handlers with this dialog so item clicks
	 * come back to actionPerformed, and shows it just below the pressed button; returns null and
	 * shows nothing if the factory gives no menu.
	 */
	private PopupMenu showColorMenu(ActionEvent e){
		JButton button = (JButton)e.getSource();
		PopupMenu menu = new ColorMenuFactory().getPopupMenu(
			"managementview.project_button.drop_down_set_color",
			"SetDefaultColor");
		if (menu == null)
			return null;
		menu.removeActionHandlers();
		menu.addActionHandler(this);
		menu.showPopup(button, 0, button.getHeight());
		return menu;
	}

	/**
	 * Returns null when the chooser is not approved or has no file; otherwise stores the file's
	 * folder as the new user directory, appends .xls if missing and puts the path in the name
	 * field.
	 */
	private String chooseFile() {
		FileChooser chooser = this.createFileChooser();
		if (!chooser.isApproved()) {
			return null;
		}
		File file = chooser.getSelectedFile();
		if (file == null) {
			return null;
		}
		String selectedFileName = file.getAbsolutePath();
		AppContext.setUserDir(file.getParent());
		if(!selectedFileName.endsWith(".xls"))
			selectedFileName = selectedFileName + ".xls";
		templateNameField.setText(selectedFileName);
		return selectedFileName;
	}

	// 名前を付けて保存 (Save as)
	private void exportWorkbook() {
		try {
			savedFilePath = templateNameField.getText();
			if(!savedFilePath.endsWith(".xls"))
				savedFilePath = savedFilePath + ".xls";
			// An existing file is renamed to the same path plus .bak, after deleting any older
			// backup, before the new workbook is written.
			File srcFile = new File(savedFilePath);
			if (srcFile.exists()) {
				String backupFilePath = srcFile + ".bak";
				File backupFile = new File(backupFilePath);
				if (backupFile.exists()) {
					backupFile.delete();
				}
				srcFile.renameTo(backupFile);
			}

			// The list sheet takes colour, sizes and fixup flag from the list tab, and its headers
			// are the checked labels in their current table order.
			HSSFWorkbook wb = new HSSFWorkbook();
			TemplateSheetWriter listWriter = new TemplateSheetWriter(wb, ResourceManager.getListSheetName());
			listWriter.setBackground(listColorButton.getBackground());
			listWriter.setSizes(listColorSize);
			listWriter.setFixupEnabled(listFixupCheckBox.isSelected());
			List entityHeaders = getRowValuesList(listTable);
			listWriter.setHeaders(entityHeaders);
			listWriter.write();

			// If the selected text matches neither the logical nor the physical name label,
			// sheetName stays null and is passed to ErSheetWriter as it is.
			String sheetName = null;
			if(sheetNameComboBox.getSelectedItem().toString().equals(ResourceManager.getInstance().getString("logical.name.label"))){
				sheetName = ErSheetWriter.entityLogicalNameKey;
			} else if(sheetNameComboBox.getSelectedItem().toString().equals(ResourceManager.getInstance().getString("physical.name.label"))){
				sheetName = ErSheetWriter.entityPhysicalNameKey;
			}

			ErSheetWriter defWriter = new ErSheetWriter(wb, sheetName);
			defWriter.setBackground(definitionColorButton.getBackground());
			defWriter.setSizes(definitionColorSize);
			defWriter.setFixupEnabled(definitionFixupCheckBox.isSelected());
			defWriter.setEntities(getRowValuesList(definitionTable));
			defWriter.setAttributes(getRowValuesList(attributeTable));

			defWriter.writeSheet();

			// The file is opened only after both sheets are built; a FileNotFoundException shows a
			// write error and any other exception is reported.
			FileOutputStream fos = new FileOutputStream(savedFilePath);
			wb.write(fos);
			fos.close();
		} catch (FileNotFoundException ex) {
				MessageView.showError("app", "cannot_write_export_file.message");
		} catch (Exception ex) {
			MessageView.reportException(ex);
		}
	}

	/**
	 * Opens in the current user directory and sets the default extension to xls.
	 */
	private FileChooser createFileChooser() {
		String dir = AppContext.getUserDir();
		FileChooser chooser =
			AppContext.FigureFactory.createFileChooser(dir, "Save Dialog");
		chooser.setDefaultNameAndDir("xls", "Excel of Microsoft Office 1997-2002 ");
		return chooser;
	}

	/**
	 * Collects column 1 of each row whose column 0 is true, in table order; the cast requires
	 * column 0 to hold a Boolean. Example: rows (true,A), (false,B), (true,C) give [A, C].
	 */
	private List getRowValuesList(JTable t){
		List ret = new ArrayList();
		for(int i = 0; i < t.getRowCount(); i++){
			Object[] values = getRowValues(t, i);
			if(((Boolean)values[0]).booleanValue()){
				ret.add(values[1]);
			}
		}
		return ret;
	}

	/**
	 * No-op with no selection (-1) or on the last row; otherwise swaps with the next row and moves
	 * the selection along, so repeated presses keep moving the same entry.
	 */
	private void moveRowDown(JTable t){
		int i = t.getSelectedRow();
		if(i < 0 || i >= t.getRowCount()-1)
			return;
		swapRows(t, i, i+1);
		t.setRowSelectionInterval(i+1,i+1);
	}

	/**
	 * No-op with no selection (-1) or on row 0.
	 */
	private void moveRowUp(JTable t){
		int i = t.getSelectedRow();
		if(i <= 0)
			return;
		swapRows(t, i, i-1);
		t.setRowSelectionInterval(i-1,i-1);
	}

	/**
	 * Both rows are read fully before any write, so no cell is read after it has already been
	 * overwritten.
	 */
	private void swapRows(JTable t, int i, int j){
		Object[] iRow = getRowValues(t, i);
		Object[] jRow = getRowValues(t, j);
		for(int column = 0; column < t.getColumnCount(); column++){
			t.setValueAt(iRow[column], j, column);
			t.setValueAt(jRow[column], i, column);
		}
	}

	private Object[] getRowValues(JTable t, int i){
		Object[] row = new Object[t.getColumnCount()];
		for(int column = 0; column < t.getColumnCount(); column++){
			row[column] = t.getValueAt(i, column);
		}
		return row;
	}

	/**
	 * Falls back to the key itself when the bundle lacks it, so a missing label shows as its key
	 * instead of failing.
	 */
	private static String localize(String key) {
		try {
			return ResourceManager.getInstance().getString(key);
		} catch (MissingResourceException ex) {
			return key;
		}
	}

	/**
	 * Runs only when the preference is set, opening the saved file through its file URL; a
	 * malformed URL shows an error.
	 */
	private void previewDocument(){
		if (!AppContext.viewPreferences.getBooleanWithDefault("ui.new_template.preview_document_after_created"))
			return;
		OpenURLCommand cmd = new OpenURLCommand();
		try {
			cmd.setUrl(new File(savedFilePath).toURI().toURL());
			cmd.execute();
		} catch (MalformedURLException e) {
			MessageView.showError("app", "tell_open_fail.message");
		}
	}

	public String getFilePath(){
		return savedFilePath;
	}

	/**
	 * Builds the template without the dialog: default colour, sizes 40 and 40, fixup off, the
	 * logical-name sheet key and the fixed header lists below, then adds a workbook-level name
	 * from ResourceManager.getWorkbookName. Nothing is written to disk; the caller receives the
	 * workbook.
	 */
	public static HSSFWorkbook createTemplateWorkbook(){
		HSSFWorkbook wb = new HSSFWorkbook();
		TemplateSheetWriter listWriter = new TemplateSheetWriter(wb, ResourceManager.getListSheetName());
		listWriter.setBackground(defaultColor);
		listWriter.setSizes(new short[]{40, 40});
		listWriter.setFixupEnabled(false);
		List entityHeaders = getEntityHeaders();
		listWriter.setHeaders(entityHeaders);
		listWriter.write();

		String sheetName = ErSheetWriter.entityLogicalNameKey;

		ErSheetWriter defWriter = new ErSheetWriter(wb, sheetName);
		defWriter.setBackground(defaultColor);
		defWriter.setSizes(new short[]{40, 40});
		defWriter.setFixupEnabled(false);
		defWriter.setEntities(getDefinitionHeaders());
		defWriter.setAttributes(getAttributeHeaders());
		defWriter.writeSheet();

		wb.createName().setNameName(ResourceManager.getWorkbookName());

		return wb;
	}

	/**
	 * Fixed header list for the list sheet in createTemplateWorkbook; unlike the list tab's table
	 * it has no alias rows.
	 */
	private static List getEntityHeaders(){
		List ret = new ArrayList();

		ret.add(localize("ui.table.export.entity.header.project.label"));
		ret.add(localize("ui.table.export.entity.header.row.label"));
		ret.add(localize("ui.table.export.entity.header.logical.label"));
		ret.add(localize("ui.table.export.entity.header.physical.label"));
		ret.add(localize("ui.table.export.entity.header.type.label"));
		ret.add(localize("ui.table.export.entity.header.definition.label"));

		return ret;
	}

	/**
	 * Fixed entity headers for the definition sheet in createTemplateWorkbook, without alias rows.
	 */
	private static List getDefinitionHeaders(){
		List ret = new ArrayList();

		ret.add(localize("ui.table.export.entity.header.logical.label"));
		ret.add(localize("ui.table.export.entity.header.physical.label"));
		ret.add(localize("ui.table.export.entity.header.type.label"));
		ret.add(localize("ui.table.export.entity.header.definition.label"));
		ret.add(localize("ui.table.export.entity.header.taggedvalue.label"));

		return ret;
	}

	/**
	 * Fixed attribute headers for createTemplateWorkbook, without the alias, domain and ref rows
	 * the attribute table offers.
	 */
	private static List getAttributeHeaders(){
		List ret = new ArrayList();

		ret.add(localize("ui.table.export.attribute.header.row.label"));
		ret.add(localize("ui.table.export.attribute.header.logical.label"));
		ret.add(localize("ui.table.export.attribute.header.physical.label"));
		ret.add(localize("ui.table.export.attribute.header.pk.label"));
		ret.add(localize("ui.table.export.attribute.header.fk.label"));
		ret.add(localize("ui.table.export.attribute.header.nn.label"));
		ret.add(localize("ui.table.export.attribute.header.type.label"));
		ret.add(localize("ui.table.export.attribute.header.length_Precision.label"));
		ret.add(localize("ui.table.export.attribute.header.initialvalue.label"));
		ret.add(localize("ui.table.export.attribute.header.definition.label"));

		return ret;
	}
}
