/*
 * Provides the boundary-class parts of class creation. The command is a
 * CreateBoundaryClassCommand. The presentation is a ClassifierPresentation set to notation type 1
 * and given the "boundary" figure colour before it is returned. The command name is
 * "CreateBoundary".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateBoundaryClassCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import unnamed.AppContext;

public class CreateBoundaryClassMode extends CreateClassMode {
    public CreateClassifierCommand createCommand() {
        return new CreateBoundaryClassCommand();
    }

    public ILabelPresentation createPresentation() {
        IClassifierPresentation boundary = new ClassifierPresentation();

        boundary.setNotationType(1);
        boundary.setBodyColor(AppContext.FigureFactory.getColor("boundary"));

        return boundary;
    }

    public String getCommandName3() {
        return "CreateBoundary";
    }

}
