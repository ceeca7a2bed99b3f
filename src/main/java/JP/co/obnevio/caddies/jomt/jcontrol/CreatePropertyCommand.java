/*
 * Creates a new property for the classifier behind a container presentation and places its
 * presentation on a diagram, all inside one entity-store transaction. Callers fill the public
 * fields through the setters and then call execute. execute asks a subclass's createProperty for
 * the model element, then registers and sizes the presentation and links it to the container. When
 * the property already has connector ends, it also draws a connector to the partner part. A
 * UMLSemanticsException rolls back and repeats the whole attempt; other failures are reported and
 * rolled back, and the mode manager is then updated with the reportChanges flag.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.List;

import unnamed.BaseCommand;
import unnamed.DefaultSizeResolver;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.RectEdgeGeometry;

/**
 * 変数作成コマンドクラス
 * 
 */
public abstract class CreatePropertyCommand extends BaseCommand {

    // クラス図に新しく配置された変数
    public IUPresentation presentation;
    // 新しい変数が作成された図
    public UDiagram diagram;
    // 新しい変数を持つ、クラス／インタフェース／UML:Actor
    public IJomtPresentation container;
    // 新しい部品を作成した時のメッセージ表示の有無
    public boolean reportChanges = false;

    /**
     * 変数を設定します。
     * 
     * @param prop
     *            変数表示要素
     */
    public void setPresentation(IUPresentation prop) {
        presentation = prop;
    }

    /**
     * 作成した変数を配置する図を設定します。
     * 
     * @param dia
     *            図
     */
    public void setDiagram(UDiagram dia) {
        diagram = dia;
    }

    /**
     * 変数の所有者を設定します。
     * 
     * @param cls
     *            変数の所有者
     */
    public void setOwner(IJomtPresentation cls) {
        container = cls;
    }

    /**
     * メッセージ表示の有無を設定します。
     * 
     * @param change
     *            メッセージ表示の有無
     */
    public void setReportChanges(boolean change) {
        reportChanges = change;
    }

    /**
     * 変数作成コマンドを実行します。
     */
    public void execute() {
        EntityStore factory = AppContext.recentHistory.getCurrentProject().doc;
        // Nothing happens, and no transaction is opened, unless the owner, the presentation, the
        // store and the diagram are all set.
        if (container == null || presentation == null) {
            return;
        }
        if (factory == null 
            || diagram == null) {
            return;
        }

        // The container's model must be a UClassifier; it is read once, outside the retry loop, so
        // every retry works on the same classifier.
        UClassifier sourceCls = (UClassifier) container.getModel();

        // UMLSemanticsExceptionの場合はロールバックして作成をやり直します。
        while (true) {
            // Each pass of the loop is one full attempt in a fresh transaction; only the
            // UMLSemanticsException branch loops again, and every other path ends at the return
            // below.
            try {
                factory.startTransaction();

                // The store is set on SimpleUmlUtil again on each attempt, before the diagram is
                // wrapped.
                SimpleUmlUtil.setEntityStore(factory);
                SimpleDiagram sDiagram =
                    (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);

                // The new property's namespace is the classifier's parent package, which is passed
                // to the subclass as base.
                UNamespace base = SimpleModelElement.getParentPackage(sourceCls);
                UProperty prop = createProperty(factory, base, sourceCls);
                // A null from the subclass cancels creation: the transaction is rolled back and
                // the method returns before notifyChange, so the mode manager is not updated.
                if (prop == null) {
                    factory.rollbackTransaction();
                    return;
                }

                // The presentation is added to the store before the diagram links it to the new
                // property.
                factory.addEntity(presentation);
                sDiagram.addPresentation(presentation, prop);

                ((IRectPresentation) presentation).setBodyColorWithDefault();
                // Sizing happens once the presentation is on the diagram; the cast requires the
                // presentation to also be a label.
                this.fitLabelSize((ILabelPresentation) presentation);
                // A UMLSemanticsException from these checks, or from any earlier step in the try
                // block, sends control to the retry branch.
                base.ensureWellFormed();
                prop.ensureWellFormed();
                
                // Must run before connectAssociation, which looks for the partner part among the
                // container's sub-elements.
                attachToContainer();

                // パートの場合ConnectorPresentationを追加
                connectAssociation(prop, factory);

                factory.commitTransaction();

            } catch (UMLSemanticsException e) {
                // Undoes the attempt and restarts the loop, so createProperty is called again; the
                // loop goes on for as long as each attempt throws this.
                factory.rollbackTransaction();
                continue;
            } catch (BadTransactionException e) {
                // The remaining failure branches report, roll back and then fall through to
                // notifyChange, the same as after a successful commit.
                MessageView.reportException(e);
                factory.rollbackTransaction();
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e);
                factory.rollbackTransaction();
            } catch (Exception e) {
                MessageView.reportException(e);
                factory.rollbackTransaction();
            }
            notifyChange();
            return;
        }
    }

    /**
     * 新しく配置された部品をコンテナ(コンポジット構造図)に関係づけます。
     */
    private void attachToContainer() {
        if (container instanceof IClassifierPresentation) {
            IClassifierPresentation ics = (IClassifierPresentation) container;
            IPartPresentation part = (IPartPresentation) presentation;
            part.setContainer(ics);
            ics.addSubElement(part);
        }
    }

    /**
     * 変更を通知します。
     */
    public void notifyChange() {
        AppContext.modeManager.update(reportChanges);
    }

    /**
     * 派生クラスで実装します。
     */
    public abstract UProperty createProperty(
        EntityStore factory,
        UNamespace base,
        UClassifier sourceCls);

    /**
     * 変数を含むコネクタを関連(Association)に接続します。
     * 
     * @param role
     *            変数
     * @param factory
     *            エンティティストア
     */
    private void connectAssociation(UProperty role, EntityStore factory) {

        // Returns when the role is null or has no connector ends; otherwise the first connector
        // end decides which association is drawn.
        if (role != null && role.getConnectorEnds().size() < 1
            || role == null) {
            return;
        }
        UConnectorEnd end = (UConnectorEnd) role.getConnectorEnds().get(0);

        // The end's association is cast to UConnector and read through connections 0 and 1.
        UConnector assoc = (UConnector) end.getAssociation();

        UProperty connectedRole = null;
        // The partner role is the role at whichever connection is not this end: if this end is
        // connection 0, the partner is connection 1's role, otherwise it is connection 0's role.
        if (assoc.getConnection(0).equals(end)) {
            connectedRole =
                (UProperty) ((UConnectorEnd) assoc.getConnection(1)).getRole();
        } else {
            connectedRole =
                (UProperty) ((UConnectorEnd) assoc.getConnection(0)).getRole();
        }
        SimpleDiagram sDiagram =
            (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);

        try {
            List<IUPresentation> pres =
                ((IClassifierPresentation) container).getAllSubElements();
            // Scans the sub-elements from last to first and stops at the first part presentation
            // whose model is the partner role, so at most one connector is created.
            for (int i = pres.size() - 1; i >= 0; i--) {
                if (!connectedRole.equals(pres.get(i).getModel())
                    || !(pres.get(i) instanceof IPartPresentation))
                    continue;
                // Connector direction follows connection order, with the role at connection 0 as
                // source. Example: if the new property is connection 1's role, the partner is
                // connection 0's role, propEnd equals it, and the found part becomes the source
                // with the new presentation as target.
                UConnectableElement propEnd =
                    ((UConnectorEnd) assoc.getConnection(0)).getRole();

                IConnectorPresentation conn = new ConnectorPresentation();
                // The connector is added to the store before its ends are set and before the
                // diagram links it to the association.
                factory.addEntity(conn);
                if (propEnd.equals(connectedRole)) {
                    conn.setSourcePresentation((IPartPresentation) pres.get(i));
                    conn.setTargetPresentation(presentation);
                } else {
                    conn.setSourcePresentation(presentation);
                    conn.setTargetPresentation((IPartPresentation) pres.get(i));
                }
                layoutConnector(conn);
                sDiagram.addPresentation(conn, assoc);
                break;
            }
            // Every connector presentation of the association, whether new or existing, is hidden
            // when either of its two end presentations is not visible.
            for (int i = 0; i < assoc.getPresentations().size(); i++) {
                Object p = assoc.getPresentations().get(i);
                if (!(p instanceof IConnectorPresentation))
                    continue;
                IConnectorPresentation cnnPres = (IConnectorPresentation) p;
                for (int j = 0; j < 2; j++) {
                    // Each end is cast to ILabelPresentation; one invisible end is enough, so the
                    // inner loop breaks there.
                    if (!((ILabelPresentation) cnnPres.getServer(j))
                        .getVisibility()) {
                        cnnPres.setConnectorVisibility(false);
                        break;
                    }
                }
            }
        } catch (IllegalModelTypeException e) {
            MessageView.reportException(e);
            factory.rollbackTransaction();
        }
    }

    /**
     * 関連線をレイアウトします。
     * 
     */
    private void layoutConnector(IBinaryRelationPresentation relationPresentation) {
        // The connector is routed with elbows only when rectilinear routing is on; otherwise its
        // geometry is left unchanged.
        if (AppContext.modeManager.isRectilinearRouting()) {
            RectEdgeGeometry.routeElbow(relationPresentation);
        }
    }

    /**
     * ラベル矩形のサイズを自動調整します。
     * 
     * @param label
     *            ラベル矩形
     */
    private void fitLabelSize(ILabelPresentation label) {
        DefaultSizeResolver resolver = new DefaultSizeResolver(label);
        // With a default size, auto-resize is turned off and the default width and height are
        // applied; otherwise auto-resize is turned on, the label is resized now, and auto-resize
        // stays on.
        if (resolver.isDefaultUse()) {
            label.setAutoResize(false);
            label.setWidth(resolver.getDefaultWidth());
            label.setHeight(resolver.getDefaultHeight());
        } else {
            label.setAutoResize(true);
            label.resize();
        }
    }

}
