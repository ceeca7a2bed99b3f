/*
 * Creates a component where the left button is released, reusing the classifier creation mode and
 * supplying its command, presentation, command name and container check. Components, nodes and
 * node instances are accepted as containers. On release it finishes any edit, places a new
 * presentation, chooses its depth and container from parentPresentation, then executes the
 * command. With Shift held, the mode re-adds an empty preview so another component can be placed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateComponentCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

/**
 * コンポーネント作成モード。<p>
 *
 * @see ComponentPresentation
 */
public class CreateComponentMode extends CreateClassifierMode {

    /**
     * {@inheritDoc}
     */
    public CreateClassifierCommand createCommand() {
        return new CreateComponentCommand();
    }

    /**
     * {@inheritDoc}
     */
    public ILabelPresentation createPresentation() {
        return new ComponentPresentation();
    }

    /**
     * {@inheritDoc}
     */
    public String getCommandName3() {
        return "CreateComponent";
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidTarget(IJomtPresentation p) {
        if (p instanceof IComponentPresentation ||
            p instanceof INodePresentation ||
            p instanceof INodeInstancePresentation) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * マウスの位置に従ってコマンドを作成して発行します。
     *
     * @see #createCommand()
     * @see #createPresentation()
     */
    public void mouseReleased(MouseEvent e) {
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            return;
        }

        finishEditing(e, false);

        diagramCanvas.activate();

        CreateClassifierCommand command = createCommand();
        ILabelPresentation pre = createPresentation();

        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        // The release point is converted from screen to model coordinates before placement.
        placePresentation(pre, new Pnt2d(x, y));

        UDiagram diagram = editor.getDiagram2();
        // With no parent, or with a component-instance parent, the component goes in at top level
        // and its depth comes from the presentation count. Otherwise its depth is one less than
        // the parent's depth, and the parent becomes its container.
        if (parentPresentation == null) {
            pre.setDepth(PresentationUtils.countPresentations(diagram) - 1);
            command.setContainerPresentation((IJomtPresentation) null);
        } else if (parentPresentation instanceof IComponentInstancePresentation) {
            pre.setDepth(PresentationUtils.countPresentations(diagram) - 1);
            command.setContainerPresentation((IJomtPresentation) null);
        } else {
            pre.setDepth(parentPresentation.getDepth() - 1);
            command.setContainerPresentation(parentPresentation);
        }
        command.setPresentation((IUPresentation) pre);
        command.setDiagram(editor.getDiagram2());
        command.setShiftDown(e.isShiftDown());

        // The command name comes from getCommandName3, so subclasses can change the event name by
        // overriding that method.
        executeCommand(new CommandEvent(e.getSource(),
                                     e.getID(),
                                     getCommandName3(),
                                     command,
                                     e.getModifiers()));
        e.consume();

        // All figures are cleared. With Shift held, the parent is forgotten and a zero-size
        // preview is re-added, so the next target is found afresh as the mouse moves.
        selectionHolder.clearFigures();

        if (e.isShiftDown()) {
            parentPresentation = null;
            previewFigure.setBounds(0, 0, 0, 0);
            selectionHolder.addFigure(previewFigure);
        }
	}

}
