/*
 * Lets the user pick an image file and registers it as a new mind-map user icon. The file must be
 * readable and have a jpg, jpeg, gif or png ending that loads as an image; otherwise an
 * open-failure notice is shown and nothing changes. In one transaction, the icon gets a fresh id
 * and is added to the system icon set with the file's absolute path. The project icon info is then
 * written to the store and a modify-history entry is added.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UserIcon;

import java.io.File;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.FileChooser;
import unnamed.IdGenerator;
import unnamed.ImageData;
import unnamed.MessageView;
import unnamed.ElementUtil;

public class AddMMUserIconCommand extends BaseCommand {

    public void execute() {
        EntityStore entityStore = null;
        try {
            entityStore = AppContext.recentHistory.getCurrentProject().doc;

            FileChooser fc = createOpenDialog();
            // The command ends quietly when the chooser's isSaveMode reports false.
            if (!fc.isSaveMode()) {
                return;
            }
            File file = fc.getSelectedFile();
            String directory = file.getParent();
            // The chosen directory is remembered before the file is checked, so it is kept even
            // when the open fails.
            AppContext.setUserDir(directory);
            if (!file.canRead()) {
                MessageView.showInfo("app","tell_open_fail.message");
                return;
            }
            if (loadImageData(file) == null) {
                MessageView.showInfo("app","tell_open_fail.message");
                return;
            }

            try {
                entityStore.startTransaction();
                userIcon = new UserIcon(IdGenerator.nextId());
                MMUserIconManager.instance().getSystemUserIconInfo().addUserIcon(userIcon);

                String realPath = file.getAbsolutePath();
                userIcon.setIcon(realPath);
                MMUserIconManager.instance().writeProjectUserIconInfo(entityStore);

                ModifyHistoryManager.getManager().addHistory(
                    ElementUtil.getCurrentModel(), 1);

                entityStore.commitTransaction();

            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                entityStore.rollbackTransaction();
            }

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    private ImageData loadImageData(File file) {
        ImageData result = null;
        // The ending is tested on the lowercased path, so /pics/Logo.PNG becomes /pics/logo.png,
        // matches png and is loaded. A null result means either an unsupported ending or an image
        // the loader could not read.
        String filePath = file.getAbsolutePath().toLowerCase();
        if (filePath.endsWith("jpg") || filePath.endsWith("jpeg") || filePath.endsWith("gif") || filePath.endsWith("png")) {
            result = AppContext.FigureFactory.loadImage(file.getAbsolutePath());
        }
        return result;
    }

    private FileChooser createOpenDialog() {
        String userDir = AppContext.getUserDir();
        FileChooser fc = AppContext.FigureFactory.createFileChooser(userDir,
                                                        "Open Dialog");
        fc.setFilters(new String[]{ "jpg", "jpeg" }, "JPEG Compressed Image Files");
        fc.setTitleAndButton( "gif", "GIF Image Files");
        fc.setTitleAndButton( "png", "PNG Image Files");
        fc.setFilterDescriptions(new String[]{ "jpg", "jpeg", "gif", "png" }, "Supported Image Files");
        return fc;
    }

    private UserIcon userIcon;

}
