package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * What a figure, a tree node or the editor's selection holds: a model element, the presentation
 * that shows it on a diagram, and an optional tag that tells apart the parts of one figure
 * ("name", "lifeline", "Multiplicity", an operand index...). Either the element or the
 * presentation may be null.
 */
public class PresentationRef {

    private UElement element;

    private IUPresentation presentation;

    /**
     * Non-null only when set by the three-argument constructor, the copy constructor or setExtra.
     */
    private Object extra;

    public PresentationRef(UElement element) {
        this.element = element;
    }

    public PresentationRef(IUPresentation presentation) {
        this.presentation = presentation;
    }

    public PresentationRef(UElement element, IUPresentation presentation) {
        this.element = element;
        this.presentation = presentation;
    }

    public PresentationRef(UElement element, IUPresentation presentation, Object extra) {
        this.element = element;
        this.presentation = presentation;
        this.extra = extra;
    }

    /**
     * A copy of the given reference; callers then tag the copy for one part of the figure.
     */
    public PresentationRef(PresentationRef ref) {
        // ref must not be null. Only the three references are copied, so the setters on the copy
        // leave the original unchanged.
        this.element = ref.element;
        this.presentation = ref.presentation;
        this.extra = ref.extra;
    }

    public UElement getElement() {
        return element;
    }

    public void setElement(UElement element) {
        this.element = element;
    }

    public IUPresentation getPresentation() {
        return presentation;
    }

    public void setPresentation(IUPresentation presentation) {
        this.presentation = presentation;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * The text the figure shows: a label's text, else the presentation's display string, else the
     * element's name.
     */
    public String toString() {
        // The label check must come first, because a label presentation is also matched by the
        // null check below.
        if (presentation instanceof ILabelPresentation) {
            return ((ILabelPresentation) presentation).getLabel();
        }
        if (presentation != null) {
            return presentation.getName();
        }
        if (element instanceof UModelElement) {
            return ((UModelElement) element).getNameString();
        }
        // When element and presentation are both null, this returns the text "null".
        return String.valueOf(element);
    }
}
