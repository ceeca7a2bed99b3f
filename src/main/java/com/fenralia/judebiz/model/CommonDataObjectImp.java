/*
 * Base for the business model objects: a free-form key-value map layered on a UML namespace, with
 * the key "name" routed to the namespace name instead of the map. Setters call setChanged, and the
 * map is saved and restored under biz0 alongside the superclass state.
 */
package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespaceImp;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Observable;

import unnamed.ColorParser;
import unnamed.PropertyMap;

public class CommonDataObjectImp extends UNamespaceImp implements PropertyMap {
	public static final long serialVersionUID = -4381223799590332816L;

	public Map values = new HashMap();

	public Object getObject(String key) {
		if(key.equals("name")){
			return this.getNameString();
		}

		return values.get(key);
	}

	public void setObject(String key, Object value) {
		// A non-String "name" goes into the map, where getObject never reads it.
		if(key.equals("name") &&  value instanceof String){
			this.setNameString((String)value);
		}else{
			values.put(key, value);
		}
		setChanged();
	}

	public String getString(String key){
		if(key.equals("name")){
			return this.getNameString();
		}

		Object obj = values.get(key);
		if(obj == null){
			return "";
		}
		return obj.toString();
	}
	public void setString(String key, String str){
		// For "name" only setNameString runs; setChanged is called here just for other keys.
		if(key.equals("name")){
			this.setNameString(str);
		}else{
			values.put(key, str);
			setChanged();
		}
	}

	public int getInt(String key){
		Object obj = values.get(key);
		if(obj == null){
			return 0;
		}
		// Expects an Integer, as setInt stores; a String left by setString under the same key
		// fails the cast.
		return ((Integer)obj).intValue();
	}
	public void setInt(String key, int value){
		values.put(key, new Integer(value));
		setChanged();
	}

	public boolean getBoolean(String key){
		Object obj = values.get(key);
		if(obj == null){
			return false;
		}
		return ((Boolean)obj).booleanValue();
	}
	public void setBoolean(String key, boolean value){
		values.put(key, value);
		setChanged();
	}

	public void update(Observable o, Object arg) {

	}

	public void storeState(Hashtable hashtable) {
		super.storeState(hashtable);

		if (values != null) {
			hashtable.put("biz0", ColorParser.copyMap(values));
		}
	}

	public void restoreState(Hashtable hashtable) {
		Map tmp = (Map) hashtable.get("biz0");
		if (tmp != null) {
			this.values = ColorParser.copyMap(tmp);
		}
		super.restoreState(hashtable);
		setChanged();
	}

	public Map getValues(){
		// A new map on each call, with "name" added, so edits to it do not reach this object.
		Map newValues = new HashMap(values);
		newValues.put("name", this.getNameString());
		return newValues;
	}
}
