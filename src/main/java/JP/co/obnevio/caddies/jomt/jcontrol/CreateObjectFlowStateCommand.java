/*
 * Creates an object flow state in the current project's model and shows it on a diagram, inside an
 * optional transaction. The setters supply the presentation, the target diagram and the flag
 * passed to the mode manager. execute then finds the owning composite state from the
 * presentation's location, builds the state, types it with a new classifier-in-state named after
 * the label, adds the presentation and sizes it. The label and composite state are kept in fields
 * and are filled only while null, so a second execute on the same instance reuses both.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierInState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleObjectFlowState;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.BaseCommand;
import unnamed.DefaultSizeResolver;
import unnamed.IconLoader;
import unnamed.PresentationUtils;
import unnamed.EntityStore;
import unnamed.EntityStoreBase;
import unnamed.AppContext;
import unnamed.MessageView;
import unnamed.ResourceManager;
import unnamed.SwimlaneUtils;

/**
 * オブジェクトフローステート作成のコマンド。<br>
 *
 */
public class CreateObjectFlowStateCommand extends BaseCommand{

    /** オブジェクトフローステートのプレゼンテーション */
    private IObjectFlowStatePresentation presentation;

    /** プレゼンテーションを作成する図 */
    private UDiagram diagram;

    /** 作成後に設定へ渡すフラグ */
    private boolean autoArrange = false;

    /**
     * 親コンポジットステート
     */
    private UCompositeState compositeState = null;

    /** 作成されたステート */
    private UObjectFlowState objectFlowState;

    /** ステートのラベル */
    private String label = null;

    /**
     * オブジェクトフローステートのプレゼンテーションを設定する。<br>
     *
     * @param ofsp オブジェクトフローステートのプレゼンテーション
     */
    public void setPresentation(IObjectFlowStatePresentation ofsp) {
        this.presentation = ofsp;
    }

    /**
     * プレゼンテーションを作成する図を設定する。<br>
     *
     * @param d 図
     */
    public void setDiagram(UDiagram d) {
        this.diagram = d;
    }

    /**
     * 作成後に設定へ渡すフラグを設定する。<br>
     *
     * @param b フラグ
     */
    public void setAutoArrange(boolean b) {
        this.autoArrange = b;
    }

    /**
     *
     * コマンドを実行する。<br>
     *
     */
    public void execute() {
        // The project is read before the null checks because its document and its object flow
        // state counter are both needed later.
        Project prj = AppContext.sessionManager.getCurrentProject();
        EntityStore doc = prj.doc;
        try {
            // Missing inputs end the command before any transaction is started, so nothing has to
            // be rolled back.
            if (presentation == null || doc == null || diagram == null) {
                return;
            }
            //compositeStateが設定されていなければ取得する。
            if (compositeState == null) {
                // The diagram is cast to a state chart diagram here, before any transaction is
                // opened. A failed cast reaches the outer catch, which reports it.
                compositeState = EntityStoreBase.findCompositeState(
                                    (UStateChartDiagram) diagram,
                                    presentation.getLocation());
            }

            try {
                // A transaction is opened only when the inherited useTransaction flag is set, and
                // every commit and rollback below checks the same flag.
                if (useTransaction) {
                    doc.startTransaction();
                }
                //モデル作成
                SimpleActivityDiagram smpDiagram = new SimpleActivityDiagram(doc, diagram);
                SimpleObjectFlowState smpOFState = new SimpleObjectFlowState(doc);

                // The new state is created under the composite state held in the field. The label
                // is chosen next: with the counter at 3, it becomes the message for
                // uml.object.node.label followed by 3, and the counter moves to 4. A label that is
                // already set is kept, and the counter is left unchanged.
                objectFlowState = smpOFState.createObjectFlowState(compositeState);

                //ラベルが未設定の場合、連番付きの既定の名前を付ける
                if(label == null) label = ResourceManager.getProjectViewMessages().getString("uml.object.node.label") + prj.objectFlowStateNum++;

                // Only activity diagrams get lane handling, and the presentation is passed along
                // with the state so a lane can be chosen for it.
                if(diagram instanceof UActivityDiagram) {
                    SwimlaneUtils.addElementToLane(doc, (UActivityDiagram)diagram, objectFlowState, presentation);
                }
                //型付け
                SimpleClassifierInState smpCIS = new SimpleClassifierInState(doc);
                // The classifier-in-state is created with no classifier and with the label as its
                // name. The two calls below link it and the state to each other in both
                // directions.
                UClassifierInState cis = smpCIS.createClassifierInState(null, label);
                cis.addTypeInv(objectFlowState);
                objectFlowState.setType(cis);

                // The label also becomes the state's own name, so the state and its type carry the
                // same text.
                smpOFState.setName(label);
                //プレゼンテーション作成
                doc.addEntity(presentation);
                // The presentation is registered in the document before it is bound to the state
                // on the diagram. Body color and tagged value display are set only after it is
                // attached.
                smpDiagram.addPresentation(presentation, objectFlowState);
                presentation.setBodyColorWithDefault();

                //タグ付き値の表示設定を反映
                boolean isShow = PresentationUtils.showTaggedValueFunction();
                presentation.setShowTaggedValues(isShow);


                //サイズ変更
                objectFlowState.ensureWellFormed();
                DefaultSizeResolver resolver = new DefaultSizeResolver(presentation);
                // When the resolver reports a default size, that size is used with auto-resize
                // off. Otherwise auto-resize is on and the height is 5 plus the default label
                // height plus 3, so a label height of 12 gives 20.
                if (resolver.isDefaultUse()) {
                    presentation.setAutoResize(false);
                    presentation.setWidth(resolver.getDefaultWidth());
                    presentation.setHeight(resolver.getDefaultHeight());
                } else {
                    presentation.setAutoResize(true);
                    double width = presentation.getDefaultWidth();
                    double leading = 5;
                    double yeah = presentation.getDefaultLabelHeight();
                    double space = 3;
                    double height = leading + yeah + space;
                    presentation.setWidth(width);
                    presentation.setHeight(height);
                }
                //プロファイル適用
                IconLoader.applyJudeTagProfiles(objectFlowState);
                if (useTransaction) {
                    doc.commitTransaction();
                }
                // The creation mode is left only after a successful commit, so a rolled-back run
                // keeps it.
                AppContext.modeManager.update(autoArrange);
            } catch (UMLSemanticsException e) {
                // Semantic errors are shown as messages in the uml category, while the other two
                // model exceptions are reported as exceptions. All three roll back when a
                // transaction was opened.
                MessageView.showError("uml", e.getMessage());
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            // Any other exception, including a failed cast before the transaction, is reported
            // here.
            MessageView.reportException(e);
        }
    }
}
