/*
 * Creates an ER relationship through the parent command, then names it with a project-wide counter
 * and marks it identifying.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.ResourceManager;
import unnamed.AppContext;
import unnamed.EntityStore;

public class CreateIdentifyingERRelationshipCommand extends CreateERRelationshipCommand {

	public UModelElement createRelationModel(EntityStore mgr) {
		UModelElement res = super.createRelationModel(mgr);
		
		SimpleERRelationship simple = new SimpleERRelationship(mgr, (ERRelationship) res);
		// The project counter is post-incremented: with it at 3 the name ends in 3 and the next
		// identifying relationship gets 4.
		simple.setName(new StringBuffer().append(ResourceManager.getProjectViewMessages().getString("er.identifying_relationship.label")).append(
				AppContext.recentHistory.getCurrentProject().identifyingRelationshipNum++).toString());
		setPhysicalAlias(simple, (ERRelationship) res);

		return res;
	}
	
	/**
	 * Marks the relationship identifying and sets its child end multiplicity to 0..*.
	 */
	public void onRelationshipCreated(ERRelationship rel){
		SimpleERRelationship simple = 
			(SimpleERRelationship) SimpleUmlUtil.getSimpleUml(rel);
		simple.setIdentifying();
		simple.setChildEndMultiplicity("0..*");
	}
}
