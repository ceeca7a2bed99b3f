/*
 * Shows a package's generalization relationships in a three-column table of name, opposite class
 * and role, and hands edited names back as ModelParameters. refreshContent rebuilds the table rows
 * and the generalizations list together, so a row index always names the same generalization for
 * getElements and getSelectedIterator. It also registers the panel's observer on every listed
 * generalization and opposite class and records them in observedElements, so that a later refresh
 * or removeObserver can detach them.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * 汎化情報プロパティパネル

 */
public class GeneralizationPanel extends PropertyPanel {
	/**
	 * 登録情報テーブル
	 */
	public JTable table = null;

	/**
	 * 登録情報テーブルのモデル
	 */
	public DefaultTableModel tableModel = null;

	/**
	 * このパネルが監視を登録した要素
	 */
	private List observedElements = new ArrayList();

	/**
	 * 汎化関係の情報
	 */
	private List generalizations = new ArrayList();

	private ModelUpdateHandler modelUpdateHandler = new ModelUpdateHandler("ModelUpdate");
	/**
	 * Holds the UGeneralization class, loaded on first use by getElements and then reused.
	 */
	public static Class generalizationClass;

	public void initComponents() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		tableModel = new DefaultTableModel() {
			// Editability is decided by matching the header text, so only the name column can be
			// edited.
			public boolean isCellEditable(int row, int column) {
				if(getColumnName(column).equals(PropertyPanel.getLocalizedString("projectview.table.header.name.label"))) {
					return true;
				} else {
					return false;
				}
			}
		};
		tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));
		tableModel.addColumn(getLocalizedString("projectview.table.header.to_end_class.label"));
		tableModel.addColumn(getLocalizedString("projectview.table.header.class_type.label"));
		table = new JTable(tableModel);
		table.setShowGrid(false);
		table.setRowHeight(22);

		int nameColn = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.name.label"));
		// JTable picks the row-0 editor by column class, which gives the same editor every row of
		// this column uses, so the listener sees name edits in all rows.
		table.getCellEditor(0, nameColn).addCellEditorListener(modelUpdateHandler);

		JScrollPane tableScrollPane = new JScrollPane(table);
		JPanel buttonPanel = new JPanel();
		JButton deleteButton = new JButton(getLocalizedString("projectview.button.delete.label"));
		deleteButton.addActionListener(new ToolAction("DeleteGeneralizationFromPropView"));
		buttonPanel.add(deleteButton);
		mainPanel.add("Center", tableScrollPane);
		mainPanel.add("South", buttonPanel);
		add(mainPanel);
	}

	public void removeObserver() {
		// Besides the base class registrations, this also detaches the observer from every element
		// registered by the last refresh.
		super.removeObserver();
		for(int i = 0; i < observedElements.size(); i++) {
			((UModelElement)observedElements.get(i)).deleteObserver(observer);
		}
	}

	public void refreshContent() {
		ensureInitialized();
		// Only packages are listed; for any other element the table keeps its previous content.
		if(!(modelElement instanceof UPackage)) {
			return;
		}
		setAllEnabled(false);

		UPackage mpackage = (UPackage)modelElement;
		List gs = mpackage.getGeneralizations();
		int gsize = gs.size();
		List subs = mpackage.getSpecializations();
		int subsize = subs.size();

		// Detaching and clearing first keeps repeated refreshes from stacking observer
		// registrations.
		for(int i = 0; i < observedElements.size(); i++) {
			((UModelElement)observedElements.get(i)).deleteObserver(observer);
		}
		observedElements.clear();
		generalizations.clear();

		int nameColn = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.name.label"));
		int toEndColn = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.to_end_class.label"));
		int classTypeColn = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.class_type.label"));
		// Generalizations fill the first rows and specializations follow: with 2 generalizations
		// and 1 specialization the table gets 3 rows and the specialization lands in row 2.
		tableModel.setNumRows(gsize + subsize);

		//記述されている汎化をテーブルに反映
		for(int i = 0; i < gs.size(); i++) {
			UGeneralization generalization = (UGeneralization)gs.get(i);
			SimpleGeneralization sgeneralization = new SimpleGeneralization(null, generalization);
			UModelElement parentClass = sgeneralization.getParent();

			// The name cell holds the generalization object itself, so the table shows its
			// toString until the user edits the cell.
			table.setValueAt(generalization, i, nameColn);
			table.setValueAt(parentClass, i, toEndColn);
			table.setValueAt("SubClass", i, classTypeColn);
			generalization.addObserver(observer);
			parentClass.addObserver(observer);
			observedElements.add(generalization);
			observedElements.add(parentClass);
			generalizations.add(generalization);
		}
		//記述されている汎化（特殊化）をテーブルに反映
		for(int j = 0; j < subs.size(); j++) {
			UGeneralization specialization = (UGeneralization)subs.get(j);
			SimpleGeneralization sgeneralization = new SimpleGeneralization(null, specialization);
			UModelElement childClass = sgeneralization.getChild();

			// The gsize offset places specialization rows after the generalization rows; for these
			// rows the opposite end is the child class.
			table.setValueAt(specialization, j + gsize, nameColn);
			table.setValueAt(childClass, j + gsize, toEndColn);
			table.setValueAt("SuperClass", j + gsize, classTypeColn);
			specialization.addObserver(observer);
			childClass.addObserver(observer);
			observedElements.add(specialization);
			observedElements.add(childClass);
			generalizations.add(specialization);
		}

		// Any edit in progress is discarded so it is not written into the rebuilt rows.
		table.removeEditor();
		table.clearSelection();
		table.repaint();
		setAllEnabled(true);
	}

	public String getTitle() {
		return getLocalizedString("projectview.tab.generalization.label");
	}

	public List getElements() {
		List list = new ArrayList();
		// getEditingRow and getEditingColumn return -1 when nothing is being edited, so no row
		// matches below.
		int selectedRow = table.getEditingRow();
		int selectedColumn = table.getEditingColumn();
		for(int i = 0; i < generalizations.size(); i++) {
			UGeneralization generalization = (UGeneralization)generalizations.get(i);
			ModelParameters params = new ModelParameters(generalization, 1, generalizationClass == null ? (generalizationClass = classForName("JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization")) : generalizationClass);
			int nameColn = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.name.label"));
			TableCellEditor editor = null;
			if(i == selectedRow && nameColn == selectedColumn) {
				// Committing the open editor first makes getValueAt return the typed text rather
				// than the value from before the edit.
				editor = table.getCellEditor(i, nameColn);
				((DefaultCellEditor)editor).stopCellEditing();
			}
			Object value = table.getValueAt(i, nameColn);
			// Cells that were never edited still hold the generalization object, so "n0" then
			// receives its toString.
			params.put("n0", value.toString());
			list.add(params);
		}
		return list;
	}

	public Iterator getSelectedIterator() {
		int[] selectedRows = table.getSelectedRows();
		List selectedList = new ArrayList();
		for (int i = 0; i < selectedRows.length; i++) {
			// Selected row numbers are used directly as indexes into generalizations, which relies
			// on the row order set by refreshContent.
			selectedList.add(generalizations.get(selectedRows[i]));
		}
		return selectedList.iterator();
	}

	public static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// The checked ClassNotFoundException becomes an unchecked error that carries the same
			// message.
			throw new NoClassDefFoundError(e.getMessage());
		}
		}
}
