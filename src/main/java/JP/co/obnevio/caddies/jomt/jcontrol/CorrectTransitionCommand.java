/*
 * Makes sure the guard, effect and trigger of every transition in the document are themselves
 * registered as entities of that document. doCorrect stores the document in a field before the
 * loop starts, because the helper reads it from there.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.ModelDocument;

public class CorrectTransitionCommand extends CorrectModelCommand {
	private ModelDocument doc = null;
	
	@Override
	public void doCorrect() throws IllegalModelTypeException{
		if(project == null){
			return;
		}
		doc = project.doc;
		SimpleUmlUtil.setEntityStore(doc);
		for(Object o : doc.getAllElements()){
			if(o instanceof UTransition){
				removeUnreferenced(((UTransition)o).getGuard());
				removeUnreferenced(((UTransition)o).getEffect());
				removeUnreferenced(((UTransition)o).getTrigger());
			}
		}
	}
	
	/**
	 * Null parts are skipped, and an element already in the document is not added a second time.
	 */
	private void removeUnreferenced(UElement element){
		if(element != null){
			if(!doc.containsEntity(element)){
				doc.addEntity(element);
			}
		}
	}
}
