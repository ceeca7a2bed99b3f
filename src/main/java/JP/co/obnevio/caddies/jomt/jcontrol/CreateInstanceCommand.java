/*
 * Abstract command that places a new instance element on a diagram. Callers set the presentation,
 * the target diagram, an optional container presentation and the update flag, then call execute.
 * execute builds the model through the subclass hook createInstance in the diagram's namespace,
 * registers and binds the presentation, colours and sizes it, checks well-formedness, nests it
 * under the container when one is set, and applies tag profiles. All of this runs inside one
 * transaction when useTransaction is set. A failure rolls that transaction back, and fireUpdate
 * then notifies the mode manager whether or not the work succeeded.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponentInstance;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.BaseCommand;
import unnamed.DefaultSizeResolver;
import unnamed.IconLoader;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * インスタンス生成コマンド
 *
 */
public abstract class CreateInstanceCommand extends BaseCommand {

    /**
     * プレゼンテーションオブジェクト
     */
    public IUPresentation presentation;

    /**
     * モデルオブジェクト
     */
    public UInstance instance;

    /**
     * インスタンスの名前
     */
    public String name = null;

    /**
     * プレゼンテーションの生成先ダイアグラムオブジェクト
     */
    public UDiagram diagram;

    /**
     * 更新フラグ
     */
    public boolean updateFlag = false;

    /**
     * Optional parent presentation; while it is null the new presentation stays at the top level
     * of the diagram and no nesting is done.
     */
    private IJomtPresentation containerPresentation;

    /**
     * プレゼンテーションオブジェクトをセットします。
     * 
     * @param presentation
     *            プレゼンテーションオブジェクト
     */
    public void setPresentation(IUPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * プレゼンテーションの生成先ダイアグラムオブジェクトをセットします。
     * 
     * @param diagram
     *            ダイアグラムオブジェクト
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * 親のプレゼンテーションオブジェクトをセットします。
     * 
     * @param containerPresentation
     *            親のプレゼンテーションオブジェクト
     */
    public void setContainerPresentation(IJomtPresentation containerPresentation) {
        this.containerPresentation = containerPresentation;
    }

    /**
     * 更新フラグをセットします。
     * 
     * @param b
     *            更新フラグ
     */
    public void setUpdateFlag(boolean b) {
        updateFlag = b;
    }

    /**
     * このコマンドを実行します。
     * <p>
     * 次の順番で処理を実行します。
     * <ol>
     * <li>モデルオブジェクトを生成します。
     * <li>プレゼンテーションオブジェクトをモデルリポジトリーに登録します。
     * <li>プレゼンテーションをアクティブなモデルに登録します。
     * <li>プレゼンテーションの種類に応じた色を設定します。
     * <li>プレゼンテーションの大きさを設定します。
     * <li>再整合をとります。
     * <li>親のプレゼンテーションがあれば、そこに追加します。
     * <li>プロファイルを適用します。
     * </ol>
     * </p>
     */
    public void execute() {

        // The document is looked up from the current project on every execution. If it, the
        // presentation or the diagram is missing, the method returns before fireUpdate, so the
        // mode manager is not updated.
        EntityStore document = AppContext.recentHistory.getCurrentProject().doc;
        if (presentation == null || document == null || diagram == null) {
            return;
        }

        try {

            if (useTransaction) {
                document.startTransaction();
            }

            // The document is handed to SimpleUmlUtil before any SimpleUmlUtil lookup in this
            // method runs.
            SimpleUmlUtil.setEntityStore(document);
            SimpleDiagram umldiagram = (SimpleDiagram) SimpleUmlUtil
                    .getSimpleUml(diagram);
            UNamespace namespace = umldiagram.getNamespace();
            // The subclass creates the model in the diagram's namespace, and the result is kept in
            // the instance field for the steps below and for callers.
            instance = createInstance(document, namespace);
            // The presentation is added to the document first and bound to the new instance on the
            // diagram in the next step.
            document.addEntity(presentation);

            umldiagram.addPresentation(presentation, instance);

            ((IRectPresentation) presentation).setBodyColorWithDefault();
            // The presentation must implement both IRectPresentation and ILabelPresentation;
            // otherwise the cast fails, and the generic handler reports the error and rolls back.
            sizeLabel((ILabelPresentation) presentation);

            namespace.ensureWellFormed();
            // Well-formedness is checked for the namespace first and then for the instance.
            instance.ensureWellFormed();

            // 親のプレゼンテーションがあれば追加
            if (containerPresentation != null &&
                presentation instanceof IInstancePresentation) {
                // The new presentation is linked both ways, setContainer on the child then
                // addSubElement on the parent, for each of the four container kinds.
                IInstancePresentation contained = (IInstancePresentation) presentation;
                if (containerPresentation instanceof IComponentPresentation) {
                    IComponentPresentation container = (IComponentPresentation) containerPresentation;
                    contained.setContainer(container);
                    container.addSubElement(contained);
                } else if (containerPresentation instanceof INodePresentation) {
                    INodePresentation container = (INodePresentation) containerPresentation;
                    contained.setContainer(container);
                    container.addSubElement(contained);
                } else if (containerPresentation instanceof IComponentInstancePresentation) {
                    IComponentInstancePresentation container = (IComponentInstancePresentation) containerPresentation;
                    contained.setContainer(container);
                    container.addSubElement(contained);
                } else if (containerPresentation instanceof INodeInstancePresentation) {
                    INodeInstancePresentation container = (INodeInstancePresentation) containerPresentation;
                    contained.setContainer(container);
                    container.addSubElement(contained);
                    if (contained instanceof IComponentInstancePresentation) {
                        // Only a component instance placed in a node instance also gets a
                        // model-level link. A component placed in a plain node or component
                        // changes presentations only.
                        linkComponentToNode(document, (UComponentInstance) contained.getModel());
                    }
                }
            }
            // Tag profiles are applied last, while the transaction is still open, so a failure
            // here is rolled back with everything else.
            IconLoader.applyJudeTagProfiles(instance);
            if (useTransaction) {
                document.commitTransaction();
            }
        } catch (UMLSemanticsException e) {
            // A UMLSemanticsException rolls back without a message; the other three handlers
            // report the exception first.
            if (useTransaction) {
                document.rollbackTransaction();
            }
        } catch (BadTransactionException e) {
            MessageView.reportException(e);
            if (useTransaction) {
                document.rollbackTransaction();
            }
        } catch (IllegalModelTypeException e) {
            MessageView.reportException(e);
            if (useTransaction) {
                document.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
            if (useTransaction) {
                document.rollbackTransaction();
            }
        } finally {

        }
        // Runs after every path through the try block, including failures.
        fireUpdate();
    }

    /**
     * Called only from the node-instance branch, so containerPresentation is known to be an
     * INodeInstancePresentation whose model is a UNodeInstance.
     */
    private void linkComponentToNode(EntityStore document, UComponentInstance component) {
        SimpleComponentInstance simple = new SimpleComponentInstance(document, component);
        INodeInstancePresentation nip = (INodeInstancePresentation) containerPresentation;
        UNodeInstance nodeInst = (UNodeInstance) nip.getModel();
        simple.setNodeInstance(nodeInst);
    }

    /**
     * 更新を通知します。
     * 
     */
    public void fireUpdate() {
        // Passes the current update flag, false unless setUpdateFlag was called, to the mode
        // manager.
        AppContext.modeManager.update(updateFlag);
    }

    /**
     * モデルオブジェクトを生成します。
     * <p>
     * サブクラスで実装します。
     * </p>
     * 
     * @param document
     *            ドキュメント
     * @param namespace
     *            名前空間
     * @return モデルオブジェクト
     */
    public abstract UInstance createInstance(EntityStore document, UNamespace namespace);

    /**
     * ラベルプレゼンテーションのサイズを設定します。
     * <p>
     * デフォルトのサイズがあればそれを使い、なければ自動リサイズします。
     * </p>
     * 
     * @param label
     *            ラベルプレゼンテーション
     */
    public void sizeLabel(ILabelPresentation label) {
        // The resolver decides between a configured default size and automatic sizing.
        DefaultSizeResolver resolver = new DefaultSizeResolver(label);
        if (resolver.isDefaultUse()) {
            label.setAutoResize(false);
            label.setWidth(resolver.getDefaultWidth());
            label.setHeight(resolver.getDefaultHeight());
        } else {
            label.setAutoResize(true);
            // In the auto-resize case the label needs to be a LabelPresentation. Width is the
            // larger of its default label width and its minimum width, plus 20; for example, 60
            // and 80 give 100 before resize is called.
            double width = Math.max(((LabelPresentation) label)
                    .getDefaultLabelWidth(),
                    label.getMinWidth());
            label.setWidth(width + 20.0);
            label.resize();
        }
    }
}
