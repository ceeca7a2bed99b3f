/*
 * Base for table column settings read from a schema property source: each column key is joined
 * with a suffix such as ".data_type" or ".editable" and looked up through getValue, with word
 * lists split by ColorParser.splitWords. Subclasses refresh their state from a Template through
 * update.
 */
package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.jomt.jmodel.Template;

import java.util.List;

import unnamed.ColorParser;
import unnamed.SchemaProperties;

/**
 * TableのPropertyの共通TableProperty
 */
public abstract class CommonTableProperty extends SchemaProperties{
	
	public abstract void update(Template template);
	
	public static final String SUFFIX_LABEL = ".column_header_name";
	public static final String SUFFIX_MANDATORY = ".mandatory";

	public String getAllItemString(List items){
		StringBuffer str = new StringBuffer();
		// Each item is followed by one space, so ["a", "b"] gives "a b " with a trailing space.
		for(String item : (List<String>)items){
			str.append(item);
			str.append(" ");
		}
		return str.toString();
	}

	public String[] getSubKeys(String key){
		String values = getValue(key);
		if(values != null){
			return ColorParser.splitWords(values);
		}

		return new String[0];
	}

    public boolean isUnique(String key){
    	// A column counts as unique only when it has no ".key" entry.
    	if(getValue(key + ".key") != null){
    		return false;
    	}else{
    		return true;
    	}
    }

    public String getElementIndex(String key){
    	return getValue(key + ".element_index");
    }

    public String getDataType(String key){
    	return getValue(key + ".data_type");
    }

    public String getChoiceItems(String key){
    	return getValue(key + ".choice_items");
    }

	public boolean isEditable(String key){
		return toBoolean(getValue(key + ".editable"));
	}

	public boolean isShowVertical(String key){
		return toBoolean(getValue(key + ".is_show_vertical_name"));
	}

	public boolean isMandatory(String key){
		// A missing ".mandatory" entry counts as false.
		return toBoolean((getValue(key + SUFFIX_MANDATORY) == null) ? "false" : getValue(key + SUFFIX_MANDATORY));
	}

    public String[] getItems(String key){
    	// Any exception from the lookup or split yields an empty array.
    	try {
	    	String values = getValue(key + ".group");
			return ColorParser.splitWords(values);
		} catch (Exception e) {
			return new String[0];
		}
    }
}
