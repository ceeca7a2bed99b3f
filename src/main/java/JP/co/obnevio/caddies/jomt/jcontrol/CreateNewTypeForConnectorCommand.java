/*
 * Creates a UML association between the two classifiers that type the ends of the connector shown
 * in the active property tab, then opens that association's property view. execute wraps
 * createAssociation in one transaction. The connector comes from the ConnectorPropertiesPanel, and
 * the types of its first two ends go to SimpleAssociation. Each association end then gets the
 * navigability and aggregation held in the fields. Any failure rolls back and leaves association
 * null, which makes openPropertyView do nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ConnectorPropertiesPanel;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyPanel;

/**
 * コネクタ上の両端に新しいタイプを作成するコマンドです。
 *
 */
public class CreateNewTypeForConnectorCommand extends BaseCommand {

    /** 作成された関連 */
    public UAssociation association;

    /**
     * 関連の一方の端の誘導可能タイプ
     */
    private String navigableType1 = "unspecified navigable";

    /**
     * 関連の他端の誘導可能タイプ
     */
    private String navigableType2 = "unspecified navigable";

    /**
     * 関連の一方の端の集約区分
     */
    private UAggregationKind aggregation1 = UAggregationKind.NONE;

    /**
     * 関連の他端の集約区分
     */
    private UAggregationKind aggregation2 = UAggregationKind.NONE;

    /**
     * コネクタの両端のタイプの間に関連を作成し、プロパティビューを開きます。
     */
    public void execute() {
        // The store is fetched outside both try blocks, so an error while getting the current
        // project is not caught here.
        EntityStore store = AppContext.recentHistory.getCurrentProject().doc;

        try {

            // コネクタ上の両端に新しいタイプを作成出来るかどうか。
            if (!canExecute()) {
                return;
            }

            try {
                // トランザクション（はじまり）
                store.startTransaction();

                // 関連を作成
                association = createAssociation(store);

                // 正当性の確認
                if (association != null) {
                    // The well-formedness check runs only for a non-null association. A null
                    // result still reaches the commit.
                    association.ensureWellFormed();
                }

                // トランザクション（おわり）
                store.commitTransaction();
            } catch (BadTransactionException e) {
                // Each handler resets association to null, so openPropertyView, which runs after
                // the try blocks in every case, shows nothing.
                association = null;
                MessageView.reportException(e);
                // トランザクションのロールバック
                store.rollbackTransaction();
            } catch (UMLSemanticsException e) {
                association = null;
                // A semantics error shows its message text through the uml message group instead
                // of a full exception report.
                MessageView.showError("uml", e.getMessage());
                // トランザクションのロールバック
                store.rollbackTransaction();
            } catch (RuntimeException e) {
                association = null;
                MessageView.reportException(e);
                // トランザクションのロールバック
                store.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }

        // プロパティビューを新規作成されたアソシエーションのビューに変更する。
        openPropertyView();
    }

    /**
     * 作成された関連のプロパティビューを開きます。
     */
    public void openPropertyView() {
        // A null association, whether from a failure or from a null createAssociation result,
        // stops here before the active tab is touched.
        if (association == null) {
            return;
        }

        // The active tab must be a ConnectorPropertiesPanel. Its combo is refreshed first, and
        // then the new association is selected in it.
        ConnectorPropertiesPanel propView =
                (ConnectorPropertiesPanel) getActiveView();

        propView.refreshCombo();
        propView.setSelectedAssociation(association);

        OpenNewAssociationPropertyViewCommand cmd =
                new OpenNewAssociationPropertyViewCommand();
        cmd.setModelElement(association);
        executeCommand(cmd);
    }

    /**
     * アクティブウィンドウ取得します。
     *
     * @return アクティブウィンドウ
     */
    public PropertyPanel getActiveView() {
        // The current tab is reached from the property view through its model handle and
        // presentation. The callers in this class cast it to ConnectorPropertiesPanel.
        return AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
    }

    /**
     * コネクタ上の両端に新しいタイプを作成出来るかどうかを判定します。
     *
     * @return 作成出来る場合 true
     */
    public boolean canExecute() {
        // This always returns true, so execute never stops at this check.
        return true;
    }

    /**
     * アクティブプロパティビューのターゲットを返します。
     *
     * @return アクティブプロパティビューのターゲット。
     */
    private UConnector getConnector() {
        return (UConnector) ((ConnectorPropertiesPanel) getActiveView())
                .getModelElement();
    }

    /**
     * 指定したコネクタに接続された、クラスを返します。
     *
     * @param connector
     *            コネクタ
     * @return 指定したコネクタに接続された、クラス
     */
    @SuppressWarnings("unchecked")
    private UClassifier[] getConnectedClassifiers(UConnector connector) {
        // Only the first two connector ends are read. Each end's role is cast to UProperty and its
        // type is taken. A connector with fewer than two ends makes ends.get throw, and execute's
        // RuntimeException handler reports that and rolls back.
        UClassifier[] classifiers = new UClassifier[2];
        List<UConnectorEnd> ends = connector.getConnections();
        UConnectorEnd connectorEnd0 = ends.get(0);
        UConnectorEnd connectorEnd1 = ends.get(1);
        UClassifier classifier0 =
                ((UProperty) connectorEnd0.getRole()).getType();
        UClassifier classifier1 =
                ((UProperty) connectorEnd1.getRole()).getType();

        classifiers[0] = classifier0;
        classifiers[1] = classifier1;

        return classifiers;
    }

    /**
     * アソシエーションを生成します。
     *
     * @param store
     *            エンティティストア
     * @return 作成されたアソシエーション
     */
    public UAssociation createAssociation(EntityStore store) {
        UConnector connector = getConnector();
        UClassifier[] classifiers = getConnectedClassifiers(connector);

        // The association is built from the two types. Then ends 0 and 1 each get their own
        // navigability and aggregation field values through a SimpleAssociationEnd wrapper.
        UAssociation assoc =
                new SimpleAssociation(store).createAssociation(classifiers);
        SimpleAssociationEnd simpleassoc = new SimpleAssociationEnd(store,
                assoc.getConnection(0));
        simpleassoc.setNavigableType(navigableType1);
        simpleassoc.setAggregation(aggregation1);

        simpleassoc = new SimpleAssociationEnd(store,
                assoc.getConnection(1));
        simpleassoc.setNavigableType(navigableType2);
        simpleassoc.setAggregation(aggregation2);
        return assoc;
    }

}
