package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.util.List;

/**
 * Lays out every connected edge: a self link becomes a loop as in LinkLabelLayouter, a
 * generalization joins the facing top and bottom sides of its sub and super class (where the
 * bundled point of its group lies), and links drawn between the same two nodes are spread apart
 * so they do not cover each other. An edge whose ends are not both nodes is left as it is.
 */
public class DefaultLayoutAlgorithm extends LinkLabelLayouter {

    /**
     * @param nodeFigureOrLinkFigure the layout nodes and edges
     */
    public DefaultLayoutAlgorithm(List nodeFigureOrLinkFigure) {
        super(nodeFigureOrLinkFigure);
    }

    public void layoutLink(LinkEditor link) {
        DiagramNode source = link.getSourceFigure();
        DiagramNode target = link.getTargetFigure();
        // An edge with a missing end is left exactly as it is.
        if (source == null || target == null) {
            return;
        }

        if (source.equals(target)) {
            layoutLinkAt(link, source);
        } else if (source.getOwner() == link || target.getOwner() == link) {
            layoutGeneralization(link, source, target);
        } else {
            spreadLink(link, source, target);
        }
    }

    /**
     * Joins the bottom of the upper node to the top of the lower one, at the middle of each.
     */
    private void layoutGeneralization(LinkEditor link, DiagramNode source, DiagramNode target) {
        // The y axis grows downward. A source lying lower than the target leaves from its top side
        // (0.0), and the target is entered at its bottom (1.0).
        if (getCenterY(source) > getCenterY(target)) {
            link.setSourceRatio(0.5, 0.0);
            link.setTargetRatio(0.5, 1.0);
        } else {
            link.setSourceRatio(0.5, 1.0);
            link.setTargetRatio(0.5, 0.0);
        }
    }

    /**
     * Gives the links between the same two nodes their own end points, evenly across the node
     * sides: along x when the nodes lie more above each other than side by side, else along y.
     * A single link keeps the middle of both nodes.
     */
    private void spreadLink(LinkEditor link, DiagramNode source, DiagramNode target) {
        LinkEditor[] links = source.getPointLinks();
        int count = 0;
        int index = 0;
        // Slots follow the order of source.getPointLinks(). Only links joining this same pair are
        // counted, in either direction.
        for (int i = 0; i < links.length; i++) {
            if (joins(links[i], source, target)) {
                if (links[i] == link) {
                    index = count;
                }
                count++;
            }
        }
        if (count < 2) {
            return;
        }

        // For 3 links the ratios are 0.25, 0.5 and 0.75. An end never lands on a corner (0 or 1).
        double ratio = (index + 1.0) / (count + 1.0);
        double dx = Math.abs(getCenterX(target) - getCenterX(source));
        double dy = Math.abs(getCenterY(target) - getCenterY(source));
        // When dx equals dy, the ends are spread along y.
        if (dy > dx) {
            link.setSourceRatio(ratio, 0.5);
            link.setTargetRatio(ratio, 0.5);
        } else {
            link.setSourceRatio(0.5, ratio);
            link.setTargetRatio(0.5, ratio);
        }
    }

    /**
     * @return whether the link is drawn between the two nodes, in either direction
     */
    private boolean joins(LinkEditor link, DiagramNode a, DiagramNode b) {
        Object source = link.getSourceFigure();
        Object target = link.getTargetFigure();
        return (a.equals(source) && b.equals(target)) || (b.equals(source) && a.equals(target));
    }

    private double getCenterX(DiagramNode node) {
        Pnt2d location = node.getLocation();
        return location.x + node.getWidth() / 2;
    }

    private double getCenterY(DiagramNode node) {
        Pnt2d location = node.getLocation();
        return location.y + node.getHeight() / 2;
    }
}
