package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.util.ExObservable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import unnamed.IdGenerator;
import unnamed.ColorParser;

public class UElementImp
	extends ExObservable
	implements UElement {

        public static final long serialVersionUID = -7331155944743662933L;
        
    private String uid = null;
    /**
     * Every instance draws a fresh ID at construction. clone(true) and readObject draw new ones as
     * well.
     */
    private String id = IdGenerator.nextId();
    
    private boolean unsolvedFlag = false;

    private int version;
    
    /**
     * Transient and absent from storeState, so deserialized and restored elements start writable.
     */
    private transient boolean readOnly = false;

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
}

    public boolean isReadOnly() {
        return this.readOnly;
    }	
	
    //
    // methods
    //

    /**
    * Stores the ID, the unsolved flag and the version into the table.
    *
    * @see #restoreState
    */
    public void storeState(Hashtable table) {
    	super.storeState(table);
        if (id != null) {
            table.put("u2", id); //$NON-NLS-1$
        }
        // "u3" is always written, so a restore always takes the flag from the saved state.
        if (unsolvedFlag) {
            table.put("u3", Boolean.TRUE); //$NON-NLS-1$
        } else {
            table.put("u3", Boolean.FALSE); //$NON-NLS-1$
        }    
        table.put("v3", new Integer(version));    //$NON-NLS-1$
    }
    

    public void restoreState(Hashtable table) {
        // The ID is restored only when present. The uid is neither stored nor restored.
        if (table.get("u2") != null) {//$NON-NLS-1$
            id = (String) table.get("u2");//$NON-NLS-1$
        }
        if (table.get("u3") != null) {//$NON-NLS-1$
            unsolvedFlag = ((Boolean) table.get("u3")).booleanValue();//$NON-NLS-1$
        }
        if (table.get("v3") != null) {//$NON-NLS-1$
            version =  ((Integer)table.get("v3")).intValue();//$NON-NLS-1$
        }
        // The superclass is restored last, the reverse of storeState.
        super.restoreState(table);
    }

    public boolean isSearchable() {
        return true;
    }

    public String getParentName() {
        return ""; //$NON-NLS-1$
    }

    public String getSearchableNameString() {
        return toString();
    }

    public String getSearchableTypeString() {
        return ""; //$NON-NLS-1$
    }

    public void setId(String i) {
    	id = i;
    }

    public String getId() {
    	return id;
    }

    public void setUid(String u) {
        uid = u;
    }

    public String getUid() {
        return uid;
    }
    

    public UElement getXMINamespace() {
            return null;
    }

    public List getMergeSubset() {
        return new ArrayList();
    }

    public boolean equivalent(UElement element) {
        // Never equivalent by default; subclasses override this with their own rules.
        return false;
    }

    public boolean equivalentByID(UElement element) {
            if (element == null) {
                    return false;
            } else {
                    // The argument must be a UElementImp, or the cast throws ClassCastException.
                    return id.equals(((UElementImp) element).id);
            }
    }

    public List getXMIReferenceElements() {
        return new ArrayList();
    }

    /*
    * Cares the subsets of XML.
    *
    * @return List Get XMI-subsets.
    */
    public List getXMISubset() {
        return new ArrayList();
    }

    public boolean isUnsolvedFlag() {
        return unsolvedFlag; 
    }
    public void setUnsolvedFlag(boolean flag) {
        unsolvedFlag = flag;
        // Unlike setId, setUid and setVersion, this notifies observers of the change.
        setChanged();
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {

        in.defaultReadObject();

        // Assign a new ID when none was deserialized.
        if (id == null) {
            id = IdGenerator.nextId();
        }
    }

    public void setVersion(int i) {
    	version = i;
    }
    
    public void setVersion(String i) {
    	// Integer.parseInt throws NumberFormatException for null or non-numeric text.
    	setVersion(Integer.parseInt(i));
    }
    

    public int getVersion(){
    	return version;
    }

    /*
    * Compares received element and self attributes.<br>
    * Compares completely.<br>
    *<br>
    * Difference:<br>
    * if attributes are different, they are different.<br>
    */
    public boolean attributesEqual(UElement obj) {
        if (obj != null) {
            // Null is never equal. Otherwise only the classes are compared, and subclasses add
            // their own fields.
            return (ColorParser.classOf(this)
            .equals(ColorParser.classOf(obj)));
    
        }
        return false;
    }

    /*
    * A set of UModelElement to survoive together when merging the project.<br>
    * An parameter mergeFlg represent whether a set of model elements to merge<br>
    * or and not to merge.<br>
    */
    public List getSurviveTogetherElements(boolean mergeFlg, List elems) {
        // Added without a duplicate check. Callers avoid repeats through the contains check in
        // addSubElementsIntoSurviveTogetherElements.
        elems.add(this);
        return elems;
    }
    
    /**
     * Adds the sub elements not yet in elems; UElements add their own
     * survive-together elements.
     */
    public void addSubElementsIntoSurviveTogetherElements(
            boolean mergeFlg, List elems, List subElems) {
        
        for (Iterator it = subElems.iterator(); it.hasNext();) {
            Object obj = it.next();
            // The subclasses shown call super first, which adds the element before its
            // sub-elements. This check therefore stops cycles, such as a client referring back,
            // from recursing forever.
            if (!elems.contains(obj)) {
                if (obj instanceof UElement) {
                    UElement u = (UElement) obj;
                    u.getSurviveTogetherElements(mergeFlg, elems);
                } else {
                    elems.add(obj);
                }
            }
        }
        
    }

    /**
     * Copy attributes to received object.<br>
     * Copy all attributes but relations.<br>
     *
     * @param obj Copy from this object.
     */
    public void copyAttributes(UElement obj) {
    }

    /**
     * Overrides clone method of java.lang.Object.<br>
     * Make copy without ID, Unsolved and Version.<br>
     *
     */
    public Object clone() {
        return clone(true);
    }
    /**
     * Overrides clone method of java.lang.Object.<br>
     * If newId is true, make copy without ID, Unsolved and Version.<br>
     *
     */
    public Object clone(boolean newId) {
    	UElementImp me = (UElementImp) super.clone();
        if(newId){
        	me.id = IdGenerator.nextId();
        	me.unsolvedFlag = false;
			me.version = 0;
        } 

	    // Read-only is always cleared, even when the ID is kept.
	    me.setReadOnly(false);

        return me;
    }

    public boolean isEqualName(UModelElement src, UModelElement target) {
            // Two nulls count as equal; exactly one null counts as different.
            if (src == null && target == null) {
                    return true;
            } else if (src == null && target != null || src != null
                            && target == null) {
                    return false;
            }
            return src.getNameString().equals(target.toString());
    }
    
}
