/*
 * Makes the instance command create node instances: createInstance hands the store and parent
 * namespace it receives to InstanceHelper.createNodeInstance.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.EntityStore;
import unnamed.InstanceHelper;

/**
 * 配置ノードのインスタンスの作成。
 *
 */
public class CreateNodeInstanceCommand extends CreateInstanceCommand {

    @Override
    public UInstance createInstance(EntityStore entityStore,
            UNamespace parentModel) {
        return InstanceHelper.createNodeInstance(entityStore, parentModel);
    }
}
