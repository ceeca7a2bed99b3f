/*
 * Picks one hyperlink by position from the model element current in the model editor or, when
 * there is none, from the first presentation selected in the diagram window.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

import unnamed.AppContext;
import unnamed.HyperlinkUtil;
import unnamed.ModelEditorUtils;

/**
 * OpenHyperlinkFromPrjCommand
 */
public class OpenHyperlinkFromPrjCommand extends OpenHyperlinkCommand {

    /** モデル内のハイパーリンク index */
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
     * プロジェクトから何かの型のハイパーリンクを見つける
     *
     * @return ハイパーリンク
     */
    public Hyperlink findHyperlink() {
        List links = null;
        UModelElement element = ModelEditorUtils.getInstance().getCurrentModel();
        // A null current model means focus is not on a model element, so the diagram window's
        // first selected presentation is used instead; at least one presentation must be selected,
        // and it must be an IMMTopicPresentation.
        if (element == null) {
            // 図の表示状態の場合
            IMMTopicPresentation topicPresentation = (IMMTopicPresentation) AppContext.sessionManager.getDiagramWindow().getSelectedPresentations().get(0);
            links = HyperlinkUtil.getHyperlinks(topicPresentation);
        } else {
            // ツリー上にフォーカスがある場合
            links = HyperlinkUtil.getHyperlinks(element);
        }
        // The index counts from zero in the chosen source's link list and is used without a range
        // check.
        return (Hyperlink)links.get(index);
    }
}
