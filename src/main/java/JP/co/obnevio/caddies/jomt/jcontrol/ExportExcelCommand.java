/*
 * Exports the current project's model to an Excel workbook chosen through a save dialog. execute
 * looks up the project and stores its document in a field that writeSheet reads later, so the
 * field must be set before any sheet is written. The chosen path gains a ".xls" suffix if it lacks
 * one, and the user must confirm any overwrite. The old file is then renamed to a ".bak" backup,
 * six sheets are built in memory, and the workbook is streamed to the chosen path.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.excel.AttributeSheet;
import JP.co.obnevio.caddies.jomt.excel.ClassSheet;
import JP.co.obnevio.caddies.jomt.excel.JudeExcel;
import JP.co.obnevio.caddies.jomt.excel.JudeExcelSheet;
import JP.co.obnevio.caddies.jomt.excel.OperationSheet;
import JP.co.obnevio.caddies.jomt.excel.PackageSheet;
import JP.co.obnevio.caddies.jomt.excel.RelationSheet;
import JP.co.obnevio.caddies.jomt.excel.UseCaseSheet;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.FileChooser;
import unnamed.MessageView;
import unnamed.WaitCursorManager;

public class ExportExcelCommand extends BaseCommand {

	/**
	 * Model of the current project; execute sets it and writeSheet reads it for every sheet.
	 */
	private EntityStore document;

	public void execute() {
		try {
			Project project = AppContext.recentHistory.getCurrentProject();
			if (project == null) {
				return;
			}
			document = project.doc;
			if (document == null) {
				return;
			}

			FileChooser dialog = createSaveDialog();
			if (!dialog.isApproved()) {
				return;
			}
			File file = dialog.getSelectedFile();
			if (file == null) {
				return;
			}
			String path = file.getAbsolutePath();
			AppContext.setUserDir(file.getParent());

			// ユーザーが拡張子をタイプしていない場合、拡張子を補完します。
			if (!path.endsWith(".xls")) {
				path += ".xls";
			}

			// 上書き保存の場合の確認ダイアログを出します。
			File fileObj = new File(path);
			if (fileObj.exists()) {
				// Only a reply of 0 continues; any other answer abandons the export before
				// anything on disk changes.
				int option = MessageView.countEntries("app", "ask_overwrite_file.message");
				if (option != 0) {
					return;
				}
			}

			// 上書き保存の場合、直前のバージョンのバックアップを作成します。
			file = new File(fileObj.getAbsolutePath());
			// The previous file is moved aside before writing, e.g. "model.xls" becomes
			// "model.xls.bak", after any older backup of that name is deleted.
			if (file.exists()) {
				String name = file + ".bak";
				File backup = new File(name);
				if (backup.exists()) {
					backup.delete();
				}
				file.renameTo(backup);
			}

			// 新たにファイルを作成します。
			FileOutputStream fos = null;
			try {
				JudeExcel excel = new JudeExcel();
				// Each sheet goes through writeSheet, which creates its columns before filling it
				// from the document.
				writeSheet(new PackageSheet(excel, "Package"));
				writeSheet(new UseCaseSheet(excel, "UseCase"));
				writeSheet(new ClassSheet(excel, "Class"));
				writeSheet(new AttributeSheet(excel, "Attribute"));
				writeSheet(new OperationSheet(excel, "Operation"));
				writeSheet(new RelationSheet(excel, "Relation"));

				fos = new FileOutputStream(fileObj);
				excel.write(fos);
			} catch (FileNotFoundException e) {
				// Reached when the output stream cannot be opened for the chosen path; it shows a
				// specific error instead of the generic exception report.
				MessageView.showError("app", "excelOpenedAlready");
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			MessageView.reportException(e);
		} finally {
			// Runs on every exit path, including the early returns, so the exit-allowed flag is
			// restored even when the user cancels.
			WaitCursorManager.getInstance().setExitAllowed(true);
		}
	}

	private FileChooser createSaveDialog() {
		String pwd = AppContext.getUserDir();
		// The dialog opens in the directory remembered from the last save, which execute updates
		// after each choice.
		FileChooser dialog = AppContext.FigureFactory.createFileChooser(
				pwd, "Save Dialog");
		dialog
				.setDefaultNameAndDir("xls",
						"Excel of Microsoft Office 1997-2002 ");
		return dialog;
	}

	private void writeSheet(JudeExcelSheet sheet) {
		sheet.createColumns();
		sheet.fillSheet(document);
	}

}
