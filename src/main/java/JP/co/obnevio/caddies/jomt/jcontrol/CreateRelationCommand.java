package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.IconLoader;
import unnamed.MessageView;
import unnamed.RectEdgeGeometry;

/**
 * 二つの図要素を結ぶ関係を作成するコマンドの基底クラスです。
 *
 * Subclasses create the model element in createRelationModel; execute binds the relation
 * presentation to it and draws it from the source to the target presentation.
 */
public abstract class CreateRelationCommand extends BaseCommand {

    /** 関係のプレゼンテーション */
    protected IBinaryRelationPresentation relationPresentation = null;

    /** 始点の図要素 */
    protected IJomtPresentation sourcePresentation = null;

    /** 終点の図要素 */
    protected IJomtPresentation targetPresentation = null;

    /** ダイアグラム */
    protected UDiagram diagram = null;

    /** 作成したモデル */
    protected UModelElement createdElement = null;

    /**
     * Only matters when useTransaction is set: when false, the caller has begun the transaction
     * and this command commits it.
     */
    protected boolean startsTransaction = true;

    /**
     * 関係のプレゼンテーションを設定します。
     * @param relationPresentation 関係のプレゼンテーション
     */
    public void setPresentation(IBinaryRelationPresentation relationPresentation) {
        this.relationPresentation = relationPresentation;
    }

    /**
     * 始点の図要素を設定します。
     * @param sourcePresentation 始点の図要素
     */
    public void setSourcePresentation(IJomtPresentation sourcePresentation) {
        this.sourcePresentation = sourcePresentation;
    }

    /**
     * 終点の図要素を設定します。
     * @param targetPresentation 終点の図要素
     */
    public void setTargetPresentation(IJomtPresentation targetPresentation) {
        this.targetPresentation = targetPresentation;
    }

    /**
     * ダイアグラムを設定します。
     * @param diagram ダイアグラム
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * トランザクションをこのコマンドで開始するかを設定します。
     * @param startsTransaction false の場合、呼び出し側が開始したトランザクションをこのコマンドがコミットします
     */
    public void setStartsTransaction(boolean startsTransaction) {
        this.startsTransaction = startsTransaction;
    }

    /**
     * 関係のモデルを作成します。
     * @param doc エンティティストア
     * @return 作成したモデル。モデルを持たない関係の場合 null
     */
    public abstract UModelElement createRelationModel(EntityStore doc);

    /**
     * 関係を作成します。
     * Does nothing unless the presentation, the store and both ends are set.
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        try {
            if (relationPresentation == null || doc == null
                || sourcePresentation == null || targetPresentation == null) {
                return;
            }
            try {
                // Starts a transaction only when transactions are in use and this command owns the
                // start. Whenever useTransaction is set, the commit and rollbacks below apply
                // either way.
                if (useTransaction && startsTransaction) {
                    doc.startTransaction();
                }
                SimpleDiagram simpleDiagram = new SimpleDiagram(doc, diagram);
                // The subclass may replace the end presentations (an interface by its partner),
                // so the ends are set on the relation after the model is created.
                UModelElement element = createRelationModel(doc);
                // The presentation is added to the store before its ends are set and before it is
                // placed on the diagram.
                doc.addEntity(relationPresentation);
                relationPresentation.setSourcePresentation(sourcePresentation);
                relationPresentation.setTargetPresentation(targetPresentation);
                // Routing runs only after both ends are set.
                setupRelation(relationPresentation);
                simpleDiagram.addPresentation(relationPresentation, element);
                // Only a created model element is checked for well-formedness.
                if (element != null) {
                    element.ensureWellFormed();
                }
                if (useTransaction) {
                    if (element != null) {
                        // Tag profiles are applied before the commit, so they are part of the same
                        // transaction.
                        IconLoader.applyJudeTagProfiles(element);
                    }
                    doc.commitTransaction();
                }
            } catch (BadTransactionException e) {
                // Each of the four model errors rolls back when transactions are in use. UML and
                // ER errors show their message text; the other two are reported as exceptions.
                MessageView.reportException(e);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (UMLSemanticsException e) {
                MessageView.showError("uml", e.getMessage());
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (ERException e) {
                MessageView.showError("er", e.getMessage());
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } finally {
                // The mode manager is updated on every path, success or failure, with the shift
                // state.
                AppContext.modeManager.update(shiftDown);
            }
        } catch (Exception e) {
            // Reports exceptions not handled by the inner catches.
            MessageView.reportException(e);
        }
    }

    /**
     * Routes a new relation as an elbow line when rectilinear routing is on; otherwise leaves its
     * points as drawn.
     * @param relation 関係のプレゼンテーション
     */
    public static void setupRelation(IBinaryRelationPresentation relation) {
        // Static, so any command that creates a relation presentation can apply the same routing.
        if (!AppContext.modeManager.isRectilinearRouting()) {
            return;
        }
        RectEdgeGeometry.routeElbow(relation);
    }
}
