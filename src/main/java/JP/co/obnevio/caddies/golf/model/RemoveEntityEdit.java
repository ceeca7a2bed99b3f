package JP.co.obnevio.caddies.golf.model;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.StateEditable;

import unnamed.EntityStore;

/**
 * Undoable edit for removing an entity from the store.
 *
 */
public class RemoveEntityEdit extends EntityEdit {

	/**
	 * Builds an instance of RemoveEntityEdit for the specified entity.
	 * @param   entityStore     target store
	 * @param   entity          target entity
	 */
	public RemoveEntityEdit(EntityStore entityStore, StateEditable entity) {
		super(entityStore, entity);
	}

	/**
	 * @see javax.swing.undo.UndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		// Undo puts the entity back and records the inverse as a new AddEntityEdit.
		entityStore.root.addEntity(this.getEntity());
		entityStore.currentEdit.addEdit(new AddEntityEdit(entityStore, this
				.getEntity()));
		entityStore.setModified(true);
	}

	/**
	 * @see javax.swing.undo.UndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
		// Throws BadEntityException if the entity is no longer in the root.
		entityStore.root.removeEntity(this.getEntity());
		entityStore.currentEdit.addEdit(this);
		entityStore.setModified(true);
	}

	/**
	 * @see EntityEdit#getOperation()
	 */
	public int getOperation() {
		// 2 marks a removal.
		return 2;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "DEL: " + this.getEntity().toString();
	}

}
