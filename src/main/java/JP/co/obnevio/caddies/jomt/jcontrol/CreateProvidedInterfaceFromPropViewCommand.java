/*
 * Property-view variant of the required-interface command whose only change is the dependency it
 * builds: a realization from a port to a classifier.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;

import unnamed.EntityStore;

/**
 * 実現Usageの作成コマンドクラスです。
 * 
 */
public class CreateProvidedInterfaceFromPropViewCommand extends
    CreateRequiredInterfaceFromPropViewCommand {

    /**
     * UML:Usageを作成します。
     * 
     * @param source
     *            クライアント
     * @param target
     *            サプライヤ
     * @param factory
     *            エンティティ・ストア
     * @return 作成したUML:Usage
     */
    public UDependency createDependency(UPort source,
                                        UClassifier target,
                                        EntityStore factory) {
        SimpleUsage simpleUsage = new SimpleUsage(factory);
        // A new SimpleUsage bound to the given store is made on each call, with the port passed as
        // the first argument and the classifier as the second.
        return simpleUsage.createRealization(source, target);
    }

}
