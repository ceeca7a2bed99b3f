package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Back and forward history of the editor windows (ViewManager.getHistory). When another editor
 * becomes active, or the last one closes, the editor left is recorded as a history key
 * "elementId:editorType:viewHashCode" (see BackOrForwardCommand). The back entries and the
 * forward pages both keep the entry nearest to the current editor last. BackTo and ForwardTo move
 * entries between the two lists while navigating is set; the binders added with addBinder follow
 * the "canBack" and "canForward" properties.
 */
public class UndoManager {

    /**
     * Only the real changes made in a() are fired to the binders, through this support.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    // 戻るためのヒストリキー
    private List entries = new ArrayList();

    // 進むためのヒストリキー
    private List pages = new ArrayList();

    // BackTo / ForwardTo がヒストリを編集中か
    private boolean navigating = false;

    // 戻れるか
    private boolean canBack = false;

    // 進めるか
    private boolean canForward = false;

    /**
     * @param binder "canBack" と "canForward" の変更を受け取るリスナー
     */
    public void addBinder(PropertyChangeListener binder) {
        changeSupport.addPropertyChangeListener(binder);
    }

    /**
     * Records the editor that is left. A new entry drops the forward pages. Nothing is recorded
     * while BackTo or ForwardTo navigate.
     * @param editor アクティブでなくなるエディタ
     */
    public void c(AbstractDiagramView editor) {
        // While navigating, the editor left is not recorded and the forward pages are kept, so
        // BackTo and ForwardTo move keys between the lists themselves.
        if (navigating) {
            return;
        }
        addEntry(editor);
        pages.clear();
    }

    /**
     * Brings "canBack" and "canForward" in line with the entries held, telling the binders of each
     * change.
     */
    public void a() {
        // PropertyChangeSupport fires nothing when old and new are equal, so a() may run after any
        // change and binders only hear real flips, e.g. false to true when the first entry is
        // added.
        boolean oldBack = canBack;
        canBack = !entries.isEmpty();
        changeSupport.firePropertyChange("canBack", oldBack, canBack);
        boolean oldForward = canForward;
        canForward = !pages.isEmpty();
        changeSupport.firePropertyChange("canForward", oldForward, canForward);
    }

    /**
     * @return 戻るためのヒストリキーのリスト。The last one is the nearest.
     */
    public List getEntries() {
        // This is the live list; callers that change it must call a() so the flags follow.
        return entries;
    }

    /**
     * @return 進むためのヒストリキーのリスト。The last one is the nearest.
     */
    public List getPages() {
        return pages;
    }

    /**
     * Setting this does not call a(), so the flags stay as they are until a() runs.
     */
    public void setNavigating(boolean navigating) {
        this.navigating = navigating;
    }

    /**
     * Adds the history key of the editor to the back entries.
     * @param editor 記録するエディタ
     */
    public void addEntry(AbstractDiagramView editor) {
        entries.add(createKey(editor));
    }

    /**
     * Adds the history key of the editor to the back entries.
     * @param editor 記録するエディタ
     */
    public void addToHistory(AbstractDiagramView editor) {
        addEntry(editor);
    }

    /**
     * Adds a history key to the back entries.
     * @param key ヒストリキー
     */
    public void addPage(String key) {
        entries.add(key);
    }

    /**
     * Removes the back entry at index.
     */
    public void removeEntry(int index) {
        // An index outside the list throws IndexOutOfBoundsException.
        entries.remove(index);
    }

    /**
     * Adds a history key to the forward pages.
     * @param key ヒストリキー
     */
    public void addForwardEntry(String key) {
        pages.add(key);
    }

    /**
     * Removes the forward page at index, the one ForwardTo moves to or past.
     */
    public void setCurrentIndex(int index) {
        pages.remove(index);
    }

    /**
     * For example, the diagram "abc" in an editor whose type reads "ClassDiagram" gives
     * "abc:ClassDiagram:" and the editor's hash code.
     */
    private String createKey(AbstractDiagramView editor) {
        // The target must be a UElement, or the cast throws. The hash code keeps two editors of
        // the same diagram and type apart.
        return ((UElement) editor.getTarget()).getId() + ":" + editor.getFileName() + ":"
                + editor.hashCode();
    }
}
