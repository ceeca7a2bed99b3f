/*
 * Provides the instance-creating step for the inherited instance command, returning a component
 * instance that InstanceHelper builds in the given store and namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.EntityStore;
import unnamed.InstanceHelper;

/**
 * コンポーネント・インスタンスを作成するコマンドクラスです。
 */
public class CreateComponentInstanceCommand extends CreateInstanceCommand {

    public CreateComponentInstanceCommand() {
    }

    public UInstance createInstance(EntityStore store, UNamespace space) {
        return InstanceHelper.createComponentInstance(store, space);
    }
}
