/*
 * Wraps one UGuard, held in uGuard, and creates new guards in the entity store. Its validation
 * runs an expression check before the superclass checks.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuardImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import unnamed.EntityStore;

/**
 * Guard についてデータストアを検索するクラスです。
 * 
 * 
 */
public class SimpleGuard extends SimpleModelElement {

    /** Guard */
    private UGuard uGuard;

    public SimpleGuard() {
        super();
    }

    /**
     * @param es エンティティストア
     */
    public SimpleGuard(EntityStore es) {
        super(es);
    }

    /**
     * @param es エンティティストア
     * @param ug Guard
     */
    public SimpleGuard(EntityStore es, UGuard ug) {
        super(es);
        setElement(ug);
    }

    /**
     * Guard を作成します。
     * 
     * @return 中身が空のGuard
     */
    public UGuard createGuard() {
        // The new guard is added to the store and then becomes this wrapper's element; it is
        // returned with no contents set.
        UGuard ug = new UGuardImp();
        entityStore.addEntity(ug);
        setElement(ug);
        return ug;
    }

    /**
     * Stores e in uGuard only when it is a UGuard or null; other elements still reach the
     * superclass.
     */
    public void setElement(UElement e) {
        if (e instanceof UGuard || e == null) {
            uGuard = (UGuard) e;
        }
        super.setElement(e);
    }

    @Override
    public void validate() {
        validateExpression();
        super.validate();
    }

    private void validateExpression() {
        // TODO Guard の Expression を検査
    }
}
