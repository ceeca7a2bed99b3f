/*
 * Links an association class's classifier presentation to the path presentation of its
 * association: the class side is stored as the source and the path side as the target of a binary
 * relation. validate first checks that the diagram is registered in the document and lists this
 * presentation. It then checks that both ends present the same UAssociationClass model and reports
 * problems through the inherited error-message methods.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Observable;

import javax.swing.undo.StateEditable;

import unnamed.ModelDocument;

public class AssociationClassAnchorPresentation extends
        BinaryRelationPresentation implements  IAssociationClassAnchorPresentation {
    public static final long serialVersionUID = -2032314566210314560L;

    /**
     * The association-class side is kept as the relation's source.
     */
    public void setAssociationClassPresentation(
        IUPresentation anAssociationPresentation) {
        setSourcePresentation(anAssociationPresentation);
    }

    public IUPresentation getAssociationClassPresentation() {
        return getSourcePresentation();
    }

    /**
     * The association path is kept as the relation's target.
     */
    public void setAssociationPathPresentation(
        IAssociationPresentation anEndPresentation) {
        setTargetPresentation(anEndPresentation);
    }

    public IUPresentation getAssociationPathPresentation() {
        return getTargetPresentation();
    }

    /**
     * Ignored while invalid; otherwise the update is forwarded and observers are notified with a
     * null argument.
     */
    public void update(Observable o, Object arg) {
        if (isValid()) {
            super.update(o, null);
            notifyObservers(null);
        }
    }

    /**
     * Validate the diagram and the association class.
     *
     */
    public void validate(ModelDocument document) {
        validateDiagram(document);
        validateAssociationClass();
    }

    private void validateDiagram(ModelDocument document) {
        // Without a diagram, neither check runs.
        UDiagram diagram = getDiagram();
        if (diagram != null) {
            if (!document.containsEntity((StateEditable) diagram)) {
                entityErrorMsg(this, "diagram");
            }
            if (!diagram.getPresentations().contains(this)) {
                inverseErrorMsg(this, "diagram");
            }
        }
    }

    private void validateAssociationClass() {
    	IUPresentation classP = getAssociationClassPresentation();
        // A source that is not an IAssociationClassPresentation, null included, ends validation
        // without any message.
        if (!(classP instanceof IAssociationClassPresentation))
            return;

        IAssociationClassPresentation associationClassPresentation =
            (IAssociationClassPresentation) classP;

    	IUPresentation pathP = getTargetPresentation();
    	IUPresentation classifierP = getSourcePresentation();

        if (associationClassPresentation == null) {
            nullErrorMsg(this, "associationClassPresentation");
        }
        else if (pathP == null) {
            nullErrorMsg(this, "targetPresentation");
        }
        else {
            // classifierP is the same source presentation as classP. Both models must be that very
            // UAssociationClass object, and either mismatch reports a single inverse error.
            UModelElement ends = pathP.getModel();
            UModelElement classifier = classifierP.getModel();
            UAssociationClass model = (UAssociationClass) associationClassPresentation.getModel();
            if (model != ends || model != classifier) {
                inverseErrorMsg(this, "UAssociationClass");
            }
        }
    }

    /**
     * このクラスのデバッグ用の文字列を返す。
     *
     * @return デバッグ用の文字列
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("[AssociationClassAnchor,");
        buf.append(super.toString());
        buf.append("]");

        return buf.toString();
    }
}
