/*
 * Wraps a UExtensionPoint owned by a use case, linked through the point's extensionPointInv
 * reference and the use case's extension point list. Creation registers a UExtensionPointImp, uses
 * the owning use case as its namespace and sets the owner reference. Removal and merge
 * re-parenting update both sides of the link. validate checks that the owner is in the EntityStore
 * and lists this point.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPointImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import unnamed.EntityStore;

/**
 * ExtensionPointのラッパです。
 */
public class SimpleExtensionPoint extends SimpleModelElement {

    private UExtensionPoint uExtensionPoint;

    /**
     * 構築する
     */
    public SimpleExtensionPoint() {
        super();
    }

    /**
     * EntityStoreを指定して、構築する
     * @param entityStore EntityStore
     */
    public SimpleExtensionPoint(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * EntityStoreとExtensionPointを指定して、構築する
     * @param entityStore EntityStore
     * @param element ExtensionPoint
     */
    public SimpleExtensionPoint(EntityStore entityStore, UExtensionPoint element) {
        // The element goes to the superclass constructor and then through setElement, so the typed
        // field is filled too.
        super(entityStore, element);
        setElement(element);
    }

    /**
     * 要素を設定する
     * @param element 要素
     */
    public void setElement(UElement element) {
        if (element instanceof UExtensionPoint || element == null) {
            this.uExtensionPoint = (UExtensionPoint) element;
        }
        super.setElement(element);
    }

    public void notifyObserverModels() {
        // Notification goes to the owning use case, which remove sets to null.
        notify(uExtensionPoint.getExtensionPointInv());
    }

    /**
     * ExtensionPointを生成する
     * @param extensionPointInv inverse UseCase
     * @return 生成したExtensionPoint
     */
    public UExtensionPoint createExtensionPoint(UUseCase extensionPointInv) {
        UExtensionPoint element = new UExtensionPointImp();
        entityStore.addEntity(element);
        setElement(element);
        setNamespace(extensionPointInv, element);
        element.setExtensionPointInv(extensionPointInv);
        return element;
    }

    /**
     * 名前を設定した上でExtensionPointを生成する
     * @param extensionPointInv inverse UseCase
     * @param name 名前
     * @return 生成したExtensionPoint
     */
    public UExtensionPoint createExtensionPoint(
        UUseCase extensionPointInv,
        String name) {
        UExtensionPoint element = createExtensionPoint(extensionPointInv);
        // setName acts on the wrapper's current element, which the call above has just set to the
        // new point.
        setName(name);
        return element;
    }

    public void remove() {
        EntityStore.markActiveModified(uExtensionPoint);
        UUseCase inverse = uExtensionPoint.getExtensionPointInv();
        if (inverse != null) {
            EntityStore.markActiveModified(inverse);
            inverse.removeExtensionPoint(uExtensionPoint);
        }
        uExtensionPoint.setExtensionPointInv(null);
        super.remove();
    }

    @Override
    public void changeMergeParent(UElement newParent) {
        // Requires a current owner. The point always leaves the old owner's list but is attached
        // only when the new parent is a UUseCase. For any other parent, its owner reference stays
        // unchanged.
        uExtensionPoint.getExtensionPointInv().removeExtensionPoint(uExtensionPoint);
        if (newParent instanceof UUseCase) {
            uExtensionPoint.setExtensionPointInv((UUseCase) newParent);
            ((UUseCase) newParent).addExtensionPoint(uExtensionPoint);
        }
        super.changeMergeParent(newParent);
    }

    public void removeElementFromEntityStore() {
    }

    public void validate() {
        UUseCase inverse = uExtensionPoint.getExtensionPointInv();
        // The owner is read without a null check, so only a point that still has an owner can be
        // validated.
        if (!entityStore.containsEntity(inverse)) {
            entityStoreErrorMsg(inverse, "extensionPointInv");
        }
        if (!inverse.getExtensionPoints().contains(uExtensionPoint)) {
            inverseErrorMsg(inverse, "extensionPointInv");
        }
        super.validate();
    }
}
