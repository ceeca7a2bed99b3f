package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

/**
 * An item of the automatic layout (PresentationGraphLayout): a node (DiagramNode) or an edge
 * (LinkEditor). After the layout, each item writes its result back to the presentation it was
 * built from.
 */
public abstract class Presentation {

    /**
     * Writes the layout result to the presentation. Presentations of another kind are left
     * unchanged.
     *
     * @param presentation the presentation the item was built from
     */
    public abstract void applyPresentation(IJomtPresentation presentation);
}
