/*
 * Picks one hyperlink by position from the first presentation of the active diagram editor. It
 * returns null when the index is past the end, and otherwise activates the editor's selection
 * model before handing the link back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;

import java.util.List;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.HyperlinkUtil;

/**
 * OpenHyperlinkFromIconCommand
 */
public class OpenHyperlinkFromIconCommand extends OpenHyperlinkCommand {

    /** アイコン内のハイパーリンク index */
    private int index = 0;

    /**
     * 引数のidxを整数型にキャストして設定する。
     *
     * @param idx index
     */
    public void setParameter(String idx) {
        this.index = Integer.parseInt(idx);
    }

    /**
     * 何かの型のハイパーリンクを見つける
     *
     * @return ハイパーリンク
     */
    public Hyperlink findHyperlink() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        // 図からハイパーリンクを取得する
        List links = HyperlinkUtil.getHyperlinks(editor.getPresentations()[0]);
        // With two links the last valid index is 1, so index 2 gives null and execute opens
        // nothing.
        if (index > links.size() - 1) {
            return null;
        }
        if (editor != null) {
            if (editor instanceof DiagramEditorView) {
                // Reached only when a link is about to be returned.
                editor.getSelectionModel().activate();
            } else {
                editor.onClose();
            }
        }
        return (Hyperlink)links.get(index);
    }

}
