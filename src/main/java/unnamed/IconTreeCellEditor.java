package unnamed;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;

/**
 * モデルツリーのセルエディタ。ノードのアイコンの横で名前を編集する。<br>
 * The editor listens to the selection of its tree; releaseListener detaches it when the tree is
 * torn down.
 */
public class IconTreeCellEditor extends DefaultTreeCellEditor {

    /**
     * @param tree 編集するツリー
     * @param renderer ツリーのレンダラー。編集中のアイコンはここから取る
     */
    public IconTreeCellEditor(JTree tree, ModelTreeCellRenderer renderer) {
        super(tree, renderer);
    }

    /**
     * ツリーに登録したリスナを解除する。
     */
    public void releaseListener() {
        // setTree removes the editor's selection listener from the old tree, and null attaches it
        // to no tree.
        setTree(null);
    }
}
