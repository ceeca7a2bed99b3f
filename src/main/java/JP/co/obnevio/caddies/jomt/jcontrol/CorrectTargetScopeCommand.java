/*
 * Gives every structural feature in the document whose target scope is null the instance scope,
 * leaving features that already have a scope unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.ModelDocument;

public class CorrectTargetScopeCommand extends CorrectModelCommand {

	@Override
	public void doCorrect() throws IllegalModelTypeException{
		if(project == null){
			return;
		}
		ModelDocument doc = project.doc;
		SimpleUmlUtil.setEntityStore(doc);
		for(Object o : doc.getAllElements()){
			if(o instanceof UStructuralFeature){
				setDefaultTargetScope((UStructuralFeature)o);
			}
		}
	}
	
	/**
	 * Only a null scope is replaced, so running the command again changes nothing further.
	 */
	private void setDefaultTargetScope(UStructuralFeature model){
		if(null == model.getTargetScope()){
			model.setTargetScope(UScopeKind.INSTANCE);
		}
	}
}
