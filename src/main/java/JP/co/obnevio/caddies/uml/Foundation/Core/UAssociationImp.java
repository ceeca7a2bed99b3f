/*
 * Models an association as an ordered list of ends (connections) plus lists of links and of
 * connector back-references, and every mutator calls setChanged. The ensure methods throw
 * semantics or structural exceptions for duplicate end names, a single end, aggregation on an
 * association with three or more ends, and end types whose namespace differs from the
 * association's. storeState, restoreState, clone and readObject handle snapshots, copies and
 * defaults for older serialized data. Equivalence matches the first two end types in either order,
 * and renaming notifies observers through the association's simple-UML counterpart.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.exception.UMLStructuralException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;
import unnamed.ColorParser;

public class UAssociationImp extends URelationshipImp implements UAssociation {

	public static final long serialVersionUID = 2729608666100405302L;

	public List connection;
    public List links;
    public List connectorInv;
    
    public UAssociationImp(){
        super();
        connection = new ArrayList(2);
        links = new ArrayList(0);
    	connectorInv = new ArrayList(0);
    }
    
    public List getConnections() {
        return connection;
    }
    
    /**
     * Returns null instead of throwing when index is at or past the size. Example: with 2 ends,
     * index 2 gives null. A negative index still reaches List.get and throws.
     */
    public UAssociationEnd getConnection(int index) {
    	if (connection.size() > index) {
    		return (UAssociationEnd)connection.get(index);
    	}
    	else {
    		return null;
    	}
    }

    public void addConnection(UAssociationEnd connection) {
        this.connection.add(connection);
        setChanged();
    }
    public void removeConnection(UAssociationEnd connection) {
        this.connection.remove(connection);
        setChanged();
    }
    
    public void removeAllConnections() {
        connection.clear();
        setChanged();
    }

    public List getLinks() {
        return links;
    }
    public void addLink(ULink link) {
        links.add(link);
        setChanged();
    }
    public void removeLink(ULink link) {
        links.remove(link);
        setChanged();
    }
    
    public void removeAllLinks() {
        links.clear();
        setChanged();
    }

    public List getConnectorInv() {
        return connectorInv;
    }
    public void addConnectorInv(UConnector connector) {
        connectorInv.add(connector);
        setChanged();
    }
    public void removeConnectorInv(UConnector connector) {
        connectorInv.remove(connector);
        setChanged();
    }
    
    public void removeAllConnectorInv() {
        connectorInv.clear();
        setChanged();
    }

    public void ensureWellFromed() {
        super.ensureWellFormed();
    }
    
    /**
     * Each unordered pair is compared once because j starts at i+1. Example: three ends check
     * (0,1), (0,2) and (1,2). Every end must have a non-null name object.
     */
    public void ensureName() {
        UAssociationEnd c1;
        UAssociationEnd c2;
        for (int i=0; i<connection.size(); i++) {
            c1 = (UAssociationEnd)connection.get(i);
            for (int j=i+1; j<connection.size(); j++) {
                c2 = (UAssociationEnd)connection.get(j);
                if (c1.getName().getName().equals(c2.getName().getName())) {
                    throw new UMLSemanticsException("semantics_error.message");
                }
            }
        }
    }

    /**
     * Only exactly one end is rejected; zero ends pass.
     */
    public void ensureNumberOfConnetion() {
        if(connection.size()==1){
            throw new UMLSemanticsException("semantics_error.message");
        }
    }
    
    /**
     * Associations with fewer than three ends are not checked. With three or more, any end whose
     * aggregation is AGGREGATE or COMPOSITE throws.
     */
    public void ensureConnetionAggregation() {
        if(connection.size() < 3){
            return;
        }else{
            for(int i=0; i<connection.size(); i++){
                UAssociationEnd ae = (UAssociationEnd)connection.get(i);
                UAggregationKind aggregation = ae.getAggregation();
                String message = "semantics_error.message";
                if(aggregation.equals(UAggregationKind.AGGREGATE)){
                    throw new UMLSemanticsException(message);
                }else if(aggregation.equals(UAggregationKind.COMPOSITE)){
                    throw new UMLSemanticsException(message);
                }
            }
        }
    }
    /**
     * Needs a namespace ownership on the association and a non-null type with a namespace
     * ownership on every end. Otherwise a NullPointerException is thrown before the comparison.
     */
    public void enshureNamespace() {
        UNamespace namespace = getNamespaceOwnership().getNamespace();
        for(int i=0; i<connection.size(); i++){
            UAssociationEnd connector = (UAssociationEnd)connection.get(i);
            UClassifier classifier = connector.getType();
            UNamespace ns = classifier.getNamespaceOwnership().getNamespace();
            if(!namespace.equals(ns)){
                String message = "structural_error.message";
                throw new UMLStructuralException(message);
            }
        }
    }
    
    /**
     * Calls super first. Lists are stored only when non-null, because Hashtable rejects null
     * values.
     */
    public void storeState(Hashtable h) {
        super.storeState(h);
        if(connection != null){
            h.put("c5", ColorParser.copyList(connection));
        }
        if(links != null){
            h.put("l4", ColorParser.copyList(links));
        }
        if(connectorInv != null){
            h.put("c27", ColorParser.copyList(connectorInv));
        }
    }
    
    /**
     * A missing key keeps the current list. super.restoreState runs after this class's fields are
     * set.
     */
    public void restoreState(Hashtable h) {
        setChanged();
        List l = (List)h.get("c5");
        if(l != null) connection = ColorParser.copyList(l);

        l = (List)h.get("l4");
        if(l!= null) links = ColorParser.copyList(l);
        
        l = (List)h.get("c27");
        if(l != null) connectorInv = ColorParser.copyList(l);
        super.restoreState(h);
    }
    
    /**
     * connectorInv becomes a new ArrayList holding the same elements. connection and links go
     * through IconLoader.cloneObservables instead.
     */
    public Object clone() {
        UAssociationImp c = (UAssociationImp) super.clone();
        c.connection =  IconLoader.cloneObservables(connection);
        c.links = IconLoader.cloneObservables(links);
        c.connectorInv = new ArrayList(connectorInv);
        return c;
    }

    public String getSearchableTypeString() {
        return "Association";
    }

    /**
     * Streams that lack these lists leave them null, so each one is replaced with an empty list.
     */
    private void readObject(ObjectInputStream s) 
    throws IOException, ClassNotFoundException{
        s.defaultReadObject();
        if(links == null){
            links = new ArrayList(0);
        }
        if(connectorInv == null){
            connectorInv = new ArrayList(0);
        }
        if(connection == null){
            connection = new ArrayList(2);
        }
    }
    
    /**
     * Both associations need connections at indexes 0 and 1. getConnection returns null past the
     * end, and getType on that null throws. && binds tighter than ||, so the two end types may
     * match in either order. Example: ends (A, B) and (B, A) are equivalent.
     */
    public boolean equivalent(UElement element){
        if(super.equivalent(element)){
            if(element instanceof UAssociation){
                UAssociation source = (UAssociation)element;
                UClassifier sourceConnection1 = source.getConnection(0).getType();
                UClassifier sourceConnection2 = source.getConnection(1).getType();
                UClassifier dstConnection1 = getConnection(0).getType();
                UClassifier dstConnection2 = getConnection(1).getType();
                return 
                    equivalentClsAndAssCls(dstConnection1, sourceConnection1)
                    && equivalentClsAndAssCls(dstConnection2, sourceConnection2)
                    ||
                    equivalentClsAndAssCls(dstConnection1, sourceConnection2)
                    && equivalentClsAndAssCls(dstConnection2, sourceConnection1);
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    
    /**
     * Two nulls count as equivalent, and exactly one null counts as different. Otherwise the
     * result is cls1.equivalent(cls2).
     */
    private boolean equivalentClsAndAssCls(UClassifier cls1, UClassifier cls2){
        if(cls1 == null){
            if(cls2 == null){
                return true;
            }
        }else{
            if(cls2 == null){
                return false;
            }else{
                if(cls1.equivalent(cls2)){
                    return true;
                }
            }
        }
        return false;
    }

    public List getXMIReferenceElements(){
        List subset = super.getXMIReferenceElements();
        subset.addAll(connection);
        return subset;
    }
    
    
    /**
     * Returns the association's own namespace. An association end instead reports the other end's
     * namespace.
     */
    public UElement getXMINamespace(){
        return super.getNamespace();
    }

    
    
    public List getXMISubset() {
        List subsets = super.getXMISubset();
           subsets.addAll(connection);
        return subsets;
    }

    /**
     * Both branches add all connections, so isTop does not change what is added here.
     */
    public List getSurviveTogetherElements(boolean isTop, List list){
        super.getSurviveTogetherElements(isTop, list);
        List compList = new ArrayList();
        if(isTop){
            compList.addAll(connection);
        }else{
            compList.addAll(connection);
        }
        addSubElementsIntoSurviveTogetherElements(isTop, list, compList);
        return list;
    }
    
    /**
     * The name is set before notifyConnectors, so observers of the simple-UML association see the
     * new value. getSimpleUml casts whatever SimpleUmlUtil returns to SimpleAssociation.
     */
    public void setNameString(String value) {
        setChanged();
        super.setNameString(value);
        notifyConnectors();
    }

    private void notifyConnectors() {
        SimpleAssociation simpleAssociation =getSimpleUml();
        simpleAssociation.notifyObserverModels();
    }
    
    private SimpleAssociation getSimpleUml(){
        return (SimpleAssociation)SimpleUmlUtil.getSimpleUml(this);
    }

}
