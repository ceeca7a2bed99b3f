/*
 * Opens the manual, a local file, in the browser. Its path joins the default model file directory
 * with the url.manual preference, and it is computed once when the command is created. A missing,
 * unreadable or unopenable file shows one info message instead.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.MessageView;

public class JudeHelpCommand extends BaseCommand {

    /**
     * Plain concatenation adds no separator between the two parts, so the values themselves must
     * supply it.
     */
    public String url = getBasePath()
            + AppContext.viewPreferences.getDefaultString("url.manual");

    public String getBasePath() {
        return IconLoader.getDefaultModelFilePath();
    }

    public void execute() {
        File file = new File(this.url);
        if (file.exists() && file.canRead()) {
            try {
                URL urlObject = file.toURI().toURL();
                IconLoader.openInBrowser(urlObject);
            } catch (MalformedURLException e) {
                showOpenFailure();
                e.printStackTrace();
            } catch (Exception e) {
                showOpenFailure();
                e.printStackTrace();
            }
        } else {
            showOpenFailure();
        }
    }

    private void showOpenFailure() {
        try {
            MessageView.showInfo("app", "tell_open_jude_help_fail.message");
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
