/*
 * Opens the referred-models dialog over the project window. If the current model has a
 * "jude.referenceModels" tagged value, the user is first asked to confirm updating the referenced
 * models, and any referenced project paths that no longer exist are listed in that prompt. A zero
 * answer runs "UpdateOldReferedModel" and then shows the dialog. Any other answer ends the command
 * without showing it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.FrameWrapper;
import unnamed.ReferredFiles;
import unnamed.ReferredModelsDialog;
import unnamed.ElementUtil;

/**
 * 参照モデル管理ダイアログを開くコマンドクラス。
 * 
 */
public class OpenReferModelManagementDialogCommand extends BaseCommand {

	/**
	 * Commandを実行します。
	 * 
	 */
	public void execute() {
		if(hasReferenceModels()) {
			String[] missingFileNames = getMissingReferFiles();
			if(missingFileNames.length == 0) {
				int ret = MessageView.countInfo("app", "tell_need_update_all_refer_model.message");
				// Any answer other than 0 cancels the whole command, including the dialog, in both
				// branches.
				if(ret != 0) {
					return;
				}
			} else {
				String fileNames = formatFileList(missingFileNames);
				int ret = MessageView.countWithArg(
						"app", "tell_no_exist_refer_file.message", fileNames);
				if(ret != 0) {
					return;
				}
			}
				
			executeCommand("UpdateOldReferedModel");
		}
		JFrame frame = (JFrame) ((FrameWrapper) AppContext.sessionManager.
				getProjectPane().getWrapper()).getComponent();
		ReferredModelsDialog dialog =
				new ReferredModelsDialog(frame);
		dialog.setVisible(true);
	}

	/**
	 * Only the tag's presence matters, not its value.
	 */
	private boolean hasReferenceModels() {
		Object tagValue = SimpleModelElement.getTaggedValue(
				ElementUtil.getCurrentModel(), "jude.referenceModels");
		if(tagValue == null) return false;
		return true;
	}
	
	/**
	 * Each referenced path is resolved and kept when the resolved file does not exist; an empty
	 * array means all of them were found.
	 */
	private String[] getMissingReferFiles() {
		List<String> missingFiles = new ArrayList<String>();
		String[] projectPaths = ReferredFiles.getReferencedProjectPaths();
		for (int i = 0; i < projectPaths.length; i++) {
			if (!ReferredFiles.resolveFile(projectPaths[i]).exists()) {
				missingFiles.add(projectPaths[i]);
			}
		}		
		return missingFiles.toArray(new String[missingFiles.size()]);
	}
	
	/**
	 * Each name is preceded by a newline, so {"a","b"} becomes "\na\nb" and the list starts on its
	 * own line in the message.
	 */
	private String formatFileList(String[] fileNames) {
		StringBuffer buff = new StringBuffer();
		for(int i = 0; i < fileNames.length; i++) {
			buff.append("\n");
			buff.append(fileNames[i]);
		}
		return buff.toString();
	}
}
