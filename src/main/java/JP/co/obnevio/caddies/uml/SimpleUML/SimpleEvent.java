/*
 * Wraps a UEvent state-machine event and keeps a typed copy of the element beside the generic one
 * held by SimpleModelElement. createEvent builds a UEventImp, registers it in the EntityStore and
 * places it in the given namespace. Validation adds no checks of its own.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UEvent;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UEventImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.EntityStore;

/**
 * Eventのラッパです。
 */
public class SimpleEvent extends SimpleModelElement {

    /**
     * Typed view of the wrapped element, kept in step by setElement.
     */
    private UEvent uEvent;

    /**
     * 構築する
     */
    public SimpleEvent() {
        super();
    }

    /**
     * EntityStoreを指定して、構築する
     * @param entityStore EntityStore
     */
    public SimpleEvent(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * EntityStoreとEventを指定して、構築する
     * @param entityStore EntityStore
     * @param element Event
     */
    public SimpleEvent(EntityStore entityStore, UEvent element) {
        super(entityStore);
        setElement(element);
    }

    /**
     * Eventを生成する
     * @param namespace 名前空間
     * @return 生成したEvent
     */
    public UEvent createEvent(UNamespace namespace) {
        UEventImp element = new UEventImp();
        entityStore.addEntity(element);
        setElement(element);
        setNamespace(namespace, element);
        return element;
    }

    /**
     * 要素を設定する
     * @param element 要素
     */
    public void setElement(UElement element) {
        // A non-UEvent element still reaches the superclass but leaves this field at its previous
        // value. Passing null clears the field.
        if (element instanceof UEvent || element == null) {
            this.uEvent = (UEvent) element;
        }
        super.setElement(element);
    }

    public void validate() {
        super.validate();
    }
}
