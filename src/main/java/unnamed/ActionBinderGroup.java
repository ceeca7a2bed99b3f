/*
 * Keeps a list of action property binders and, on each property change event it receives, lets
 * every binder that accepts the event resynchronize its enabled state. Binders are added one at a
 * time or as a pair built from the same target, property name and actions.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

/**
 * アクションハンドラ結合グループです。
 */
public class ActionBinderGroup implements PropertyChangeListener {

    /**
     * Holds ActionPropertyBinder instances only, because propertyChange casts each element to that
     * type.
     */
    private List handlers = new ArrayList();

    /**
     * アクションハンドラを追加します。
     */
    public void addHandler(ActionPropertyBinder handler) {
        handlers.add(handler);
    }

    /**
     * 2つのアクションハンドラを追加します。
     */
    public void addActionHandlers(Object target, String propertyName, Action[] actions, boolean fireEvenIgnored) {
        // The two binders get opposite third arguments; the fifth argument matches the third when
        // fireEvenIgnored is true and is its opposite otherwise.
        if (fireEvenIgnored) {
            addHandler(new ActionPropertyBinder(target, propertyName, true, actions, true));
            addHandler(new ActionPropertyBinder(target, propertyName, false, actions, false));
        } else {
            addHandler(new ActionPropertyBinder(target, propertyName, true, actions, false));
            addHandler(new ActionPropertyBinder(target, propertyName, false, actions, true));
        }
    }

    /**
     * このオブジェクトを監視者として登録されているイベントソースのイベント通知を受け取ります。
     */
    public void propertyChange(PropertyChangeEvent event) {
        Iterator itor = handlers.iterator();
        while (itor.hasNext()) {
            ActionPropertyBinder handler = (ActionPropertyBinder)itor.next();
            if(handler.accepts(event)) {
                handler.syncEnabled();
            }
        }
    }
}
