/*
 * Adapts a UCombinedFragment to the ICombinedFragment interface: the operands are wrapped through
 * the shared ElementWrapperFactory and returned as an array, and each of the twelve is* tests
 * compares the fragment's current operator with one UInteractionOperator constant.
 */
package unnamed;

import java.util.List;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperator;

import com.fenralia.jude.api.inf.model.ICombinedFragment;
import com.fenralia.jude.api.inf.model.IInteractionOperand;

public class CombinedFragment extends NamedElementAdapter
		implements ICombinedFragment {

	/**
	 * The same object is handed to the superclass constructor, so both adapters read one
	 * underlying fragment.
	 */
	public UCombinedFragment combinedFragment;

	public CombinedFragment(UCombinedFragment combinedFragment) {
		super(combinedFragment);
		this.combinedFragment = combinedFragment;
	}

	/**
	 * Wraps the fragment's operand list; toArray with a zero-length array lets the list size the
	 * result, and every wrapped element must be an IInteractionOperand for the array store to
	 * succeed.
	 */
	public IInteractionOperand[] getInteractionOperands() {
		List uOperands = combinedFragment.getOperands();
		List retList = ElementWrapperFactory.getInstance().wrapList(uOperands);
		return (IInteractionOperand[]) retList.toArray(new IInteractionOperand[0]);
	}

	/**
	 * The constant is the receiver of equals, so a null operator yields false rather than an
	 * exception; the other tests follow the same pattern.
	 */
	public boolean isAlt() {
		return UInteractionOperator.ALT.equals(combinedFragment.getOperator());
	}

	public boolean isAssert() {
		return UInteractionOperator.ASSERT.equals(combinedFragment.getOperator());
	}

	public boolean isBreak() {
		return UInteractionOperator.BREAK.equals(combinedFragment.getOperator());
	}

	public boolean isConsider() {
		return UInteractionOperator.CONSIDER.equals(combinedFragment.getOperator());
	}

	public boolean isCritical() {
		return UInteractionOperator.CRITICAL.equals(combinedFragment.getOperator());
	}

	public boolean isIgnore() {
		return UInteractionOperator.IGNORE.equals(combinedFragment.getOperator());
	}

	public boolean isLoop() {
		return UInteractionOperator.LOOP.equals(combinedFragment.getOperator());
	}

	public boolean isNeg() {
		return UInteractionOperator.NEG.equals(combinedFragment.getOperator());
	}

	public boolean isOpt() {
		return UInteractionOperator.OPT.equals(combinedFragment.getOperator());
	}

	public boolean isPar() {
		return UInteractionOperator.PAR.equals(combinedFragment.getOperator());
	}

	public boolean isSeq() {
		return UInteractionOperator.SEQ.equals(combinedFragment.getOperator());
	}

	public boolean isStrict() {
		return UInteractionOperator.STRICT.equals(combinedFragment.getOperator());
	}
}
