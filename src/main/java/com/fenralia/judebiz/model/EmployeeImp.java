/*
 * Employee model that adds lists of organizations and roles to the inherited key-value store; add
 * and remove call setChanged, and both lists are saved under biz8 and biz4 and restored only when
 * their key is present.
 */
package com.fenralia.judebiz.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

public class EmployeeImp extends CommonDataObjectImp implements Employee{
	
	public static final long serialVersionUID = -2087210820015952304L;
	
	private List organizations = new ArrayList();
	private List roles = new ArrayList();

	public void addOrganization(Organization org) {
		organizations.add(org);
		setChanged();
	}
	public void addRole(Role role) {
		roles.add(role);
		setChanged();
	}

	public List getOrganizations() {
		// Returns the live list; changing it directly skips setChanged.
		return organizations;
	}
	public List getRoles() {
		return roles;
	}

	public void removeOrganization(Organization org) {
		organizations.remove(org);
		setChanged();
	}
	public void removeRole(Role role) {
		roles.remove(role);
		setChanged();
	}
	public void storeState(Hashtable hashtable) {
		super.storeState(hashtable);

		if (organizations != null) {
			hashtable.put("biz8", ColorParser.copyList(organizations));
		}
		if (roles != null) {
			hashtable.put("biz4", ColorParser.copyList(roles));
		}
	}
	public void restoreState(Hashtable hashtable) {
		List tmp_organizations = (List) hashtable.get("biz8");
		if (tmp_organizations != null) {
			this.organizations = ColorParser.copyList(tmp_organizations);
		}
		List tmp_roles = (List) hashtable.get("biz4");
		if (tmp_roles != null) {
			this.roles = ColorParser.copyList(tmp_roles);
		}
		// Superclass state is restored after these lists, the reverse of storeState's order.
		super.restoreState(hashtable);
	}
}
