/*
 * Guard element holding a single boolean expression, which it saves to and restores from a state
 * table, copies, compares and clones. Guards are excluded from search, copy their names and never
 * report equivalence.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UBooleanExpression;

import java.util.Hashtable;

import unnamed.IconLoader;

public class UGuardImp extends UModelElementImp implements UGuard {

    public UGuardImp() {
        super();
    }

    public static final long serialVersionUID = -970871892479305563L;

    public UBooleanExpression expression = null;

    @Override
	public void setExpression(UBooleanExpression expression) {
        this.expression = expression;
        setChanged();
    }

    @Override
	public UBooleanExpression getExpression() {
        return expression;
    }

    @Override
	public void storeState(Hashtable table) {
        super.storeState(table);
        // A null expression writes no entry, and restoreState then leaves the current expression
        // unchanged rather than clearing it.
        if (expression != null) {
            table.put("e6", expression);
        }
    }

    @Override
	public void restoreState(Hashtable table) {
        UBooleanExpression object = (UBooleanExpression)table.get("e6");
        if (object != null) {
            this.expression = object;
        }
        super.restoreState(table);
    }

    public void copyAttributes(UElement element) {
        super.copyAttributes(element);
        UGuard object = (UGuard)element;
        // Shares the source's expression reference, whereas clone gives the copy the result of
        // expression.clone().
        expression = object.getExpression();
    }

    public boolean attributesEqual(UElement element) {
        if (super.attributesEqual(element)) {
            // Three conditions must all hold: the parent's attributes are equal, the visibility is
            // equal, and the expressions are equal by IconLoader.objectsEqual.
            if (!visibilityEqual((UModelElement)element)) {
                return false;
            }
            UGuard object = (UGuard)element;
            return (IconLoader.objectsEqual(expression, object.getExpression()));
        } else {
            return false;
        }
    }

	public Object clone() {
        UGuardImp cloned = (UGuardImp) super.clone();
        if (expression != null) {
			cloned.expression = (UBooleanExpression)expression.clone();
        }
        return cloned;
    }

    @Override
	public boolean isSearchable() {
        return false;
    }

    @Override
	public boolean isNameCopied() {
        return true;
    }

    @Override
   public boolean equivalent(UElement element) {
        // Always false, so no two guards count as equivalent.
        return false;
    }

}
