/*
 * Wraps an ER attribute so that edits to it keep key, relationship and subtype links consistent
 * across the ER model. The current attribute sits in the public erAttri field, and setElement
 * retargets it. Many setters cascade to each foreign key that references the attribute: they point
 * the wrapper at the FK, call themselves recursively, then restore the saved attribute.
 * setPrimaryKey runs checkKeys, which copies the attribute as FKs into child entities of
 * relationships and subtypes, aligns the relationship's identifying flag and pushes type, default
 * and length down the FK chain. Two-way links are updated on both sides and marked modified in the
 * EntityStore, and validate reports broken links.
 */
package JP.co.obnevio.caddies.er.simpleER;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.ERAttributeImp;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConstraint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * <p>SimpleERAttribute クラスは、 ERAttribute にインターフェイスします。</p>
 */
public class SimpleERAttribute extends SimpleAttribute {

    /**
     * Set only through setElement. Cascading methods save it in a local, swap in each foreign key
     * and restore it afterwards, so after a cascade it holds the same attribute as before.
     */
    public ERAttribute erAttri;

    /**
     * コンストラクタです。
     */
    public SimpleERAttribute() {
    }

    /**
     * コンストラクタです。
     * 
     * @param entityStore エンティティストア。
     */
    public SimpleERAttribute(final EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * コンストラクタです。
     * 
     * @param entityStore エンティティストア。
     * @param element ER属性。
     */
    public SimpleERAttribute(final EntityStore entityStore,
            final ERAttribute element) {
        // setElement runs after super, so erAttri is filled as well as the base element.
        super(entityStore);
        setElement(element);
    }

    public void setElement(final UElement element) {
        // A non-ER element leaves erAttri as it was but still reaches the base class, while null
        // clears erAttri.
        if (element instanceof ERAttribute || element == null) {
            erAttri = (ERAttribute) element;
        }
        super.setElement(element);
    }

    /**
     * Builds a fresh attribute in the entity store and makes it the current element before
     * setNamespace, because setNamespace compares the target namespace with erAttri's namespace.
     * The name and type follow.
     */
    public ERAttribute createERAttribute(final EREntity entity, final String name,
            final UClassifier classifier) {
        ERAttributeImp p = new ERAttributeImp();
        this.entityStore.addEntity(p);
        setElement(p);
        setNamespace(entity, p);

        setName(name);
        setType(classifier);
        
        SimpleClassifier sc = new SimpleClassifier(entityStore,classifier);
        // Written after setType, so this classifier's ER default length replaces any length that
        // setType stored.
        setTaggedValue("jude.modifier", sc.getERDefaultLength());
        
        return p;
    }
    
    /**
     * 兄弟な属性を作成する。
     *
     * @param sourceAttribute エンティティの属性。
     * @param type ER内在型。
     * @param name　属性名。
     *
     * @return ER属性。
     */
    public ERAttribute createBrotherERAttribute(final ERAttribute sourceAttribute,
            final UClassifier type,final String name) {
    	
    	// The new attribute goes into the same owner as sourceAttribute, which must be an
    	// EREntity. createERAttribute retargets this wrapper to the new attribute, so swapIndex
    	// runs with the new attribute as the current element.
    	ERAttribute newAttribute = createERAttribute((EREntity)sourceAttribute.getOwner(),name,type);
    	this.swapIndex(sourceAttribute, newAttribute);
    	
    	return newAttribute;
    }
    
    /**
     * Meant for a fresh wrapper. createERAttribute makes the copy this wrapper's element, so the
     * tagged-value lookups below read the copy, not oriAttri.
     */
    private ERAttribute createERAttributeByCopy(final EREntity entity, final ERAttribute oriAttri) {
        ERAttribute cp_erAtt = createERAttribute(entity, oriAttri.getNameString(), oriAttri.getType());
        //制約条件
        Iterator iter = oriAttri.getConstraints().iterator();
        while (iter.hasNext()) {
            UConstraint cs = (UConstraint) iter.next();
            String value = cs.getBody().getBody().getBody();
            // Key constraints are not copied. Callers link the copy and then set its key roles
            // explicitly through setForeignKey and setPrimaryKey.
            if("PRIMARY KEY".equals(value) || "FOREIGN KEY".equals(value)){
                continue;
            }
            SimpleConstraint simCs = new SimpleConstraint(entityStore);
            simCs.createConstraint(cp_erAtt);
            // The constraint's body text becomes the name of the copy's constraint, so a
            // "DEFAULT:x" or "NOT NULL" constraint carries over as the same text.
            simCs.setName(cs.getBody().getBody().getBody());
        }
        //タグ値及び変更修飾
        Iterator iter2 = oriAttri.getTaggedValue().iterator();
        while (iter2.hasNext()) {
            UTaggedValue tv = (UTaggedValue) iter2.next();
            String tagName = tv.getTag().getName();
            String tagValue = tv.getValue().getBody();
            // A tag the copy already has, such as jude.modifier written by createERAttribute, is
            // overwritten rather than duplicated. Any other tag is added as a new tagged value on
            // the copy.
            if (getTaggedValue(tagName) != null) {
                setTaggedValue(tagName, tagValue);
            } else {
                SimpleTaggedValue simTv = new SimpleTaggedValue(entityStore);
                simTv.createTaggedValue(cp_erAtt);
                simTv.setTag(tagName);
                simTv.setValue(tagValue);
            }
        }
        return cp_erAtt;
    }

    public void setNamespace(final UNamespace namespace,final UModelElement target) {
        // Moving to another namespace drops the attribute's discriminator role in every subtype
        // relationship that references it, while staying in the same namespace keeps those roles.
        // erAttri must be set before this call.
        if (namespace != erAttri.getNamespace()) {
            removeAllReferencedSubtypeRelationships();
        }
        super.setNamespace(namespace, target);
    }

    /**
     * 属性のデータタイプを取得する。
     * 
     * @return 属性の データタイプ。
     */
    public UClassifier getERDatatype() {
        // A domain resolves to the ER data type named by its domain type. Any other classifier is
        // returned as it is.
        UClassifier classifier = getType();
        if (SimpleClassifier.isDomain(classifier)) {
            SimpleClassifier sc = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(classifier);
            return ERUtilities.getERDataType(sc.getERDomainType());
        }
        return classifier;
    }
    
    /**
     * 「L属性」タグ値を取得する。
     * 
     * @return 「L属性」タグ値。
     */
    public String getLengthAndPrecision() {
        UTaggedValue tv = getTaggedValue("jude.modifier");
        // With no tag the result is an empty string, not null.
        if (tv == null) {
            return "";
        }
        return tv.getValue().getBody();
    }
    
    /**
     * 「L属性」タグ値を変更する。
     *
     */
    public void setLengthAndPrecision(final String s) {
        setTaggedValue("jude.modifier", s);
        // The new value is pushed into each FK that references this attribute, and the recursive
        // call also reaches the FKs of those FKs.
        Iterator iter= erAttri.getReferencedForeignKeys().iterator();
        while(iter.hasNext()){
            ERAttribute fk = (ERAttribute)iter.next();
            ERAttribute tmp = erAttri;
            setElement(fk);
            setLengthAndPrecision(s);
            setElement(tmp);
        }
    }
    
    public void setType(final UClassifier classifier) {
        UClassifier old_classifier = this.getType();
        
        // An unchanged type returns before anything else, so no domain defaults are reapplied and
        // no cascade runs.
        if(classifier == old_classifier){
        	return;
        	
        }
        super.setType(classifier);
        
        //領域
        if (SimpleClassifier.isDomain(classifier)) {
            // A domain's Not Null constraint turns NOT NULL on, but a domain without it never
            // turns NOT NULL off.
            if(classifier.getConstraint("Not Null") != null){
                setNotNull(true);
            }
            // The domain supplies the default value, from its ER default length, and the length
            // tag, from its length and precision.
            SimpleClassifier sc = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(classifier);
            setDefault(sc.getERDefaultLength());
            setLengthAndPrecision(sc.getERDomainLengthAndPrecision());
        //ER データタイプ
        } else if (SimpleClassifier.isERDataType(classifier)) {
            SimpleClassifier cls = new SimpleClassifier(this.entityStore, classifier);
            String s = cls.getERDataTypeLength();
            String tag = getLengthAndPrecision();
            // The existing length tag is kept when ERUtilities accepts it for the type's length
            // and precision. Otherwise it is reset to the type's default length.
            if(!ERUtilities.isValideLengthAndPrecision(s, cls.getERDataTypePrcision(), tag) ){
                setLengthAndPrecision(cls.getERDefaultLength());        
            }
        }
        
        //カスケード
        Iterator iter= erAttri.getReferencedForeignKeys().iterator();
        while(iter.hasNext()){
            ERAttribute fk = (ERAttribute)iter.next();
            ERAttribute tmp = erAttri;
            setElement(fk);
            setType(classifier);
            setElement(tmp);
        }
    }

    public void setName(final String s) {
        // The old name is captured before the change, so FKs that still carry it can be told apart
        // from FKs renamed by hand.
        String old_name= getName();
        super.setName(s);
        
        Iterator iter= erAttri.getReferencedForeignKeys().iterator();
        while(iter.hasNext()){
            ERAttribute fk = (ERAttribute)iter.next();
            ERAttribute tmp = erAttri;
            setElement(fk);
            // Only FKs whose name still matches the old name follow. getNewAttrName avoids clashes
            // in the FK's entity by adding suffixes to the FK's current name: if "code" is taken
            // there, the FK named "id" becomes "id_0".
            if (getName().equals(old_name)) {
                setName(getNewAttrName(s,fk));
            }
            setElement(tmp);
        }
    }

    public void setAlias1(final String s) {
        String old_name = getAlias1();
        super.setAlias1(s);
        // Observers are notified after the base change and before the cascade, and each FK's
        // recursive setAlias1 notifies again.
        notifyObserverModels();
        Iterator iter= erAttri.getReferencedForeignKeys().iterator();
        while(iter.hasNext()){
            ERAttribute fk = (ERAttribute)iter.next();
            ERAttribute tmp = erAttri;
            setElement(fk);
            // An FK follows only while its alias still equals this attribute's old alias, and it
            // takes the new value unchanged.
            if (getAlias1().equals(old_name)) {
                setAlias1(s);
            }
            setElement(tmp);
        }
    }

    public void setAlias2(final String s) {
        String old_name = getAlias2();
        super.setAlias2(s);
        notifyObserverModels();
        Iterator iter= erAttri.getReferencedForeignKeys().iterator();
        while(iter.hasNext()){
            ERAttribute fk = (ERAttribute)iter.next();
            ERAttribute tmp = erAttri;
            setElement(fk);
            // Same rule as setAlias1: matching FKs take the new alias2 as it is, recursively.
            if (getAlias2().equals(old_name)) {
                setAlias2(s);
            }
            setElement(tmp);

        }
    }

    public void setAlias3(final String s) {
        String old_name = getAlias3();
        super.setAlias3(s);
        notifyObserverModels();
        Iterator iter= erAttri.getReferencedForeignKeys().iterator();
        while(iter.hasNext()){
            ERAttribute fk = (ERAttribute)iter.next();
            ERAttribute tmp = erAttri;
            setElement(fk);
            if (getAlias3().equals(old_name)) {
                // The FK's physical name is derived from the saved attribute's new alias3, with
                // "_0", "_1" and so on added while it clashes inside the FK's own entity. The FK
                // is the current element at this point, so its own alias is not counted as a
                // clash.
                setAlias3(getNewAttrPhysicalName(tmp, (EREntity)fk.getOwner() ));
            }
            setElement(tmp);

        }

    }

    /**
     * PK属性を変更する。
     * 
     * @param primary_key PK属性。
     */
    public void setPrimaryKey(final boolean primary_key) {
        
        // The flags are computed before any constraint changes, so checkKeys learns whether PK
        // status was gained or lost. Both are false when nothing changes, yet checkKeys still
        // runs.
        boolean primary_add = primary_key && !erAttri.isPrimaryKey();
        boolean primary_remove = !primary_key && erAttri.isPrimaryKey();
        
        if (primary_key && !erAttri.isPrimaryKey()) {
            //PK制約条件を追加する。
            addConstraint("PRIMARY KEY");
            // A new PK is also made NOT NULL. Losing PK status leaves NOT NULL in place.
            setNotNull(true);
        } else if (!primary_key && erAttri.isPrimaryKey()) {
            //PK制約条件を削除する。
            removeConstraint("PRIMARY KEY");
        }
        checkKeys(primary_add,primary_remove);
    }

    /**
     * FK属性を変更する。
     *
     * @param foreign_key FK属性。
     */
    public void setForeignKey(final boolean foreign_key) {
        // Only adds or removes the FOREIGN KEY constraint. Links to a primary key or relationship
        // are set separately.
        if (foreign_key && !erAttri.isForeignKey()) {
            addConstraint("FOREIGN KEY");
        } else if (!foreign_key && erAttri.isForeignKey()) {
            removeConstraint("FOREIGN KEY");
        }
    }    

    /**
     * NOT NULL特性を設定する。
     * 
     * @param notNull NOT NULL特性。
     */
    public void setNotNull(final boolean notNull) {
        if (notNull && !erAttri.isNotNull()) {
            //「NOT NULL」制約条件を追加する。
            addConstraint("NOT NULL");
            // A NOT NULL FK makes the parent end of its referenced relationship exactly one.
            setRelatedRelationshipParentMultiplicity(SimpleERRelationship.ONE_MULTIPLICITY);
        } else if (!notNull && erAttri.isNotNull()) {
            //「NOT NULL」制約条件を削除する。
            removeConstraint("NOT NULL");
            // Without a referenced relationship there is no multiplicity to adjust. Otherwise the
            // parent end stays one while any FK of the relationship is still NOT NULL, checked
            // after the removal above, and drops to zero-or-one when none is.
            ERRelationship relationship = erAttri.getReferencedRelationship();
            if (relationship == null) {
                return;
            }
            if(hasNotNullFK(relationship)){
                setRelatedRelationshipParentMultiplicity(SimpleERRelationship.ONE_MULTIPLICITY);
            } else {
                setRelatedRelationshipParentMultiplicity(SimpleERRelationship.ZERO_OR_ONE_MULTIPLICITY);
            }
        }
    }

    private void setRelatedRelationshipParentMultiplicity(String multi) {
        // Does nothing when the attribute references no relationship.
        if(erAttri.getReferencedRelationship() != null){
            new SimpleERRelationship(entityStore, erAttri.getReferencedRelationship())
                    .setParentEndMultiplicity(multi);
        }
    }
    
    /**
     * デフォルト値を取得する。
     * 
     * @return デフォルト値。
     */
    public String getDefault() {
        UConstraint constraint = erAttri.getDefault();
        if (constraint == null) {
            return "";
        }

        // A default value is stored as a constraint whose text starts with "DEFAULT:". The prefix
        // is cut off, so "DEFAULT:0" yields "0".
        return constraint.getBody().getBody().getBody().substring("DEFAULT:".length());
    }

    /**
     * デフォルト値制約条件を設定する
     * 
     * @param constraint デフォルト値制約条件。
     */
    public void setDefault(final String constraint) {
        // There are three cases. An existing default with a new non-empty value is renamed in
        // place. An existing default with null or "" is removed by its full text. No default plus
        // a non-empty value adds one, and no default plus an empty value changes nothing.
        if (erAttri.getDefault() != null) {
            if(constraint != null && !constraint.equals("")) {
                ((SimpleConstraint) SimpleUmlUtil.getSimpleUml(erAttri.getDefault())).setName("DEFAULT:" + constraint);
            }
            else {
                removeConstraint("DEFAULT:" + getDefault());
            }
        } else if(constraint != null && !constraint.equals("")) {
            addConstraint("DEFAULT:" + constraint);
        }
        // The same value is pushed down every FK chain, including an empty one, which removes the
        // FKs' defaults.
        Iterator iter= erAttri.getReferencedForeignKeys().iterator();
        while(iter.hasNext()){
            ERAttribute fk = (ERAttribute)iter.next();
            ERAttribute tmp = erAttri;
            setElement(fk);
            setDefault(constraint);
            setElement(tmp);

        }
    }

    /**
     * 参照ER属性を設定する。
     * 
     * @param primary_key 参照ER属性。
     */
    public void setReferencedPrimaryKey(final ERAttribute primary_key) {
        // Keeps both sides of the link in step: the old primary key drops this attribute from its
        // FK list, then the new one adds it. Each object is marked modified in the entity store
        // before it changes, and null just detaches.
        ERAttribute pre_key= erAttri.getReferencedPrimaryKey();

        if (pre_key != null) {
            EntityStore.markActiveModified(pre_key);
            pre_key.removeReferencedForeignKey(erAttri);
        }
        EntityStore.markActiveModified(erAttri);
        erAttri.setReferencedPrimaryKey(primary_key);
        if (primary_key != null) {
            EntityStore.markActiveModified(primary_key);
            primary_key.addReferencedForeignKey(erAttri);
        }
    }

    /**
     * 参照ER関係を設定する。
     * 
     * @param relationship 参照ER関係。
     */
    public void setReferencedRelationship(final ERRelationship relationship) {
        ERRelationship pre_rel = erAttri.getReferencedRelationship();
        if (pre_rel != null) {
            EntityStore.markActiveModified(pre_rel);
            pre_rel.removeFK(erAttri);
        }
        EntityStore.markActiveModified(erAttri);
        erAttri.setReferencedRelationship(relationship);
        // The contains check keeps the attribute from being listed twice among the relationship's
        // FKs.
        if(relationship != null && !relationship.getFKs().contains(erAttri)) {
            EntityStore.markActiveModified(relationship);
            relationship.addFK(erAttri);
        }
    }
    
    /**
     * 参照親サブタイプERの関係ID属性を設定する。
     * 
     * @param erSubType  サブタイプER関係。
     */
    public void setSubTypeForeignKeyInv(final ERSubtypeRelationship erSubType) {
        // Same two-sided update as setReferencedPrimaryKey, for the subtype relationship whose key
        // this attribute inherits. The contains check avoids duplicates in the subtype's FK list.
        ERSubtypeRelationship pre_er = erAttri.getSubTypeForeignKeyInv();
        if (pre_er != null) {
            EntityStore.markActiveModified(pre_er);
            pre_er.removeSubTypeFK(erAttri);
        }
        EntityStore.markActiveModified(erAttri);
        erAttri.setSubTypeForeignKeyInv(erSubType);
        if(erSubType != null && !erSubType.getSubTypeFKs().contains(erAttri)) {
            EntityStore.markActiveModified(erSubType);
            erSubType.addSubTypeFK(erAttri);
        }

    }

    public Map getParameters() {
        Map map = super.getParameters();

        // The key codes are e24 for primary key, e25 for not null, e23 for default and e22 for
        // length and precision. setParameters reads the same codes.
        map.put("e24", erAttri.isPrimaryKey()); // 主キー候補
        map.put("e25", erAttri.isNotNull()); // Not Null

        // getDefault returns "" rather than null when there is no default, so e23 is written in
        // that case as well.
        String def = getDefault(); // 既定値
        if (def != null) {
            map.put("e23", def);
        }

        String modifier = getLengthAndPrecision(); // L属性(長さ、精度)
        if (modifier != null) {
            map.put("e22", modifier);
        }

        return map;
    }

    public void setParameters(final Map map) {
        // Order matters here. Setting PK to true also sets NOT NULL, so a following e25 of false
        // removes it again. Default and length are applied before the base class reads its own
        // keys.
        Boolean primaryKey = (Boolean) map.get("e24"); // 主キー候補
        if (primaryKey != null) {
            setPrimaryKey(primaryKey.booleanValue());
        }

        Boolean notNull = (Boolean) map.get("e25"); // Not Null
        if (notNull != null) {
            setNotNull(notNull.booleanValue());
        }

        String defaultValue = (String) map.get("e23"); // 既定値
        if (defaultValue != null) {
            setDefault(defaultValue);
        }

        String modifier = (String) map.get("e22"); // L属性(長さ、精度)
        if (modifier != null) {
            setLengthAndPrecision(modifier);
        }

        super.setParameters(map);
    }

    public void remove() {
        // Links are undone and derived FKs deleted while the attribute still exists, before the
        // base removal.
        removeRelations();
        super.remove();
    }

    /**
     * "erAttri"が参照するRelated Subtype Relationshipsを全て解除する。
     */
    private void removeAllReferencedSubtypeRelationships() {
        // The loop walks a snapshot array, so it does not depend on the live list staying
        // unchanged while each discriminator is cleared.
        Object[] relationships = erAttri.getReferencedSubtypeRelationships()
                .toArray();
        for(int i = 0; i < relationships.length;i++){
            SimpleERSubtypeRelationship simpleUML =(SimpleERSubtypeRelationship) SimpleUmlUtil
                    .getSimpleUml((ERSubtypeRelationship)relationships[i]);
            simpleUML.setDiscriminatorAttribute(null);
        }
    }

    /**
     * "erAttri"が参照するFKを全て解除する。
     */
    private void removeAllReferencedForeignKeys() {
        // Each referencing FK is deleted entirely by retargeting this wrapper and calling remove,
        // which detaches that FK's links and deletes the FKs that reference it in turn. A snapshot
        // is walked because removal drops the FK from this attribute's list.
        Object[] fks = erAttri.getReferencedForeignKeys().toArray();
        for(int i= 0 ; i<fks.length ;i++) {
            ERAttribute fk = (ERAttribute)fks[i];
            ERAttribute tmp = erAttri;
            setElement(fk);
            remove();
            setElement(tmp);
        }
    }

    /**
     * FK属性を作成する。
     */
    public void adjustFKs() {
        // An attribute tied to a relationship becomes an FK, and it is a PK exactly when the
        // relationship is identifying. One tied to a subtype becomes both FK and PK. Either branch
        // calls setPrimaryKey, which may already create FKs through checkKeys.
        if (erAttri.getReferencedRelationship() != null) {
            ERRelationship relationship = erAttri.getReferencedRelationship();
            setForeignKey(true);
            setPrimaryKey(relationship.isIdentifying());
            
        } else if (erAttri.getSubTypeForeignKeyInv() != null) {
            setForeignKey(true);
            setPrimaryKey(true);
        }
        // A PK gets any FKs still missing in child entities. A non-PK loses every FK derived from
        // it.
        if(erAttri.isPrimaryKey()){
            createFKIfNeed();
        } else {
            removeAllReferencedForeignKeys();
        }
    }

    /**
     * 必要ならばサブタイプなどによる参照のFKを作成する。
     */
    private void createFKIfNeed() {
        // The owner must be an EREntity. For each relationship the entity takes part in,
        // connection index 1 is read as the child end. Relationships where this entity is that
        // child are skipped, and so are ones that already hold an FK for this attribute.
        EREntity entity = (EREntity) erAttri.getOwner();
        Iterator iter = entity.getAssociationEnds().iterator();
        while (iter.hasNext()) {
            ERRelationshipEnd end = (ERRelationshipEnd) iter.next();
            ERRelationship relation = (ERRelationship) end.getAssociation();
            List ends = relation.getConnections();
            EREntity child = (EREntity) ((ERRelationshipEnd) ends.get(1)).getType();
            if (entity == child) {
                continue;
            }
            boolean have_fk = getFK(relation, erAttri) != null;
            if (have_fk) {
                continue;
            }
            createForeignKeyForRelationship(relation, child, erAttri);
        }

        // The same pass runs for each subtype relationship in the entity's specializations, using
        // the child reported by the subtype wrapper.
        Iterator iter2 = entity.getSpecializations().iterator();
        while (iter2.hasNext()) {
            ERSubtypeRelationship relation = (ERSubtypeRelationship) iter2.next();
            EREntity child = (EREntity) ((SimpleERSubtypeRelationship) SimpleUmlUtil.getSimpleUml(relation)).getChild();
            if (entity == child) {
                continue;
            }
            boolean have_fk = getFK(relation, erAttri) != null;
            if (have_fk) {
                continue;
            }
            createForeignKeyForSubtype(relation, child, erAttri);
        }
    }

    /**
     * 指定の「リレーションシップ」の「ERAttribute」のFKを取得する。
     * 
     * @param relation
     *            指定の「リレーションシップ」
     * @param primary
     *            指定の「ERAttribute」
     * @return 指定の「ERAttribute」を参照するFK
     */
    private ERAttribute getFK(final ERRelationship relation, final ERAttribute primary) {
        // Linear search of this attribute's referencing FKs for one linked to the given
        // relationship by identity. Returns null when there is none.
        List fks = primary.getReferencedForeignKeys();
        Iterator iterFK = fks.iterator();
        while (iterFK.hasNext()) {
            ERAttribute fk = (ERAttribute) iterFK.next();
            ERRelationship referencedRelation = fk.getReferencedRelationship();
            if (referencedRelation == relation) {
                return fk;
            }
        }
        return null;
    }

    private ERAttribute getFK( final ERSubtypeRelationship relation, final ERAttribute primary) {
        // Subtype counterpart, which matches each FK's inherited subtype relationship instead.
        List fks = primary.getReferencedForeignKeys();
        Iterator iterFK = fks.iterator();
        while (iterFK.hasNext()) {
            ERAttribute fk = (ERAttribute) iterFK.next();
            ERSubtypeRelationship referencedRelation = fk.getSubTypeForeignKeyInv();
            if (referencedRelation == relation) {
                return fk;
            }
        }
        return null;
    }

    private void checkKeys(final boolean primary_add,final boolean primary_remove) {
        // The owning entity is normalized first. Then FKs are created or removed in the children
        // of relationships and subtypes, the referenced relationship's identifying flag is
        // aligned, and type, default and length are pushed down the FK chain.
        EREntity entity = (EREntity) erAttri.getOwner();
        entity.ensureWellFormed();
        checkRelationShip(entity, primary_add, primary_remove);
        checkSubType(entity, primary_add, primary_remove);
        checkRelationShipType();
        checkRelatedAttributes();
    }

    private void checkRelatedAttributes() {
        List fks = erAttri.getReferencedForeignKeys();
        // Walks from the end of the list and uses a fresh wrapper per FK, so this wrapper's
        // erAttri stays untouched. It then recurses, so FKs of FKs also receive the values.
        for (int i = fks.size()-1; i>= 0; i--) {
            ERAttribute fk = (ERAttribute) fks.get(i);
            SimpleERAttribute sim_fk = new SimpleERAttribute(entityStore,fk);
            //内在型
            if(getType() != null && getType() != fk.getType())
                sim_fk.setType(getType());
            //デフォルト
            if(getDefault() != null && getDefault() != sim_fk.getDefault())
                sim_fk.setDefault(getDefault());
            //L属性
            if(getLengthAndPrecision() != null && getLengthAndPrecision() != sim_fk.getLengthAndPrecision())
                sim_fk.setLengthAndPrecision(getLengthAndPrecision());
            sim_fk.checkRelatedAttributes();
        }
    }

    private void checkRelationShipType() {
        // Applies only to an FK tied to a relationship. A PK FK makes the relationship
        // identifying, and a non-PK FK makes it non-identifying.
        ERRelationship relation = erAttri.getReferencedRelationship();
        if(relation==null){
            return;
        }
        SimpleERRelationship sim_relation = (SimpleERRelationship)SimpleUmlUtil.getSimpleUml(relation);
        if(erAttri.isPrimaryKey() && relation.isNonIdentifying()){
            sim_relation.setIdentifying();
        }else if(!erAttri.isPrimaryKey() && relation.isIdentifying()){
            sim_relation.setNonIdentifying();
        }
    }

    private boolean hasNotNullFK(final ERRelationship relation){
        // Returns true as soon as one FK of the relationship is NOT NULL.
        Iterator iter = relation.getFKs().iterator();
        while(iter.hasNext()){
            ERAttribute fk = (ERAttribute)iter.next();
            if(fk.isNotNull()){
                return true;
            }
        }
        return false;
    }
    
    private void checkSubType(final EREntity entity, final boolean primary_add, final boolean primary_remove) {
        // Only a newly gained PK acts here: each subtype child other than the entity itself gets a
        // new FK copy of this attribute.
        if (primary_add) {
            Iterator relationships = entity.getSpecializations().iterator();
            while (relationships.hasNext()) {
                UGeneralization relationship = (UGeneralization) relationships.next();
                EREntity child = (EREntity) ((SimpleERSubtypeRelationship) SimpleUmlUtil.getSimpleUml(relationship)).getChild();
                if (entity == child) {
                    continue;
                }
                createForeignKeyForSubtype((ERSubtypeRelationship) relationship, child, erAttri);
            }
        }
    }

    private void checkRelationShip(final EREntity entity, final boolean primary_add, final boolean primary_remove) {
        // A new PK is copied into the child of each ERRelationship among the entity's children
        // relationships. A lost PK deletes every FK that referenced it.
        if (primary_add) {
            Iterator iter= entity.getChildrenRelationships().iterator();
            while(iter.hasNext()){
                Object obj = iter.next();
                if(obj instanceof ERRelationship){
                    ERRelationship relation = (ERRelationship) obj;
                    createForeignKeyForRelationship(relation, relation.getChild(), erAttri);
               }
            }
        } else if (primary_remove) {
            removeAllReferencedForeignKeys();
        }
    }

    /**
     * FK属性を作成する。
     * 
     * @param relation　ER関係。
     * @param child　子ER実体。
     * @param primary_option　指定のER属性
     */
    public void createForeignKeyForRelationship(final ERRelationship relation, final EREntity child, final ERAttribute primary_option) {
        // Many-to-many relationships get no FK attribute.
        if (relation.isMultiToMulti()) {
            return;
        }
        // The physical name is chosen against the child's attributes before the copy is added,
        // starting from the primary key's alias3. An empty alias3 stays empty and is then not set.
        String phyName = getNewAttrPhysicalName(primary_option, child);

        SimpleERAttribute sim_erAtt = new SimpleERAttribute(entityStore);
        // A separate wrapper holds the copy, so this wrapper's erAttri remains the primary key.
        ERAttribute cp_erAtt = sim_erAtt.createERAttributeByCopy(child, primary_option);
        
        sim_erAtt.setName(getNewAttrName(primary_option.getNameString(),cp_erAtt));
        if(!phyName.equals("")){
            sim_erAtt.setAlias3(phyName);
        }
        // The links are made before setNotNull, so the relationship's parent multiplicity is
        // recomputed for this FK. For an identifying relationship, the copy is made nullable
        // first; then setPrimaryKey(true) adds PRIMARY KEY and NOT NULL, sets the parent end to
        // one and runs checkKeys on the child, creating FKs further down.
        sim_erAtt.setReferencedPrimaryKey(primary_option);
        sim_erAtt.setReferencedRelationship(relation);
        sim_erAtt.setNotNull(false);
        sim_erAtt.setForeignKey(true);
        
        if (relation.isIdentifying()) {
            sim_erAtt.setPrimaryKey(true);
        }
    }
    
    private boolean hasSameNameAttr(final String name,final ERAttribute cp_erAtt) {
        // Compares against every other attribute of cp_erAtt's owner. The attribute itself is
        // skipped, so its own name is no clash.
        Iterator iter = cp_erAtt.getOwner().getStructuralFeatures().iterator();
        while (iter.hasNext()) {
            ERAttribute attr = (ERAttribute) iter.next();
            if(attr == cp_erAtt){
                continue;
            }
            if (name.equals(attr.getNameString())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasSamePhysicalNameAttr(final String phyName,final EREntity current) {
        // Attributes with a blank physical name are ignored, and the current erAttri is skipped
        // whichever entity is searched.
        Iterator iter = current.getStructuralFeatures().iterator();
        while (iter.hasNext()) {
            ERAttribute attr = (ERAttribute) iter.next();
            if(attr == erAttri){
                continue;
            }
            SimpleERAttribute sim_attr = new SimpleERAttribute(entityStore,attr);
            if(sim_attr.getAlias3()!=null&&!sim_attr.getAlias3().equals("")&&phyName.equals(sim_attr.getAlias3())){
                return true;
            }
        }
        return false;
    }
    
    private String getNewAttrName(final String name,final ERAttribute cp_erAtt) {
        String pre_name = name;
        int count=0;
        while(hasSameNameAttr(pre_name,cp_erAtt)){
            // Suffixes go on cp_erAtt's current name, not on name, counting from 0. With "id" and
            // "id_0" taken, "id" yields "id_1".
            pre_name = cp_erAtt.getNameString()+"_"+String.valueOf(count).toString();
            count++;
        }
        return pre_name;
    }
    
    private String getNewAttrPhysicalName(final ERAttribute primary_key,final EREntity entity) {
        // Starts from primary_key's alias3 and appends "_0", "_1" and so on while a non-empty
        // alias3 in entity matches, so "PK" with "PK" taken gives "PK_0".
        SimpleERAttribute sim_erAtt = new SimpleERAttribute(entityStore,primary_key);
        String phyName = sim_erAtt.getAlias3();
        int count = 0;
        while(hasSamePhysicalNameAttr(phyName,entity)){
            phyName = sim_erAtt.getAlias3()+"_"+count; 
            count++;
        }
        return phyName;
    }

    public void changeMergeParent(final UElement parent) {
        super.changeMergeParent(parent);
        // After the attribute moves under an entity, its name is de-duplicated against its new
        // siblings and reset only if it changed.
        if(parent instanceof EREntity){
            String name = getNewAttrName(erAttri.getNameString(), erAttri);
            if(!name.equals(getName())){
                setName(name);
            } 
        }
    }

    /**
     * FK属性を作成する。
     * 
     * @param relation ER関係。
     * @param child 子ER実体。
     * @param primary_option 指定のER属性。
     */
    public void createForeignKeyForSubtype(final ERSubtypeRelationship relation, final EREntity child, final ERAttribute primary_option) {
        // Unlike the relationship case, a subtype FK is made both FK and PK with no nullable step,
        // and setPrimaryKey then continues the key checks on the child.
        String phyName = getNewAttrPhysicalName(primary_option, child);
        
        SimpleERAttribute sim_erAtt = new SimpleERAttribute(entityStore);
        ERAttribute cp_erAtt = sim_erAtt.createERAttributeByCopy(child, primary_option);
        
        sim_erAtt.setName(getNewAttrName(primary_option.getNameString(),cp_erAtt));
        if(!phyName.equals("")){
            sim_erAtt.setAlias3(phyName);
        }
        sim_erAtt.setReferencedPrimaryKey(primary_option);
        sim_erAtt.setSubTypeForeignKeyInv(relation);          
        sim_erAtt.setForeignKey(true);
        sim_erAtt.setPrimaryKey(true);
    }

    private void removeConstraint(final String constraintName) {
        // Looks up the ER constraint by its text and removes it through its wrapper. Does nothing
        // when it is absent.
        UConstraint constraint = erAttri.getERConstraint(constraintName);
        if (constraint != null) {
            SimpleUmlUtil.getSimpleUml(constraint).remove();
        }
    }

    /**
     * マージ元のERAttributeが持つ参照関係をこのERAttributeに付け替える。
     * @param newElement マージ元の要素。
     */
    public void resetMergeRelation(final UElement newElement,
            final boolean identical,final boolean merge) {
        // For each link held by the merge source, the link moves here when this attribute's link
        // differs under IconLoader's comparison. The wrapper points at the source to clear the
        // link, so the other side drops the source, then points back to attach the link here.
        super.resetMergeRelation(newElement,identical,merge);

        if(newElement instanceof ERAttribute){
            ERAttribute atr = (ERAttribute)newElement;
            //ER関係
            ERRelationship relationship = atr.getReferencedRelationship();
            if(relationship!=null && !IconLoader.isSameElement(
                    erAttri.getReferencedRelationship(),relationship,identical)){
                ERAttribute tmp = erAttri;
                setElement(atr);
                setReferencedRelationship(null);
                setElement(tmp);
                setReferencedRelationship(relationship);
            }
            
            //参照主キー
            ERAttribute erPK = atr.getReferencedPrimaryKey();
            if(erPK!=null && !IconLoader.isSameElement(
                    erAttri.getReferencedPrimaryKey(),erPK,identical)){
                ERAttribute tmp = erAttri;
                setElement(atr);
                setReferencedPrimaryKey(null);
                setElement(tmp);
                setReferencedPrimaryKey(erPK);
            }
            
            //参照外部キー
            Object [] referencedForeignKeys = atr.getReferencedForeignKeys().toArray();
            // Every FK of the source that this attribute lacks is repointed here.
            // setReferencedPrimaryKey removes each one from the source's list, which is why a
            // snapshot is walked.
            for(int i = 0; i < referencedForeignKeys.length; i++){
                ERAttribute sub = (ERAttribute)referencedForeignKeys[i];
                if(IconLoader.containsElement(
                        erAttri.getReferencedForeignKeys(),sub,identical)){
                    continue;
                }
                ERAttribute tmp = erAttri;
                setElement(sub);
                setReferencedPrimaryKey(tmp);
                setElement(tmp);
            }
            
            //サブタイプ繼承キー
            ERSubtypeRelationship subType = atr.getSubTypeForeignKeyInv();
            if(subType!=null && !IconLoader.isSameElement(
                    erAttri.getSubTypeForeignKeyInv(),subType,identical)){
                ERAttribute tmp = erAttri;
                setElement(atr);
                setSubTypeForeignKeyInv(null);
                setElement(tmp);
                setSubTypeForeignKeyInv(subType);
            }
            
            //参照サブタイプ繼がり
            Object [] referencedSubTypeRelationships = atr.getReferencedSubtypeRelationships().toArray();
            // Subtype relationships that use the source as discriminator are switched to this
            // attribute.
            for(int i = 0; i < referencedSubTypeRelationships.length; i++){
                ERSubtypeRelationship sub = (ERSubtypeRelationship)referencedSubTypeRelationships[i];
                if(IconLoader.containsElement(erAttri.getReferencedSubtypeRelationships(),sub, identical)){
                    continue;
                }
                ((SimpleERSubtypeRelationship) SimpleUmlUtil.getSimpleUml(sub)).setDiscriminatorAttribute(erAttri);
            }
        }
    }

    public void validate() {
        // The key checks run before the base validation and report through the error helpers.
        validateIsPrimary();
        validateIsForeign();
        
        super.validate();
    }
    private void validateIsPrimary(){
        if(erAttri.isPrimaryKey()){
            validatePK();
        }else{
            validateNotPK();
        }
    }
    private void validatePK() {
        // A PK must be NOT NULL, and every FK or subtype relationship it lists must be in the
        // entity store and point back at it.
        if(!erAttri.isNotNull()){
            errorMsg(erAttri + "PK should be NotNull");
        }
        //参照外部キー
        for (Iterator iter = erAttri.getReferencedForeignKeys().iterator(); iter.hasNext();) {
            ERAttribute fk = (ERAttribute) iter.next();
            if(!entityStore.containsEntity(fk)){
                entityStoreErrorMsg(fk,"referencedForeignKey");
            }
            if(erAttri != fk.getReferencedPrimaryKey()){
                inverseErrorMsg(fk,"erAttribute");
            }
        }
        
        //サブタイプ
        for (Iterator iterSub = erAttri.getReferencedSubtypeRelationships().iterator(); iterSub.hasNext();) {
            ERSubtypeRelationship subtypeRelationship = (ERSubtypeRelationship) iterSub.next();
            if(!entityStore.containsEntity(subtypeRelationship)){
                entityStoreErrorMsg(subtypeRelationship,"erSubtypeRelationship");
            }
            if(erAttri != subtypeRelationship.getDiscriminatorAttribute()){
                inverseErrorMsg(erAttri,"subtypeRelationship");
            }
        }
    }
    private void validateNotPK() {
        // A non-PK may not be referenced by FKs, nor inherit a key through a subtype relationship.
        if(!erAttri.getReferencedForeignKeys().isEmpty()){
            sizeErrorMsg(erAttri.getReferencedForeignKeys(), "NOT PK, but has FK");
        }
        if(erAttri.getSubTypeForeignKeyInv()!= null){
            invalidReferenceErrorMsg(erAttri,"NOT PK, but has subtypeForeignKeyInv");
        }
    }

    private void validateIsForeign(){
        if(erAttri.isForeignKey()){
            validateFK();
        }else{
            validateNotFK();
        }
    }
    private void validateFK() {
        // An FK needs a referenced PK held in the store and exactly one of a relationship or
        // subtype link, and it must appear in that link's FK list. Having both links is reported
        // as invalid.
        ERAttribute referencedPrimaryKey = erAttri.getReferencedPrimaryKey();
        if(referencedPrimaryKey == null){
            nullErrorMsg(referencedPrimaryKey,"referencedPrimaryKey");
        }else{
            if(!entityStore.containsEntity(referencedPrimaryKey)){
                entityStoreErrorMsg(referencedPrimaryKey,"referencedPrimaryKey");
            }
        }
        
        ERRelationship erRelationship = erAttri.getReferencedRelationship();
        ERSubtypeRelationship subRelationship = erAttri.getSubTypeForeignKeyInv();
        
        if(erRelationship == null && subRelationship == null){
            nullErrorMsg(erRelationship,"erRelationship");
            nullErrorMsg(erRelationship,"erSubTypeRelationship");
        } else if(erRelationship == null && subRelationship != null){
            if(!entityStore.containsEntity(subRelationship)){
                entityStoreErrorMsg(subRelationship,"erSubTypeRelationship");
            }
            if(!subRelationship.getSubTypeFKs().contains(erAttri)){
                inverseErrorMsg(erAttri,"SubtypeRelationship's subtypeForeignKeys");
            }
        } else if(erRelationship != null && subRelationship == null){
            if(!entityStore.containsEntity(erRelationship)){
                entityStoreErrorMsg(erRelationship,"erRelationship");
            }
            if(!erRelationship.getFKs().contains(erAttri)){
                inverseErrorMsg(erAttri,"ERRelationship's foreignKeys");
            }
        }else{
            invalidReferenceErrorMsg(erAttri,"referenceRelation and subTypeForeignKeyInv both exist?");
        }
    }
    private void validateNotFK() {
        // A non-FK may hold none of the three FK-side links.
        if(erAttri.getReferencedPrimaryKey()!=null){
            invalidReferenceErrorMsg(erAttri,"Not FK but has PK");
        }
        if(erAttri.getReferencedRelationship()!=null){
            invalidReferenceErrorMsg(erAttri,"Not FK but has relationship");
        }
        if(erAttri.getSubTypeForeignKeyInv()!=null){
            invalidReferenceErrorMsg(erAttri,"Not FK but has subTypeForeignKeyInv");
        }
    }
    
    private void removeRelations() {
        // Outgoing links are cleared first, then dependent FKs are deleted and discriminator roles
        // dropped.
        setReferencedRelationship(null);
        setReferencedPrimaryKey(null);
        setSubTypeForeignKeyInv(null);
        removeAllReferencedForeignKeys();
        removeAllReferencedSubtypeRelationships();
    }


    public void removeMoveFeatureRelations() {
        // FKs derived from the moved attribute are deleted in every case. An attribute that is an
        // FK keeps its PK, relationship and subtype links, while a PK that is not an FK keeps its
        // key role but loses its relationship link.
        removeAllReferencedForeignKeys();

        // FKではなく，PKでリレーションシップの関係の場合，
        // リレーションシップの関係のみ削除し，PK関係は残す
        if (erAttri.isPrimaryKey() && !erAttri.isForeignKey()) {
            setReferencedRelationship(null);
        }

        // Non-FK attributes also lose their remaining outgoing links and their discriminator
        // roles.
        if (!erAttri.isForeignKey()) {
            setReferencedPrimaryKey(null);
            setSubTypeForeignKeyInv(null);
            removeAllReferencedSubtypeRelationships();
        }

    }


}
