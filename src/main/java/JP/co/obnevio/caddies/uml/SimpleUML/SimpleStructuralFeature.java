/*
 * Wraps a UML structural feature and edits it for callers, marking each entity as modified in the
 * EntityStore before changing it, and notifying observer models on most edits. setElement caches
 * the typed feature reference that nearly every method dereferences, so an element must be bound
 * first, either through the two-argument constructor or a create method. Type changes keep the
 * type's inverse list (typeInv) in step with the feature, but primitive types are never linked
 * back. setParameters and getParameters convert between the feature and a keyed property map, and
 * validate checks the required kinds and that a non-primitive type is in the store.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeatureImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UChangeableKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ErrorReporter;

public class SimpleStructuralFeature extends SimpleModelElement {

    /**
     * Set only by setElement, and only when it receives a UStructuralFeature; the accessors and
     * setters below dereference it without a null check.
     */
    public UStructuralFeature uStructuralFeature;

    /**
     * When setParameters finds this marker under key "t2", it clears the feature's type.
     */
    public static final String UNSPECIFIED = "<<Unspecified>>";
    
    public SimpleStructuralFeature() {
        super();
    }

    public SimpleStructuralFeature(
            EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleStructuralFeature(
            EntityStore entityStore,UStructuralFeature uStructuralFeature) {
        this(entityStore);
        setElement(uStructuralFeature);
    }

    /**
     * A non-feature element leaves uStructuralFeature unchanged but is still passed up, so the
     * superclass reference is always updated.
     */
    public void setElement(UElement undef) {
        if (undef instanceof UStructuralFeature) {
            this.uStructuralFeature = (UStructuralFeature) undef;
        }
        super.setElement(undef);
    }
    
    /**
     * Registers the new feature in the store, then binds it to this wrapper before setNamespace,
     * so later setters act on the new feature.
     */
    public UStructuralFeature createStructuralFeature(UNamespace ns) {
        UStructuralFeatureImp uStructuralFeature = new UStructuralFeatureImp();
        entityStore.addEntity(uStructuralFeature);
        setElement(uStructuralFeature);
        setNamespace(ns, uStructuralFeature);
        return uStructuralFeature;
    }

    /**
     * setName acts on the feature just created, because createStructuralFeature has already bound
     * it.
     */
    public UStructuralFeature createStructuralFeature(UNamespace ns, String name) {
        UStructuralFeature structFeature = createStructuralFeature(ns);
        setName(name);
        return structFeature;
    }
    
    public void setChangeable(UChangeableKind changeable) {
        EntityStore.markActiveModified(uStructuralFeature); 
        uStructuralFeature.setChangeable(changeable);
    }

    public UChangeableKind getChangeable() {
        return uStructuralFeature.getChangeable();
    }
    
    /**
     * Appends an exact range with equal bounds, so addArray(3) adds the range 3..3. Observers are
     * notified before the change, not after.
     */
    public void addArray(int arrayNum) {
        EntityStore.markActiveModified(uStructuralFeature); 
        notifyObserverModels();
        UMultiplicityRange range2 = new UMultiplicityRange(arrayNum, arrayNum);
        uStructuralFeature.getMultiplicity().addMultiplicityRange(range2);
    }
    
    /**
     * Same as addArray(int), but inserts the range at the given position in the range list instead
     * of appending it.
     */
    public void addArray(int index, int arrayNum) {
        EntityStore.markActiveModified(uStructuralFeature); 
        notifyObserverModels();
        UMultiplicityRange range2 = new UMultiplicityRange(arrayNum, arrayNum);
        uStructuralFeature.getMultiplicity().addMultiplicityRange(index, range2);
    }
    
    public void removeArrayAt(int index) {
        EntityStore.markActiveModified(uStructuralFeature); 
        notifyObserverModels();
        uStructuralFeature.getMultiplicity().removeMultiplicityRange(index);
    }
    
    public void removeAllArrays() {
        EntityStore.markActiveModified(uStructuralFeature); 
        notifyObserverModels();
        uStructuralFeature.getMultiplicity().removeAllMultiplicityRanges();
    }
    
    /**
     * Replaces the whole multiplicity object and notifies after the change, unlike the array
     * methods, which notify before.
     */
    public void setMultiplicity(UMultiplicity multiplicity) {
        EntityStore.markActiveModified(uStructuralFeature); 
        uStructuralFeature.setMultiplicity(multiplicity);
        notifyObserverModels();
    }
    
    /**
     * Parses text into int arrays, each holding one value (exact) or two (lower, upper); for
     * example, a parse result of {{1},{2,5}} becomes the ranges 1..1 and 2..5. Text that fails the
     * check shows an error message and leaves the multiplicity untouched.
     */
    public void setMultiplicity(String _multiplicity) {
        boolean checkMultiplicity =
            UMultiplicityRange.checkMultiplicityRange(_multiplicity);
        if (checkMultiplicity == false) {
            MessageView.showError("uml", "invalid_multiplicity.message");
            return;
        }
        UMultiplicity multiplicity = new UMultiplicity();
        int[][] ranges;
        ranges = UMultiplicityRange.toMultiplicityRanges(_multiplicity);
        for (int index = 0;index<ranges.length;index++) {
            UMultiplicityRange range = null;
            // A single value is used as both bounds.
            if (ranges[index].length == 1) {
                range = new UMultiplicityRange(ranges[index][0], ranges[index][0]);
            }
            else if (ranges[index].length == 2) {
                range = new UMultiplicityRange(ranges[index][0], ranges[index][1]);
            }
            else {
                ErrorReporter.reportImpossibleAction();
            }
            multiplicity.addMultiplicityRange(range);
        }
        setMultiplicity(multiplicity);
    }
    
    public void setTargetScope(UScopeKind targetScope) {
        EntityStore.markActiveModified(uStructuralFeature); 
        notifyObserverModels();
        uStructuralFeature.setTargetScope(targetScope);
    }

    public UScopeKind getTargetScope() {
        return uStructuralFeature.getTargetScope();
    }
   
    public void setVisibility(UVisibilityKind visibility) {
        EntityStore.markActiveModified(uStructuralFeature); 
        notifyObserverModels();
        uStructuralFeature.setVisibility(visibility);
    }

    public UVisibilityKind getVisibility() {
        return uStructuralFeature.getVisibility();
    }
    
    /**
     * Notifies observers and then delegates; setTypeSimple makes the same change without any
     * notification.
     */
    public void setType(UClassifier type) {
        notifyObserverModels();
        setTypeSimple(type);
    }
    /**
     * Moves the inverse link: the old type drops this feature from its typeInv list, and the new
     * type gains it unless it is null or a UPrimitive. Each affected entity is marked modified
     * before it changes.
     */
    public void setTypeSimple(UClassifier type) {
        EntityStore.markActiveModified(uStructuralFeature); 
        
        if(uStructuralFeature.getType() != null){
        	EntityStore.markActiveModified(uStructuralFeature.getType());
            uStructuralFeature.getType().removeTypeInv(uStructuralFeature);
        }
        EntityStore.markActiveModified(type); 
        uStructuralFeature.setType(type);
        
        if (type != null && !(type instanceof UPrimitive)) {
            type.addTypeInv(uStructuralFeature);
        }
    }

    public UClassifier getType() {
        return uStructuralFeature.getType();
    }

    public UClassifier getOwner() {
        return uStructuralFeature.getOwner();
    }

    
    /**
     * Passing the current owner returns early, after the mark and notification have already run.
     * Otherwise the feature is added to the new owner's list only if it is not there already, so
     * repeated calls do not duplicate it.
     */
    public void setOwner(UClassifier owner) {
        EntityStore.markActiveModified(uStructuralFeature); 
        notifyObserverModels();
        UClassifier oldOwner = uStructuralFeature.getOwner();
        if (oldOwner != null && oldOwner == owner) {
            return ;
        }
        uStructuralFeature.setOwner(owner);
        if (!owner.getStructuralFeatures().contains(uStructuralFeature)) {
          EntityStore.markActiveModified(owner);
          owner.addStructuralFeature(uStructuralFeature);
        }
    }
    
    public String getMultiplicityRangeString() {
        return UMultiplicityRange.toRangeString(getMultiplicityRange());
    }

    /**
     * Copies the multiplicity's range list into a new array, keeping its order.
     */
    public UMultiplicityRange[] getMultiplicityRange() {
        List rangeList = 
            uStructuralFeature.getMultiplicity().getMultiplicityRanges();
        UMultiplicityRange[] ranges = 
            new UMultiplicityRange[rangeList.size()];
        rangeList.toArray(ranges);
        return ranges;
    }
    
    /**
     * Detaches the feature from its owner through a temporary SimpleClassifier, which also updates
     * instance slots. It then removes the feature from its type's inverse list before the
     * superclass removal runs.
     */
    public void remove() {
        
        if (uStructuralFeature.getOwner() != null) {
            EntityStore.markActiveModified(uStructuralFeature); 
            UClassifier owner = uStructuralFeature.getOwner();
            SimpleClassifier tmpClass = new SimpleClassifier(entityStore, owner);
            tmpClass.removeStructuralFeature(uStructuralFeature);
            tmpClass.updateInstanceSlots();
        }

        if (uStructuralFeature.getType() != null) {
            EntityStore.markActiveModified(uStructuralFeature); 
            UClassifier type = uStructuralFeature.getType();
            EntityStore.markActiveModified(type); 
            type.removeTypeInv(uStructuralFeature);
        }
        super.remove();
    }
    
    /**
     * Keys "c0", "t1" and "v1" set the changeability, target scope and visibility when present.
     * Key "t2" may hold a UClassifier, a TypeExpression or the UNSPECIFIED marker. Key "m1" is
     * applied after "t2", so its text overrides any multiplicity taken from a TypeExpression.
     */
    public void setParameters(java.util.Map _map) {
        UChangeableKind changableKind =
            (UChangeableKind) _map.get("c0");
        if (changableKind != null) {
            setChangeable(changableKind);
        }
        UScopeKind targetScope = 
            (UScopeKind) _map.get("t1");
        if (targetScope != null) {
            setTargetScope(targetScope);
        }
        
        UVisibilityKind visibilityKind = 
            (UVisibilityKind) _map.get("v1");
        if (visibilityKind != null) {
            setVisibility(visibilityKind);
        }
        Object type = _map.get("t2");
        UClassifier oldtype = getType();
        if (type instanceof UClassifier) {
            UClassifier classifier = (UClassifier)type;
            // Skips setType, and its notification, when the map holds the same classifier object.
            if (oldtype != classifier) {
                setType((UClassifier)type);
            }
        }
        else if (type instanceof TypeExpression) {
            TypeExpression expression = (TypeExpression) type;
            if (expression != null && expression.getClassifier() != null) {
                setType(expression.getClassifier());
            }
            
            if (expression != null) {
            	// A TypeExpression with no ranges sends the empty string through the text form of
            	// setMultiplicity.
            	if(expression.getMultiplicity() != null && !expression.getMultiplicity().getMultiplicityRanges().isEmpty()){
					setMultiplicity((expression.getMultiplicity()));
				}else{
					setMultiplicity((""));
				}
            }
        }
        else if (UNSPECIFIED.equals(type)) {
            setType(null);
        }
        
        String multiplicity =
            (String) _map.get("m1");
        if (multiplicity != null) {
            setMultiplicity(multiplicity);
        }
        super.setParameters(_map);
    }
    
    /**
     * Uses the same keys that setParameters reads. "t2" is written only when a type is set and
     * bundles the type with its multiplicity; "m1" is always written.
     */
    public java.util.Map getParameters() {
        Map map = super.getParameters();
        UScopeKind scopeKind = getTargetScope();
        if (scopeKind != null) {
            map.put("t1", scopeKind);
        }
        UVisibilityKind visibilityKind =
            getVisibility();
        if (visibilityKind != null) {
            map.put("v1", visibilityKind);
        }
        UClassifier type = getType();
        if (type != null) {
            UMultiplicity multiplicity = uStructuralFeature.getMultiplicity();
            if (multiplicity != null) {
                map.put("t2", new TypeExpression(type, multiplicity));
            } else {
                map.put("t2", new TypeExpression(type, null));
            }
        }
        map.put("m1",getParamMultiplicity());
        UChangeableKind changeableKind = getChangeable();
        if (changeableKind != null) {
            map.put("c0", changeableKind);
        }
        return map;
    }
	/**
	 * Renders only the first range, or "" when there are none; for example, ranges 1..1 and 2..5
	 * yield the string for 1..1.
	 */
	private String getParamMultiplicity() {
        String multiplicityString = "";
        List range = uStructuralFeature.getMultiplicity().getMultiplicityRanges();
        if(!range.isEmpty()){
			UMultiplicityRange scopeKind = (UMultiplicityRange)range.get(0);
			if (scopeKind != null) {
				multiplicityString = UMultiplicityRange.toRangeString(scopeKind);
			}
        }
		return multiplicityString;
	}

    
    /**
     * After the superclass merge step, nothing more happens if the other feature's type matches
     * this one's according to IconLoader.isSameElement. Otherwise the wrapper binds itself to the
     * other feature for a moment and clears that feature's type link, then rebinds its own
     * feature. In the non-move case, its own feature then takes the other feature's type. Both
     * changes use setTypeSimple, so no observers are notified.
     */
    public void resetMergeRelation(UElement element,
            boolean isReset,
            boolean isMove) {
            
        super.resetMergeRelation(element, isReset, isMove);
        if (element instanceof UStructuralFeature) {
            UStructuralFeature feature = (UStructuralFeature) element;

            UClassifier type = feature.getType();
            
            if(IconLoader.isSameElement(getType(), type, isReset)){
            	
                return;
            }

            if (isMove) {
                UStructuralFeature tempOwner = uStructuralFeature;
                setElement(feature);
                setTypeSimple(null);
                setElement(tempOwner);
                setElement(tempOwner);
            } else {
                UStructuralFeature tempOwner = uStructuralFeature;
                setElement(feature);
                setTypeSimple(null);
                setElement(tempOwner);
                setTypeSimple(type);
            }
        }
    }
    
    public void removeElementFromEntityStore() {

    }
    
    /**
     * Only null or a UNamespace moves the feature; any other parent is ignored.
     */
    public void changeMergeParent(UElement parent) {
        if ((parent == null) || (parent instanceof UNamespace)) {
            setNamespace((UNamespace) parent, uStructuralFeature);
        }
    }
    public void validate() {
        validateChangeable();
        validateTargetScope();
        validateType();
        super.validate();
    }

    private void validateChangeable() {
        if (uStructuralFeature.getChangeable() == null) {
            nullErrorMsg(uStructuralFeature, "changeable");
        }
    }

    private void validateTargetScope() {
        if (uStructuralFeature.getTargetScope() == null) {
            nullErrorMsg(uStructuralFeature, "targetScope");
        }
    }
    
    /**
     * Primitive types are exempt from the store check, which matches setTypeSimple never linking
     * primitives back.
     */
    public void validateType() {
        UClassifier type = uStructuralFeature.getType();
        if (type != null && !(type instanceof UPrimitive)) {
            if (!entityStore.containsEntity(type)) {
                entityStoreErrorMsg(type, "type");
            }
        }
    }
}
