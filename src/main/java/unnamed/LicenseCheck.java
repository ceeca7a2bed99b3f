package unnamed;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * License management, run by the "CheckL" command: shows the license management dialog, puts the
 * user license file the user chooses into the config directory and checks the license again.
 */
public class LicenseCheck {

    private LicenseCheck() {
    }

    /**
     * The chosen file replaces the license file of the running edition. A file that does not
     * pass the check is reported and left in place, so the next start refuses it too.
     */
    public static void check() {
        // The shared root frame is the owner, so the dialog has a parent even without a main
        // window.
        Frame frame = JOptionPane.getRootFrame();
        LicenseManagementDialog dialog = new LicenseManagementDialog(frame);
        dialog.setVisible(true);

        String userLicensePath = dialog.getUserLicensePath();
        // Only choice 2 with a chosen path goes on; any other result leaves the license file as it
        // is.
        if (dialog.getChoice() != 2 || userLicensePath == null) {
            return;
        }
        File target = LicenseManager.getLicenseFile(ResourceManager.getEdition());
        // Creates the config directory if it is missing; the result of mkdirs is not checked.
        target.getParentFile().mkdirs();
        // On a failed copy only the write error is shown, and the license is not checked again.
        if (!LicenseManager2.copyFile(new File(userLicensePath), target)) {
            LicenseManager2.showWriteError();
            return;
        }
        // a file that is refused is reported by checkLicense
        LicenseManager.getInstance().checkLicense();
    }
}
