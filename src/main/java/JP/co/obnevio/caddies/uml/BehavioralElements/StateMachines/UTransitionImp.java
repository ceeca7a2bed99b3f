package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.Hashtable;

/**
 * 遷移の実装クラスを定義します。<br>
 * 起点と終点の状態、ガード、エフェクト、トリガーと、遷移を持つ状態マシンまたは内部遷移を持つ状態を
 * 保持します。逆方向の参照は呼び出し側が合わせます。
 */
public class UTransitionImp extends UModelElementImp implements UTransition {

    public static final long serialVersionUID = 4068294035619275217L;

    public UStateVertex source = null;

    public UStateVertex target = null;

    public UGuard guard = null;

    public UAction effect = null;

    public UEvent trigger = null;

    /**
     * The state machine that owns this transition. internalTransitionInv is used instead when the
     * transition is internal to a state.
     */
    public UStateMachine transitionsInv = null;

    public UState internalTransitionInv = null;

    /**
     * Only this field changes here. The vertex's own transition lists are kept in step by the
     * caller.
     */
    public void setSource(UStateVertex source) {
        this.source = source;
        setChanged();
    }

    public UStateVertex getSource() {
        return source;
    }

    public void setTarget(UStateVertex target) {
        this.target = target;
        setChanged();
    }

    public UStateVertex getTarget() {
        return target;
    }

    public void setGuard(UGuard guard) {
        this.guard = guard;
        setChanged();
    }

    public UGuard getGuard() {
        return guard;
    }

    public void setEffect(UAction effect) {
        this.effect = effect;
        setChanged();
    }

    public UAction getEffect() {
        return effect;
    }

    public void setTrigger(UEvent event) {
        this.trigger = event;
        setChanged();
    }

    public UEvent getTrigger() {
        return trigger;
    }

    public void setTransitionsInv(UStateMachine machine) {
        this.transitionsInv = machine;
        setChanged();
    }

    public UStateMachine getTransitionsInv() {
        return transitionsInv;
    }

    public void setInternalTransitionInv(UState state) {
        this.internalTransitionInv = state;
        setChanged();
    }

    public UState getInternalTransitionInv() {
        return internalTransitionInv;
    }

    /**
     * A transition may have no name: its label is built from its trigger, guard and effect.
     */
    public void ensureNoName() {
    }

    /**
     * 状態をハッシュテーブルへ書き込みます。<br>
     * Each reference is written with a flag so restoreState can tell an explicit null apart from
     * a missing entry.
     */
    public void storeState(Hashtable table) {
        super.storeState(table);
        // Every reference is written with a flag. For example, a null trigger puts only
        // "transitionTriggerSet" = FALSE.
        putReference(table, "transitionSource", source);
        putReference(table, "transitionTarget", target);
        putReference(table, "transitionGuard", guard);
        putReference(table, "transitionEffect", effect);
        putReference(table, "transitionTrigger", trigger);
        putReference(table, "transitionTransitionsInv", transitionsInv);
        putReference(table, "transitionInternalTransitionInv", internalTransitionInv);
    }

    private static void putReference(Hashtable table, String key, Object value) {
        if (value != null) {
            table.put(key, value);
            table.put(key + "Set", Boolean.TRUE);
        } else {
            table.put(key + "Set", Boolean.FALSE);
        }
    }

    /**
     * Returns the stored reference, null when the flag says none was set, or the current value
     * when the table has no entry for the key.
     */
    private static Object getReference(Hashtable table, String key, Object current) {
        Object value = table.get(key);
        if (value != null) {
            return value;
        }
        // A missing value with a FALSE flag means null. If the flag is missing as well, the
        // current value is kept.
        if (Boolean.FALSE.equals(table.get(key + "Set"))) {
            return null;
        }
        return current;
    }

    /**
     * 状態をハッシュテーブルから読み込みます。
     */
    public void restoreState(Hashtable table) {
        // Each field is restored through getReference, so a table written without flags leaves the
        // current references in place.
        source = (UStateVertex) getReference(table, "transitionSource", source);
        target = (UStateVertex) getReference(table, "transitionTarget", target);
        guard = (UGuard) getReference(table, "transitionGuard", guard);
        effect = (UAction) getReference(table, "transitionEffect", effect);
        trigger = (UEvent) getReference(table, "transitionTrigger", trigger);
        transitionsInv = (UStateMachine) getReference(table, "transitionTransitionsInv", transitionsInv);
        internalTransitionInv = (UState) getReference(table, "transitionInternalTransitionInv", internalTransitionInv);
        // This class's fields are set before the superclass restores its own.
        super.restoreState(table);
    }
}
