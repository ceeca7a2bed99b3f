package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.undo.UndoableEdit;

/**
 * Undo manager of the editor windows (ViewManager). It holds the edits made in the active editor
 * and drops them when another editor becomes active or the last one closes; the binders added
 * with addBinder follow its "canUndo" and "canRedo" properties.
 */
@SuppressWarnings("serial")
public class UndoManager extends javax.swing.undo.UndoManager {

    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    // undoできるか
    private boolean canUndo = false;

    // redoできるか
    private boolean canRedo = false;

    /**
     * @param binder "canUndo" と "canRedo" の変更を受け取るリスナー
     */
    public void addBinder(PropertyChangeListener binder) {
        changeSupport.addPropertyChangeListener(binder);
    }

    /**
     * Records an edit of the active editor and updates the properties.
     */
    public synchronized boolean addEdit(UndoableEdit edit) {
        boolean added = super.addEdit(edit);
        a();
        return added;
    }

    /**
     * Drops the edits made while the editor was active. The properties change with the next a().
     * @param editor アクティブでなくなるエディタ
     */
    public void c(AbstractDiagramView editor) {
        discardAllEdits();
    }

    /**
     * Brings "canUndo" and "canRedo" in line with the edits held, telling the binders of each
     * change.
     */
    public void a() {
        boolean oldUndo = canUndo;
        canUndo = canUndo();
        changeSupport.firePropertyChange("canUndo", oldUndo, canUndo);
        boolean oldRedo = canRedo;
        canRedo = canRedo();
        changeSupport.firePropertyChange("canRedo", oldRedo, canRedo);
    }
}
