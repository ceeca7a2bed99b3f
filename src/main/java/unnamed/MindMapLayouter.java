/*
 * Lays out mind map topics to the right and left of the diagram root in two passes. computeHeights
 * walks each side's subtree bottom-up and stores on every topic the vertical extent its branch
 * needs. layoutRootChildren then walks top-down, stacking each topic's children beside it using
 * those heights and redrawing the edge to the parent. The balanced flag is set through setBalanced
 * and cleared by layoutMap and layoutSide; it decides whether first-level topics keep their own x.
 * moveTopic and attachTopic only reparent topics and reassign sides; they do no layout.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.Iterator;
import java.util.List;

public class MindMapLayouter extends LayouterBase {

    /**
     * When true, first-level topics without a fixed horizontal position keep their x unless they
     * overlap the root.
     */
    private boolean balanced;

    public MindMapLayouter(UMindMapDiagram diagram) {
        super(diagram);
    }

    /**
     * An empty position selects both sides; heights are computed first because layout reads the
     * stored branch heights.
     */
    public void layoutMap() {
        balanced = false;
        computeHeights("");
        layoutRootChildren("");
    }

    /**
     * "left" or "right" limits both passes to that side; any other string lays out both sides.
     */
    public void layoutSide(String position) {
        balanced = false;
        computeHeights(position);
        layoutRootChildren(position);
    }

    /**
     * With both sides chosen, the right side is placed before the left.
     */
    private void layoutRootChildren(String position) {
        if (position.equals("left")) {
            layoutLeftBranch(diagram.getRoot());
        } else if (position.equals("right")) {
            layoutRightBranch(diagram.getRoot());
        } else {
            layoutRightBranch(diagram.getRoot());
            layoutLeftBranch(diagram.getRoot());
        }
    }

    /**
     * Stacks the parent's right-side children in a column centred on the parent, each child
     * centred in a slot as tall as its branch. For example, a parent at y 100 with topic height 20
     * and branch height 100 starts at y 60. A child with branch 40 and topic 20 goes to y 70, and
     * the next slot begins at 60 + 40 + vertical space. Children are recursed into right after
     * being placed, so deeper levels are laid out depth first.
     */
    private void layoutRightBranch(IMMTopicPresentation parent) {
        List list = parent.getChildren("right");
        double y = parent.getLocation().y + parent.getTopicHeight()*.5 -
            parent.getRightBranchHeight()*.5;
        // Every child on this side shares this x: the parent's right edge plus horizontal spacing.
        double x = parent.getLocation().x + parent.getTopicWidth() + MMTopicUtil.getHorizontalSpace(parent);
        // This 10-unit shift matches the 10 added to the branch height in extraHeight when the
        // boundary is visible.
        if (MMTopicUtil.isBoundaryVisible(parent)) {
            y += 10d;
        }
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            IMMTopicPresentation child = (IMMTopicPresentation) iterator.next();
            double branchY = y;
            // Moves y from the top of the slot down to where the topic itself sits, centred in its
            // branch.
            y += (child.getRightBranchHeight() - child.getTopicHeight()) * .5;
            EntityStore.markActiveModified(child);

            IMMTopicPresentation pp = child.getParent();

            // An unfixed child goes to the shared column x, except first-level children in
            // balanced mode. These keep their x, or, if they overlap the root, are pushed just
            // right of the root's rectangle.
            if (!child.getFixHorizontalPosition()) {
                if (balanced && pp.isRoot()) {
                    // The overlap test reads the child's old location, because the new y has not
                    // been applied yet.
                    if (overlapsRootRight(pp, child)) {
                        child.setLocation(new Pnt2d(
                            pp.getLocation().x + pp.getRect().width + MMTopicUtil.getHorizontalSpace(parent), y));
                    } else {
                        child.setLocation(new Pnt2d(child.getLocation().x, y));
                    }
                } else {
                    child.setLocation(new Pnt2d(x, y));
                }
            } else {
                // Fixed first-level children get the same keep-or-push rule whatever balanced is;
                // deeper fixed children still go to column x.
                if (pp.isRoot()) {
                    if (overlapsRootRight(pp, child)) {
                        child.setLocation(new Pnt2d(
                            pp.getLocation().x + pp.getRect().width + MMTopicUtil.getHorizontalSpace(parent), y));
                    } else {
                        child.setLocation(new Pnt2d(child.getLocation().x, y));
                    }
                } else {
                    child.setLocation(new Pnt2d(x, y));
                }
            }
            // Advances from branchY, not from the centred y, so the next slot starts directly
            // below this branch.
            y = branchY + child.getRightBranchHeight() + MMTopicUtil.getVerticalSpace(parent);
            updateEdge(child);
            layoutRightBranch(child);
        }
    }
    /**
     * True when p is the root, the child's y lies above p.y minus half the root height and below
     * p.y plus the full root height, and the child's x is left of the root's right edge. For a
     * root at (0,0) sized 100x40, a child at (80,10) overlaps but one at (120,10) does not.
     */
    private boolean overlapsRootRight(IMMTopicPresentation p, IMMTopicPresentation child) {
        if (p.isRoot() && child.getLocation().y > (p.getLocation().y - p.getRect().height*.5) &&
            child.getLocation().y < (p.getLocation().y + p.getRect().height) &&
            child.getLocation().x < p.getLocation().x + p.getRect().width) {
            return true;
        }
        return false;
    }
    /**
     * Same vertical band as overlapsRootRight, but the child overlaps when its right edge passes
     * the root's left x.
     */
    private boolean overlapsRootLeft(IMMTopicPresentation p, IMMTopicPresentation child) {
        if (p.isRoot() && child.getLocation().y > (p.getLocation().y - p.getRect().height*.5) &&
            child.getLocation().y < (p.getLocation().y + p.getRect().height) &&
            (child.getLocation().x + child.getRect().width > p.getLocation().x)) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of layoutRightBranch for left-side children.
     */
    private void layoutLeftBranch(IMMTopicPresentation parent) {
        List list = parent.getChildren("left");
        double y = parent.getLocation().y + parent.getTopicHeight()*.5 -
            parent.getLeftBranchHeight()*.5;
        if (MMTopicUtil.isBoundaryVisible(parent)) {
            y += 10d;
        }
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            IMMTopicPresentation child = (IMMTopicPresentation) iterator.next();
            double branchY = y;
            y += (child.getLeftBranchHeight() - child.getTopicHeight()) * .5;
            EntityStore.markActiveModified(child);
            // x is worked out per child, subtracting that child's width so right edges line up at
            // the parent's left edge minus spacing.
            double x = parent.getLocation().x - child.getTopicWidth() - MMTopicUtil.getHorizontalSpace(parent);
            IMMTopicPresentation pp = child.getParent();
            if (!child.getFixHorizontalPosition()) {
                if (balanced && pp.isRoot()) {
                    if (overlapsRootLeft(pp, child)) {
                        child.setLocation(new Pnt2d(
                            pp.getLocation().x - child.getRect().width -MMTopicUtil.getHorizontalSpace(parent), y));
                    } else {
                        child.setLocation(new Pnt2d(child.getLocation().x, y));
                    }
                } else {
                    child.setLocation(new Pnt2d(x, y));
                }
            } else {
                if (pp.isRoot()) {
                    if (overlapsRootLeft(pp, child)) {
                        child.setLocation(new Pnt2d(
                            pp.getLocation().x - child.getRect().width - MMTopicUtil.getHorizontalSpace(parent), y));
                    } else {
                        child.setLocation(new Pnt2d(child.getLocation().x, y));
                    }
                } else {
                    child.setLocation(new Pnt2d(x, y));
                }
            }
            y = branchY + child.getLeftBranchHeight() + MMTopicUtil.getVerticalSpace(parent);
            updateEdge(child);
            layoutLeftBranch(child);
        }
    }

    /**
     * Computes two edge endpoints. For right-side topics the edge runs from the parent's right
     * edge to the topic's left edge; any other position is treated as left and runs from the
     * parent's left edge to the topic's right edge. A "line" topic attaches at its bottom, others
     * at mid-height. A "line" parent gives a bottom anchor; otherwise a "spread" connection uses
     * getSpreadAnchor and any other type uses the parent's mid-height.
     */
    private void updateEdge(IMMTopicPresentation topic) {
        IMMTopicPresentation parent = topic.getParent();
        IMMEdgePresentation edgePresentation = topic.getEdge();
        EntityStore.markActiveModified(edgePresentation);
        Pnt2d pt[] = new Pnt2d[2];
        if (topic.getPosition().equals("right")) {
            if (MMTopicUtil.getShapeStyle(topic).equals("line")) {
                if (topic.getParent() != null && MMTopicUtil.getShapeStyle(topic.getParent()).equals("line")) {
                    pt[0] = new Pnt2d(parent.getLocation().x + parent.getTopicWidth(), parent.getLocation().y + parent.getTopicHeight());
                    pt[1] = new Pnt2d(topic.getLocation().x, topic.getLocation().y + topic.getTopicHeight());
                } else {
                    if (MMTopicUtil.getConnectionType(parent).equals("spread")){
                        pt[0] = getSpreadAnchor(topic);
                    } else {
                        pt[0] = new Pnt2d(parent.getLocation().x + parent.getTopicWidth(), parent.getLocation().y + parent.getTopicHeight()/2);
                    }
                    pt[1] = new Pnt2d(topic.getLocation().x, topic.getLocation().y + topic.getTopicHeight());
                }
            } else {
                if (topic.getParent() != null && MMTopicUtil.getShapeStyle(topic.getParent()).equals("line")) {
                    pt[0] = new Pnt2d(parent.getLocation().x + parent.getTopicWidth(), parent.getLocation().y + parent.getTopicHeight());
                    pt[1] = new Pnt2d(topic.getLocation().x, topic.getLocation().y + topic.getTopicHeight()/2);
                } else {
                    if (MMTopicUtil.getConnectionType(parent).equals("spread")){
                        pt[0] = getSpreadAnchor(topic);
                    } else {
                        pt[0] = new Pnt2d(parent.getLocation().x + parent.getTopicWidth(), parent.getLocation().y + parent.getTopicHeight()/2);
                    }
                    pt[1] = new Pnt2d(topic.getLocation().x, topic.getLocation().y + topic.getTopicHeight()/2);
                }
            }
        } else {
            if (MMTopicUtil.getShapeStyle(topic).equals("line")) {
                if (topic.getParent() != null && MMTopicUtil.getShapeStyle(topic.getParent()).equals("line")) {
                    pt[0] = new Pnt2d(parent.getLocation().x, parent.getLocation().y + parent.getTopicHeight());
                    pt[1] = new Pnt2d(topic.getLocation().x + topic.getTopicWidth(), topic.getLocation().y + topic.getTopicHeight());
                } else {
                    if (MMTopicUtil.getConnectionType(parent).equals("spread")){
                        pt[0] = getSpreadAnchor(topic);
                    } else {
                        pt[0] = new Pnt2d(parent.getLocation().x, parent.getLocation().y + parent.getTopicHeight()/2);
                    }
                    pt[1] = new Pnt2d(topic.getLocation().x + topic.getTopicWidth(), topic.getLocation().y + topic.getTopicHeight());
                }
            } else {
                if (topic.getParent() != null && MMTopicUtil.getShapeStyle(topic.getParent()).equals("line")) {
                    pt[0] = new Pnt2d(parent.getLocation().x, parent.getLocation().y + parent.getTopicHeight());
                    pt[1] = new Pnt2d(topic.getLocation().x + topic.getTopicWidth(), topic.getLocation().y + topic.getTopicHeight()/2);
                } else {
                    if (MMTopicUtil.getConnectionType(parent).equals("spread")){
                        pt[0] = getSpreadAnchor(topic);
                    } else {
                        pt[0] = new Pnt2d(parent.getLocation().x, parent.getLocation().y + parent.getTopicHeight()/2);
                    }
                    pt[1] = new Pnt2d(topic.getLocation().x + topic.getTopicWidth(), topic.getLocation().y + topic.getTopicHeight()/2);
                }
            }
        }

        // The points are only applied when an edge exists; both inclinations are recomputed from
        // the new endpoints.
        if (edgePresentation != null) {
            edgePresentation.setPoints(pt);
            edgePresentation.setSourceInclination(EdgeLabelPlacement.getStartPoint(edgePresentation));
            edgePresentation.setTargetInclination(EdgeLabelPlacement.getEndPoint(edgePresentation));
        }
    }

    /**
     * Builds a segment from the point getPntOnRect gives for the parent's rectangle with (0.5,
     * 0.5) to a point on the child's rectangle. The child point uses x 0 for right-side children
     * and 1 otherwise, and y 1 for "line" style and 0.5 otherwise. The anchor is what
     * findIntersection returns for that segment against the parent's rectangle.
     */
    public static Pnt2d getSpreadAnchor(IMMTopicPresentation child) {
        IMMTopicPresentation parent = child.getParent();
        Pnt2d pt[] = new Pnt2d[2];
        pt[0] = BinaryRelationPresentation.getPntOnRect(parent.getRect(), 0.5d, 0.5d);
        double x = 0;
        if (child.getPosition().equals("right")) {
            x = 0.0d;
        } else {
            x = 1.0d;
        }
        double y = 0;
        if (MMTopicUtil.getShapeStyle(child).equals("line")) {
            y = 1.0d;
        } else {
            y = 0.5d;
        }
        pt[1] = BinaryRelationPresentation.getPntOnRect(child.getRect(), x, y);
        return IconLoader.findIntersection(parent.getRect(), pt, true);
    }

    /**
     * Uses the same side selection as layoutRootChildren.
     */
    private void computeHeights(String position) {
        if (position.equals("left")) {
            computeLeftHeight(diagram.getRoot());
        } else if (position.equals("right")) {
            computeRightHeight(diagram.getRoot());
        } else {
            computeRightHeight(diagram.getRoot());
            computeLeftHeight(diagram.getRoot());
        }
    }

    /**
     * Post-order: child heights are computed before the parent sums them. Only children shown when
     * folded count, with one vertical space between each pair. For example, three shown children
     * of 30, 40 and 30 with spacing 10 give 120. The result is at least the topic's own height,
     * plus extraHeight.
     */
    private void computeRightHeight(IMMTopicPresentation parent) {
        List list = parent.getChildren("right");

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            IMMTopicPresentation child = (IMMTopicPresentation) iterator.next();
            computeRightHeight(child);
        }

        double height = 0.0;
        int c = 0;
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            IMMTopicPresentation child = (IMMTopicPresentation) iterator.next();
            if (child.isShowWithFolded()) {
                height += child.getRightBranchHeight();
                c++;
            }
        }
        if (c > 0) {
            height += MMTopicUtil.getVerticalSpace(parent) * (c - 1);
        }

        // One extra vertical space is added when the parent has exactly one child on its own
        // position side.
        if (parent.getChildren(parent.getPosition()).size() == 1) {
            height += MMTopicUtil.getVerticalSpace(parent);
        }

        double d = parent.getTopicHeight();
        parent.setRightBranchHeight(Math.max(d, height)+ extraHeight(parent));
    }
    /**
     * With a visible boundary, returns the boundary's vertical span from first to last point, plus
     * 10, minus the topic height. A span of 60 on a 20-high topic gives 50; the value is negative
     * when span plus 10 is under the topic height.
     */
    private double extraHeight(IMMTopicPresentation parent) {
        double extra = 0;
        if (MMTopicUtil.isBoundaryVisible(parent)) {
            Pnt2d bPnt[] = parent.getBoundary().getPoints();
            extra = Math.abs(bPnt[bPnt.length - 1].y - bPnt[0].y) + 10d - parent.getTopicHeight();
        }
        return extra;
    }

    /**
     * Mirror of computeRightHeight, storing left branch heights.
     */
    private void computeLeftHeight(IMMTopicPresentation parent) {
        List list = parent.getChildren("left");

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            IMMTopicPresentation child = (IMMTopicPresentation) iterator.next();
            computeLeftHeight(child);
        }

        double h = 0.0;
        int c = 0;
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            IMMTopicPresentation child = (IMMTopicPresentation) iterator.next();
            if (child.isShowWithFolded()) {
                h += child.getLeftBranchHeight();
                c++;
            }
        }
        if (c > 0) {
            h += MMTopicUtil.getVerticalSpace(parent) * (c - 1);
        }
        if (parent.getChildren(parent.getPosition()).size() == 1) {
            h += MMTopicUtil.getVerticalSpace(parent);
        }

        double d = parent.getTopicHeight();
        parent.setLeftBranchHeight(Math.max(d, h)+ extraHeight(parent));
    }

    /**
     * The root cannot be moved. The topic leaves its old parent, loses its fixed horizontal
     * position, joins the new parent, and its edge is redirected. Under a non-root parent the
     * whole subtree takes the parent's side; under the root the side is unchanged.
     */
    public void moveTopic(IMMTopicPresentation source, IMMTopicPresentation parent) {
        if (!source.isRoot()) {
            IMMTopicPresentation op = source.getParent();
            EntityStore.markActiveModified(op);
            op.removeChildren(source);

            EntityStore.markActiveModified(source);
            source.setFixHorizontalPosition(false);
            source.setParent(parent);

            EntityStore.markActiveModified(parent);
            parent.addChildren(source);
            IMMEdgePresentation edgePresentation = source.getEdge();
            EntityStore.markActiveModified(edgePresentation);
            edgePresentation.setParentTopic(parent);
            if (!parent.isRoot()) {
                setSide(source, parent.getPosition());
            }
        }
    }

    /**
     * Marks and sets the side on the topic and recursively on every descendant.
     */
    private void setSide(IMMTopicPresentation source, String side) {
        EntityStore.markActiveModified(source);
        source.setPosition(side);
        List children = source.getChildren();
        for (int i = 0; i < children.size(); i++) {
            setSide((IMMTopicPresentation)children.get(i), side);
        }
    }

    /**
     * Lays out the topic's children on its own side from the branch heights already stored,
     * without recomputing them. It then fixes the topic's horizontal position and redraws its
     * edge.
     */
    public void layoutTopic(IMMTopicPresentation topic) {
        if (topic.getPosition().equals("right")) {
            layoutRightBranch(topic);
        } else {
            layoutLeftBranch(topic);
        }
        topic.setFixHorizontalPosition(true);
        updateEdge(topic);
    }

    /**
     * Stores the mode, then recomputes and lays out both sides of the whole map.
     */
    public void setBalanced(boolean state) {
        balanced = state;
        computeHeights("");
        layoutRootChildren("");
    }

    /**
     * Like moveTopic, but inserts at index and sets the side from left on the topic and all
     * descendants. A non-root parent then overrides that side with its own.
     */
    public void attachTopic(IMMTopicPresentation source, IMMTopicPresentation parent, int index, boolean left) {
        if (!source.isRoot()) {
            IMMTopicPresentation op = source.getParent();
            EntityStore.markActiveModified(op);
            op.removeChildren(source);
            EntityStore.markActiveModified(source);

            // isOnSide is false when the requested side matches the current one. So a topic whose
            // parent is the root and which keeps its side gets a fixed horizontal position; this
            // is checked before setParent runs.
            if (!isOnSide(source, left) && source.getParent() != null && source.getParent().isRoot()) {
                source.setFixHorizontalPosition(true);
            }
            source.setParent(parent);
            if (left) {
                source.setPosition("left");
                applySide(source, "left");
            } else {
                source.setPosition("right");
                applySide(source, "right");
            }
            EntityStore.markActiveModified(parent);
            parent.addChildren(source, index);

            IMMEdgePresentation edgePresentation = source.getEdge();
            EntityStore.markActiveModified(edgePresentation);
            edgePresentation.setParentTopic(parent);
            if (!parent.isRoot()) {
                setSide(source, parent.getPosition());
            }
        }
    }

    /**
     * True only when the requested side differs from the current position; a position that is
     * neither "right" nor "left" gives false.
     */
    private boolean isOnSide(IMMTopicPresentation topic, boolean left) {
        String pos = topic.getPosition();
        if (pos.equals("right")) {
            if (left) {
                return true;
            } else {
                return false;
            }
        } else if (pos.equals("left")) {
            if (left) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the side on every descendant recursively but not on the topic passed in.
     */
    private void applySide(IMMTopicPresentation parent, String side) {
        List children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            IMMTopicPresentation topic = (IMMTopicPresentation)children.get(i);
            topic.setPosition(side);
            applySide(topic, side);
        }
    }


}
