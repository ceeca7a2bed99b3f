/*
 * Fits component-instance creation into the shared instance-creation mode. It supplies the
 * command, a presentation prepared with the helper's defaults, the command name, and the kinds of
 * presentation that may contain the new instance.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateComponentInstanceCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateInstanceCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;

import unnamed.InstanceHelper;

/**
 * コンポーネントインスタンス作成モード。<p>
 *
 */
public class CreateComponentInstanceMode extends CreateInstanceMode {

    /**
     * {@inheritDoc}
     */
    public CreateInstanceCommand createCommand() {
        return new CreateComponentInstanceCommand();
    }

    /**
     * {@inheritDoc}
     */
    public ILabelPresentation createPresentation() {
        ComponentInstancePresentation pre =
            new ComponentInstancePresentation();
        // Defaults are applied before the presentation is returned, so the base mode always
        // receives one that is already set up.
        InstanceHelper.applyComponentInstanceDefaults(pre);
        return pre;
    }

    /**
     * {@inheritDoc}
     */
    public String getCommandName() {
        return "CreateComponentInstance";
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidTarget(IJomtPresentation p) {
        // Accepts nodes, node instances, components and component instances as containers. Any
        // other presentation, including null, yields false.
        if (p instanceof INodePresentation ||
            p instanceof INodeInstancePresentation ||
            p instanceof IComponentPresentation ||
            p instanceof IComponentInstancePresentation) {
            return true;
        }
        return false;
    }
}
