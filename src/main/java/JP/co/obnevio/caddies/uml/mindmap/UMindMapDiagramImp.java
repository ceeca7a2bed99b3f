package JP.co.obnevio.caddies.uml.mindmap;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

import java.util.Hashtable;

import unnamed.MindMapLayouter;

/**
 * マインドマップ図の実装クラスです。<br>
 * 中心トピックと、枝のカスタム色の番号を保持します。レイアウトは MindMapLayouter に任せます。
 */
public class UMindMapDiagramImp extends UDiagramImp implements UMindMapDiagram {

    public static final long serialVersionUID = -4736197430188257712L;

    /**
     * 中心トピックです。
     */
    private IMMTopicPresentation root = null;

    /**
     * 最後に使った枝のカスタム色の番号です。0 はまだ使っていないことを表します。
     */
    private int customEdgeColorCounter = 0;

    public IMMTopicPresentation getRoot() {
        return root;
    }

    public void setRoot(IMMTopicPresentation root) {
        setChanged();
        this.root = root;
    }

    public void startLayout() {
        // Each call makes a new layouter, so no layout state carries over between calls.
        new MindMapLayouter(this).layoutMap();
    }

    public void startLayout(String position) {
        new MindMapLayouter(this).layoutSide(position);
    }

    public void startLayout(boolean balanced) {
        new MindMapLayouter(this).setBalanced(balanced);
    }

    public void moved(IMMTopicPresentation topic) {
        new MindMapLayouter(this).layoutTopic(topic);
    }

    public void moved(IMMTopicPresentation source, IMMTopicPresentation parent) {
        new MindMapLayouter(this).moveTopic(source, parent);
    }

    public void moved(IMMTopicPresentation source, IMMTopicPresentation parent, int index, boolean left) {
        new MindMapLayouter(this).attachTopic(source, parent, index, left);
    }

    /**
     * The first edge gets number 1, the next 2, and so on.
     */
    public int increaseCounterForCustomEdgeColor() {
        setChanged();
        // The counter is stored and restored, so numbers continue after reload instead of starting
        // again at 1. Past Integer.MAX_VALUE the counter wraps to a negative number.
        customEdgeColorCounter++;
        return customEdgeColorCounter;
    }

    /**
     * 状態をハッシュテーブルへ書き込みます。
     *
     * @param hash 書き込み先
     */
    public void storeState(Hashtable hash) {
        super.storeState(hash);
        // The root is written only when set; a missing key keeps the current root on restore.
        if (root != null) {
            hash.put("mindMapRoot", root);
        }
        // Always written, so restoring a table saved here resets the counter even when it is 0.
        hash.put("mindMapCustomEdgeColorCounter", Integer.valueOf(customEdgeColorCounter));
    }

    /**
     * 状態をハッシュテーブルから読み込みます。
     *
     * @param hash 読み込み元
     */
    public void restoreState(Hashtable hash) {
        IMMTopicPresentation root_ = (IMMTopicPresentation) hash.get("mindMapRoot");
        if (root_ != null) {
            root = root_;
        }
        Integer counter_ = (Integer) hash.get("mindMapCustomEdgeColorCounter");
        if (counter_ != null) {
            customEdgeColorCounter = counter_.intValue();
        }
        super.restoreState(hash);
    }
}
