/*
 * Diagram mode that creates an activity from a template on a left-click release. The release first
 * applies any active figure's edit. It then builds a CreateActivityFromTemplateCommand with the
 * click point in model coordinates, the Shift state and a column,row parameter read from the
 * active editor's toolbar. Other mouse events are consumed, popup presses and drags excepted, and
 * key events do nothing.
 */
package com.fenralia.judebiz.control.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramMode;

import com.fenralia.judebiz.control.CreateActivityFromTemplateCommand;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.GridMetrics;
import unnamed.MouseButtonUtil;

public class CreateActivityFromTemplateMode extends DiagramMode {

    public void mouseClicked(MouseEvent e) {
        e.consume();
    }

    public void mouseReleased(MouseEvent e) {
        // Only a left-button click creates an activity; other buttons return without consuming the
        // event.
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            return;
        }

        ActiveFigure fig = editor.getActiveFigure();
        // Any active figure has its edit applied and is deactivated before the new activity is
        // created.
        if (fig != null) {
            editPresentation(e, fig);
            fig.setActive(false);
            diagramCanvas.validateView();
        }
        diagramCanvas.activate();

        CreateActivityFromTemplateCommand command =
            new CreateActivityFromTemplateCommand();
        // Column comes first, then row. For example, a selection count of 2 and a first visible
        // index of 0 give 2,1.
        String pageNumber = getColumn() + "," + getRow();
        // Converted from view pixels to model coordinates before being stored on the command.
        double px = coordinateConverter.toModelX(e.getX());
        double py = coordinateConverter.toModelY(e.getY());
        command.setLocation(new Pnt2d(px, py));
        command.setShiftDown(e.isShiftDown());
        command.setParameter(pageNumber);
        CommandEvent ce =
            new CommandEvent(e.getSource(),
                e.getID(),
                "com.fenralia.judebiz.control.CreateActivityFromTemplate",
                command, e.getModifiers());
        executeCommand(ce);
        e.consume();
    }

    public void mousePressed(MouseEvent e) {
        // Popup clicks are left unconsumed; every other press is consumed.
        if (MouseButtonUtil.isPopupClick(e)) {
            return;
        }
        e.consume();
    }

    public void mouseEntered(MouseEvent e) {
        e.consume();
    }

    public void mouseExited(MouseEvent e) {
        e.consume();
    }

    public void mouseDragged(MouseEvent e) {
        if (MouseButtonUtil.isPopupClick(e)) {
            return;
        }
        e.consume();
    }

    public void mouseMoved(MouseEvent e) {
        e.consume();
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * 行は1から始まります。
     */
    private int getRow() {
        // The toolbar must be a GridMetrics, or the cast throws ClassCastException.
        return ((GridMetrics) AppContext.sessionManager.getActiveDiagramEditor().getToolBar()).getFirstVisibleIndex() + 1;
    }

    /**
     * No offset is added, unlike getRow, so a selection count of 0 gives column 0.
     */
    private int getColumn() {
        return ((GridMetrics) AppContext.sessionManager.getActiveDiagramEditor().getToolBar()).getSelectionCount();
    }
}
