/*
 * Extends the parameter wrapper with a Java multiplicity made of value ranges that the array
 * methods edit. createParameter builds a parameter, registers it, places it in the namespace that
 * owns the feature, links parameter and feature both ways and then sets the type. Each array
 * method marks the parameter modified before changing the multiplicity. setParameters and
 * getParameters carry the type and multiplicity together as one TypeExpression under the map key
 * "t2".
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.java.JUParameterImp;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.util.Map;

import unnamed.EntityStore;

public class JSimpleParameter extends SimpleParameter {
	
	public JSimpleParameter() {
		super();
	}
	
	public JSimpleParameter(EntityStore entityStore) {
		super(entityStore);
	}
	
	public JSimpleParameter(EntityStore entityStore, JUParameter prm) {
		super(entityStore);
        setElement(prm);
	}
    
	public UParameter createParameter(UBehavioralFeature feature, UClassifier type) {
		JUParameterImp parameter = new JUParameterImp();
		entityStore.addEntity(parameter);
		setElement(parameter);
		// The namespace comes from the feature's owner, so the feature must already have a
		// namespace ownership; a null ownership makes this call throw.
		setNamespace(feature.getNamespaceOwnership().getNamespace(), parameter);
        // Links parameter to feature here and feature to parameter two lines below, so both ends
        // agree.
        prm.setBehavioralFeature(feature);
		entityStore.markActiveModified(feature);
		feature.addParameter(parameter);
		setType(type);
		return parameter;
	}
    
    public TypeExpression getTypeExpression() {
        return new TypeExpression(
        		prm.getType(),
        		((JUParameter) prm).getMultiplicity());
    }
    
    /**
     * Appends size ranges, each with UNDEFINED bounds; for example addArrays(2) adds two such
     * ranges, and a size of zero or less adds none.
     */
    public void addArrays(int size) {
        entityStore.markActiveModified(prm);
        for (int i = 0; i < size; ++i) {
        	addArray(UMultiplicityRange.UNDEFINED);
        }
    }

    /**
     * Appends one range whose lower and upper bounds are both value; for example addArray(3) adds
     * the range 3..3.
     */
    public void addArray(int value) {
        entityStore.markActiveModified(prm);
        ((JUParameter) prm).getMultiplicity().addMultiplicityRange(
        		new UMultiplicityRange(value, value));
    }

    /**
     * Same as addArray(int), but inserts the value..value range at index instead of appending it.
     */
    public void addArray(int index, int value) {
        entityStore.markActiveModified(prm);
        ((JUParameter) prm).getMultiplicity().addMultiplicityRange(
        		index,
        		new UMultiplicityRange(value, value));
    }

    public void removeArrayAt(int index) {
        entityStore.markActiveModified(prm);
        ((JUParameter) prm).getMultiplicity().removeMultiplicityRange(index);
    }

    public void removeAllArrays() {
        entityStore.markActiveModified(prm);
        ((JUParameter) prm).getMultiplicity().removeAllMultiplicityRanges();
    }
    
    public void setParameters(Map p) {
    	// A map without "t2" leaves the multiplicity untouched; with it, the expression's
    	// multiplicity replaces the current one, or an empty multiplicity does if the expression
    	// has none.
    	TypeExpression expression = (TypeExpression) p.get("t2");
    	if (expression != null) {
    		entityStore.markActiveModified(prm);
    		if (expression.getMultiplicity() != null) {
    			((JUParameter) prm).setMultiplicity(expression.getMultiplicity());
    		} else {
    			((JUParameter) prm).setMultiplicity(new UMultiplicity());
    		}
    	}
    	// The inherited parameters are applied after the multiplicity.
    	super.setParameters(p);
    }
    
    public Map getParameters() {
    	Map p = super.getParameters();
    	// Stored under the same key that setParameters reads, so the two calls round-trip.
    	p.put("t2", getTypeExpression());
    	return p;
    }
    
	public void validate() {
		// A null multiplicity is reported before the inherited checks run.
		if (((JUParameter) prm).getMultiplicity() == null) {
			nullErrorMsg(prm, "multiplicity");
		}
		super.validate();
	}
}
