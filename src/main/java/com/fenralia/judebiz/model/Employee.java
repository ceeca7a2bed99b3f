/*
 * Contract for an employee property map that links to any number of organizations and roles.
 */
package com.fenralia.judebiz.model;

import java.util.List;

import unnamed.PropertyMap;

public interface Employee extends PropertyMap {
	void addOrganization(Organization org);
	void addRole(Role role);
	void removeOrganization(Organization org);
	void removeRole(Role role);
	List getRoles();
	List getOrganizations();
}
