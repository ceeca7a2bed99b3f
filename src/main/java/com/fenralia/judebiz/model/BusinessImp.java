/*
 * Business model that adds a roles list, one organization and one risk control matrix to the
 * inherited key-value store, with each mutator calling setChanged. storeState and restoreState
 * carry these under biz4, biz7 and biz8 alongside the superclass state, and restoreState leaves a
 * field alone when its key is absent.
 */
package com.fenralia.judebiz.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

public class BusinessImp extends CommonDataObjectImp implements Business {

	public static final long serialVersionUID = 1960090556730831023L;
	
	private List roles = new ArrayList(0);
	private Organization org = null;
	private RiskControlMatrix riskControlMatrix = null;

	public void addRole(Role role) {
		roles.add(role);
		setChanged();
	}
	public void removeRole(Role role) {
		roles.remove(role);
		setChanged();
	}
	public List getRoles(){
		// Returns the list itself, so edits made through it do not call setChanged.
		return roles;
	}
	public void addRiskControlMatrix(RiskControlMatrix riskControlMatrix) {
		this.riskControlMatrix = riskControlMatrix;
		setChanged();
	}
	public void removeRiskControlMatrix() {
		this.riskControlMatrix = null;
		setChanged();
	}
	public RiskControlMatrix getRiskControlMatrix() {
		return riskControlMatrix;
	}
	public Organization getOrganization(){
		return org;
	}
	public void setOrganization(Organization org) {
		this.org = org;
		setChanged();
	}
	public void storeState(Hashtable hashtable) {
		super.storeState(hashtable);

		if (org != null) {
			// The organization is stored here and read back in restoreState when present.
			hashtable.put("biz8", org);
		}
		if (roles != null) {
			// Roles pass through ColorParser.copyList both ways, while the matrix and organization
			// are stored as the same objects.
			hashtable.put("biz4", ColorParser.copyList(roles));
		}
		if (riskControlMatrix != null) {
			hashtable.put("biz7", riskControlMatrix);
		}
	}

	public void restoreState(Hashtable hashtable) {
		List tmp_roles = (List) hashtable.get("biz4");
		if (tmp_roles != null) {
			this.roles = ColorParser.copyList(tmp_roles);
		}
		RiskControlMatrix tmp_riskControlMatrix = (RiskControlMatrix) hashtable.get("biz7");
		if (tmp_riskControlMatrix != null) {
			riskControlMatrix = tmp_riskControlMatrix;
		}
		// An undo edit drops keys whose value did not change, so a missing key keeps the current
		// organization.
		Organization tmp_org = (Organization) hashtable.get("biz8");
		if (tmp_org != null) {
			org = tmp_org;
		}
		super.restoreState(hashtable);
	}
	
	public List getAllOwnedElements(){
		List result = new ArrayList();
		// Owned elements are the behaviors followed by the matrix when set; roles and the
		// organization are not included.
		for(int i = 0; i < this.getBehavior().size(); i++){
			result.add(this.getBehavior().get(i));
		}
		if(this.getRiskControlMatrix() != null){
			result.add(this.getRiskControlMatrix());
		}
		return result;
	}
}
