/*
 * A composite state that also points to a state machine, its submachine. The submachine is saved
 * into and read back from the state hashtable, together with a flag. It is appended to the XMI
 * subset list. It also picks the diagram to send on when survive-together elements are gathered.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class USubmachineStateImp extends UCompositeStateImp
		implements USubmachineState {
	
	public static final long serialVersionUID = 8473792130490978725L;
	public UStateMachine submachine = null;

	public USubmachineStateImp() {
	}

	public UStateMachine getSubmachine() {
		return submachine;
	}

	public void setSubmachine(UStateMachine machine) {
		submachine = machine;
		setChanged();
	}

	public void storeState(Hashtable hash) {
		super.storeState(hash);
		if (submachine != null) {
			// Hashtable rejects null values, so a missing submachine cannot be stored as such; the
			// i49 flag records FALSE instead so that restoreState can clear the field.
			hash.put("s9", submachine);
			hash.put("i49", Boolean.TRUE);
		} else {
			hash.put("i49", Boolean.FALSE);
		}
	}

	public void restoreState(Hashtable hash) {
		Object storedSubmachine = hash.get("s9");
		if (storedSubmachine != null)
			submachine = (UStateMachine) storedSubmachine;

		Object hasSubmachine = hash.get("i49");
		// Only an explicit FALSE clears the field; if i49 is absent, whatever s9 set or the field
		// already held is kept.
		if (hasSubmachine != null && !((Boolean) hasSubmachine).booleanValue()) {
			submachine = null;
		}
		super.restoreState(hash);
	}

	public Object clone() {
		USubmachineStateImp imp = (USubmachineStateImp) super.clone();
		return imp;
	}

	public List getXMISubset() {
		List result = super.getXMISubset();
		result.add(submachine);
		return result;
	}

	/**
	 * Fills and returns the caller's showElements list; the value returned by the super call is
	 * not used.
	 */
	public List getSurviveTogetherElements(
		boolean boolOfChangeCP,
		List showElements) {

		super.getSurviveTogetherElements(boolOfChangeCP, showElements);

		List missingElements = new ArrayList();
		// When boolOfChangeCP is true the submachine's diagram is chosen, else the diagram of the
		// first presentation, if there is one.
		if (boolOfChangeCP) {
			if (submachine != null) {
				missingElements.add(submachine.getDiagram());
			}
		} else if (!presentation.isEmpty()) {
			IUPresentation ipres = (IUPresentation) presentation.get(0);
			missingElements.add(ipres.getDiagram());
		}

		addSubElementsIntoSurviveTogetherElements(
			boolOfChangeCP,
			showElements,
			missingElements);

		return showElements;
	}
	
}
