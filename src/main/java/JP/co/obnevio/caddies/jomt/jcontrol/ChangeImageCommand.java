/*
 * Replaces the image of the single selected image presentation with one loaded from a file the
 * user picks. It uses the open dialog and image loader inherited from CreateImageCommand. It stops
 * without a message on any other selection or a cancelled dialog, and shows an open-failure
 * message when the file cannot be read or loaded. The new image is set inside a transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ImagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.io.File;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.FileChooser;
import unnamed.ImageData;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * イメージプレゼンテーションに表示されるイメージを変更するコマンドです。
 * 
 * 
 */
public class ChangeImageCommand extends CreateImageCommand {

    /**
     * 実行メソッドです。
     */
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

            Object[] sels = AppContext.sessionManager
                    .getActiveDiagramEditor().getSelectedObjects();
            // Anything other than exactly one selected object is ignored.
            if (sels.length != 1) {
                return;
            }
            IUPresentation targetPre = ((PresentationRef) sels[0]).getPresentation();
            if (targetPre == null
                    || !(targetPre instanceof ImagePresentation)) {
                return;
            }

            FileChooser fc = createOpenDialog();
            if (!fc.isApproved()) {
                return;
            }
            File file = fc.getSelectedFile();
            // The chosen folder is remembered before the readability check, so it is stored even
            // when the open fails.
            AppContext.setUserDir(file.getParent());
            if (!file.canRead()) {
                MessageView.showInfo("app", "tell_open_fail.message");
                return;
            }
            ImageData image = loadImage(file);
            // A null image means the file could not be loaded; the failure message is the same one
            // used for unreadable files.
            if (image == null) {
                MessageView.showInfo("app", "tell_open_fail.message");
                return;
            }

            try {
                // ----- ロック -----
                doc.startTransaction();

                ImagePresentation pres = (ImagePresentation) targetPre;
                // The presentation is marked modified before the image is replaced.
                EntityStore.markActiveModified ( pres ) ;
                pres.setImage(image);

                // ----- アンロック -----
                doc.commitTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                // ----- アンロック -----
                doc.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
}
