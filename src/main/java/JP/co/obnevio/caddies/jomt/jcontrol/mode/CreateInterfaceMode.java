/*
 * Specializes classifier creation for interfaces. It supplies a CreateInterfaceCommand and a
 * ClassifierPresentation with notation type 1, the figure factory's "interface" body colour and
 * the shared classifier display settings, plus the command name.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateInterfaceCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import unnamed.AppContext;
import unnamed.ClassifierFactory;

public class CreateInterfaceMode extends CreateClassifierMode {

	public CreateClassifierCommand createCommand() {
		return new CreateInterfaceCommand();
	}
	
	/**
	 * CreateInterfaceComponentMode calls this method and then hides compartments, so changes here
	 * reach both modes.
	 */
	public ILabelPresentation createPresentation() {
		IClassifierPresentation pst = new ClassifierPresentation();
		pst.setNotationType(1);
		pst.setBodyColor(AppContext.FigureFactory.getColor("interface"));
		ClassifierFactory.applyClassifierDisplay(pst);
		return pst;
	}

	public String getCommandName3() {
		return "CreateInterface";
	}
}
