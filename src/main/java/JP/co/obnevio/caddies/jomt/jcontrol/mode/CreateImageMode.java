/*
 * Places an image on the diagram with one left click. On release, a figure still being edited is
 * first finished through editPresentation and made non-editable. Then createImage builds an
 * ImagePresentation at the clicked point in model coordinates and runs a CreateImageCommand. The
 * other mouse handlers only consume their events, except that popup presses and popup drags return
 * unconsumed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateImageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ImagePresentation;

import java.awt.event.MouseEvent;

import unnamed.ActiveFigure;
import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

public class CreateImageMode extends DiagramMode {
	public void mouseReleased(MouseEvent e) {
		// Only a left-button release creates an image; any other release returns without consuming
		// the event.
		if (!MouseButtonUtil.isLeftButtonClick(e))
			return;

		ActiveFigure f = editor.getActiveFigure();
		if (f != null) {
			editPresentation(e, f);
			f.setEditable(false);
			diagramCanvas.resetItems();
		}
		diagramCanvas.activate();

		createImage(e);
		e.consume();
		diagramCanvas.repaintView();
	}
	
	private void createImage(MouseEvent e) {
		CreateImageCommand command = new CreateImageCommand();
		ImagePresentation presentation = new ImagePresentation();
		double x = coordinateConverter.toModelX(e.getX());
		double y = coordinateConverter.toModelY(e.getY());
		presentation.setLocation(new Pnt2d(x, y));
		// Depth is one less than the number of presentations already on the diagram. For example,
		// 5 existing presentations give depth 4, and an empty diagram gives -1.
		presentation.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);

		command.setImagePresentation(presentation);
		command.setDiagram(editor.getDiagram2());
		command.setShiftDown(e.isShiftDown());
		CommandEvent event = new CommandEvent(e.getSource(), e.getID(),
                                              "CreateImage", command, e.getModifiers());
		executeCommand(event);	
	}
	
	public void mousePressed(MouseEvent e) {
		if (MouseButtonUtil.isPopupClick(e))
			return;
		e.consume();
	}

	public void mouseEntered(MouseEvent e) {
		e.consume();
	}

	public void mouseExited(MouseEvent e) {
		e.consume();
	}

	public void mouseDragged(MouseEvent e) {
		if (MouseButtonUtil.isPopupClick(e))
			return;
		e.consume();
	}

	public void mouseMoved(MouseEvent e) {
		e.consume();
	}
}
