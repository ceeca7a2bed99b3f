/*
 * Exports a mindmap diagram to an RTF file by handing it to RTFConvertCommand. getMindMapDiagram
 * supplies the diagram; here it comes from the active editor, and subclasses can override it.
 * execute asks for the target path in a loop that ends when the user cancels, picks a file that
 * doesn't exist or confirms an overwrite. An existing target is renamed to a ".bak" backup before
 * the conversion runs.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.rtf.RtfUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Frame;
import java.io.File;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.ExportFileDialog;
import unnamed.MessageView;
import unnamed.FrameWrapper;
import unnamed.WaitCursorManager;

/**
 * マインドマップをRTFに変換
 * 
 * ＜処理内容＞
 * １．エクスポート先のファイルを選択
 * ２．ＲＴＦ変換されたデータ（RTFField）をクリアする
 * ３．ファイルが存在する場合は、上書きの意思確認を行う
 * ４．ＲＴＦ変換を実行（RTFConvertCommand）
 * 
 */
public class ExportMindmapRTFCommand extends BaseCommand {

	public UMindMapDiagram getMindMapDiagram() {
		DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
		if (editor != null) {
			UDiagram diagram = editor.getDiagram2();
			if (diagram instanceof UMindMapDiagram) {
				return (UMindMapDiagram) diagram;
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void execute() {
		try {
			Project project = AppContext.recentHistory.getCurrentProject();
			if (project == null) {
				return;
			}
			if (project.doc == null) {
				return;
			}

			// ＭＩＮＤＭＡＰダイアグラムが選択されていない場合はエラー
			UMindMapDiagram md = getMindMapDiagram();
			if (md == null) {
				MessageView.showError("app",
						"ask_open_mindmap_diagram_to_export_rtf.message");
				return;
			}

			// 親フレームを取得
			Frame frame = (Frame) ((FrameWrapper) AppContext.sessionManager
					.getProjectPane().getWrapper()).getComponent();

			// エクスポート選択ダイアログ初期表示
			String exportPath = null;
			// The dialog starts with the diagram's name as its path.
			if (getMindMapDiagram() != null) {
				exportPath = getMindMapDiagram().getNameString();
			}

			File file = null;

			while (true) {
				ExportFileDialog fc = new ExportFileDialog(frame, exportPath);
				fc.setLocationRelativeTo(frame);
				fc.setVisible(true);
				// Any option other than 1 means the dialog was dismissed, and the export ends.
				if (fc.getOption() != 1) {
					return;
				}
				exportPath = fc.getSelectedPath();

				RtfUtil.clear();
				file = new File(exportPath);

				if (!file.exists()) {
					break;
				}
				int option = MessageView.countEntries("app",
						"ask_overwrite_file.message");
				// 0 accepts the overwrite and 2 cancels the export; any other answer reopens the
				// dialog with the last chosen path.
				if (option == 0) {
					break;
				} else if (option == 2) {
					return;
				}
			}

			if (file.exists()) {
				String alternate_dir = file + ".bak";
				File fileBak = new File(alternate_dir);

				if (fileBak.exists()) {
					fileBak.delete();
				}

				// Moving the old file to "<name>.bak" leaves the chosen path free for the
				// converter, and any earlier backup is deleted first.
				file.renameTo(fileBak);
			}

			RTFConvertCommand rtfFieldCommand = new RTFConvertCommand();
			rtfFieldCommand.setOutputFile(file);
			rtfFieldCommand.setMindmapDiagram(md);
			executeCommand(rtfFieldCommand);

		} catch (Exception ce) {
			MessageView.reportException(ce);
		} finally {
			// Runs on every exit path, including cancellations, so the exit-allowed flag is always
			// restored.
			WaitCursorManager.getInstance().setExitAllowed(true);
		}
	}
}
