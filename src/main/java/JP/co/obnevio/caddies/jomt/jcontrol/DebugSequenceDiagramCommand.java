/*
 * Builds a small sample sequence diagram by chaining other commands. It creates a project, runs
 * the class, method, sequence diagram and open-editor commands from the project view, places two
 * classifier roles and joins them with a message. Each step is delegated through executeCommand
 * and shares no state besides the application context. Roles and the message are added to whatever
 * diagram the active editor holds when getDiagram is called, so the editor has to be open before
 * they are created.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.DiagramViewPanel;
import unnamed.DiagramOption;

public class DebugSequenceDiagramCommand extends BaseCommand {
    @Override
    public void execute() {
        // The project command runs first; every later step works on whatever project and editor
        // are current once it has finished.
        createNewProject();
        createSampleSequence();
    }
    
    public void createNewProject() {
        // Looks the command up by its registered name instead of creating a command object as the
        // other steps do.
        executeCommand("CreateNewPrj");
    }
    
    /**
     * Creates one classifier role at pnt0 with a 60 by 30 box and a 300-unit lifeline, adds it to
     * the active editor's diagram, and returns the same presentation so a message can be attached
     * to it.
     */
    private IClassifierRolePresentation createClassifierRole(final Pnt2d pnt0) {
        CreateClassifierRoleCommand cmd = new CreateClassifierRoleCommand();
        IClassifierRolePresentation rolePresentation = new ClassifierRolePresentation();
        // Auto-resize stays off while the fixed width, height and lifeline length are written and
        // is switched back on after location and depth are set.
        rolePresentation.setAutoResize(false);
        rolePresentation.setWidth(60);
        rolePresentation.setHeight(30);
        rolePresentation.setLifelineLength(300);
        rolePresentation.setLocation(pnt0);
        rolePresentation.setDepth(1);
        rolePresentation.setAutoResize(true);
        
        cmd.setPresentation((IUPresentation)rolePresentation);
        cmd.setDiagram(getDiagram());
        executeCommand(cmd);
        
        return rolePresentation;
    }
    
    /**
     * Runs the project-view commands in a fixed order, then adds two roles and one message between
     * them.
     */
    private void createSampleSequence() {
        // Each create-from-project step reads the model's mode, so every setRowOffset call must come
        // before its command.
        DiagramOption mainViewModel = getProject().getMainViewModel();
        
        // JavaClass
        mainViewModel.setRowOffset(1);
        CreateClassFromPrjCommand createClassFromPrjCommand = new CreateClassFromPrjCommand();
        executeCommand(createClassFromPrjCommand);
        
        // Operation
        mainViewModel.setRowOffset(4);
        CreateMethodFromPrjCommand createMethodFromPrjCommand = new CreateMethodFromPrjCommand();
        executeCommand(createMethodFromPrjCommand);

        mainViewModel.setRowOffset(5);
        CreateSequenceDiagramFromPrjCommand createSequenceDiagramFromPrjCommand = new CreateSequenceDiagramFromPrjCommand();
        executeCommand(createSequenceDiagramFromPrjCommand);
        
        mainViewModel.setRowOffset(6);
        // createClassifierRole and the message command below both call getDiagram, which reads the
        // active diagram editor, so this step must come before them.
        OpenDiagramEditorFromPrjCommand openDiagramEditorFromPrjCommand = new OpenDiagramEditorFromPrjCommand();
        executeCommand(openDiagramEditorFromPrjCommand);
        
        // ClassifierRole 1
        Pnt2d loc1 = new Pnt2d(50.0, 30.0);
        IClassifierRolePresentation classifierRole1 = createClassifierRole(loc1);
        
        // ClassifierRole 2
        Pnt2d loc2 = new Pnt2d(250.0, 30.0);
        // Both roles share y 30 and sit 200 units apart on x (50 and 250).
        IClassifierRolePresentation classifierRole2 = createClassifierRole(loc2);

        // Message
        MessagePresentation mp = new MessagePresentation();
        CreateMessageCommand cmd = new CreateMessageCommand();
        cmd.setStartPresentation(classifierRole1);
        cmd.setEndPresentation(classifierRole2);
        cmd.setMessagePresentation(mp);
        cmd.setDiagram(getDiagram());
        
        // Each end point starts from a role's location and is shifted by (50, 100): (50, 30)
        // becomes (100, 130) and (250, 30) becomes (300, 130), giving a horizontal message at y
        // 130, inside the 300-unit lifelines.
        List pts = new ArrayList();
        Pnt2d pnt0 = new Pnt2d(loc1);
        Pnt2d pnt1 = new Pnt2d(loc2);
        pnt0.add(new Vec2d(50.0, 100.0));
        pnt1.add(new Vec2d(50.0, 100.0));
        pts.add(pnt0);
        pts.add(pnt1);
        
        cmd.setPoints(pts);
        executeCommand(cmd);
    }
    
    public DiagramEditorView getEditor() {
        return AppContext.sessionManager.getActiveDiagramEditor();
    }
    
    public UDiagram getDiagram() {
        return getEditor().getDiagram2();
    }
    
    /**
     * The diagram window's main view model is where the row offsets in createSampleSequence are
     * set.
     */
    public DiagramViewPanel getProject() {
        return AppContext.sessionManager.getDiagramWindow();
    }
}
