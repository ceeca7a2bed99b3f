/*
 * Shows the conversion dialog for the current project and, when it is confirmed, runs either the
 * ER-to-UML command or the UML-to-ER command on the chosen elements and namespace. setParameter
 * fixes the direction beforehand. The dialog's two options are passed on only in the ER-to-UML
 * direction, as diagram inclusion and relation inclusion.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.awt.Frame;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ConvertElementDialog;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.FrameWrapper;
import unnamed.WaitCursorManager;

public class ConvertERModelCommand extends BaseCommand {
	
	/**
	 * False unless setParameter received a string that Boolean.valueOf reads as true, which is
	 * "true" in any letter case; for example "yes" gives false.
	 */
	private boolean erToUml;
	
	public void setParameter(String erToUml) {
		this.erToUml = Boolean.valueOf(erToUml);
	}
	
	public void execute() {
		try {
            Project project = AppContext.recentHistory.getCurrentProject();
            if (project == null) {
                return;
            }
            ModelDocument doc = project.doc;
			if (doc == null) {
				return;
			}
            Frame frame = (Frame) ((FrameWrapper) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
			ConvertElementDialog dialog = new ConvertElementDialog(frame, erToUml);
			dialog.setLocationRelativeTo(frame);
			dialog.setVisible(true);
			// Only a result of 1 goes on to conversion; any other value returns without changing
			// the model.
			if (dialog.getResult() != 1) {
				return;
			}
			convert(doc, dialog.getSelectedElements(), dialog.getSelectedNamespace(), dialog.isOptionChecked(),
                dialog.isSecondOptionChecked());
		} catch (Exception e) {
			MessageView.reportException(e);
		} finally {
            // Runs on every path, including the early returns and the exception path, so exit is
            // allowed again however the command ends.
            WaitCursorManager.getInstance().setExitAllowed(true);
		}
	}

    private void convert(EntityStore doc, List elements, UNamespace namespace,
			boolean includeDiagrams, boolean includeRelations) {
		if (erToUml) {
			ConvertERToUMLCommand command = new ConvertERToUMLCommand();
			command.setSelectedElements(elements);
			command.setNamespace(namespace);
			command.setIncludeDiagrams(includeDiagrams);
			command.setIncludeRelations(includeRelations);
			executeCommand(command);
		} else {
			ConvertUMLToERCommand command = new ConvertUMLToERCommand();
			command.setSelectedElements(elements);
			command.setNamespace(namespace);
			executeCommand(command);
		}
	}

}
