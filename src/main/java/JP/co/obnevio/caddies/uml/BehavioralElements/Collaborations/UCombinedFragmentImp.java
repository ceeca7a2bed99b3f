package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * A combined fragment with its operator, operands and gates. Callers keep the inverse references
 * (operand enclosing fragment, gate combined fragment) in step. Every mutator calls setChanged.
 */
public class UCombinedFragmentImp
    extends UInteractionFragmentImp
    implements UCombinedFragment {

    public static final long serialVersionUID = -4012683476219856620L;

    private UInteractionOperator operator = null;

    private List operands = new ArrayList(0);

    private List cfragmentGates = new ArrayList(0);

    /**
     * A combined fragment may have no name: it is made unnamed and shows its operator.
     */
    public void ensureNoName() {
    }

    /**
     * getter
     *
     * @return UInteractionOperator
     */
    public UInteractionOperator getOperator() {
        return operator;
    }

    /**
     * setter
     *
     * @param value UInteractionOperator
     */
    public void setOperator(UInteractionOperator value) {
        setChanged();
        operator = value;
    }

    /**
     * getter
     *
     * @return List | UInteractionOperand[]
     */
    public List getOperands() {
        // The live list is returned, so changing it directly skips setChanged.
        return operands;
    }

    /**
     * setter
     *
     * @param value UInteractionOperand
     */
    public void addOperand(UInteractionOperand value) {
        setChanged();
        operands.add(value);
    }

    /**
     * setter
     *
     * @param value UInteractionOperand
     */
    public void removeOperand(UInteractionOperand value) {
        setChanged();
        operands.remove(value);
    }

    /**
     * getter
     *
     * @return List | UGate[]
     */
    public List getAllCfragmentGates() {
        return cfragmentGates;
    }

    /**
     * setter
     *
     * @param value UGate
     */
    public void addCfragmentGate(UGate value) {
        setChanged();
        cfragmentGates.add(value);
    }

    /**
     * setter
     *
     * @param value UGate
     */
    public void removeCfragmentGate(UGate value) {
        setChanged();
        cfragmentGates.remove(value);
    }

    /**
     * Store the state of this object in the table
     *
     * @param elem Hashtable
     */
    public void storeState(Hashtable elem) {
        // The operator is written only when set; restoreState keeps the current one otherwise.
        if (operator != null) {
            elem.put("combinedFragmentOperator", operator);
        }
        // The field starts non-null and clone replaces it with a new list, so on those paths the
        // key is written.
        if (operands != null) {
            elem.put("combinedFragmentOperands", ColorParser.copyList(operands));
        }
        if (cfragmentGates != null) {
            elem.put("combinedFragmentGates", ColorParser.copyList(cfragmentGates));
        }
        super.storeState(elem);
    }

    /**
     * Restore the state of this object from the table
     *
     * @param elem Hashtable
     */
    public void restoreState(Hashtable elem) {
        UInteractionOperator operator_ = null;
        // A missing operator key keeps the current operator, so a table taken while the operator
        // was null does not clear it.
        if ((operator_ = (UInteractionOperator) elem.get("combinedFragmentOperator")) != null) {
            operator = operator_;
        }
        List list_ = null;
        // A missing list key leaves the current list in place.
        if ((list_ = (List) elem.get("combinedFragmentOperands")) != null) {
            operands = ColorParser.copyList(list_);
        }
        if ((list_ = (List) elem.get("combinedFragmentGates")) != null) {
            cfragmentGates = ColorParser.copyList(list_);
        }
        // The superclass is restored after this class's fields.
        super.restoreState(elem);
    }

    /**
     * Clones this object with empty operand and gate lists
     *
     * @return Object
     */
    public Object clone() {
        // The operator stays as super.clone left it; only the operand and gate lists start empty.
        UCombinedFragmentImp ret = (UCombinedFragmentImp) super.clone();
        ret.operands = new ArrayList();
        ret.cfragmentGates = new ArrayList();
        return ret;
    }
}
