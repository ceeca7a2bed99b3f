/*
 * Creates a new role for the business that owns the active flowchart and links the role to the
 * selected simple state. execute needs a document, a business from getBusinessOfDiagram and a
 * state from getSelectedSimpleState, and it returns quietly if any of them is missing. The role,
 * its name and a dependency from the state to the role are then created in one transaction.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRole;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Role;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * アクティビティ図に新しい役割を作成するためのコマンドクラス。
 * 
 */
public class OpenNewRolePropertyViewCommand extends BaseCommand {

    /**
     * アクティビティ図に新しい役割を作成します。
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        if(doc == null) {
            return;            
        }
        Business business = getBusinessOfDiagram();
        if (business == null) {
            return;
        }
        USimpleState state = getSelectedSimpleState();
        if(state == null) {
            return;            
        }
        try {
            doc.startTransaction();
            SimpleRole role = new SimpleRole(doc);
            Role roleMI = role.createRole(business);
            // The name uses the project's packageNum counter and advances it: with packageNum 4
            // the role is named "role4", and the counter becomes 5.
            role.setName("role" + (AppContext.recentHistory.getCurrentProject().packageNum++));
            SimpleDependency dependency = new SimpleDependency(doc);
            dependency.createDependency(state, roleMI);
            // All three touched elements are checked for well-formedness before the commit.
            business.ensureWellFormed();
            roleMI.ensureWellFormed();
            state.ensureWellFormed();
            doc.commitTransaction();
        } catch (BadTransactionException bte) {
            MessageView.reportException(bte);
            doc.rollbackTransaction();
        }
    }

    private Business getBusinessOfDiagram() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        // A value comparison, which matches any string equal to the expected diagram type.
        if (!"Activity Diagram".equals(editor.getDiagram2().getDiagramType())) {
            return null;
        }
        UActivityDiagram diagram = (UActivityDiagram) editor.getDiagram2();
        SimpleActivityDiagram simpleDiagram = new SimpleActivityDiagram(AppContext.recentHistory.getCurrentProject().doc, diagram);
        UTaggedValue flowChart = simpleDiagram.getTaggedValue("jude.biz.flow_chart");
        // A diagram counts as a flowchart only when its "jude.biz.flow_chart" tagged value exists
        // and the value's body is exactly "true".
        if (flowChart == null) {
            return null;
        }
        if (!flowChart.getValue().getBody().equals("true")) {
            return null;
        }
        // The parent of a flowchart diagram is cast to Business.
        return (Business) simpleDiagram.getParent();
    }
    
    private USimpleState getSelectedSimpleState() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();               
        UPresentation[] pres = editor.getPresentations();
        if (pres == null || pres.length == 0) {
            return null;
        }
        // Only the first presentation counts, and it must be a simple state.
        if (!(pres[0] instanceof ISimpleStatePresentation)) {
            return null;
        }
        return (USimpleState) pres[0].getModel();
    }

}
