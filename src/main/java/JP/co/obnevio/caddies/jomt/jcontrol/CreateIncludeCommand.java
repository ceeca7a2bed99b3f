/*
 * Joins a base use case to an addition use case with an include model, reusing one that already
 * links the same pair.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude;

import java.util.Iterator;

import unnamed.EntityStore;

public class CreateIncludeCommand extends CreateRelationCommand {

	public UModelElement createRelationModel(EntityStore mgr) {
		UUseCase base = (UUseCase) sourcePresentation.getModel();
		UUseCase addition = (UUseCase) targetPresentation.getModel();
		// Reuse an include that already joins the two use cases
		for (Iterator it = addition.getAdditionInvs().iterator(); it.hasNext();) {
			UInclude inc = (UInclude) it.next();
			if (inc.getBase() == base) {
				return inc;
			}
		}
		return new SimpleInclude(mgr).createInclude(base, addition);
	}
}
