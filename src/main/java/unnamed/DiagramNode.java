package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout node with a bounding box, an origin, a parent/child tree and link lists. The child and
 * link lists are created only on first add.
 */
public class DiagramNode extends Presentation implements SizedLocation {

    private double width;
    private double height;
    private double angle;
    private int zOrder;
    private Pnt2d origin;
    private DiagramNode parent;
    private List children;
    private LinkEditor owner;
    private List sourceLinks;
    private List pointLinks;
    private LayoutNode frame;
    private int depth;

    /**
     * Constructor
     *
     * @param origin the position of this node.
     * @param width  the bounding box's width
     * @param height the bounding box's height
     */
    public DiagramNode( Pnt2d origin, double width, double height ) {
        // Depth starts at 0 and only incrementDepth changes it.
        depth = 0;
        this.width = width;
        this.height = height;
        this.origin = origin;
        this.frame = null;
    }

    /**
     * get the bounding box's width
     *
     * @return bounding box's width
     */
    public double getWidth() {
        return width;
    }

    /**
     * get the bounding box's height
     *
     * @return bounding box's height
     */
    public double getHeight() {
        return height;
    }

    /**
     * @param angle
     */
    public void setAngle( double angle ) {
        this.angle = angle;
    }

    /**
     * @return angle
     */
    public double getAngle() {
        return angle;
    }

    /**
     * @param zOrder
     */
    public void setZOrder( int zOrder ) {
        this.zOrder = zOrder;
    }

    /**
     * @return zOrder
     */
    public int getZOrder() {
        return zOrder;
    }

    /**
     * sets the bounding box's width and height.
     */
    public void setSize( double width, double height ) {
        this.width = width;
        this.height = height;
    }

    /**
     * set the position
     *
     * @param origin diagram coordinate system org.
     */
    public void setOrigin( Pnt2d origin ) {
        // Stores the given point itself, so later changes to that point move this node.
        this.origin = origin;
    }

    /**
     * get the position
     *
     * @return diagram coordinate system org.
     */
    public Pnt2d getLocation() {
        return origin;
    }

    /**
     * Non-label presentations are ignored. The move is a delta that puts the label's min corner on
     * origin: origin (50,30) with min (20,10) moves it by (30,20).
     */
    public void applyPresentation( IJomtPresentation presentation ) {
        if ( !(presentation instanceof ILabelPresentation) )
            return;

        ILabelPresentation nwPresentation = (ILabelPresentation) presentation;
        nwPresentation.move( new Vec2d( origin.x - nwPresentation.getMinX(), origin.y - nwPresentation.getMinY()) );
        nwPresentation.setWidth( width );
        nwPresentation.setHeight( height );
    }

    /**
     * 親Nodeを設定する
     * @param parent
     */
    public void setParent( final DiagramNode parent ) {
        this.parent = parent;
    }

    /**
     * 親Nodeを返す
     * @return
     */
    public DiagramNode getParent() {
        return parent;
    }

    /**
     * ownerを設定する
     * @param owner
     */
    public void setOwner( LinkEditor owner ) {
        this.owner = owner;
    }

    /**
     * ownerを返す
     * @return
     */
    public LinkEditor getOwner() {
        return owner;
    }

    /**
     * 子Nodeを追加する
     * @param child
     */

    public void addChild( final DiagramNode child ) {
        if ( children == null ) {
            this.children = new ArrayList();
        }
        this.children.add( child );
    }

    /**
     * 子Nodeのリストを返す
     * @return 子Nodeのリスト
     */
    public DiagramNode[] getChildren() {
        // Returns null, not an empty array, when no child was ever added.
        if ( this.children == null )
            return null;
        DiagramNode[] array = new DiagramNode[this.children.size()];
        return (DiagramNode[]) this.children.toArray(array);
    }

    /**
     * Link を追加する
     * @param link 追加するリンク
     */
    public void addLink( Presentation link ) {
        if ( sourceLinks == null )
            sourceLinks = new ArrayList();
        sourceLinks.add( link );
    }

    /**
     * ＤｉａｇｒａｍＮｏｄｅのｌｉｓｔを返す
     * @return
     */
    public DiagramNode[] getLinks() {
        // Returns null when addLink was never called.
        if ( sourceLinks == null )
            return null;
        DiagramNode aDiagramNode[] = new DiagramNode[sourceLinks.size()];
        return (DiagramNode[]) sourceLinks.toArray( aDiagramNode );
    }

    /**
     * エッジノードをポイントリンクとして追加する
     * @param link エッジノード
     */
    public void addPointLink( Presentation link ) {
        // The list is created even when the link is not a LinkEditor; such links are silently
        // dropped.
        if ( pointLinks == null )
            this.pointLinks = new ArrayList();

        if (link instanceof LinkEditor)
            pointLinks.add( link );
    }

    public void removePointLink( Presentation link ) {
        if ( pointLinks == null )
            return;

        if (link instanceof LinkEditor)
            pointLinks.remove( link );
    }

    /**
     * ＬｉｎｋＥｄｉｔｏｒのｌｉｓｔを返す
     * @return LinkEditorのｌｉｓｔ
     */
    public LinkEditor[] getPointLinks() {
        // Null only if addPointLink was never called. If every link passed was rejected, the
        // result is an empty array.
        if ( pointLinks == null )
            return null;
        LinkEditor aLinkEditor[] = new LinkEditor[pointLinks.size()];
        return (LinkEditor[]) pointLinks.toArray( aLinkEditor );
    }

    /**
     * @param frame
     */
    public void setFrame( LayoutNode frame ) {
        this.frame = frame;
    }

    /**
     * @return frame
     */
    public LayoutNode getFrame() {
        return frame;
    }
    
    /**
     * ＤｉａｇｒａｍＮｏｄｅの深さをインクリメントする
     * @return ＤｉａｇｒａｍＮｏｄｅの深さ
     */
    public int incrementDepth(  ) {
        // Returns the new value, so the first call returns 1.
        depth++;
        return depth;
    }
        
    /**
     * ＤｉａｇｒａｍＮｏｄｅの深さを返す
     * @return ＤｉａｇｒａｍＮｏｄｅの深さ
     */
    public int getDepth(  ) {
        return depth;
    }
}
