package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ClassifierFactory;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationUtils;

/**
 * 要求インターフェース（Usage）の作成コマンドクラスです。
 *
 * Creates a new interface to the left of the single rectangle presentation selected in the
 * diagram editor and joins the two with the relation of createCommand, all in one transaction.
 */
public class CreateRequiredInterfaceFromEditorCommand extends BaseCommand {

    /**
     * 種別を返します。
     * @return 0 は要求インターフェース、1 は提供インターフェース
     */
    public int getKind() {
        // Read by execute to choose the notation; 1 gives the ball (1) and any other value gives
        // the socket (3).
        return 0;
    }

    /**
     * UsagePresentationを生成します。
     *
     * @return UsagePresentation
     */
    public IDependencyPresentation createPresentation() {
        // Called by execute for the relation's presentation; it must suit the command that
        // createCommand returns.
        return new UsagePresentation();
    }

    /**
     * Usageの作成コマンドを作成します。
     *
     * @return Usageの作成コマンド
     */
    public CreateRelationCommand createCommand() {
        return new CreateUsageCommand();
    }

    /**
     * コマンドを実行します。
     */
    public void execute() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (editor == null) {
            return;
        }
        UPresentation[] presentations = editor.getPresentations();
        // Only acts on exactly one selected rectangle presentation (a classifier, port or part).
        if (presentations == null || presentations.length != 1
            || !(presentations[0] instanceof IRectPresentation)) {
            return;
        }
        IRectPresentation ownerPresentation = (IRectPresentation) presentations[0];
        UDiagram diagram = ownerPresentation.getDiagram();
        if (diagram == null) {
            return;
        }
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        try {
            doc.startTransaction();

            // The interface is placed 100 to the left of the selected presentation. A required
            // interface is drawn as a socket (notation 3), a provided one as a ball (notation 1).
            IClassifierPresentation interfacePresentation = new ClassifierPresentation();
            interfacePresentation.setLocation(new Pnt2d(ownerPresentation.getLocation().x - 100,
                ownerPresentation.getLocation().y));
            interfacePresentation.setNotationType(getKind() == 1 ? 1 : 3);
            interfacePresentation.setBodyColor(AppContext.FigureFactory.getColor("interface"));
            ClassifierFactory.applyClassifierDisplay(interfacePresentation);

            CreateClassifierCommand interfaceCommand = new CreateInterfaceCommand();
            interfaceCommand.setPresentation(interfacePresentation);
            interfaceCommand.setDiagram(diagram);
            // Both sub-commands run inside the transaction opened above, so one commit or rollback
            // covers both the interface and the relation.
            interfaceCommand.setUseTransaction(false);
            executeCommand(interfaceCommand);

            // The interface is the source end and the selected presentation the target end, as in
            // the interface creation modes.
            IDependencyPresentation relationPresentation = createPresentation();
            // One less than the presentation count at this point; with 5 presentations on the
            // diagram the depth is 4.
            relationPresentation.setDepth(PresentationUtils.countPresentations(diagram) - 1);
            CreateRelationCommand relationCommand = createCommand();
            relationCommand.setPresentation(relationPresentation);
            relationCommand.setSourcePresentation(interfacePresentation);
            relationCommand.setTargetPresentation(ownerPresentation);
            relationCommand.setDiagram(diagram);
            relationCommand.setUseTransaction(false);
            executeCommand(relationCommand);

            doc.commitTransaction();
        } catch (UMLSemanticsException e) {
            // Semantic errors are shown to the user as messages; the work done so far is undone.
            MessageView.showError("uml", e.getMessage());
            doc.rollbackTransaction();
        } catch (BadTransactionException e) {
            MessageView.reportException(e);
            doc.rollbackTransaction();
        } catch (ERException e) {
            // An ERException is rolled back without any message.
            doc.rollbackTransaction();
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
