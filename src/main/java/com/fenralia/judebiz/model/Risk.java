/*
 * Property map for a risk that keeps a list of key controls.
 */
package com.fenralia.judebiz.model;

import java.util.List;

import unnamed.PropertyMap;

public interface Risk extends PropertyMap{
	void addKeyControl(KeyControl control);
	void removeKeyControl(KeyControl control);
	List getKeyControl();
}
