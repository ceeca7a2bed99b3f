/*
 * Wraps a UML attribute so that its properties, ownership and dependent objects stay consistent
 * through the entity store. Most setters mark the attribute modified, call notifyObserverModels to
 * notify the owner, type, association end with its association, and attribute links, and only then
 * change the value. Moving an attribute between namespaces goes through the overridden
 * setNamespace, which shifts the structural feature from the old classifier to the new one and
 * runs updateInstanceSlots on both. Removal clears attribute links on instances and any qualifier
 * use before the superclass removal, and setParameters and getParameters map the editable
 * properties to short keys.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttributeImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;

public class SimpleAttribute extends SimpleProperty {
    /**
     * Typed view of the wrapped element, set by setElement when it is a UAttribute or null; it is
     * public, so other code can read it directly.
     */
    public UAttribute attri;


    /**
     * Creates a new <code>SimpleAttribute</code> instance.
     *
     */
    public SimpleAttribute() {
        super();
    }

    public SimpleAttribute(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleAttribute(EntityStore entityStore, UAttribute uAttribute) {
        super(entityStore);
        setElement(uAttribute);
    }

    /**
     * Only a UAttribute or null replaces attri; any other element still reaches the superclass but
     * leaves attri unchanged.
     */
    public void setElement(UElement uElement) {
        if (uElement instanceof UAttribute || uElement == null) {
            attri = (UAttribute)uElement;
        }
        super.setElement(uElement);
    }

    public void setType(UClassifier uClassifier){
        super.setType(uClassifier);
    }

    /**
     * Notifies in a fixed order: owner, type, then the association end and its association when an
     * end exists, then each attribute link. The setters call this before they change the
     * attribute.
     */
    public void notifyObserverModels() {
        UClassifier classifier = attri.getOwner();
        notify(classifier);

        notify(attri.getType());

        UAssociationEnd associationEnd = attri.getAssociationEnd();
        if (associationEnd != null) {
            notify(associationEnd);
            notify(associationEnd.getAssociation());
        }

        List attributeLinkList = attri.getAllAttributeLinks();
        for (int i = 0; i < attributeLinkList.size(); i++) {
            UElement attributeLink = (UElement)
                attributeLinkList.get(i);
            notify(attributeLink);
        }
    }

    /**
     * Registers the new attribute, then sets its namespace through the overridden setNamespace, so
     * it joins namespace's structural features and updateInstanceSlots runs, then sets the type
     * and COMPOSITE aggregation. Returns attri, which setElement has just pointed at the new
     * attribute.
     */
    public UAttribute createAttribute(UClassifier namespace, UClassifier type) {
        UAttributeImp imp = new UAttributeImp();
        entityStore.addEntity(imp);
        setElement(imp);
        setNamespace(namespace, imp);
        setType(type);
        setComposite(UAggregationKind.COMPOSITE);
        return attri;
    }

    public boolean isComposite() {
        return attri.isComposite();
    }

    public void setComposite(UAggregationKind kind) {
        // Marks and notifies before the change, as the other setters do.
        EntityStore.markActiveModified(attri);
        notifyObserverModels();
        attri.setComposite(kind);
    }

    /**
     * 属性作成（兄弟属性）
     *
     * @param bro 兄弟属性
     * @param type 属性の型
     * @param name 属性の名称
     * @return 作成した属性
     */
    public UAttribute createBrotherAttribute(UAttribute bro
        ,UClassifier type
        ,String name) {

        // Created in the brother's owner, named, then moved to sit right after the brother.
        UAttribute attribute = createAttribute(bro.getOwner(), type);
        setName(name);
        swapIndex(bro, attribute);
        return attribute;
    }

    /**
     * 新属性の位置取得
     *
     * @param bro 兄弟属性
     * @param attribute 新属性
     */
    public void swapIndex(UAttribute bro, UAttribute attribute) {
        // Moves attribute to just after bro in the owner's structural features. Example: with [a,
        // bro, c, new], broIndex is 2 and attributeIndex is 3; removing new and inserting it at 2
        // gives [a, bro, new, c]. Both indexes are taken before the removal.
        List list = bro.getOwner().getStructuralFeatures();

        int broIndex =  list.indexOf(bro) + 1;
        int attributeIndex = list.indexOf(attribute);

        Object swap = list.remove(attributeIndex);
        list.add(broIndex, swap);
    }

    /**
     * Unlike the other overloads, the classifier argument becomes the type and the namespace is
     * set to null, so no classifier gains the attribute as a feature here.
     */
    public UAttribute createAttribute(UClassifier namespace, String name) {
        UAttributeImp imp = new UAttributeImp();
        entityStore.addEntity(imp);
        setElement(imp);
        setNamespace(null, imp);
        setType(namespace);
        setName(name);
        return attri;
    }

    public UAttribute createAttribute(
        UClassifier namespace,
        UClassifier type,
        String name){
        // Same as the two-classifier overload, followed by naming the attribute.
        createAttribute(namespace,type);
        setName(name);
        return attri;
    }

    /**
     * 属性初期化式を更新します。
     */
    public void setInitialValue(String initialValue) {
        EntityStore.markActiveModified(attri);
        notifyObserverModels();
        UExpression value = null;
        // A null value is stored as an empty body, so the attribute always gets an expression; for
        // example null becomes "".
        if(initialValue == null)initialValue = "";
        value = new UExpression(new UUninterpreted(initialValue));

        attri.setInitialValue(value);
    }

    /**
     * 属性初期化式を取得します。
     *
     * @return 属性初期化式文字列
     */
    public String getInitialValue() {
        // Reads the text held in the stored expression body.
        UExpression expression = attri.getInitialValue();
        return expression.getBody().getBody();
    }

    public void setNamespace(UNamespace namespace, UModelElement modelElement) {
        // The old namespace is captured before the superclass call, since both the feature move
        // and the slot update below need it.
        UNamespace oldNamespace = modelElement.getNamespace();
        super.setNamespace(namespace, modelElement);
        setAttribute(namespace, modelElement, oldNamespace);

        setAtttributeLink(namespace, oldNamespace);
    }

    public void setAtttributeLink(UNamespace owner, UNamespace oldNamespace) {
        // Instances of both the old and the new classifier get updateInstanceSlots, each after its
        // classifier is marked modified; non-classifier or null namespaces are skipped.
        if (oldNamespace instanceof UClassifier) {
            EntityStore.markActiveModified(oldNamespace);
            UClassifier cls = (UClassifier)oldNamespace;
            SimpleClassifier simpleClassifier
                = new SimpleClassifier(entityStore, cls);
            simpleClassifier.updateInstanceSlots();
        }
        if (owner instanceof UClassifier) {
            EntityStore.markActiveModified(owner);
            UClassifier cls = (UClassifier)owner;
            SimpleClassifier simpleClassifier
                = new SimpleClassifier(entityStore, cls);
            simpleClassifier.updateInstanceSlots();
        }
    }

    public void setAttribute(
        UNamespace namespace,
        UModelElement modelElement,
        UNamespace oldNamespace) {

        // The old classifier loses the feature and the new one gains it and becomes its owner; a
        // namespace that is not a classifier, including null, is ignored on that side.
        if (oldNamespace instanceof UClassifier) {
            EntityStore.markActiveModified(oldNamespace);
            UClassifier cls = (UClassifier)oldNamespace;

            SimpleClassifier simpleClassifier =
                new SimpleClassifier(entityStore, cls);
            simpleClassifier.removeStructuralFeature
                ((UStructuralFeature) modelElement);
        }

        if (namespace instanceof UClassifier) {
            EntityStore.markActiveModified(namespace);
            UClassifier cls = (UClassifier)namespace;
            SimpleClassifier simpleClassifier =
                new SimpleClassifier(entityStore, cls);
            simpleClassifier.addStructuralFeature
                ((UStructuralFeature)modelElement);
            UClassifier classifier = (UClassifier) namespace;
            ((UStructuralFeature)modelElement).setOwner(classifier);
        }
    }

    /**
     * 属性のvocibilityを設定します。
     */
    public void setVisibility(UVisibilityKind visibilityKind) {
        EntityStore.markActiveModified(attri);
        notifyObserverModels();
        attri.setVisibility(visibilityKind);
    }

    /**
     * 属性のvocibilityを取得します。
     */
    public UVisibilityKind getVisibility() {
        return attri.getVisibility();
    }

    /**
     * 所有者スコープを設定
     *
     * @param ownerScope 所有者スコープ
     */
    public void setOwnerScope(UScopeKind ownerScope) {
        EntityStore.markActiveModified(attri);
        notifyObserverModels();
        attri.setOwnerScope(ownerScope);
    }

    /**
     * 所有者スコープを取得
     *
     * @return 所有者スコープ
     */
    public UScopeKind getOwnerScope(){
        return attri.getOwnerScope();
    }

    public void setParameters(Map parameters) {
        // Each key is applied only when present in the map: v1 visibility, o2 owner scope, i44
        // derived flag, i4 initial value, a3 aggregation; superclass parameters are applied last.
        UVisibilityKind visibility = (UVisibilityKind)parameters.get("v1");
        if (visibility != null) {
            setVisibility(visibility);
        }
        UScopeKind ownerScope = (UScopeKind)parameters.get("o2");
        if (ownerScope != null) {
            setOwnerScope(ownerScope);
        }
        Boolean derived = (Boolean)parameters.get("i44");
        if (derived != null) {
            setIsDerivedElement(derived);
        }
        String initialValue = (String)parameters.get("i4");
        if (initialValue != null) {
            setInitialValue(initialValue);
        }
        UAggregationKind aggregation = (UAggregationKind)parameters.get("a3");
        if (aggregation != null) {
            setComposite(aggregation);
        }
        super.setParameters(parameters);
    }

    public Map getParameters() {
        // Builds on the superclass map, adding the same keys that setParameters reads.
        Map paramMap = super.getParameters();
        UVisibilityKind visibility = getVisibility();
        if (visibility != null) {
            paramMap.put("v1", visibility);
        }
        String initialValue = getInitialValue();
        if (initialValue != null) {
            paramMap.put("i4", initialValue);
        }
        UScopeKind ownerScope = getOwnerScope();
        if (ownerScope != null) {
            paramMap.put("o2", ownerScope);
        }
        // The boolean from isDerivedElement is boxed here, so derived is never null and i44 is
        // always written.
        Boolean derived = isDerivedElement();
        if (derived != null) {
            paramMap.put("i44", derived);
        }
        UAggregationKind aggregation = getAggregation();
        if (aggregation != null) {
            paramMap.put("a3", aggregation);
        }
        return paramMap;
    }

    /**
     * Dependent objects are cleared first, then the superclass removal runs.
     */
    public void remove() {
        //  SimpleInstanceにおける属性実体及び他属性の削除
        removeAllAttributeLinks();
        //  SimpleAssociationEndの陽属性の削除
        removeAssociationEnd();
        super.remove();
    }

    private void removeAllAttributeLinks() {
        // The namespace must be a classifier or null; a null namespace or a null instance list
        // leaves nothing to remove.
        UClassifier classifier = (UClassifier)attri.getNamespace();

        if (classifier == null) {
            return;
        }

        List list = classifier.getClassifierInv();

        if (list == null) {
            return;
        }

        // Works on an array copy of the classifier's instance list.
        Object[] instances = list.toArray();
        removeAttributeLinks(instances);
    }

    private void removeAttributeLinks(Object[] instances) {

        // For each instance, every current attribute link of this attribute is removed from that
        // instance's slots and then removed itself.
        for (int i = 0; i < instances.length; i++) {
            UInstance instance = (UInstance) instances[i];
            SimpleInstance simpleInstance
                = new SimpleInstance(entityStore, instance);

            List list = attri.getAllAttributeLinks();

            if (list == null) {
                continue;
            }

            Object[] attributeLinks = list.toArray();

            for (int j = 0; j < attributeLinks.length; j++) {
                UAttributeLink attributeLink = (UAttributeLink)
                    attributeLinks[j];
                simpleInstance.removeSlot(attributeLink);
                SimpleAttributeLink simpleAttributeLink
                    = new SimpleAttributeLink(entityStore, attributeLink);
                simpleAttributeLink.remove();
            }
        }
    }

    private void removeAssociationEnd() {
        // Only an attribute used as a qualifier has an association end; it is dropped from that
        // end's qualifiers through the wrapper registered with SimpleUmlUtil.
        UAssociationEnd end = attri.getAssociationEnd();
        if (end != null) {
            SimpleAssociationEnd simpleAssociationEnd
                = (SimpleAssociationEnd)SimpleUmlUtil.getSimpleUml(end);
            simpleAssociationEnd.removeQualifier(attri);
        }
    }

    /**
     * 属性名を設定します。
     */
    public void  setName(String str) {
        // Renames the attribute, then gives each of its attribute links the same name; a null link
        // list stops after the rename.
        super.setName(str);

        List attriLinks = attri.getAllAttributeLinks();
        if (attriLinks == null) {
            return;
        }

        UAttributeLink attributeLink;
        for (int i = 0; i < attriLinks.size(); i++) {
            attributeLink = (UAttributeLink) attriLinks.get(i);
            SimpleAttributeLink simpleAttributeLink
                = new SimpleAttributeLink(entityStore, attributeLink);
            simpleAttributeLink.setName(str);
        }
    }

    /**
     * 派生属性か否かを返します。
     */
    public boolean isDerivedElement() {
        // True only when a derive tagged value exists with a body of exactly "true"; any other
        // body, or no tag, gives false.
        UTaggedValue taggedValue = getTaggedValue("derive");
        if (taggedValue != null) {
            if (taggedValue.getValue().getBody().equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 派生属性か否かを設定します。
     */
    public void setIsDerivedElement(Boolean flag) {
        // Cases: tag present and flag true writes "true" only if the body differs; tag present and
        // flag false removes the tag; tag absent and flag true creates it; tag absent and flag
        // false does nothing. flag must not be null, since it is unboxed.
        UTaggedValue taggedValue = getTaggedValue("derive");
        if (taggedValue != null) {
            if (flag.booleanValue() == true) {
                if (taggedValue.getValue().getBody().equals("true") != true) {
                    setTaggedValue("derive", "true");
                }
            } else {
                SimpleTaggedValue simpleTaggedValue
                    = new SimpleTaggedValue(entityStore, taggedValue);
                simpleTaggedValue.remove();
            }
        } else {
            if (flag.booleanValue() == true)
                setTaggedValue("derive", "true");
        }
    }

    public UAssociationEnd getAssociationEnd() {
        return attri.getAssociationEnd();
    }

    public void setAssociationEnd(UAssociationEnd ae) {
        // Both the attribute and the end are marked, and observers notified, before the link is
        // set.
        EntityStore.markActiveModified(attri);
        EntityStore.markActiveModified(ae);
        notifyObserverModels();

        attri.setAssociationEnd(ae);
        // The attribute is added to the end's qualifiers only when no qualifier reports
        // equivalent(attri), so repeated calls do not add it twice.
        List qualifiers = ae.getQualifiers();
        Iterator it = qualifiers.iterator();
        for (;it.hasNext();) {
            Object element = it.next();
            if ((element instanceof UAttribute)) {
                if (((UAttribute)element).equivalent(attri)) return;
            }
        }
        ae.addQualifier(attri);
    }

    public void changeMergeParent(UElement newMergeElement){
        // An attribute without an association end moves only to a classifier: it leaves the
        // previous owner's features and ownerships, joins the new owner's, takes it as owner, and
        // its constraints change namespace. An attribute with an end only follows a new
        // association end, becoming its qualifier; any other target leaves it unchanged.
        if(this.getAssociationEnd()==null){
            if(!(newMergeElement instanceof UClassifier))return;
        UClassifier newOwner = (UClassifier)newMergeElement;
        UElementOwnership selfOwner = attri.getNamespaceOwnership();
        EntityStore.markActiveModified(newOwner);
        EntityStore.markActiveModified(selfOwner);
        EntityStore.markActiveModified(attri);
        // A null previous namespace skips the detach; a non-null one is cast to UClassifier.
        if(selfOwner.getNamespace() != null){
            //previous owner(namespace)
            UClassifier previousOwner = (UClassifier)selfOwner.getNamespace();
            previousOwner.removeStructuralFeature(attri);
            previousOwner.removeOwnedElementOwnership(selfOwner);
        }

        //new owner(namespace)
        selfOwner.setNamespace(newOwner);
        newOwner.addOwnedElementOwnership(selfOwner);
        newOwner.addStructuralFeature(attri);
        attri.setOwner(newOwner);
        changeNamespaceOfConstraints(newOwner,attri);
        }else if(newMergeElement instanceof UAssociationEnd){
            setAssociationEnd((UAssociationEnd)newMergeElement);
        }
    }

    /**
     * SimpleProperty.resetMergeRelationメソッドを上書きします。
     */
    public void resetMergeRelation(UElement uElement, boolean fMerge,boolean isNew){
        super.resetMergeRelation(uElement ,fMerge, isNew);
        // Each attribute link of the merged attribute that IconLoader.containsElement does not
        // report as already among this attribute's links is pointed at this attribute through its
        // registered wrapper; the array copy keeps the loop stable while links move.
        if(uElement instanceof UAttribute ){
            UAttribute mergeElement = (UAttribute)uElement;

            Object[] mergeElementAttributeLinks = mergeElement.getAllAttributeLinks().toArray();
            for(int i = 0 ; i < mergeElementAttributeLinks.length ; i++){
                UAttributeLink attributeLink = (UAttributeLink)mergeElementAttributeLinks[i];
                if(!IconLoader.containsElement(this.attri.getAllAttributeLinks(),attributeLink , fMerge)){
                    ((SimpleAttributeLink)SimpleUmlUtil.getSimpleUml(attributeLink)).setAttribute(this.attri);
                }
            }
        }
    }

    public void validate(){
        // Own checks run first and superclass checks last.
        validateOwner();
        validateAttributeLinks();
        validateAssociationEnd();

        super.validate();
    }

    public void validateAssociation() {
        // Reports an association that exists but is not in the entity store; a null association
        // passes.
        UAssociation association = attri.getAssociation();
        if (association != null) {
            if (!entityStore.containsEntity(association)) {
                entityStoreErrorMsg(association,
                                    association.getNameString());
            }
        }
    }

    private void validateOwner() {
        // Applies only when the attribute has no association end: owner and namespace must both be
        // set and be the same object. Two nulls give two null errors but no mismatch error.
        UAssociationEnd end = attri.getAssociationEnd();
        if (end == null) {
            UClassifier owner = attri.getOwner();
            if (owner == null) {
                nullErrorMsg(owner,
                             "owner");
            }
            UNamespace namespace = attri.getNamespace();
            if (namespace == null) {
                nullErrorMsg(namespace,
                             "namespace");

            }
            if (owner != namespace) {
                invalidReferenceErrorMsg(owner,
                                         "owner or namespace");
            }
        }
    }

    private void validateAttributeLinks() {
        // Each link must be in the store and point back at this attribute; every failure is
        // reported.
        List list = attri.getAllAttributeLinks();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            UAttributeLink attributeLink
                = (UAttributeLink)iter.next();
            if (!entityStore.containsEntity(attributeLink)) {
                entityStoreErrorMsg(attributeLink,
                                    "attributeLink");
            }
            UAttribute attr = attributeLink.getAttribute();
            if (attr != attri) {
                inverseErrorMsg(attributeLink,
                                "attributeLink");
            }
        }
    }

    private void validateAssociationEnd() {
        // A null end passes; a set end must be in the entity store.
        UAssociationEnd associationEnd = attri.getAssociationEnd();
        if (associationEnd != null) {
            if (!entityStore.containsEntity(associationEnd)) {
                entityStoreErrorMsg(associationEnd,
                                    "associationEnd");
            }
        }
    }
}
