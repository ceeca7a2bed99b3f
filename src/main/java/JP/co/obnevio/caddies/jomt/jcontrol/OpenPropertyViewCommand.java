package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ModelPresenter;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.MessageView;

/**
 * Only shows the property view; the element set here is never read in execute().
 */
public class OpenPropertyViewCommand extends BaseCommand {
    private UModelElement element;

    /**
     * @param element 設定する element。
     */
    public void setElement(UModelElement element) {
        this.element = element;
    }

    public void execute() {
        // Two locks are checked: open property windows first (the open button of the property
        // view is disabled while there are any), then the view's own lock.
        if (AppContext.sessionManager.hasPropertyWindows()) {
            return;
        }

        try {
            ModelPresenter window = AppContext.sessionManager.getProjectWindow();
            if (window == null) {
                return;
            }

            // ビューがロック中なら、表示しない
            if (window.isLocked()) {
                return;
            }

            window.show();
            return;
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
