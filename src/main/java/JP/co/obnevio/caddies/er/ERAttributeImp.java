/*
 * An ER attribute built on the UML attribute. Whether it is a primary key, foreign key or NOT
 * NULL, and what its DEFAULT is, are found by matching the text of its constraints against the
 * constants below. Its links to a referenced primary key, a relationship, subtype relationships
 * and the foreign keys that point at it are kept in fields. Each setter and list mutator calls
 * setChanged, and storeState and restoreState move those fields to and from a Hashtable under
 * shared keys.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttributeImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import unnamed.ColorParser;

/**
 * EA属性の実装クラスです。<br>
 */
public class ERAttributeImp extends UAttributeImp implements ERAttribute {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 3561232075199484970L;

	/**
	 * NOT NULL制約
	 */
	public static final String CONSTRAINT_NOTNULL = "NOT NULL";
	
	/**
	 * CHECK制約
	 */
	public static final String CONSTRAINT_CHECK = "CHECK:";
	
	/**
	 * 主識別子
	 */
	public static final String CONSTRAINT_PK = "PRIMARY KEY";
	
	/**
	 * 外部キー
	 */
	public static final String CONSTRAINT_FK = "FOREIGN KEY";
	
	/**
	 * 一意制約
	 */
	public static final String CONSTRAINT_UNIQUE = "UNIQUE";
	
	/**
	 * DEFAULT
	 */
	public static final String CONSTRAINT_DEFAULT = "DEFAULT:";

	/**
	 * Scans the constraints in order and returns the first whose innermost body text equals name
	 * exactly, or null when none matches. A constraint text of "NOT NULL " with a trailing space
	 * would therefore not match CONSTRAINT_NOTNULL.
	 */
	public UConstraint getERConstraint(String name){
		Iterator constraints = getConstraints().iterator();
		while(constraints.hasNext()){
			UConstraint cont = (UConstraint)constraints.next();
			if(cont.getBody().getBody().getBody().equals(name)){
				return cont;
			}
		}
		return null;
	}

	/**
	 * True only when a constraint with the exact text "PRIMARY KEY" exists; isForeignKey and
	 * isNotNull use the same lookup with their own constant.
	 */
	public boolean isPrimaryKey(){
		if(getERConstraint(CONSTRAINT_PK) != null){
			return true;
		}else{
			return false;
		}
	}

	public boolean isForeignKey(){
		if(getERConstraint(CONSTRAINT_FK) != null){
			return true;
		}else{
			return false;
		}
	}

	public boolean isNotNull(){
		if(getERConstraint(CONSTRAINT_NOTNULL) != null){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Unlike getERConstraint, this matches by prefix because the value follows the marker: a
	 * constraint with text "DEFAULT:0" is returned for a default of 0. The first such constraint
	 * wins, and null means there is no default.
	 */
	public UConstraint getDefault(){
		Iterator constraints = getConstraints().iterator();
		while(constraints.hasNext()){
			UConstraint cont = (UConstraint)constraints.next();
			if(cont.getBody().getBody().getBody().startsWith(CONSTRAINT_DEFAULT)){
				return cont;
			}
		}
		return null;
	}

	/**
	 * relationship referenced by this foreign key
	 */
	private ERRelationship relationship = null;

	/**
	 * primary key referenced by this foreign key
	 */
	private ERAttribute referencedPrimaryKey = null;

	/**
	 * Subtype relationships that reference this attribute; getReferencedSubtypeRelationships
	 * returns this list field itself, not a new list.
	 */
	private List subtypeRelationships = new ArrayList();

	/**
	 * Set only through setSubTypeForeignKeyInv; storeState writes it under e38, with flag e40.
	 */
	private ERSubtypeRelationship subTypeForeignKeyInv = null;

	/**
	 * foreign keys referencing this primary key
	 */
	private List referencedForeignKeys = new ArrayList();

	public ERAttribute getReferencedPrimaryKey() {
		return referencedPrimaryKey;
	}

	/**
	 * Editing the lists returned by the getters directly does not call setChanged; only these
	 * methods do.
	 */
	public void setReferencedPrimaryKey(ERAttribute primaryKey) {
		referencedPrimaryKey = primaryKey;
		setChanged();
	}

	public ERRelationship getReferencedRelationship() {
		return relationship;
	}

	public void setReferencedRelationship(ERRelationship referencedRelationship) {
		this.relationship = referencedRelationship;
		setChanged();
	}

	public List getReferencedSubtypeRelationships() {
		return subtypeRelationships;
	}

	public void addReferencedSubtypeRelationship(ERSubtypeRelationship er) {
	    setChanged();
		subtypeRelationships.add(er);
	}

	public void removeReferencedSubtypeRelationship(ERSubtypeRelationship er) {
		subtypeRelationships.remove(er);
		setChanged();
	}

	public void removeAllReferencedSubtypeRelationship(){
	    subtypeRelationships.clear();
	    setChanged();
	}

	public List getReferencedForeignKeys() {
		return referencedForeignKeys;
	}

	public void addReferencedForeignKey(ERAttribute foreignKey) {
		referencedForeignKeys.add(foreignKey);
		setChanged();
	}

	public void removeReferencedForeignKey(ERAttribute foreignKey) {
		referencedForeignKeys.remove(foreignKey);
		setChanged();
	}

	public void removeAllReferencedForeignKeys() {
		referencedForeignKeys.clear();
		setChanged();
	}

	/**
	 * 保存状態を作成します。<br>
	 * 
	 * @param states - 保存状態を格納するHashtable
	 */
	public void storeState(Hashtable states) {
		// The keys written here must match those read in restoreState. A field that is null is not
		// written; for the three references a flag (e40 to e42) records whether each was set, so
		// that restoreState resets one that was null. A missing flag keeps the current value.
		super.storeState(states);
		if (subTypeForeignKeyInv != null) {
			states.put("e38", subTypeForeignKeyInv);
		}
		states.put("e40", Boolean.valueOf(subTypeForeignKeyInv != null));
		if (relationship != null) {
			states.put("e30", relationship);
		}
		states.put("e41", Boolean.valueOf(relationship != null));
		if (subtypeRelationships != null) {
			states.put("e31",
					ColorParser.copyList(subtypeRelationships));
		}
		if (referencedPrimaryKey != null) {
			states.put("e28", referencedPrimaryKey);
		}
		states.put("e42", Boolean.valueOf(referencedPrimaryKey != null));
		if (referencedForeignKeys != null) {
			states.put("e29",
					ColorParser.copyList(referencedForeignKeys));
		}
	}

	/**
	 * 状態を復元します。<br>
	 * 
	 * @param states - 保存状態を格納するHashtable
	 */
	public void restoreState(Hashtable states) {
		// A reference is overwritten when its key is present, or when its flag is FALSE. For
		// example, e30 absent and e41 FALSE sets relationship to null.
		if (states.get("e30") != null || Boolean.FALSE.equals(states.get("e41"))) {
			relationship = (ERRelationship) states
					.get("e30");
		}
		if (states.get("e38") != null || Boolean.FALSE.equals(states.get("e40"))) {
			subTypeForeignKeyInv = (ERSubtypeRelationship) states
					.get("e38");
		}
		// The lists have no flag, so they are replaced only when their key is present; storeState
		// writes them whenever the fields are non-null.
		if (states.get("e31") != null) {
			subtypeRelationships = ColorParser.copyList((List) states
					.get("e31"));
		}
		if (states.get("e28") != null || Boolean.FALSE.equals(states.get("e42"))) {
			referencedPrimaryKey = (ERAttribute) states
					.get("e28");
		}
		if (states.get("e29") != null) {
			referencedForeignKeys = ColorParser.copyList((List) states
					.get("e29"));
		}
		// The superclass state is restored after this class's own fields.
		super.restoreState(states);
	}

	/**
	 * Checks only another ERAttribute whose namespace is the same object, compared by reference.
	 * An equal name string, or ishasSameAlias3 returning true, throws ERException with the key
	 * er_attribute_unique_name_error.message.
	 */
	public void ensureName(UModelElement otherConnectee){
	    if(!(otherConnectee instanceof ERAttribute)){
	        return;
	    }
		if (getNamespace() != otherConnectee.getNamespace()) {
		    return;
		}
		if (getNameString().equals(otherConnectee.getNameString())) {
		    throw new ERException("er_attribute_unique_name_error.message");
		}
		if(ishasSameAlias3(otherConnectee)){
		    throw new ERException("er_attribute_unique_name_error.message");
		}
	}

	/**
	 * @return subTypeForeignKeyInv を戻します。
	 */
	public ERSubtypeRelationship getSubTypeForeignKeyInv() {
		return subTypeForeignKeyInv;
	}

	/**
	 * @param subTypeForeignKeyInv subTypeForeignKeyInv を設定。
	 */
	public void setSubTypeForeignKeyInv(
			ERSubtypeRelationship subTypeForeignKeyInv) {
		setChanged();
		this.subTypeForeignKeyInv = subTypeForeignKeyInv;
	}

}
