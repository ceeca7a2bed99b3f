/*
 * Base for commands that give selected diagram shapes a common size. execute checks, in order, for
 * a project document, an active editor, a diagram that is neither a mind map nor read-only, and a
 * non-empty set of presentations from the editor. It then narrows those presentations with
 * filterAlignable and hands them to the subclass's alignItems inside one transaction. The helpers
 * maxWidth and maxHeight give subclasses the target dimension. adjustLabelBounds updates ports
 * after a bounds change, and isIconStereotyped picks out action states whose stereotype shape has
 * an icon.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.ShapeDefinition;

public abstract class AlignSizeCommand extends BaseCommand {

    public AlignSizeCommand() {
    }



    /**
     * 等幅等高を行う。<BR>
     */
    public void execute() {
        // Each failed precondition returns silently. Any other exception is logged and shown to
        // the user instead of propagating; one thrown inside the transaction also rolls it back.
        try {
            // The same document is used to start, commit and roll back the transaction, so it must
            // be fetched before any changes.
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            if (doc == null) {
                return ;
            }
            DiagramEditorView diagramEditor3 = AppContext.sessionManager.getActiveDiagramEditor();
            if (diagramEditor3 == null) {
                return ;
            }
             UDiagram diagram = diagramEditor3.getDiagram2();
            // Mind-map diagrams are left to their own layout and never resized here.
            if (MindMapUtil.isMindMap(diagram)) {
                return ;
            }
            if (diagram.isReadOnly()) {
                return ;
            }
            UPresentation[] presentations = diagramEditor3.getPresentations();
            if (presentations == null || presentations.length == 0) {
                return;
            }
            try {
                // All resizes run in one transaction, so a failure part way through rolls back
                // every shape, not just the failing one.
                doc.startTransaction();

                alignItems(filterAlignable(presentations));

                doc.commitTransaction();
            } catch (RuntimeException ex) {
                ErrorReporter.debugPrint("AlignSizeCommand#execute() : exception = " + ex);
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (Exception ex) {

            ErrorReporter.debugPrint("AlignSizeCommand#execute() : exception = " + ex);
            MessageView.reportException(ex);

        }
    }



    /**
     * Receives the filtered selection and is called between startTransaction and commitTransaction.
     */
    public abstract void alignItems(Collection selectItems);



    /**
     * Returns the largest height among IRectPresentation items and ignores everything else. It
     * returns 0 for an empty collection or one with no rectangles; for heights 40 and 60 it
     * returns 60.
     */
    public double maxHeight(Collection selectItems) {
        double result = 0;
        for (Object item : selectItems) {
            if (item instanceof IRectPresentation) {
                IRectPresentation rect = (IRectPresentation) item;
                if (rect.getHeight() > result) {
                    result = rect.getHeight();
                }
            }
        }
        return result;
    }



    /**
     * Works like maxHeight but on widths: for widths 80, 120 and 100 it returns 120, and it
     * returns 0 when there is no rectangle.
     */
    public double maxWidth(Collection selectItems) {
        double result = 0;
        for (Object item : selectItems) {
            if (item instanceof IRectPresentation) {
                IRectPresentation rect = (IRectPresentation) item;
                if (rect.getWidth() > result) {
                    result = rect.getWidth();
                }
            }
        }
        return result;
    }


    /**
     * Keeps input order and accepts only these: classifiers other than components, nodes and
     * interfaces in icon status; action states; subactivity states; and object class or object
     * flow state presentations whose notation type is 0. Anything else, including an object class
     * with another notation type, is dropped.
     */
    public Collection filterAlignable(IUPresentation[] selectItems) {

        Collection result = new ArrayList();

        List ignoreClassList = new ArrayList();

        for (int i = 0; i < selectItems.length; i++) {
            if ((selectItems[i] instanceof IClassifierPresentation
                 && !(selectItems[i] instanceof IComponentPresentation)
                 && !(selectItems[i] instanceof INodePresentation)
                 && !((IClassifierPresentation) selectItems[i]).isInterfaceAndInIconStatus())
                || selectItems[i] instanceof IActionStatePresentation) {

                result.add(selectItems[i]);
            } else if (selectItems[i] instanceof IObjectClassPresentation) {
                IObjectClassPresentation ip = (IObjectClassPresentation) selectItems[i];
                if (ip.getNotationType() == 0) {
                    result.add(selectItems[i]);
                }
            } else if (selectItems[i] instanceof IObjectFlowStatePresentation) {
                IObjectFlowStatePresentation ip
                    = (IObjectFlowStatePresentation) selectItems[i];
                if (ip.getNotationType() == 0) {
                    result.add(selectItems[i]);
                }
            } else if (selectItems[i] instanceof ISubactivityStatePresentation) {
                result.add(selectItems[i]);
            }
        }
        result.removeAll(ignoreClassList);

        return result;
    }


    /**
     * Call after the label's bounds have changed, passing the bounds from before the change.
     * Classifiers and parts get their ports moved from the old bounds to the current ones, and
     * parts are also resized. Any other label is left as it is.
     */
    public void adjustLabelBounds(ILabelPresentation label, Rectangle2d oldbounds) {
        if (label instanceof IClassifierPresentation) {
            ((IClassifierPresentation)label).adjustPorts(oldbounds, label.getBoundsRect());
        } else if (label instanceof IPartPresentation) {
            ((IPartPresentation)label).adjustPorts(oldbounds, label.getBoundsRect());
            label.resize();
        }
    }



    /**
     * Returns true only for an action state whose stereotype resolves to a ShapeDefinition that
     * has an icon. A null definition, or any other presentation type, gives false.
     */
    public boolean isIconStereotyped(IUPresentation pre) {
        if (pre instanceof IActionStatePresentation) {
            IActionStatePresentation actionState = (IActionStatePresentation) pre;
            String stereoType = actionState.getStereotype();
            ShapeDefinition def = ShapeDefinition.forName(stereoType);
            if (def != null && def.hasIcon()) {
                return true;
            }
        }
        return false;
    }

}
