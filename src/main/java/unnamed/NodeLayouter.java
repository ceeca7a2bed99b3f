package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Places the label nodes (DiagramNode) of the automatic layout. Each generalization tree (the
 * parent/child links of the nodes) is laid out in its own frame, with the super class centred
 * above its sub classes and one row per level; a node outside any tree gets a frame of its own.
 * The frames are then put in rows, left to right, from the top left corner the nodes had before.
 */
public class NodeLayouter {

    /**
     * Space between two nodes of a row, and between two frames.
     */
    private static final double HORIZONTAL_GAP = 40.0;

    /**
     * Space between two rows of a tree, and between two rows of frames.
     */
    private static final double VERTICAL_GAP = 60.0;

    /**
     * The nodes to place (DiagramNode).
     */
    private List nodes;

    /**
     * One frame per tree (LayoutNode), in the order of their roots in nodes.
     */
    private List frames = new ArrayList();

    /**
     * Width and height of each frame, parallel to frames.
     */
    private List frameSizes = new ArrayList();

    /**
     * Nodes already put in a frame.
     */
    private Set placed = new HashSet();

    /**
     * @param nodes the label nodes to place (DiagramNode)
     */
    public NodeLayouter(List nodes) {
        this.nodes = nodes;
    }

    /**
     * Places all the nodes.
     */
    public void layout() {
        // Without this return, left and top would stay at Double.MAX_VALUE.
        if (nodes.isEmpty()) {
            return;
        }

        // The layout starts at the top left corner of the nodes as they are now.
        double left = Double.MAX_VALUE;
        double top = Double.MAX_VALUE;
        for (int i = 0; i < nodes.size(); i++) {
            // The corner is read before createFrame, which overwrites the nodes' origins with
            // positions relative to a frame.
            Pnt2d location = ((DiagramNode) nodes.get(i)).getLocation();
            left = Math.min(left, location.x);
            top = Math.min(top, location.y);
        }

        // Roots first, so every tree is built from its top; a node left over (its parent
        // chain never reaches a root) gets a frame built from its highest unplaced ancestor
        // in the list.
        for (int i = 0; i < nodes.size(); i++) {
            DiagramNode node = (DiagramNode) nodes.get(i);
            if (node.getParent() == null) {
                createFrame(node);
            }
        }
        for (int i = 0; i < nodes.size(); i++) {
            DiagramNode node = (DiagramNode) nodes.get(i);
            if (!placed.contains(node)) {
                DiagramNode ancestor = node;
                Set climbed = new HashSet();
                // The climbed set stops a parent cycle from looping forever.
                while (climbed.add(ancestor) && ancestor.getParent() != null) {
                    DiagramNode parent = ancestor.getParent();
                    // At each of these parents the node is not reachable through the parent's
                    // tree, or that tree is already laid out, so the node starts its own tree
                    // here.
                    if (!nodes.contains(parent) || placed.contains(parent)
                            || !getTreeChildren(parent).contains(ancestor)) {
                        break;
                    }
                    ancestor = parent;
                }
                createFrame(ancestor);
            }
        }

        arrangeFrames(left, top);
    }

    /**
     * Lays out the tree below the root in a new frame, at positions relative to the frame.
     *
     * @param root the top node of the tree
     */
    private void createFrame(DiagramNode root) {
        LayoutNode frame = new LayoutNode();

        List levelHeights = new ArrayList();
        measureLevels(root, 0, levelHeights);

        // Each level starts below the tallest node of the level above plus the gap. Heights 30 and
        // 50 give tops 0 and 90 and a frame height of 140.
        double[] levelTops = new double[levelHeights.size()];
        double height = 0.0;
        for (int i = 0; i < levelTops.length; i++) {
            levelTops[i] = height;
            height += ((Double) levelHeights.get(i)).doubleValue() + VERTICAL_GAP;
        }
        // The loop also adds a gap after the last level, which is taken back here.
        height -= VERTICAL_GAP;

        double width = getSubtreeWidth(root);
        placeSubtree(root, 0, 0.0, levelTops, frame);

        frames.add(frame);
        frameSizes.add(new double[] {width, height});
    }

    /**
     * The children a node places: those whose parent it is. A node added as child of two
     * parents is placed under the one it names as parent.
     *
     * @param node a node
     * @return the children placed under the node
     */
    private List getTreeChildren(DiagramNode node) {
        List result = new ArrayList();
        DiagramNode[] children = node.getChildren();
        // A null children array is treated as a leaf.
        if (children == null) {
            return result;
        }
        for (int i = 0; i < children.length; i++) {
            // A child is kept only if it names this node as its parent, and only once, even if it
            // appears twice in the array.
            if (children[i].getParent() == node && !result.contains(children[i])) {
                result.add(children[i]);
            }
        }
        return result;
    }

    /**
     * Records the height of the highest node of each level below the node.
     */
    private void measureLevels(DiagramNode node, int level, List levelHeights) {
        if (levelHeights.size() <= level) {
            // The first node reached at a level sets its height; later ones can only raise it.
            levelHeights.add(Double.valueOf(node.getHeight()));
        } else {
            double height = ((Double) levelHeights.get(level)).doubleValue();
            levelHeights.set(level, Double.valueOf(Math.max(height, node.getHeight())));
        }

        List children = getTreeChildren(node);
        for (int i = 0; i < children.size(); i++) {
            measureLevels((DiagramNode) children.get(i), level + 1, levelHeights);
        }
    }

    /**
     * @return the width the node and its children take: the wider of the node and the row of
     *         its children's subtrees
     */
    private double getSubtreeWidth(DiagramNode node) {
        List children = getTreeChildren(node);
        double childrenWidth = 0.0;
        for (int i = 0; i < children.size(); i++) {
            if (i > 0) {
                childrenWidth += HORIZONTAL_GAP;
            }
            childrenWidth += getSubtreeWidth((DiagramNode) children.get(i));
        }
        // Example: a node 50 wide with subtrees 100 and 80 wide takes 100 + 40 + 80 = 220.
        return Math.max(node.getWidth(), childrenWidth);
    }

    /**
     * Puts the node centred above its children, in the space from left to left plus the width
     * of its subtree, and adds the node and its children to the frame.
     */
    private void placeSubtree(DiagramNode node, int level, double left, double[] levelTops,
            LayoutNode frame) {
        double width = getSubtreeWidth(node);
        // Positions are relative to the frame. With left 0, a subtree width of 220 and a node
        // width of 50, the node goes to x 85.
        node.setOrigin(new Pnt2d(left + (width - node.getWidth()) / 2, levelTops[level]));
        node.setFrame(frame);
        frame.addChild(node);
        placed.add(node);

        List children = getTreeChildren(node);
        double childrenWidth = 0.0;
        for (int i = 0; i < children.size(); i++) {
            if (i > 0) {
                childrenWidth += HORIZONTAL_GAP;
            }
            childrenWidth += getSubtreeWidth((DiagramNode) children.get(i));
        }

        // A row of children narrower than the node is centred under it. A node 200 wide over one
        // child 80 wide puts the child at left + 60.
        double x = left + (width - childrenWidth) / 2;
        for (int i = 0; i < children.size(); i++) {
            DiagramNode child = (DiagramNode) children.get(i);
            placeSubtree(child, level + 1, x, levelTops, frame);
            x += getSubtreeWidth(child) + HORIZONTAL_GAP;
        }
    }

    /**
     * Puts the frames in rows from the given corner and moves their nodes with them. A row is
     * about as wide as the square root of the frames' total area, and never narrower than the
     * widest frame.
     */
    private void arrangeFrames(double left, double top) {
        double area = 0.0;
        double widest = 0.0;
        for (int i = 0; i < frameSizes.size(); i++) {
            double[] size = (double[]) frameSizes.get(i);
            // Gaps count in each frame's area. Four frames of 100 by 100 give 4 × 140 × 160 =
            // 89600, a row width of about 299, and two frames per row.
            area += (size[0] + HORIZONTAL_GAP) * (size[1] + VERTICAL_GAP);
            widest = Math.max(widest, size[0]);
        }
        double rowWidth = Math.max(widest, Math.sqrt(area));

        double x = left;
        double y = top;
        double rowHeight = 0.0;
        for (int i = 0; i < frames.size(); i++) {
            Layoutable frame = (Layoutable) frames.get(i);
            double[] size = (double[]) frameSizes.get(i);

            // A frame that does not fit the row starts the next one; the first frame of a row
            // always stays in it.
            if (x > left && x + size[0] > left + rowWidth) {
                x = left;
                y += rowHeight + VERTICAL_GAP;
                rowHeight = 0.0;
            }
            frame.setX(x);
            frame.setY(y);
            // This reads the frame's position, so it must come after setX and setY.
            moveChildren(frame);

            x += size[0] + HORIZONTAL_GAP;
            rowHeight = Math.max(rowHeight, size[1]);
        }
    }

    /**
     * Moves the nodes of the frame from positions relative to the frame to the frame's
     * position.
     */
    private void moveChildren(Layoutable frame) {
        DiagramNode[] children = frame.getChildren();
        for (int i = 0; i < children.length; i++) {
            Pnt2d location = children[i].getLocation();
            children[i].setOrigin(new Pnt2d(frame.getX() + location.x, frame.getY() + location.y));
        }
    }
}
