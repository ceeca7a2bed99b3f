/*
 * Removes icons from each selected topic presentation in one transaction: the icon at the index
 * given through setParameter, or every icon when no index was given. Selected items of other kinds
 * are skipped, and failures are reported through MessageView.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * アイコン情報をmodelから削除します。<br><br>
 *
 * 本クラスは選択されたトピックからアイコンを削除します。 <br>
 * また、削除中のエラー通知も行います。
 */public class RemoveMMIconCommand extends BaseCommand {

	/**
	 * Icon Index を指定します。<br>
	 * オプション、未指定の場合はすべて削除します。
	 * 
	 * @param  indexStr index 文字列
	 */
	public void setParameter(String indexStr){
    	// The index is kept across runs; a later call with null does not switch the command back
    	// to removing all icons.
    	if(indexStr != null){
    		iconIndex = Integer.parseInt(indexStr);
    	}
    }
    
    /**
     * -1 means no index was given, and execute then removes every icon. A non-numeric string makes
     * setParameter throw NumberFormatException, and null leaves the value unchanged.
     */
    private int iconIndex = -1;

    /**
     * コマンドを実行します。
     */public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            Object[] presentations
            = AppContext.sessionManager.getActiveDiagramEditor().getSelectedObjects();

            if (presentations == null || presentations.length == 0) {
                return;
            }

            IMMTopicPresentation presentation;

            try {
                doc.startTransaction();
                for (int i = 0; i < presentations.length; i++) {
                    // Each selected item is cast to PresentationRef without a check; a
                    // ClassCastException is caught below as a RuntimeException, which rolls the
                    // whole transaction back.
                    IUPresentation target = ((PresentationRef) presentations[i]).getPresentation();

                    if (target instanceof IMMTopicPresentation) {
                        presentation = (IMMTopicPresentation)target;
                        // The topic is flagged as modified in the entity store before any of its
                        // icons is removed.
                        EntityStore.markActiveModified(presentation);
                        if (iconIndex != -1){
                            // For example, setParameter("2") makes this call
                            // removeIconFromIndex(2) on every selected topic.
                            presentation.removeIconFromIndex(iconIndex);
                        } else {
                            presentation.removeAllIcons();
                        }
                    }
                }

                doc.commitTransaction();
            }
            catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
            catch (RuntimeException ex) {
                // Rolling back before rethrowing undoes icon removals already made on earlier
                // topics; the outer catch then reports the error.
                doc.rollbackTransaction();
                throw ex;
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
