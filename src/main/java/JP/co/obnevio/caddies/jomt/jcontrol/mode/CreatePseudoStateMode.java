/*
 * Places a new pseudo-state where the left button is released on a state chart or activity
 * diagram. Pointer movement tracks the enclosing state and the neighbouring swimlanes, shown with
 * previousRect and nextRect. On release the presentation is sized and located, then its owning
 * composite state is chosen: the state machine's top for swimlane-independent elements on activity
 * diagrams, otherwise the composite found under the point. Subclasses supply the command, the
 * presentation and the command name that drive both release and movement handling.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePseudoStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.event.MouseEvent;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.EntityStoreBase;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;
import unnamed.SwimlaneElement;
import unnamed.SwimlaneUtils;

/**
 * 生成する状態頂点の種類を限定する状態頂点生成モードの基本クラス。
 */
public abstract class CreatePseudoStateMode
    extends CreateStateVertexMode {

    /**
     * マウスボタンを離しました。
     */
    public void mouseReleased(MouseEvent event) {

        if (MouseButtonUtil.isLeftButtonClick(event) == false) {
            return;
        }

        // 生成したコンポーネントの編集を終了します。
        ActiveFigure activeFig = editor.getActiveFigure();
        // Finishes any in-place edit on the active figure and resets canvas items before the new
        // vertex is created.
        if (activeFig != null) {
            editPresentation(event, activeFig);
            activeFig.setEditable(false);
            diagramCanvas.resetItems();
        }

        diagramCanvas.validateView();

        CreatePseudoStateCommand command = newCommand();
        IPseudoStatePresentation pseudo = newPresentation();
        double x = coordinateConverter.toModelX(event.getX());
        double y = coordinateConverter.toModelY(event.getY());
        Pnt2d loc = new Pnt2d(x, y);

        UDiagram diagram = editor.getDiagram2();

        // On an activity diagram a release outside every swimlane creates nothing.
        if (diagram instanceof UActivityDiagram) {
            if (!SwimlaneUtils.isInsideLanes(loc, (UActivityDiagram) diagram)) {
                return;
            }
        }

        // Turns off auto-resize, then applies the presentation's own initial width and height and
        // the click point as its location.
        pseudo.setAutoResize(false);
        initSize(pseudo);
        pseudo.setLocation(loc);

        // The mode manager's swimlane-independent setting is copied onto presentations that are
        // swimlane elements.
        boolean isIndependent = AppContext.modeManager.isSwimlaneIndependent();

        if (pseudo instanceof SwimlaneElement) {
            ((SwimlaneElement) pseudo).setSwimlaneIndepent(isIndependent);
        }

        // Swimlane-independent elements on an activity diagram belong to the state machine's top
        // state, take the count-based depth and return early; this path skips clearFigures and the
        // Shift reset below.
        if (pseudo.getDiagram() instanceof UActivityDiagram) {
            if (pseudo instanceof SwimlaneElement) {
                if (((SwimlaneElement) pseudo).isSwimlaneIndependent()) {
                    UStateChartDiagram states = (UStateChartDiagram) editor.getDiagram2();

                    UCompositeState top = (UCompositeState)
                        states.getStateMachine().getTop();

                    int depth = PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
                    pseudo.setDepth(depth);
                    command.setPresentation(pseudo);
                    command.setDiagram(editor.getDiagram2());
                    command.setShiftDown(event.isShiftDown());
                    command.setCompositeState(top);
                    CommandEvent commandEvent = new CommandEvent(
                        event.getSource(), event.getID(),
                        getCommandName(), command, event.getModifiers());
                    executeCommand(commandEvent);
                    event.consume();
                    return;
                }
            }
        }

        UStateChartDiagram states = (UStateChartDiagram) editor.getDiagram2();
        // Otherwise the owner is the composite state that contains the point.
        UCompositeState composite = EntityStoreBase.findCompositeState(states, loc);

        // The top state uses the count-based depth, e.g. 6 presentations give depth 5; a nested
        // composite puts the vertex one below its first presentation's depth, e.g. depth 3 gives
        // 2.
        if (composite == (UCompositeState)
            states.getStateMachine().getTop()) {
            int depth = PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
            pseudo.setDepth(depth);
        } else {
            ICompositeStatePresentation cp = (ICompositeStatePresentation)
                composite.getPresentations().get(0);
            int depth = cp.getDepth() - 1;
            pseudo.setDepth(depth);
        }

        command.setPresentation(pseudo);
        command.setDiagram(editor.getDiagram2());
        command.setShiftDown(event.isShiftDown());
        command.setCompositeState(composite);
        CommandEvent commandEvent = new CommandEvent(
            event.getSource(), event.getID(),
            getCommandName(), command, event.getModifiers());
        executeCommand(commandEvent);
        selectionHolder.clearFigures();

        // With Shift held the mode stays ready for another vertex: the tracked state and swimlanes
        // are cleared and both zero-size feedback rects are re-added after clearFigures.
        if (event.isShiftDown() == true) {
            enclosingState = null;
            previousSwimlane = null;
            nextSwimlane = null;
            previousRect.setBounds(0.0, 0.0, 0.0, 0.0);
            selectionHolder.addFigure(previousRect);
            nextRect.setBounds(0.0, 0.0, 0.0, 0.0);
            selectionHolder.addFigure(nextRect);
        }

        event.consume();
    }

    public void initSize(IPseudoStatePresentation p) {
        p.setWidth(p.getInitialWidth());
        p.setHeight(p.getInitialHeight());
    }

    public abstract CreatePseudoStateCommand newCommand();

    public abstract IPseudoStatePresentation newPresentation();

    public abstract String getCommandName();

    /**
     * マウスを動かしました。
     *  CreatePseudoStateによるマウスポインタ移動時の処理
     */
    public void mouseMoved(MouseEvent event) {

        UDiagram diagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();

        boolean independent = AppContext.modeManager.isSwimlaneIndependent();
        // Hover tracking is skipped for fork and join commands on an activity diagram in
        // swimlane-independent mode; in all other cases the enclosing state and the previous and
        // next swimlanes are updated from the pointer's model position.
        boolean doit = true;

        if (diagram instanceof UActivityDiagram) {
            if (independent) {
                String mode = getCommandName();

                if ("CreateFork".equals(mode) || "CreateJoin".equals(mode)) {
                    doit = false;
                }
            }
        }

        if (doit) {
            double x = coordinateConverter.toModelX(event.getX());
            double y = coordinateConverter.toModelY(event.getY());
            Pnt2d mouseLocation = new Pnt2d(x, y);

            enclosingState = findStateUnder(
                enclosingState, previousRect, mouseLocation);
            previousSwimlane = findPreviousSwimlane(previousSwimlane, previousRect, mouseLocation);
            nextSwimlane = findNextSwimlane(nextSwimlane, nextRect, mouseLocation);
        }

        event.consume();
    }
}
