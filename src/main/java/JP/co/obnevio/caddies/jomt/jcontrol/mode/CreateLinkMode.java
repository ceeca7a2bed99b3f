/*
 * Creates a link between two object presentations. createRelation requires both endpoints to be
 * ObjectPresentation; any other pair shows an error and resets the mode. For a valid pair it
 * copies the drawn points and both end anchors onto a new LinkPresentation. It then executes a
 * "CreateLink" command carrying the source, target, diagram and Shift state. isValidTarget narrows
 * candidate targets to IObjectPresentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateLinkCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.PresentationUtils;

/**
 * 링크를 생성할 때의 동작을 정의한다
 * @see JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramMode
 */
public class CreateLinkMode extends CreateRelationMode {

    /**
     * 두 객체 사이에 링크를 생성하고,
     * CreateLinkCommand를 생성해 executeCommand()를 실행한다.
     */
    public void createRelation(MouseEvent e) {
        // The presentation is created before the check and is simply dropped when the pair is
        // rejected.
        LinkPresentation lp = new LinkPresentation();
        if (!(this.endpoints[0] instanceof ObjectPresentation)
            || !(this.endpoints[1] instanceof ObjectPresentation)) {
            MessageView.showError("uml", "invalid_object.message");
            reset();
            return;
        }

        ObjectPresentation source = (ObjectPresentation)this.endpoints[0];
        ObjectPresentation target = (ObjectPresentation)this.endpoints[1];

        // The drawn points are applied first, then the source and target anchors.
        applyPoints(lp);

        applySourceEnd(lp, source);
        applyTargetEnd(lp, target);

        // Depth is the diagram's presentation count minus one, as for the other created
        // presentations.
        lp.setDepth(PresentationUtils.countPresentations(
            editor.getDiagram2()) - 1);
        diagramCanvas.activate();

        CreateLinkCommand cmd = new CreateLinkCommand();
        cmd.setSourcePresentation(source);
        cmd.setTargetPresentation(target);
        cmd.setPresentation(lp);
        cmd.setDiagram(editor.getDiagram2());
        // The Shift state of the finishing event is handed to the command.
        cmd.setShiftDown(e.isShiftDown());
        CommandEvent cmdEvt = new CommandEvent(
            e.getSource(),
            e.getID(),
            "CreateLink",
            cmd,
            e.getModifiers());
        executeCommand(cmdEvt);
        e.consume();
    }
    
    /**
     * Uses the same class test as createRelation, so the two agree on which pairs can connect.
     */
    public boolean canConnectToPresentation() {
        if (endpoints[0] instanceof ObjectPresentation
            && endpoints[1] instanceof ObjectPresentation)
        {
            return true;
        }
        return false;
    }
    
    public int getSearchLevel() {
        return 4;
    }
    
    /**
     * Accepts any IObjectPresentation, while createRelation also requires the ObjectPresentation
     * class.
     */
    public boolean isValidTarget(IJomtPresentation target) {
        if (target instanceof IObjectPresentation) {
            return true;
        }
        return false;
    }
}
