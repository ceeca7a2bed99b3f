/*
 * Mode that places ER entities by plugging into the classifier creation mode. It supplies a
 * CreateEREntityCommand, an EREntityPresentation with ER entity display settings applied, and the
 * command name "CreateEntity".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateEREntityCommand;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import unnamed.ClassifierFactory;

/**
 * EREntity を作成する EREntityPresentation(IEREntityPresentation)を
 * 作成する Mode です。
 */
public class CreateEREntityMode extends CreateClassifierMode {

    public CreateEREntityMode() {
        super();
    }

    /**
     * EREntity を作成する CreateClassifierCommand を生成して返します。
     */
    public CreateClassifierCommand createCommand() {
        return new CreateEREntityCommand();
    }

    /**
     * EREntityPresentation を作成します。
     */
    public ILabelPresentation createPresentation() {
        final EREntityPresentation lp
                = new EREntityPresentation();
        // ER entity display settings are applied here, before the parent mode receives the
        // presentation.
        ClassifierFactory.applyEREntityDisplay(lp);
        return lp;
    }

    public String getCommandName3() {
        return "CreateEntity";
    }
}
