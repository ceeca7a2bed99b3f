/*
 * Sets up the dependency-drawing gesture for include relations between use cases. It supplies an
 * IncludePresentation, a CreateIncludeCommand, the command name and the message key used for a
 * rejected connection, and it accepts only use case endpoints.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateIncludeCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateRelationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IncludePresentation;

public class CreateIncludeMode extends CreateDependencyMode {

	/**
	 * A connection is allowed only when both endpoints are use case presentations with different
	 * models. For example, two boxes that show the same use case model return false.
	 */
	public boolean canConnectToPresentation() {
		if (endpoints[0] instanceof IUseCasePresentation) {
			if (endpoints[1] instanceof IUseCasePresentation) {
				if (endpoints[0].getModel()
					!= endpoints[1].getModel()) {
					return true;
				}
			}
		}
		return false;
	}

	public String getInvalidMessageKey() {
		return "invalid_include.message";
	}

	public IBinaryRelationPresentation createPresentation() {
		return new IncludePresentation();
	}

	public CreateRelationCommand createCommand() {
		return new CreateIncludeCommand();
	}

	public String getCommandName() {
		return "CreateInclude";
	}

    /**
     * Any use case presentation is a valid target here, because this check does not compare
     * models.
     */
    public boolean isValidTarget(IJomtPresentation pres) {
        if (pres instanceof IUseCasePresentation) {
            return true;
        } else {
            return false;
        }
    }
}
