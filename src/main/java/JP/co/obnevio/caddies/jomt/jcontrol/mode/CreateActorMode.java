/*
 * Supplies the actor-specific parts to the inherited classifier creation mode. These are a
 * CreateActorCommand, a ClassifierPresentation with notation type 1 and the "actor" body color,
 * and the command name "CreateActor".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateActorCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import unnamed.AppContext;
import unnamed.ClassifierFactory;

public class CreateActorMode extends CreateClassifierMode {

	public CreateClassifierCommand createCommand() {
		return new CreateActorCommand();
	}

	public ILabelPresentation createPresentation() {
		IClassifierPresentation presentation = new ClassifierPresentation();
		presentation.setNotationType(1);
		presentation.setBodyColor(AppContext.FigureFactory.getColor("actor"));
		// Shared classifier display settings are applied last, after the actor-specific values.
		ClassifierFactory.applyClassifierDisplay(presentation);
		return presentation;
	}

	public String getCommandName3() {
		return "CreateActor";
	}
}
