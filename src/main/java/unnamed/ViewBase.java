package unnamed;

import javax.swing.JDialog;

/**
 * Base of the presenters that show their window in a dialog (ViewPanel, PropertyViewPanel). The
 * dialog the presenter builds is registered with addView; subclasses add their components to its
 * content pane.
 */
public abstract class ViewBase extends EmptyComponent {

    /**
     * 表示しているダイアログ。Null until addView has run.
     */
    public JDialog frame = null;

    /**
     * ダイアログを登録する。
     * @param view 表示するダイアログ
     */
    public void addView(DialogWrapper view) {
        // The wrapper's window must be a JDialog. Each call replaces the dialog registered before.
        this.frame = (JDialog) view.window;
    }
}
