/*
 * Exports the current project to an RTF file. A dialog gives the file name and the packages to
 * export. RtfUtil is then reset and filled with those packages, and the header and footer
 * reference elements are set up. An existing output file is kept as a .bak copy, and an
 * RTFConvertCommand writes the new one. Nothing happens when there is no current project or it has
 * no document.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.rtf.RTFBasicElement;
import JP.co.obnevio.caddies.jomt.rtf.RTFElementFactory;
import JP.co.obnevio.caddies.jomt.rtf.RtfUtil;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.Frame;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.FrameWrapper;
import unnamed.ExportRtfDialog;
import unnamed.WaitCursorManager;
import unnamed.MessageView;

public class ExportRTFCommand extends BaseCommand {

	public void execute() {
		try {
			Project project = AppContext.recentHistory.getCurrentProject();
			if (project == null) return;

			if (project.doc == null) return;

			// This frame is used to get parentComponent for dialogs.
			FrameWrapper holder = (FrameWrapper) AppContext.sessionManager.getProjectPane().getWrapper();
			Frame parentFrame = (Frame) holder.getComponent();

			String selectedPath = null;
			File saveFile;

			// Each pass opens the dialog with the path chosen on the previous pass, so declining
			// to overwrite lets the user change the name without retyping it.
			while (true) { // show the dialog again when the user declines overwriting.
				ExportRtfDialog dlg = new ExportRtfDialog( parentFrame
						, selectedPath );
				dlg.setLocationRelativeTo(parentFrame);
				dlg.setVisible(true);
				// Any dialog result other than 1 ends the command without writing.
				if(dlg.getResult() != 1)return;
				selectedPath = dlg.getFileName();

				// initialize RtfUtil again
				RtfUtil.clear();

				// set Selectd Package where output by Rtf
				RtfUtil.setSelectedPakcages(dlg.getSelectedPackages());
				// An empty package selection ends the command with no file written.
				if (RtfUtil.getSelectedPackages().isEmpty()) return;

				// set ReferenceElement where header and footer's reference.
				setUpReferenceElements();

				// out put setting path
				saveFile = new File(selectedPath);
				if (!saveFile.exists()) {
					break;
				}
				// YES leaves the loop to write the file, CANCEL ends the command, and any other
				// answer, such as NO, reopens the dialog.
				int result = MessageView.countEntries("app", "ask_overwrite_file.message");
				if (result == JOptionPane.YES_OPTION) {
					break;
				}
				if (result == JOptionPane.CANCEL_OPTION) {
					return;
				}
			}

			// The old file is renamed, for example report.rtf to report.rtf.bak. A previous .bak
			// is deleted first, because File.renameTo may fail on some platforms when the target
			// already exists.
			if (saveFile.exists()) {
				String bakName = saveFile + ".bak";
				File bakFile = new File(bakName);
				if (bakFile.exists()) {
					bakFile.delete();
				}
				saveFile.renameTo(bakFile);
			}
			RTFConvertCommand command = new RTFConvertCommand();
			command.setOutputFile(saveFile);
			executeCommand(command);
		} catch (Exception ex) {
			MessageView.reportException(ex);
		} finally {
			// Runs on every exit path, including the early returns, so exit is allowed again
			// however the export ends.
			WaitCursorManager.getInstance().setExitAllowed(true);
		}
	}

	/** set ReferenceElement where header and footer's reference.
	 *
	 * */
	private void setUpReferenceElements(){
		// Each selected package is turned into an RTF element by the factory; packages for which
		// the factory returns null are skipped.
		List selectedPackages = RtfUtil.getSelectedPackages();
		for( int i=0; i<selectedPackages.size(); i++){
			RTFBasicElement elem = RTFElementFactory.getRTFElement(
					(UPackage)selectedPackages.get(i) , null );
			if( elem != null ){
				elem.setUpReferenceElement();
			}
		}
	}

}
