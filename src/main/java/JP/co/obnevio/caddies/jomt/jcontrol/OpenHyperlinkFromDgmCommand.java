/*
 * Picks one hyperlink by position from the active diagram editor: from its single presentation
 * when exactly one is present, otherwise from the diagram itself.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.List;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.HyperlinkUtil;

/**
 * OpenHyperlinkFromDgmCommand
 */
public class OpenHyperlinkFromDgmCommand extends OpenHyperlinkCommand {
    /** アイコン内のハイパーリンク index */
    private int index = 0;

    /**
     * 引数のidxを整数型にキャストして設定する。
     *
     * @param idx index
     */
    public void setParameter(String idx) {
        // The text must be a decimal integer; anything else throws NumberFormatException and
        // leaves the previous index in place.
        this.index = Integer.parseInt(idx);
    }


    /**
     * 図から何かの型のハイパーリンクを見つける
     *
     * @return ハイパーリンク
     */
    public Hyperlink findHyperlink() {
        List links = null;
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        UPresentation[] presentations = editor.getPresentations();
        // The condition holds only for exactly one presentation; null, zero or several
        // presentations fall through to the diagram's links.
        if (presentations !=null && presentations.length !=0 && presentations.length<=1) {
            // アイコンモードの場合は
        	links = HyperlinkUtil.getHyperlinks(presentations[0]);
        } else {
            // 詳細モードの場合は
            links = HyperlinkUtil.getHyperlinks(editor.getDiagram2());
        }

        // The index is used as is, so it must lie within the chosen list.
        return (Hyperlink)links.get(index);
    }
}
