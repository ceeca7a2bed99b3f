/*
 * Saves a copy of the current project reduced to selected classifiers and diagrams. execute picks
 * a target file, then createSavedProject writes the open project to that file. It reloads the file
 * into a fresh ModelDocument, resets DiagramRegistry, registers the selections, and removes
 * packages, classifiers, diagrams and presentations that are not registered. It then makes the
 * original project current again and returns the reduced document, which execute saves over the
 * same file. The public fields carry state between these steps. Subclasses override the selection,
 * file-choice, directory, cache, restore and removal methods; in this class both selection lists
 * are empty.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.model.SaveFailedException;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.undo.StateEditable;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramRegistry;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

public class ExportSpecifiedModelCommand extends BaseCommand {

	/** data store for caching of presentations */
	public DiagramRegistry modelCache = null;

	/** title of the project */
	public String projectName = "";

	/** 上書き確認ダイアログを表示するかどうか。 */
	public boolean askOverwrite = true;

	/**
	 * Target file. Null means none is chosen yet, in which case chooseSaveFile asks through
	 * getDefaultFile; it is set back to null whenever a choice is rejected, so the next pass asks
	 * again.
	 */
	public File saveFile;

	/**
	 * Holds the resource key or exception message of the last failure; it stays empty on success.
	 */
	public String errorMessage = "";

	/** The document of project being saved */
	public ModelDocument projectDocument = null;
	/** The current, working document that holds selected diagrams */
	public ModelDocument workingDocument = null;

	// Set to false when choosing the save file is canceled.
	public boolean continueSave = true;

	/**
	 * The "ProjectModel" entry of the working document, registered by id before selections are
	 * restored.
	 */
	public UModel projectModel = null;
	public UModel backupModel = null;
	// 現在開いているプロジェクト。
	public Project currentProject = null;

	/**
	 * The compression and backup preferences are pushed into EntityStore before any file is
	 * written, so both saves in this command use them.
	 */
	public void execute() {
		try {
			currentProject = AppContext.recentHistory.getCurrentProject();
			if (currentProject == null) return;

			projectDocument = currentProject.doc;
			projectName = projectDocument.getDocumentName();

			boolean zipped = AppContext.viewPreferences.getBooleanWithDefault("file.compress_save");
			EntityStore.setZipped(zipped);
			boolean keep = AppContext.viewPreferences.getBooleanWithDefault("file.create_backup_file_project_file");
			EntityStore.setKeepBackups(keep);

			// The loop repeats only when the saved file is missing after saving; saveFile is then
			// cleared so the chooser asks for a new target.
			do {
				saveFile = chooseSaveFile();
				if (saveFile == null) {
					return;
				}

				try {
					ModelDocument savedProject = createSavedProject();
					// createSavedProject has already written the full project to this path; this
					// call overwrites it with the reduced document.
					savedProject.saveToFile(saveFile.getAbsolutePath());

					if (!saveFile.exists()) {
						MessageView.showError("app", "tell_save_fail.message");
						saveFile = null;
						continue;
					}
				} catch (SaveFailedException sfe) {
					MessageView.showInfo("app", "tell_save_fail.message");
					errorMessage = "tell_save_fail.message";
				} catch (IOException e) {
					MessageView.showInfo("app", "tell_save_fail.message");
					errorMessage = "tell_save_fail.message";
				}
				// After a caught save exception the message is shown and the error key recorded,
				// and the loop still ends here with the directory remembered.
				saveDirectory( saveFile.getParent() );
				break;
			}
			while (true);

			// ファイルセーブ後、すべてのツリーノードを読み込むメソッド
			AppContext.sessionManager.getDiagramWindow().refreshViews();

			// The current project's name is added to the recent-file list together with the value
			// returned by getDiagramIds.
			String filePath = AppContext.sessionManager.getDiagramIds();
			AppContext.recentHistory
				.addRecentFile(currentProject.doc.getDocumentName(), filePath);

		} catch (Throwable ex) {
			errorMessage = ex.getMessage();
			if (ex instanceof OutOfMemoryError) {
				MessageView.showInfo("app", "out_of_memory_error.message");
			} else {
				MessageView.reportException(ex);
			}
		}
	}

	/**
	 * Loops until a usable file is found or the user gives up. A preset saveFile skips the
	 * chooser. It returns null and clears continueSave when the chooser returns null or the
	 * overwrite question is cancelled. Read-only status is checked both before and after the
	 * extension is added, because adding it can point to a different file. For example, "model"
	 * becomes "model" plus Project.FILE_EXTENTION, or plus FILE_EXTENTION_JUTH when the edition is
	 * "T". The suffix test runs on the lowercased path.
	 */
	private File chooseSaveFile() {
		do {
			if (saveFile == null) {
				saveFile = getDefaultFile();
			}
			if (saveFile == null) {
				continueSave = false;
				return null;
			}

			if (saveFile.exists() && !saveFile.canWrite()) {
				MessageView.showError("app", "read_only.message");
				saveFile = null;
				continue;
			}

			// ファイル名に拡張子変更
			String filename = saveFile.getAbsolutePath();
			String lowerCase = filename.toLowerCase();
			String lang = ResourceManager.getEdition();
			if (lang.equals("T")) {
				if (!lowerCase.endsWith(Project.FILE_EXTENTION_JUTH)) {
					filename = filename + Project.FILE_EXTENTION_JUTH;
				}
			} else {
				if (!lowerCase.endsWith(Project.FILE_EXTENTION)) {
					filename = filename + Project.FILE_EXTENTION;
				}
			}
			saveFile = new File(filename);

			if (saveFile.exists() && !saveFile.canWrite()) {
				MessageView.showError("app", "read_only.message");
				saveFile = null;
				continue;
			}

			// 上書き確認ダイアログ
			if (askOverwrite) {
				if (saveFile.exists()) {
					int result = MessageView.countEntries("app", "ask_overwrite_file.message");
					if (result == JOptionPane.NO_OPTION) {
						saveFile = null;
						continue;
					} else if (result == JOptionPane.CANCEL_OPTION) {
						continueSave = false;
						return null;
					}
				}
			}

			// If all tests are passed, break the while loop.
			break;
		} while (true);

		return saveFile;
	}

	/**
	 * モデルをファイル保存するのに必要なダイアログを開き、 ユーザから保存対象のファイルを取得する
	 */
	public File getDefaultFile() {
		return AppContext.FigureFactory.getFileChooser().selectProjectFile();
	}
	public void saveDirectory( String path ){
		AppContext.setUserDir( path );
	}

	/**
	 * Without a chosen file, the project is staged in "tempFile.jude" under the application temp
	 * directory. Save and load exceptions are only printed, and the steps go on with whatever root
	 * was loaded. The new Project is current only while DiagramRegistry is cleared, filled and
	 * used for removal. After that the original project is registered again and its document name
	 * is set back from projectName.
	 */
	public ModelDocument createSavedProject()
				throws ClassNotFoundException, CancelException, NonCompatibleException  {
		workingDocument = new ModelDocument();
		File saveFile2 ;
		if (saveFile == null) {
			String tempDir = AppContext.getTempDirectory();
    		String tmpPath = tempDir+ File.separator + "tempFile.jude";
			saveFile2 = new java.io.File( tmpPath );
		}else
			saveFile2 = saveFile;

		try {
			projectDocument.saveToFile(saveFile2.getAbsolutePath());
			workingDocument.setFilterStreams(false);

			EntityRoot root = workingDocument.loadRoot(saveFile2.getAbsolutePath());
			workingDocument.setRoot(root);

		} catch (BadTransactionException e) {
			e.printStackTrace();
		} catch (SaveFailedException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		// Set the new project as active project.

		Project project = new Project(workingDocument);
		AppContext.recentHistory.registerProject(project);

		workingDocument.initialize();
		// The registry is pointed at the working document and emptied before initStore and the
		// restore step. Lookups in isNotInStore then see only what this method registers.
		DiagramRegistry.currentProject = workingDocument;
		DiagramRegistry.clearById();
		DiagramRegistry.clearByKey();
		DiagramRegistry.clearPending();
		DiagramRegistry.clearSelection();
		initStore();

		projectModel = (UModel) workingDocument.getEntry("ProjectModel");
		DiagramRegistry.registerById(projectModel);

		restoreElements();
		removeUnselectedElements();

		AppContext.recentHistory.unregisterProject(project);
		if (currentProject != null) { // for back to editing.
			AppContext.recentHistory.registerProject(currentProject);
			projectDocument.setDocumentName(projectName);
		}

		// The document is closed before it is returned; execute then saves it.
		workingDocument.close();
		return workingDocument;

	}

	/**
	 * The base class uses the shared DiagramRegistry instance as its cache; a subclass replaces
	 * it.
	 */
	public void initStore() {
		modelCache = DiagramRegistry.getInstance();
	}
	///////////////////////////////////////////////////
	/** remove unselected diagrams and presentations from EntityStore */
	/////////////////////////////////////////////////////
	public void removeUnselectedElements() {
		List bridgeList = new ArrayList();
		Iterator it = workingDocument.entityIterator();
		while (it.hasNext()) {
			Object object = it.next();
			bridgeList.add(object);
		}

		Iterator it2 = bridgeList.iterator();
		while (it2.hasNext()) {
			Object object = it2.next();
			if(object instanceof UElement && workingDocument.containsEntity((StateEditable)object)) {
				UElement node = (UElement) object;
				if (node instanceof UDiagram) {
					if (!isNotInStore(node)) {
						// 選択された図に含まれるプレゼンテーションのうち
						// 除去対象のモデルのものを除去する
						removeDiagramIfNeeded((UDiagram) node);
					}
				}
				if (isNotInStore(node)) {
					SimpleUmlUtil.setEntityStore(workingDocument);
					SimpleUmlUtil.getSimpleUml(node).remove();
				}
			}
		}
	}

	/**
	 * Only class, use case, deployment and component diagrams have presentations trimmed; every
	 * other diagram type keeps all of its presentations.
	 */
	public void removeDiagramIfNeeded(UDiagram diagram) {
		// プレゼンテーションの削除が必要な図かどうかを判定する
		String title = diagram.getDiagramType();
		if (title.equals("Class Diagram") || title.equals("UseCase Diagram") || title.equals("Deployment Diagram")
			|| title.equals("Component Diagram")) {
			removePresentations(diagram);
		}
	}

	// 選択されたダイアグラムから除去対象のモデルのプレゼンテーションを除去する
	private void removePresentations(UDiagram diagram) {
		List bridgeList = new ArrayList();
		bridgeList.addAll(diagram.getPresentations());

		SimpleDiagram sDiagram = new SimpleDiagram(workingDocument, diagram);
		Iterator it = bridgeList.iterator();
		while (it.hasNext()) {
			UPresentation presentation = (UPresentation) it.next();
			UModelElement m = null;
			if (presentation instanceof INoteAnchorPresentation) {
				INoteAnchorPresentation note = (INoteAnchorPresentation) presentation;
				m = note.getServer(1).getModel();
			} else {
				m = presentation.getModel();
			}
			if (isNotInStore(m)) {
				sDiagram.removePresentation(presentation);
			}
		}
	}

	/**
	 * Each selected object is matched by id to its counterpart in the working document's root, and
	 * a presentation is created and registered for it. Classifiers go in as pending entries and
	 * diagrams through addAllToList. With the empty lists of this class, nothing is added.
	 */
	public void restoreElements() {
		List selectedClassifiers = getSelectedElements();
		DiagramRegistry.addPending(selectedClassifiers);
		for (int i = 0; i < selectedClassifiers.size(); i++) {
			String id = ((UClassifier) selectedClassifiers.get(i)).getId();
			UClassifier c = (UClassifier) ElementUtil.findElementOrPresentationById(
				workingDocument.getRoot(),
				id);
			DiagramRegistry.getInstance().createPresentation((UElement) c).register();
		}

		List selectedDiagrams = getSelectedDiagrams();
		DiagramRegistry.addAllToList(selectedDiagrams);
		for (int i = 0; i < selectedDiagrams.size(); i++) {
			String id = ((UDiagram) selectedDiagrams.get(i)).getId();
			UDiagram c = (UDiagram) ElementUtil.findElementOrPresentationById(
				workingDocument.getRoot(),
				id);
			modelCache.createPresentation((UElement) c).register();
		}
	}

   /**
    * Returns true only for a package, classifier or diagram that is found neither by id nor by
    * key. Every other kind returns false and is therefore never removed by
    * removeUnselectedElements.
    */
   private boolean isNotInStore(UElement origObject) {
		if(!isSpecifiedType(origObject))
			return false;

		UElement node = DiagramRegistry.findById(origObject.getId());
		if(node == null) {
			node = DiagramRegistry.findByKey(origObject.getId());
		}
		return node == null;
	}

	/** 選択された要素と同じ種類の要素のみが除去候補となる。
	 *
	 * @param object チェックする項目
	 * @return 指定された要素と同種ならtrue、否ならfalse
	 */

	private boolean isSpecifiedType(UElement object) {
		if ((object instanceof UPackage)
			|| (object instanceof UClassifier
				&& !(object instanceof UClassifierRole || object instanceof UClassifierInState))
			|| (object instanceof UDiagram)) {
			return true;
		}
		return false;
	}


	/**
	 * Always empty here, so the base command keeps no classifiers through restoreElements.
	 */
	public List getSelectedElements(){
		List selectedClassifiers = new ArrayList();
		return selectedClassifiers;
	}

	/**
	 * Always empty here; a subclass supplies the diagrams to keep.
	 */
	public List getSelectedDiagrams(){
		List selectedDiagrams = new ArrayList();

		return selectedDiagrams;

	}

}
