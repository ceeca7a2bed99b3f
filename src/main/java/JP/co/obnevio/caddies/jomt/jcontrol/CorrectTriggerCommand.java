/*
 * Registers the trigger event of every transition in the document as a document entity when it is
 * missing. The document is kept in a field, set by doCorrect, for the helper to use.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UEvent;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import javax.swing.undo.StateEditable;

import unnamed.ModelDocument;

public class CorrectTriggerCommand extends CorrectModelCommand {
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
				removeUnreferencedTrigger(((UTransition)o).getTrigger());
			}
		}
	}
	
	private void removeUnreferencedTrigger(UEvent event){
		// The event is cast to StateEditable for the containment check, and a null trigger is
		// skipped.
		if(event != null && !doc.containsEntity((StateEditable)event)){
			doc.addEntity(event);
		}
	}
}
