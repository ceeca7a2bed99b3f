/*
 * Writes the current project's function hierarchy to a CSV file. execute handles the file choice,
 * the ".csv" suffix, overwrite confirmation and a ".bak" backup, then writeCsv fills the shared
 * table and writes it out. prepareTable puts two header rows in the table and walks the use-case
 * hierarchy depth first, with one row per element and deeper levels further to the right. rowIndex
 * is both the next free row and the number of rows writeRows emits. Related class names and their
 * comments go to columns 19 and 20 of the row being filled.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.extension.sdd.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DataTable;
import unnamed.FileChooser;
import unnamed.ConfigProperties;
import unnamed.MessageView;
import unnamed.ResourceManager;

public class ExportFunctionCsvCommand extends BaseCommand {
	/**
	 * Grid of cells addressed as (row, column): 22 columns, one per header entry, and room for 100
	 * rows, which advanceRow grows on demand.
	 */
	private DataTable table;
	/**
	 * Next free row of the table; writeRows prints exactly this many rows.
	 */
	private int rowIndex = 0;

	public ExportFunctionCsvCommand() {
		table = AppContext.FigureFactory.createTable(100, 21 + 1);
	}

	public void execute() {
		try {
			Project project = AppContext.recentHistory.getCurrentProject();
			if (project == null)
				return;
			if (project.doc == null)
				return;

			String pwd = AppContext.getUserDir();
			FileChooser dialog = AppContext.FigureFactory
					.createFileChooser(pwd, "Save Dialog");
			dialog.setDefaultNameAndDir("csv", "CSV Files");
			if (!dialog.isApproved()) {
				return;
			}
			File file = dialog.getSelectedFile();

			AppContext.setUserDir(file.getParent());

			String path = file.getAbsolutePath();
			if (!path.endsWith(".csv")) {
				path += ".csv";
			}

			File fileObj = new File(path);
			if (fileObj.exists()) {
				int option = MessageView.countEntries("app",
						"ask_overwrite_file.message");
				if (option != 0) {
					return;
				}
			}

			file = new File(fileObj.getAbsolutePath());
			if (file.exists()) {
				String alternate_dir = file + ".bak";
				File fileBak = new File(alternate_dir);

				if (fileBak.exists()) {
					fileBak.delete();
				}

				file.renameTo(fileBak);
			}

			try {
				// After renameTo the File still names the original path, so this creates a fresh
				// file there while the old content stays in the ".bak" copy.
				Writer writer = new BufferedWriter(new FileWriter(file));
				writeCsv(writer);
				writer.close();
				MessageView.showInfo("app", "tell_exported.message");
			} catch (IOException e) {
				// A write failure is shown as an info message rather than going through
				// reportException.
				MessageView.showInfo("app", "tell_save_fail.message");
			}

		} catch (Exception ce) {
			MessageView.reportException(ce);
		}
	}

	private void writeCsv(Writer writer) throws IOException {
		prepareTable();
		writeRows(writer);
	}

	private void writeRows(Writer writer) throws IOException {
		// Only the rows filled so far are written, not the table's full capacity.
		int rows = rowIndex;
		int cols = table.getColumnCount();

		for (int j = 0; j < rows; ++j) {
			for (int i = 0; i < cols; ++i) {
				Object cell = table.getCell(j, i);
				// A null cell leaves nothing between the commas, so every line still has the same
				// number of fields.
				if (cell != null) {
					String text = (String) cell;
					// Embedded quotes are doubled and the cell is wrapped in quotes, e.g. He said
					// "hi" is written as "He said ""hi""". Cells must hold Strings because of the
					// cast.
					text = text.replaceAll("\"", "\"\"");
					writer.write("\"" + text + "\"");
				}
				if (i < cols - 1) {
					writer.write(",");
				}
			}
			writer.write("\n");
		}
	}

	private void prepareTable() {
		fillHeaderRows();
		fillFunctionRows();
	}

	private void fillHeaderRows() {
		ConfigProperties res = ResourceManager.getInstance();

		//
		// ヘッダー1行目を設定。
		//
		Vector row1 = new Vector();
		// Each header row holds 22 entries, one per column. Index 19 ("cvs.model") and index 20
		// ("cvs.contents") sit above the related class names and comments that addRelatedClassRows
		// writes.
		row1.add("");
		row1.add("SL");
		row1.add(res.getString("cvs.daikinou"));
		row1.add("AF/RF");
		row1.add("");
		row1.add("");
		row1.add("");
		row1.add("");
		row1.add("");
		row1.add("");
		row1.add("");
		row1.add("");
		row1.add("");
		row1.add("");
		row1.add("");
		row1.add("R2F");
		row1.add("");
		row1.add("POM/PO");
		row1.add("R/W");
		row1.add(res.getString("cvs.model"));
		row1.add(res.getString("cvs.contents"));
		row1.add("HMI");
		table.setRow(0, row1);

		//
		// ヘッダー2行目を設定。
		//
		Vector row2 = new Vector();
		row2.add("");
		row2.add("");
		row2.add("");
		row2.add("S(Service)");
		row2.add("");
		row2.add("");
		row2.add("");
		row2.add("D(Domain)");
		row2.add("");
		row2.add("");
		row2.add("");
		row2.add("C(Common)");
		row2.add("");
		row2.add("");
		row2.add("");
		row2.add("");
		row2.add("");
		row2.add("");
		row2.add("");
		row2.add("");
		row2.add("");
		row2.add("");
		table.setRow(1, row2);

		// This assignment also restarts row numbering at the start of each export.
		rowIndex = 2; // ２行使ったので、これに記録しておく。
	}

	private void fillFunctionRows() {
		Project project = AppContext.recentHistory.getCurrentProject();
		if (project == null)
			return;

		// Each top-level use case starts a subtree that addServiceLayerRow prints.
		List functions = ModelUtil.getServiceLayer1(project);
		for (Iterator i = functions.iterator(); i.hasNext();) {
			addServiceLayerRow((UUseCase) i.next());
		}
	}

	private void advanceRow() {
		rowIndex++;

		// Example: with capacity 100, moving to row 100 raises the capacity to 150 before anything
		// is written there.
		if (rowIndex >= table.getRowCapacity()) {
			table.setRowCapacity(table.getRowCapacity() + 50);
		}
	}

	//
	// レイヤー毎の descender とその下位の要素の引き出しを行う。
	//

	/**
	 * サービスレイヤー以下を出力。
	 * 
	 * @param sl2
	 */
	private void addServiceLayerRow(UUseCase sl2) {
		// The name goes in column 1 on its own row, and the children start on the next row.
		table.setCell(sl2.getNameString(), rowIndex, 1);
		advanceRow();

		// collectLargeFunctions merges the lists of all second-level use cases; each result is
		// printed in column 2 by addMediumFunctionRow.
		List largeFunctions = collectLargeFunctions(sl2);
		for (Iterator i = largeFunctions.iterator(); i.hasNext();) {
			addMediumFunctionRow((UUseCase) i.next());
		}
	}

	/**
	 * 2列目に名前を出力し、その中機能以下を出力。
	 * 
	 * @param mf
	 */
	private void addMediumFunctionRow(UUseCase mf) {
		table.setCell(mf.getNameString(), rowIndex, 2);
		advanceRow();

		List functions = ModelUtil.getMediumFunctions(mf);
		for (Iterator i = functions.iterator(); i.hasNext();) {
			addLargeFunctionRow((UUseCase) i.next());
		}
	}

	/**
	 * 4列目に名前と関連クラスを出力し、サブパッケージと中機能以下を出力。
	 * 
	 * @param lf
	 */
	private void addLargeFunctionRow(UUseCase lf) {
		table.setCell(lf.getNameString(), rowIndex, 4);
		// Related classes are written before advanceRow so that they land on the same row as the
		// name.
		addRelatedClassRows(lf);
		advanceRow();

		// サブパッケージ以下を出力。
		List codes = ModelUtil.getSubPackages(lf);
		for (Iterator i = codes.iterator(); i.hasNext();) {
			addRulePackageRows((UPackage) i.next());
		}

		// Sub-packages are printed first, then each child from getMediumFunctions goes to column
		// 6, followed by its own sub-packages.
		for (Iterator i = ModelUtil.getMediumFunctions(lf).iterator(); i
				.hasNext();) {
			UUseCase function = (UUseCase) i.next();
			addSmallFunctionRow(function);
		}
	}

	/**
	 * 6列目に名前と関連クラスを出力し、サブパッケージ以下を出力。
	 * 
	 * @param sf
	 */
	private void addSmallFunctionRow(UUseCase sf) {
		table.setCell(sf.getNameString(), rowIndex, 6);
		addRelatedClassRows(sf);
		advanceRow();

		// サブパッケージ以下を出力。
		List codes = ModelUtil.getSubPackages(sf);
		for (Iterator i = codes.iterator(); i.hasNext();) {
			addRulePackageRows((UPackage) i.next());
		}
	}

	/**
	 * パッケージ内のユースケースを7列目から出力し、そのサブパッケージ以下を出力。
	 * 
	 * @param pkg
	 */
	private void addRulePackageRows(UPackage pkg) {
		// Rule text goes in column 7 and the use case name in column 8; a null rule leaves column
		// 7 empty (see addRowEntry).
		String rule = ModelUtil.getRuleString(pkg);
		List useCases = ModelUtil.getSubUseCases(pkg);

		for (Iterator i = useCases.iterator(); i.hasNext();) {
			UUseCase uc = (UUseCase) i.next();
			addRowEntry(uc, rule, 7);

			// Packages under each use case go one level deeper, at columns 9 and 10.
			for (Iterator j = ModelUtil.getSubPackages(uc).iterator(); j
					.hasNext();) {
				addRuleUseCaseRows((UPackage) j.next());
			}
		}

	}

	private void addRuleUseCaseRows(UPackage pkg) {
		String rule = ModelUtil.getRuleString(pkg);
		List useCases = ModelUtil.getSubUseCases(pkg);

		for (Iterator i = useCases.iterator(); i.hasNext();) {
			UUseCase uc = (UUseCase) i.next();
			addRowEntry(uc, rule, 9);

			for (Iterator j = ModelUtil.getSubPackages(uc).iterator(); j
					.hasNext();) {
				addSubPackageRows((UPackage) j.next());
			}
		}

	}

	private void addSubPackageRows(UPackage pkg) {
		String rule = ModelUtil.getRuleString(pkg);
		List useCases = ModelUtil.getSubUseCases(pkg);

		for (Iterator i = useCases.iterator(); i.hasNext();) {
			UUseCase uc = (UUseCase) i.next();
			// This is the deepest level: rule text goes in column 15 and the name in column 16,
			// and nothing further is followed.
			addRowEntry(uc, rule, 9 + 6);
		}

	}

	private void addRowEntry(UUseCase uc, String s, int ordinal) {

		// The rule goes at ordinal and the name at ordinal + 1, so the two always sit side by
		// side.
		if (s != null) {
			table.setCell(s, rowIndex, ordinal);
		}
		table.setCell(uc.getNameString(), rowIndex, ordinal + 1);

		addRelatedClassRows(uc);
		advanceRow();
	}

	private void addRelatedClassRows(UClassifier function) {
		List relateClasses = SimpleClassifier.getRelatedClass(function);
		// A null or empty list leaves columns 19 and 20 of this row untouched.
		if (relateClasses == null || relateClasses.size() == 0) {
			return;
		}
		String s = "";
		String nl = "";
		// nl is empty on the first pass and "\n" afterward, so names are joined by line breaks
		// with none leading, e.g. classes A and B give "A\nB".
		for (Iterator i = relateClasses.iterator(); i.hasNext(); nl = "\n") {
			UClassifier clazz = (UClassifier) i.next();
			s += nl + clazz.getNameString();
			List comments = ModelUtil.getComments(clazz);
			if (comments.isEmpty()) {
				continue;
			}
			String s1 = "";
			String nl1 = "";
			for (Iterator j = comments.iterator(); j.hasNext(); nl1 = "\n") {
				String comment = (String) j.next();
				s1 = s1 + nl1 + comment;
			}
			// Each class that has comments overwrites column 20, so the cell ends up holding the
			// comments of the last such class.
			table.setCell(s1, rowIndex, 20);
		}

		table.setCell(s, rowIndex, 19);
	}

	private static List collectLargeFunctions(UUseCase sl2) {
		List result = new ArrayList();
		List subs = ModelUtil.getServiceLayer2s(sl2);
		for (Iterator i = subs.iterator(); i.hasNext();) {
			UUseCase sub = (UUseCase) i.next();
			List subLarge = ModelUtil.getLargeFunctions(sub);
			for (Iterator j = subLarge.iterator(); j.hasNext();) {
				UUseCase large = (UUseCase) j.next();
				// Equal entries are dropped while first-seen order is kept, so a large function
				// shared by two second-level use cases appears once.
				if (!result.contains(large)) {
					result.add(large);
				}
			}
		}
		return result;
	}

}
