package JP.co.obnevio.caddies.uml.util;

import java.io.Serializable;
import java.util.List;
import java.util.Observer;

import javax.swing.undo.StateEditable;

/**
 * This type combines Swing's StateEditable undo hooks (storeState and restoreState) with Cloneable
 * and Serializable. It lets an observable take part in undo, be copied and be serialized. It
 * declares the Observable-style methods so callers can use them without depending on
 * java.util.Observable. ExObservable shows that the observer list may be transient and written by
 * hand.
 */
public interface IExObservable extends StateEditable,
        Cloneable, Serializable {

    /**
     * Adds an observer to the set of observers for this object, provided that it
     * is not the same as some observer already in the set. The order in which
     * notifications will be delivered to multiple observers is not specified.
     * 
     * @param o
     *            an observer to be added.
     */
    public abstract void addObserver(Observer o);

    /**
     * Deletes an observer from the set of observers of this object. Passing
     * null to this method will have no effect.
     * 
     * @param o
     *            the observer to be deleted.
     */
    public abstract void deleteObserver(Observer o);

    /**
     * If this object has changed, as indicated by the hasChanged method, then
     * notify all of its observers and then call the clearChanged method to
     * indicate that this object has no longer changed. Each observer has its
     * update method called with two arguments: this observable object and null.
     * In other words, this method is equivalent to: notifyObservers(null)
     */
    public abstract void notifyObservers();

    /**
     * If this object has changed, as indicated by the hasChanged method, then
     * notify all of its observers and then call the clearChanged method to
     * indicate that this object has no longer changed. Each observer has its
     * update method called with two arguments: this observable object and the
     * arg argument.
     * 
     * @param arg
     *            any object.
     */
    public abstract void notifyObservers(Object arg);

    /**
     * Clears the observer list so that this object no longer has any observers.
     */
    public abstract void deleteObservers();

    /**
     * Marks this Observable object as having been changed; the hasChanged
     * method will now return true.
     */
    public abstract void setChanged();

    /**
     * Tests if this object has changed.
     * 
     * @return <code>true</code> if and only if the setChanged method has been
     *         called more recently than the clearChanged method on this object;
     *         <code>false</code> otherwise.
     * @see java.util.Observable#clearChanged()
     * @see java.util.Observable#setChanged()
     */
    public abstract boolean hasChanged();

    /**
     * Returns the number of observers of this <tt>Observable</tt> object.
     * 
     * @return the number of observers of this object.
     */
    public abstract int countObservers();

    /**
     * 通知先のオブジェクト群を返します。<br>
     * 
     * @return 通知先のオブジェクト群
     */
    public abstract List getObservers();

    /**
     * 複製を生成して返します。<br>
     * 
     * @return 複製
     */
    public abstract Object clone();

}
