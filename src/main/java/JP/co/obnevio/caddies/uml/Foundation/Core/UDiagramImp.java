/*
 * Holds a diagram's type string and an optional style map of key/value settings on top of the
 * model-element base. storeState and restoreState save both under table keys, each with a Boolean
 * presence flag, so a null type or null style map comes back as null instead of keeping the
 * current value. clone and copyAttributes give the copy its own HashMap of styles. Style defaults
 * for a key are looked up in the project's style map or in the system font and system resource.
 * ensureName refuses a second diagram of the same type and name in the same namespace.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.util.JEntry;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ConfigProperties;
import unnamed.ColorParser;
import unnamed.TextMetrics;

/**
 * Most root element which concerns a diagram.
 */
public class UDiagramImp
	extends UModelElementImp implements UDiagram {

	public static final long serialVersionUID = 2440481016904270269L;

	/*
	 * This is diagram type.
	 */

	public String type;

	/**
	 * Null means no styles. removeStyleMap turns an emptied map back into null, but clearStyleMap
	 * leaves an empty map. The Object overload of addStyleMap can store non-String values, while
	 * getStyleMapFromKey casts each value to String.
	 */
	private Map styleMap = null;

	//
	// methods
	//

	public String getDiagramType() {
		return type;
	}

	public void setDiagramType(String type) {
		this.type = type;
	}
        /**
         * Throws only when every check passes: elem is a diagram, it has the same type, it is in
         * the same namespace and it has the same name. For example, a second "Class Diagram" named
         * "Main" in one namespace is rejected, but a "UseCase Diagram" named "Main" is accepted.
         */
        public void ensureName(UModelElement elem) {
            if(!(elem instanceof UDiagram)){
                return;
            }
            if(!((UDiagram)elem).getDiagramType().equals(type)){
                return;
            }
            // Namespaces are compared by reference, not by equivalence.
            if(this.getNamespace()!=elem.getNamespace()){
                return;
            }
            if(this.getNameString().equals(elem.getNameString())){
                throw new UMLSemanticsException("diagram_unique_name_error.message");//$NON-NLS-1$
            }
        }

	/*
    * Stores the diagram type and the style map into the table.
    *
    * @see #restoreState
    */
	public void storeState(Hashtable table) {

		super.storeState(table);
		
		if (type != null) {

			table.put("d11", type); //$NON-NLS-1$
			// The i34 flag records whether a type existed, so restoreState can clear the type when
			// none was stored.
			table.put("i34", Boolean.TRUE); //$NON-NLS-1$
		} else {
			table.put("i34", Boolean.FALSE); //$NON-NLS-1$
		}

		if(getStyleMap() != null) {
			table.put("styleMap", ColorParser.copyMap(getStyleMap())); //$NON-NLS-1$
			table.put("is_styleMap_exist", Boolean.TRUE); //$NON-NLS-1$
		} else {
			table.put("is_styleMap_exist", Boolean.FALSE); //$NON-NLS-1$
		}
	}

	/*
    * Restores the diagram type and the style map from the table.
    *
    * @see #storeState
    */
	public void restoreState(Hashtable table) {

		setChanged();

		String storedType = (String) table.get("d11"); //$NON-NLS-1$
		if (storedType != null) {
			type = storedType;
		}
		// A missing d11 on its own keeps the current type; only an i34 of FALSE sets it to null.
		// For example, state saved with a null type holds i34=FALSE and no d11, so restoring it
		// gives type null.
		if (table.get("i34") != null) { //$NON-NLS-1$
			boolean hasType = ((Boolean) table.get("i34")).booleanValue(); //$NON-NLS-1$
			if (!hasType) {
				type = null;
			}
		}

                Map map = (Map) table.get("styleMap");//$NON-NLS-1$
		if(map != null) {
			setStyleMap(ColorParser.copyMap(map)); //$NON-NLS-1$
		}
		// Uses the same pattern as i34: is_styleMap_exist=FALSE drops any current map.
		if(table.get("is_styleMap_exist") != null) {//$NON-NLS-1$
			boolean isExist = ((Boolean)table.get("is_styleMap_exist")).booleanValue();//$NON-NLS-1$
			if(!isExist) {
				setStyleMap(null);
			}
		}

		super.restoreState(table);

	}

	/*
    * Copies the diagram type and a copy of the style map into the clone.
    */
	public Object clone() {
		UDiagramImp _clone = (UDiagramImp) super.clone();

		_clone.type = type;

		// A new HashMap means that adding or removing keys on the clone leaves the original's map
		// alone, although the values themselves are shared. Nothing is assigned here when the map
		// is null.
		if(getStyleMap() != null) {
			_clone.setStyleMap(new HashMap(getStyleMap()));
		}

		return _clone;
	}

	/**
	 * The diagram type serves as the search type and may be null.
	 */
	public String getSearchableTypeString() {
		return type;
	}

	public boolean equivalent(UElement element) {

		// Both elements must have exactly the same runtime class; sharing the UDiagram interface
		// is not enough.
		if (element instanceof UDiagram &&
			this.getClass().equals(element.getClass())) {

			UDiagram tkc = (UDiagram) element;

			// A null type matches only another null type.
			if (type != null) {
				if (super.equivalent(element) && type.equals(tkc.getDiagramType())) {
					return true;
				} else {
					return false;
				}
			} else {
				if (super.equivalent(element) && tkc.getDiagramType() == null) {
					return true;
				} else {
					return false;
				}
			}

		}

		return false;
	}

	/*
     * The attributes are same if they have same values for attributes and relations.<br>
     */
	public boolean attributesEqual(UElement obj) {
		if (super.attributesEqual(obj)) {

			if (!visibilityEqual((UModelElement) obj)) {
				return false;
			}

			UDiagram r = (UDiagram) obj;
			String diagramType = r.getDiagramType();
			// The two checks together compare types with nulls in mind: two nulls pass, and
			// exactly one null fails.
			if (type != null) {
				if (!type.equals(diagramType)) {
					return false;
				}
			}
			if (diagramType != null) {
				if (!diagramType.equals(type)) {
					return false;
				}
			}

			Map r_styleMap = r.getStyleMap() ;
			// A null map and an empty map count as equal. For example, this map null and the other
			// map {} are not rejected here, and the size loop below is skipped because one side is
			// null.
			if ((styleMap != null && r_styleMap == null && !styleMap.isEmpty()) ||
				(styleMap == null && r_styleMap != null && !r_styleMap.isEmpty())) {
				return false ;
			}
			if (styleMap != null && r_styleMap != null) {
				if (styleMap.size() != r_styleMap.size()) {
					return false ;
				}
				Set keySet = styleMap.keySet() ;
				Iterator i = keySet.iterator() ;
				// With the sizes already equal, each key of this map must have an equal String
				// value in the other map.
				while(i.hasNext()) {
					String key = (String)i.next() ;
					String key_value = this.getStyleMapFromKey(key) ;
					String key_value2 = r.getStyleMapFromKey(key) ;
					if((key_value == null && key_value2 != null)||(key_value != null && (!key_value.equals(key_value2)))) {
						return false ;
					}
				}
			}
			return true;
		}
		return false;
	}

	/*
	 * When not merging, the comments and instances shown on this diagram
	 * survive together with it.
	 */
	public List getSurviveTogetherElements(boolean mergeFlg, List elems) {
		super.getSurviveTogetherElements(mergeFlg, elems);

		List subElems = new ArrayList();

		// Only when not merging are the comments and instances presented on this diagram
		// collected. The helper then skips any already in elems and expands each UElement through
		// its own survive-together elements.
		if (!mergeFlg) {
			for (Iterator it = getPresentations().iterator(); it.hasNext();) {
				IUPresentation obj = (IUPresentation) it.next();
				if (obj.getModel() instanceof UComment) {
					subElems.add(obj.getModel());
				}
				else if (obj.getModel() instanceof UInstance) {
					subElems.add(obj.getModel());
				}
			}
		}

		addSubElementsIntoSurviveTogetherElements(mergeFlg, elems, subElems);
		return elems;
	}

	/**
	 * @return Returns the styleMap.
	 */
	public Map getStyleMap() {
		return styleMap;
	}

	public String getStyleMapFromKey(String key) {
		if (styleMap == null)
			return null;
		return (String) styleMap.get(key);
	}

	public void addStyleMap(String key, String value) {
		this.setChanged();
		if (styleMap == null) {
			styleMap = new HashMap();
		}
		styleMap.put(key, value);
	}

            public void addStyleMap(String key, Object value) {
                this.setChanged();
                if (styleMap == null) {
                    styleMap = new HashMap();
                }
                styleMap.put(key, value);
            }

	/**
	 * Removes the key; an emptied style map is dropped.
	 */
	public void removeStyleMap(String key) {
		if (styleMap == null)
			return;
		this.setChanged();
		styleMap.remove(key);
		// Removing the last key sets the map to null, so storeState then writes
		// is_styleMap_exist=FALSE.
		if (styleMap.keySet().isEmpty()) {
			styleMap = null;
		}
	}

	public Object getStyleMapValueFromKey(String key) {
		if (styleMap == null) {
                    return null;
                }
               
		return styleMap.get(key);
	}

	public void clearStyleMap() {
		if (styleMap == null)
			return;
		this.setChanged();
		// The map stays as an empty map rather than null; attributesEqual treats it the same as
		// null.
		styleMap.clear();
	}

	/**
	 * Keeps the given reference as is and does not call setChanged.
	 */
	public void setStyleMap(Map styleMap) {
		this.styleMap = styleMap;
	}

	public void copyAttributes(UElement element) {
		super.copyAttributes(element);

		UDiagram diag = (UDiagram)element ;

		Map map = diag.getStyleMap() ;
		if (map != null) {
			// When the source has no style map, this diagram keeps its current map.
			this.setStyleMap(new HashMap(map));
		}
	}

	public void addStyleEntry(JEntry e) {
		String key   = e.getKey() ;
		String value = e.getValue() ;
		// Writes straight into the current map; unlike addStyleMap, it neither creates the map nor
		// calls setChanged.
		getStyleMap().put(key,value) ;
	}

	public boolean isSupportedStyleKey(String key) {
		// A key counts as supported only when this diagram holds a non-null value for it.
		if(getStyleMapFromKey(key) == null) return false ;
		return true ;
	}

	public String getValueStringWithAuto(String key) {
		return StyleSupportAccessor.getValueStringWithAuto(this, key) ;
	}

	public String getStyleKeyForDiagram(String key) {
		// The diagram level maps no key, while the project and system levels below use the key
		// unchanged.
		return null ;
	}

	public String getStyleKeyForProject(String key) {
		return key ;
	}

	public String getStyleKeyForSystem(String key) {
		return key ;
	}

	public String getDefaultStyleFromDiagram(String key) {
		return null ;
	}

	public String getDefaultStyleFromProject(UModel project, String key) {
		if(project == null) return null ;
		// Reads the key, mapped through getStyleKeyForProject, from the project's own style map.
		return project.getStyleMapFromKey(getStyleKeyForProject(key)) ;
	}

	/**
	 * Font keys come from the system default font, other keys from the system resource.
	 */
	public String getDefaultStyleFromSystem(String key) {
		// The three font keys come from the system font. Any other key is read from the system
		// resource, and a missing resource or any exception while reading gives null.
		if(key.equals("font.name")){//$NON-NLS-1$
                    return getDefaultStyleFontFromSystem(key);
                }
		if(key.equals("font.style")) {//$NON-NLS-1$
                                        return getDefaultStyleFontFromSystem(key);
                                }
		if(key.equals("font.size")) {//$NON-NLS-1$
                    return getDefaultStyleFontFromSystem(key);
                }

		ConfigProperties prop = StyleSupportAccessor.getSystemResource() ;
		if(prop == null) return null;
		try {
			return prop.getString(getStyleKeyForSystem(key)) ;
		} catch(Exception ex) {
			return null ;
		}
	}

	private String getDefaultStyleFontFromSystem(String key) {

		JFont jFont = TextMetrics.getSystemFont();

		if(key.equals("font.name")) {//$NON-NLS-1$
			return jFont.getFontName();
		}

		if(key.equals("font.style")) {//$NON-NLS-1$
			return jFont.getFontStyle();
		}

		if(key.equals("font.size")) {//$NON-NLS-1$
			// The numeric font size is returned as its decimal string.
			return String.valueOf(jFont.getFontSize());
		}

		return null;
	}

	public Map getAllStylesWithAuto() {
		return null;
	}

	public void setStyles(Map styles) {
	}
        @Override
        public String getAbbreviateType() {
            // Use case diagrams give "uc" and component diagrams give "cmp". Every other type,
            // including null, gives "pkg"; for example, "Activity Diagram" gives "pkg".
            if(USECASE_DIAGRAM.equals(type)){
                return ABB_USECASE_DIAGRAM;
            }else if(COMPONENT_DIAGRAM.equals(type)){
                return ABB_COMPONENT_DIAGRAM;
            }else {
                return ABB_CLASS_DIAGRAM;
            }
        }
        @Override
        public String getArgument() {
            return "";
        }

            public UModel getProject() {
                // The owning project is resolved by StyleSupportAccessor from this diagram.
                return StyleSupportAccessor.getProject(this);
        }

        public boolean isBindedByUMLNotation() {
               return false ;
        }

}
