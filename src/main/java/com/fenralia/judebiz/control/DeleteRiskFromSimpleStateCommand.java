/*
 * Deletes one risk attached to the simple state selected in the active diagram. setParameter
 * supplies text whose final character picks the risk by its list position. execute resolves and
 * caches the state through getSimpleState, reads the state's risks and removes the chosen one
 * inside a document transaction.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRisk;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import com.fenralia.judebiz.model.Risk;

import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * フローチャートの業務エンティティからリスクを削除するためのコマンドクラス。
 * 
 */
public class DeleteRiskFromSimpleStateCommand extends BaseCommand {
    private String riskIndexText = null;
    /**
     * Filled by execute on first use and kept afterwards, so later executions on the same instance
     * act on the same state.
     */
    private USimpleState simpleState;
    
    /**
     * リストのインデックスを判断するための文字列を設定します。
     * 末尾の一文字がリストのインデックスとして使われます。
     * 
     * @param riskIndexText リストのインデックスを判断するための文字列
     */
    public void setParameter(String riskIndexText) {
        this.riskIndexText = riskIndexText;
    }

    /**
     * フローチャートの業務エンティティからリスクを削除します。
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        try {
            if(simpleState == null) {
                simpleState = getSimpleState();
            }
            if(simpleState == null) {
                return;                
            }
            // An empty risk list ends the command before any index is parsed.
            List risks = SimpleRisk.getRisksFromSimpleState(simpleState);
            if(risks.size() == 0) {
                return;                    
            }
            // Only the last character is parsed: "risk2" gives index 2, the third risk. An index
            // past the end of the list, or a non-digit character, throws before the transaction
            // starts, and the outer catch reports it.
            Risk risk = (Risk)risks.get(Integer.parseInt(riskIndexText
                    .substring(riskIndexText.length() - 1)));
            try {
                doc.startTransaction();
                SimpleRisk simpleRisk = new SimpleRisk(doc, risk);
                simpleRisk.remove();
                doc.commitTransaction();
            } catch (UMLSemanticsException use) {
                // A UMLSemanticsException is rolled back without any message, unlike
                // BadTransactionException.
                doc.rollbackTransaction();
            } catch (BadTransactionException bte) {
                MessageView.reportException(bte);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
    
    /**
     * フローチャートの業務エンティティを返します。
     * @return フローチャートの業務エンティティ
     */
    public USimpleState getSimpleState() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();               
        UPresentation[] pres = editor.getPresentations();
        if (pres == null || pres.length == 0) {
            return null;
        }
        // Only the first selected presentation is examined; a selection led by anything other than
        // a simple state gives null.
        if (!(pres[0] instanceof ISimpleStatePresentation)) {
            return null;
        }
        return (USimpleState) pres[0].getModel();
    }    
}
