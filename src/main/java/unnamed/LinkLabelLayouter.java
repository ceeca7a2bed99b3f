/*
 * Lays out self links, meaning links whose source and target figure are the same node. The
 * constructor sorts a mixed list into nodes and links and reports any other object. layoutAll
 * passes each link to layoutLink, which skips links between different figures. For a self link,
 * layoutLinkAt adds three bend points off the node's top-right corner and sets matching source and
 * target ratios. The bends are spread by the link's index relative to the node depth plus one.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.util.ArrayList;
import java.util.List;

public class LinkLabelLayouter implements LayoutAlgorithm {

    private List nodeList = new ArrayList();

    private List linkList = new ArrayList();

    public LinkLabelLayouter(List nodeFigureOrLinkFigure) {
        for (int i = 0; i < nodeFigureOrLinkFigure.size(); i++) {
            Object e = nodeFigureOrLinkFigure.get(i);
            // Nodes go to the node list and links to the link list; anything else is reported.
            if (e instanceof DiagramNode) {
                nodeList.add(e);
            } else if (e instanceof LinkEditor) {
                linkList.add(e);
            } else {
                ErrorReporter.reportImpossibleAction();
            }
        }
    }

    /**
     * Lays out only self links (source and target are the same figure).
     */
    public void layoutLink(LinkEditor link) {
        DiagramNode nodeFigure = link.getSourceFigure();
        DiagramNode linkFigure2 = link.getTargetFigure();
        if (nodeFigure.equals(linkFigure2)) {
            layoutLinkAt(link, nodeFigure);
        }
    }

    public void layoutLinkAt(LinkEditor link, DiagramNode nodeFigure) {
        // For example, depth 1 gives total 2. With index 1 and a 100 by 60 node at (0,0), the
        // points are (75,-15), (125,-15) and (125,15), and both ratios are (0.75, 0.25). Index 0
        // puts all three points at the corner (x + width, y).
        int total = nodeFigure.getDepth() + 1;
        int current = link.getIndex();
        double nodeWidth = nodeFigure.getWidth();
        double nodeHeight = nodeFigure.getHeight();
        Pnt2d nodeLoc = nodeFigure.getLocation();
        double p0x = nodeLoc.x + nodeWidth - (nodeWidth / 2.0) / total * current;
        double p0y = nodeLoc.y - (nodeHeight / 2.0) / total * current;
        double p1x = nodeLoc.x + nodeWidth + (nodeWidth / 2.0) / total * current;
        double p1y = nodeLoc.y + (nodeHeight / 2.0) / total * current;

        link.addPoint(new Pnt2d(p0x, p0y));
        link.addPoint(new Pnt2d(p1x, p0y));
        link.addPoint(new Pnt2d(p1x, p1y));
        link.setSourceRatio(0.5 + 0.5 / total * (total - current), 0.5 - 0.5 / total * (total - current));
        link.setTargetRatio(0.5 + 0.5 / total * (total - current), 0.5 - 0.5 / total * (total - current));
    }

    public void layoutAll() {
        for (int i = 0; i < linkList.size(); i++) {
            layoutLink((LinkEditor) linkList.get(i));
        }
    }

}
