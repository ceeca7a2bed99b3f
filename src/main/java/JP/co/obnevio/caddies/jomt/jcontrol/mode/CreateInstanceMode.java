/*
 * Base for modes that drop a labelled presentation with one left click. Subclasses supply the
 * command, the presentation and the command name. Each mouse move updates lastPresentation to the
 * box under the pointer, using the ghostRect outline. The release handler finishes any edit,
 * places the new presentation at the model point, takes its depth and container from
 * lastPresentation, and executes the command. Entering and leaving the canvas add and remove the
 * ghost outline; key events are ignored.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateInstanceCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

public abstract class CreateInstanceMode extends DiagramMode {
	public CreateInstanceMode() {
		// Configures the hover outline drawn while choosing a container: start point index 3, line
		// width 2 and corner radius 0.
		ghostRect.setStartPointIndex(3);
		ghostRect.setLineWidth(2);
		ghostRect.setCornerRadius(0);
	}

	public abstract CreateInstanceCommand createCommand();

	public abstract ILabelPresentation createPresentation();

	public abstract String getCommandName();

	public void mouseClicked(MouseEvent e) {
		e.consume();
	}

	public void mousePressed(MouseEvent e) {
		if (MouseButtonUtil.isPopupClick(e))
			return;
		e.consume();
	}

	public void mouseReleased(MouseEvent e) {
		if (!MouseButtonUtil.isLeftButtonClick(e))
			return;

		// Any in-place edit is closed before creating, so the new command does not run while a
		// text edit is still open.
		finishEditing(e, false);
		diagramCanvas.activate();
 
		CreateInstanceCommand command = createCommand();
		ILabelPresentation inst = createPresentation();
		double x = coordinateConverter.toModelX(e.getX());
		double y = coordinateConverter.toModelY(e.getY());
		placePresentation(inst, new Pnt2d(x, y));

		UDiagram dgm = editor.getDiagram2();
		// This replaces the depth set by placePresentation. With no box under the pointer, depth
		// is the diagram's presentation count minus one and there is no container. Over a box,
		// depth is that box's depth minus one and the box becomes the container, so a container at
		// depth 3 gives 2.
		if (lastPresentation == null) {
			inst.setDepth(PresentationUtils.countPresentations(dgm) - 1);
			command.setContainerPresentation((IJomtPresentation) null);
		} else {
			inst.setDepth(lastPresentation.getDepth() - 1);
			command.setContainerPresentation(lastPresentation);
		}
		command.setPresentation((IUPresentation) inst);
		command.setDiagram(editor.getDiagram2());
		command.setUpdateFlag(e.isShiftDown());
		CommandEvent event = new CommandEvent(e.getSource(), e.getID(), 
												getCommandName(), command, e.getModifiers());
		executeCommand(event);
		e.consume();
		diagramCanvas.repaintView();

		// With Shift held, the hover target is cleared and the ghost outline is reset to an empty
		// box and re-added. The next placement then has no container until a move finds one.
		if (e.isShiftDown()) {
			lastPresentation = null;
			ghostRect.setBounds(0.0, 0.0, 0.0, 0.0);
			selectionHolder.addFigure(ghostRect);
		}
	}

	public void placePresentation(ILabelPresentation instance, Pnt2d point) {
		instance.setLocation(point);
		instance.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
	}

	public void mouseEntered(MouseEvent e) {
		selectionHolder.addFigure(ghostRect);
		e.consume();
	}

	public void mouseExited(MouseEvent e) {
		selectionHolder.removeFigure(ghostRect);
		e.consume();
	}

	public void mouseDragged(MouseEvent e) {
		if (MouseButtonUtil.isPopupClick(e))
			return;
		mouseMoved(e);
	}

	/**
	 * Each move passes the previous target, the ghost outline and the model point to
	 * findRectUnder, and keeps its result for the next release.
	 */
	public void mouseMoved(MouseEvent me) {
		double x = coordinateConverter.toModelX(me.getX());
		double y = coordinateConverter.toModelY(me.getY());
		Pnt2d location = new Pnt2d(x, y);
		lastPresentation = findRectUnder(lastPresentation, ghostRect, location);
		me.consume();
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Box found under the pointer at the last move, or null; the next instance is created inside
	 * it.
	 */
	public IRectPresentation lastPresentation = null;
	public BoxFigure ghostRect = new BoxFigure(0.0, 0.0, 0.0, 0.0);
}
