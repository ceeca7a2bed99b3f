/*
 * Makes the instance command create objects: createInstance builds an unnamed object when the
 * inherited name is null and a named one otherwise, both through InstanceHelper in the given store
 * and namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.EntityStore;
import unnamed.InstanceHelper;

/**
 * オブジェクトのインスタンス作成。<br>
 *
 */
public class CreateObjectCommand extends CreateInstanceCommand {

    /**
     * コンストラクタ。<br>
     */
    public CreateObjectCommand() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UInstance createInstance(EntityStore entityStore, UNamespace parentModel) {

        // An empty string is not null, so it takes the named branch.
        if (name == null) {
            return InstanceHelper.createObjectInstance(
                    entityStore, parentModel);
        } else {
            return InstanceHelper.createNamedObject(
                    entityStore, parentModel, name);
        }
    }
}
