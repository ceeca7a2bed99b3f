/*
 * Deletes hyperlinks from an owning element inside one model transaction. Callers first hand in
 * the owner with setObservable, the positions to delete with setIndexes and a count with setIndex.
 * They then call execute, which opens the transaction, calls deleteHyperlinks, and commits or
 * rolls back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.AppContext;
import unnamed.HyperlinkUtil;
import unnamed.MessageView;

/**
 * ハイパーリンク削除コマンド。
 */
public class DeleteHyperlinkCommand extends BaseCommand {

    /**
     * The element whose hyperlinks are removed; when it is null, execute does nothing.
     */
    private IExObservable observable;
    private int[] indexes;
    /**
     * Passed through to HyperlinkUtil.removeHyperlinks as the total hyperlink count.
     */
    private int index;
    
    /**
     * 実行処理。<br>
     *
     */    
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            // Both guards return before a transaction starts, so an unset owner or an empty index
            // array leaves the model untouched.
            if (observable == null) {
                return;
            }
            if (indexes == null || indexes.length <= 0) {
                return;
            }
            try {
                doc.startTransaction();
                deleteHyperlinks();
                doc.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            } catch (RuntimeException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * ハイパーリンクを一括で削除する。
     *
     */
    public void deleteHyperlinks() {
        HyperlinkUtil.removeHyperlinks(observable, indexes, index);
    }
    
    /**
     * オブザーバー設定。<br>
     * 
     * @param observable オブザーバー
     */
    public void setObservable(IExObservable observable) {
        this.observable = observable;
    }
    
    /**
     * インデックスの配列を設定。<br>
     * 
     * @param indexes インデックスの配列
     */
    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }
    
    /**
     * ハイパーリンクの総数を設定。<br>
     * 
     * @param index ハイパーリンクの総数
     */
    public void setIndex(int index) {
        this.index = index;
    }
    
}
