package unnamed;

import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import com.fenralia.jude.api.inf.model.IModel;

/**
 * プロジェクト API のモデル(IModel)の実装です。プロジェクトのルートを表します。<br>
 */
public class ModelAdapter extends PackageAdapter implements IModel {

    /**
     * Typed as UModel, so code holding this adapter gets the model itself and not only the package
     * view.
     */
    public UModel model = null;

    public ModelAdapter(UModel model) {
        super(model);
        this.model = model;
    }
}
