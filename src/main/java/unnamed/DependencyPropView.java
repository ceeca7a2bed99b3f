package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * Property view for a dependency. After the base refresh, it also checks the model elements at
 * both ends of the dependency.
 */
public class DependencyPropView extends ElementAdapter {

    private UDependency dependency = null;

    public DependencyPropView(UElement entity) {
        super(entity);
        dependency = (UDependency) entity;
    }

    /**
     * プロパティ・ビューを更新します。
     */
    public void refreshView() {
        // The base refresh runs first. Only then are the end elements checked.
        super.refreshView();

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
        if (!isChecked(clientEnd)) {
            DiagramRegistry.getInstance().createModelPresentation(clientEnd).check();
        }


        // 依存の終点のモデルエレメントのチェック
        if (!isChecked(supplierEnd)) {
            DiagramRegistry.getInstance().createModelPresentation(supplierEnd).check();
        }
    }
}
