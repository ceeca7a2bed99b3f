/*
 * Makes sure each transition's guard belongs to the document: for every UTransition, a guard that
 * exists but is not contained in the document is added to it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Iterator;

import javax.swing.undo.StateEditable;

import unnamed.ModelDocument;

/**
 * ガードを修正するコマンド。
 */
public class CorrectGuardCommand extends CorrectModelCommand {

	private ModelDocument doc = null;

	/**
	 * ガードのチェックを行います。
	 */
	public void doCorrect() throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		doc = project.doc;
		SimpleUmlUtil.setEntityStore(doc);

		Iterator ents = doc.getAllElements().iterator();
		while (ents.hasNext()) {
			Object entity = ents.next();
			if (entity instanceof UTransition) {
				UTransition trns = (UTransition) entity;
				UGuard guard = trns.getGuard();
				ensureGuardOwned(guard);
			}
		}
	}

	/**
	 * A transition without a guard is skipped; containsEntity receives the guard as a
	 * StateEditable.
	 */
	private void ensureGuardOwned(UGuard guard) {
		if (guard != null && !doc.containsEntity((StateEditable)guard)) {
			doc.addEntity(guard);
		}
	}
}
