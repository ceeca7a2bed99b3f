package JP.co.obnevio.caddies.golf.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.undo.StateEditable;

/**
 * Used to back an EntityStore with a populated entity root.
 *
 */
public class EntityRoot implements java.io.Serializable {
    
    /** Entity name/entity assocation map. */
    public HashMap entry;
    
    /** Entity store. */
    public HashSet store;
    
    
    /**
     * A fixed id keeps serialized roots readable after recompiling; changing it breaks reading
     * data written before.
     */
    public static final long serialVersionUID = -8923638540981700012L;
    
    /** Constructs an instance of EntityRoot. */
    public EntityRoot() {
        // Initial capacities only; both collections grow as needed.
        entry = new HashMap(17);
        store = new HashSet(101);
    }
    
    
    /** Empties the root. */
    public void empty() {
        entry.clear();
        store.clear();
    }
    
    
    /** Returns true if the root contains no entities. */
    public boolean isEmpty() {
        // Only the set is checked; setEntry and removeEntity keep every name pointing at a stored
        // entity.
        return store.isEmpty();
    }
    
    
    /** Adds the specified entity to the root. */
    public void addEntity(StateEditable entity) {
        // A HashSet ignores duplicates, so adding twice keeps one copy. Null is accepted, but
        // contains(null) still reports false.
        store.add(entity);
    }
    
       
    /** Removes the specified entity from the root. */
    public void removeEntity(StateEditable entity)
        throws BadEntityException {
        // A missing or null entity throws before anything changes.
        if(!contains(entity))
            throw new BadEntityException("No entity found for removal");
        
        // The set goes first; removeAll below works on the live values() view, so the matching
        // name mappings leave the map itself.
        store.remove(entity);
        
        // remove all entries that point to the entitiy
        entry.values().removeAll(Collections.singleton(entity));
    }
    
    
    /** Returns true if the specified entity is in this root. */
    public boolean contains(StateEditable stateEditable) {
        // Null never counts as contained, even if it was added.
        if(stateEditable == null)
            return false;
        return store.contains(stateEditable);
    }
    
    
    /** Places an entry in the entry map for the specified entity. */
    public void setEntry(String name, StateEditable entity)
        throws BadEntityException {
        // An entity must be added before it can be named; reusing a name replaces its old target.
        if(store.contains(entity))
            entry.put(name, entity);
        else
            throw new BadEntityException("No such entity for setting entry");
    }
    
    
    /** Returns the entity stored under the given entry name. */
    public StateEditable getEntry(String name) {
        StateEditable result = (StateEditable)entry.get(name);
        // A missing name throws the unchecked BadEntityException; null is never returned.
        if(result == null)
            throw new BadEntityException("no such entity for getting entity for entry");
        else
            return result;
    }
    
    
    /** Returns the entity with the specified identity hash code. */
    public StateEditable getEntity(int id) {
        // Linear scan. Identity hash codes need not be unique, so the first match in set order
        // wins; null when nothing matches.
        for(Iterator iter = store.iterator();iter.hasNext();) {
            StateEditable stateEditable = (StateEditable)iter.next();
            if(stateEditable != null && System.identityHashCode(stateEditable) == id)
                return stateEditable;
        }
        
        return null;
    }
    
    
    /** Returns the identity hash code of the specified entity. */
    public int getId(StateEditable stateEditable) {
        // Not checked against the set; any object works, and null gives 0.
        return System.identityHashCode(stateEditable);
    }
    
    
    /** Returns an Iterator over the entities. */
    public Iterator entityIterator() {
        // Live iterator: its remove() changes the root.
        return store.iterator();
    }
    
    
    /** Returns an array containing all the StateEditables in this root. */
    public StateEditable[] getStoreArray() {
        // The array is a copy in set iteration order, not insertion order.
        return (StateEditable[])(store.toArray(new StateEditable[store.size()])); 
    }
    
    
    /** Returns an Iterator for the entry names. */
    public Iterator entryIterator() {
        return entry.keySet().iterator();
    }
    
    
    public String toString() {  
        String linesep = System.getProperty("line.separator");
        StringBuffer buf = new StringBuffer();
        buf.append("********* entry names ************" + linesep);
        buf.append(entry.toString());
        buf.append(linesep);
        buf.append("********* entities ***************" + linesep);
        for(Iterator iter = store.iterator();iter.hasNext();) {
            Object stateEditable = iter.next();
            buf.append(unnamed.EntityStore.describe(stateEditable));
            buf.append("(" + stateEditable + ")");
            buf.append(linesep);
        }
        buf.append("**********************************");
        buf.append(linesep);
        return buf.toString();
    }
    
    
}
