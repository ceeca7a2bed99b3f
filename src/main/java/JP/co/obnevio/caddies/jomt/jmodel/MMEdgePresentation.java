/*
 * Models the line from a parent topic to one child topic in a mind map. It holds the parent topic
 * and two draw-out points for the line's ends; these points are transient and are computed through
 * EdgeLabelPlacement whenever they are null, which includes after deserialization. Style keys
 * depend on depth: getTopicIndex counts levels up to the root, capped by the template size, to
 * build keys such as "edge.line.color.2". setParentTopic also assigns or resets the line color
 * when the edge is attached to, or moved away from, the root.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Observable;

import unnamed.AppContext;
import unnamed.ArrowStyleUtil;
import unnamed.ColorParser;
import unnamed.EdgeLabelPlacement;
import unnamed.MMTopicUtil;
import unnamed.MindMapUtil;
import unnamed.ModelDocument;

public class MMEdgePresentation extends PathPresentation implements IMMEdgePresentation {

    /**
     * シリアルバージョン
     */
    public final static long serialVersionUID = 5765794689595424556L;

    /**
     * 終点の線の引き出し位置
     */
    private transient Pnt2d targetInclination;

    /**
     * 始点の線の引き出し位置
     */
    private transient Pnt2d sourceInclination;

    /**
     * 親トピック
     */
    private IMMTopicPresentation parentTopic;

    /**
     * 依存するプレゼンテーションの更新を監視
     */
    public void update(Observable o, Object arg) {
        // Passes a null argument to the superclass and does not notify this edge's own observers.
        super.update(o, null);
    }

    /**
     * 状態を保存する。
     */
    public void storeState(Hashtable ht) {
        // Stores new Pnt2d copies, so later changes to the fields leave the saved state intact.
        if (targetInclination != null) {
            ht.put("targetInclination", new Pnt2d(targetInclination.x, targetInclination.y));
        }
        if (sourceInclination != null) {
            ht.put("sourceInclination", new Pnt2d(sourceInclination.x, sourceInclination.y));
        }
        if (parentTopic != null) {
            ht.put("parentTopic", parentTopic);
        }
        super.storeState(ht);
    }

    /**
     * 状態を復元する
     */
    public void restoreState(Hashtable ht) {
        setChanged();
        // Clones the stored points so the hashtable's copies stay separate from this edge; keys
        // that are absent leave the current values.
        if ((Pnt2d) ht.get("targetInclination") != null) {
            targetInclination = (Pnt2d) ((Pnt2d) ht.get("targetInclination")).clone();
        }
        if ((Pnt2d) ht.get("sourceInclination") != null) {
            sourceInclination = (Pnt2d) ((Pnt2d) ht.get("sourceInclination")).clone();
        }
        if ((IMMTopicPresentation) ht.get("parentTopic") != null) {
            parentTopic = (IMMTopicPresentation) ht.get("parentTopic");
        }
        super.restoreState(ht);
    }

    /**
     * The inclination points are copied, but the parent topic is shared with the clone.
     */
    public Object clone() {
        MMEdgePresentation edg = (MMEdgePresentation) super.clone();
        if (targetInclination != null) {
            edg.setTargetInclination(new Pnt2d(targetInclination.x, targetInclination.y));
        }
        if (sourceInclination != null) {
            edg.setSourceInclination(new Pnt2d(sourceInclination.x, sourceInclination.y));
        }
        if (parentTopic != null) {
            edg.setParentTopic(parentTopic);
        }
        return edg;
    }

    /**
     * After this the inclinations would be recomputed on the next get, and methods that need a
     * parent cannot be used.
     */
    public void remove() {
        super.remove();
        if (targetInclination != null) {
            targetInclination = null;
        }
        if (sourceInclination != null) {
            sourceInclination = null;
        }
        if (parentTopic != null) {
            parentTopic = null;
        }
    }

    /**
     * 依存チェック
     */
    public void validate(ModelDocument document) {
        super.validate(document);

        // The superclass checks run first, then the null check, then the point count.
        validateNull(document);
        validateSize(document);
    }

    private void validateNull(ModelDocument document) {
        if (parentTopic == null) {
            nullErrorMsg(this, "parentTopic");
        }
    }

    private void validateSize(ModelDocument document) {
        // The path must hold exactly two points, a start and an end.
        if (getPoints().length != 2) {
            errorMsg(this, "points.size() != 2");
        }
    }

    /**
     * 親トピックのルートからの階層番号を返す
     */
    public int getTopicIndex(){
        // A child of the root has its parent as the root and gets 1, and a grandchild of the root
        // gets 2; the method requires a parent topic whose getParent chain ends at a root topic.
        if (getParentTopic().isRoot()) {
            return 1;
        }
        IMMTopicPresentation parent = getParentTopic();
        int tmpInt = 1;
        while (true) {
            parent = parent.getParent();
            tmpInt++;
            if (parent.isRoot()) {
                return tmpInt;
            }
        }
    }

    /**
     * 終点側の線の引き出し位置を設定する
     */
    public void setTargetInclination(Pnt2d point) {
        setChanged();
        targetInclination = point;
    }

    /**
     * 終点側の線の引き出し位置を返却する
     */
    public Pnt2d getTargetInclination() {
        if (targetInclination == null) {
            targetInclination = EdgeLabelPlacement.getEndPoint(this);
        }
        return targetInclination;
    }

    /**
     * 始点側の線の引き出し位置を設定する
     */
    public void setSourceInclination(Pnt2d point) {
        setChanged();
        sourceInclination = point;
    }

    /**
     * 始点側の線の引き出し位置を返却する
     */
    public Pnt2d getSourceInclination() {
        if (sourceInclination == null) {
            sourceInclination = EdgeLabelPlacement.getStartPoint(this);
        }
        return sourceInclination;
    }

    /**
     * parentTopicプレゼンテーションを設定する
     */
    public void setParentTopic(IMMTopicPresentation parent) {
        setChanged();

        // Color handling runs only when the parent actually changes inside a mind-map diagram; the
        // comparison reads the old parent, so the assignment must stay last.
        if (parent != null && getParentTopic() != parent
                && getDiagram() instanceof UMindMapDiagram) {
            IMMTopicPresentation root = ((UMindMapDiagram) getDiagram()).getRoot();
            if (parent == root) {
                // 中心トピックになったら
                if (ArrowStyleUtil.getBooleanStyle(getDiagram(), "use_custom_color")
                        && ArrowStyleUtil.getLineColor(this) == null) {
                    // Each custom-colored edge takes the next counter value i and reads the
                    // preference "mindmap.edge.color" + i, e.g. "mindmap.edge.color3" when i is 3.
                    int i = ((UMindMapDiagram) getDiagram()).increaseCounterForCustomEdgeColor();
                    ArrowStyleUtil.setLineColor(this, AppContext.viewPreferences.getColorWithDefault("mindmap.edge.color" + i));
                }
            } else if (getParentTopic() == root
                    && ArrowStyleUtil.getBooleanStyle(getDiagram(), "line.color.inheritance")) {
                // Moving away from the root while the diagram's "line.color.inheritance" style is
                // on clears this edge's own line color.
                ArrowStyleUtil.resetLineColor(this);
            }
        }
        parentTopic = parent;
    }

    /**
     * 親プレゼンテーションを返却する
     */
    public IMMTopicPresentation getParentTopic() {
        return parentTopic;
    }

    /**
     * Starts as a zero-size box at the target point, then adds the source point and every path
     * vertex; the getters compute the points if they are not cached.
     */
    public Rectangle2d getBoundsRect() {
        Rectangle2d bounds = new Rectangle2d();
        bounds.setRect(getTargetInclination().x, getTargetInclination().y, 0.0, 0.0);
        bounds.add(getSourceInclination());
        Pnt2d[] vertexes = getPoints();
        if (vertexes != null) {
            for (int i = 0, n = vertexes.length; i < n; i++) {
                bounds.add(vertexes[i]);
            }

        }
        return bounds;
    }

    /**
     * MMEdgePresentation のインスタンスを生成する。
     */
    public MMEdgePresentation() {
        super();
    }

    public void setDepth(int depth) {
        super.setDepth(depth);
        notifyObservers();
    }

    /**
     * Set only when deserialization finds this field; readObject moves it into the style map and
     * nulls it.
     */
    private Map customStyleMap = null;

    /*
     * デシリアライズ時に customStyleMap が読み込まれていれば、スタイルマップに移す
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        if ( customStyleMap != null ) {
            setStyleMap( customStyleMap );
            customStyleMap = null;
        }
    }

    /**
     * 指定したkeyがこのクラスでサポートされているか返す。
     */
    public boolean isSupportedStyleKey(String key) {
        // Accepts exactly three keys; fill color is not among them.
        if (key.equals("line.width") ||
                key.equals("shape") || 
                key.equals("line.color")) {
            return true;
        }
        return false;
    }

    /**
     * 指定したキーをdiagramのスタイル用のキーに変換する。
     */
    public String getStyleKeyForDiagram(String key) {
        int templateSize = MindMapUtil.getTemplateSize(this);
        StringBuffer buf = new StringBuffer("edge.");
        buf.append(key);
        buf.append(".");
        // The depth is capped by the template size: with depth 4 and 3 templates, "line.width"
        // becomes "edge.line.width.3".
        buf.append(Math.min(getTopicIndex(), templateSize));
        return buf.toString();
    }

    /**
     * 指定したキーをシステム設定のキーに変換する。
     */
    public String getStyleKeyForSystem(String key) {
        // Prefixes the per-depth diagram key with the selected template name and a dot.
        StringBuffer buf = new StringBuffer();
        buf.append(MindMapUtil.getMindMapProperty().getSelectedTemplate());
        buf.append(".");
        buf.append(getStyleKeyForDiagram(key));
        return buf.toString();
    }

    /**
     * システムのデフォルト設定からキーに対応する値を返す。
     */
    public String getDefaultStyleFromSystem(String key) {
        String k = getStyleKeyForSystem(key);
        return MindMapUtil.getMindMapProperty().getDefaultString(k);
    }
    
    /**
     * Only "shape" has its value checked, against four names; any other supported key is accepted
     * with any value.
     */
    public boolean isSupportedStyle(String key, String value) {
        if (key.equals("shape")) {
            String[] sizes = { "bezier", "linear", "sharpBezier", "sharpLinear" };
            return Arrays.asList(sizes).contains(value);
        }
        return isSupportedStyleKey(key);
    }
    
    /**
     * The line color is copied as the hex form of the color that MMTopicUtil returns for this
     * edge; every other key goes to the superclass.
     */
    public String getStyleForCopy(String key) {
        if (key.equals("line.color")) {
            return ColorParser.toHexColor(MMTopicUtil.getLineColor(this).getColor());
        }
        return super.getStyleForCopy(key);
    }
    
    
    /**
     * Checks the inherited diagram field, the parent, and the parent's diagram before the
     * superclass checks.
     */
    public boolean isValid() {
        if (diagram == null 
                || parentTopic == null 
                || parentTopic.getDiagram() == null) {
            return false;
        }
        return super.isValid();
    }
    
    
}
