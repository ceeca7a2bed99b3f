/*
 * Handles mouse and keyboard input in the project tree for business elements. A single selected
 * Organization, Business, RiskControlMatrix or flow-chart diagram gets its own context menu. A
 * RiskControlMatrix opens on double-click or Enter through BizOpenDiagramsFromPrjCommand. Enter is
 * split across two events: keyPressed marks a pending open and keyReleased performs it, with
 * matrixKeyPending carrying the state between them. Other elements and keys go to the base mode.
 */
package com.fenralia.judebiz.control.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.ProjectViewMode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Organization;
import com.fenralia.judebiz.model.RiskControlMatrix;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.ModelEditorUtils;
import unnamed.ActivityDiagramUtil;
import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.PopupMenu;

public class BizProjectViewMode extends ProjectViewMode {

    /**
     * Set only when Enter is pressed on a RiskControlMatrix, and cleared when that Enter is
     * released. While it is false, Enter releases go to the base mode.
     */
    private boolean matrixKeyPending = false;

    public void showPopupMenu(Object o, MouseEvent me) {
        // Type-specific menus appear only for exactly one selected path. refreshObservable updates
        // each menu for the chosen element before it is shown.
        if (treeController.getSelectedPaths().length == 1) {
            if (o instanceof Organization) {
                PopupMenu popup = menuBuilder.getItem("projectview.popupmenu.organization");
                menuBuilder.refreshObservable((Organization) o, popup);
                showMenu(popup, me);
            } else if (o instanceof Business) {
                PopupMenu popup = menuBuilder.getItem("projectview.popupmenu.business");
                menuBuilder.refreshObservable((Business) o, popup);
                showMenu(popup, me);
            } else if (o instanceof RiskControlMatrix) {
                PopupMenu popup = menuBuilder.getItem("projectview.popupmenu.risk_control_matrix");
                menuBuilder.refreshObservable((RiskControlMatrix) o, popup);
                showMenu(popup, me);
            } else if (o instanceof UDiagram && ActivityDiagramUtil.isFlowChart((UDiagram) o)) {
                PopupMenu popup = menuBuilder.getItem("projectview.popupmenu.flow_chart_diagram");
                menuBuilder.refreshObservable((UDiagram) o, popup);
                showMenu(popup, me);
            } else {
                super.showPopupMenu(o, me);
            }
        } else {
            // With several paths selected, the mind-map topic menu is used when allMindMapTopics
            // holds for them, and the default menu otherwise.
            if (allMindMapTopics(treeController.getSelectedPaths())) {
                showMenu(menuBuilder.getItem("projectview.popupmenu.plural_mm_topic"), me);
            } else {
                showMenu(menuBuilder.getItem("projectview.popupmenu.default"), me);
            }
        }
    }

    public void handleDoubleClick(MouseEvent e) {
        // The editor's current model decides this, not the position of the click.
        if (ModelEditorUtils.getInstance().getCurrentModel() instanceof RiskControlMatrix) {
            openMatrixFromMouse(e);
        } else {
            super.handleDoubleClick(e);
        }
    }

    public void keyPressed(KeyEvent e) {
        UModelElement element = ModelEditorUtils.getInstance().getCurrentModel();
        int key = e.getKeyCode();
        // Enter キーで図をオープン
        if (key == KeyEvent.VK_ENTER &&
            element instanceof RiskControlMatrix) {
            // super.keyPressed is skipped, so the base mode does not also act on this Enter press.
            matrixKeyPending = true;
        } else {
            super.keyPressed(e);
        }
    }

    public void keyReleased(KeyEvent e) {
        int key = e.getKeyCode();
        // Enter キーで図をオープン
        if (key == KeyEvent.VK_ENTER && matrixKeyPending) {
            // Cleared before opening, so a later Enter release does not open the matrix again.
            matrixKeyPending = false;
            openMatrixFromKey(e);
        } else {
            super.keyReleased(e);
        }
    }

    /**
     * Runs the same business-aware open command as the private helpers, so elements that are not
     * matrices still reach the base open through that command.
     */
    public void openDiagramsFromProject(KeyEvent ke) {
        String command = "BizOpenDiagramsFromPrj";
        BizOpenDiagramsFromPrjCommand openCommand =
            new BizOpenDiagramsFromPrjCommand();
        CommandEvent ce =
            new CommandEvent(ke.getSource(), ke.getID(), command, openCommand,
                ke.getModifiers());
        executeCommand(ce);
    }

    /**
     * This and openMatrixFromMouse differ only in the event they copy source, id and modifiers
     * from; each call builds a fresh command.
     */
    private void openMatrixFromKey(KeyEvent ke) {
        String command = "BizOpenDiagramsFromPrj";
        BizOpenDiagramsFromPrjCommand openCommand =
            new BizOpenDiagramsFromPrjCommand();
        CommandEvent ce =
            new CommandEvent(ke.getSource(), ke.getID(), command, openCommand,
                ke.getModifiers());
        executeCommand(ce);
    }

    private void openMatrixFromMouse(MouseEvent e) {
        String command = "BizOpenDiagramsFromPrj";
        BizOpenDiagramsFromPrjCommand openCommand =
            new BizOpenDiagramsFromPrjCommand();
        CommandEvent ce =
            new CommandEvent(e.getSource(), e.getID(), command, openCommand,
                e.getModifiers());
        executeCommand(ce);
    }
}
