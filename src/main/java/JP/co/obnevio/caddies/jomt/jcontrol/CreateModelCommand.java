/*
 * Creates a new UML model inside an existing model or subsystem and puts its presentation on the
 * current diagram. The owning namespace comes from the diagram's enclosing namespaces when no
 * place is set, or from the presentation given as place. The model is then created, named,
 * registered and attached to the diagram inside one entity-store transaction. After the commit the
 * auto-arrange mode is updated. The fields presentation, diagram, place and autoArrange are not
 * declared here and come from the parent command.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;

/**
 * モデル作成コマンド。
 *
 */
public class CreateModelCommand extends CreatePackageCommand {

    /**
     * コンストラクタ
     */
    public CreateModelCommand() {
    }

    /**
     * モデル作成を実行します.<br>
     */
    public void execute() {
        try {
            Project project = AppContext.recentHistory.getCurrentProject();
            EntityStore store = project.doc;
            UNamespace namespace = null;
            UModel model = null;

            // nullチェック
            if (presentation == null || store == null || diagram == null) {
                // Returning here shows no message, and no transaction has been started yet.
                return;
            }

            // The diagram wrapper is built before the namespace search because, when no place is
            // set, the search starts from the diagram's own namespace.
            SimpleDiagram diag = new SimpleDiagram(store, diagram);
            // 属するモデルを取得
            if (place == null) {
                // The walk climbs the namespace chain to the nearest package. Only a UModel or
                // USubsystem passes the next check, so a diagram whose nearest package is a plain
                // package, or that has no package at all, is refused with an error.
                UNamespace uModel = diag.getNamespace();
                // パッケージでない間モデルをサーチ
                while (uModel != null
                        && !(uModel instanceof UPackage)) {
                    uModel = uModel.getNamespace();
                }

                if (uModel instanceof UModel
                        || uModel instanceof USubsystem) {
                    namespace = uModel;
                } else {
                    MessageView.showError("uml", "invalid_model.message");
                    return;
                }
            } else {

                // Only model or subsystem presentations accept the new model. The place is cast to
                // IPackagePresentation to add the new presentation as a child, and a subsystem
                // presentation also records it through addElementsDueToLocation. These links are
                // set before the transaction is started.
                if (place instanceof IModelPresentation
                        || place instanceof ISubsystemPresentation) {
                    // モデルを取得
                    namespace = (UPackage) place.getModel();

                    // コンテナの設定
                    presentation.setContainer(place);
                    ((IPackagePresentation) place)
                            .addSubElement(presentation);

                    // dueToLocationにコンテナを登録
                    if (place instanceof ISubsystemPresentation) {
                        ((ISubsystemPresentation) place)
                                .addElementsDueToLocation(presentation);
                    }
                } else {
                    // モデルが取得できなければ終了
                    MessageView.showError("uml", "invalid_model.message");
                    return;
                }
            }

            // モデルを作成
            store.startTransaction();
            SimpleModel simpleModel = new SimpleModel(store);
            // The cast holds in both branches: the search branch only stops on a UPackage, and the
            // place branch already cast the model to UPackage.
            model = simpleModel.createModel((UPackage) namespace);
            // 名前を変更
            simpleModel.setName(new StringBuffer().append(
                    ResourceManager.getProjectViewMessages().getString(
                            "uml.model.label")).append(
                    project.modelNum++).toString());

            // エンティティストアに登録
            store.addEntity(presentation);

            // 図にプレゼンテーションを登録
            diag.addPresentation(presentation, model);

            // Default の Color を設定する
            presentation.setBodyColorWithDefault();

            namespace.ensureWellFormed();
            // Both namespaces are checked for well-formedness before commit. A failure throws into
            // the outer catch, which rolls the transaction back instead of committing it.
            model.ensureWellFormed();

            store.commitTransaction();

            // 生成後に自動整列するかどうか
            AppContext.modeManager.update(autoArrange);
        } catch (Exception e) {
            // Every exception, including failed well-formedness checks, is reported here instead
            // of being propagated, and a started transaction is rolled back.
            MessageView.reportException(e);
            AppContext.recentHistory.getCurrentProject().doc.rollbackTransaction();
        }
    }

}
