/*
 * Models one topic node of a mind-map diagram as a text presentation that keeps its parent, its
 * ordered children, its side ("left", "right" or "center"), a fold flag, a note, an edge, a
 * boundary, icon IDs and an optional image. Tree queries such as siblings, depth and visibility
 * under folding walk the parent and children links, and only children whose side string matches
 * take part in the side-specific queries. Icon and image changes resize the box; on left-side
 * topics they also shift the x position, then usually ask the owning UMindMapDiagram to run a
 * layout. storeState and restoreState move the fields through a Hashtable keyed by fixed strings,
 * and readObject moves serialized custom styles into the inherited style map.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UserIcon;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Observable;

import javax.swing.ImageIcon;

import unnamed.ResourceManager;
import unnamed.IconLoader;
import unnamed.ActiveFigure;
import unnamed.MMTopicUtil;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.ColorParser;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.MindMapUtil;
import unnamed.TextMetrics;

/**
 * マインドマップ用のトピック
 * MindMap Topic
 *
 */
public class MMTopicPresentation extends TextPresentation
                                 implements IMMTopicPresentation {

    /**
     * Fixed serialization ID, so streams written with this value keep loading as long as it stays
     * unchanged.
     */
    public static final long serialVersionUID = -7157015426138780164L;

    /**
     * Direct child topics in sibling order; the side queries filter this list by each child's
     * position string. remove() sets it to null, which removeChildren and getAllChildren check
     * for.
     */
    private List children = new ArrayList();
    /**
     * Null means this topic is the root, as isRoot and getTopicIndex treat it.
     */
    private IMMTopicPresentation parent;
    /**
     * Side of the parent this topic sits on; the code compares it with "left", "right" and
     * "center", and validatePosition expects "center" on the root.
     */
    private String position = "right";
    //階層に子要素を持つ場合の左側、右側の子要素のサイズ
    transient private double rightBranchHeight = 0;
    /**
     * Both branch heights are transient, so they are not serialized and come back as 0 after
     * deserialization until the setters are called.
     */
    transient private double leftBranchHeight = 0;

    /**
     * When true and this topic is not the root, its descendants are hidden: isShowWithFolded,
     * getBoundsRect and the hierarchy walks all consult it.
     */
    private boolean isFolded = false;

    // シリアライズされたデータ用。readObjectでスタイルマップに移す
    private Map customStyleMap = null;

    /**
     * Stored, cloned and parsed from a string, but not read anywhere else in this class.
     */
    private boolean fixHorizontalPosition = false;

    /**
     * Plain-text note; setEncodeNote is the URL-decoding entry that turns a null decode into an
     * empty string.
     */
    private String note;

    /**
     * The connector to the parent; validateNull reports a missing edge on any non-root topic, and
     * isValid fails when the edge is invalid.
     */
    private IMMEdgePresentation edge;
    /**
     * setBoundary registers the boundary as an observer, so it hears notifyObservers from
     * setDepth.
     */
    private IMMBoundaryPresentation boundary;

    /**
     * Icon IDs as Strings; null and empty both mean no icons, and validateIcons flags any
     * non-String entry.
     */
    private List icons;

    /**
     * Optional picture drawn inside the topic; its size adds to the topic size according to the
     * style from MMTopicUtil.getImageStyle.
     */
    private IImagePresentation imagePresentation;

    /**
     * Drops the incoming argument and forwards null to the superclass.
     */
    public void update(Observable o, Object arg) {
        super.update(o, null);
    }

    /**
     * <p>状態を保存します。<p>
     * @param hash 保存先のHashtableのインスタンス
     */
    public void storeState(Hashtable hash) {
        // Absent keys make restoreState keep the current value, so parent, children, note and edge
        // are simply left out when null.
        if (parent != null) {
            hash.put("parent", parent);
        }
        if (children != null) {
            // The list given to the Hashtable comes from ColorParser.copyList instead of the live
            // children list, so later edits to children are not made through the stored object.
            hash.put("children", ColorParser.copyList(children));
        }
        hash.put("position", position);
        hash.put("isFolded", isFolded);
        hash.put("fixHorizontalPosition", fixHorizontalPosition);

        if (note != null) {
            hash.put("note", note);
        }
        if (edge != null) {
            hash.put("edge", edge);
        }
        // The is_boundary_exist flag records that the boundary was null at store time, because a
        // missing "boundary" key alone would leave the current boundary in place on restore.
        if (boundary != null) {
            hash.put("boundary", boundary);
            hash.put("is_boundary_exist", Boolean.TRUE);
        } else {
            hash.put("is_boundary_exist", Boolean.FALSE);
        }

        // Icons use the same pattern: a copyList result plus an is_icons_exists flag that lets
        // restore clear the list.
        if (icons != null) {
            hash.put("icons", ColorParser.copyList(icons));
            hash.put("is_icons_exists", Boolean.TRUE);
        } else {
            hash.put("is_icons_exists", Boolean.FALSE);
        }

        // Stores a clone of the image presentation with the original's composite parent carried
        // over, not the live object.
        if (imagePresentation != null) {
            IImagePresentation newImagePresentation = 
                (IImagePresentation) imagePresentation.clone();
            newImagePresentation
                    .setCompositeParent(imagePresentation.getCompositeParent());
            hash.put("imagePresentation", newImagePresentation);
            hash.put("is_imagePresentation_exists", Boolean.TRUE);
        } else {
            hash.put("is_imagePresentation_exists", Boolean.FALSE);
        }

        super.storeState(hash);
    }

    /**
     * <p>状態を復元します。<p>
     * @param hash 復元先のHashtableのインスタンス
     */
    public void restoreState(Hashtable hash) {
        // Marks the observable as changed before any field is touched, so a later notifyObservers
        // reports the restore.
        setChanged();
        // Each field is overwritten only when its key holds a non-null value; a note or edge that
        // was null at store time leaves the current value as it is.
        if (hash.get("parent") != null) {
            parent = (IMMTopicPresentation)hash.get("parent");
        }

        if ((List)hash.get("children") != null) {
            children = ColorParser.copyList((List)hash.get("children"));
        }

        if ((String)hash.get("position") != null) {
            position = (String)hash.get("position");
        }

        if ((Boolean)hash.get("isFolded") != null) {
            isFolded = ((Boolean)hash.get("isFolded")).booleanValue();
        }

        if ((Boolean)hash.get("fixHorizontalPosition") != null) {
            fixHorizontalPosition = ((Boolean)hash.get("fixHorizontalPosition")).booleanValue();
        }

        if ((String)hash.get("note") != null) {
            note = (String)hash.get("note");
        }

        if ((IMMEdgePresentation)hash.get("edge") != null) {
            edge = (IMMEdgePresentation)hash.get("edge");
        }

        if ((IMMBoundaryPresentation)hash.get("boundary") != null) {
            boundary = (IMMBoundaryPresentation)hash.get("boundary");
        }

        // The explicit FALSE flag is what clears a boundary that has been set since the state was
        // stored; the same check follows for icons and the image.
        if (hash.get("is_boundary_exist") != null
                && !((Boolean)hash.get("is_boundary_exist")).booleanValue()) {
            boundary = null;
        }

        if (hash.get("icons") != null) {
            icons = ColorParser.copyList((List)hash.get("icons"));
        }

        if (hash.get("is_icons_exists") != null
                && !((Boolean)hash.get("is_icons_exists")).booleanValue()) {
            icons = null;
        }

        // The instanceof test also covers a missing key; the stored image is cloned again so the
        // snapshot and the live topic do not hold the same image object.
        Object imagePresentationObj = hash.get("imagePresentation");
        if (imagePresentationObj instanceof IImagePresentation) {
            IImagePresentation imagePresentationTmp = (IImagePresentation)
                    imagePresentationObj;
            IImagePresentation newImagePresentation = (IImagePresentation)
                    imagePresentationTmp.clone();
            newImagePresentation.setCompositeParent(imagePresentationTmp
                    .getCompositeParent());

            imagePresentation = newImagePresentation;
        }

        if (hash.get("is_imagePresentation_exists") != null
                && !((Boolean)hash.get("is_imagePresentation_exists"))
                        .booleanValue()) {
            imagePresentation = null;
        }

        super.restoreState(hash);
    }

    /**
     * @return  オブジェクトのクローンを作成します。
     */
    public Object clone() {
        // parent, edge and boundary are set on the clone as the same references; children and
        // icons go through copyList, and only the image is cloned.
        MMTopicPresentation cloned = (MMTopicPresentation)super.clone();

        if (parent != null) {
            cloned.setParent(parent);
        }
        if (children != null) {
            cloned.setChildren(ColorParser.copyList(children));
        }
        cloned.setPosition(position);
        cloned.setFolded(isFolded);
        cloned.setFixHorizontalPosition(fixHorizontalPosition);

        if (note != null) {
            cloned.setNote(note);
        }

        if (edge != null) {
            cloned.setEdge(edge);
        }
        if (boundary != null) {
            cloned.setBoundary(boundary);
        }

        if (icons != null) {
            cloned.setIcons(ColorParser.copyList(icons));
        }

        if (imagePresentation != null) {
            cloned.imagePresentation = (IImagePresentation) imagePresentation
                    .clone();
            // The cloned image is reattached to the cloned topic only if the original image had a
            // composite parent.
            if (imagePresentation.getCompositeParent() != null) {
                cloned.imagePresentation.setCompositeParent(cloned);
            }
        }

        return cloned;
    }

    /**
     * Presentationの後始末を行う
     */
    public void remove() {
        // Detaches this topic: the parent drops it from its children through removeChildren, the
        // references are cleared, and the image is removed and unlinked. The children list is
        // nulled, not emptied, so the child topics themselves are not touched here.
        super.remove();

        if (children != null) {
            children = null;
        }
        if (parent != null) {
            parent.removeChildren(this);
            parent = null;
        }

        if (edge != null) {
            edge = null;
        }

        if (boundary != null) {
            boundary = null;
        }

        if (icons != null) {
            icons = null;
        }

        if(imagePresentation!=null){
            imagePresentation.remove();
            imagePresentation.setCompositeParent(null);
            imagePresentation = null;
        }

    }

    /**
     * 整合性チェックを行う
     * @param document ModelDocument インスタンス
     */
    public void validate(ModelDocument document) {
        // Runs every check in turn; each one only reports through the error-message helpers and
        // never changes state.
        super.validate(document);
        validatePosition();
        validateNull();
        validateChildren(document);
        validateEdge();
        validateIcons();
    }

    /**
     * 整合性チェック--position
     */
    private void validatePosition() {

        // Only the root is checked, and only when its position is non-null; any value other than
        // "center" is reported.
        if (isRoot()) {
            String position = getPosition();
            if (position != null) {
                if (position.equals("center"))
                    ;
                else
                    errorMsg(this,
                            "this root topic's position should be center.");
            }
        }
    }

    /**
     * 整合性チェック--null
     */
    private void validateNull() {
        // A non-root topic without an edge is reported as a null error; the root is exempt because
        // it has no parent to connect to.
        if (!isRoot()) {
            if (edge == null) {
                nullErrorMsg(this, "edge");
            }
        }

    }

    /**
     * 整合性チェック--children
     *
     * @param document
     */
    private void validateChildren(ModelDocument document) {

        // For each child, checks that it is valid, is an entity of the given document, and points
        // back to this topic as its parent.
        int k = 0;
        for (Iterator chList = children.iterator(); chList.hasNext(); k++) {
            IMMTopicPresentation topic = (IMMTopicPresentation)chList.next();
            if (!topic.isValid())
                isValidErrorMsg(this, "children");
            if (!document.containsEntity(topic))
                entityErrorMsg(this, "children");
            if (topic.getParent() == null)
                nullErrorMsg(this, "children's parent topic");
            if (topic.getParent() != null && !topic.getParent().equals(this))
                errorMsg(this,
                        "child parent topic of this is different from this");
        }

    }

    /**
     * 整合性チェック--edge
     */
    private void validateEdge() {
        // Reports a non-root topic whose edge names a parent topic other than this topic's parent;
        // an edge with no parent topic is not reported.
        if (!isRoot() && edge != null && edge.getParentTopic() != null
                && !edge.getParentTopic().equals(getParent())) {
            errorMsg(this,
                    "edge's parent topic of this is different from parent topic of this");
        }
    }

    /**
     * 整合性チェック--icons
     *
     */
    private void validateIcons() {
        // Icons must be String IDs; a null list passes.
        int k = 0;
        if (icons != null) {
            for (Iterator iconList = icons.iterator(); iconList.hasNext(); k++) {
                Object obj = iconList.next();
                if (!(obj instanceof String))
                    isValidErrorMsg(this, "icons is not String");
            }
        }
    }
    //*******************************************
    // マインドマップViewのメソッド群
    //*******************************************
    /**
     * @return ルートのMMトピックPresentationかどうか
     */
    public boolean isRoot() {
        // The root is exactly the topic with no parent.
        if (parent == null)
            return true;
        return false;
    }

    /**
     * @return  全てのMMトピックPresentationの数を取得
     */
    public int getAllChildrenTopicNumber() {
        // Counts direct children only, not deeper descendants.
        return children.size();
    }

    /**
     * @return 左側のMMトピックPresentationの数を取得
     */
    public int getLeftChildrenTopicNumber() {
        // Only exact "left" matches count; children with "center" or any other position belong to
        // neither side, so left and right counts need not add up to getAllChildrenTopicNumber.
        int leftNum = 0;
        for (int i = 0; i < children.size(); i++) {
            IMMTopicPresentation child = (IMMTopicPresentation)children.get(i);
            if (child.getPosition().equals("left"))
                leftNum++;
        }
        return leftNum;
    }

    /**
     * @return 左側のMMトピックPresentationを取得
     */
    public List getLeftChildrenTopics() {
        List leftTopics = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            IMMTopicPresentation child = (IMMTopicPresentation)children.get(i);
            if (child.getPosition().equals("left"))
                leftTopics.add(child);
        }
        return leftTopics;
    }

    /**
     * @return 右側のMMトピックPresentationの数を取得
     */
    public int getRightChildrenTopicNumber() {
        int rightNum = 0;
        for (int i = 0; i < children.size(); i++) {
            IMMTopicPresentation child = (IMMTopicPresentation)children.get(i);
            if (child.getPosition().equals("right"))
                rightNum++;
        }
        return rightNum;
    }

    /**
     * @return 右側のMMトピックPresentationを取得
     */
    public List getRightChildrenTopics() {
        List rightTopics = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            IMMTopicPresentation child = (IMMTopicPresentation)children.get(i);
            if (child.getPosition().equals("right"))
                rightTopics.add(child);
        }
        return rightTopics;
    }

    /**
     * @return mm topicの右側の第一子Topicを取得
     */
    public IMMTopicPresentation getRightFirstChild() {
        // Returns the first right-side child that has no preceding sibling according to
        // getPreChildTopic; with no right-side children the result is null.
        List rightChildTopics = getRightChildrenTopics();
        IMMTopicPresentation firstChild = null;
        for (int i = 0; i < rightChildTopics.size(); i++) {
            firstChild = (IMMTopicPresentation)rightChildTopics.get(i);
            if (firstChild.getPreChildTopic() == null) {
                return firstChild;
            }
        }
        return firstChild;
    }

    /**
     * @return mm topicの右側の最終子Topicを取得
     */
    public IMMTopicPresentation getRightLastChild() {
        List rightChildTopics = getRightChildrenTopics();
        IMMTopicPresentation lastChild = null;
        for (int i = 0; i < rightChildTopics.size(); i++) {
            lastChild = (IMMTopicPresentation)rightChildTopics.get(i);
            if (lastChild.getNextChildTopic() == null) {
                return lastChild;
            }
        }
        return lastChild;
    }

    /**
     * @return mm topicの左側の第一子Topicを取得
     */
    public IMMTopicPresentation getLeftFirstChild() {
        List leftChildTopics = getLeftChildrenTopics();
        IMMTopicPresentation firstChild = null;
        for (int i = 0; i < leftChildTopics.size(); i++) {
            firstChild = (IMMTopicPresentation)leftChildTopics.get(i);
            if (firstChild.getPreChildTopic() == null) {
                return firstChild;
            }
        }
        return firstChild;
    }

    /**
     * @return mm topicの左側の最終子Topicを取得
     */
    public IMMTopicPresentation getLeftLastChild() {
        List leftChildTopics = getLeftChildrenTopics();
        IMMTopicPresentation lastChild = null;
        for (int i = 0; i < leftChildTopics.size(); i++) {
            lastChild = (IMMTopicPresentation)leftChildTopics.get(i);
            if (lastChild.getNextChildTopic() == null) {
                return lastChild;
            }
        }
        return lastChild;
    }

    /**
     * @return 深さを取得
     */
    public int getTopicIndex() {
        // Counts parent steps up to the root: root is 0, a child of the root is 1, and a
        // grandchild of the root is 2.
        if (isRoot())
            return 0;
        IMMTopicPresentation p = this;
        int index = 0;
        do {
            p = p.getParent();
            index++;
        } while (!p.isRoot());
        return index;
    }

    /**
     * @return 同じ左右端にあるMMトピックPresentationのが取得
     */
    public IMMTopicPresentation getLastChildWithSameHierarchy(int index) {
        // Descends along last children until it reaches a child whose depth equals index; a
        // visible topic with no children, or a folded non-root one, returns itself, and a hidden
        // topic first climbs to its parent. For example, with index 2 from the root, the root's
        // last child has depth 1, so the walk repeats from it and returns that child's last child.
        if (isShowWithFolded()) {
            List children = this.getChildren();
            if (children.size() > 0 && !(isFolded() && !isRoot())) {
                IMMTopicPresentation child = (IMMTopicPresentation)children
                        .get(children.size() - 1);
                if (index == child.getTopicIndex())
                    return child;
                else {
                    return child.getLastChildWithSameHierarchy(index);
                }
            } else {
                return this;
            }
        } else {
            return this.getParent().getLastChildWithSameHierarchy(index);
        }

    }

    /**
     * @return 同じの左右端にあるMMトピックPresentationを取得
     */
    public IMMTopicPresentation getFirstChildWithSameHierarchy(int index) {
        // The same walk as getLastChildWithSameHierarchy, but following each topic's first child.
        if (isShowWithFolded()) {
            List children = this.getChildren();
            if (children.size() > 0 && !(isFolded() && !isRoot())) {
                IMMTopicPresentation child = (IMMTopicPresentation)children
                        .get(0);
                if (index == child.getTopicIndex())
                    return child;
                else {
                    return child.getFirstChildWithSameHierarchy(index);
                }
            } else {
                return this;
            }
        } else {
            return this.getParent().getFirstChildWithSameHierarchy(index);
        }

    }

    /**
     * @return 同じ親の中で、前にある兄弟のMMトピックPresentationを取得
     */
    public IMMTopicPresentation getPreChildTopic() {
        // Returns the sibling just before this topic in the parent's list for the same side.
        if (isRoot())
            return null;
        List list = this.getParent().getChildren(this.getPosition());
        int index = 0;
        // With one or no sibling on this side there is no predecessor; if this topic is not found,
        // index stays 0 and the result is also null.
        if (list.size() > 1) {
            for (int i = 0; i < list.size(); i++) {
                IMMTopicPresentation child = (IMMTopicPresentation)list.get(i);
                if (child.equals(this)) {
                    index = i;
                    break;
                }
            }
            if (index - 1 >= 0)
                return (IMMTopicPresentation)list.get(index - 1);
            else
                return null;
        }
        return null;
    }

    /**
     * @return 同じ親の中で、後ろにある兄弟のMMトピックPresentationを取得
     */
    public IMMTopicPresentation getNextChildTopic() {
        // Returns the next sibling on the same side, or null when this topic is the last one
        // there.
        if (isRoot())
            return null;
        List list = this.getParent().getChildren(this.getPosition());
        int index = 0;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                IMMTopicPresentation child = (IMMTopicPresentation)list.get(i);
                if (child.equals(this)) {
                    index = i;
                    break;
                }
            }
            if (index + 1 < list.size())
                return (IMMTopicPresentation)list.get(index + 1);
            else
                return null;
        }
        return null;
    }

    /**
     * Climbs until it reaches the ancestor that is a direct child of the root, then returns that
     * ancestor's next sibling on its own side; the root gets null. For a grandchild of the root,
     * the walk goes through its parent.
     */
    public IMMTopicPresentation getNextRootChildTopic() {
        if (isRoot())
            return null;

        if (this.getParent().isRoot()) {// 第１階層も兄弟の可能性がある
            List list = this.getParent().getChildren(this.getPosition());
            int index = 0;
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    IMMTopicPresentation child = (IMMTopicPresentation)list
                            .get(i);
                    if (child.equals(this)) {
                        index = i;
                        break;
                    }
                }
                if (index + 1 < list.size())
                    return (IMMTopicPresentation)list.get(index + 1);
                else
                    return null;
            }
            return null;
        } else {
            return this.getParent().getNextRootChildTopic();
        }
    }

    /**
     * @return MMトピックPresentationの高さを取得
     */
    public double getTopicHeight() {
        return super.getHeight();
    }

    /**
     * @return MMトピックPresentationの幅を取得
     */
    public double getTopicWidth() {
        return super.getWidth();
    }

    /**
     * Icons sit side by side, so the height is the tallest icon while getAllIconsWidth adds up the
     * widths; null and empty lists give 0. Each ID is resolved through getImageIcon.
     */
    public double getAllIconsHeight() {
        double iconHeight = 0;

        if (icons == null || icons.size() == 0) {
            iconHeight = 0;
        } else {
            for (int i = 0; i < icons.size(); i++) {
                ImageIcon tempIcon = getImageIcon((String)icons.get(i));
                if (iconHeight < tempIcon.getIconHeight())
                    iconHeight = tempIcon.getIconHeight();
            }
        }
        return iconHeight;
    }
    public double getAllIconsWidth() {
        double iconsWidth = 0;

        if (icons == null || icons.size() == 0) {
            iconsWidth = 0;
        } else {
            for (int i = 0; i < icons.size(); i++) {
                ImageIcon tempIcon = getImageIcon((String)icons.get(i));
                iconsWidth = iconsWidth + tempIcon.getIconWidth();
            }
        }
        return iconsWidth;
    }

    /**
     * Size of the attached image, or 0 without one; resize and the width helpers rely on the 0
     * case.
     */
    public double getImageHeight() {
        if (imagePresentation != null) {
            return imagePresentation.getHeight();
        }else{
        return 0;
        }
    }

    public double getImageWidth() {
        if (imagePresentation != null) {
            return imagePresentation.getWidth();
        }else{
        return 0;
        }
    }

    /**
     * @param parent 親MMTopicPresentation
     */
    public void setParent(IMMTopicPresentation parent) {
        setChanged();
        this.parent = parent;
    }

    /**
     * @return 親MMTopicPresentationを取得
     */
    public IMMTopicPresentation getParent() {
        return parent;
    }

    /**
     * @param children 子MMTopicPresentationのリスト
     */
    public void setChildren(List children) {
        setChanged();
        this.children = children;
    }

    /**
     * @return 子MMTopicPresentationを取得
     */
    public List getChildren() {
        return children;
    }

    /**
     * @return 指定した位置の子MMTopicPresentationを取得
     */
    public List getChildren(String position) {
        List childrenList = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            IMMTopicPresentation child = (IMMTopicPresentation)children.get(i);
            if (child.getPosition().equals(position))
                childrenList.add(child);
        }
        return childrenList;
    }

    public void addChildren(IMMTopicPresentation child) {
        setChanged();
        children.add(child);
    }

    public void addChildren(IMMTopicPresentation child, int addIndex) {
        setChanged();
        // The index is clamped into the valid range: with 3 children, -2 becomes 0 and 10 becomes
        // 3, which appends.
        int i = Math.max(0, addIndex);
        i = Math.min(this.getChildren().size(), i);
        children.add(i, child);
    }

    /**
     * @param child 削除する子要素
     */
    public void removeChildren(IMMTopicPresentation child) {
        // The null check matters after remove(), which nulls the list while other topics may still
        // call back into this one.
        if (children != null) {
            setChanged();
            children.remove(child);
        }
    }

    /**
     * @param position 位置
     */
    public void setPosition(String position) {
        setChanged();
        this.position = position;
    }

    /**
     * @return 位置を取得
     */
    public String getPosition() {
        return position;
    }

    /**
     * @return 右サブ要素の縦方向のサイズを取得
     */
    public double getRightBranchHeight() {
        return rightBranchHeight;
    }

    /**
     * @return 左サブ要素の縦方向のサイズを取得
     */
    public double getLeftBranchHeight() {
        return leftBranchHeight;
    }

    /**
     *  @param leftBranchHeight 左サイド要素の縦方向のサイズ
     */
    public void setLeftBranchHeight(double leftBranchHeight) {
        setChanged();
        this.leftBranchHeight = leftBranchHeight;
    }

    /**
     *  @param rightBranchHeight ライトのサイド要素の縦方向のサイズ
     */
    public void setRightBranchHeight(double rightBranchHeight) {
        setChanged();
        this.rightBranchHeight = rightBranchHeight;
    }

    /**
     *  @param isFolded 折り畳まれているかどうか
     */
    public void setFolded(boolean isFolded) {
        setChanged();
        this.isFolded = isFolded;
    }

    /**
     * @return 折り畳まれているかどうか
     */
    public boolean isFolded() {
        return isFolded;
    }

    /**
     * @return 親の階層のどれか折畳むか
     */
    public boolean isParentFolded() {
        // True when this topic or any ancestor below the root is folded; when the parent is the
        // root the walk stops and the root's own flag is not consulted.
        if (isFolded)
            return true;
        if (parent == null)
            return isFolded;
        else {
            if (parent.isRoot())
                return isFolded;
            else
                return parent.isParentFolded();
        }
    }

    /**
     * @return Viewに表示されるかどうか
     */
    public boolean isShowWithFolded() {
        // For a folded topic only the parent's chain decides, so folding hides the descendants
        // while the topic stays visible; an unfolded topic is hidden when any ancestor below the
        // root is folded.
        if (isFolded()) {
            if (getParent() != null && getParent().isParentFolded())
                return false;
            else
                return true;
        }
        if (isParentFolded())
            return false;
        else
            return true;
    }

    /**
     * Unlike the string setters below, this one marks the observable as changed.
     */
    public void setFixHorizontalPosition(boolean fixHorizontalPosition) {
        setChanged();
        this.fixHorizontalPosition = fixHorizontalPosition;
    }
    
    /**
     * Boolean.valueOf yields true only for "true" ignoring case; null or any other text gives
     * false. No change is recorded.
     */
    public void setFoldedStr(String isFolded){
        this.isFolded=Boolean.valueOf(isFolded).booleanValue();
    }
    
    public void setFixHorizontalPositionStr(String fixHorizontalPosition){
        this.fixHorizontalPosition=Boolean.valueOf(fixHorizontalPosition).booleanValue();
    }
    
    /**
     * エンコードされたノートをデコードして設定します。
     */
    public void setEncodeNote(String note){
        // A null decode result becomes an empty note, so a note set this way is never null.
        String str=ColorParser.urlDecode(note);
        if(str==null)str="";
        setNote(str);
    }

    public boolean getFixHorizontalPosition() {
        return fixHorizontalPosition;
    }

    /**
     * @param note コメント
     */
    public void setNote(String note) {
        setChanged();
        this.note = note;
    }

    /**
     * @return コメントを取得
     */
    public String getNote() {
        return note;
    }

    /**
     * @param edge エッジ
     */
    public void setEdge(IMMEdgePresentation edge) {
        setChanged();
        this.edge = edge;
    }

    /**
     * @return IEdgePresentationを取得
     */
    public IMMEdgePresentation getEdge() {
        return edge;
    }

    //MUST:IFはListではなく、SETをお勧めします。
    /**
     * @param icons アイコンIDのリスト
     */
    public void setIcons(List icons) {
        setChanged();
        this.icons = icons;
    }

    /**
     * @return アイコンを取得
     */
    public List getIcons() {
        return icons;
    }

    /**
     * @param iconID アイコンID
     * @return アイコン画像
     */
    public static ImageIcon getImageIcon(String iconID) {
        // Looks up an image file name in the diagram-editor resources under a key built from the
        // icon ID. A missing key falls back to the project's user icon thumbnail, and if there is
        // no user icon either, to a fixed fallback file.
        String fileName = null;
        try {
            fileName = ResourceManager.getDiagramEditorMessages().
                                getString("diagramview.popupmenu.mm_"
                                                + iconID + ".image");
        } catch (MissingResourceException mre) {
            UserIcon ui =
                    MMUserIconManager.instance().getProjectUserIconInfo().getUserIcon(
                            iconID);
            if (ui != null)
                return ui.getThumbnail();
            else
                fileName = "mm_image_jude.gif";
        }
        return IconLoader.loadImageIcon(fileName);
    }

    /**
     * @param iconID アイコンID
     * @return アイコンのラベル
     */
    public static String getImageIconLabel(String iconID) {
        // Same lookup order as getImageIcon but for the label: resource entry, then user icon
        // label, then a fixed default.
        String label = "";
        try {
            label = ResourceManager.getDiagramEditorMessages().
                                getString("diagramview.popupmenu.mm_"
                                                + iconID + ".label");
        } catch (MissingResourceException mre) {
            UserIcon ui =
                    MMUserIconManager.instance().getProjectUserIconInfo().getUserIcon(
                            iconID);
            if (ui != null)
                return ui.getIconLabel();
            else
                label = "JUDE";
        }
        return label;
    }

    /**
     * 追加
     * @param iconID アイコンID
     */
    public void addIcon(String iconID) {
        // Adds the icon and widens the box by the icon width; the padding is added only for the
        // first icon, because one gap separates the whole icon row from the text.
        setChanged();
        if (icons == null)
            icons = new ArrayList();

        double iconPadding = 0;
        if (icons.isEmpty()) {
            iconPadding = MMTopicUtil.getIconPadding(this);
        }
        icons.add(iconID);
        ImageIcon icon = getImageIcon(iconID);
        // Example: width 100, a 16-pixel icon and padding 4 on an empty list give width 120.
        setSize((getWidth() + icon.getIconWidth() + iconPadding), getHeight());
        // On the left side the box grows leftwards: x moves left by the same 20 pixels, so the
        // right edge that faces the parent stays put.
        if (this.getPosition().equals("left")) {
            setLocation(new Pnt2d((location.x - icon.getIconWidth() - iconPadding), location.y));
        }
        // Only the side this topic is on is laid out again, and only when the topic belongs to a
        // diagram.
        if(this.getDiagram()!= null)
            ((UMindMapDiagram)this.getDiagram()).startLayout(this.getPosition());
    }

    /**
     * サイズを変えずにアイコンを追加
     * @param iconID アイコンID
     */
    public void setIcon(String iconID) {
        // Adds an ID without resizing, re-layout or a change mark, for callers that set the size
        // themselves.
        if (icons == null)
            icons = new ArrayList();
        icons.add(iconID);
    }

    public void removeAllIcons() {
        // Returns early with nothing to clear, so no change is recorded and no layout is
        // triggered.
        if (icons == null || icons.isEmpty())
            return;

        setChanged();
        icons.clear();
        // Recomputes the size from scratch instead of subtracting each icon width.
        resize();
        if(this.getDiagram()!= null)
            ((UMindMapDiagram)this.getDiagram()).startLayout(this.getPosition());
    }

    /**
     * 削除
     * @param iconID アイコンID
     */
    public void removeIcon(String iconID) {
        // Requires a non-null icon list that holds iconID; the icon width is read before removal
        // so the box can shrink by it.
        setChanged();
        double paddingWidth = 0;
        // The padding goes away only with the last icon, mirroring addIcon, which adds it only for
        // the first.
        if (icons.size() == 1) {
            paddingWidth = MMTopicUtil.getIconPadding(this);
        }
        ImageIcon icon = getImageIcon(iconID);
        icons.remove(iconID);
        setSize(getWidth() - icon.getIconWidth() - paddingWidth, getHeight());
        if (this.getPosition().equals("left")) {
            setLocation(new Pnt2d(location.x + icon.getIconWidth() + paddingWidth,
                    location.y));
        }
        if(this.getDiagram()!= null)
            ((UMindMapDiagram)this.getDiagram()).startLayout(this.getPosition());
    }

    /**
     * 削除
     * @param index アイコンのインデックス
     */
    public void removeIconFromIndex(int index) {
        // The same shrink as removeIcon but by position; index must be within the list.
        setChanged();
        double paddingWidth = 0;
        if (icons.size() == 1) {
            paddingWidth = MMTopicUtil.getIconPadding(this);
        }
        ImageIcon icon = getImageIcon((String)icons.get(index));
        icons.remove(index);
        setSize(getWidth() - icon.getIconWidth() - paddingWidth, getHeight());
        if (this.getPosition().equals("left")) {
            setLocation(new Pnt2d(location.x + icon.getIconWidth() + paddingWidth,
                    location.y));
        }
        if(this.getDiagram()!= null)
            ((UMindMapDiagram)this.getDiagram()).startLayout(this.getPosition());
    }

    /**
     * Sets the field directly with no resize, change mark or layout.
     */
    public void setImagePresentationForXMI(IImagePresentation ip) {
        imagePresentation = ip;
    }

    /**
     * @param ip 設定する画像
     */
    public void setImagePresentation(IImagePresentation ip) {
        // An existing image is removed first, undoing its size changes before the new image's
        // sizes are added; removeImagePresentation also records the change.
        if (imagePresentation == null) {
            setChanged();
        } else {
            removeImagePresentation();
        }

        // The padding is read before the new image is stored.
        double padding = MMTopicUtil.getIconPadding(this);
        imagePresentation = ip;

        String style = MMTopicUtil.getImageStyle(this);
        if ("left".equals(style) || "right".equals(style)) {
            // Widening runs before getDefaultHeight, which subtracts the image width again, so the
            // text area width stays the same. Example: a 40x30 image with a default height of 24
            // gives a height of 4+30+4=38.
            setWidth(getWidth() + ip.getWidth() + padding);
            double h = 4.0 + imagePresentation.getHeight()
                    + 4.0;
            double d = getDefaultHeight();
            if (h < d) {
                h = d;
            }
            setHeight(h);

            if (getPosition().equals("left")) {
                setLocation(new Pnt2d(
                        location.x - imagePresentation.getWidth() - padding,
                        location.y));
            }
        } else if ("top".equals(style) || "bottom".equals(style)) {
            // The current content height without the 4-pixel top and bottom margins is kept, and
            // the image plus padding is stacked on it.
            double minHeight = getHeight() - 4.0 - 4.0;
            double altHeight = 4.0
                    + imagePresentation.getHeight() + padding + minHeight
                    + 4.0;
            double defaultMinHeight = getDefaultHeight();
            double h = (altHeight < defaultMinHeight) ? defaultMinHeight
                    : altHeight;

            // widthをリサイズ
            double w = getWidth();
            // The width must fit the image with 10-pixel margins, plus the icon row and padding
            // when icons exist; a wider box is kept.
            double altWidth = 10.0 + imagePresentation.getWidth()
                    + 10.0;
            if (icons != null && icons.size() > 0) {
                altWidth += padding + getAllIconsWidth();
            }
            w = (w < altWidth) ? altWidth : w;
            setSize(w, h);

            if (getPosition().equals("left")) {
                setLocation(new Pnt2d(
                        location.x - imagePresentation.getWidth() - padding,
                        location.y));
            }
        }

        // Re-layout is requested without a side argument, unlike the icon methods.
        if(this.getDiagram()!= null)
            ((UMindMapDiagram)this.getDiagram()).startLayout();
    }

    /**
     * 画像を取り除き、サイズを戻す
     */
    public void removeImagePresentation() {
        if (imagePresentation == null) {
            return;
        }
        // The field is cleared before the size is computed, so getDefaultHeight no longer
        // subtracts the image width.
        setChanged();
        double padding = MMTopicUtil.getIconPadding(this);
        IImagePresentation ip = imagePresentation;
        imagePresentation = null;

        String style = MMTopicUtil.getImageStyle(this);
        if ("left".equals(style) || "right".equals(style)) {
            // Side styles: height drops by the image height plus 4 but never below the default
            // height; width loses the image and padding.
            double h = getHeight();
            double altHeight = ip.getHeight() + 4.0;
            double defaultMinHeight = getDefaultHeight();
            double minHeight = 0;
            if (h - altHeight < defaultMinHeight) {
                minHeight = defaultMinHeight;
            } else {
                minHeight = h - altHeight;
            }
            setSize(getWidth() - ip.getWidth() - padding, minHeight);

            if (getPosition().equals("left")) {
                setLocation(new Pnt2d(
                        location.x + ip.getWidth() + padding,
                        location.y));
            }
        } else if ("top".equals(style) || "bottom".equals(style)) {
            // heightリサイズ
            double h = getHeight();
            double altHeight = 10.0
                    + this.getDefaultHeight()
                    + 10.0;
            double defaultMinHeight = getDefaultHeight();
            double minHeight = 0;
            if (h - altHeight < defaultMinHeight) {
                minHeight = defaultMinHeight;
            } else {
                minHeight = defaultMinHeight;
            }

            // Widthリサイズ
            double w = getDefaultWidth() + getAllIconsWidth();
            // The padding is added back only when the removed image had a non-zero width.
            if (ip.getWidth() != 0) {
                w += padding;
            }
            double minWidth = 0;
            // The width shrinks by the image width but not below the default text width plus the
            // icon row.
            if (getWidth() - ip.getWidth() < w) {
                minWidth = w;
            } else {
                minWidth = getWidth() - ip.getWidth();
            }
            setSize(minWidth, minHeight);

            if (getPosition().equals("left")) {
                setLocation(new Pnt2d(
                        location.x + ip.getWidth() + padding,
                        location.y));
            }
        }

        if(this.getDiagram()!= null)
            ((UMindMapDiagram)this.getDiagram()).startLayout();
    }

    /**
     * 取得
     */
    public IImagePresentation getImagePresentation() {
        // 取得時も変更ありとしておく
        setChanged();
        return imagePresentation;
    }
    //****************
    //マインドマップViewここまで
    //****************

    /**
     * 折り畳まれて表示されない場合は大きさ0の矩形を返す
     *
     * @return ViewBoundを取得
     */
    public Rectangle2d getBoundsRect() {
        // A hidden topic reports a zero-size rectangle at its location plus its local movement.
        if (isShowWithFolded())
            return super.getBoundsRect();
        return new Rectangle2d(location.x + localMovement.x, location.y
                + localMovement.y, 0, 0);
    }

    /**
     *
     * @param text 設定するテキスト
     */
    public void setText(String text) {
        // 空文字列は設定せず、エラーを表示する
        if(text.equals("")){
            // Empty text is rejected: an error is shown and the active figure is refreshed. The
            // text must not be null, and an active diagram editor must exist on this path.
            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            ActiveFigure active = editor.getActiveFigure();
            MessageView.showError("uml", "model_element_no_name_error.message");
            if(active != null){
                updateCanvas(editor,active);
            }
            return;
        }

        // With auto-resize off, the height can only grow to fit the new text; the width is left
        // alone.
        super.setText(text);
        if (!getAutoResize()) {
            resizeWithAutoHeight();
        }
        if(this.getDiagram()!= null)
            ((UMindMapDiagram)this.getDiagram()).startLayout(this.getPosition());
    }
    /**
     * Clears the figure's selection state, repaints, then reactivates the selection model so the
     * editor redraws.
     */
    private void updateCanvas(DiagramEditorView editor,ActiveFigure active){
        active.onSelectChanged(false);
        editor.repaintView();
        // 選択状態を更新
        editor.getSelectionModel().activate();
    }
    /**
     * テキストをラベルに設定する
     */
    public void setAliasToLabel() {
        setLabel(getText());
    }
    /**
     *
     * @return デフォルトの高さを取得
     */
    public double getDefaultHeight(){
        // Text width is the box width minus 18 and minus the icon and side-image space. Example:
        // width 120 with a 20-pixel icon row leaves 82; a wrapped height of 30 gives 38.
        double width = getWidth() - 18.0
                - getWidthForIcons() - getWidthForImage();

        double defaultHeight = 4.0 +
                TextMetrics.measureWrappedHeight(getFont(), getLabel(), width, 0) + 4.0;

        return defaultHeight;
    }

    /**
     * サイズを再計算する
     */
    public void resize() {
        // suppressResize blocks resizing entirely.
        if(suppressResize) {
            return;
        }
        if (isValid() && doAutoResize) {
            // With auto-resize on, the width is rebuilt from its parts: default text width, icon
            // row and side image.
            setWidth(getDefaultWidth() + getWidthForIcons() + getWidthForImage());

            // The height is the larger of the text height and the icon row with 4-pixel margins; a
            // top or bottom image then adds its height and padding, while a side image only sets a
            // minimum.
            double d = getDefaultHeight();
            if (icons != null && icons.size() > 0) {
                double h = 4.0 + getAllIconsHeight()
                        + 4.0;
                d = (d < h) ? h : d;
            }
            if (imagePresentation != null) {
                String style = MMTopicUtil.getImageStyle(this);
                if ("top".equals(style) || "bottom".equals(style)) {
                    d += this.getImageHeight() + MMTopicUtil .getIconPadding(this);
                } else {
                    double h = 4.0 + getImageHeight() + 4.0;
                    d = (d < h) ? h : d;
                }
            }
            setHeight(d);

        } else if (isValid()) {
            // Without auto-resize the box can grow in height but never shrinks.
            resizeWithAutoHeight();
        }
    }

    /**
     * Only left or right images take horizontal space; top and bottom images add height instead.
     */
    private double getWidthForImage() {
        if (imagePresentation != null) {
            String style = MMTopicUtil.getImageStyle(this);
            if ("left".equals(style) || "right".equals(style)) {
                return getImageWidth() + MMTopicUtil.getIconPadding(this);
            }
        }
        return 0;
    }

    /**
     * アイコン分の幅
     */
    private double getWidthForIcons() {
        // The icon row width plus one padding gap, or 0 without icons.
        if (icons != null && !icons.isEmpty()) {
            return getAllIconsWidth() + MMTopicUtil.getIconPadding(this);
        } else {
            return 0;
        }
    }

    /**
     * 全ての子孫トピックを取得
     */
    public List getAllChildren() {
        // Depth-first, pre-order: each child comes before its own descendants.
        List children = new ArrayList();
        List tempChildren = this.getChildren();
        if (tempChildren != null) {
            for (Iterator it = tempChildren.iterator(); it.hasNext();) {
                IMMTopicPresentation p = (IMMTopicPresentation)it.next();
                children.add(p);
                List ps = p.getAllChildren();
                children.addAll(ps);
            }
        }
        return children;
    }

    /**
     * Ordered from the nearest parent up to the root; empty for the root.
     */
    public List getAllParents() {
        List parents = new ArrayList();
        IMMTopicPresentation p = getParent();
        while(p != null) {
            parents.add(p);
            p = p.getParent();
        }
        return parents;
    }

    /**
     * 検査する親Topicの合法性
     */
    public boolean isLegalParent(IJomtPresentation parent) {
        // Any mind-map topic can be a parent; the class of the candidate is the only check.
        if (parent instanceof IMMTopicPresentation) {
            return true;
        }
        return false;
    }

    /**
     * 高さを再計算する(大きくなる場合のみ)
     */
    public void resizeWithAutoHeight() {
        // The height is computed as in resize, but applied only when it is larger than the current
        // height.
        if(suppressResize) {
            return;
                }
        if (isValid()) {

            double d = getDefaultHeight();
            if (icons != null && icons.size() > 0) {
                double h = 4.0 + getAllIconsHeight()
                        + 4.0;
                d = (d < h) ? h : d;
            }

            if (imagePresentation != null) {
                String style = MMTopicUtil.getImageStyle(this);
                if ("top".equals(style) || "bottom".equals(style)) {
                    d += this.getImageHeight() + MMTopicUtil.getIconPadding(this);
                } else {
                    double h = 4.0 + getImageHeight() + 4.0;
                    d = (d < h) ? h : d;
                }
            }

            if (d > this.getHeight()) {
                setHeight(d);
                            }
        }
        // Layout runs even when the topic is invalid or the height did not change.
        if(this.getDiagram()!= null)
            ((UMindMapDiagram)this.getDiagram()).startLayout(this.getPosition());
        }

    /**
     * @param child 追加する子要素
     */
    public void addChildren(MMTopicPresentation child) {
        // An overload taking the concrete class; it appends, like the interface variant.
        setChanged();
        children.add(child);
    }
    /**
     * エッジ、境界、リンク、子トピックの深さを更新する
     */
    public void updateChildrenDepth(){
        // Depths stay relative to this topic: edge +2, boundary +3, links -4, children -1.
        // Example: depth 10 gives edge 12, boundary 13, links 6 and children 9.
        if(edge != null)
            edge.setDepth(getDepth() + 2);
        if(boundary != null)
            boundary.setDepth(getDepth() + 3);
        // Only clients that are mind-map links are moved.
        for(Object o : getClients()) {
            if(o instanceof IMMLinkPresentation)
                ((IMMLinkPresentation)o).setDepth(getDepth() - 4);
        }

        // Each child gets its depth through setDepth, which then recurses into its own children.
        if(children != null) {
            IMMTopicPresentation p;
            for(Iterator it = children.iterator(); it.hasNext(); p.setDepth(getDepth() - 1))
                p = (IMMTopicPresentation)it.next();
        }
    }
    /**
     * 設定のmm topicの深さ
      * @param level mm topicの深さ
     */
    public void setDepth(int level) {
        // Observers, including a registered boundary, are notified right after the depth changes;
        // then the same offsets as updateChildrenDepth are applied from the new level.
        super.setDepth(level);
        notifyObservers();
        if(edge != null)
            edge.setDepth(level + 2);
        if(boundary != null)
            boundary.setDepth(level + 3);
        for(Object obj : getClients()) {
            if(obj instanceof IMMLinkPresentation)
                ((IMMLinkPresentation)obj).setDepth(level - 4);
        }

        if(children != null) {
            IMMTopicPresentation presentation2;
            for(Iterator it = children.iterator(); it.hasNext(); presentation2.setDepth(level - 1))
                presentation2 = (IMMTopicPresentation)it.next();
        }
    }
    /**
     * Shows the label, not the text.
     */
    public String toString() {
        return getLabel();
    }
    /**
     * @return 種類
     */
    public String getSearchableTypeString() {
        return "Topic";
    }
    /**
     * @param boundary 境界
     */
    public void setBoundary(IMMBoundaryPresentation boundary) {
        setChanged();
        this.boundary = boundary;

        // A null boundary clears the field without registering an observer.
        if (this.boundary != null) {
            addObserver(this.boundary);
        }
    }
    /**
     * @return 境界を取得
     */
    public IMMBoundaryPresentation getBoundary() {
        return boundary;
    }

    /**
     * Styles stored in customStyleMap by older serialized data are moved into the style map, and
     * the field is nulled so they are not carried along afterwards.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException{
        stream.defaultReadObject();
        if(customStyleMap != null){
            setStyleMap(customStyleMap);
            customStyleMap = null;
        }
    }

    /**
     * Only this fixed set of line, shape, font and fill keys is supported.
     */
    public boolean isSupportedStyleKey(String key) {
        if(key.equals("line.width") ||
           key.equals("shape") ||
           key.equals("font.name") ||
           key.equals("font.size") ||
           key.equals("font.color") ||
           key.equals("font.struckthrough") ||
           key.equals("font.style") ||
           key.equals("font.underlined") ||
           key.equals("font") ||
           key.equals("fill.color")||
           key.equals("line.color")) {
           return true;
        }
        return false;
    }

    /**
     * Builds "topic.<key>.<depth>" with the depth capped at the template size. Example: key
     * fill.color at depth 3 with a template size of 2 gives topic.fill.color.2.
     */
    public String getStyleKeyForDiagram(String key) {
        int max = MindMapUtil.getTemplateSize(this);
        return new StringBuffer("topic.").append(key).append(".").append(Math.min(getTopicIndex(), max)).toString();

    }

    /**
     * Prefixes the diagram key with the selected template name and a dot.
     */
    public String getStyleKeyForSystem(String key) {
        return new StringBuffer().append(MindMapUtil.getMindMapProperty().getSelectedTemplate()).append(".").append(getStyleKeyForDiagram(key)).toString();
    }

    public String getDefaultStyleFromSystem(String key) {
        return MindMapUtil.getMindMapProperty().getDefaultString(getStyleKeyForSystem(key));
    }

    /**
     * After new styles, auto-resizing topics are recomputed fully, and the others may only grow in
     * height.
     */
    public void setStyles(Map styles) {
        super.setStyles(styles);
        if(getAutoResize()) {
            resize();
        }else{
            setChanged();
            resizeWithAutoHeight();
        }
    }

    public boolean isSupportedStyle(String key, String value) {

        // The root accepts only rounded_rectangle as its shape; other topics also accept line.
        if(key.equals("shape")){
            String[] shapes = {"line", "rounded_rectangle"};
            if(isRoot()){
                shapes = new String[]{"rounded_rectangle"};
            }
            if(Arrays.asList(shapes).contains(value)){
                return true;
            } else {
                return false;
            }
        }

        return isSupportedStyleKey(key);
    }

    /**
     * The line color comes from MMTopicUtil.getLineColor and is converted to a hex string.
     */
    public String getStyleForCopy(String key) {
        if(key.equals("line.color")) {
            return ColorParser.toHexColor(MMTopicUtil.getLineColor(this).getColor());
        } else {
            return super.getStyleForCopy(key);
        }
    }

    /**
     * A topic without a diagram, or with an invalid edge, is invalid before the inherited checks
     * run; resize and resizeWithAutoHeight then do nothing.
     */
    public boolean isValid() {
        if (diagram == null) {
            return false;
        }
    	if(edge != null && !edge.isValid()) {
    	    return false;
        }

        return super.isValid();
    }
}
