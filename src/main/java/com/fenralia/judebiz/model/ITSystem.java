/*
 * Marker contract for an IT system; it adds nothing to PropertyMap.
 */
package com.fenralia.judebiz.model;

import unnamed.PropertyMap;

public interface ITSystem extends PropertyMap{

}
