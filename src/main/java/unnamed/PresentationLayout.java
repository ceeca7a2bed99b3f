/*
 * Turns diagram presentations into a figure graph, then places the connection ends and bend
 * points. collectItems reads the iterator and builds a box figure for each label presentation and
 * a polyline for each path presentation it can map. items and presentations are parallel lists, so
 * a figure's presentation is found by indexOf in one list and get in the other. layoutNodes then
 * gives each edge end a port on one of a node's four sides. routeAllEdges reads those end points
 * to compute bend points, so the three calls must run in that order.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.util.AssertionFailError;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Automatic layout of presentations
 */
public class PresentationLayout {
    
    //////////////////////////////////////////
    // Fields
    //
    public List items = new ArrayList();
    /**
     * Filled in step with items, so index i in both lists refers to the same element.
     */
    public List presentations = new ArrayList();
    /**
     * collectItems uses this up; calling it again once the iterator is exhausted adds nothing.
     */
    public ListIterator presentationIterator;
    
    //////////////////////////////////////////
    // Methods
    //    
    /**
     * Constructor
     */
    public PresentationLayout(ListIterator presentationIterator) {
        this.presentationIterator = presentationIterator;
    }
    
    /**
     * IJomtPresentationをifigureとしてモデルから取得する
     */
    public void collectItems() {

        ResizableBoxFigure node = null;
        PolylineShape edge = null;
        // Presentations that are neither labels nor paths, or whose concrete type has no figure,
        // land in neither list and are ignored by every later step.
        while (this.presentationIterator.hasNext()) {
            IJomtPresentation jomtPresentation = (IJomtPresentation) this.presentationIterator.next();
            if (jomtPresentation instanceof ILabelPresentation) {
                ILabelPresentation labelPresentation = (ILabelPresentation)jomtPresentation;
                node = createLabelNode(labelPresentation);
                if (node != null) {
                	Pnt2d loc = labelPresentation.getLocation();
                	// Model coordinates are scaled by 0.1 and rounded, so a location x of 1234
                	// becomes 123.
                	node.setLocation(new Point(roundScaled(loc.x), roundScaled(loc.y)));
                	node.setSize( roundScaled(labelPresentation.getWidth()),roundScaled(labelPresentation.getHeight()));
                	node.setName( labelPresentation.getLabel());
                    this.items.add(node);
                    this.presentations.add(jomtPresentation);
                }
            }
            else if (jomtPresentation instanceof IPathPresentation) {
                edge = createPathEdge((IPathPresentation) jomtPresentation);
                if (edge != null) {
                    this.items.add(edge);
                    this.presentations.add(jomtPresentation);                    
                }
            }
        }
    }

    /**
     *ILabelPresentationクラスからifigureを作成する
     */
    private ResizableBoxFigure createLabelNode(ILabelPresentation jomtPresentation) {
        // Checks run in order and the first match wins; label types not listed return null, which
        // makes collectItems skip them.
        ResizableBoxFigure node = null;
        if (jomtPresentation instanceof IClassifierPresentation) {
            node = new PlainNodeFigure();
        }
        else if (jomtPresentation instanceof IPackagePresentation){
            node = new ElementLinkLeaf();
        }
        else if (jomtPresentation instanceof INotePresentation){
            node = new ModelViewPanel();            
        }
        else if (jomtPresentation instanceof IInstancePresentation
                 || jomtPresentation instanceof IObjectClassPresentation){
            node = new InstanceNode();            
        }
        return node;
    }
    
    /**
     * IPathPresentationクラスからifigureを作成する
     */
    private PolylineShape createPathEdge(IPathPresentation jomtPresentation) {
        // Path types not listed return null, which makes collectItems skip them.
        PolylineShape edge = null;
        if (jomtPresentation instanceof IAssociationPresentation) {
            edge = new ConnectionArrowheads();
            IAssociationPresentation jomtAssociation = (IAssociationPresentation)jomtPresentation;
            // End A's aggregation code goes to the start direction and end B's to the end
            // direction.
            int startDirection = toAggregationCode( jomtAssociation.getAggregationKindA());
            int endDirection = toAggregationCode( jomtAssociation.getAggregationKindB());
            ((ConnectionArrowheads)edge).setStartDirection(startDirection);
            ((ConnectionArrowheads)edge).setEndDirection(endDirection);
            String endNavi = jomtAssociation.getNavigableTypeA();
            String startNavi = jomtAssociation.getNavigableTypeB();
            ((ConnectionArrowheads)edge).setEndNavigable(endNavi);
            ((ConnectionArrowheads)edge).setStartNavigable(startNavi);
        }
        else if (jomtPresentation instanceof IGeneralizationPresentation) {
            edge = new ElbowConnectorPath();
        }
        else if (jomtPresentation instanceof IUsagePresentation) {
            edge = new EdgeIteratorFactory();
        }
        else if (jomtPresentation instanceof IDependencyPresentation) {
            edge = new ArrowLineIterator();
        }
        else if (jomtPresentation instanceof IObjectLinkPresentation) {
            edge = new AttributeIterable();
        }
        else if (jomtPresentation instanceof INoteAnchorPresentation) {
            edge = new NoteAnchorEdge();
        }        
        return edge;
    }

    /**
     * 集約の種類をコードに変換する (なし＝0 集約＝1 コンポジション＝2)
     */
    public int toAggregationCode(UAggregationKind jomtAggregationKind) {
        // Any kind other than AGGREGATE or COMPOSITE gives 0; a null kind throws a
        // NullPointerException at the equals call.
        int code = 0;
        if (jomtAggregationKind.equals(UAggregationKind.AGGREGATE)) {
            code = 1;
        }else if (jomtAggregationKind.equals(UAggregationKind.COMPOSITE)) {
            code = 2;
        }
        return code;
    }

    /**
     * エッジの両端にポートを割り振る
     */
    public void layoutNodes() {
        // Only box figures get ports; edges are placed through the nodes at their two ends.
        for (int i = 0; i < this.items.size(); i++) {
            Object element = this.items.get(i);
            if (element instanceof ResizableBoxFigure) {
                assignPorts((ResizableBoxFigure) element);
            }
        }
    }

    /**
     * 一つのノードに対しポートを割り振る
     */
    public void assignPorts(ResizableBoxFigure node) {
        // The side lists hold each distinct neighbour figure once, while the counters count links,
        // so two links to the same neighbour add 2 to a counter but one list entry.
        List northLinks = new ArrayList();
        List southLinks = new ArrayList();
        List eastLinks = new ArrayList();
        List westLinks = new ArrayList();
        List selfLinks = new ArrayList();
        int numNorth = 0;
        int numSouth = 0;
        int numEast = 0;
        int numWest = 0;
        // Looks up this node's presentation through the parallel lists.
        IUPresentation jomtPresentation = (IUPresentation) this.presentations.get(this.items.indexOf(node));

        // Each client is cast to a binary relation, so every client of a node must be one.
        List links = jomtPresentation.getClients();
        for (int i = 0; i < links.size(); i++) {
        	IBinaryRelationPresentation jomtRelation = (IBinaryRelationPresentation) links.get(i);
            // Relations that collectItems did not collect are skipped.
            if (this.presentations.contains(jomtRelation)) {
            	if (!(this.items.get(this.presentations.indexOf(jomtRelation)) instanceof PolylineShape) )
                    ErrorReporter.reportImpossibleAction();
                IUPresentation linkedJomtPresentation = null;
                if (jomtPresentation.equals(jomtRelation.getSourcePresentation())) {
                    linkedJomtPresentation = jomtRelation.getTargetPresentation();
                }
                else if (jomtPresentation.equals(jomtRelation.getTargetPresentation())) {
                    linkedJomtPresentation = jomtRelation.getSourcePresentation();
                }
                else
                    ErrorReporter.reportImpossibleAction();

                // A self-link uses one port on the north side and one on the east side, which
                // matches the sides assignSelfLinks uses.
                if (jomtPresentation.equals(linkedJomtPresentation)) {
                    selfLinks.add(jomtRelation);
                    numNorth = numNorth + 1;
                    numEast = numEast + 1;
                }
                else {
                    // The other end must also have been collected; otherwise indexOf gives -1 and
                    // get throws.
                    Object linkedObject = this.items.get(this.presentations.indexOf(linkedJomtPresentation));
                    // Both presentations are cast to labels here; a result of -1 from
                    // classifyAngle falls to the default case and gives the link no port.
                    switch (computeSide((ILabelPresentation) jomtPresentation, (ILabelPresentation) linkedJomtPresentation)) {
                        case 0 :
                            numNorth = numNorth + 1;
                            if (!northLinks.contains(linkedObject)) {
                                northLinks.add(linkedObject);
                            }
                            break;
                        case 1 :
                            numSouth = numSouth + 1;
                            if (!southLinks.contains(linkedObject)) {
                                southLinks.add(linkedObject);
                            }
                            break;
                        case 2 :
                            numEast = numEast + 1;
                            if (!eastLinks.contains(linkedObject)) {
                                eastLinks.add(linkedObject);
                            }
                            break;
                        case 3 :
                            numWest = numWest + 1;
                            if (!westLinks.contains(linkedObject)) {
                                westLinks.add(linkedObject);
                            }
                            break;
                        default :
                            break;
                    }
                }
            }
        }

        // North and south neighbours are ordered by x and east and west ones by y, so ports follow
        // the neighbours' order along each side.
        sortByCoordinate(northLinks, 0);
        sortByCoordinate(southLinks, 1);
        sortByCoordinate(eastLinks, 2);
        sortByCoordinate(westLinks, 3);

        // Margins take the link counts, which include self-links on the north and east sides.
        node.setSideMargin(0, numNorth);
        node.setSideMargin(1, numSouth);
        node.setSideMargin(2, numEast);
        node.setSideMargin(3, numWest);

        assignSideLinks(node, northLinks, 0, 0);

        assignSideLinks(node, southLinks, 1, 0);

        // East ports start after the self-links, because assignSelfLinks takes east positions 1 to
        // n; with 2 self-links the first east link gets position 3.
        assignSideLinks(node, eastLinks, 2, selfLinks.size());

        assignSideLinks(node, westLinks, 3, 0);

        assignSelfLinks(node, selfLinks);   
    }    
    
    /**
     * プレゼンテーション間の位置関係から辺の場所を計算する
     */
    public int computeSide(ILabelPresentation i1, ILabelPresentation i2) {
    	// Locations are treated as centres. The four angles point from the centre to the corners
    	// of the first node, and ax points to the second node's centre; with y growing downward, a
    	// neighbour straight above gives -π/2 (north) and one straight right gives 0 (east).
    	Pnt2d c1 = i1.getLocation();
    	Pnt2d c2 = i2.getLocation();
        double w1 = i1.getWidth();
        double h1 = i1.getHeight();
        double x1 = c1.x - w1 / 2;
        double y1 = c1.y - h1 / 2;
        double a1 = Math.atan2(y1 - c1.y, x1 - c1.x);
        double a2 = Math.atan2(y1 - c1.y, x1 + w1 - c1.x);
        double a3 = Math.atan2(y1 + h1 - c1.y, x1 + w1 - c1.x);
        double a4 = Math.atan2(y1 + h1 - c1.y, x1 - c1.x);
        double x2 = c2.x - c1.x;
        double y2 = c2.y - c1.y;
        double ax = Math.atan2(y2, x2);
        double[] angles = new double[] { a1, a2, a3, a4, ax };
        return classifyAngle(angles);
    }
    
    /**
     * 辺の位置を判断
     * 
     * 北側＝0 南側＝1 東側＝2 西側＝3
     */
    public int classifyAngle(double angles[]) throws AssertionFailError {
        // For a 100 by 50 node the corner angles are about -2.68, -0.46, 0.46 and 2.68, so ax = 0
        // lies in [a2, a3) and gives 2 (east); angles below a1 or from a4 up wrap to west.
        int result = -1;
        double x = angles[4];
        double a1 = angles[0];
        double a2 = angles[1];
        double a3 = angles[2];
        double a4 = angles[3];

        if ((-Math.PI <= x && x < a1) || (a4 <= x && x <= Math.PI)) {
            result = 3;
        }
        else if (a1 <= x && x < a2) {
            result = 0;
        }
        else if (a2 <= x && x < a3) {
            result = 2;
        }
        else if (a3 <= x && x < a4) {
            result = 1;
        }
        else {
            // If no range matches, the error is reported and -1 is returned.
            ErrorReporter.reportImpossibleAction();
        }
        return result;
    }
    
    /**
     *ポートに自己関係のリンクを割り当てる
     */
    public void assignSelfLinks(ResizableBoxFigure node, List links) {
        // The k-th self-link starts at position width - k on the north side and ends at position k
        // on the east side, so successive loops nest inside each other.
        int position = 1;
        Iterator iterator = links.iterator();
        while (iterator.hasNext()) {
            IBinaryRelationPresentation jomtRelation = (IBinaryRelationPresentation) iterator.next();
            PolylineShape edge = (PolylineShape) this.items.get(this.presentations.indexOf(jomtRelation));
            int sideEndPoint = node.getWidth() - position;
            // The selected flag marks the edge as a self-loop for routeEdge.
            edge.setSelected(true);
            edge.setStartPoint(node.getSidePoint(0, sideEndPoint));
            edge.setEndPoint(node.getSidePoint(2, position));
            position = position + 1;
        }
    }
    
    /**
     *ポートにドラッグ図形を割り振る
     */
    public void assignSideLinks(ResizableBoxFigure node, List links, int side, int offset) {
        // For each neighbour in sorted order, every edge shared with it takes the next position,
        // starting at 1 + offset; only the end that belongs to this node is set, since the other
        // node sets its own end.
        IUPresentation jomtPresentation = (IUPresentation) this.presentations.get(this.items.indexOf(node));
        int position = 1 + offset;
        for (int i = 0; i < links.size(); i++) {
            Object element = links.get(i);
            List linkingEdges = findSharedLinks(jomtPresentation, (IUPresentation) this.presentations.get(this.items.indexOf(element)));
            for (int j = 0; j < linkingEdges.size(); j++) {
                IBinaryRelationPresentation jomtRelation = (IBinaryRelationPresentation) linkingEdges.get(j);
                PolylineShape edge = (PolylineShape) this.items.get(this.presentations.indexOf(jomtRelation));
                if (jomtRelation.getSourcePresentation().equals(jomtPresentation)) {
                    edge.setStartPoint(node.getSidePoint(side, position));
                }
                else if (jomtRelation.getTargetPresentation().equals(jomtPresentation)) {
                    edge.setEndPoint(node.getSidePoint(side, position));
                }
                else {
                    ErrorReporter.reportImpossibleAction();
                }
                position = position + 1;
            }
        }
    }

    /**
     * 2つのプレゼンテーション間の関係リンクを見つける
     */
    public List findSharedLinks(IUPresentation jomtPresentation1, IUPresentation jomtPresentation2) {
        // Scans all collected presentations and keeps each relation whose servers include both
        // given ones.
        List result = new ArrayList();
        for (int i = 0; i < this.presentations.size(); i++) {
            Object element = this.presentations.get(i);

            if (element instanceof IBinaryRelationPresentation) {
            	IBinaryRelationPresentation relationPresentation = (IBinaryRelationPresentation) element;
                List clients = relationPresentation.getServers();
                if (clients.contains(jomtPresentation1) && clients.contains(jomtPresentation2))
                    result.add(relationPresentation);
            }
        }
        return result;
    }
    
    /**
     * ノードを座標順に並べ替える
     */
    public void sortByCoordinate(List links, int side) {
        // Insertion sort by the side's coordinate; since the scan passes entries that are equal,
        // ties keep their input order.
        if (links.size() == 0)
            return;
        List linkCopy = new ArrayList();
        List coordinates = new ArrayList();
        linkCopy.addAll(links);
        links.clear();
        // Every entry is cast to a box figure, so the lists must hold only nodes.
        ResizableBoxFigure linkFirst = (ResizableBoxFigure) linkCopy.get(0);
        Point location = linkFirst.getLocation();
        coordinates.add(new Double(coordinateOf(location, side)));
        links.add(linkFirst);
        for (int i = 1; i < linkCopy.size(); i++) {
            ResizableBoxFigure iterated = (ResizableBoxFigure) linkCopy.get(i);
            double coordinate = coordinateOf(iterated.getLocation(), side);

            int j = 0;
            // With coordinates 50, 20, 50 in that order, the list becomes 20, the first 50, then
            // the second 50.
            while ((j < coordinates.size()) && (coordinate >= ((Double) coordinates.get(j)).doubleValue()))
                j = j + 1;
            coordinates.add(j, new Double(coordinate));
            links.add(j, iterated);
        }
    }
    
    /**
     * 位置座標
     */
    public double coordinateOf(Point point, int side) {
        // Sides other than 0 to 3 give 0.
        double result = 0;
        switch (side) {
            case 0 :
            case 1 :
                result = point.x;
                break;
            case 2 :
            case 3 :
                result = point.y;
                break;
            default:
                result = 0;
        }
        return result;
    }
    /**
     * Scaling utility
     */
    private int roundScaled(double v) {
    	// Math.round rounds halves up, so 1235 becomes 124.
    	return (int)Math.round(v * 0.1);
    }
    
    //////////////////////////////////////////
    // Methods
    //
    /**
     * 接続線を描く
     */
    public void routeAllEdges() {
        // Reads end points that layoutNodes set, so that step must run first.
        for (int i = 0; i < this.items.size(); i++) {
            Object element = this.items.get(i);
            if (element instanceof PolylineShape) {
                routeEdge((PolylineShape) element);
            }
        }
    }
    
    /**
     * Method to route edges for correcting the configuration of the edges.
     */
    public void routeEdge(PolylineShape edge) {
        ResizableBoxFigure startNode = sourceNode(edge);
        ResizableBoxFigure endNode = targetNode(edge);
        Point p1 = edge.getStartPoint();
        Point p2 = edge.getEndPoint();
        // A self-loop with start (70,10) and end (100,25) gets r = 30 and the points (70,10),
        // (70,-20), (130,-20), (130,25), (100,25): up, right past the end, down, then back to the
        // end.
        if (edge.isSelected()) {
            int r = (p2.x - p1.x);
            List bendpoints = new ArrayList();
            bendpoints.add(p1);
            bendpoints.add(new Point(p1.x, p1.y - r));
            bendpoints.add(new Point(p1.x + 2 * r, p1.y - r));
            bendpoints.add(new Point(p1.x + 2 * r, p2.y));
            bendpoints.add(p2);
            edge.setBendPoints(bendpoints);
        }
        else {
            // Other edges take the node side each end sits on; refineRoute is called again each
            // time it reports that it added points.
            int p1Side = sideOfPoint(startNode, p1);
            int p2Side = sideOfPoint(endNode, p2);
            OrthogonalRoute route = new OrthogonalRoute(p1, p2, p1Side, p2Side);
            adjustRoute(route);
            boolean hasCandidate = true;
            while (hasCandidate) {
                hasCandidate = refineRoute(route);
            }
            edge.setBendPoints(route.getAllPoints());
        }
    }
    
    /**
     * returns the side of the node the point lies on
     * (1 = top, 2 = bottom, 4 = left, 8 = right, -1 = none)
     */
    public static int sideOfPoint(ResizableBoxFigure node, Point p1) {
    	// The checks do not stop at the first match, so a later match wins: a corner at the node's
    	// location gives 1 (top), not 4; a point on no border gives -1.
    	Point location = node.getLocation();
        int width = node.getWidth();
        int height = node.getHeight();
        int side = -1;
        if (p1.x == location.x)
            side = 4;
        if (p1.x == location.x + width)
            side = 8;
        if (p1.y == location.y)
            side = 1;
        if (p1.y == location.y + height)
            side = 2;
        return side;
    }

    /**
     * returns whether a node lies on the line determined by two points
     */
    public boolean hasObstacle(Point p1, Point p2, int side) {
        // Every box is tested, including the edge's own nodes; a node whose border holds p1 is not
        // counted because intersectsNode requires p1 to lie strictly past that border.
        for (int i = 0; i < this.items.size(); i++) {
            Object element = this.items.get(i);
            if (element instanceof ResizableBoxFigure) {
                ResizableBoxFigure item = (ResizableBoxFigure) element;
                if (intersectsNode(p1, p2, side, item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * checks whether two points cross the node body or not
     */
    private boolean intersectsNode(Point p1, Point p2, int side, ResizableBoxFigure node) {
        // Only p1's coordinate across the direction of travel is used, so the path is taken as a
        // straight line from p1 along the side's direction until it reaches p2's level.
        int x1 = p1.x;
        int y1 = p1.y;
        Point location = node.getLocation();
        int width = node.getWidth();
        int height = node.getHeight();
        switch (side) {
            case 1 :
                // Going up, a node blocks when its top lies between p2.y and p1.y (p2.y at or
                // above the top, p1 below it) and p1.x is within its width.
                if (location.y < p2.y) {
                    return false;
                }
                if (y1 <= location.y) {
                    return false;
                }
                if (x1 < location.x || x1 > location.x + width) {
                    return false;
                }
                return true;
            case 2 :
                if (location.y > p2.y) {
                    return false;
                }
                if (y1 >= location.y + height) {
                    return false;
                }
                if (x1 < location.x || x1 > location.x + width) {
                    return false;
                }
                return true;
            case 4 :
                // Going left, a node blocks when its left edge is right of p2.x and left of p1.x,
                // and p1.y is within its height.
                if (location.x >= p2.x) {
                    return false;
                }
                if (x1 <= location.x) {
                    return false;
                }
                if (y1 < location.y || y1 > location.y + height) {
                    return false;
                }
                return true;
            case 8 :
                if (location.x <= p2.x) {
                    return false;
                }
                if (x1 >= location.x + width) {
                    return false;
                }
                if (y1 < location.y || y1 > location.y + height) {
                    return false;
                }
                return true;
            default :
                ErrorReporter.reportImpossibleAction();
                return false;
        }
    }
    
    /**
     * adjust the direction of the initial edge if they are opposite
     * directions of two nodes: ex. start edge: right, end edge: left
     */
    public void adjustRoute(OrthogonalRoute route) {

        // When the sides are not opposite, this appends an end point one unit from the route's
        // start point, toward the side resolveEndSide gives, and makes that the end side.
        int startSide = route.getStartSide();
        int endSide = route.getEndSide();
        Point startPoint = route.getStartPoint();
        // opposite sides need no adjustment
        if (((startSide == 1 && endSide == 2) || (startSide == 2 && endSide == 1)) || ((startSide == 4 && endSide == 8) || (startSide == 8 && endSide == 4))) {
            return;
        }
        int nextSide = route.resolveEndSide();
        route.addEndPoint(movePoint(startPoint, nextSide));
        route.setEndSide(nextSide);
    }
    
    /**
     * returns true if a more complex route is found
     */
    public boolean refineRoute(OrthogonalRoute route) {

        // Adds at most one group of points per call and returns true when it did so; routeEdge
        // repeats the call until it returns false.
        int startSide = route.getStartSide();
        int endSide = route.getEndSide();
        // startPoint here is the route's start point and endPoint is its end point.
        Point startPoint = route.getStartPoint();
        Point endPoint = route.getEndPoint();
        int nextStartSide = route.resolveStartSide();
        int nextEndSide = route.resolveEndSide();
        // When the two points share an x or a y a straight segment joins them, so nothing is
        // added.
        if (startPoint.x != endPoint.x && startPoint.y != endPoint.y) {
            // If a node blocks the way out of the start, the route steps one unit along the start
            // side and then one unit toward the resolved side; an obstacle at the end is handled
            // the same way from the end.
            if (hasObstacle(startPoint, endPoint, startSide)) {
                Point nextPoint = movePoint(startPoint, startSide);
                route.addStartPoint(nextPoint);
                route.addStartPoint(movePoint(nextPoint, nextStartSide));
                route.setStartSide(startSide);
                return true;
            }
            else if (hasObstacle(endPoint, startPoint, endSide)) {
                Point nextPoint = movePoint(endPoint, endSide);
                route.addEndPoint(nextPoint);
                route.addEndPoint(movePoint(nextPoint, nextEndSide));
                route.setEndSide(endSide);
                return true;
            }
            // The left and right versus top and bottom tests below use the sides read before this
            // update.
            route.setStartSide(nextStartSide);
            route.setEndSide(nextEndSide);
            if ((startSide == 4 && endSide == 8) || (startSide == 8 && endSide == 4)) {
                int startX = startPoint.x;
                int startY = startPoint.y;
                int endX = endPoint.x;
                int endY = endPoint.y;
                if (startX == endX) {
                    return false;
                }
                // Integer division truncates; start (10,40) and end (51,80) give a middle x of 30,
                // adding (30,40) and (30,80).
                int middleX = (startX + endX) / 2;
                route.addStartPoint(new Point(middleX, startY));
                route.addEndPoint(new Point(middleX, endY));
                return true;
            }
            else if ((startSide == 1 && endSide == 2) || (startSide == 2 && endSide == 1)) {
                int startX = startPoint.x;
                int startY = startPoint.y;
                int endX = endPoint.x;
                int endY = endPoint.y;
                if (startY == endY) {
                    return false;
                }
                int middleY = (startY + endY) / 2;
                route.addStartPoint(new Point(startX, middleY));
                route.addEndPoint(new Point(endX, middleY));
                return true;
            }
            else {
                ErrorReporter.reportImpossibleAction();
                return true;
            }
        }
        return false;
    }    
    
    /**
     * returns items
     */
    public List getItems() {
        // Returns the live list, not a copy.
        return this.items;
    }    

    /**
     * returns a copy of the point moved by one toward the given side
     */
    public Point movePoint(Point p1, int side) {
        // Works on a copy, so the caller's point is not changed; an unknown side is reported and
        // the copy comes back unmoved.
        Point p = new Point(p1.x, p1.y);
        switch (side) {
            case 1 :
                p.y = p.y - 1;
                break;
            case 2 :
                p.y = p.y + 1;
                break;
            case 4 :
                p.x = p.x - 1;
                break;
            case 8 :
                p.x = p.x + 1;
                break;
            default :
                ErrorReporter.reportImpossibleAction();
        }
        return p;
    }
    
    /**
     * returns the source node of a connection.
     * @param ed the target connection
     * @return a existing node.
     */
    public ResizableBoxFigure sourceNode(PolylineShape ed) {
        // Maps the edge to its relation, then the relation's source to its figure, through the
        // parallel lists; the checks report through ErrorReporter, but the casts still run
        // afterwards.
        Object presentationObject = this.presentations.get(this.items.indexOf(ed));
        if (!(presentationObject instanceof IBinaryRelationPresentation))
            ErrorReporter.reportImpossibleAction();
        IUPresentation jomtPresentation = ((IBinaryRelationPresentation) presentationObject).getSourcePresentation();
        Object node = this.items.get(this.presentations.indexOf(jomtPresentation));
        if (!(node instanceof ResizableBoxFigure))
            ErrorReporter.reportImpossibleAction();
        return (ResizableBoxFigure) node;
    }
    
    /**
     * returns the target node of a connection.
     * @param ed the target connection
     * @return a existing node.
     */
    public ResizableBoxFigure targetNode(PolylineShape ed) {
        // Same as sourceNode, but follows the relation's target presentation.
        Object presentationObject = this.presentations.get(this.items.indexOf(ed));
        if (!(presentationObject instanceof IBinaryRelationPresentation))
            ErrorReporter.reportImpossibleAction();
        IUPresentation jomtPresentation = ((IBinaryRelationPresentation) presentationObject).getTargetPresentation();
        Object node = this.items.get(this.presentations.indexOf(jomtPresentation));
        if (!(node instanceof ResizableBoxFigure))
            ErrorReporter.reportImpossibleAction();
        return (ResizableBoxFigure) node;
    }    
}
