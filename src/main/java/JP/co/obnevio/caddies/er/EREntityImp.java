/*
 * An ER entity whose attributes are sorted into primary keys, foreign keys and non-primary keys by
 * asking each ERAttribute. Its relationships are split into those where it is the parent and those
 * where it is the child by comparing its own association ends with each relationship's parent and
 * child ends. addChild extends the superclass descendant search through identifying relationships.
 * ensureName and ensureNotRoop throw ERException to reject a duplicate name or a loop.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * EAエンティティの実装クラスです。<br>
 */
public class EREntityImp extends UClassifierImp implements EREntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -8569327821110185818L;

	/**
	 * このエンティティの属性からすべての主識別子を返します。<br>
	 */
	public List getPrimaryKeys() {
		// Builds a new list on each call, in attribute order. Every structural feature is cast to
		// ERAttribute, so any other kind of feature would throw a ClassCastException.
		List primaryKeys = new ArrayList();
		Iterator it = structuralFeature.iterator();
		while (it.hasNext()) {
			ERAttribute attribute = (ERAttribute) it.next();
			if (attribute.isPrimaryKey()) {
				primaryKeys.add(attribute);
			}
		}
		return primaryKeys;
	}
	/**
	 * このエンティティの属性からすべての外部キーを返します。<br>
	 */
	public List getForeignKeys() {
		List foreignKeys = new ArrayList();
		Iterator it = structuralFeature.iterator();
		while (it.hasNext()) {
			ERAttribute attribute = (ERAttribute) it.next();
			if (attribute.isForeignKey()) {
				foreignKeys.add(attribute);
			}
		}
		return foreignKeys;
	}
	/**
	 * 自己リレーションシップによる同一エンティティ間の無限ループを確認します。<br>
	 */
	public void ensureNotRoop() {
		String message = "self_relation_error.message";

		// isLoop is given this entity as its starting point; a true result fails the check with an
		// ERException.
		if (isLoop(this)) {
			throw new ERException(message);
		}
	}

	/**
	 * 識別リレーションシップで繋がる子孫エンティティをリストに追加します。<br>
	 * 
	 * @param relationship - UGeneralizableElement
	 * @param descendants - 子孫のエンティティを格納するリスト
	 */
	public void addChild(UGeneralizableElement relationship, List descendants) {
		super.addChild(relationship, descendants);
		
		// Only entities are followed further. For each identifying relationship whose parent is
		// child, the grandchild is added once and then searched in turn. For example, with A to B
		// to C all identifying, addChild(B, list) adds C and then walks C's relationships. The
		// contains check stops a cycle from recursing forever.
		if (relationship instanceof EREntity) {
			EREntity child;
			child = (EREntity) relationship;

			// 識別リレーションシップの子エンティティを再帰的に検索
			Iterator relationships = child.getAssociationEnds().iterator();
			while (relationships.hasNext()) {
				ERRelationship targetRelationship = (ERRelationship) ((ERRelationshipEnd) relationships
						.next()).getAssociation();

				if (!targetRelationship.isIdentifying()) {
					continue;
				}

				// Skipping relationships where child is not the parent keeps the walk moving
				// downward only.
				if (targetRelationship.getParent() != child) {
					continue;
				}

				EREntity grandChild = targetRelationship.getChild();
				if (grandChild == null) {
					continue;
				}

				if (!descendants.contains(grandChild)) {
					descendants.add(grandChild);
					addChild(grandChild, descendants);
				}
			}
		}
	}

	/**
	 * 名前の重複性を調べます。<br>
	 */
	public void ensureName(UModelElement target) {
	    if(!(target instanceof EREntity)){
		    return;
		}
		if (getNamespace() != target.getNamespace()) {
		    return;
		}

		if (getNameString().equals(target.getNameString())) {
			throw new ERException("er_entity_unique_name_error.message");
		}

		if(ishasSameAlias3(target)){
		    throw new ERException("er_entity_unique_name_error.message");
		}
	}

	/**
	 * このエンティティの完全名を返します。<br>
	 * 
	 * @return 完全名
	 */
	public String getParentName() {
		String name = "";
		
		UNamespace space = getNamespace();
		
		// Returns an empty string when there is no namespace or the namespace has no namespace of
		// its own; otherwise the name comes from the namespace's getParentName.
		if(space != null && space.getNamespace() != null){
			name = space.getParentName();
		}
		return name;
	}

	/**
	 * このエンティティの属性すべて（主識別子を除く）を返します。<br>
	 */
	public List getNonPrimaryKeys() {
		List keys = new ArrayList();
		
		Iterator i = structuralFeature.iterator();
		
		while (i.hasNext()) {
			ERAttribute attribute = (ERAttribute) i.next();

			if (!attribute.isPrimaryKey()) {
				keys.add(attribute);
			}
		}
		
		return keys;
	}
    
    public List getChildrenRelationships(){
        List relationships = new ArrayList();
		Iterator i = getAssociationEnds().iterator();
		while (i.hasNext()) {
			ERRelationshipEnd child = (ERRelationshipEnd) i.next();
			ERRelationship relationship = (ERRelationship) child.getAssociation();
			// An end counts when it is the relationship's parent end, meaning this entity is the
			// parent; specializations are appended after the relationship-based ones.
			if (child == relationship.getParentRelationshipEnd()) {
				relationships.add(relationship);
			}
		}
        relationships.addAll(getSpecializations());
        return relationships;
    }
    
    public List getParentRelationships(){
        List relationships = new ArrayList();
		Iterator i = getAssociationEnds().iterator();
		while (i.hasNext()) {
			ERRelationshipEnd child = (ERRelationshipEnd) i.next();
			ERRelationship relationship = (ERRelationship) child.getAssociation();
			// This mirrors getChildrenRelationships: it matches the child end and appends the
			// generalizations.
			if (child == relationship.getChildRelationshipEnd()) {
				relationships.add(relationship);
			}
		}
        relationships.addAll(getGeneralizations());
        return relationships;
    }
}
