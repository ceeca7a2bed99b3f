package JP.co.obnevio.caddies.golf.model;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.StateEditable;

import unnamed.EntityStore;

/**
 * Undoable edit for modifying an entity in the store.
 *
 */
public class ModifyEntityEdit extends EntityEdit {
    
    /** GolfStateEdit that handles undoing and redoing changes to the entity. */
    public GolfStateEdit stateEdit;
    
    
    /**
     * Builds an instance of ModifyEntityEdit for the specified entity.
     * @param   entityStore     target store
     * @param   entity          target entity
     */
    public ModifyEntityEdit(EntityStore entityStore, StateEditable entity) {
        super(entityStore, entity);
        // The pre-state is captured here, so build the edit before changing the entity.
        stateEdit = new GolfStateEdit(entity);
    }
    
    
    /**
     * Commits the stateEdit that handles undoing and redoing changes to the entity.
     * @see javax.swing.undo.StateEdit#end()
     */
    public void end() {
        // Call after the change; this captures the post-state that redo restores.
        stateEdit.end();
    }
    
    
    /**
     * @see javax.swing.undo.UndoableEdit#undo()
     */
    public void undo() throws CannotUndoException {
        super.undo();
        // Unlike add and remove, undo records this same edit rather than an inverse one.
        stateEdit.undo();
        entityStore.currentEdit.addEdit(this);
        entityStore.setModified(true);
    }
    
    
    /** @see javax.swing.undo.UndoableEdit#redo() */
    public void redo() throws CannotRedoException {
        super.redo();
        stateEdit.redo();
        entityStore.currentEdit.addEdit(this);
        entityStore.setModified(true);
    }
    
    
    /** @see EntityEdit#getOperation() */
    public int getOperation() {
        // 1 marks a modification.
        return 1;
    }
    
    
    /** @see java.lang.Object#toString() */
    public String toString() {
        return "MOD: " + this.getEntity().toString();
    }
    
}
