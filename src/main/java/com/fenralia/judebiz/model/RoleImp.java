/*
 * Role implementation that holds its owning business and a list of exclusive roles, and marks
 * itself changed on each edit. Both are saved into a state table under the keys "biz3" and "biz5"
 * alongside the inherited state.
 */
package com.fenralia.judebiz.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

public class RoleImp extends CommonDataObjectImp implements Role {
	
	public static final long serialVersionUID = 8821465647482023864L;

	private Business business = null;
	// 共存禁止ロール(可変反復データ)
	private List exclusiveRoles = new ArrayList(0);
	
	public RoleImp() {
	}

	public Business getBusiness() {
		return business;
	}

	public void setBusiness(Business business) {
		this.business = business;
		setChanged();
	}	
	
	/**
	 * Duplicates are ignored, and only a real addition marks the object changed. Removal marks it
	 * changed even when the role was not in the list.
	 */
	public void addExclusiveRole(Role role) {
		if (!exclusiveRoles.contains(role)) {
			exclusiveRoles.add(role);
	        setChanged();
		}
    }
	
    public void removeExclusiveRole(Role role) {
        this.exclusiveRoles.remove(role);
        setChanged();
    }	
	
	public List getExclusiveRoles() {
		return exclusiveRoles;
	}
	
	public void storeState(Hashtable h) {
        super.storeState(h);
        if (this.business != null) {
            h.put("biz3", this.business);
        }
        if (this.exclusiveRoles != null) {
            h.put("biz5", ColorParser.copyList(this.exclusiveRoles));
        }        
    }
    
    /**
     * A missing entry for the business or the list leaves that field as it was, so restoring can
     * never clear either one.
     */
    public void restoreState(Hashtable h) {
    	Business b = (Business)h.get("biz3");
        if (b != null) {
            this.business = b;
        }
        List exclusiveRoles = (List)h.get("biz5");
        if (exclusiveRoles != null) {
        	this.exclusiveRoles = ColorParser.copyList(exclusiveRoles);
        }           
        super.restoreState(h);
    }
}
