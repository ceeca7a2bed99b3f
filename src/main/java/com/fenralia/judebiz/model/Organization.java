/*
 * Contract for an organization property map that groups employees, businesses and IT systems, each
 * in its own list with add and remove methods.
 */
package com.fenralia.judebiz.model;

import java.util.List;

import unnamed.PropertyMap;

public interface Organization extends PropertyMap {
	void addEmployee(Employee employee);
	void removeEmployee(Employee employee);
	void addBusinesses(Business business);
	void removeBusinesses(Business business);
	void addITSystem(ITSystem it_system);
	void removeITSystem(ITSystem it_system);
	List getBusinesses();
	List getEmployees();
	List getItSystems();
}
