package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.HyperlinkUtil;
import unnamed.ModelEditorUtils;

/**
 * プロジェクトのハイパーリンク削除コマンド。
 * 
 *
 */
public class DeleteHyperlinkFromPrjCommand extends DeleteHyperlinkCommand {
    
    private int hyperlinkIndex = 0;
    
    /**
     * コンストラクタ。
     *
     */
    public DeleteHyperlinkFromPrjCommand() {
        super();
    }
    
    /**
     * コマンドに削除するハイパーリンクのインデックスを設定。<br>
     * 
     * @param index ハイパーリンクのインデックスを表す文字列
     */
    public void setParameter(String index) {
        // Integer.parseInt throws NumberFormatException on non-numeric text, and this method does
        // not catch it.
        this.hyperlinkIndex = Integer.parseInt(index);
        // The base class runs deleteHyperlinks only when an owner and an index are set.
        setObservable(getTargetElement());
        setIndexes(new int[]{hyperlinkIndex});
    }
    
    /**
     * オーナーモデル要素取得。<br>
     * 
     * @return ハイパーリンクを持つモデル要素
     */
    public UModelElement getTargetElement() {
        return findProjectElement();
    }

    /**
     * プロジェクト取得。<br>
     * 
     * @return ハイパーリンクを持つプロジェクト
     */
    private UModelElement findProjectElement() {
        // The owner is the current model, looked up again on each call.
        return ModelEditorUtils.getInstance().getCurrentModel();
    }

    /**
     * ハイパーリンクを一括で削除する。
     *
     */
    public void deleteHyperlinks() {
        // The count is read from the current model just before removal. Only the single index from
        // setHyperlinkIndex is removed, and the base class fields are ignored.
        int count = HyperlinkUtil.getHyperlinks(getTargetElement()).size();
        HyperlinkUtil.removeHyperlinks(getTargetElement(),
                new int[]{hyperlinkIndex}, count);
    }
    
}
