/*
 * Holds an object flow state's synch flag, its classifier type, an alternate typeInv and a
 * parameter list, and calls setChanged after each mutation. storeState and restoreState carry
 * type, parameters and typeInv through a Hashtable, each under a value key ("t9", "p8", "t10")
 * paired with a Boolean presence key ("i23", "i27", "i24"). The presence key lets restoreState
 * tell a value stored as absent apart from a table that never mentioned it. Search and display
 * text comes from the type's searchable name. clone, copyAttributes, attributesEqual and
 * getMergeSubset each extend the superclass version with this class's own fields.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

public class UObjectFlowStateImp extends USimpleStateImp
	implements UObjectFlowState {

	public static final long serialVersionUID = 8460613896272571989L;

	/**
	 * このオブジェクトフローが、同期か非同期かを設定する。デフォルトはtrue
	 */
	private boolean synch = true;
	/**
	 * このオブジェクトフローの型。
	 */
	private UClassifier type = null;
	/**
	 * このオブジェクトフローの代替型への参照。
	 */
	private UClassifier typeInv = null;
	/**
	 * このオアブジェクトフローのパラメータのコレクション。デフォルトはListの空。
	 */
	private List parameters = new ArrayList(0);

	public boolean isSynch() {
		return synch;
	}

	public void setSynch(boolean synch) {
		this.synch = synch;
		this.setChanged();
	}

	public void setType(final UClassifier type) {
		this.type = type;
		setChanged();
	}

	public UClassifier getType() {
		return type;
	}

	/**
	 * Appends without checking for duplicates, so the same parameter can be listed twice;
	 * removeParameter then takes out only the first match, as List.remove(Object) does.
	 */
	public void addParameter(UParameter parameter) {
		parameters.add(parameter);
		setChanged();
	}

	public void removeParameter(UParameter parameter) {
		parameters.remove(parameter);
		setChanged();
	}

	public void removeAllParameters() {
		parameters.clear();
		setChanged();
	}

	public List getParameters() {
		return parameters;
	}

	public void setTypeInv(UClassifier typeInv) {
		this.typeInv = typeInv;
		setChanged();
	}

	public UClassifier getTypeInv() {
		return typeInv;
	}

	/**
	 * The superclass state is written first, then each field in turn. A Hashtable cannot hold null
	 * values, so a null field writes only its presence key as false and no value entry.
	 */
	public void storeState(final Hashtable f) {
		super.storeState(f);
		//type
		if(type!=null){
			f.put("t9",type);
			f.put("i23",true);
		}else{
			f.put("i23",false);
		}
		// parameters
		if (parameters != null) {
			List o = ColorParser.copyList(parameters);
			f.put("p8",o);
			f.put("i27",true);
		}else{
			f.put("i27",false);
		}
		//TypeInv
		if(typeInv!=null){
			f.put("t10",typeInv);
			f.put("i24",true);
		}else{
			f.put("i24",false);
		}
	}

	/**
	 * For each field, a non-null stored value replaces the field, and then a false presence key
	 * forces it to null. If both keys are missing, the current value stays. For example,
	 * {"i23"=false} with no "t9" sets type to null, while an empty table leaves type untouched.
	 * The superclass state is restored last.
	 */
	public void restoreState(final Hashtable f) {
		setChanged();
		//type
		UClassifier temptype = (UClassifier) f.get("t9");
		if(temptype!=null){
			type=temptype;
		}
		Object judgetype = f.get("i23");
		if(judgetype != null){
			if(!((Boolean)f.get("i23")).booleanValue ()){
				type=null;
			}
		}
		// parameters
		List o = (List) f.get("p8");
		if (o != null) {
			parameters = ColorParser.copyList(o);
		}
		Object judgeParam = f.get("i27");
		if(judgeParam != null){
			if(!((Boolean)f.get("i27")).booleanValue ()){
				parameters=null;
			}
		}
		//TypeInv
		UClassifier tempTypeInv = (UClassifier) f.get("t10");
		if(tempTypeInv!=null){
			typeInv=tempTypeInv;
		}
		Object judgeTypeInv = f.get("i24");
		if(judgeTypeInv != null){
			if(!((Boolean)f.get("i24")).booleanValue ()){
				typeInv=null;
			}
		}
		super.restoreState(f);
	}

	/**
	 * The type is cloned only when present, so a null type needs no call on it; the parameter list
	 * is rebuilt through IconLoader.cloneObservables.
	 */
	public Object clone() {
		UObjectFlowStateImp newObject = (UObjectFlowStateImp) super.clone();
		//parameters
		newObject.parameters = IconLoader.cloneObservables (parameters);
		newObject.synch = synch;
		// Type
		if(type != null){
			newObject.type = (UClassifier)type.clone();
		}

		return newObject;
	}

    public boolean isSearchable() {
        return true;
    }
    
    public String getParentName() {
        return "";
    }
    
    /**
     * Returns the type's searchable name, or an empty string when no type is set; toString yields
     * the same text.
     */
    public String getSearchableNameString() {
    	if(type != null){
    		return type.getSearchableNameString();
    	}else{
    		return "";
    	}
    }
    
    public String getSearchableTypeString() {
        return "ObjectFlowState";
    }
    
    public String toString() {
		if(type != null){
			return type.getSearchableNameString();  // 型名を返す
		}else{
			return "";
		}
    }

    /**
     * Beyond the superclass attributes, only synch is taken from the target, which must be a
     * UObjectFlowState or the cast fails.
     */
    public void copyAttributes(UElement target) {
    	super.copyAttributes(target);
    	UObjectFlowState ufs = (UObjectFlowState)target;
    	synch = ufs.isSynch();
    }
    
    /**
     * Two types match when both are null, or when both are present and equal by attributesEqual.
     * If exactly one is null the result is false, whatever the synch flags are.
     */
    public boolean attributesEqual(UElement target) {
    	if(super.attributesEqual(target)){
    		UObjectFlowState flow = (UObjectFlowState) target;
    		if (type == null && flow.getType() == null) {
				return (synch == flow.isSynch());
			} else if (type != null && flow.getType() != null) {
				return (synch == flow.isSynch() && type.attributesEqual(flow.getType()));
			} else {
				return false;
			}
    	}else{
    		return false;
    	}
    }
    
    /**
     * Adds the type, when set, to the list returned by the superclass.
     */
    public List getMergeSubset() {
    	List sub = super.getMergeSubset();
    	if(type!=null){
    		sub.add(type);
    	}
    	return sub;
    }
}
