/*
 * Keeps one label figure per constraint of the owner's model element in step with a path
 * presentation, and binds and lays out the inherited stereotype labels the same way.
 * syncConstraints grows or shrinks the constraint label list to the current count, then
 * updateConstraintLabels binds label i to constraint i and its sub presentation;
 * updateConstraintTexts later fills in text, font, rectangle and visibility. Every method reads
 * the path through getOwner(), which must be a PresentationRef. The constraint list stays null
 * until an element first has constraints, so the constraint methods return early until then.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsageImp;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class PathLabelsManager extends FigureBase {

    // ////////////////////////////////////////////////////////////////////
    // Instance variables
    // ////////////////////////////////////////////////////////////////////

    private List constraintItems;

    // ////////////////////////////////////////////////////////////////////
    // Instance methods
    // ////////////////////////////////////////////////////////////////////

    public void refreshConstraints() {
        // Uses alignment 0 for any labels it has to create.
        updateConstraints(0);
    }

    public void updateConstraints(int align) {
        syncConstraints(((PresentationRef) getOwner()).getPresentation().getModel(), align);
    }

    /**
     * Counts are matched by adding or removing at the end, so existing labels keep their
     * positions: 5 labels and 3 constraints remove items 4 and 3, while 2 labels and 4 constraints
     * add two.
     */
    public void syncConstraints(UModelElement element, int align) {
        List currentConstraints = getConstraints2(element);
        if (currentConstraints.size() == 0 && constraintItems == null) {
            return; // shortcut
        }

        if (constraintItems == null) {
            constraintItems = new ArrayList(0);
        }
        int existingCount = constraintItems.size();
        if (currentConstraints.size() < existingCount) {
            for (int i = 0; i < existingCount - currentConstraints.size(); i++) {
                // Always removes the current last label, so the child removed and the list entry
                // removed are the same figure.
                removeChild((ExtensionPointFigure) constraintItems
                        .get(existingCount - 1 - i));
                constraintItems.remove(existingCount - 1 - i);
            }
        } else if (currentConstraints.size() > existingCount) {
            int count = currentConstraints.size() - existingCount;
            for (int i = 0; i < count; i++) {
                // New labels get no line width, the given alignment, padding -3, the fixed flags
                // and movability from allowsEditing.
                ActiveFigure created = AppContext.FigureFactory.createLabel();
                created.setLineWidth(0f);
                created.setAlignment(align);
                created.setPadding(-3);
                created.setFlags(getConstraintFlags());
                created.setMovable(allowsEditing());
                constraintItems.add(created);
                addChild(created);
            }
        }

        // Runs even when the count did not change, so owners are rechecked on every sync.
        updateConstraintLabels();
    }

    /**
     * Returns the flags to set for all constraint labels on this path.
     */
    public int getConstraintFlags() {
        // Same bit value as getDefaultFlags.
        return 0 | 0x40 | 0x40000000 | 4;
    }

    public boolean allowsEditing() {
        return true;
    }

    public void updateConstraintLabels() {
        if (constraintItems == null) {
            return; // shortcut
        }

        IPathPresentation presentation = (IPathPresentation) ((PresentationRef) getOwner())
                .getPresentation();
        // Pairs by index; the list comes from the same getConstraints2 call as in syncConstraints,
        // whose resizing makes the label count equal the constraint count.
        List currentConstraints = getConstraints2(presentation.getModel());
        for (int i = 0; i < constraintItems.size(); i++) {
            ActiveFigure figure = (ActiveFigure) constraintItems
                    .get(i);
            UConstraint constraint = (UConstraint) currentConstraints.get(i);
            ILabelPresentation sub = presentation
                    .getConstraintPresentation(i);
            PresentationRef ref = (PresentationRef) figure.getOwner();
            // The owner is replaced only when it is missing or points at another presentation or
            // element, so an unchanged pairing keeps its PresentationRef.
            if (ref == null || ref.getPresentation() != sub
                    || ref.getElement() != constraint) {
                figure.setOwner(new PresentationRef(constraint, sub));
            }
        }
    }

    public void updateConstraintTexts() {
        if (constraintItems == null) {
            return; // shortcut
        }

        IPathPresentation presentation = (IPathPresentation) ((PresentationRef) getOwner())
                .getPresentation();
        for (int i = 0; i < constraintItems.size(); i++) {
            ActiveFigure figure = (ActiveFigure) constraintItems
                    .get(i);
            // With constraints hidden on the path, each label is disabled and collapsed to a zero
            // rectangle, and the rest of the loop is skipped for it.
            if (!presentation.getConstraintVisibility()) {
                figure.setEnabled(false);
                figure.setBounds(0, 0, 0, 0);
                continue;
            }

            ILabelPresentation sub = presentation
                    .getConstraintPresentation(i);

            // A missing or invisible sub presentation hides only that label; its bounds are left
            // as they were.
            if (sub == null || !sub.getVisibility()) {
                figure.setEnabled(false);
                figure.setTextVisible(false);
            } else {
                figure.setWordWrap(false);
                figure.setEnabled(true);
                figure.setTextVisible(true);
                // The text is wrapped in braces while the name keeps the raw label: label x > 0
                // shows as {x > 0}.
                figure.setTextValue("{" + sub.getLabel() + "}");
                figure.setName(sub.getLabel());
                figure.setFont(sub.getFont());
                figure.setRect(sub.getRect());
            }
        }
    }

    public void setConstraintAlignment(int align) {
        if (constraintItems == null) {
            return; // shortcut
        }
        for (int i = 0; i < constraintItems.size(); i++) {
            ActiveFigure subLabel = (ActiveFigure) constraintItems
                    .get(i);
            // The value is passed to setPadding, so the alignment given at creation is not
            // touched.
            subLabel.setPadding(align);
        }
    }

    public void setConstraintStyle(int style) {
        if (constraintItems == null) {
            return; // shortcut
        }
        for (int i = 0; i < constraintItems.size(); i++) {
            ActiveFigure subLabel = (ActiveFigure) constraintItems
                    .get(i);
            // The style number goes to setShapeLineWidth for every constraint label.
            subLabel.setShapeLineWidth(style);
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // Observer implementation
    // ////////////////////////////////////////////////////////////////////

    public void update(Observable source, Object event) {

    }

    // ////////////////////////////////////////////////////////////////////
    // Presentation implementation
    // ////////////////////////////////////////////////////////////////////

    public void applyStereotypes(UModelElement element, IUPresentation sub) {
        // The element and sub arguments are not read; the path and its stereotypes come from the
        // owner, and label i is bound to stereotype i the same way updateConstraintLabels binds
        // constraints.
        IPathPresentation presentation = (IPathPresentation) ((PresentationRef) getOwner())
                .getPresentation();
        List currentStereotypes = getStereotypes2(presentation.getModel());

        for (int i = 0; i < stereotypeNodes.size(); i++) {
            ActiveFigure figure = (ActiveFigure) stereotypeNodes
                    .get(i);
            UStereotype stereotype = (UStereotype) currentStereotypes
                    .get(i);
            ILabelPresentation subPres = presentation
                    .getStereotypePresentation(i);
            PresentationRef ref = (PresentationRef) figure.getOwner();
            if (ref == null || ref.getPresentation() != subPres
                    || ref.getElement() != stereotype) {
                figure.setOwner(new PresentationRef(stereotype, subPres));
            }
        }
    }

    public int getDefaultFlags() {
        // Same bit value as getConstraintFlags.
        return 0 | 0x40 | 0x40000000 | 4;
    }

    /** Refresh the layout details of this path. */
    public void updateLayout() {
        IPathPresentation presentation = (IPathPresentation) ((PresentationRef) getOwner())
                .getPresentation();
        List currentStereotypes = getStereotypes2(presentation.getModel());

        for (int i = 0; i < stereotypeNodes.size(); i++) {
            ActiveFigure figure = (ActiveFigure) stereotypeNodes
                    .get(i);
            // Checked for each label inside the loop; when stereotypes are hidden on the path,
            // every label is disabled and given zero bounds.
            if (!presentation.isShowStereotype()) {
                figure.setEnabled(false);
                figure.setBounds(0, 0, 0, 0);
                continue;
            }

            ILabelPresentation sub = presentation
                    .getStereotypePresentation(i);
            UStereotype stereotype = (UStereotype) currentStereotypes
                    .get(i);

            if (sub == null || !sub.getVisibility()) {
                figure.setEnabled(false);
                figure.setTextVisible(false);
            } else {
                // Shown here also when the figure makes its nodes hidden at first
                // (isVisibleByDefault), as include and extend do.
                figure.setVisible(true);
                figure.setEnabled(true);
                figure.setTextVisible(true);
                // Shown as the name in double angle brackets, so include gives <<include>>, with
                // the bare name kept as the figure name.
                figure.setTextValue("<<" + stereotype.getNameString() + ">>");
                figure.setName(stereotype.getNameString());
                figure.setFont(sub.getFont());
                figure.setRect(sub.getRect());
            }
        }
    }

    /** Returns the constraints of the element. */
    public List getConstraints2(UModelElement element) {
        // Both syncConstraints and updateConstraintLabels go through this method, so they count
        // and pair against the same list.
        return element.getConstraints();
    }

    /** Returns the stereotypes, skipping a leading use or realize stereotype on usages. */
    public List getStereotypes2(UModelElement element) {
        List result = new ArrayList();
        List stereotypes = element.getStereotypes();
        for (int i = 0; i < stereotypes.size(); i++) {
            UStereotype stereotype = (UStereotype) stereotypes.get(i);
            // Only index 0 of a UUsageImp is checked: [use, trace] yields [trace], while [trace,
            // use] is kept whole; for other elements every stereotype is copied.
            if ((element instanceof UUsageImp) && (i == 0)) {
                if (("use".equals(stereotype.getNameString()))
                        || ("realize".equals(stereotype.getNameString()))) {
                    continue;
                }
            }
            result.add(stereotype);
        }
        return result;
    }
}
