/*
 * Adds a qualifier attribute to an association end in one transaction. The end comes from
 * getAssociationEnd, which subclasses override to find it another way, and a null end ends the
 * command. The qualifier is a private int attribute named key followed by the project's attribute
 * counter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

public class AddQualifierCommand extends BaseCommand {

    public void execute() {

        try {
            UAssociationEnd end = getAssociationEnd();
            if(end == null)return;
            EntityStore entityStore = AppContext.recentHistory.getCurrentProject().doc;
            SimpleAssociationEnd simpleEnd = new SimpleAssociationEnd(entityStore, end);

            try {
                entityStore.startTransaction();

                SimpleAttribute simpleAttr = new SimpleAttribute(entityStore);

                // The counter is read and then incremented, so with attributeNum at 3 the
                // attribute is named key3 and the counter becomes 4.
                UAttribute attr = simpleAttr.createAttribute(JUPrimitive.INT,
                    "key" + AppContext.recentHistory.getCurrentProject().attributeNum++);
                simpleAttr.setVisibility(UVisibilityKind.PRIVATE);

                simpleEnd.addQualifier(attr);
                entityStore.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException( e);
                entityStore.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }

    }

    /**
     * Hook for subclasses; this version picks the end from the click on a selected association.
     */
    public UAssociationEnd getAssociationEnd(){

        return findSelectedAssociationEnd();
    }

    public UAssociationEnd findSelectedAssociationEnd(){
        DiagramEditorView selectedEditor =
            AppContext.sessionManager.getActiveDiagramEditor();

        Object[] obj = selectedEditor.getSelectedObjects();
        // Exactly one object must be selected, and it is cast to PresentationRef, so any other
        // type throws and is reported by execute.
        if (obj.length != 1) {
            return null;
        }
        PresentationRef p = (PresentationRef) obj[0];
        IUPresentation target_presentation = p.getPresentation();


        // The click point is converted from view to model coordinates with the editor's viewport
        // before it is matched against the association's outer points.
        CoordinateMapper mapper = selectedEditor.getViewport();
        double x = mapper.toModelX(getClickPoint().x);
        double y = mapper.toModelY(getClickPoint().y);
        Pnt2d p1 = new Pnt2d(x, y);

        Pnt2d sp = null;
        Pnt2d ep = null;
        if (target_presentation instanceof IAssociationPresentation) {
            IAssociationPresentation associationPresentation =
                (IAssociationPresentation)target_presentation;
            UAssociation assciation = (UAssociation) associationPresentation.getModel();
            // IconLoader chooses the end from the association, the model-space click point and the
            // line's outer points; a selection that is not an association yields null.
            return IconLoader.getAssociationEnd(assciation, p1,
                                                 associationPresentation.getOuterPoints());

        }
        return null;
    }
}
