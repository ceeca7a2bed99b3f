/*
 * Implements a subactivity state holding isDynamic, dynamicArguments and dynamicMultiplicity, with
 * setChanged called after each setter. storeState and restoreState move these through a Hashtable
 * under "d8", "d9" and "d10", plus "d9Set" and "d10Set" presence flags. A restore clears a
 * reference only when its flag is explicitly false. ensureWellFormed adds a rule that outgoing
 * transitions carry no trigger. clone, copyAttributes and attributesEqual cover the three fields.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UArgListsExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Hashtable;

import unnamed.IconLoader;

public class USubactivityStateImp extends USubmachineStateImp
	implements USubactivityState {

	public static final long serialVersionUID = 75641589304447495L;


	/**
	 * 動的複数であるかないかを設定する。
	 */
	private boolean isDynamic;

	/**
	 * 動的複数のパラメータ。
	 */
	private UArgListsExpression dynamicArguments;

	private UMultiplicity dynamicMultiplicity;

	public void setDynamicStatus(boolean dynamic) {
		isDynamic = dynamic;
		this.setChanged();
	}

	public boolean getDynamicStatus() {
		return isDynamic;
	}

	public void setDynamicArguments(final UArgListsExpression dynamicArgument) {
		this.dynamicArguments = dynamicArgument;
		this.setChanged();
	}

	public UArgListsExpression getDynamicArguments() {
		return dynamicArguments;
	}

	public void setDynamicMultiplicity(UMultiplicity multiplicity) {
		dynamicMultiplicity = multiplicity;
		this.setChanged();
	}

	public UMultiplicity getDynamicMultiplicity() {
		return dynamicMultiplicity;
	}

	/**
	 * "d8" and both presence flags are always written. The references are written only when
	 * non-null, since a Hashtable cannot hold nulls.
	 */
	public void storeState(final Hashtable f) {
		super.storeState(f);
		//dynamic
		f.put("d8",isDynamic);
		//dynamicArgument
		if(dynamicArguments!=null){
			f.put("d9",dynamicArguments);
		}
		f.put("d9Set",dynamicArguments!=null);
		//dynamicMultiplicity
		if(dynamicMultiplicity!=null){
			f.put("d10",dynamicMultiplicity);
		}
		f.put("d10Set",dynamicMultiplicity!=null);
	}

	/**
	 * A stored reference wins; otherwise a false presence flag clears the field; otherwise the
	 * field is kept. For example, {"d9Set"=false} sets dynamicArguments to null, and an empty
	 * table leaves it alone. The superclass state is restored last.
	 */
	public void restoreState(final Hashtable f) {
		//dynamic
		Boolean dirty = (Boolean) f.get("d8");
		if(dirty!=null){
			this.isDynamic = dirty.booleanValue();
		}
		//dynamicArgument
		UArgListsExpression dA = (UArgListsExpression) f.get("d9");
		if(dA!=null){
			dynamicArguments=dA;
		}else if(Boolean.FALSE.equals(f.get("d9Set"))){
			dynamicArguments=null;
		}
		//dynamicMultiplicity
		UMultiplicity dM = (UMultiplicity) f.get("d10");
		if(dM!=null){
			dynamicMultiplicity=dM;
		}else if(Boolean.FALSE.equals(f.get("d10Set"))){
			dynamicMultiplicity=null;
		}
		super.restoreState(f);
	}

	/**
	 * After the superclass checks, the first outgoing transition with a non-null trigger raises
	 * UMLSemanticsException carrying a message key.
	 */
	public void ensureWellFormed() {
		super.ensureWellFormed();
			// 出ていく遷移はトリガーを持ってはならない
			for(int i = 0; i < outgoing.size(); i ++){
				UTransition transition = (UTransition) outgoing.get(i);
				if(transition.getTrigger() != null){
					throw new UMLSemanticsException("actionstate_transition_has_no_trigger.message");
				}
			}
	}

	/**
	 * The expression and multiplicity are cloned only when present, so the clone does not share
	 * them with this state.
	 */
	public Object clone() {
		USubactivityStateImp newObject = (USubactivityStateImp) super.clone();
		//dinamicArguments
		if(dynamicArguments!=null){
			newObject.dynamicArguments=(UArgListsExpression)dynamicArguments.clone();
		}
		//dynamicMultiplicity
		if(dynamicMultiplicity!=null){
			newObject.dynamicMultiplicity=(UMultiplicity)dynamicMultiplicity.clone();
		}
		//Dynamic
		newObject.isDynamic = isDynamic;

		return newObject;
	}

    public String getSearchableTypeString() {
        return "SubactivityState";
    }
    
    /**
     * The target's expression and multiplicity references are assigned, not cloned, so afterwards
     * both states share the same objects.
     */
    public void copyAttributes(UElement target) {
    	super.copyAttributes(target);
    	USubactivityState state = (USubactivityState) target;
    	dynamicArguments = state.getDynamicArguments();
    	dynamicMultiplicity = state.getDynamicMultiplicity();
    	isDynamic = state.getDynamicStatus();
    }
    
    /**
     * Arguments and multiplicity are compared with IconLoader.objectsEqual and the flag with ==,
     * and only after the superclass attributes match.
     */
    public boolean attributesEqual(UElement target) {
    	if (super.attributesEqual(target)) {
    		USubactivityState state = (USubactivityState) target;
    		UArgListsExpression args = state.getDynamicArguments();
    		UMultiplicity mult = state.getDynamicMultiplicity();
    		return (IconLoader.objectsEqual
					(dynamicArguments, args)
    			 && IconLoader.objectsEqual
					(dynamicMultiplicity, mult)
                 && isDynamic == state.getDynamicStatus());
    	}
    	return false;
    }
}
