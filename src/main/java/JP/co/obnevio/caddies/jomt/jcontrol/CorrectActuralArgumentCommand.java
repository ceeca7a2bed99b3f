/*
 * Gives every message action its own actual-argument objects. Arguments are recorded by id across
 * all messages in the document. When an id has already been seen, the argument is replaced in its
 * list by a clone that is added to the document. The first action met with a given id keeps the
 * original object.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ModelDocument;

/**
 * 実引数のリファレンスを修正するコマンド。
 */
public class CorrectActuralArgumentCommand extends CorrectModelCommand {

	/**
	 * Maps each id to the first argument seen with it; it lives as long as this command instance,
	 * so it spans every message in one doCorrect run.
	 */
	private Map argumentsById = new HashMap();
	private ModelDocument doc = null;

	/**
	 * 実引数のチェックを行います。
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
			if (entity instanceof UMessage) {
				UMessage msg = (UMessage) entity;
				UAction action = msg.getAction();
				fixDuplicateArguments(action);
			}
		}
	}

	private void fixDuplicateArguments(UAction action) {
		List args = action.getActualArguments();
		for (int i = 0; i < args.size(); i++) {
			UArgument argument = (UArgument) args.get(i);
			String id = argument.getId();
			if (argumentsById.containsKey(id)) {
				UArgument copy = (UArgument) argument.clone();
				doc.addEntity(copy);
				// Removing and re-adding at the same index keeps argument order, so [a, b] with b
				// already seen becomes [a, b'].
				args.remove(i);
				args.add(i, copy);
			} else {
				argumentsById.put(id, argument);
			}
		}
	}
}
