/*
 * Runs convertPresentation on the first selected presentation of the active diagram editor, cast
 * to a label presentation, between startTransaction and commitTransaction of the current project's
 * document; any exception, a failing cast included, goes to MessageView.reportException. document
 * and diagram are read from AppContext when the command is constructed, so a project and an active
 * diagram editor must exist then.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

public class ConvertActionAndSubActivityStateCommand extends BaseCommand {

    public EntityStore document = AppContext.recentHistory.getCurrentProject().doc;
    public UDiagram diagram =
        AppContext.sessionManager
            .getActiveDiagramEditor()
            .getDiagram2();

    public void execute() {

        try {
            ILabelPresentation presentation = getSelectedPresentation();
            document.startTransaction();
            convertPresentation(presentation);
            document.commitTransaction();

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * Returns null when nothing is selected; otherwise only the first selected presentation is
     * used.
     */
    private ILabelPresentation getSelectedPresentation() {
        UPresentation[] selectedPresentations =
            AppContext.sessionManager.getActiveDiagramEditor()
                .getPresentations();
        if (selectedPresentations == null || selectedPresentations.length == 0) {
            return null;
        }
        return (ILabelPresentation) selectedPresentations[0];
    }

    public void convertPresentation(ILabelPresentation presentation) {

    }
}
