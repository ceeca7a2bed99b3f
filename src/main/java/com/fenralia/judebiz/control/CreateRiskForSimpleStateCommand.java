/*
 * Adds a risk to a simple state in one document transaction, naming it from the project's package
 * counter. The state comes from the public state field or, when that is null, from
 * findSelectedState, which subclasses override to pick the state from elsewhere. Without a state
 * the command returns before any transaction is opened.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRisk;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

public class CreateRiskForSimpleStateCommand extends BaseCommand {
    /**
     * Callers may preset the state; otherwise execute fills it from findSelectedState and it stays
     * set afterwards.
     */
    public USimpleState state;

    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        try {
            if (state == null) {
                state = findSelectedState();
            }
            if (state == null) {
                return;
            }
            try {
                doc.startTransaction();

                // create Risk
                SimpleRisk simpleRisk = new SimpleRisk(doc);
                // The name is risk followed by the counter before increment, e.g. 12 gives risk12
                // and leaves 13.
                String riskName = new StringBuffer().append("risk").append(AppContext.recentHistory.getCurrentProject().packageNum++).toString();
                simpleRisk.createRisk(riskName, state);
                doc.commitTransaction();
            } catch (UMLSemanticsException e) {
                // Semantic failures are rolled back without a message.
                doc.rollbackTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (Exception otherExcept) {
            MessageView.reportException(otherExcept);
        }
    }

    public USimpleState findSelectedState() {
        // Only the first presentation from the active editor is examined; if it is not a
        // simple-state shape the result is null, whatever the later entries are.
        UPresentation[] ps = AppContext.sessionManager.getActiveDiagramEditor().getPresentations();
        if (ps == null || ps.length == 0) {
            return null;
        }
        if (ps[0] instanceof ISimpleStatePresentation) {
            // The cast relies on a simple-state shape's model being a USimpleState.
            return (USimpleState)ps[0].getModel();
        }
        return null;
    }
}
