/*
 * Contract for a business property map that also holds roles, one optional risk control matrix and
 * an organization.
 */
package com.fenralia.judebiz.model;

import java.util.List;

import unnamed.PropertyMap;

public interface Business extends PropertyMap {
	void addRole(Role role);
	void removeRole(Role role);
	List getRoles();
	void addRiskControlMatrix(RiskControlMatrix riskControlMatrix);
	void removeRiskControlMatrix();
	RiskControlMatrix getRiskControlMatrix();
	Organization getOrganization();
	void setOrganization(Organization org);
}
