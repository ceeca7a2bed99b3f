/*
 * Applies the configured Hyperlink at the configured index to the current project by calling
 * HyperlinkUtil.updateHyperlink inside a document transaction. setHyperlink and setIndex must be
 * called before execute; a null hyperlink makes execute do nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.HyperlinkUtil;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * UHyperlinkを更新するコマンドです。
 */
public class UpdateHyperlinkCommand extends BaseCommand {

    /** ハイパーリンク */
    private Hyperlink hyperlink;

    /**
     * UHyperlinkのindex です。
     */
    private int index;


    /**
     * {@inheritDoc}
     */
    public void execute() {

        // Requires an open project, because the result of getCurrentProject is dereferenced
        // directly.
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        // The outer catch reports any other exception, such as a runtime failure during the
        // update, without the rollback that the two inner handlers perform.
        try {
            try {
                if(hyperlink != null){
                    doc.startTransaction();

                    applyHyperlink();

                    doc.commitTransaction();

                    // Runs only after a successful commit; it has no body.
                    afterUpdate();
                }
            }catch(UMLSemanticsException ex1){

                doc.rollbackTransaction();
            }catch(BadTransactionException ex2){

                MessageView.reportException(ex2);
                doc.rollbackTransaction();
            }
        }catch(Exception e){
            MessageView.reportException(e);
        }finally{

        }
    }

    /**
     * UHyperlinkを適用します。
     */
    private void applyHyperlink() {
        HyperlinkUtil.updateHyperlink(hyperlink, index);
    }

    /**
     * UHyperlink適用後の処理です。
     */
    private void afterUpdate() {

    }


    /**
     * hyperlink を設定します。
     *
     * @param hyperlink hyperlink
     */
    public void setHyperlink(final Hyperlink hyperlink) {
        this.hyperlink = hyperlink;
    }


    /**
     * index を設定します。
     *
     * @param index index
     */
    public void setIndex(final int index) {
        // Without a call to setIndex, the index stays at 0.
        this.index = index;
    }
}
