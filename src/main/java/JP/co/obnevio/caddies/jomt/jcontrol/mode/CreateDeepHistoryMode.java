/*
 * Fills the three hooks that the pseudo-state creation mode calls: a CreateDeepHistoryCommand to
 * run, a DeepHistoryPresentation to place, and the command name "CreateDeepHistory". Each call to
 * the first two makes a new object.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateDeepHistoryCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePseudoStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.DeepHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;

/**
 * Create Deep History のモードを実装するクラスです。<p>
 */
public class CreateDeepHistoryMode extends CreatePseudoStateMode {

    /**
     * オブジェクトを生成します。<p>
     */
    public CreateDeepHistoryMode() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    public CreatePseudoStateCommand newCommand() {
        return new CreateDeepHistoryCommand();
    }

    /**
     * {@inheritDoc}
     */
    public IPseudoStatePresentation newPresentation() {
        return new DeepHistoryPresentation();
    }

    /**
     * {@inheritDoc}
     */
    public String getCommandName() {
        return "CreateDeepHistory";
    }
}
