package JP.co.obnevio.caddies.golf.model;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.StateEditable;

import unnamed.EntityStore;

/**
 * Undoable edit for adding an entity to the store.
 *
 */
public class AddEntityEdit extends EntityEdit {
    
    /**
     * Builds an instance of AddEntityEdit for the specified entity.
     * @param   entityStore     target store
     * @param   entity          target entity
     */
    public AddEntityEdit(EntityStore entityStore, StateEditable entity) {
        super(entityStore, entity);
    }
    
    // undoable implementation //
    public void undo() throws CannotUndoException {
        // super.undo() runs first, so an edit that cannot be undone throws CannotUndoException
        // before the root is touched.
        super.undo();
        // Throws BadEntityException if the entity is no longer in the root; the inverse step is
        // recorded as a new RemoveEntityEdit.
        entityStore.root.removeEntity(entity);
        entityStore.currentEdit.addEdit(new RemoveEntityEdit(entityStore, entity));
        entityStore.setModified(true);
    }
    
    public void redo() throws CannotRedoException {
        super.redo();
        entityStore.root.addEntity(entity);
        // Redo records this same edit again, not a new one.
        entityStore.currentEdit.addEdit(this);
        entityStore.setModified(true);
    }
    
    
    /**
     * Returns the operation type (add, modify, remove) of the edit.
     * @return   operation type of edit (add, modify, remove)
     */
    public int getOperation() {
        // 0 marks an add; ModifyEntityEdit returns 1 and RemoveEntityEdit 2.
        return 0;
    }
    
    
    /**
     * @see javax.swing.undo.AbstractUndoableEdit#toString()
     */
    public String toString() {
        return "ADD: " + this.getEntity().toString();
    }
    
}
