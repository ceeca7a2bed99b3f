/*
 * Builds a sample collaboration diagram by running commands in sequence: a new project first, then
 * row selections in the main view model, each followed by a command that creates a class, a method
 * or a collaboration diagram, or opens its editor. Two classifier roles are then placed on that
 * diagram and joined by a link. The order matters, since each row must be selected before its
 * command runs and getCurrentDiagram reads the editor opened last.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.DiagramOption;
import unnamed.DiagramViewPanel;

public class DebugCollaborationDiagramCommand extends BaseCommand {

    /**
     * コマンド実行処理
     */
    public void execute() {
        // Diagram elements are created only after the new project exists.
        createProject();
        createDiagramElements();
    }

    /**
     * １．プロジェクトを作成する
     */
    public void createProject() {
        executeCommand("CreateNewPrj");
    }


    /**
     * ２－１．Classifier Roleを作成する
     * @param lt 位置
     */
    private IObjectPresentation createClassifierRole(Pnt2d lt) {
        // The presentation is created and positioned here, handed to the command, and returned so
        // it can serve as a link endpoint.
        CreateClassifierRoleCommand command = new CreateClassifierRoleCommand();
        IObjectPresentation pe = new ObjectPresentation();
        pe.setLocation(lt);
        pe.setDepth(1);
        command.setPresentation((IUPresentation) pe);
        command.setDiagram(getCurrentDiagram());
        executeCommand(command);
        return pe;
    }

    /**
     * クラス、操作、コミュニケーション図を作成し、リンクを作成する
     */
    private void createDiagramElements() {

        DiagramOption option = getEditorManager().getMainViewModel();
        // Each selectFirstRow call selects the row the following command works on, so these pairs
        // must stay in this order.
        option.selectFirstRow(1);
        executeCommand(new CreateClassFromPrjCommand());

        option.selectFirstRow(4);
        executeCommand(new CreateMethodFromPrjCommand());

        option.selectFirstRow(5);
        executeCommand(new CreateCollaborationDiagramFromPrjCommand());

        option.selectFirstRow(6);
        executeCommand(new OpenDiagramEditorFromPrjCommand());

        IObjectPresentation classifier1 = createClassifierRole(new Pnt2d(50.0, 80.0));
        IObjectPresentation classifier2 = createClassifierRole(new Pnt2d(250.0, 80.0));

        // The link command gets the two classifier role presentations as source and target and a
        // new link presentation, on the diagram of the active editor.
        LinkPresentation linkPe = new LinkPresentation();
        CreateLinkCommand command = new CreateLinkCommand();

        command.setSourcePresentation(classifier1);
        command.setTargetPresentation(classifier2);
        command.setPresentation(linkPe);
        command.setDiagram(getCurrentDiagram());
        executeCommand(command);
    }



    /**
     * ダイアグラムエディタを返す
     * @return ダイアグラムエディタ
     */
    public DiagramEditorView getDiagramEditor() {
        return AppContext.sessionManager.getActiveDiagramEditor();
    }

    /**
     * カレントダイアグラムを返す
     * @return カレントダイアグラム
     */
    public UDiagram getCurrentDiagram() {
        // Needs an active diagram editor, which exists here once OpenDiagramEditorFromPrjCommand
        // has run.
        return getDiagramEditor().getDiagram2();
    }

    /**
     * メインビューを返す
     * @return メインビュー
     */
    public DiagramViewPanel getEditorManager() {
        return AppContext.sessionManager.getDiagramWindow();
    }
}
