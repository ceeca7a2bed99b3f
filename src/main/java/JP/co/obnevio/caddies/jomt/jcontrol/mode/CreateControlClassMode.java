/*
 * Supplies what the inherited class-creation flow asks for when placing a control class: a
 * CreateControlClassCommand to run, a classifier presentation with notation type 1 and the body
 * colour registered under "control", and the command name "CreateControl".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateControlClassCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import unnamed.AppContext;

/**
 * 制御クラスの作成を実装するクラスです。<p>
 */

public class CreateControlClassMode extends CreateClassMode {
    public CreateControlClassMode() {
        super();
    }

    /** {@inheritDoc} */
    public CreateClassifierCommand createCommand() {
        return new CreateControlClassCommand();
    }

    /** {@inheritDoc} */
    public ILabelPresentation newPresentation() {
        IClassifierPresentation pe = new ClassifierPresentation();
        pe.setNotationType(1);
        // The fill colour is looked up by key from the figure factory each time a presentation is
        // made.
        pe.setBodyColor(AppContext.FigureFactory
                .getColor("control"));
        return pe;
    }

    /** {@inheritDoc} */
    public String getCommandName3() {
        return "CreateControl";
    }
}
