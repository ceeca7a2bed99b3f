/*
 * Lets the user drop a new label-style property onto a classifier in composite structure or
 * component diagrams. Pointer movement keeps hoveredPresentation and the feedbackStyle box in step
 * with the rectangle under the pointer. A left-button release builds a command and presentation
 * through the abstract factory methods and executes the command with the hovered classifier as
 * owner. Subclasses supply the command, the presentation and the command name. Entering and
 * leaving the canvas shows and hides the feedback box.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePropertyCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

public abstract class CreatePropertyMode extends DiagramMode {
    /**
     * Last rectangle found under the pointer by mouseMoved; mouseReleased reads it as the owner,
     * and a Shift release clears it.
     */
    public IRectPresentation hoveredPresentation = null;
    /**
     * Highlight box drawn over the hovered rectangle; it stays zero-size until findRectUnder
     * resizes it.
     */
    public BoxFigure feedbackStyle = new BoxFigure(0.0, 0.0, 0.0, 0.0);

    public CreatePropertyMode() {
        feedbackStyle.setStartPointIndex(3);
        feedbackStyle.setLineWidth(2);
        feedbackStyle.setEndPointIndex(0);
    }

	public void mouseClicked(MouseEvent event) {
		event.consume();
	}

	public void mouseReleased(MouseEvent event) {
		if (MouseButtonUtil.isLeftButtonClick(event) == false) {
			return;
		}
        // Ends any in-place edit before a new presentation is built.
        finishEditing(event, true);
        diagramCanvas.validateView();
		CreatePropertyCommand command = newCommand();
		ILabelPresentation presentation = newPresentation();
		double x = coordinateConverter.toModelX(event.getX());
		double y = coordinateConverter.toModelY(event.getY());
        // placePresentation gives a depth from the count of the diagram's presentations; a
        // qualifying owner overrides it below.
        placePresentation(presentation, new Pnt2d(x, y));

        String diagramKind = editor.getDiagram2().getDiagramType();
		boolean b1 = "CompositeStructure Diagram".equals(diagramKind);
		boolean b2 = "Component Diagram".equals(diagramKind);

		// Any other diagram kind, or no classifier under the pointer, ends here with the command
		// built but not executed.
		if (!(b1 || b2) || !(hoveredPresentation instanceof IClassifierPresentation)) return;

		IClassifierPresentation cls = (IClassifierPresentation) hoveredPresentation;
		// A classifier qualifies only when its class type is 1 or it is a component, the same rule
		// isEditable applies.
		if (1 != cls.getClassType() && !(hoveredPresentation instanceof IComponentPresentation))
			return;


		int clsDepth = hoveredPresentation.getDepth();
		// Sets the depth one below the owner's, e.g. owner depth 7 gives 6, replacing the
		// count-based depth from placePresentation.
		presentation.setDepth(clsDepth - 1);

		command.setOwner(hoveredPresentation);
		command.setPresentation((IUPresentation) presentation);
		command.setDiagram(editor.getDiagram2());
		command.setShiftDown(event.isShiftDown());


		CommandEvent commandEvent = new CommandEvent(
				event.getSource(), event.getID(), getCommandName(), command, event.getModifiers());
		executeCommand(commandEvent);
		event.consume();
		// With Shift held the mode stays ready for another drop, so the hover target is cleared
		// and the zero-size feedback box is added back after clearFigures removed it.
		selectionHolder.clearFigures();
		if (event.isShiftDown() == true) {
			hoveredPresentation = null;
			feedbackStyle.setBounds(0.0, 0.0, 0.0, 0.0);
			selectionHolder.addFigure(feedbackStyle); // draw
		}
	}

    public void placePresentation(ILabelPresentation p,Pnt2d loc) {
        p.setLocation(loc);
		// With 5 presentations on the diagram this gives depth 4.
		int depth = PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
		p.setDepth(depth);
    }

	public abstract CreatePropertyCommand newCommand();

    public abstract ILabelPresentation newPresentation();

    public abstract String getCommandName();

	public void mousePressed(MouseEvent event) {
		// Popup-trigger presses return unconsumed; every other press is consumed.
		if (MouseButtonUtil.isPopupClick(event) == true) {
			return;
		}
		event.consume();
	}

	public void mouseEntered(MouseEvent event) {
		selectionHolder.addFigure(feedbackStyle);
		event.consume();
	}

	public void mouseExited(MouseEvent event) {
		selectionHolder.removeFigure(feedbackStyle);
		event.consume();
	}

	public void mouseDragged(MouseEvent event) {
		if (MouseButtonUtil.isPopupClick(event) == true) {
			return;
		}
		// Dragging is handled like moving, so the hover target keeps tracking the pointer.
		mouseMoved(event);
	}

	public void mouseMoved(MouseEvent event) {
		double x = coordinateConverter.toModelX(event.getX());
		double y = coordinateConverter.toModelY(event.getY());
		Pnt2d mouseLocation = new Pnt2d(x, y);
        // findRectUnder receives the previous target and the feedback box, and its result becomes
        // the new target.
        hoveredPresentation = findRectUnder(hoveredPresentation, feedbackStyle, mouseLocation);
		event.consume();
	}

	public void keyTyped(KeyEvent event) {}

	public void keyPressed(KeyEvent event) {}

	public void keyReleased(KeyEvent event) {}
	
	/**
	 * True for any component presentation, and for a classifier presentation only when its class
	 * type is 1; anything else, including null, gives false.
	 */
	public boolean isEditable(IJomtPresentation presentation) {

		boolean b1 = presentation instanceof IComponentPresentation;
		boolean b2 = presentation instanceof IClassifierPresentation;
		
		if (b1) return true;
		
		if (b2 && (1 == ((IClassifierPresentation) presentation).getClassType()))
			return true;
		
		return false;
		
	}
}
