/*
 * Loads a ptl file into the current project, asking the user for one when no file was set. The
 * project's document is renamed, reset and given a fresh root model named after the file. The
 * file's lines are then read through CallRemover with five object kinds listed and parsed. On
 * success, editors close, the document is saved if modified and refreshed, the undo history is
 * cleared, and the project view and recent-file entry are updated. On a parse failure the
 * document's changes are discarded and the command stops.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.StringReader;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CallRemover;
import unnamed.FileChooser;
import unnamed.MessageView;
import unnamed.ModelParser;
import unnamed.TokenManagerError;

/**
 * メニューで選択された、ptlファイルを開く。
 * 
 */
public class OpenPtlCommand extends BaseCommand {
	/** 開くptlファイル */
	public File file;
	
	/**
	 * コンストラクタ
	 */
	public OpenPtlCommand() {
	}

	/**
	 * The action string's argument ("OpenPtl%/m/a.ptl") is the file to open.
	 */
	public void setParameter(String path) {
		file = new File(path);
	}

	/**
	 * The name of the model read in: the file's name without its extension ("a" for a.ptl).
	 */
	public String getModelName() {
		// Only a dot after the first character counts as an extension, so "a.b.ptl" gives "a.b"
		// and ".ptl" keeps its whole name.
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
	
	/**
	 * このコマンドを実行する。
	 */
	public void execute() {
		try {
			// Without a file the user chooses one.
			if (file == null) {
				FileChooser chooser = AppContext.FigureFactory.createFileChooser(AppContext.getUserDir(), "Open Dialog");
				chooser.setFilterDescriptions(new String[] {"ptl"}, "Rose");
				// A cancelled dialog, or one with no file selected, returns before the project is
				// touched.
				if (!chooser.isApproved() || chooser.getSelectedFile() == null) {
					return;
				}
				file = chooser.getSelectedFile();
			}
			
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
			} catch (FileNotFoundException ex) {
				MessageView.showInfo("app", "tell_open_fail.message");
				return;
			}
			String model = null;
			
			Project project = AppContext.recentHistory.getCurrentProject();
			String name = file.getAbsolutePath();
			String ext = Project.FILE_EXTENTION.substring(1);
			// Cutting the last three characters keeps the dot of "/m/a.ptl" ("/m/a."), and the
			// project extension is appended without its first character. This assumes the chosen
			// file has a three-letter extension.
			String path = name.substring(0, name.length() - 3);
			project.doc.setDocumentName(path + ext);
			AppContext.recentHistory.registerProject(project);
			AppContext.sessionManager.getProjectPane().setProject(
					project);
			// The reset comes before the new root model is created, so the parser fills an emptied
			// document.
			project.doc.reset();
			
			SimpleModel smodel = new SimpleModel(project.doc);
			UModel uModel = smodel.createRootModel();
			uModel.setNameString(getModelName());
			project.doc.putEntry("ProjectModel", uModel);
			
			// These five object kinds are passed to the filter, and only the string it returns
			// reaches the parser.
			String modelcontent = CallRemover.readFilteredLines(br,
					new String[]{"object UseCaseDiagram","object UseCase",
					"object InteractionDiagram",
					"object Mechanism","object ObjectDiagram"});
			StringReader sr = new StringReader(modelcontent);
			try {

				ModelParser parser = new ModelParser(sr);
				parser.parse();
			} catch (Exception ex) {
				ex.printStackTrace();
				MessageView.showInfo("app", "tell_bad_content.message");
				project.doc.discardChanges();

				return;
			} catch (TokenManagerError e) {
				MessageView.showError("app", "token_mgr_error.message");
				project.doc.discardChanges();
				return;
			}
			// The project's previous content is replaced, so its diagram editors close, as they
			// do when File > Open replaces a project.
			AppContext.sessionManager.closeAllEditors();
			if (project.doc.isModified()) {
				project.doc.save();
			}
			project.doc.refreshDisplay();
			project.syncProperty();
			// Clearing the undo history afterwards means the load itself cannot be undone.
			project.clearAllUndoableEdit();
			CreateProjectViewCommand cmd = new CreateProjectViewCommand();
			cmd.setProject(project);
			executeCommand(cmd);
			AppContext.sessionManager.showProjectView();
			String projectFileName = AppContext.sessionManager
					.getDiagramIds();
			AppContext.recentHistory.addRecentFile(
					project.doc.getDocumentName(), projectFileName);

			project.doc.addStoreListener(AppContext.sessionManager);

		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}
}
