/*
 * Fills the three hooks that the pseudo-state creation mode calls: a CreateDecisionCommand to run,
 * a DecisionPresentation to place, and the command name "CreateDecision". Each call to the first
 * two makes a new object.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateDecisionCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePseudoStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.DecisionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;

/**
 * Create Decision Point のモードを実装するクラスです。<p>
 */
public class CreateDecisionMode extends CreatePseudoStateMode {
    /**
     * オブジェクトを生成します。<p>
     */
    public CreateDecisionMode() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    public CreatePseudoStateCommand newCommand() {
        return new CreateDecisionCommand();
    }

    /**
     * {@inheritDoc}
     */
    public IPseudoStatePresentation newPresentation() {
        return new DecisionPresentation();
    }

    /**
     * {@inheritDoc}
     */
    public String getCommandName() {
        return "CreateDecision";
    }
}
