/*
 * Shows periodic evaluation and license notices as commands are handled. Each handle call
 * increments a static counter shared by all instances and then checks it. In trial mode outside
 * debug mode, every 20th call shows an error notice. Under the edition and debug conditions, every
 * 90th call locates a license file through findEvaluationLicense and reports its expiry, or an
 * incorrect-license message when no file is found.
 */
package JP.co.obnevio.caddies.jomt.jsystem;

import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.ElementHandler;
import unnamed.LicenseManager2;
import unnamed.MessageView;
import unnamed.ResourceManager;
import unnamed.VersionInfo;

public class EvaluationChecker implements ElementHandler {
    
    private static int callCount = 0;
    
    private void showEvaluationNotice() {
        // callCount is incremented before this check, so notices fall on calls 20, 40 and so on,
        // and on calls 90, 180 and so on. The second branch is tried whenever the first condition
        // fails.
        if (AppContext.trialMode && (!AppContext.isDebugMode())
                && ((callCount % 20) == 0)) {
            MessageView.showError("app",
                    "no_term_license_evaluation.message");
        } else if (ResourceManager.getEdition().equals("T")
                && AppContext.debugMode && !AppContext.isDebugMode()
                && ((callCount % 90) == 0)) {
            String evLicense = findEvaluationLicense();
            // An empty path means no license file was found.
            if (!evLicense.equals("")) {
                String lastLine = LicenseManager2.readLastLine(evLicense);
                MessageView
                        .showErrorWithArgs("app",
                                "license_evaluation_term.message",
                                new String[] { LicenseManager2
                                        .expiryDateString(lastLine) });
            } else {
                MessageView.showError("app",
                        "incorrect_eva_license.message");
            }
        }
    }
    
    public static String findEvaluationLicense() {
        String evLicense = "";
        // Beta builds look only at the beta paths. In both cases the first path is preferred over
        // the user path, and an empty string is returned when neither file exists.
        if (VersionInfo.getVersion().indexOf("Beta") != -1) {
            if (LicenseManager2.fileExists(LicenseManager2.betaLicensePath)) {
                evLicense = LicenseManager2.betaLicensePath;
            } else if (LicenseManager2
                    .fileExists(LicenseManager2.userBetaLicensePath)) {
                evLicense = LicenseManager2.userBetaLicensePath;
            }
        } else {
            if (LicenseManager2.fileExists(LicenseManager2.licensePath)) {
                evLicense = LicenseManager2.licensePath;
            } else if (LicenseManager2.fileExists(LicenseManager2.userLicensePath)) {
                evLicense = LicenseManager2.userLicensePath;
            }
        }
        
        return evLicense;
    }
    
    public void handle(CommandEvent args) {
        callCount++;
        showEvaluationNotice();
    }
}
