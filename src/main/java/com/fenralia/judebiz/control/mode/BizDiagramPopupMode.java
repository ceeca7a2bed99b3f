/*
 * Builds context menus for diagrams and the states on them. When the diagram is a flow chart, it
 * uses flow-chart menus; otherwise it falls back to the base mode's menus. Each menu is fetched
 * from the editor by resource name and then filled from the diagram or the state's model. Option
 * items are set from the state presentation's auto-resize and visibility flags before the menu is
 * returned.
 */
package com.fenralia.judebiz.control.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramPopupMode;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import unnamed.ActivityDiagramUtil;
import unnamed.PopupMenu;

public class BizDiagramPopupMode extends DiagramPopupMode {
    public PopupMenu createDiagramPopup(UDiagram diagram) {
        PopupMenu popup;
        // A flow chart gets its own diagram menu, which placeDiagram fills for this diagram. Other
        // diagrams use the inherited menu unchanged.
        if (ActivityDiagramUtil.isFlowChart(diagram)) {
            popup = editor.getToolByName("diagramview.popupmenu.flow_chart.diagram_popup");
            editor.placeDiagram(diagram, popup);
        } else {
            popup = super.createDiagramPopup(diagram);
        }
        return popup;
    }

    /**
     * For a flow chart state that is neither an action state nor an object flow state, popup is
     * still null when it reaches addModelMenu and the menu's last step.
     */
    public PopupMenu createStatePopup(IJomtPresentation state) {
        PopupMenu popup = null;
        if (ActivityDiagramUtil.isFlowChart(state.getDiagram())) {
            if (state instanceof IActionStatePresentation) {
                popup = editor.getToolByName("diagramview.popupmenu.biz_action_state_popup");
                // Each setMenuOption call sets a named menu item from the presentation's current
                // flag.
                setMenuOption(popup,
                    "ChangeAutoResizeMode",
                    ((IActionStatePresentation) state).getAutoResize());
            } else if (state instanceof IObjectFlowStatePresentation) {
                popup = editor.getToolByName("diagramview.popupmenu.biz_object_flow_state_popup");
                IObjectFlowStatePresentation objFlowState =
                    (IObjectFlowStatePresentation) state;
                // Object flow states get three option items: auto-resize and the visibility of
                // their name and of their base.
                setMenuOption(popup,
                    "ChangeAutoResizeMode",
                    objFlowState.getAutoResize());
                setMenuOption(popup,
                    "SetNameVisibilityForObjectFlowState",
                    objFlowState.getNameVisibility());
                setMenuOption(popup,
                    "SetBaseVisibilityForObjectFlowState",
                    objFlowState.getBaseVisibility());
            }
            // Runs for every flow chart state whatever its presentation type. It casts to
            // ISimpleStatePresentation, so a presentation that is not one throws
            // ClassCastException.
            addModelMenu(state, popup);
        } else {
            popup = super.createStatePopup(state);
        }
        // As in the base mode, only a read-only diagram's menu keeps just the viewing items; the
        // hyperlink submenu is filled either way.
        if (editor.getDiagram2().isReadOnly()) {
            configureReadOnlyItems(state, popup);
        } else {
            // The state is cast to IExObservable here, so every state presentation on an editable
            // diagram must implement it.
            configureObservableMenu((IExObservable) state, popup);
        }
        return popup;
    }

    /**
     * Takes the state's model through its simple-state presentation and hands it to the editor to
     * fill the menu's model items.
     */
    private void addModelMenu(IJomtPresentation state, PopupMenu popup) {
        ISimpleStatePresentation activity = (ISimpleStatePresentation) state;
        editor.placeSimpleState((USimpleState) activity.getModel(), popup);
    }
}
