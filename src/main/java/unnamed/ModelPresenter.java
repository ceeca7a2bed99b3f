package unnamed;

import java.beans.PropertyChangeSupport;
import java.util.MissingResourceException;

/**
 * Attaches both panels when constructed. The presenter builds the split pane of both panels in the
 * constructor and detaches it in dispose.
 */
public class ModelPresenter extends DiagramComponentBase {
    private DiagramViewPanel presenter;
    private DiagramEditorPanel view;
    private PropertyChangeSupport changeSupport;

    public ModelPresenter(DiagramViewPanel modelview, DiagramEditorPanel modeleditor) {
        this.presenter = modelview;
        this.view = modeleditor;
        addView(modelview);
        addView(modeleditor);
        ((PseudoStateFactoryImpl) controller).buildUi();
    }

    /**
     * プレゼンタを切り離し、リスナを解放する。
     */
    @Override
    public void dispose() {
        // プロパティウィンドウの監視をやめる。
        ((PseudoStateFactoryImpl) controller).detach();
        super.dispose();
        // After dispose, getModel and getView return null.
        presenter = null;
        view = null;
    }

    /**
     * プロパティビューが開いているか返します。
     * 
     * @return 開いていれば <code>true</code>
     */
    public boolean isEnabled() {
        return ((PseudoStateFactoryImpl) controller).isOpened();
    }

    /**
     * The property view is locked while the preference "view.hide_property_view" leaves it out
     * of the window.
     *
     * @return ロック中ならば <code>true</code>
     */
    public boolean isLocked() {
        return AppContext.viewPreferences.getBooleanWithDefault("view.hide_property_view");
    }

    /**
     * プロパティビューを開く。
     */
    public void show() {
        ((SplitModelPropertyPresenter) controller).openProperty();
    }

    /**
     * プロパティビューを閉じる。
     */
    public void reset() {
        ((PseudoStateFactoryImpl) controller).closeProperty();
    }

    /**
     * Does nothing while changeSupport is null. It also fires only when the old and new values
     * differ.
     */
    public void notifyBooleanChange(String propertyName, boolean oldValue,
            boolean newValue) {
        if (changeSupport == null) {
            return;
        }

        if (oldValue != newValue) {
            changeSupport.firePropertyChange(propertyName, Boolean
                    .valueOf(oldValue), Boolean.valueOf(newValue));
        }
    }

    /**
     * Returns the view panel this presenter was created with.
     * 
     * @return the view panel
     */
    public DiagramViewPanel getModel() {
        return presenter;
    }

    public DiagramEditorPanel getView() {
        return view;
    }

    /***
     * Standard translation of simple strings
     * 
     * @return translated value, or the name itself if no resource exists
     */
    public static String translate(String name) {
        // A missing resource key is not an error; the key itself is returned.
        try {
            return ResourceManager.getProjectViewMessages().getString(name);
        } catch (MissingResourceException e) {
            return name;
        }
    }

    public ProjectEventListener createController() {
        return AppContext.elementFactory.createPseudoStateFactory();
    }
}
