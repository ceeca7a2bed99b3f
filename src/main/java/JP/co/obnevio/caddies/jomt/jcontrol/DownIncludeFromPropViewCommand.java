/*
 * Supplies the base command's edit step by calling downInclude with the include on the wrapped use
 * case.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;

public class DownIncludeFromPropViewCommand
        extends EditIncludeFromPropViewCommand {
    public DownIncludeFromPropViewCommand() {
        super();
    }

    public void editInclude(UInclude include, SimpleUseCase useCase) {
        useCase.downInclude(include);
    }
}
