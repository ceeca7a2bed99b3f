/*
 * Wraps a UExtend use-case relationship and keeps both ends of each link consistent. The extend
 * points to its base and extension use cases, and each use case lists the extend back: the base in
 * extendBaseInv, the extension in extend. createExtend registers a new UExtendImp, files it in the
 * extension's parent package, then sets the base, the extension and the extend stereotype. Setting
 * the base also replaces the extend's locations with the base's extension points. validate checks
 * both use cases and every location against the EntityStore and their back-links.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtendImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.List;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * Extendのラッパです。
 */
public class SimpleExtend extends SimpleModelElement {

    /**
     * Typed view used by every mutator below, so a UExtend must be set before any of them is
     * called. setElement updates it only for a UExtend or null.
     */
    private UExtend uExtend;

    /**
     * 構築する
     */
    public SimpleExtend() {
        super();
    }

    /**
     * EntityStoreを指定して、構築する
     * @param entityStore EntityStore
     */
    public SimpleExtend(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * EntityStoreとExtendを指定して、構築する
     * @param entityStore EntityStore
     * @param element Extend
     */
    public SimpleExtend(EntityStore entityStore, UExtend element) {
        super(entityStore);
        setElement(element);
    }

    /**
     * 要素を設定する
     * @param element 要素
     */
    public void setElement(UElement element) {
        if (element instanceof UExtend || element == null) {
            this.uExtend = (UExtend) element;
        }
        super.setElement(element);
    }

    /**
     * Extendを生成する
     * @param base UseCase
     * @param extension UseCase
     * @return 生成したExtend
     */
    public UExtend createExtend(UUseCase base, UUseCase extension) {
        UExtendImp element = new UExtendImp();
        entityStore.addEntity(element);
        setElement(element);
        // The namespace comes from the extension use case's parent package, not from the base.
        setNamespace(SimpleModelElement.getParentPackage(extension), element);
        setBase(base);
        setExtension(extension);
        addStereotype("extend");
        return element;
    }

    /**
     * base UseCaseを設定する
     * @param base base UseCase
     */
    public void setBase(UUseCase base) {
        // Requires a non-null base, since its extension points are read below. The old base is
        // unlinked first so it stops listing this extend. Locations are copied before the
        // reference switches, so right after the call they are exactly the new base's extension
        // points.
        EntityStore.markActiveModified(uExtend);
        EntityStore.markActiveModified(base);
        if (uExtend.getBase() != null) {
            EntityStore.markActiveModified(uExtend.getBase());
            uExtend.getBase().removeExtendBaseInv(uExtend);
        }
        setExtensionPoints(base.getExtensionPoints());
        uExtend.setBase(base);
        base.addExtendBaseInv(uExtend);
    }

    /**
     * locationを設定する
     * @param locations location
     */
    public void setExtensionPoints(List locations) {
        EntityStore.markActiveModified(uExtend);
        // Clearing first makes this a replace: an empty list leaves no locations, and any entry
        // that is not a UExtensionPoint makes the cast throw.
        uExtend.removeAllLocations();
        for (int i = 0; i < locations.size(); i++) {
            UExtensionPoint extensionPoint =
                (UExtensionPoint) locations.get(i);
            uExtend.addLocation(extensionPoint);
        }
    }

    /**
     * ExtensionPointを追加する
     * @param extensionPoint 追加するExtensionPoint
     */
    public void addExtensionPoint(UExtensionPoint extensionPoint) {
        EntityStore.markActiveModified(uExtend);
        uExtend.addLocation(extensionPoint);
    }

    /**
     * ExtensionPointを削除する
     * @param extensionPoint 削除するExtensionPoint
     */
    public void removeExtensionPoint(UExtensionPoint extensionPoint) {
        EntityStore.markActiveModified(uExtend);
        uExtend.removeLocation(extensionPoint);
    }

    /**
     * extension UseCaseを設定する
     * @param extension extension UseCase
     */
    public void setExtension(UUseCase extension) {
        // Mirrors setBase: the previous extension drops this extend from its extend list before
        // the new extension adds it.
        EntityStore.markActiveModified(uExtend);
        EntityStore.markActiveModified(extension);
        if (uExtend.getExtension() != null) {
            EntityStore.markActiveModified(uExtend.getExtension());
            uExtend.getExtension().removeExtend(uExtend);
        }
        uExtend.setExtension(extension);
        extension.addExtend(uExtend);
    }

    public void remove() {
        // Both ends are unlinked on both sides before super.remove, so neither use case still
        // lists this extend afterwards.
        EntityStore.markActiveModified(uExtend);
        UUseCase base = uExtend.getBase();
        if (base != null) {
            EntityStore.markActiveModified(base);
            base.removeExtendBaseInv(uExtend);
        }
        uExtend.setBase(null);
        UUseCase extension = uExtend.getExtension();
        if (extension != null) {
            EntityStore.markActiveModified(extension);
            extension.removeExtend(uExtend);
        }
        uExtend.setExtension(null);
        super.remove();
    }

    public void removeElementFromEntityStore() {
    }

    @Override
    public void resetMergeRelation(UElement relation, boolean lock, boolean overwrite) {
        super.resetMergeRelation(relation, lock, overwrite);
        if (relation instanceof UExtend) {
            UExtend rExtend = (UExtend) relation;
            UUseCase base = rExtend.getBase();
            if (!IconLoader.isSameElement(uExtend.getBase(), base, lock)) {
                base.removeExtendBaseInv(rExtend);
                rExtend.setBase(null);
                setBase(base);
                setNamespace(base.getNamespace(), uExtend);
            }
            UUseCase extension = rExtend.getExtension();
            if (!IconLoader.isSameElement(uExtend.getExtension(), extension, lock)) {
                extension.removeExtend(rExtend);
                rExtend.setExtension(null);
                setExtension(extension);
                setNamespace(extension.getNamespace(), uExtend);
            }
        }
    }

    @Override
    public void changeMergeParent(UElement newParent) {
        // 親を変更するメソッドは何もしない
    }

    public void validate() {
        // Order is base, extension, locations, then the superclass. Base and extension are read
        // without a null check, so both must be set.
        validateBase();
        validateExtension();
        validateLocation();
        super.validate();
    }

    private void validateBase() {
        UUseCase target = uExtend.getBase();
        if (!entityStore.containsEntity(target)) {
            entityStoreErrorMsg(target, "base");
        }
        if (!target.getExtendBaseInv().contains(uExtend)) {
            inverseErrorMsg(target, "base");
        }
    }

    private void validateExtension() {
        UUseCase target = uExtend.getExtension();
        if (!entityStore.containsEntity(target)) {
            entityStoreErrorMsg(target, "extension");
        }
        if (!target.getExtend().contains(uExtend)) {
            inverseErrorMsg(target, "extension");
        }
    }

    private void validateLocation() {
        for (UExtensionPoint target: (List<UExtensionPoint>) uExtend.getLocations()) {
            if (!entityStore.containsEntity(target)) {
                entityStoreErrorMsg(target, "location");
            }
            // A location passes only if its owning use case lists this extend in extendBaseInv,
            // which holds when that use case is the one set as base.
            if (!target.getExtensionPointInv().getExtendBaseInv().contains(uExtend)) {
                inverseErrorMsg(target, "location");
            }
        }
    }
}
