/*
 * Organization model that adds lists of employees, businesses and IT systems to the inherited
 * key-value store, with each add and remove calling setChanged. storeState writes the lists under
 * biz1, biz2 and biz3 after the superclass state, and restoreState replaces a list only when its
 * key is present, then restores the superclass.
 */
package com.fenralia.judebiz.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

public class OrganizationImp extends CommonDataObjectImp implements Organization{

	public static final long serialVersionUID = -8755027674434209207L;
	
	private List employees = new ArrayList(0);
	private List businesses = new ArrayList(0);
	private List itSystems = new ArrayList(0);

	public void addEmployee(Employee employee) {
		employees.add(employee);
		setChanged();
	}
	public void removeEmployee(Employee employee) {
		employees.remove(employee);
		setChanged();
	}
	public void addBusinesses(Business business) {
		businesses.add(business);
		setChanged();
	}
	public void removeBusinesses(Business business) {
		businesses.remove(business);
		setChanged();
	}
	public void addITSystem(ITSystem it_system) {
		itSystems.add(it_system);
		setChanged();
	}
	public void removeITSystem(ITSystem it_system) {
		itSystems.remove(it_system);
		setChanged();
	}
	public List getBusinesses(){
		// Returns the live list; changes made through it skip setChanged.
		return businesses;
	}
	public List getEmployees(){
		return employees;
	}
	public List getItSystems() {
		return itSystems;
	}
	public void storeState(Hashtable hashtable) {
		super.storeState(hashtable);

		if (employees != null) {
			// Each list passes through ColorParser.copyList on the way in and on the way out.
			hashtable.put("biz1", ColorParser.copyList(employees));
		}
		if (itSystems != null) {
			hashtable.put("biz2", ColorParser.copyList(itSystems));
		}
		if (businesses != null) {
			hashtable.put("biz3", ColorParser.copyList(businesses));
		}
	}

	public void restoreState(Hashtable hashtable) {
		List tmp_employees = (List) hashtable.get("biz1");
		if (tmp_employees != null) {
			this.employees = ColorParser.copyList(tmp_employees);
		}
		List tmp_itSystems = (List) hashtable.get("biz2");
		if (tmp_itSystems != null) {
			this.itSystems = ColorParser.copyList(tmp_itSystems);
		}
		List tmp_businesses = (List) hashtable.get("biz3");
		if (tmp_businesses != null) {
			this.businesses = ColorParser.copyList(tmp_businesses);
		}
		super.restoreState(hashtable);
	}
	
	public List getAllOwnedElements(){
		List result = new ArrayList();
		// Order is businesses, then IT systems, then employees, each kept in list order.
		result.addAll(businesses);
		result.addAll(itSystems);
		result.addAll(employees);
		return result;
	}
}
