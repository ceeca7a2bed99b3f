/*
 * Repairs constraints and their ties to model elements in one pass over a snapshot of the
 * document's elements. Each non-constraint element drops any constraint that does not list it
 * among its constrained elements. A constraint with no constrained elements is removed, and one
 * with exactly two is left alone. Any other constraint moves into its first constrained element's
 * namespace when its ownership record is missing from the document or its namespace differs.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.List;

import unnamed.ModelDocument;

/**
 * 制約のモデル修正コマンド。
 */
public class CorrectModelForConstraintCommand extends CorrectModelCommand {

	private ModelDocument doc;

	/**
	 * 各制約をチェックし、不必要な制約は削除し、所有しなければならない制約はモデルに追加します。
	 * @control JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelCommand#doCorrect()
	 */
	public void doCorrect() throws IllegalModelTypeException {
		doc = project.doc;

		Object[] objs = doc.getAllElements().toArray();
		for(int i = 0; i < objs.length; i++) {
			Object entity = objs[i];
			if (entity instanceof UConstraint) {
				UConstraint c = (UConstraint) entity;
				checkConstraint(c);
			} else if (entity instanceof UModelElement) {
				UModelElement elem = (UModelElement) entity;
				removeForeignConstraints(elem);
			}
		}
	}

	private void removeForeignConstraints(UModelElement elem) {

		// Copied to an array so the loop is not disturbed if removeConstraint changes the
		// element's list.
		Object[] objs = elem.getConstraints().toArray();
		for(int i = 0; i < objs.length; i++) {
			UConstraint c = (UConstraint) objs[i];
			List elems = c.getConstrainedElements();
			if (!elems.contains(elem)) {
				elem.removeConstraint(c);
			}
		}
	}

	private void checkConstraint(UConstraint c) {
		List elems = c.getConstrainedElements();
		if (elems.isEmpty()) {
			this.removeElement((UElement) c);
			return;
		}
		// Example: a constraint on [A, B] returns here unchanged, while one on [A] or [A, B, C]
		// takes A as its owner.
		if (elems.size() == 2) { // two constrained elements: left as is
			return;
		}
		UModelElement owner = (UModelElement)elems.get(0);
		UElementOwnership own = c.getNamespaceOwnership();
		if (own != null && !doc.containsEntity(own)) {
			setConstraintNamespace(c, owner);
		}
		UNamespace ns1 = getNamespaceOf(owner);
		if (ns1 != null) {
			if (c.getNamespace() != ns1) {
				setConstraintNamespace(c, owner);
			}
		}
	}

	private void setConstraintNamespace(UConstraint c, UModelElement owner) {
		UNamespace ns = getNamespaceOf(owner);
		SimpleModelElement smc = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(
                                                            c);
		smc.setNamespace(ns, c);
	}

	/**
	 * A message's namespace is the context of its interaction when it has one, and its own
	 * namespace otherwise.
	 */
	private UNamespace getNamespaceOf(UModelElement elem) {
		if (elem instanceof UMessage) {
			UMessage msg = (UMessage) elem;
			if (msg.getInteraction() != null) {
				return msg.getInteraction().getContext();
			} else {
				return elem.getNamespace();
			}
		} else {
			return elem.getNamespace();
		}
	}
}
