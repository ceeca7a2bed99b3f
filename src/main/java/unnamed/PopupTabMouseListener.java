/*
 * Mouse listener for a JTabbedPane that shows a popup menu when a popup event lands on a tab and
 * runs a ToolAction on a multi-click. Press, release and click events all go through the same
 * popup check, so the menu can appear on whichever of them MouseButtonUtil treats as the popup
 * event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

public class PopupTabMouseListener implements MouseListener {

    public JTabbedPane tabbedPane = null;

    public JPopupMenu popupMenu = null;

    /**
     * lastX and lastY hold the position of the last press, release or click, recorded even when no
     * menu is shown.
     */
    public int lastX;

    public int lastY;

    public ToolAction action = null;

    public PopupTabMouseListener(JTabbedPane tabbedPane, JPopupMenu popupMenu,
            ToolAction action) {

        this.tabbedPane = tabbedPane;
        this.popupMenu = popupMenu;
        this.action = action;
    }

    private void showPopupIfTriggered(MouseEvent event) {
        lastX = event.getX();
        lastY = event.getY();

        if (MouseButtonUtil.isPopupEvent(event)) {
            // indexAtLocation returns -1 away from any tab, so the menu opens only over a tab.
            if (tabbedPane.indexAtLocation(lastX, lastY) >= 0) {
                popupMenu.show(event.getComponent(), event.getX(), event
                        .getY());
            }
        }
    }

    private void fireDoubleClick(MouseEvent event) {
        if (this.action != null) {
            // The action command is the action's name, and the event id is copied from the mouse
            // event.
            ActionEvent actionEvent = new ActionEvent(event.getSource(),
                    event.getID(), this.action.getName());
            this.action.actionPerformed(actionEvent);
        }
    }

    public void mouseClicked(MouseEvent event) {

        showPopupIfTriggered(event);

        // Any click count above 1 fires, so triple clicks also run the action. A single click can
        // both show the menu and run the action.
        if (event.getClickCount() > 1) {
            fireDoubleClick(event);
        }
    }

    public void mousePressed(MouseEvent event) {
        showPopupIfTriggered(event);
    }

    public void mouseReleased(MouseEvent event) {
        showPopupIfTriggered(event);
    }

    public void mouseEntered(MouseEvent event) {
        // empty
    }

    public void mouseExited(MouseEvent event) {
        // empty
    }
}
