package JP.co.obnevio.caddies.golf.model;

import javax.swing.undo.StateEditable;

import unnamed.EntityStore;

/**
 * A trivial class for representing edits on StateEditables
 *
 */
public abstract class EntityEdit extends javax.swing.undo.AbstractUndoableEdit {
    
    /** EntityStore this edit is associated with. */
    public EntityStore entityStore;
    
    /** StateEditable entity this edit is associated with. */
    public StateEditable entity;

    /**
     * Builds an instance of EntityEdit for the specified EntityStore and StateEditable
     * entity.
     * @param   entityStore     target store
     * @param   entity          target entity
     */
    public EntityEdit(EntityStore entityStore, StateEditable entity) {
        // Both fields are public and subclasses read them directly during undo and redo, so a null
        // store fails only then.
        this.entityStore = entityStore;
        this.entity = entity;
    }

    
    /**
     * Returns the operation type (add, modify, remove) of the edit.
     * @return   operation type of edit (add, modify, remove)
     */
    public abstract int getOperation();
    
    
    /**
     * Returns StateEditable entity this edit is associated with.
     * @return   StateEditable entity this edit is associated with
     */
    public StateEditable getEntity() {
        // Subclass toString methods call this, so a null entity makes toString throw.
        return entity;
    }
    
    
    /**
     * Returns the EntityStore this edit is associated with.
     * @return   EntityStore this edit is associated with
     */
    public EntityStore getEntityStore() {
        return entityStore;
    }
    
}
