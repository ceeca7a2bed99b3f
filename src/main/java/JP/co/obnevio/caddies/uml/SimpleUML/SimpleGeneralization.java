/*
 * Wraps one UGeneralization, held in the general field, and edits its two ends so that each side
 * stays linked back. The supertype must list the generalization among its specializations, and the
 * subtype must list it among its generalizations. Whenever an end that is a UClassifier is
 * attached or detached, a SimpleClassifier is built on it and updateInstanceSlots is called. The
 * generalization is also kept in the same namespace as its subtype, which
 * validateGeneralizableElement checks. setElement must have been given a generalization, through a
 * constructor or createGeneralization, before any method here reads or changes its ends.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizationImp;

import java.util.List;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * Generalization についてデータストアを検索するクラスです。
 * 
 * 
 */
public class SimpleGeneralization extends SimpleModelElement {
    /** Generalization */
    public UGeneralization general;

    public SimpleGeneralization() {
        super();
    }

    /**
     * @param es エンティティストア
     */
    public SimpleGeneralization(EntityStore es) {
        super(es);
    }

    /**
     * @param es エンティティストア
     * @param ug Generalization
     */
    public SimpleGeneralization(EntityStore es, UGeneralization ug) {
        super(es);
        setElement(ug);
    }

    /**
     * Stores e in general only when it is a UGeneralization or null; any other element leaves
     * general as it was but is still passed to the superclass.
     */
    public void setElement(UElement e) {
        if (e instanceof UGeneralization || e == null) {
            general = (UGeneralization) e;
        }
        super.setElement(e);
    }

    /**
     * Generalization を作成します。
     * 
     * @param specific supertype
     * @param general subtype
     * @return Generalization
     */
    public UGeneralization createGeneralization(UGeneralizableElement specific,
            UGeneralizableElement general) {
        // The new generalization is added to the entity store and made this wrapper's element
        // before any ends are set, because setParent and setChild work through the general field.
        UGeneralization ug = new UGeneralizationImp();
        entityStore.addEntity(ug);
        setElement(ug);
        // The starting namespace comes from the package of the second argument; setChild then
        // moves the generalization into the child's own namespace if that namespace differs.
        setNamespace(getParentPackage(general), ug);
        // The first argument becomes the supertype through setParent, and the second becomes the
        // subtype through setChild.
        setParent(specific);
        setChild(general);
        return ug;
    }

    /**
     * 親を変更します。
     * 
     * @param parent 新親
     */
    public void setParent(UGeneralizableElement parent) {
        // The generalization, the new parent and any old supertype are passed to
        // markActiveModified before their links change; parent must be non-null because
        // addSpecialization is called on it.
        EntityStore.markActiveModified(general);
        EntityStore.markActiveModified(parent);

        // The old supertype is kept here before it is replaced so its instance slots can be
        // refreshed afterwards; it stays null if it was not a UClassifier.
        UClassifier oldSupertype = null;
        if (general.getSupertype() != null) {
            EntityStore.markActiveModified(general.getSupertype());
            general.getSupertype().removeSpecialization(general);
            if (general.getSupertype() instanceof UClassifier) {
                oldSupertype = (UClassifier) general.getSupertype();
            }
        }
        general.setSupertype(parent);
        parent.addSpecialization(general);

        // The new supertype's slots are refreshed first, then the old one's; if the parent is
        // unchanged, the same classifier is refreshed twice.
        if (general.getSupertype() instanceof UClassifier) {
            UClassifier classifier = (UClassifier) general.getSupertype();
            SimpleClassifier sClassifier = new SimpleClassifier(entityStore,
                    classifier);
            sClassifier.updateInstanceSlots();
        }
        if (oldSupertype != null) {
            SimpleClassifier sClassifier = new SimpleClassifier(entityStore,
                    oldSupertype);
            sClassifier.updateInstanceSlots();
        }
    }

    /**
     * @return 親
     */
    public UGeneralizableElement getParent() {
        return general.getSupertype();
    }

    /**
     * 子を変更します。
     * 
     * @param child 新子
     */
    public void setChild(UGeneralizableElement child) {
        // Mirrors setParent for the subtype end: the old subtype drops this generalization from
        // its generalizations list before the new child is set.
        EntityStore.markActiveModified(general);
        EntityStore.markActiveModified(child);

        UClassifier oldSubtype = null;
        if (general.getSubtype() != null) {
            EntityStore.markActiveModified(general.getSubtype());
            general.getSubtype().removeGeneralization(general);
            if (general.getSubtype() instanceof UClassifier) {
                oldSubtype = (UClassifier) general.getSubtype();
            }
        }

        general.setSubtype(child);

        // This is a reference comparison; moving the generalization keeps the namespace rule that
        // validateGeneralizableElement enforces.
        if (general.getNamespace() != child.getNamespace()) {
            setNamespace(child.getNamespace(), general);
        }

        child.addGeneralization(general);

        if (general.getSubtype() instanceof UClassifier) {
            UClassifier Classifier = (UClassifier) general.getSubtype();
            SimpleClassifier sClassifier = new SimpleClassifier(entityStore,
                    Classifier);
            sClassifier.updateInstanceSlots();
        }
        if (oldSubtype != null) {
            SimpleClassifier sClassifier = new SimpleClassifier(entityStore,
                    oldSubtype);
            sClassifier.updateInstanceSlots();
        }
    }

    /**
     * @return 子
     */
    public UGeneralizableElement getChild() {
        return general.getSubtype();
    }

    /**
     * 削除します。
     */
    @Override
    public void remove() {
        // The subtype is detached first and, if it is a UClassifier, its instance slots are
        // refreshed; only removeSpecialization is called on the supertype. Both ends are cleared
        // before the superclass removal runs.
        EntityStore.markActiveModified(general);
        UGeneralizableElement subType = general.getSubtype();
        if (subType != null) {
            EntityStore.markActiveModified(subType);
            subType.removeGeneralization(general);
            if (subType instanceof UClassifier) {
                UClassifier subTypeClassifier = (UClassifier) subType;
                SimpleClassifier sc = new SimpleClassifier(entityStore,
                        subTypeClassifier);
                sc.updateInstanceSlots();
            }
        }
        general.setSubtype(null);

        UGeneralizableElement superType = general.getSupertype();
        if (superType != null) {
            EntityStore.markActiveModified(superType);
            superType.removeSpecialization(general);
        }
        general.setSupertype(null);

        super.remove();
    }

    /**
     * エンティティストアからの削除は無効です。
     */
    @Override
    public void removeElementFromEntityStore() {
    }

    public void resetMergeRelation(UElement elm, boolean forceUndefined,
            boolean resetName) {
        // After the superclass reset, each end that IconLoader.isSameElement judges different is
        // taken from the merged generalization: the end drops the merged one from its list and the
        // merged one's end is cleared, so the end does not hold both generalizations.
        super.resetMergeRelation(elm, forceUndefined, resetName);
        if (elm instanceof UGeneralization) {
            UGeneralization mergeGene = (UGeneralization) elm;

            // 一般化の特化を変更
            UGeneralizableElement mergeChild = mergeGene.getSubtype();
            UGeneralizableElement currentChild = general.getSubtype();
            if (!IconLoader.isSameElement(currentChild, mergeChild,
                    forceUndefined)) {
                mergeChild.removeGeneralization(mergeGene);
                mergeGene.setSubtype(null);
                setChild(mergeChild);
                // This repeats the namespace alignment that setChild already does conditionally,
                // so it always leaves the generalization in the merged child's namespace.
                setNamespace(mergeChild.getNamespace(), general);
            }

            // 一般化の汎化を変更
            UGeneralizableElement mergeParent = mergeGene.getSupertype();
            UGeneralizableElement currentParent = general.getSupertype();
            if (!IconLoader.isSameElement(currentParent, mergeParent,
                    forceUndefined)) {
                mergeParent.removeSpecialization(mergeGene);
                mergeGene.setSupertype(null);
                setParent(mergeParent);
            }

        }
    }

    public void changeMergeParent(UElement newParent) {
    }

    @Override
    public void validate() {
        // The generalization-specific checks run before the superclass validation.
        validateGeneralizableElement();
        super.validate();
    }

    public void validateGeneralizableElement() {
        UGeneralizableElement subType = general.getSubtype();
        UGeneralizableElement superType = general.getSupertype();
        if (subType == null) {
            nullErrorMsg(general, "subtype");
        }
        if (superType == null) {
            nullErrorMsg(general, "supertype");
        }
        // If either end is missing from the store, both ends are passed to entityStoreErrorMsg;
        // for example, a subtype in the store with a supertype outside it still produces two
        // calls.
        if (!(entityStore.containsEntity(subType) && entityStore
                .containsEntity(superType))) {
            entityStoreErrorMsg(subType, "subtype");
            entityStoreErrorMsg(superType, "supertype");
        }

        // Null ends are reported above; the remaining checks need both ends, so they are skipped.
        if (subType == null || superType == null) {
            return;
        }
        // These are the inverse links that setParent and setChild maintain; a missing entry on
        // either side is reported against that end.
        List subGeneralizations = subType.getGeneralizations();
        List superSpecializations = superType.getSpecializations();
        if (!subGeneralizations.contains(general)) {
            inverseErrorMsg(subType, "subtype");
        }
        if (!superSpecializations.contains(general)) {
            inverseErrorMsg(superType, "supertype");
        }
        // This is a reference comparison, matching the namespace rule applied in setChild.
        if (subType.getNamespace() != general.getNamespace()) {
            invalidReferenceErrorMsg(general, "namespace");
        }
    }

}
