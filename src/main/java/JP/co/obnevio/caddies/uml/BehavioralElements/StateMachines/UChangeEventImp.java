/*
 * Change event that wraps one boolean expression and takes part in the element protocol of saving
 * and restoring through a state table, cloning, copying attributes and comparing them. Each method
 * calls the parent's version and then handles the expression. restoreState is the exception: it
 * reads the expression before the parent restores its own entries.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UBooleanExpression;

import java.util.Hashtable;

import unnamed.IconLoader;

public class UChangeEventImp extends UEventImp implements UChangeEvent {

    public UChangeEventImp() {
        super();
    }

    public static final long serialVersionUID = -877401692798495820L;

    public UBooleanExpression changeExpression;

    @Override
	public UBooleanExpression getChangeExpression() {
        return changeExpression;
    }

    @Override
	public void setChangeExpression(UBooleanExpression expression) {
        this.changeExpression = expression;
        setChanged();
    }

    @Override
	public void storeState(Hashtable table) {
        super.storeState(table);

        // Nothing is stored for a null expression, and restoreState then keeps whatever expression
        // the object already has.
        if (changeExpression != null) {
            table.put("c12", changeExpression);
        }
    }

    @Override
	public void restoreState(Hashtable table) {
        UBooleanExpression object = (UBooleanExpression)table.get("c12");
        if (object != null) {
            this.changeExpression = object;
        }
        super.restoreState(table);
    }

	public Object clone() {
        UChangeEventImp obj = (UChangeEventImp) super.clone();

        if (changeExpression != null) {
			obj.changeExpression = (UBooleanExpression)changeExpression.clone();
        }
        return obj;
    }

    public void copyAttributes(UElement element) {
        super.copyAttributes(element);
        UChangeEvent event = (UChangeEvent)element;
        // Copies the reference only; unlike clone, the expression object is shared with the source
        // element.
        changeExpression = event.getChangeExpression();
    }

    public boolean attributesEqual(UElement element) {
        // Equal only when the parent's attributes match and both expressions compare equal through
        // IconLoader.objectsEqual; the element must be a UChangeEvent or the cast fails.
        if (super.attributesEqual(element)) {
            UChangeEvent ce = (UChangeEvent)element;
            UBooleanExpression expression = ce.getChangeExpression();
            return IconLoader.objectsEqual(changeExpression, expression);
        } else {
            return false;
        }
    }
}
