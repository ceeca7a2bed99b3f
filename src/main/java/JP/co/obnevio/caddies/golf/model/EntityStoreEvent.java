package JP.co.obnevio.caddies.golf.model;

import unnamed.EditRecord;
import unnamed.EntityStore;

/**
 * An event that describes changes in an EntityStore in addition
 * to the standard EventObject information.
 *
 * @see unnamed.EntityStore
 * @see unnamed.EditRecord
 *
 */
public class EntityStoreEvent extends java.util.EventObject {

	/** type of edit being performed on store. */
	public int editType = 0;

	/** string describing the edit (for debugging). */
	public String[] typeStr = { "CHANGE", "CLEARALL","RELOAD"};

	/** records of the entity edit which occurred in the store. */
	public EditRecord[] edit;

	/**
	 * Entities in the store have changed. To get the explicit changes,
	 * call getEntityEditUnit().
	 */
	public static final int CHANGE = 0;

	/** Everything in the store has been removed. */
	public static final int CLEARALL = 1;

	/** The store has been reloaded. */
	public static final int RELOAD = 2;

	/**
	 * Builds an instance of EntityStoreEvent for the specified EntityStore and
	 * edit records.
	 * 
	 * @param entityStore target store
	 * @param edit target edit
	 */
	public EntityStoreEvent(EntityStore entityStore, EditRecord[] edit) {
		// editType keeps its default 0, so an event built from records is always a CHANGE.
		super(entityStore);
		this.edit = edit;
	}

	/**
	 * Builds an instance of EntityStoreEvent for the specified EntityStore and
	 * edit type.
	 * 
	 * @param entityStore target store
	 * @param editType type of edit (CHANGE, CLEARALL or RELOAD)
	 */
	public EntityStoreEvent(EntityStore entityStore, int editType) {
		super(entityStore);
		this.editType = editType;
		// Events built from a type carry no records; getEntityEditUnit then returns null.
		this.edit = null;
	}

	/**
	 * Returns the type of edit this event describes: CHANGE, CLEARALL or
	 * RELOAD.
	 */
	public int getEditType() {
		return editType;
	}

	/**
	 * Returns the records of the entity edits in the store, or null if
	 * the event was built from an edit type.
	 */
	public EditRecord[] getEntityEditUnit() {
		return edit;
	}

	/**
	 * Returns a string representation of the change described by this event.
	 */
	public String toString() {
		String linesep = System.getProperty("line.separator");
		StringBuffer retstr = new StringBuffer();
		retstr.append("* ");
		// typeStr indices match CHANGE, CLEARALL and RELOAD; an editType outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException here.
		retstr.append(typeStr[editType]);
		retstr.append(" *" + linesep);
		// A null record array is skipped, but a null element in it would throw.
		if (edit != null) for (int i = 0; i < edit.length; ++i) {
			EditRecord editUnit = edit[i];
			retstr.append(editUnit.toString() + linesep);
		}
		return retstr.toString();
	}

}
