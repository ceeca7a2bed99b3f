/*
 * Wraps one UInclude, held in uInclude, and keeps both use cases that it joins linked back to it.
 * The base lists it through its includes, and the addition lists it through its addition inverses.
 * Creation, end changes, removal and merge all maintain both sides, and validate checks that the
 * ends are in the entity store and still list the include.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UIncludeImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * Include についてデータストアを検索するクラスです。
 * 
 * 
 */
public class SimpleInclude extends SimpleModelElement {

    /** Include */
    private UInclude uInclude;

    public SimpleInclude() {
        super();
    }

    /**
     * @param es エンティティストア
     */
    public SimpleInclude(EntityStore es) {
        super(es);
    }

    /**
     * @param es エンティティストア
     * @param ui Include
     */
    public SimpleInclude(EntityStore es, UInclude ui) {
        super(es);
        setElement(ui);
    }

    /**
     * Stores e in uInclude only when it is a UInclude or null; other elements still reach the
     * superclass.
     */
    public void setElement(UElement e) {
        if (e instanceof UInclude || e == null) {
            uInclude = (UInclude) e;
        }
        super.setElement(e);
    }

    /**
     * Include を作成します。
     * 
     * @param base 基底のユースケース
     * @param addition 結合先のユースケース
     * @return UInclude
     */
    public UInclude createInclude(UUseCase base, UUseCase addition) {
        UInclude include = new UIncludeImp();
        entityStore.addEntity(include);
        setElement(include);
        // The namespace comes from the addition's package; the base end sets no namespace here.
        setNamespace(getParentPackage(addition), include);

        // The base is set before the addition; both calls need uInclude to be set already, which
        // setElement has just done.
        setBase(base);
        setAddition(addition);

        addStereotype("include");

        return include;
    }

    /**
     * 基底のユースケースを設定します。
     * 
     * @param base 基底のユースケース
     */
    public void setBase(UUseCase base) {
        // The include, the new base and any old base are passed to markActiveModified; the old
        // base drops the include before the new base adds it, so an include sits in one base's
        // list at a time.
        EntityStore.markActiveModified(uInclude);
        EntityStore.markActiveModified(base);
        if (uInclude.getBase() != null) {
            EntityStore.markActiveModified(uInclude.getBase());
            uInclude.getBase().removeInclude(uInclude);
        }
        uInclude.setBase(base);
        base.addInclude(uInclude);
    }

    /**
     * 結合先のユースケースを設定します。
     * 
     * @param addition 結合先のユースケース
     */
    public void setAddition(UUseCase addition) {
        // Mirrors setBase for the addition end, using that end's addition inverse list.
        EntityStore.markActiveModified(uInclude);
        EntityStore.markActiveModified(addition);
        if (uInclude.getAddition() != null) {
            EntityStore.markActiveModified(uInclude.getAddition());
            uInclude.getAddition().removeAdditionInv(uInclude);
        }
        uInclude.setAddition(addition);
        addition.addAdditionInv(uInclude);
    }

    public void remove() {
        // The addition is detached before the base, and both ends are cleared before the
        // superclass removal runs.
        EntityStore.markActiveModified(uInclude);
        UUseCase addition = uInclude.getAddition();
        if (addition != null) {
            EntityStore.markActiveModified(addition);
            addition.removeAdditionInv(uInclude);
        }
        uInclude.setAddition(null);

        UUseCase base = uInclude.getBase();
        if (base != null) {
            EntityStore.markActiveModified(base);
            base.removeInclude(uInclude);
        }
        uInclude.setBase(null);

        super.remove();
    }

    public void resetMergeRelation(UElement elm, boolean forceUndefined,
            boolean resetName) {
        // For each end judged different, the merged include is unlinked from that end before this
        // include is attached to it. When both ends differ, the namespace is set twice and ends up
        // as the addition's.
        super.resetMergeRelation(elm, forceUndefined, resetName);
        if (elm instanceof UInclude) {
            UInclude mergeInc = (UInclude) elm;

            // 基底のユースケースを変更
            UUseCase mergeBase = mergeInc.getBase();
            UUseCase currentBase = uInclude.getBase();
            if (!IconLoader.isSameElement(currentBase, mergeBase,
                    forceUndefined)) {
                mergeBase.removeInclude(mergeInc);
                mergeInc.setBase(null);
                setBase(mergeBase);
                setNamespace(mergeBase.getNamespace(), uInclude);
            }

            // 結合先のユースケースを変更
            UUseCase mergeAddition = mergeInc.getAddition();
            UUseCase currentAddition = uInclude.getAddition();
            if (!IconLoader.isSameElement(currentAddition, mergeAddition,
                    forceUndefined)) {
                mergeAddition.removeAdditionInv(mergeInc);
                mergeInc.setAddition(null);
                setAddition(mergeAddition);
                setNamespace(mergeAddition.getNamespace(), uInclude);
            }
        }
    }

    public void changeMergeParent(UElement newParent) {
    }

    public void validate() {
        // Each end is checked for presence in the entity store and then for listing this include
        // back: the base through getInclude, the addition through getAdditionInvs. The superclass
        // checks run last.
        UUseCase base = uInclude.getBase();
        if (!entityStore.containsEntity(base)) {
            entityStoreErrorMsg(base, "base");
        }
        if (!base.getInclude().contains(uInclude)) {
            inverseErrorMsg(base, "base");
        }

        UUseCase addition = uInclude.getAddition();
        if (!entityStore.containsEntity(addition)) {
            entityStoreErrorMsg(addition, "addition");
        }
        if (!addition.getAdditionInvs().contains(uInclude)) {
            inverseErrorMsg(addition, "addition");
        }
        super.validate();
    }
}
