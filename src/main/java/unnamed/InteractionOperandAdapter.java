package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionConstraint;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;

import com.fenralia.jude.api.inf.model.IInteractionOperand;

/**
 * プロジェクト API のインタラクションオペランド(IInteractionOperand)の実装です。<br>
 */
public class InteractionOperandAdapter extends NamedElementAdapter implements IInteractionOperand {

    public UInteractionOperand operand = null;

    public InteractionOperandAdapter(UInteractionOperand operand) {
        super(operand);
        this.operand = operand;
    }

    /**
     * The body of the guard constraint; an operand without a guard gives an empty string.
     * 
     * @see com.fenralia.jude.api.inf.model.IInteractionOperand#getGuard()
     */
    public String getGuard() {
        UInteractionConstraint guard = operand.getGuard();
        if (guard == null) {
            // An empty string rather than null, so callers need no null check.
            return "";
        }
        // With a guard present, each nested getBody must return non-null, or this throws
        // NullPointerException.
        return guard.getBody().getBody().getBody();
    }
}
