/*
 * Creates an action state where the left mouse button is released. It first closes any active
 * figure, then builds an ActionStatePresentation at the model coordinates. Next it finds the
 * enclosing composite state, sets a drawing depth and runs a CreateActionState command. Subclasses
 * adjust the result through initPresentation, initCommand and getCommandName2, which do nothing
 * here. With Shift held, the command suppresses redraw and the swimlane boxes are cleared so
 * another state can be placed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateActionStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;
import unnamed.ActiveFigure;
import unnamed.PresentationUtils;
import unnamed.EntityStoreBase;
import unnamed.SwimlaneUtils;
import unnamed.MouseButtonUtil;

/**
 * アクション状態作成モード。<br>
 */
public class CreateActionStateMode extends CreateStateVertexMode {

	public void mouseReleased(MouseEvent e) {
		if (!MouseButtonUtil.isLeftButtonClick(e)) {
			return;
		}

		// An active figure is edited and deselected before the new state is created, so the canvas
		// items are reset first.
		ActiveFigure inState = editor.getActiveFigure();
		if (inState != null) {
			editPresentation(e, inState);
			inState.onSelectChanged(false);
			diagramCanvas.resetItems();
		}
		diagramCanvas.activate();

		CreateActionStateCommand command = new CreateActionStateCommand();
		IActionStatePresentation presentation = new ActionStatePresentation();
		double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
		Pnt2d location = new Pnt2d(x, y);

		//入れ子にならないようにチェック
		UStateChartDiagram diagram2 = (UStateChartDiagram)editor.getDiagram2();
		// A release outside all swimlanes is ignored, but only after the active figure was already
		// closed.
		if (diagram2 instanceof UActivityDiagram) {
			if (!SwimlaneUtils.isInsideLanes(location, (UActivityDiagram)diagram2)) {
				return;
			}
		}

		UCompositeState machineTopState = (UCompositeState)diagram2.getStateMachine().getTop();
		enclosingState = EntityStoreBase.findCompositeState(
		        diagram2,
		        location);
		presentation.setLocation(location);

		// Inside a nested composite state, the new state takes its parent's depth minus one
		// (parent depth 5 gives 4). Otherwise it takes the presentation count minus one (7
		// presentations give 6).
		if (enclosingState != null && enclosingState != machineTopState) {
			// Takes the enclosing state's first presentation and casts it to a state vertex
			// presentation.
			IStateVertexPresentation parentPresentation = (IStateVertexPresentation)enclosingState.getPresentations().get(0);
			presentation.setDepth(parentPresentation.getDepth() - 1);
		} else {
			presentation.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
		}
		initPresentation(presentation);
		command.setPresentation(presentation);
		command.setDiagram(editor.getDiagram2());
		command.setSuppressRedraw(e.isShiftDown());
		command.setParentState(enclosingState);
		// This is null unless a subclass returns a stereotype name.
		command.setStereotype(getCommandName2());
		initCommand(command);
		executeCommand(new CommandEvent(e.getSource(),
				e.getID(),
				"CreateActionState",
				command,
				e.getModifiers()));
		e.consume();
		selectionHolder.clearFigures();
		// The swimlane fields and boxes are cleared and re-added so the next placement starts
		// without a stale lane.
		if (e.isShiftDown()) {
			enclosingState = null;
			previousSwimlane = null;
			nextSwimlane = null;
			previousRect.setBounds(0d, 0d, 0d, 0d);
			selectionHolder.addFigure(previousRect);
			nextRect.setBounds(0d, 0d, 0d, 0d);
			selectionHolder.addFigure(nextRect);
		}
	}

    /**
     * Subclass hook, called after the command is set up and before it runs.
     */
    public void initCommand(CreateActionStateCommand c) {
    }

    public String getCommandName2() {
		//サブクラスでオーバーライドするため、
		//何も無いようにする。
		return null;
	}

	public void initPresentation(IJomtPresentation presentation) {
    	//サブクラスでオーバーライドするため、
    	//何も無いようにする。
    }
}
