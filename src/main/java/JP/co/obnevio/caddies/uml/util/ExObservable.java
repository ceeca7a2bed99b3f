package JP.co.obnevio.caddies.uml.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.ColorParser;

/**
 * このクラスは、Observableクラスの代わりに使用します。<br>
 * 
 */
public class ExObservable extends Observable implements
        IExObservable {

    /** serialVersionUID */
    public static final long serialVersionUID = -4030011647484958863L;

    /**
     * 変更されているかどうかを示します。<br>
     */
    public boolean ex_changed = false;

    /**
     * 観測者の集合です。<br>
     */
    public transient List ex_obs = null;

    /**
     * This field is static, so one propagator receives the setChanged calls of every ExObservable.
     */
    public static ChangesPropagator changesPropagator = null;

    /**
     * Adds an observer to the set of observers for this object, provided that it
     * is not the same as some observer already in the set. The order in which
     * notifications will be delivered to multiple observers is not specified.
     * See the class comment.
     * 
     * @param o
     *            an observer to be added.
     */
    public synchronized void addObserver(Observer o) {
        // The list is created lazily. Null means no observer has been added, so notifyObservers
        // sends nothing.
        if (ex_obs == null) {
            setChanged();
            ex_obs = new ArrayList(1);
        }
        // Duplicates are detected with List.contains, that is by equals. Adding an observer also
        // counts as a change.
        if (!ex_obs.contains(o)) {
            setChanged();
            ex_obs.add(o);
        }
    }

    /**
     * Deletes an observer from the set of observers of this object. Passing
     * null to this method will have no effect.
     * 
     * @param o
     *            the observer to be deleted.
     */
    public synchronized void deleteObserver(Observer o) {
        // Marks the object changed even when o was not registered.
        if (ex_obs != null) {
            setChanged();
            ex_obs.remove(o);
        }
    }

    /**
     * If this object has changed, as indicated by the hasChanged method, then
     * notify all of its observers and then call the clearChanged method to
     * indicate that this object has no longer changed. Each observer has its
     * update method called with two arguments: this observable object and null.
     * In other words, this method is equivalent to: notifyObservers(null)
     */
    public void notifyObservers() {
        notifyObservers(null);
    }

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
    public void notifyObservers(Object arg) {

        /*
         * a temporary array buffer, used as a snapshot of the state of current
         * Observers.
         */
        Object[] arrLocal;

        // This check runs without the lock. With no list, the changed flag stays set.
        if (ex_obs == null)
            return;

        synchronized (this) {
            /*
             * We don't want the Observer doing callbacks into arbitrary code
             * while holding its own Monitor. The code where we extract each
             * Observable from the list and store the state of the Observer
             * needs synchronization, but notifying observers does not (should
             * not). The worst result of any potential race-condition here is
             * that: 1) a newly-added Observer will miss a notification in
             * progress 2) a recently unregistered Observer will be wrongly
             * notified when it doesn't care
             */
            if (!ex_changed)
                return;
            // A snapshot is taken under the lock, so observers can add or remove observers while
            // being notified.
            arrLocal = ex_obs.toArray();
            ex_changed = false;
        }

        // Observers are called outside the lock in reverse order of registration, last added
        // first.
        for (int i = arrLocal.length - 1; i >= 0; i--)
            ((Observer) arrLocal[i]).update(this, arg);
    }

    /**
     * Clears the observer list so that this object no longer has any observers.
     */
    public synchronized void deleteObservers() {
        if (ex_obs != null) {
            setChanged();
            ex_obs.clear();
        }
    }

    /**
     * Marks this Observable object as having been changed; the hasChanged
     * method will now return true.
     */
    public synchronized void setChanged() {
        ex_changed = true;

        // The propagator is called while this object's monitor is held.
        if (null != changesPropagator)
            changesPropagator.setChanged(this);
    }

    /**
     * Indicates that this object has no longer changed, or that it has already
     * notified all of its observers of its most recent change, so that the
     * hasChanged method will now return false. This method is called
     * automatically by the notifyObservers methods.
     * 
     */
    public synchronized void clearChanged() {
        ex_changed = false;
    }

    /**
     * Tests if this object has changed.
     * 
     * @return true if and only if the setChanged method has been called more
     *         recently than the clearChanged method on this object;
     *         false otherwise.
     * @see java.util.Observable#clearChanged()
     * @see java.util.Observable#setChanged()
     */
    public synchronized boolean hasChanged() {
        return ex_changed;
    }

    /**
     * Returns the number of observers of this Observable object.
     * 
     * @return the number of observers of this object.
     */
    public synchronized int countObservers() {
        if (ex_obs == null)
            return 0;
        return ex_obs.size();
    }

    /**
     * 通知先のオブジェクト群を返します。<br>
     * 
     * @return 通知先のオブジェクト群
     */
    public List getObservers() {
        // Returns the live list, not a copy, and it may be null.
        return ex_obs;
    }

    /**
     * Create state data.
     */
    public void storeState(Hashtable h) {
        if (ex_obs != null) {
            // A copy is stored so that later edits to ex_obs do not change the saved undo state.
            h.put("ex_obs", ColorParser.copyList(ex_obs));
        }
    }

    /**
     * <p>
     * ObservableName:java.util.Observable
     * </p>
     * <p>
     * Description:状態データを復旧します
     * </p>
     * 
     */
    public void restoreState(Hashtable h) {
        List rep = null;

        Object obj = h.get("ex_obs");
        // A missing entry leaves the current observers untouched. A present one replaces them with
        // a copy.
        if (null != obj) {
            setChanged();
            rep = (List) obj;
            ex_obs = ColorParser.copyList(rep);
        }
    }

    /**
     * Observer はオーバーライドしたシリアル化可能なものてなければ、シリアル化することができない。 この対策用にオーバーライドし、シリアル化可能なものだけ出力する。
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        if (out instanceof ExObservableOutputStream) {
            ((ExObservableOutputStream) out).flushPending();
        }
        // 通常処理
        out.defaultWriteObject();
        // ex_obs is transient, so observers are written by hand after the default fields. Only
        // Serializable ones are written, followed by a null marker.
        if (ex_obs != null) {
            for (int i = 0; i < ex_obs.size(); i++) {
                Object o = ex_obs.get(i);
                if (o instanceof Serializable) {
                    out.writeObject(o);
                }
            }
        }
        out.writeObject(null); // 終端マーク

    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException,
            IOException {
        in.defaultReadObject();
        // nullが来るまで読み出し
        Object obj;
        // Reads observers until the null marker written by writeObject. Each one goes through
        // addObserver, which also marks the object changed.
        while (null != (obj = in.readObject())) {
            addObserver((Observer) obj);
        }
    }

    /**
     * 複製を生成して返します。<br>
     * 
     * @return 複製
     */
    public Object clone() {
        ExObservable cloned = null;
        try {
            // super.clone copies fields shallowly. The observer list is copied so the clone does
            // not share it with the original.
            cloned = (ExObservable) super.clone();
            if (ex_obs != null)
                cloned.ex_obs = ColorParser.copyList(ex_obs);
        } catch (CloneNotSupportedException e) {
            // Unreachable, because the class is Cloneable through IExObservable.
            throw new InternalError();
        }
        return cloned;
    }

    /**
     * 状態の通知を受け取るオブジェクトを設定します。<br>
     * 
     * @param changesPropagator
     *            状態の通知を受け取るオブジェクト
     */
    public static void setChangesPropagator(ChangesPropagator changesPropagator) {
        ExObservable.changesPropagator = changesPropagator;
    }

    /**
     * 通知先のオブジェクト群を返します。<br>
     * 
     * @return 通知先のオブジェクト群
     */
    public List getEx_obs() {
        return ex_obs;
    }

    /**
     * 通知先のオブジェクト群を設定します。<br>
     * 
     * @param ex_obs
     *            通知先のオブジェクト群
     */
    public void setEx_obs(List ex_obs) {
        this.ex_obs = ex_obs;
    }

}
