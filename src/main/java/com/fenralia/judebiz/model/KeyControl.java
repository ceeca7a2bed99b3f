/*
 * Property map for a key control that points to one risk.
 */
package com.fenralia.judebiz.model;

import unnamed.PropertyMap;

public interface KeyControl extends PropertyMap{
	Risk getRisk();
	void setRisk(Risk risk);
}
