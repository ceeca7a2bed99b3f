/*
 * Models one end of an association. It holds the end's navigability, ordering, aggregation and
 * initial value, plus lists of qualifiers, specifications and link ends, and each setter and list
 * mutator calls setChanged. Several methods reach through the owning association's connection list
 * to the other end: for the XMI namespace and qualifiers, the composite test and the owner.
 * storeState and restoreState move these fields to and from a Hashtable under short keys that must
 * match on both sides. readObject carries values from older serialized fields into the inherited
 * properties and fills missing fields with defaults.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UChangeableKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.exception.UMLStructuralException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;
import unnamed.ColorParser;

public class UAssociationEndImp extends UPropertyImp implements UAssociationEnd {

   public static final long serialVersionUID = 2842182190444714548L;

    /**
     * This field and the private type, changeable, multiplicity and targetScope fields are only
     * read in readObject, which passes any non-null value to the inherited setter and then sets
     * the field back to null.
     */
    private UVisibilityKind     visibility;
    public boolean             navigable        = false;   
    /**
     * readObject replaces a null or empty value with "navigable" or "non navigable" according to
     * navigable. attributesEqual calls equals on this field, so it must not be null there.
     */
    public String              navigableType    = "unspecified navigable"; 
    public boolean             ordered          = false;   
    public UAggregationKind    aggregation      = UAggregationKind.NONE;    
    public UExpression         initialValue     = new UExpression();   
    public List                qualifier        = new ArrayList(0);  
    public List                specification    = new ArrayList(1);   
    public List                linkEnds;   
    private UClassifier        type;      
    private UChangeableKind     changeable;
    private UMultiplicity       multiplicity;
    private UScopeKind     targetScope;
    public UAssociation        association;
    
    
    /**
     * Gives a new end one default multiplicity range, so getMultiplicity is not null after
     * construction. The local multiplicity variable shadows the legacy field, which stays null;
     * the value goes through the inherited setter.
     */
    public UAssociationEndImp(){
    	linkEnds = new ArrayList(0);
        type = null;
        this.association = null;
        UMultiplicity multiplicity = new UMultiplicity();
        multiplicity.addMultiplicityRange(new UMultiplicityRange());
        setMultiplicity(multiplicity);
    }
    
    public UExpression getInitialValue() {
        return initialValue;
    }
    
    public void setInitialValue(UExpression value) {
        initialValue = value;
        setChanged();
    }
    
    
    public boolean isNavigable() {
        return navigable;
    }
    public void setNavigable(boolean navigable) {
        this.navigable = navigable;
        setChanged();
    }
    public boolean isOrdered() {
        return ordered;
    }
    
    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
        setChanged();
    }

    /**
     * Matches "ordered" and "unordered" in any letter case. Any other string leaves ordered
     * unchanged, and a null argument throws NullPointerException. Unlike setOrdered, it does not
     * call setChanged.
     */
    public void setOrderedXMI(String ordered) {
        if(ordered.equalsIgnoreCase("ordered")){
            this.ordered = true;
        }else if(ordered.equalsIgnoreCase("unordered")){
            this.ordered = false;
        }
    }                
    
    /**
     * Returns the namespace of the other end, and needs at least two connections because get(1)
     * throws on fewer. If this end equals connection 0, connection 1's namespace is returned.
     * Otherwise connection 0's namespace is returned, and that includes the case of a third end of
     * an n-ary association.
     */
    public UElement getXMINamespace(){
        if(association == null){
            return super.getXMINamespace();
        }
        List connections = association.getConnections();
        
        UAssociationEnd connection1 = (UAssociationEnd)connections.get(0);
        UAssociationEnd connection2 = (UAssociationEnd)connections.get(1);
        if(this.equals(connection1)){
            return connection2.getNamespace();
        }else{
            return connection1.getNamespace();
        }
    }
    
    /**
     * The test reads the opposite end's aggregation, not this end's. Example: if the other end
     * holds COMPOSITE, this end reports true. A missing association or a missing opposite end
     * gives false.
     */
    public boolean isComposite(){
        UAssociationEnd opposite = getOppositeAssociationEnd();
        if(opposite != null){
            return UAggregationKind.COMPOSITE.equals(opposite.getAggregation());
        }
        return false;
    }
    
    public UAggregationKind getAggregation() {
        return aggregation;
    }
    public void setAggregation(UAggregationKind agg) {
        aggregation = agg;
        setChanged();
    }
    public UAssociation getAssociation() {
        return association;
    }
    public void setAssociation(UAssociation association) {
        this.association = association;
        setChanged();
    }
    public List getQualifiers() {
        return qualifier;
    }
    
    /**
     * Returns the other end's qualifier list, or null when there is no association. Like
     * getXMINamespace, it indexes connections 0 and 1 directly.
     */
    public List getXMIQualifiers(){
        if(association == null){
            return null;
        }
        List connections = association.getConnections();
        
        UAssociationEnd connection1 = (UAssociationEnd)connections.get(0);
        UAssociationEnd connection2 = (UAssociationEnd)connections.get(1);
        if(this.equals(connection1)){
            return connection2.getQualifiers();
        }else{
            return connection1.getQualifiers();
        }        
    }
    
    public void addQualifier(UAttribute qualifier) {
        this.qualifier.add(qualifier);
        setChanged();
    }
    public void removeQualifier(UAttribute qualifier) {
        this.qualifier.remove(qualifier);
        setChanged();
    }
    
    public void removeAllQualifiers() {
        qualifier.clear();
        setChanged();
    }
    
    public List getSpecifications() {
        return specification;
    }
    public void addSpecification(UClassifier specification) {
        this.specification.add(specification);
        setChanged();
    }
    public void removeSpecification(UClassifier specification) {
        this.specification.remove(specification);
        setChanged();
    }
    
    public void removeAllSpecifications() {
        specification.clear();
        setChanged();
    }

    

    public List getAllLinkEnds() {
        return linkEnds;
    }
    public void addLinkEnd(ULinkEnd le) {
        linkEnds.add(le);
        setChanged();
    }
    public void removeLinkEnd(ULinkEnd le) {
        linkEnds.remove(le);
        setChanged();
    }

    public void removeAllLinkEnds() {
        linkEnds.clear();
        setChanged();
    }

    public void ensureWellFormed() {
    	super.ensureWellFormed();
    }
    
    /**
     * A null type passes both instanceof checks. An interface type is rejected as a structural
     * error. A data type is accepted only when this end's aggregation is COMPOSITE; otherwise a
     * semantics exception is thrown. getAggregation must not return null when the type is a data
     * type.
     */
    public void ensureClassifierType() {
        UClassifier type = getType();
        String message = "structural_error.message";
        
        if (type instanceof UInterface) {
            throw new UMLStructuralException(message);
        }
        if(type instanceof UDataType){
            if(getAggregation().equals(UAggregationKind.COMPOSITE)){
            }else{
                throw new UMLSemanticsException("semantics_error.message");
            }
        }
    }

    /**
     * Applies only when the aggregation is not COMPOSITE. In that case, any range whose upper
     * bound is above 1 throws. Example: a single range with upper 1 passes, and one with upper 5
     * throws.
     */
    public void ensureMultiplicity() {
        if(!getAggregation().equals(UAggregationKind.COMPOSITE)){
            UMultiplicity multi = getMultiplicity();
            List ranges = multi.getMultiplicityRanges();
            for(int i=0; i<ranges.size(); i++){
                UMultiplicityRange range = (UMultiplicityRange)ranges.get(i);
                String message = "semantics_error.message";
                if(range.getUpper()>1){
                    throw new UMLSemanticsException(message);
                }
            }
        }
    }
    
    /**
     * Calls super first, then stores each field under its own key. Hashtable rejects null values,
     * so null references are skipped rather than stored. The three lists are stored as returned by
     * ColorParser.copyList.
     */
    public void storeState(Hashtable h) {
        super.storeState(h);
        h.put("n2", navigable);
        h.put("n4", navigableType);
        h.put("o1", ordered);
        if(aggregation != null){
            h.put("a3", aggregation);
        }
        if(qualifier != null) {
            h.put("q0", ColorParser.copyList(qualifier));
        }
        if(specification!=null){
            h.put("s1", ColorParser.copyList(specification));
        }
        if (association != null) {
            h.put("a2", association);
        }
        if (initialValue != null) {
            h.put("i4", initialValue);
        }
        
        if(linkEnds != null){
            h.put("l5", ColorParser.copyList(linkEnds));
        }
    }
    
    /**
     * A key that is absent leaves the current field unchanged. A snapshot taken while association
     * or initialValue was null therefore does not clear those fields. This end's fields are
     * restored before super.restoreState, which is the reverse of the order in storeState.
     */
    public void restoreState(Hashtable h) {
        setChanged();
        Boolean val = (Boolean)h.get("n2");
        if(val != null) navigable = val.booleanValue();
        
        String value = (String)h.get("n4");
        if(value != null) navigableType = value;
        
        val = (Boolean)h.get("o1");
        if(val != null) ordered = val.booleanValue();
        
        List l = (List)h.get("q0");
        if(l != null) qualifier = ColorParser.copyList(l);

        l = (List)h.get("s1");
        if(l != null) specification = ColorParser.copyList(l);
        
        l = (List)h.get("l5");
        if(l != null) linkEnds = ColorParser.copyList(l);
        
        UAssociation atr = (UAssociation)h.get("a2");
        if(atr != null) this.association = atr;
        UAggregationKind kind = (UAggregationKind)h.get("a3");
        if(kind != null)aggregation = kind;
        UExpression exp = (UExpression)h.get("i4");
        if(exp != null) initialValue = exp;
        super.restoreState(h);
    }
    
    /**
     * A null initialValue is replaced on this object as well before cloning. Each list is rebuilt
     * through IconLoader.cloneObservables rather than kept as the reference super.clone returned.
     */
    public Object clone() {
       UAssociationEndImp c = (UAssociationEndImp) super.clone();
       if (initialValue == null) {
            initialValue = new UExpression();
        }
       c.initialValue = (UExpression)initialValue.clone();
       c.qualifier = IconLoader.cloneObservables(qualifier);
       c.specification =  IconLoader.cloneObservables(specification);
       c.linkEnds =  IconLoader.cloneObservables(linkEnds);
       
       // When aggregation is null, the copy keeps whatever super.clone gave it.
       if(aggregation != null){
           c.aggregation = (UAggregationKind)aggregation.clone();
       }
       return c;
    }
    
    public String getSearchableTypeString() {
        return "Role";
    }
    
    /**
     * defaultReadObject must run first so the legacy fields are filled in before they are moved
     * across.
     */
    private void readObject(ObjectInputStream s) 
    throws IOException, ClassNotFoundException{
        s.defaultReadObject();
        // Move values kept in legacy local fields over to the inherited properties
        if(type != null){
            setType(type);
            type = null;
        }
        
        if(changeable != null){
            setChangeable(changeable);
            changeable = null;
        }
        if(targetScope != null){
            setTargetScope(targetScope);
            targetScope = null;
        }
        if(visibility != null){
            setVisibility(visibility);
            visibility = null;
        }
        
        if(linkEnds == null){
            linkEnds = new ArrayList(0);
        }
        
        // Example: data with navigable true and no navigableType gets "navigable".
        if(navigableType == null || navigableType.equals("")){
            navigableType = navigable ? "navigable" : "non navigable";
        }
    
        // Runs only when the inherited multiplicity is null. It uses the legacy field if that was
        // read in, or else a new multiplicity with one default range, and then clears the legacy
        // field.
        if(getMultiplicity()==null){
            UMultiplicity multi = (multiplicity!=null) ? multiplicity : new UMultiplicity();
            if(multiplicity==null){
                multi.addMultiplicityRange(new UMultiplicityRange());
            }
            setMultiplicity(multi);
            multiplicity = null;
        }
        // These inherited fields may be absent in older streams, so each null is given an empty
        // list or, for ownerScope, INSTANCE.
        if(connectorEnd == null){
            connectorEnd = new ArrayList(0);
        }
        if(partWithPortInv == null){
      		partWithPortInv = new ArrayList(0);
        }
        if(ownerScope == null){
            ownerScope = UScopeKind.INSTANCE;
        }
    }
    
    /**
     * The cast happens only after ColorParser.classOf reports the same class for both objects.
     * Equivalence then needs both the types and the associations to match.
     */
    public boolean equivalent(UElement element){
        if((ColorParser.classOf(this)).equals(ColorParser.classOf(element))){
            UAssociationEnd ae = (UAssociationEnd)element;
            return equivalentType(ae) && equivalentAssociation(ae);           
        }else{
            return false;
        }        
    }
    
    /**
     * Two null types count as equivalent, and exactly one null counts as different. Two non-null
     * types are compared with the type's own equivalent.
     */
    private boolean equivalentType(UAssociationEnd ae){
        if(this.getType() == null){
            if(ae.getType() == null){
                return true;
            }
        }else{
            if(ae.getType() == null){
                return false;
            }else{
                if(getType().equivalent(ae.getType())){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Uses the same null rules as equivalentType, applied to the associations.
     */
    private boolean equivalentAssociation(UAssociationEnd ae){
        if(this.getAssociation() == null){
            if(ae.getAssociation() == null){
                return true;
            }
        }else{
            if(ae.getAssociation() == null){
                return false;
            }else{
                if(getAssociation().equivalent(ae.getAssociation())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The association is added only when this end is connection 0, by identity, and the
     * association is not an association class. Of the first two ends, only the one at index 0
     * contributes it. Qualifiers are then appended.
     */
    public List getMergeSubset(){
    	List list = super.getMergeSubset();
        if (getAssociation() != null
    		&& !(getAssociation() instanceof UAssociationClass)
    		&& getAssociation().getConnection(0) == this) {
        	list.add(getAssociation());
        }
        if(getQualifiers() != null){
            list.addAll(getQualifiers());
        }
        return list;
    }
    
    /**
     * Adds the type even when it is null.
     */
    public List getXMIReferenceElements() {
        List references = super.getXMIReferenceElements();
        references.add(getType());
        return references;
    }

    
    /**
     * Adds the association even when it is null, followed by all specifications and qualifiers.
     */
    public List getXMISubset() {
        List composites = super.getXMISubset();
            composites.add(association);
            composites.addAll(specification);
            composites.addAll(qualifier);
        return composites;
    }

    /**
     * Compared only after the superclass attributes match. The argument is then cast to
     * UAssociationEnd. aggregation and initialValue go through IconLoader.objectsEqual, and
     * navigableType and ordered are compared directly.
     */
    public boolean attributesEqual(UElement element) {
        if(super.attributesEqual(element)){
            UAssociationEnd connection = (UAssociationEnd)element;
            if(IconLoader.objectsEqual(aggregation, connection.getAggregation()) 
               && IconLoader.objectsEqual(initialValue, connection.getInitialValue()) 
               && navigableType.equals(connection.getNavigableType()) 
               && ordered == connection.isOrdered()){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Both branches add the association; only the non-top case also adds the qualifiers. The
     * result is appended to the list passed in, which is also the return value.
     */
    public List getSurviveTogetherElements(boolean isTop, List list){
        super.getSurviveTogetherElements(isTop, list);
        List compList = new ArrayList();
        if(isTop){
            compList.add(association);
        }else{
            compList.add(association);
            compList.addAll(qualifier);
        }
        addSubElementsIntoSurviveTogetherElements(isTop, list, compList);
        return list;
    }

    /**
     * Assigns aggregation, initialValue, navigableType and ordered from the other end. The
     * navigable flag, the lists and the association are left unchanged.
     */
    public void copyAttributes(UElement element){
        super.copyAttributes(element);

        UAssociationEnd associationEnd = (UAssociationEnd)element;
        aggregation = associationEnd.getAggregation();
        initialValue = associationEnd.getInitialValue();
        navigableType = associationEnd.getNavigableType();
        ordered = associationEnd.isOrdered();
    }

    public boolean isNameCopied(){
        return true;
    }


    public String getNavigableType() {
        return navigableType;
    }

    /**
     * Changes only the string; the navigable boolean is not updated to match.
     */
    public void setNavigableType(String navigableType) {
        setChanged();
        this.navigableType = navigableType;
    }

    /**
     * Returns the type of the first non-null connection that is not this object, by identity.
     * Example: with ends [this, B], the result is B's type. The result is null when there is no
     * association or no other end.
     */
    public UClassifier getOwner() {
        	UClassifier classifier = null;
        	if(association != null){
        		for(int i = 0; i < association.getConnections().size(); i++){
        			if(association.getConnection(i) != null 
        					&& association.getConnection(i) != this){
        				classifier = association.getConnection(i).getType();
        				break;
        			}
        		}
        	}
            return classifier;
    }

    /**
     * The owner is derived from the association in getOwner, so the argument is not stored.
     */
    public void setOwner(UClassifier owner) {
    }

    /**
     * Compares by identity. If this end is at index 0, connection 1 is returned; otherwise
     * connection 0. An end at index 2 or later of an n-ary association therefore gets connection
     * 0.
     */
    private UAssociationEnd getOppositeAssociationEnd(){
        UAssociation association = getAssociation();
        if(association==null){
            return null;
        }
        if(association.getConnection(0) == this){
            return association.getConnection(1);
        }else{
            return association.getConnection(0);
        }        
    }

    
    
}
