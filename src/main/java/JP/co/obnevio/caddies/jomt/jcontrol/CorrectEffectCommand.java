/*
 * Makes sure each transition's effect action belongs to the document: every UTransition is
 * visited, and an effect that exists but is not contained in the document is added to it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Iterator;

import javax.swing.undo.StateEditable;

import unnamed.ModelDocument;

/**
 * 遷移のエフェクトを修正するコマンド。
 */
public class CorrectEffectCommand extends CorrectModelCommand {

	private ModelDocument doc = null;

	/**
	 * 遷移のエフェクトのチェックを行います。
	 * @control JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelCommand#doCorrect()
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
				UAction effect = trns.getEffect();
				ensureEffectOwned(effect);
			}
		}
	}

	/**
	 * A transition without an effect is skipped; containsEntity receives the action as a
	 * StateEditable.
	 */
	private void ensureEffectOwned(UAction effect) {
		if (effect != null && !doc.containsEntity((StateEditable)effect)) {
			doc.addEntity(effect);
		}
	}
}
