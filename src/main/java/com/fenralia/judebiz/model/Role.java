/*
 * Interface for a property-bearing role that belongs to one business and keeps a list of roles it
 * may not coexist with.
 */
package com.fenralia.judebiz.model;

import java.util.List;

import unnamed.PropertyMap;

public interface Role extends PropertyMap {
	
	public void addExclusiveRole(Role role);
	
	public void removeExclusiveRole(Role role);	
	
	public List getExclusiveRoles();
	
	public Business getBusiness();
	
	public void setBusiness(Business business);

}
