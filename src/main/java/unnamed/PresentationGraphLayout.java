package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds layout nodes and edges from a list of presentations and writes the
 * layout result back to them.
 */
public class PresentationGraphLayout {

    /**
     * Presentations to lay out.
     */
    private List presentations;

    /**
     * Layout nodes and edges, parallel to nodePresentations.
     */
    private List nodes;

    private final int defaultMargin = 1;

    private final int nodeSpacing = 2;

    private final int edgeSpacing = 2;

    private List nodePresentations = new ArrayList();

    /**
     * Groups get no layout node. They are kept apart so nodes and nodePresentations stay parallel.
     */
    private List groupPresentations = new ArrayList();

    /**
     * @param presentations presentations to lay out
     */
    public PresentationGraphLayout(List presentations) {
        // collectItems must run before linkEdges, because linkEdges finds end nodes through
        // nodePresentations, which collectItems fills.
        this.presentations = presentations;
        nodes = new ArrayList();
        collectItems();
        linkEdges();
    }


    /**
     * Runs the node layouter on all label nodes.
     */
    public void layoutNodes() {
        // Only DiagramNode entries go to the node layouter; LinkEditor edges are left out.
        List list = new ArrayList();
        // Nodes keep their order from the nodes list.
        for (int i = 0; i < nodes.size(); i++) {
            Object next = nodes.get(i);
            if (next instanceof DiagramNode) {
                list.add(next);
            }
        }

        new NodeLayouter(list).layout();
    }

    /**
     * Runs the layout algorithm on all nodes.
     */
    public void runSolver() {
        LayoutAlgorithm layoutAlgo = null;
        // The switch value is fixed at 2, so DefaultLayoutAlgorithm is always the one used.
        switch (2) {
        case 1:
            layoutAlgo = new LinkLabelLayouter(nodes);
            break;
        default:
            layoutAlgo = new DefaultLayoutAlgorithm(nodes);
            break;
        }

        layoutAlgo.layoutAll();
    }

    /**
     * Writes the node results back to the presentations and places the
     * bundled points of generalization groups.
     */
    public void applyBundledPoints() {
        // nodes and nodePresentations are parallel lists, so index i names the same item in both.
        for (int i = 0; i < nodes.size(); i++) {
            Presentation node = (Presentation) nodes.get(i);
            IUPresentation presentation = (IUPresentation) nodePresentations.get(i);
            // Every collected presentation must be an IJomtPresentation, or this cast throws
            // ClassCastException.
            node.applyPresentation((IJomtPresentation) presentation);
        }

        // Groups are placed after the node results are applied, because layoutGeneralization reads
        // locations back from the presentations.
        for (int i = 0; i < groupPresentations.size(); i++) {
            // Only presentations collected as IGeneralizationGroupPresentation are in this list.
            IGeneralizationGroupPresentation pres = (IGeneralizationGroupPresentation) groupPresentations
                    .get(i);
            layoutGeneralization(pres);
        }
    }

    /**
     * Creates nodes for labels and edges for paths; relations whose ends are
     * not in the list are skipped.
     */
    public void collectItems() {
        // Presentations that are neither labels, paths nor generalization groups get no layout
        // item.
        for (int i = 0; i < presentations.size(); i++) {
            Object presentation = presentations.get(i);

            if (presentation instanceof ILabelPresentation) {
                ILabelPresentation labelPresentation = (ILabelPresentation) presentation;
                Pnt2d location = labelPresentation.getLocation();
                double width = labelPresentation.getWidth();
                double height = labelPresentation.getHeight();

                // The node gets its own Pnt2d instance rather than holding the label's location
                // object.
                Pnt2d loc2d = new Pnt2d(location.x, location.y);
                nodes.add(new DiagramNode(loc2d, width, height));
                nodePresentations.add(labelPresentation);
            }

            else if (presentation instanceof IPathPresentation) {
                // A binary relation is skipped unless both its ends are in the list (checked with
                // contains, so by equals); other paths always get an edge.
                if (presentation instanceof IBinaryRelationPresentation) {
                    IBinaryRelationPresentation binaryRelationPresentation = (IBinaryRelationPresentation) presentation;
                    IUPresentation source = binaryRelationPresentation.getSourcePresentation();
                    IUPresentation target = binaryRelationPresentation.getTargetPresentation();

                    // A relation is skipped when either end is null or absent, since
                    // contains(null) finds no null entry in a list of presentations.
                    if (!presentations.contains(source) || !presentations.contains(target)) {
                        continue;
                    }
                }

                // Edge and presentation are added together, so both lists keep the same index.
                nodes.add(new LinkEditor());
                nodePresentations.add(presentation);
            }

            else if (presentation instanceof IGeneralizationGroupPresentation) {
                // A group gets no layout node; only its bundled point is set, in
                // applyBundledPoints.
                groupPresentations.add(presentation);
            }
        }

    }

    /**
     * Connects every edge to its end nodes.
     */
    public void linkEdges() {
        // linkEdges runs only after every node exists, so an edge can connect to a node that comes
        // later in the presentation list.
        for (int i = 0; i < nodes.size(); i++) {
            Object object = nodes.get(i);

            if (object instanceof LinkEditor) {
                LinkEditor link = (LinkEditor) object;
                linkEdge(link);
            }
        }
    }

    /**
     * Sets the end nodes of an edge from its relation presentation.
     *
     * @param edge the edge to connect
     */
    private void linkEdge(LinkEditor edge) {
        IUPresentation obj = getPresentation(edge);
        if (!(obj instanceof IBinaryRelationPresentation)) {
            ErrorReporter.reportImpossibleAction();
        }
        IBinaryRelationPresentation pres = (IBinaryRelationPresentation) obj;

        // source end
        Presentation node = this.getNode(pres.getSourcePresentation());
        // If an end has no DiagramNode, the edge stays partly or wholly unconnected. The source
        // may already be set when only the target is missing.
        if (!(node instanceof DiagramNode)) {
            return;
        }
        DiagramNode source = (DiagramNode) node;
        // The source is set before the target is looked up, so a missing target leaves an edge
        // with only its source set.
        edge.setSourceFigure(source);

        // target end
        Presentation node2 = this.getNode(pres.getTargetPresentation());
        if (!(node2 instanceof DiagramNode)) {
            return;
        }
        DiagramNode target = (DiagramNode) node2;
        edge.setTargetFigure(target);

        // Generalizations record a parent-child link instead of mutual links, and the child is
        // owned by this edge.
        if (pres instanceof IGeneralizationPresentation) {
            IGeneralizationPresentation ygpres = (IGeneralizationPresentation) pres;
            DiagramNode parent = (DiagramNode) this.getNode(ygpres.getSuperPresentation());
            DiagramNode child = (DiagramNode) this.getNode(ygpres.getSubPresentation());

            parent.addChild(child);
            child.setParent(parent);
            child.setOwner(edge);

            source.addPointLink(edge);
            target.addPointLink(edge);
        }

        else {
            // Other relations register the link on both end nodes.
            source.addLink(target);
            // Both directions are recorded, so either end node sees the other as linked.
            target.addLink(source);

            // self link
            if (source.equals(target)) {
                // Each self link takes the next value of the node's depth counter as its index and
                // is added to the node only once.
                edge.setIndex(source.incrementDepth());
                source.addPointLink(edge);
            }

            else {
                source.addPointLink(edge);
                // A link between two different nodes is added as a point link on each of them.
                target.addPointLink(edge);
            }
        }
    }

    /**
     * @param node a layout node or edge
     * @return the presentation belonging to the node
     */
    public IUPresentation getPresentation(Presentation node) {
        // indexOf compares by equals and finds the first match. For a node not in the list it
        // gives -1, and get then throws IndexOutOfBoundsException.
        int index = nodes.indexOf(node);
        return (IUPresentation) nodePresentations.get(index);
    }

    /**
     * @param targetPresentation a presentation
     * @return the layout node of the presentation, or null if there is none
     */
    public Presentation getNode(IUPresentation targetPresentation) {
        // Returns null when there is no node for the presentation.
        if (!nodePresentations.contains(targetPresentation)) {
            return null;
        }

        // indexOf returns the first presentation equal to the argument, and that index is the
        // matching node's index in nodes.
        int index = nodePresentations.indexOf(targetPresentation);
        return (Presentation) nodes.get(index);
    }

    /**
     * Places the bundled point halfway between the bottom of the super class
     * and the highest sub class.
     *
     * @param ygp the generalization group
     */
    private void layoutGeneralization(IGeneralizationGroupPresentation ygp) {
        // A group whose super presentation is not a rectangle gets no bundled point.
        IUPresentation pSuper = ygp.getSuperPresentation();
        if (!(pSuper instanceof IRectPresentation)) {
            return;
        }
        IRectPresentation p = (IRectPresentation) pSuper;

        List subs = ygp.getSharedPresentations();
        // If no sub is a rectangle, top stays Double.MAX_VALUE and the point lands far below the
        // super class.
        double top = Double.MAX_VALUE;
        for (int i = 0; i < subs.size(); i++) {
            IGeneralizationPresentation yg = (IGeneralizationPresentation) subs
                    .get(i);
            IUPresentation obj = yg.getSubPresentation();
            if (obj instanceof IRectPresentation) {
                IRectPresentation r = (IRectPresentation) obj;
                // The smallest y is the highest sub, since y grows downward.
                top = Math.min(top, r.getLocation().y);
            }
        }

        Pnt2d rect = p.getLocation();
        double width = p.getWidth();
        double height = p.getHeight();
        // Since y grows downward, the bottom edge is the top plus the height. Example: y 40 and
        // height 60 give a bottom of 100.
        double bottom = rect.y + height;

        // Example: super bottom 100 and highest sub top 160 give a middle of 130.
        double middle = (top - bottom) / 2 + bottom;

        // x is the horizontal centre of the super class.
        ygp.setBundledPoint(new Pnt2d(rect.x + width / 2, middle));
    }
}
