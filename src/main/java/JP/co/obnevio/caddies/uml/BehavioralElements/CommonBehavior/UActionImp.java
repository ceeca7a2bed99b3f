package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * An action with its type code, arguments and targets. The operation, signal and instantiation
 * fields are read directly by UCallActionImp, USendActionImp and UCreateActionImp. The inverse
 * references (message, state entry/exit/do activity, transition effect) are kept in step by the
 * callers.
 */
public class UActionImp extends UModelElementImp implements UAction {

    public static final long serialVersionUID = 7135276209812373315L;

    /**
     * 0 create, 1 call, 2 return, 3 send, 4 terminate, 5 uninterpreted, 6 destroy. A new action
     * is uninterpreted until a type is set: message actions always get their type from
     * SimpleAction, while the entry, exit, do and effect actions of states and transitions keep
     * free text.
     */
    public int actionType = 5;

    /**
     * A new action is synchronous until set otherwise.
     */
    public boolean asynchronous = false;

    public List actualArguments = new ArrayList(0);

    public UOperation operation = null;

    public USignal signal = null;

    public UClassifier instantiation = null;

    public UMessage message = null;

    public UState entryInv = null;

    public UState exitInv = null;

    public UState doActivityInv = null;

    public UTransition effectInv = null;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
        // Every setter marks the element changed. Writing the public fields directly skips that.
        setChanged();
    }

    public boolean isAsynchronous() {
        return asynchronous;
    }

    public void setAsynchronous(boolean asynchronous) {
        this.asynchronous = asynchronous;
        setChanged();
    }

    public List getActualArguments() {
        // The live list is returned, so changing it directly skips setChanged.
        return actualArguments;
    }

    public void addActualArgument(UArgument argument) {
        // Neither duplicates nor null are rejected; the argument is appended at the end.
        actualArguments.add(argument);
        setChanged();
    }

    public void removeAllActualArguments() {
        actualArguments.clear();
        setChanged();
    }

    public UOperation getOperation() {
        return operation;
    }

    public void setOperation(UOperation operation) {
        this.operation = operation;
        setChanged();
    }

    public USignal getSignal() {
        return signal;
    }

    public void setSignal(USignal signal) {
        this.signal = signal;
        setChanged();
    }

    public UClassifier getInstantiation() {
        return instantiation;
    }

    public void setInstantiation(UClassifier instantiation) {
        this.instantiation = instantiation;
        setChanged();
    }

    public UMessage getMessage() {
        return message;
    }

    public void setMessage(UMessage message) {
        this.message = message;
        setChanged();
    }

    public UState getEntryInv() {
        return entryInv;
    }

    public void setEntryInv(UState state) {
        entryInv = state;
        setChanged();
    }

    public UState getExitInv() {
        return exitInv;
    }

    public void setExitInv(UState state) {
        exitInv = state;
        setChanged();
    }

    public UState getDoActivityInv() {
        return doActivityInv;
    }

    public void setDoActivityInv(UState state) {
        doActivityInv = state;
        setChanged();
    }

    public UTransition getEffectInv() {
        return effectInv;
    }

    public void setEffectInv(UTransition transition) {
        effectInv = transition;
        setChanged();
    }

    /**
     * The operation, signal and instantiation use the same keys as UCallActionImp, USendActionImp
     * and UCreateActionImp, and like them are written only when non-null. The owner references
     * are written with a flag so restoreState can tell an explicit null apart from a missing
     * entry.
     */
    public void storeState(Hashtable map) {
        super.storeState(map);
        if (operation != null) {
            // These keys match the ones the call, send and create action classes use, so a
            // subclass writing the same key overwrites this entry.
            map.put("o7", operation);
        }
        if (signal != null) {
            map.put("s14", signal);
        }
        if (instantiation != null) {
            map.put("i10", instantiation);
        }
        // Type and asynchronous flag are always written, so restoreState always replaces them.
        map.put("actionType", Integer.valueOf(actionType));
        map.put("actionAsynchronous", Boolean.valueOf(asynchronous));
        if (actualArguments != null) {
            map.put("actionArguments", ColorParser.copyList(actualArguments));
        }
        // Each owner reference goes in with a flag. For example, a null message puts only
        // "actionMessageSet" = FALSE, and restoreState then sets message to null.
        putReference(map, "actionMessage", message);
        putReference(map, "actionEntryInv", entryInv);
        putReference(map, "actionExitInv", exitInv);
        putReference(map, "actionDoActivityInv", doActivityInv);
        putReference(map, "actionEffectInv", effectInv);
    }

    private static void putReference(Hashtable map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
            // The flag records that this reference was stored, so a later null can be told from a
            // key that was never written.
            map.put(key + "Set", Boolean.TRUE);
        } else {
            map.put(key + "Set", Boolean.FALSE);
        }
    }

    /**
     * Returns the stored reference, null when the flag says none was set, or the current value
     * when the table has no entry for the key.
     */
    private static Object getReference(Hashtable map, String key, Object current) {
        Object value = map.get(key);
        if (value != null) {
            return value;
        }
        // With no value and a FALSE flag, the result is null. With no flag at all, the current
        // value is kept.
        if (Boolean.FALSE.equals(map.get(key + "Set"))) {
            return null;
        }
        return current;
    }

    public void restoreState(Hashtable map) {
        // Operation, signal and instantiation are written only when non-null. An absent key leaves
        // the current value, so restoring never clears these three.
        UOperation operation_ = (UOperation) map.get("o7");
        if (operation_ != null) {
            operation = operation_;
        }
        USignal signal_ = (USignal) map.get("s14");
        if (signal_ != null) {
            signal = signal_;
        }
        UClassifier instantiation_ = (UClassifier) map.get("i10");
        if (instantiation_ != null) {
            instantiation = instantiation_;
        }
        Integer type_ = (Integer) map.get("actionType");
        if (type_ != null) {
            actionType = type_.intValue();
        }
        Boolean asynchronous_ = (Boolean) map.get("actionAsynchronous");
        if (asynchronous_ != null) {
            asynchronous = asynchronous_.booleanValue();
        }
        List arguments_ = (List) map.get("actionArguments");
        if (arguments_ != null) {
            // A missing key keeps the current argument list.
            actualArguments = ColorParser.copyList(arguments_);
        }
        message = (UMessage) getReference(map, "actionMessage", message);
        entryInv = (UState) getReference(map, "actionEntryInv", entryInv);
        exitInv = (UState) getReference(map, "actionExitInv", exitInv);
        doActivityInv = (UState) getReference(map, "actionDoActivityInv", doActivityInv);
        effectInv = (UTransition) getReference(map, "actionEffectInv", effectInv);
        super.restoreState(map);
    }

    /**
     * The clone has no arguments and no owner (message, state or transition); the caller attaches
     * it.
     */
    public Object clone() {
        UActionImp clone = (UActionImp) super.clone();
        // A fresh list means adding an argument to the clone does not change the original's list.
        clone.actualArguments = new ArrayList();
        // The owner links are cleared so the clone is not seen as belonging to the original's
        // message, state or transition.
        clone.message = null;
        clone.entryInv = null;
        clone.exitInv = null;
        clone.doActivityInv = null;
        clone.effectInv = null;
        return clone;
    }
}
