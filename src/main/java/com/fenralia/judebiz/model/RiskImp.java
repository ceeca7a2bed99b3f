/*
 * A risk model element that keeps a list of key controls. Each add or remove marks the object
 * changed. The list is saved into a state table under the key "biz6" along with the inherited
 * state, and restored from it.
 */
package com.fenralia.judebiz.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.PropertyPanel;

public class RiskImp extends CommonDataObjectImp implements Risk {
	
	public static final long serialVersionUID = 1037023444158457354L;
	
	private List keyControl = new ArrayList(0);
	
	public RiskImp() {
	}
	
	public void addKeyControl(KeyControl keyControl) {
        this.keyControl.add(keyControl);
        setChanged();
    }
	
    public void removeKeyControl(KeyControl keyControl) {
        this.keyControl.remove(keyControl);
        setChanged();
    }	
	
	public List getKeyControl() {
		return keyControl;
	}
	
	public void storeState(Hashtable h) {
        super.storeState(h);
        if (this.keyControl != null) {
            h.put("biz6", ColorParser.copyList(this.keyControl));
        }        
    }
    
    /**
     * The list is restored before the inherited state. When the table has no entry for the key,
     * the current list stays as it is.
     */
    public void restoreState(Hashtable h) {
        List keyControl = (List)h.get("biz6");
        if (keyControl != null) {
        	this.keyControl = ColorParser.copyList(keyControl);
        }          
        super.restoreState(h);
    }
    
	public String getParentName() {
        return PropertyPanel.getNamespacePath(this);
    }

}
