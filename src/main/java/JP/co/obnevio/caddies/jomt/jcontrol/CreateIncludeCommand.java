package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude;

import java.util.Iterator;

import unnamed.EntityStore;

public class CreateIncludeCommand extends CreateRelationCommand {

	public UModelElement createRelationModel(EntityStore mgr) {
		UUseCase a = (UUseCase) sourcePresentation.getModel();
		UUseCase b = (UUseCase) targetPresentation.getModel();
		// Reuse an include that already joins the two use cases
		for (Iterator it = b.getAdditionInvs().iterator(); it.hasNext();) {
			UInclude inc = (UInclude) it.next();
			if (inc.getBase() == a) {
				return inc;
			}
		}
		return new SimpleInclude(mgr).createInclude(a, b);
	}
}
