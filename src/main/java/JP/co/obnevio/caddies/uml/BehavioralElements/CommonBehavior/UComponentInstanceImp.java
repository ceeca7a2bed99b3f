/*
 * Component instance that keeps a resident list and a node instance on top of the inherited
 * instance state. Mutators mark the element changed. storeState and restoreState add two keys
 * around the superclass state. clone and readObject give the copy or the deserialized object its
 * own non-null resident list, ready for later add and remove calls.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;
import unnamed.ColorParser;

public class UComponentInstanceImp extends UInstanceImp 
	implements UComponentInstance {
	
	public static final long serialVersionUID = -8490280859870003729L;
	
	public UComponentInstanceImp() {
		super();
		residents = new ArrayList(0);
	}

	public void addResident(UInstance resident) {
		// New residents go to the front, so getAllResidents lists the newest first: adding A and
		// then B gives [B, A].
		residents.add(0, resident);
		setChanged();
	}
	
	public List getAllResidents() {
		// Returns the live list, so changes made through it bypass setChanged.
		return residents;
	}
	
	public void removeAllResidents() {
		residents.clear();
		setChanged();
	}
	
	public void removeResident(UInstance resident) {
		residents.remove(resident);
		setChanged();
	}
	
	public UNodeInstance getNodeInstance() {
		return nodeInstance;
	}

	public void setNodeInstance(UNodeInstance nodeInstace) {
		this.nodeInstance = nodeInstace;
		setChanged();
	}
	
	public void restoreState(Hashtable map) {
		List re = (List)map.get("r23");
		if (re != null) {
			residents = ColorParser.copyList(re);
		}
		
		UNodeInstance ni = (UNodeInstance)map.get("r26");
		if (ni != null) {
			nodeInstance = ni;
		}
		
		super.restoreState(map);
	}

	public void storeState(Hashtable map) {
		super.storeState(map);
		
		if (residents != null) {
			map.put("r23", ColorParser.copyList(residents));
		}
		if (nodeInstance != null) {
			map.put("r26", nodeInstance);
		}
		
	}

	/**
	 * A model element whose name string is empty is ignored instead of being passed to the
	 * inherited name handling.
	 */
	public void ensureName(UModelElement aName) {
		if (aName.getNameString().equals("")) {
			return;
		}
		super.ensureName(aName);
	}

	public Object clone() {
		UComponentInstanceImp clone = (UComponentInstanceImp) super.clone();
	
		clone.residents 	 = IconLoader.cloneObservables(residents);
		// The node instance reference is shared with the original, not cloned.
		clone.nodeInstance = nodeInstance;
		
		return clone;
	}

	public String getSearchableTypeString() {
		return "ComponentInstance";
	}
	
	/**
	 * Java serialization leaves residents null when the stream lacks that field, and an empty list
	 * replaces it here.
	 */
	private void readObject(ObjectInputStream s)
			throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		if (this.residents == null) {
			residents = new ArrayList(0);
		}
	}
			
	
	public List residents;
	
	public UNodeInstance nodeInstance;

}
