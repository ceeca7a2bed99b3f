/*
 * Flips the navigability of one end of a binary association that is selected in the active diagram
 * editor. execute needs exactly one selected object whose presentation is a binary relation backed
 * by a UAssociation, and otherwise returns without any message. The click point is mapped from
 * view to model coordinates, and IconLoader uses it with the relation's outer points to pick the
 * association end. toggleNavigable makes the change inside one document transaction, which is
 * rolled back on BadTransactionException; any other exception is only reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

import java.awt.Point;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * This Command toggles the navigability of an AssociationEnd
 */
public class ModifyNavigableCommand extends BaseCommand {
    
    public String label = "";
    
    public void execute() {
        try{
            final DiagramEditorView view
                    = AppContext.sessionManager.getActiveDiagramEditor();
            if (view == null) {
                return;
            }
            
            Object [] objs = view.getSelectedObjects();
            
            // Zero or several selected objects leave the model unchanged, because the click point
            // can only be matched against a single relation.
            if (objs.length != 1) {
                return;
            }
            
            IBinaryRelationPresentation relPre = null;
            Object metaTarget = null;
            Object labelTarget = null;
            
            Object obj = objs[0];
            // The selection is cast without a check, so a selection that is not a PresentationRef
            // throws ClassCastException, and the outer catch reports it.
            PresentationRef pre =(PresentationRef) obj;
            IUPresentation ipre = pre.getPresentation();
            
            if (!(ipre instanceof IBinaryRelationPresentation)) {
                return;
            }
            
            relPre = (IBinaryRelationPresentation)ipre;
            UModelElement modelTarget=relPre.getModel();
            if (!(modelTarget instanceof UAssociation)) {
                return;
            }
            
            UAssociation assocTarget = (UAssociation)modelTarget;
            
            Point click=getClickPoint();
            CoordinateMapper presentationMapper=view.getViewport();
            // getClickPoint is in view coordinates, so the viewport converts both values before
            // they are compared with the relation's model-space outer points.
            double modelX = presentationMapper.toModelX(click.x);
            double modelY = presentationMapper.toModelY(click.y);
            
            UAssociationEnd assocEndTarget =IconLoader.getAssociationEnd(assocTarget,
                    new Pnt2d(modelX, modelY),
                    relPre.getOuterPoints());
            
            EntityStore doc = AppContext.sessionManager.getCurrentProject().doc;
            try {
                doc.startTransaction();
                toggleNavigable(doc,assocEndTarget);
                doc.commitTransaction();
            } catch (BadTransactionException bte) {
                MessageView.reportException(bte);
                doc.rollbackTransaction();
                
            }
        }catch(Exception ex){
            MessageView.reportException(ex);
        }
    }
    
    public void toggleNavigable(EntityStore document,UAssociationEnd assocEnd ){
        // Reads the current flag and writes its negation through a SimpleAssociationEnd wrapper
        // bound to the given document, so a navigable end becomes non-navigable and the reverse.
        // execute calls it between startTransaction and commitTransaction.
        new SimpleAssociationEnd(document,assocEnd).setNavigable( ! assocEnd.isNavigable());
    }
    
}
