package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.AppContext;
import unnamed.HyperlinkUtil;

/**
 * 図上のハイパーリンク削除コマンド。
 *
 */
public class DeleteHyperlinkFromDgmCommand extends DeleteHyperlinkCommand {

    private int hyperlinkIndex = 0;
    
    /**
     * コンストラクタ。
     *
     */
    public DeleteHyperlinkFromDgmCommand() {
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
        setObservable(getHyperlinkOwner());
        setIndexes(new int[]{hyperlinkIndex});
    }
  
    /**
     * オーナーモデル要素取得。<br>
     * 
     * @return ハイパーリンクを持つモデル要素
     */
    public UModelElement getHyperlinkOwner() {
        return getDiagramModel();
    }
    
   /**
     * 図取得。<br>
     * 
     * @return ハイパーリンクを持つ図
     */
    public UModelElement getDiagramModel() {
        // The diagram is looked up from the active diagram editor on every call, so it
        // follows whatever view is current.
        return AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
    }

    /**
     * ハイパーリンクを一括で削除する。
     *
     */
    public void deleteHyperlinks() {
        // The count is read from the diagram's links just before removal. The observable, index
        // array and count set on the base class are not used here.
        int count = HyperlinkUtil.getHyperlinks(getHyperlinkOwner()).size();
        HyperlinkUtil.removeHyperlinks(getHyperlinkOwner(),
                new int[]{hyperlinkIndex}, count);
    }
    
}
