/*
 * Sets the multiplicity text of one structural feature inside a single model transaction. The
 * feature is either the model of the one target presentation or, for an association, the end
 * nearest a model-space anchor point. execute uses the injected presentations or, failing that,
 * those of the active editor, and goes on only when exactly one is present. resolveFeature maps
 * that presentation to a feature, and the string from setParameter or setMultiplicity is written
 * through the SimpleUML wrapper. A transaction failure is reported and rolled back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStructuralFeature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Point;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;

public class SetMultiplicityCommand extends BaseCommand {

    /**
     * Converts a menu parameter, where "None" in any letter case becomes the empty string. For
     * example, "none" clears the multiplicity, while "0..1" is stored unchanged.
     */
    public void setParameter(String multe) {
        if (multe.equalsIgnoreCase("None")) {
      multe="";
        }

        this.setMultiplicity(multe);
    }


    
    /**
     * Passed as is to the feature, so running execute before any setter writes null.
     */
    private String multiplicity = null;
    /**
     * Model-space point used to pick the association end. It is computed from the click point on
     * first need, then reused by later runs of the same instance.
     */
    private Pnt2d anchorPoint = null;
    private IUPresentation[] presentations;

    public void setMultiplicity(String multiplicity) {
        this.multiplicity = multiplicity;
    }

    public void execute() {
        final EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        final DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();

        // The presentations fetched here stay in the field, so a second execute on this instance
        // acts on the same targets.
        if (presentations == null && editor != null) {
            presentations = editor.getPresentations();
        }
        if ((presentations == null) || (presentations.length <= 0)) {
            return;
        }
        // A multiple selection is ignored rather than applied to each item.
        if (presentations.length != 1) {
            return;
        }

        UStructuralFeature sf = resolveFeature(presentations[0]);
        if (sf == null) {
            return;
        }

        // Points SimpleUmlUtil at the current project's store before fetching the wrapper. The
        // cast expects a SimpleStructuralFeature for any structural feature.
        SimpleUmlUtil.setEntityStore(doc);
        SimpleStructuralFeature simple = (SimpleStructuralFeature)SimpleUmlUtil.getSimpleUml(sf);

        try {
            doc.startTransaction();
            simple.setMultiplicity(multiplicity);
            doc.commitTransaction();
        } catch (BadTransactionException exception) {
            MessageView.reportException(exception);
            doc.rollbackTransaction();
        }
    }


    /**
     * For an association, IconLoader.getAssociationEnd picks the end from the anchor point and the
     * presentation's outer points. A structural feature is returned directly, and any other model
     * returns null, so execute stops.
     */
    private UStructuralFeature resolveFeature(IUPresentation p) {
        UModelElement element = p.getModel();
        if (element instanceof UAssociation) {
            UAssociation asso = (UAssociation)element;
            if (anchorPoint == null) {
                // The screen click point is converted to model coordinates through the active
                // editor's viewport.
                Point mousePoint = getClickPoint();
                CoordinateMapper coordMapper = AppContext.sessionManager.getActiveDiagramEditor().getViewport();
                double x = coordMapper.toModelX(mousePoint.x);
                double y = coordMapper.toModelY(mousePoint.y);
                anchorPoint = new Pnt2d(x, y);
            }

            Pnt2d outerPoint[] = ((IAssociationPresentation) p).getOuterPoints();
            return IconLoader.getAssociationEnd(asso, anchorPoint, outerPoint);
        } else if (element instanceof UStructuralFeature) {
            return (UStructuralFeature)element;
        } else {
            return null;
        }
    }
}
