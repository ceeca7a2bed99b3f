/*
 * Wraps one FileChooser made through AppContext.FigureFactory and lets the caller pick a project,
 * juth, template or diagram file. The constructor starts the dialog in the user directory, sets
 * its extension settings from the default file's extension, and then preselects a file named after
 * that default. Each select method returns null when the dialog is not approved. Otherwise it
 * returns the chosen file and stores the file's parent directory back into the matching AppContext
 * path, so the next call starts there. The string "no_title" marks a project that has no file yet.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.io.File;
import java.util.List;

/**
 * プロジェクトファイルを選択するダイアログを表示して 選択されたファイルを返します。
 * 
 */
public class ProjectFileChooser implements Command {

	/** ファイル拡張子 */
	private static final String fileExtension = Project.FILE_EXTENTION
			.substring(1);

	/** ファイル拡張子 */
	private static final String fileExtensionJuth = Project.FILE_EXTENTION_JUTH
			.substring(1);

	/**
	 * ファイルダイアログ
	 */
	private FileChooser dialog;

	/**
	 * インスタンスを構築します。
	 */
	public ProjectFileChooser() {
		// With "", extractExtension returns "", so addFileFilters takes its last branch, and
		// presetDefaultFile returns without preselecting anything.
		this("");
	}

	/**
	 * インスタンスを構築します。
	 * 
	 * @param defaultFile
	 *            デフォルトファイル
	 */
	public ProjectFileChooser(String defaultFile) {
		// プロジェクトディレクトリを取得します。
		String filename = AppContext.getUserDir();

		// ファイル選択ダイアログを生成します。 
		dialog =  AppContext.FigureFactory.createFileChooser(filename,
								"Save Dialog");

		
		// ファイルフィルタを設定します。
		addFileFilters(defaultFile);

		// デフォルトファイルを設定します。
		presetDefaultFile(defaultFile);
	}

	/**
	 * デフォルトファイルをダイアログに設定します。
	 * 
	 * @param defaultFile
	 *            デフォルトファイル
	 */
	private void presetDefaultFile(final String defaultFile) {
		// ファイル名が設定されていない場合
		if (defaultFile.equals("")) {
			// An empty default means nothing is preselected.
			return;
		}

		// ファイルオブジェクトを初期化します。
		String filename = AppContext.getUserDir()
				+ File.separator + deriveFileName(defaultFile);
		// The file name is joined to the current user directory, not to the default file's own
		// directory; for a default of dir/name.x, this is the user directory plus name.
		File file = new File(filename);

		// ファイルをダイアログに設定します。
		dialog.setSelectedFile(file);
	}

	/**
	 * ファイルフィルタを設定します。
	 * 
	 * @param projectFile
	 *            プロジェクトファイル
	 */
	private void addFileFilters(final String projectFile) {
		// プロジェクトファイルの拡張子を解析します。
		String extension = extractExtension(projectFile);

		// 拡張子が設定されていない場合
		if ("no_title".equals(extension)) { //$NON-NLS-1$
			// The "no_title" sentinel contains no dot, so extractExtension returns it whole, and
			// it arrives here unchanged.
			dialog.setDefaultNameAndDir(fileExtensionJuth, "Project Files ");
			if (!ModelDocument.modelProducer.equals("J.T")) {
				dialog.setTitleAndButton(fileExtension, "Project Files ");
			}
			// 拡張子がプロジェクトファイルの拡張子の場合
		} else if (fileExtension.equals(extension)) { //$NON-NLS-1$
			dialog.setDefaultNameAndDir(fileExtensionJuth, "Project Files ");
			if (!ModelDocument.modelProducer.equals("J.T")) {
				dialog.setTitleAndButton(fileExtension, "Project Files ");
			}
			// それ以外の場合
		} else {
			// This branch makes the same two calls as the branches above, but in the opposite
			// order.
			if (!ModelDocument.modelProducer.equals("J.T")) {
				dialog.setTitleAndButton(fileExtension, "Project Files ");
			}
			dialog.setDefaultNameAndDir(fileExtensionJuth, "Project Files ");
		}
	}

	/**
	 * ファイル名を取得します。
	 * 
	 * @param projectFile
	 *            プロジェクトファイル
	 * @return ファイル名
	 */
	private String deriveFileName(String projectFile) {
		// For "no_title", the name comes from the current model: first from a diagram the model
		// owns, otherwise from the diagram of the model's first behavior, if it is an activity
		// graph or a state machine. For any other path, the name is the part between the last
		// separator and the last dot; dir/name.x gives name.
		String result = "";

		// プロジェクトファイル未設定の場合
		if ("no_title".equals(projectFile)) { //$NON-NLS-1$
			// ファイル名生成元のモデルを取得します。
			UModel model = ElementUtil.getCurrentModel();

			// モデルからダイアグラムを検索します。
			UDiagram dgm = ElementUtil
					.findDiagramOwnedBy((UPackage) model);

			// モデルにダイアグラムが存在した場合
			if (dgm != null) {
				result = dgm.getNameString();
				// モデルにダイアグラムが無かった場合
			} else {
				// Only the first behavior is looked at; with no behaviors, result stays "".
				List list = model.getBehavior();

				// 最初の振る舞いのダイアグラム名を使います。
				if (list.size() > 0) {
					Object obj = list.get(0);

					if (obj instanceof UActivityGraph) {
						dgm = ((UActivityGraph) obj).getDiagram();
					} else if (obj instanceof UStateMachine) {
						dgm = ((UStateMachine) obj).getDiagram();
					}

					result = dgm.getNameString();
				}
			}
		} else {
			result = projectFile.substring(projectFile
					.lastIndexOf(File.separator) + 1, projectFile
					.lastIndexOf("."));
		}

		return result;
	}

	/**
	 * 拡張子を取得します。
	 * 
	 * @param projectFile
	 *            プロジェクトファイル
	 * @return 拡張子
	 */
	private String extractExtension(String projectFile) {
		// lastIndexOf returns -1 when there is no dot, so the whole string comes back; dir/name.x
		// gives x, while "no_title" and "" come back unchanged.
		return projectFile.substring(projectFile.lastIndexOf(".") + 1);
	}

	/**
	 * プロジェクトファイルを選択します。
	 * 
	 * @return プロジェクトファイル
	 */
	public File selectProjectFile() {
		// ファイルが選択されなかった場合
		if (!dialog.isApproved()) {
			// No file was approved, so the stored user directory is left unchanged.
			return null;
		}

		// ファイルオブジェクトを取得します。
		File file = dialog.getSelectedFile();

		// プロジェクトディレクトリを設定します。
		AppContext.setUserDir(file.getParent());

		return file;
	}

	/**
	 * jutファイルを選択します。
	 * 
	 * @return jutファイル
	 */
	public File selectJuthFile() {
		// Unlike selectProjectFile, this method resets the extension and the starting directory on
		// each call, because the same dialog is shared with the other select methods.
		dialog.setDefaultNameAndDir(fileExtensionJuth, "Project Files ");
		// jutファイルのディレクトリを取得します。
		String filename = AppContext.getFlowchartTemplatePath();
		dialog.setCurrentDirectory(new File(filename));

		// ファイルが選択されなかった場合
		if (!dialog.isApproved()) {
			return null;
		}

		// ファイルオブジェクトを取得します。
		File file = dialog.getSelectedFile();

		// jutファイルのディレクトリを設定します。
		AppContext.setFlowchartTemplatePath(file.getParent());

		// The stored flowchart template path now points to the chosen file's folder, so the next
		// call starts there.
		return file;
	}

	/**
	 * 雛形ファイルを選択します。
	 * 
	 * @return 雛形ファイル
	 */
	public File selectTemplateFile() {
		// Same steps as selectJuthFile, but it uses the project extension and the mind-map
		// template path.
		dialog.setDefaultNameAndDir(fileExtension, "Project Files ");
		// テンプレートディレクトリを取得します。
		String filename = AppContext.getMindmapTemplatePath();
		dialog.setCurrentDirectory(new File(filename));

		// ファイルが選択されなかった場合
		if (!dialog.isApproved()) {
			return null;
		}

		// ファイルオブジェクトを取得します。
		File file = dialog.getSelectedFile();

		// テンプレートディレクトリを設定します。
		AppContext.setMindmapTemplatePath(file.getParent());

		return file;
	}

	/**
	 * Same steps as selectTemplateFile, but it reads and stores the activity template path.
	 */
	public File selectDiagramFile() {
		dialog.setDefaultNameAndDir(fileExtension, "Project Files ");
		// テンプレートディレクトリを取得します。
		String filename = AppContext.getActivityTemplatePath();
		dialog.setCurrentDirectory(new File(filename));

		// ファイルが選択されなかった場合
		if (!dialog.isApproved()) {
			return null;
		}

		// ファイルオブジェクトを取得します。
		File file = dialog.getSelectedFile();

		// テンプレートディレクトリを設定します。
		AppContext.setActivityTemplatePath(file.getParent());

		return file;
	}

	/**
	 * ファイルダイアログを取得します。
	 * 
	 * @return ファイルダイアログ
	 */
	public FileChooser getDialog() {
		// Returns the shared dialog itself, so settings a caller changes on it carry over to later
		// select calls.
		return dialog;
	}

}
