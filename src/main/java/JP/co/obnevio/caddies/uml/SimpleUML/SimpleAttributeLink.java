/*
 * Keeps one attribute link consistent with the three elements it joins: the instance that owns it
 * as a slot, the attribute it gives a value for, and the instance that holds its value. The create
 * methods register a new link in the entity store and attach it as a slot of the source instance.
 * The overloads that take an attribute then bind the attribute and name, and set a value. Text
 * values are stored as the name of a separate instance, which the link owns and deletes when it is
 * replaced. Each mutator marks the elements it touches as modified and notifies the owning
 * instance before it changes the link.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLinkImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Map;

import unnamed.EntityStore;

/**
 * AttributeLinkのController
 */
public class SimpleAttributeLink extends SimpleModelElement {

    /**
     * Typed view of the current element. It is assigned only when setElement gets a UAttributeLink
     * or null, and nearly every method reads it without a null check.
     */
    private UAttributeLink uAttributeLink;

    /**
     * コンストラクタ
     */
    public SimpleAttributeLink() {
    }

    /**
     * コンストラクタ
     * @param entityStore (EntityStore)エンティティストア
     */
    public SimpleAttributeLink(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * コンストラクタ
     * @param AttributeLink (UAttributeLink)AttributeLink
     */
    public SimpleAttributeLink(EntityStore entityStore, UAttributeLink AttributeLink) {
        super(entityStore);
        setElement(AttributeLink);
    }

    public void setElement(UElement element) {
        // Other element types skip the cast, so the field keeps its previous link, but the element
        // is still passed to the superclass.
        if(element instanceof UAttributeLink || element == null){
            uAttributeLink = (UAttributeLink)element;
        }
        super.setElement(element);
    }

    /**
     * 自身を参照しているモデルに通知します。
     */
    public void notifyObserverModels() {
        notify(uAttributeLink.getInstance());
    }

    /**
     * 新しいAttributeLinkの作成
     * @param sourceInstance InstanceControllerのSource
     * @return UAttributeLink UAttributeLinkのインスタンス
     */
    public UAttributeLink createAttributeLink(UInstance sourceInstance){
        UAttributeLink link=new UAttributeLinkImp();
        // The link is stored and made current before the slot is added, because later setters read
        // the uAttributeLink field.
        entityStore.addEntity(link);
        setElement(link);
        // A short-lived instance controller attaches the new link as a slot of the source
        // instance.
        new SimpleInstance(entityStore, sourceInstance).addSlot(link);
        return link;
    }

    /**
     * 新しいAttributeLinkの作成
     * @param sourceInstance InstanceControllerのSource
     * @param targetAttribute InstanceControllerのTarget
     * @return UAttributeLink UAttributeLinkのインスタンス
     */
    public UAttributeLink createAttributeLink(UInstance sourceInstance,
            UAttribute targetAttribute){
        UAttributeLink link = createAttributeLink(sourceInstance);

        // targetAttribute must be non-null here: setAttribute accepts null, but the next line
        // reads its name.
        setAttribute(targetAttribute);

        setName(targetAttribute.getNameString());
        // An empty string still creates a value instance, with an empty name, so this overload
        // always leaves the link with a value.
        setValue("");

        return link;
    }

    /**
     * 新しいAttributeLinkの作成
     * @param sourceInstance InstanceControllerのSource
     * @param targetAttribute InstanceControllerのTarget
     * @param uInstance 値
     * @return UAttributeLink UAttributeLinkのインスタンス
     */
    public UAttributeLink createAttributeLink(UInstance sourceInstance,
            UAttribute targetAttribute, UInstance uInstance) {
        UAttributeLink link = createAttributeLink(sourceInstance);

        setAttribute(targetAttribute);

        setName(targetAttribute.getNameString());

        // With a null value the link's value is left untouched, unlike the two-argument overload,
        // which creates an empty-named value.
        if(uInstance != null){
        	setValue(uInstance);
        }

        return link;
    }

    /**
     * @param attribute 設定する attribute
     */
    public void setAttribute(UAttribute attribute) {
        // The order is: detach from the old attribute, mark the link, notify, set the new
        // attribute, then add the inverse reference on it. Observers are notified before the
        // change takes effect.
        UAttribute oldAttribute = uAttributeLink.getAttribute();
        // 元のattributeの参照削除
        if(oldAttribute != null){
            EntityStore.markActiveModified(oldAttribute);
            oldAttribute.removeAttributeLink(uAttributeLink);
        }

        EntityStore.markActiveModified(uAttributeLink);
        // 通知
        notifyObserverModels();
        uAttributeLink.setAttribute(attribute);

        // A null attribute only clears the link; no inverse list is updated.
        if(attribute != null){
            EntityStore.markActiveModified(attribute);
            attribute.addAttributeLink(uAttributeLink);
        }
    }

    public void remove() {
        // Teardown order matters: drop the attribute reference, read the owner, notify while the
        // link is still a slot, remove the slot, delete the value, then run the base removal.
        EntityStore.markActiveModified(uAttributeLink);
        //参照削除
        setAttribute(null);
        UInstance instance = uAttributeLink.getInstance();

        // 通知
        notifyObserverModels();

        if(instance!=null){
            new SimpleInstance(entityStore, instance).removeSlot(uAttributeLink);
        }

        // The cast selects the UInstance overload. Passing null deletes the current value
        // instance.
        setValue((UInstance)null);
        super.remove();

    }

    /**
     * @param uInstance 設定する value
     */
    public void setValue(UInstance uInstance) {
    	UInstance old = uAttributeLink.getValue();
    	// Compares by identity. Setting the same instance again, or null when there is no value,
    	// neither marks nor notifies.
    	if (uInstance == old) {
    	    return;
    	}

    	//元のValueを削除
    	if (old != null) {
    	    // The previous value instance is deleted outright through its own controller, not just
    	    // detached.
    	    new SimpleInstance(entityStore, old).remove();
    	}

    	EntityStore.markActiveModified(uAttributeLink);
    	// 通知
    	notifyObserverModels();

    	uAttributeLink.setValue(uInstance);
    }

    /**
     * 値の設定
     * @param value 設定する value
     */
    public void setValue(String value){
        // Each call builds a new instance, so even unchanged text replaces the old value. For
        // example, setValue("x") called twice creates two instances and deletes the first.
        notifyObserverModels();

        SimpleInstance controller = new SimpleInstance(entityStore);
        UInstance uInstance=controller.createInstance(null,null);
        controller.setName(value);

        setValue(uInstance);
    }

    /**
     * @return UInstance
     */
    public UInstance getValue() {
        return uAttributeLink.getValue();
    }

    public Map getParameters(){
        // Key "a23" carries the value text. A missing value maps to "", so readers always find the
        // key.
        Map map = super.getParameters();

        UInstance i=getValue();
        if(i !=null){
            // VALUE
            map.put("a23", i.getNameString());
        }else{
            map.put("a23", "");
        }

        return map;
    }

    public void setParameters(Map map) {
        // プロパティーの変更
        String value = (String) map.get("a23");
        // If the key is absent the value is kept. If it is present, the value instance is replaced
        // even when the text is the same.
        if (value != null) {
        	setValue(value);
        }

        super.setParameters(map);
    }

    public void validReferenceModel() {
    	super.validReferenceModel();

    	// Puts the value instance back into the store and re-adds the link to its attribute's link
    	// list, restoring both references.
    	UInstance instance = uAttributeLink.getValue();
    	if (instance != null){
    	    entityStore.addEntity(instance);
    	}

    	UAttribute attr = uAttributeLink.getAttribute();
    	if (attr != null) {
    	    EntityStore.markActiveModified(attr);
    	    attr.addAttributeLink(uAttributeLink);
    	}
    }

    public void changeMergeParent(UElement element) {
    	// Merging under an instance attaches the link as one of its slots. Any other element type
    	// is ignored.
    	if (element instanceof UInstance) {
    	    //Sourceのセット
    	    UInstance instance = (UInstance) element;
    	    new SimpleInstance(entityStore, instance).addSlot(uAttributeLink);
        }
    }

    /**
     * このクラスが管理しているElementをEntityStoreから削除
     */
    public void removeElementFromEntityStore(){
    	 // The owned value instance leaves the store together with the link.
    	 UInstance value = uAttributeLink.getValue();
    	 if ( value != null ) {
    	     new SimpleInstance(entityStore,value).removeElementFromEntityStore();
    	 }
    	super.removeElementFromEntityStore();
    }

    public void validate() {
        // Runs four reference checks before the base validation; each reports a problem and does
        // not stop the others.
        attributeValidate();
        instanceValidate();
        linkEndValidate();
        valueValidate();

        super.validate();
    }

    private void attributeValidate() {
        UAttribute attribute = uAttributeLink.getAttribute();
    	if (!entityStore.containsEntity(attribute)) {
            entityStoreErrorMsg(attribute,"attribute");
    	}
    	// Checks that the attribute lists this link back, so that both sides agree.
    	if (!attribute.getAllAttributeLinks().contains(uAttributeLink)) {
            inverseErrorMsg(attribute,"attribute");
    	}
    }

    private void instanceValidate() {
        UInstance instance= uAttributeLink.getInstance();
    	if (!entityStore.containsEntity(instance)) {
            entityStoreErrorMsg(instance,"instance");
    	}
    	if (!instance.getAllSlots().contains(uAttributeLink)) {
            inverseErrorMsg(instance,"instance");
    	}
    }

    private void linkEndValidate() {
        ULinkEnd linkEnd= uAttributeLink.getLinkEnd();
        // A link end is optional and is only checked for store membership, with no inverse check.
        if(linkEnd!=null){
        	if (!entityStore.containsEntity(linkEnd)) {
        	    entityStoreErrorMsg(linkEnd,"linkEnd");
            }
        }
    }

    private void valueValidate() {
        UInstance uInstance= uAttributeLink.getValue();
        if(!entityStore.containsEntity(uInstance)){
            entityStoreErrorMsg(uInstance,"value");
        }
    }
}
