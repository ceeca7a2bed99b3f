/*
 * Wraps an ER subtype relationship element, cached in erSubtype, as a generalization, and keeps
 * its parent and child entities, its subtype foreign-key attributes and its optional discriminator
 * attribute consistent with one another. createERSubtypeRelationship registers a new element in
 * the entity store and then sets its namespace, parent and child. Changing the parent or the child
 * drops every subtype foreign key and rebuilds one key on the child for each primary key of the
 * parent. Mutators mark the elements they touch as modified in EntityStore before changing them,
 * and the discriminator link is kept two-way through the attribute's referenced-subtype list.
 * validate checks the foreign keys, then the discriminator, then the superclass rules.
 */
package JP.co.obnevio.caddies.er.simpleER;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationshipImp;
import JP.co.obnevio.caddies.er.util.ERUtilIfc;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * これはERのElementの補助クラスです。
 *
 */
public class SimpleERSubtypeRelationship extends SimpleGeneralization{

    public static final String TYPE_SUBTYPE = "Subtype";
    /**
     * UMLEntityのfieldです。
     */
     public ERSubtypeRelationship erSubtype;

    /**
     * コンストラクタです。
     */
    public SimpleERSubtypeRelationship(){
        super();

    }

    /**
     * コンストラクタです。
     * @param doc ドキュメント
     */
    public SimpleERSubtypeRelationship(EntityStore doc){
        super(doc);
    }

    /**
     * Wraps an existing element; setElement also stores it in erSubtype, so the mutators below can
     * use it at once.
     */
    public SimpleERSubtypeRelationship(EntityStore doc, ERSubtypeRelationship element) {
        super(doc);
        setElement(element);
    }

    public void setElement(UElement element) {
        // Only a subtype element or null replaces erSubtype; any other element type leaves the
        // cached field unchanged, while the superclass still receives the element.
        if ((element instanceof ERSubtypeRelationship) || (element == null)) {
            erSubtype = (ERSubtypeRelationship)element;
        }
        super.setElement(element);
    }

    /**
     * 新しいUMLSubTypeRelationshipを生成します。<br>
     * @param parent 親エンティティ
     * @param child 子エンティティ
     */
    public ERSubtypeRelationship createERSubtypeRelationship(EREntity parent, EREntity child){
        // The new element is added to the store and bound here before setParent and setChild run,
        // so those calls act on it; its namespace is the package that holds the child entity.
        ERSubtypeRelationshipImp erSubtypeImp = new ERSubtypeRelationshipImp();
        entityStore.addEntity(erSubtypeImp);
        setElement(erSubtypeImp);
        setNamespace(SimpleModelElement.getParentPackage(child), erSubtypeImp);

        setParent(parent);
        setChild(child);

        return erSubtypeImp;
    }

    /**
     * 確定を設定します。
     * @param isConclusive 確定かどうか
     */
    public void setConclusive(boolean isConclusive){
        // Every mutator dereferences erSubtype without a null check, so an element must already be
        // set.
        EntityStore.markActiveModified(erSubtype);
        erSubtype.setConclusive(isConclusive);
    }

    /**
     * 識別子属性を設定します。
     * @param dsAttribute 識別子属性
     */
    public void setDiscriminatorAttribute(ERAttribute dsAttribute){
        // The old discriminator's back-reference is removed first, then the new one is set and
        // linked back, so an attribute's referenced-subtype list names only the relationships that
        // use it; passing null simply clears the link.
        ERAttribute preDsAttr = erSubtype.getDiscriminatorAttribute();
        if(preDsAttr != null){
            EntityStore.markActiveModified(preDsAttr);
            preDsAttr.removeReferencedSubtypeRelationship(erSubtype);
        }

        EntityStore.markActiveModified(erSubtype);
        erSubtype.setDiscriminatorAttribute(dsAttribute);

        if(dsAttribute != null){
            EntityStore.markActiveModified(dsAttribute);
            dsAttribute.addReferencedSubtypeRelationship(erSubtype);
        }
    }

    public void removeSubTypeFK(ERAttribute attr) {
        EntityStore.markActiveModified(erSubtype);
        erSubtype.removeSubTypeFK(attr);
    }


    /**
     * ERSubTypeRelationshipを削除します。
     *
     */
    public void remove(){
        // Foreign keys and the discriminator link are removed before super.remove, so no attribute
        // is left pointing at the deleted relationship.
        EntityStore.markActiveModified(erSubtype);
        removeAllSubtypeForeignKeys();
        setDiscriminatorAttribute(null);

        super.remove();
    }

    public void setParameters(Map params) {

        // Any value that is not an ERAttribute, such as the "<<Unspecified>>" placeholder that
        // getParameters writes, clears the discriminator.
        Object dsAtt = params.get(ERUtilIfc.ER_SUBTYPE_IDENTIFIER_ATTRIBUTE);
        if(dsAtt instanceof ERAttribute){
            setDiscriminatorAttribute((ERAttribute)dsAtt);
        }else{
            setDiscriminatorAttribute(null);
        }

        // The map must hold a Boolean under ER_SUBTYPE_COMPLETE, or the cast and equals call
        // cannot run; the value becomes the conclusive flag.
        boolean isAbstract = ((Boolean)params.get(ERUtilIfc.ER_SUBTYPE_COMPLETE)).equals(Boolean.TRUE);
        setConclusive(isAbstract);

        super.setParameters(params);
    }
    public Map getParameters() {
        Map params = super.getParameters();

        if(erSubtype.getDiscriminatorAttribute() != null){
            params.put(ERUtilIfc.ER_SUBTYPE_IDENTIFIER_ATTRIBUTE, erSubtype.getDiscriminatorAttribute());
        }else{
            // A placeholder string marks a missing discriminator; setParameters turns it back into
            // null.
            params.put(ERUtilIfc.ER_SUBTYPE_IDENTIFIER_ATTRIBUTE, "<<Unspecified>>");
        }
        params.put(ERUtilIfc.ER_SUBTYPE_COMPLETE, erSubtype.isConclusive());

        return params;
    }

    /**
     * 親を変更します。
     * @param newParent 新しい親
     */
    public void changeParent(EREntity newParent){
        // A null parent leaves everything unchanged. Otherwise the old keys are removed, the new
        // parent's primary keys are copied onto the current child, and the discriminator is
        // cleared, because validation requires it to belong to the supertype.
        if(newParent != null){
            removeAllSubtypeForeignKeys();
            addForeignKeyToChild(newParent, (EREntity)erSubtype.getSubtype());
            setDiscriminatorAttribute(null);
        }
    }

    /**
     * 子を変更します。
     * @param newChild 新しい子
     */
    public void changeChild(EREntity newChild){
        // A null child is still accepted here: the old keys are removed, addForeignKeyToChild then
        // adds none, and the discriminator is kept.
        removeAllSubtypeForeignKeys();
        addForeignKeyToChild((EREntity)erSubtype.getSupertype(), newChild);
    }


    /**
     * すべての外部キー(属性)を削除します。
     *
     */
    private void removeAllSubtypeForeignKeys(){
        // The keys are copied to an array snapshot, so the loop does not read the live key list
        // while attributes are being removed.
        Object[] fks = erSubtype.getSubTypeFKs().toArray();
        for(int i=0; i<fks.length; i++){
            SimpleUmlUtil.getSimpleUml((ERAttribute)fks[i]).remove();
        }
    }

    /**
     * 子エンティティに外部キー属性を追加します。
     * @param parent 親エンティティ
     * @param child 子エンティティ
     */
    private void addForeignKeyToChild(EREntity parent,EREntity  child){
        // If either end is missing, nothing is added. Otherwise one subtype foreign key is created
        // on the child for each primary key of the parent; for example, a parent with keys id and
        // code gives the child two keys.
        if(parent == null || child == null){return;}

        Collection pks = parent.getPrimaryKeys();
        Iterator pkIte = pks.iterator();
        while(pkIte.hasNext()){
            ERAttribute pk = (ERAttribute)pkIte.next();
            new SimpleERAttribute(entityStore).createForeignKeyForSubtype(erSubtype, child, pk);
        }
    }

    /**
     * 移動元オブジェクトとマージを解除した際の関係値を
     * 現在のデータに適用します。
     * @param affectObj 変換元オブジェクト
     */
    public void resetMergeRelation(UElement affectObj, boolean strict, boolean restore){
        // After the superclass merge, each foreign key held by affectObj but not by this
        // relationship, compared under the strict flag, is pointed back to this relationship.
        super.resetMergeRelation(affectObj, strict, restore);

        if(affectObj instanceof ERSubtypeRelationship){
            //移動元オブジェクトがサブタイプリレーションの場合

            ERSubtypeRelationship subRel = (ERSubtypeRelationship)affectObj;

            //外部キーのリストの差分を取得し、足りない外部キーを追加する
            Object[] fks = subRel.getSubTypeFKs().toArray();
            for (int i = 0; i < fks.length; i++) {
                ERAttribute attr = (ERAttribute)fks[i];
                if(!IconLoader.containsElement(erSubtype.getSubTypeFKs(), attr, strict)){
                    SimpleERAttribute simEAtt = (SimpleERAttribute)SimpleUmlUtil.getSimpleUml(attr);
                    simEAtt.setSubTypeForeignKeyInv(erSubtype);
                }
            }


            //識別子属性をマージし直す
            //解除状態の時は現在の状態を優先します。
            //マージ更新の時は元のオブジェクトの状態を優先します。
            ERAttribute disAttr = subRel.getDiscriminatorAttribute();
            // When the discriminators differ, the wrapper is pointed at subRel for a moment so
            // that setDiscriminatorAttribute detaches disAttr from subRel, and is then pointed
            // back. With restore, the current discriminator is kept; otherwise disAttr is moved
            // onto this relationship.
            if(!IconLoader.isSameElement(erSubtype.getDiscriminatorAttribute(), disAttr, strict)){
                if(restore){
                    UElement tmp = erSubtype;
                    setElement(subRel);
                    setDiscriminatorAttribute(null);
                    setElement(tmp);
                }else{
                    UElement tmp = erSubtype;
                    setElement(subRel);
                    setDiscriminatorAttribute(null);
                    setElement(tmp);
                    setDiscriminatorAttribute(disAttr);

                }
            }

        }
    }

    /**
     * Problems are reported through the error-message helpers, foreign keys first and then the
     * discriminator, before the superclass checks run.
     */
    public void validate(){
        validateForeignKeys();
        validateDiscriminatorAttribute();
        super.validate();
    }

    /**
     * erSubTypeRelationshipのAttributeがdiscriminatorAttributeかどうかをチェックします。
     */
    private void validateDiscriminatorAttribute(){

        // A discriminator must be in the store, must list this relationship among its referenced
        // subtypes, and, when the supertype is an EREntity, must be one of that entity's
        // structural features.
        ERAttribute da = erSubtype.getDiscriminatorAttribute();
        //discriminatorAttributeはnullも可
        if(da == null){return;}

        //EntityStoreに存在するか
        boolean b = entityStore.containsEntity(da);
        if(b == false){
            entityStoreErrorMsg(da, "erSubtype's discriminatorAttribute");
        }

        //erSubtypeを参照しているか
        List reSubTypes = da.getReferencedSubtypeRelationships();
        boolean isRef = reSubTypes.contains(erSubtype);
        if(isRef == false){
            inverseErrorMsg(da, "erSubtype's discriminatorAttribute");
        }

        //superTypeはdiscriminatorAttributeを持っているか
        if(this.erSubtype.getSupertype() instanceof EREntity){
            Collection saCol = ((EREntity)erSubtype.getSupertype()).getStructuralFeatures();
            if(!saCol.contains(da)){
                invalidReferenceErrorMsg(da, "Discriminator should in super Entity");
            }
        }
    }

    /**
     * 外部キーが存在するかどうかを確認します。
     */
    private void validateForeignKeys(){
        // Each subtype foreign key must be in the store, and its inverse must be this exact
        // relationship, compared by identity.
        List subForeignKeys = erSubtype.getSubTypeFKs();
        Iterator it = subForeignKeys.iterator();
        while(it.hasNext()){
            ERAttribute fkAttr = (ERAttribute)it.next();
            //EntityStoreに存在するか
            if(!entityStore.containsEntity(fkAttr)){
                entityStoreErrorMsg(fkAttr, "erAttribute");
            }

            //サブタイプリレーションシップを参照しているか
            if(fkAttr.getSubTypeForeignKeyInv() != erSubtype){
                inverseErrorMsg(fkAttr, "erAttribute");
            }
        }
    }

    /**
     * 外部キー属性が子エンティティに属し、その参照元PKが親エンティティに属するかを確認します。
     */
    public void validateGeneralizableElement() {
        super.validateGeneralizableElement();
        // Each foreign key must be owned by the child, and the primary key it references must be
        // owned by the parent; a key whose referenced primary key is gone is skipped.
        EREntity child = (EREntity)this.erSubtype.getSubtype();
        EREntity parent = (EREntity)this.erSubtype.getSupertype();

        Collection c = erSubtype.getSubTypeFKs();
        Iterator it = c.iterator();
        while(it.hasNext()){
            ERAttribute fkAttr = (ERAttribute)it.next();
            //外部キー属性の親は子エンティティか?
            if(fkAttr.getNamespace() != child){
                invalidReferenceErrorMsg(erSubtype, "subtypeForeignKey doesn't belong to ChildEntity");
            }
            ERAttribute pkAttr = fkAttr.getReferencedPrimaryKey();
            if(pkAttr == null){
                //外部キー属性の元PK属性が削除されていれば、これもない
                continue;
            }
            //外部キーAttribute.getReferencedPrimaryKey().getParent()は親エンティティか
            if(pkAttr.getNamespace() != parent){
                invalidReferenceErrorMsg(erSubtype, "subtypeForeignKey's PK doesn't belong to ParentEntity");
            }
        }
    }


}
