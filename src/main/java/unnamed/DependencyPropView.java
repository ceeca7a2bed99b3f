package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * Registry node for a dependency. After the base registration, it also registers the model
 * elements at both ends of the dependency that are not cached yet.
 */
public class DependencyPropView extends ModelElementNode {

    private UDependency dependency = null;

    public DependencyPropView(UElement entity) {
        super(entity);
        dependency = (UDependency) entity;
    }

    /**
     * プロパティ・ビューを更新します。
     */
    public void onRegistered() {
        // The base registration runs first. Only then are the end elements checked.
        super.onRegistered();

        // ダイアグラムプレゼンテーション→モデルエレメントのチェック
        checkEndElements();
    }

    /**
     * 依存の両端のモデルエレメントのプレゼンテーション参照プロパティをチェックします。
     */
    private void checkEndElements() {

        UDependency end = dependency;

        // Only the first client and first supplier are checked. get(0) throws if either list is
        // empty.
        UModelElement clientEnd = (UModelElement) end.getClient().get(0);
        UModelElement supplierEnd = (UModelElement) end.getSupplier().get(0);


        // 依存の始点のモデルエレメントのチェック
        if (!isCached(clientEnd)) {
            DiagramRegistry.getInstance().createModelPresentation(clientEnd).register();
        }


        // 依存の終点のモデルエレメントのチェック
        if (!isCached(supplierEnd)) {
            DiagramRegistry.getInstance().createModelPresentation(supplierEnd).register();
        }
    }
}
