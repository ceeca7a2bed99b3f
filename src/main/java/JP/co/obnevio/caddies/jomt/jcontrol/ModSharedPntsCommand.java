/*
 * Reattaches or moves a generalization line that shares a bundled source with other lines in a
 * group. Callers set the line, the bundle point and the end coordinates, and also a new child or
 * parent presentation when reconnecting. execute then runs one transaction that reconnects the
 * child, else the parent, else just moves the ends. For ER subtype lines, a reconnection that
 * would repeat an existing supertype–subtype pair is refused before the transaction opens. A
 * BadTransactionException or UMLSemanticsException is shown to the user and the whole edit is
 * rolled back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

public class ModSharedPntsCommand extends BaseCommand {

    /**
     * The line being edited; its shared group supplies the other lines that share its source end.
     */
    private IGeneralizationPresentation generalizationPresentation;
    private IClassifierPresentation parentPresentation = null;
    private IClassifierPresentation childPresentation = null;
    /**
     * Point where the group's lines meet; execute does nothing while this or the edited line is
     * null.
     */
    private Pnt2d bundlePoint = null;
    /**
     * The source end is applied to the whole shared group, while the target end is applied only to
     * the edited line.
     */
    private double sourceEndX;
    private double sourceEndY;
    private double targetEndX;
    private double targetEndY;

    public void setGeneralizationPresentation(IGeneralizationPresentation pre) {
        generalizationPresentation = pre;
    }

    public void setParentPresentation(IClassifierPresentation pre) {
        parentPresentation = pre;
    }

    public void setChildPresentation(IClassifierPresentation pre) {
        childPresentation = pre;
    }

    public void setBundlePoint(Pnt2d point) {
        bundlePoint = point;
    }

    public void setSourceEnd(double x, double y) {
        sourceEndX = x;
        sourceEndY = y;
    }

    public void setTargetEnd(double x, double y) {
        targetEndX = x;
        targetEndY = y;
    }

    public void execute() {
        EntityStore doc =
                AppContext.recentHistory.getCurrentProject().doc;
        if (generalizationPresentation == null || bundlePoint == null) {
            return;
        }
        // Only ER subtype lines are checked for duplicates. Every presentation in their shared
        // group is cast to the ER type and tested, so one clash cancels the whole edit before any
        // transaction is opened.
        if (generalizationPresentation instanceof IERSubtypeRelationshipPresentation) {
            IGeneralizationGroupPresentation sharedGroup =
                    generalizationPresentation.getSharedGroup();
            for (int i = 0; i < sharedGroup.getSharedPresentations().size(); i++) {
                IERSubtypeRelationshipPresentation ssp =
                        (IERSubtypeRelationshipPresentation) sharedGroup.getSharedPresentations().get(i);
                if (isDuplicateRelationship(ssp)) {
                    MessageView.showError("er", "knob_bad_location.message");
                    return;
                }
            }
        }
        try {
            doc.startTransaction();
            // The child takes precedence: with both a child and a parent set, only the child is
            // reconnected.
            if (childPresentation != null) {
                reconnectChild();
            } else if (parentPresentation != null) {
                reconnectParent();
            } else {
                moveEnds();
            }
            doc.commitTransaction();
        } catch (BadTransactionException ex) {
            MessageView.reportException(ex);
            doc.rollbackTransaction();
        } catch (UMLSemanticsException ex) {
            MessageView.showError("uml", ex.getMessage());
            doc.rollbackTransaction();
        }
    }

    /**
     * Plain move with no reconnection: the edited line's target end moves alone, while the source
     * end and bundle point move for the whole group.
     */
    private void moveEnds() {
        generalizationPresentation.setTargetEnd(targetEndX, targetEndY);
        IGeneralizationGroupPresentation sharedGroup =
                generalizationPresentation.getSharedGroup();
        sharedGroup.setSourceEnd(sourceEndX, sourceEndY);
        sharedGroup.setBundledPoint(bundlePoint);
    }

    /**
     * Points only the edited line's model at the new child; other lines in the group keep their
     * children. ER relationships also get changeChild before the generic setChild, so both the ER
     * and the UML side of the link change. The well-formedness checks run last and may throw
     * UMLSemanticsException, which makes execute roll back everything done here.
     */
    private void reconnectChild() {
        UGeneralization gen =
                (UGeneralization) generalizationPresentation.getModel();
        SimpleGeneralization simpleGen =
                (SimpleGeneralization) SimpleUmlUtil.getSimpleUml(gen);
        UGeneralizableElement child =
                (UGeneralizableElement) childPresentation.getModel();
        if (simpleGen instanceof SimpleERSubtypeRelationship) {
            ((SimpleERSubtypeRelationship) simpleGen).changeChild((EREntity) child);
        }
        simpleGen.setChild(child);
        generalizationPresentation.setTargetPresentation(childPresentation);
        generalizationPresentation.setTargetEnd(targetEndX, targetEndY);
        child.ensureWellFormed();
        gen.ensureWellFormed();
    }

    /**
     * Moves the whole group to the new parent, because its lines share one source. Each line's
     * model, source presentation and source end are repointed and checked in turn, and the new
     * parent is checked once after the loop.
     */
    private void reconnectParent() {
        UGeneralizableElement parent =
                (UGeneralizableElement) parentPresentation.getModel();
        IGeneralizationGroupPresentation sharedGroup =
                generalizationPresentation.getSharedGroup();
        sharedGroup.setSourceEnd(sourceEndX, sourceEndY);
        sharedGroup.setBundledPoint(bundlePoint);
        List elements = sharedGroup.getElements();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            IGeneralizationPresentation pre =
                    (IGeneralizationPresentation) it.next();
            UGeneralization gen = (UGeneralization) pre.getModel();
            SimpleGeneralization simpleGen =
                    (SimpleGeneralization) SimpleUmlUtil.getSimpleUml(gen);
            if (simpleGen instanceof SimpleERSubtypeRelationship) {
                ((SimpleERSubtypeRelationship) simpleGen).changeParent((EREntity) parent);
            }
            simpleGen.setParent(parent);
            pre.setSourcePresentation(parentPresentation);
            pre.setSourceEnd(sourceEndX, sourceEndY);
            gen.ensureWellFormed();
        }
        parent.ensureWellFormed();
    }

    /**
     * Returns true when the reconnection would create an ER subtype pair that already exists,
     * comparing entities by identity. Example: moving the supertype end to entity P while P
     * already lists a specialization whose subtype is presen's sub entity gives true.
     */
    private boolean isDuplicateRelationship(
            IERSubtypeRelationshipPresentation presen) {
        // With both ends replaced, no duplicate check is done.
        if (parentPresentation != null && childPresentation != null) {
            return false;
        } else if (parentPresentation != null) {
            EREntity child =
                    (EREntity) presen.getSubPresentation().getModel();
            EREntity parentEntity =
                    (EREntity) parentPresentation.getModel();
            List specials = parentEntity.getSpecializations();
            for (Iterator i = specials.iterator(); i.hasNext();) {
                ERSubtypeRelationship special = (ERSubtypeRelationship) i.next();
                Object subtype = special.getSubtype();
                if (subtype == child) {
                    return true;
                }
            }
        }
        // Reached with a child set only when no parent is set; true if the new child already has a
        // generalization to presen's supertype.
        if (childPresentation != null) {
            EREntity parentEntity =
                    (EREntity) presen.getSuperPresentation().getModel();
            EREntity child =
                    (EREntity) childPresentation.getModel();
            List generals = child.getGeneralizations();
            for (Iterator i = generals.iterator(); i.hasNext();) {
                ERSubtypeRelationship general = (ERSubtypeRelationship) i.next();
                Object supertype = general.getSupertype();
                if (supertype == parentEntity) {
                    return true;
                }
            }
        }
        return false;
    }
}
