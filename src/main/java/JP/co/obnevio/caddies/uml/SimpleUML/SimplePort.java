/*
 * Wraps one UPort and keeps its model links consistent. createPort registers a new port and
 * attaches it to an owner classifier through setOwner, which updates both sides of the owner link
 * and the namespace. The parameter map sets the service and behavior flags and the provided and
 * required interfaces. Provided interfaces are kept as dependencies and required ones as usages,
 * and existing ones are found by stereotype and supplier. validateOwner checks the owner link in
 * both directions, and resetMergeRelation repoints connector ends onto this port.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPortImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.StereotypeUtils;
import unnamed.ElementUtil;

public class SimplePort extends SimpleProperty{

	/**
	 * Set by setElement for a UPort or for null, so passing null clears it.
	 */
	private UPort port;

	public SimplePort() {
		super();
	}
	
	public SimplePort(EntityStore es){
		super(es);
	}

	public SimplePort(EntityStore es, UModelElement modelElement){
		super(es);
		setElement(modelElement);
	}
    
	public void setElement(UElement element){
		if(element instanceof UPort || element == null)
			port = (UPort)element;
		super.setElement(element);
	}

	public UPort createPort(UClassifier owner, String name){
		createPort(owner);
		setName(name);
		// Returns the field, which the inner createPort set to the new port.
		return port;
	}
    
	public UPort createPort(UClassifier owner){
		// This local shadows the field. setElement copies it into the field before setOwner, which
		// reads the field.
		UPort port = new UPortImp();
		entityStore.addEntity(port);
		setElement(port);
		setOwner(owner);
		return port;
	}

    public void remove(){
        // Detaching first also moves the namespace to the current model, as setOwner does for
        // null.
        setOwner(null);
        super.remove();
    }

    /**
     * Example of moving a port from classifier A to B: A drops the port from its owned ports, B
     * adds it, the port's owner becomes B, and the namespace becomes B.
     */
    public void setOwner(UClassifier newOwner){
        // A port without an owner skips the removal step.
        UClassifier oldOwner = port.getOwner();
        if(oldOwner!=null){
            EntityStore.markActiveModified(oldOwner);
            oldOwner.removeOwnedPort(port);
        }
        if(newOwner!=null){
            EntityStore.markActiveModified(newOwner);
            newOwner.addOwnedPort(port);
        }
        EntityStore.markActiveModified(port);
		port.setOwner(newOwner);
        if(newOwner==null){
            // An unowned port gets the current model as its namespace.
            setNamespace(ElementUtil.getCurrentModel(), port);
        }else{
            setNamespace(newOwner, port);
        }
    }
    
	public void setParameters(Map parameters){
        // "i48" and "i49" carry Boolean values for the service and behavior flags. A missing key
        // leaves that flag unchanged.
        Boolean value = (Boolean)parameters.get("i48");
        if(value!=null){
            setIsService(value.booleanValue());
        }
        Boolean value2 = (Boolean)parameters.get("i49");
        if(value2!=null){
            setIsBehavior(value2.booleanValue());
        }
        // Maps from Integer order to classifier. An order at or past the current list size creates a new
        // dependency; otherwise the dependency at that position is repointed.
        Map p10Map = (Map)parameters.get("p10");
        if(p10Map!=null){
            Set p10Keys = p10Map.keySet();
            for (Iterator IteratorIterator = p10Keys.iterator(); IteratorIterator.hasNext();) {
                Integer p10Key = (Integer)IteratorIterator.next();
                UClassifier p10Value = (UClassifier)p10Map.get(p10Key);
                setProvidedInterface(p10Key.intValue(), p10Value);
            }
        }
        // Applies the same order rules as "p10" to required interfaces.
        Map r30Map = (Map)parameters.get("r30");
        if(r30Map!=null){
            Set r30Keys = r30Map.keySet();
            for (Iterator IteratorIterator = r30Keys.iterator(); IteratorIterator.hasNext();) {
                Integer r30Key = (Integer)IteratorIterator.next();
                UClassifier r30Value = (UClassifier)r30Map.get(r30Key);
                setRequiredInterface(r30Key.intValue(), r30Value);
            }
        }
		super.setParameters(parameters);
	}
	
	private void setProvidedInterface(int order, UClassifier newClassifier){
		// Example: the port has two provided interfaces. Order 2 creates a third dependency, while
		// order 0 repoints the dependency of the first interface.
		if(port.getProvidedInterfaces().size()<=order){
            //新規に作成する
            SimpleDependency simpleUml = new SimpleDependency(entityStore);
            simpleUml.createDependency(port, newClassifier);
		}else{
			//既存を張替える
			UClassifier oldClassifier = 
				(UClassifier)port.getProvidedInterfaces().get(order);
            // Finds the client dependency that is a UUsage, carries the realize stereotype and
            // lists the old classifier as a supplier.
            UDependency real = getRealization(port, oldClassifier);
			replaceInterface(oldClassifier, newClassifier, real);
		}
	}
    
	private void replaceInterface(UClassifier oldType, UClassifier newType, UDependency real){
        EntityStore.markActiveModified(port);
        // The port is marked modified and changed, even though the dependency is what gets edited.
        port.setChanged();
        SimpleDependency simpleDependency =
            (SimpleDependency)SimpleUmlUtil.getSimpleUml(real);
        // The dependency keeps its identity but points at the new supplier, and all its
        // presentations are removed.
        simpleDependency.setSupplier(newType);
        simpleDependency.removeAllPresentations();
	}
    
	private void setRequiredInterface(int order, UClassifier newClassifier){
		if(port.getRequiredInterfaces().size()<=order){
            // A new required interface is created through SimpleUsage.createRealization with the
            // port as the client.
            SimpleUsage simpleUml = new SimpleUsage(entityStore);
            simpleUml.createRealization(port, newClassifier);
        }else{
            UClassifier oldClassifier = 
                (UClassifier)port.getRequiredInterfaces().get(order);
            UDependency use = getUsage(port, oldClassifier);
            replaceInterface(oldClassifier, newClassifier, use);
        }
	}
    
    /**
     * Returns the first match in client-dependency order, or null if none matches.
     */
    private UDependency getRealization(UPort port, UClassifier supplier){
        for (Object o:port.getClientDependencys()){
            UDependency client = (UDependency)o;
            if(client instanceof UUsage){
                if(StereotypeUtils.isRealizeStereotype(client)){
                    List suppliers = client.getSupplier();
                    if(suppliers.contains(supplier)){
                        return client;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Same search as getRealization, but the dependency must carry the use stereotype.
     */
    private UDependency getUsage(UPort port, UClassifier supplier){
        for (Object o:port.getClientDependencys()){
            UDependency client = (UDependency)o;
            if(client instanceof UUsage){
                if(StereotypeUtils.isUseStereotype(client)){
                    List suppliers = client.getSupplier();
                    if(suppliers.contains(supplier)){
                        return client;
                    }
                }
            }
        }
        return null;
    }
    
    private void setIsService(boolean newValue){
        EntityStore.markActiveModified(port);
        port.setIsService(newValue);
    }
    
    private void setIsBehavior(boolean newValue){
        EntityStore.markActiveModified(port);
        port.setIsBehavior(newValue);
    }

	public Map getParameters(){
		Map map = super.getParameters();
        // Both flags are always written as Boolean values.
        map.put("i48", port.isService() ? Boolean.TRUE : Boolean.FALSE);
        map.put("i49", port.isBehavior() ? Boolean.TRUE : Boolean.FALSE);
        if(port.getType()!=null){
            map.put("t2", port.getType());
        }else{
            // "t2" is never null. SimpleProperty.hasTypeChanged calls equals on the old "t2"
            // value, so a port without a type writes this string instead.
            map.put("t2", "<<Unspecified>>");
        }
        // The interface lists are placed in the map as the port returns them.
        map.put("p10", port.getProvidedInterfaces());
        map.put("r30", port.getRequiredInterfaces());
		return map;
	}
	public void validate() {
		validateOwner();
		super.validate();
	}

	public void validateOwner() {
		UClassifier owner = port.getOwner();
		// An unowned port passes this check.
		if (owner == null) {
			return;
		}
		if (!entityStore.containsEntity(owner)) {
			entityStoreErrorMsg(owner,owner.getNameString());
		}
		// The owner must list this port among its owned ports.
		if (!owner.getOwnedPorts().contains(port)){
			inverseErrorMsg(owner, "UClassifier");
		}
		
	}

	public void resetMergeRelation(UElement src, boolean equals, boolean real) {
		// The superclass merge runs first. A source that is not a UPort gets only that step.
		super.resetMergeRelation(src, equals, real);
		if (!(src instanceof UPort))
			return;
		UPort targetPort = (UPort)src;
		// Snapshot taken before the loop so that repointing roles does not change what is
		// compared. Ends of src not already here (as IconLoader.containsElement with equals
		// decides) get this port as their role.
		ArrayList oldValue = new ArrayList(port.getConnectorEnds());
		Object[] newValue = targetPort.getConnectorEnds().toArray();
		for(int i = 0; i < newValue.length; i++){
			UConnectorEnd cEnd = (UConnectorEnd)newValue[i];
			if(!IconLoader.containsElement(oldValue, cEnd, equals)){
				SimpleConnectorEnd simpleConnectorEnd = 
					(SimpleConnectorEnd)SimpleUmlUtil.getSimpleUml(cEnd);
				simpleConnectorEnd.setRole(port);
			}
		}
	}

}
