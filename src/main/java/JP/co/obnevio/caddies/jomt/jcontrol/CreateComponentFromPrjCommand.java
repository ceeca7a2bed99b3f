/*
 * Supplies the component-creating step to the project-view classifier command, so components are
 * made in the store and namespace that command resolves, with its retry on semantic errors.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

/**
 * コンポーネントをプロジェクトビューから作成するコマンドクラスです。
 */
public class CreateComponentFromPrjCommand extends CreateClassifierFromPrjCommand {

    @Override
    public UClassifier createClassifier(EntityStore store, UNamespace space) {
        return ClassifierFactory.createComponent(store, space);
    }

}
