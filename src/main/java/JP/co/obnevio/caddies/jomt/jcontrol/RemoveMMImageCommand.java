/*
 * Removes the image presentation from each selected topic that has one. The transaction is opened
 * lazily, only when the first topic with an image is found, so a selection without images opens
 * and commits nothing.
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
 * Image Presentationをmodelから削除します。<br><br>
 *
 * 本クラスは選択されたトピックから
 * Image Presentationを削除します。<br>
 * また、削除中のエラー通知も行います。
 */public class RemoveMMImageCommand extends BaseCommand {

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

            // Records whether a transaction was opened; the commit and the RuntimeException
            // rollback both depend on it.
            boolean started = false;

            try {
                for (int i = 0; i < presentations.length; i++) {
                    // The cast to PresentationRef is unchecked; an item of another kind throws
                    // ClassCastException, which the RuntimeException catch handles.
                    IUPresentation presentation
                    = ((PresentationRef) presentations[i]).getPresentation();

                    if (presentation instanceof IMMTopicPresentation) {
                        IMMTopicPresentation topic = (IMMTopicPresentation)presentation;
                        // Topics without an image are skipped and never cause a transaction to
                        // start.
                        if (topic.getImagePresentation() != null) {
                            if (!started) {
                                started = true;
                                doc.startTransaction();
                            }
                            topic.removeImagePresentation();
                        }
                    }
                    
                }
                if (started) {
                    doc.commitTransaction();
                }
            }
            catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
            catch (RuntimeException ex) {
                // Unlike the icon command, a RuntimeException is reported here rather than
                // rethrown, and it is rolled back only if a transaction had begun.
                MessageView.reportException(ex);
                if (started) {
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
