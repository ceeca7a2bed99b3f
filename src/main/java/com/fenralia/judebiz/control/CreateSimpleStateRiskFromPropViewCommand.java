/*
 * Picks the state for a new risk from the property view instead of the diagram selection, then
 * relies on the inherited execute.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;

import unnamed.PropertyPanel;
import unnamed.StateRiskBase;
import unnamed.AppContext;
import unnamed.DiagramEditorView;

public class CreateSimpleStateRiskFromPropViewCommand extends CreateRiskForSimpleStateCommand {
    public USimpleState findSelectedState() {
        // A preset state is returned unchanged.
        if (state != null) {
            return state;
        }

        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        if (view != null) {
            // The active diagram editor is closed before the property view's current tab is read.
            view.onClose();
        }

        PropertyPanel panel = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();

        // Only a state-risk tab yields a state; any other tab gives null, which makes execute
        // return.
        if (panel instanceof StateRiskBase) {
            return (USimpleState)panel.getModelElement();
        }
        return null;
    }
}
