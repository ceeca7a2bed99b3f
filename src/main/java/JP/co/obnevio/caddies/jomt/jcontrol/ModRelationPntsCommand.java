/*
 * Moves one or both ends of a binary relation on a diagram to new node presentations and updates
 * the UML or ER model element behind it to match. A caller sets the relation presentation, the new
 * source and/or target, the endpoint coordinates and optional bend points, inclination name and
 * location, then calls execute. execute checks that the presentation and its diagram are still in
 * the current project document, opens a transaction, and picks a validity check and a reconnect
 * method by model type. It then applies the points, refreshes interface-classifier ends and
 * commits. Failed checks show a message and roll back, and caught exceptions are reported and
 * rolled back too.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationshipEnd;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ExtendPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IncludePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationRole;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCollaborationDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnectorEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleExtend;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleLinkEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.PresentationContainer;
import unnamed.StereotypeUtils;
import unnamed.IconLoader;
import unnamed.PresentationUtils;
import unnamed.MessageView;
import unnamed.EntityStore;
import unnamed.SecondaryViewModel;
import unnamed.ModelDocument;

/**
 * 関係の再接続をするためのコマンドクラス<BR>
 */
public class ModRelationPntsCommand extends BaseCommand {

    //接続元の X 座標
    public double sourceEndX;
    
    //接続先の X 座標
    public double targetEndX;
    
    //接続元の Y 座標
    public double sourceEndY;
    
    //接続先の Y 座標
    public double targetEndY;
    
    //再接続するプレゼン
    public IBinaryRelationPresentation relationPresentation = null;
    
    //プレゼンの図
    public UDiagram diagram = null;
    
    //接続ポイント
    public Pnt2d[] points = null;
    
    //Generalization の位置
    public Pnt2d location = null;
    //新しい接続元
    public IJomtPresentation newSourcePresentation = null;
    //新しい接続先
    public IJomtPresentation newTargetPresentation = null;
    /**
     * Used only for model links: execute passes it with points[0] to changeInclination in place of
     * setting bend points.
     */
    public String inclinationName;
    /**
     * When false, the three transaction helpers do nothing, so execute neither starts, commits nor
     * rolls back, and any enclosing transaction on the shared document stays with the caller.
     */
    public boolean useTransaction = true;

    public void setInclinationName(String s) {
        inclinationName = s;
    }

    public void setRelationPresentation(IBinaryRelationPresentation relationPresentation) {
        this.relationPresentation = relationPresentation;
    }

    /**
     * The array reference is stored as given. execute applies it after any reconnection, so the
     * bend points are replaced even when both new ends are null.
     */
    public void setPoints(Pnt2d[] points) {
        this.points = points;
    }

    /**
     * The coordinates are only stored here. Most reconnect methods apply the source pair only when
     * a new source is set, but reconnectMMLink always applies both pairs.
     */
    public void setSourceEnd(double x, double y) {
        this.sourceEndX = x;
        this.sourceEndY = y;
    }

    public void setTargetEnd(double x, double y) {
        this.targetEndX = x;
        this.targetEndY = y;
    }

    /**
     * 新しい接続元を設定する。<BR>
     * 
     * @param newSourcePresentation
     *            新しい接続元
     */
    public void setNewSourcePresentation(IJomtPresentation newSourcePresentation) {
        // If both new presentations stay null, execute skips all model reconnection and only marks
        // the relation modified, applies points and refreshes the ends.
        this.newSourcePresentation = newSourcePresentation;
    }

    /**
     * 新しい接続先を設定する。<BR>
     * 
     * @param newTargetPresentation
     *            新しい接続先
     */
    public void setNewTargetPresentation(IJomtPresentation newTargetPresentation) {
        this.newTargetPresentation = newTargetPresentation;
    }

    /**
     * トランザクションを使用するかどうかの設定
     */
    public void setUseTransaction(boolean status) {
        useTransaction = status;
    }

    /**
     * コマンド処理
     */
    public void execute() {
        // The document is read once for the existence checks below; the transaction helpers look
        // up the current project again on each call.
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        try {

            // プレゼンチェック
            if (relationPresentation == null || !doc.containsEntity(relationPresentation)) {
                // This return comes before sTransaction, so a relation already removed from the
                // document is ignored without a message and nothing is opened.
                return;
            }
            // The diagram field is set here and is later read by the remove-other helpers to build
            // SimpleDiagram wrappers, so it must be assigned before any reconnect method runs.
            diagram = relationPresentation.getDiagram();
            if (diagram == null || !doc.containsEntity(diagram)) {
                return;
            }
            // This check runs only when exactly one new end is set. The command then ends silently
            // if any tagged value that IconLoader.findTaggedValues returns for the diagram and
            // "true" has a tag name with an "activity." option string. Two-sided moves and
            // points-only calls skip the check.
            if ((newSourcePresentation != null && newTargetPresentation == null) || (newTargetPresentation != null && newSourcePresentation == null)) {
                List taggedvalues;
                taggedvalues = IconLoader.findTaggedValues(diagram, "true");
                for (int i = 0; i < taggedvalues.size(); i++) {
                    UTaggedValue taggedValue = (UTaggedValue) taggedvalues.get(i);
                    String tagName = taggedValue.getTag().getName();
                    if (IconLoader.getOptionalString("activity." + tagName) != null) {
                        return;
                    }
                }
            }

            try {
                // Everything from here on runs inside the transaction, so each early exit below
                // calls rollback before it returns.
                sTransaction();

                // The relation is marked modified before any branch, so this also happens on the
                // points-only path where both new ends are null.
                EntityStore.markActiveModified(relationPresentation);
                if (newSourcePresentation != null || newTargetPresentation != null) {
                    // モデル接続
                    UModelElement model = relationPresentation.getModel();
                    
                    // 遷移
                    if (model instanceof UTransition) {
                        reconnectTransition((UTransition) model);
                    }
                    // アソシエーション
                    else if (model instanceof UAssociation) {
                        // All of these branches sit under the UAssociation test, so their order
                        // decides the handler. Connectors are matched first, then association
                        // roles, then ER relationships, and everything else goes to
                        // reconnectAssociation.
                        if (model instanceof UConnector) { // 内部結合
                            if (!isConnectorLocationValid()) {
                                MessageView.showInfo("uml",
                                        "knob_bad_location.message");
                                // The connector has not been touched yet, so rolling back undoes
                                // only the modified mark made above.
                                rollback();
                                return;
                            }
                            reconnectConnector((UConnector) model);
                        } else if (model instanceof UAssociationRole) { // 関連ロール
                            reconnectAssociationRole((UAssociationRole) model);
                        } else if (model instanceof ERRelationship) {
                            reconnectERRelationship((ERRelationship) model);                        
                        } else { // アソシエーション
                            reconnectAssociation((UAssociation) model);
                        }
                    }
                    // リンク
                    else if (model instanceof ULink) {
                        reconnectLink((ULink) model);
                    }
                    // 汎化
                    else if (model instanceof UGeneralization) {
                        // ER
                        if (model instanceof ERSubtypeRelationship) {
                            // Inside the generalization branch, ER subtype relationships are
                            // checked first, because they need their own duplicate rules and
                            // rectangle update.
                            if (!isSubtypeLocationValid()) {
                                MessageView.showInfo("er",
                                        "knob_bad_location.message");
                                rollback();
                                return;
                            }

                            // キャンバスオブジェクトの更新
                            ERSubtypeRelationshipPresentation g = (ERSubtypeRelationshipPresentation) relationPresentation;
                            // The subtype rectangle moves before the model changes, and only if
                            // setLocation was called; otherwise it keeps its old place.
                            if (location != null) {
                                g.updateRectLoc(location);
                            }
                            reconnectSubtype((ERSubtypeRelationship) model);
                            
                        } else { // 汎化
                            if (!isGeneralizationLocationValid()) {
                                MessageView.showInfo("uml",
                                        "knob_bad_location.message");
                                rollback();
                                return;
                            }

                            reconnectGeneralization((UGeneralization) model);
                        }
                    }
                    // 依存
                    else if (model instanceof UDependency) {
                        // 使用依存
                        if (model instanceof UUsage) {
                            // Usage rules come on top of the note check below; a plain UDependency
                            // skips isUsageValid and is judged only by isNotNote.
                            if (!isUsageValid()) {
                                MessageView.showInfo("uml",
                                        "knob_bad_location.message");
                                rollback();
                                return;
                            }
                        }
                        // 注釈への接続の場合
                        if (!isNotNote()) {
                            MessageView.showInfo("uml",
                                    "knob_bad_location.message");
                            rollback();
                            return;
                        }

                        reconnectDependency((UDependency) model);
                    }
                    // インクルード
                    else if (model instanceof UInclude) {
                        // Include and extend share hasNoSelfLoop. It refuses a move that would
                        // make the new end's model the same as the model of the other, unchanged
                        // end.
                        if (!hasNoSelfLoop()) {
                            MessageView.showInfo(
                                    "uml", "invalid_include.message");
                            rollback();
                            return;
                        }
                        reconnectInclude((UInclude) model);
                    }
                    // エクステンド
                    else if (model instanceof UExtend) {
                        if (!hasNoSelfLoop()) {
                            MessageView.showInfo("uml", "invalid_extend.message");
                            rollback();
                            return;
                        }
                        reconnectExtend((UExtend) model);
                    } else {
                        // Any model of a type not handled above is refused. Only relations with no
                        // model at all, such as note anchors and model links, reach the
                        // presentation-only branches below.
                        if (model != null) {
                            MessageView.showInfo("uml", "knob_bad_location.message");
                            rollback();
                            return;
                        }

                        // モデル接続なし(注釈、注釈リンクなど)
                        if (relationPresentation instanceof INoteAnchorPresentation) {
                            if (isSelfConnecting()) {
                                MessageView.showInfo("uml", "knob_bad_location.message");
                                rollback();
                                return;
                            }
                            // The comment comes from the note presentation at the anchor's other
                            // end. The anchor itself has no model, as this branch is reached only
                            // when model is null.
                            reconnectComment((UComment) ((INoteAnchorPresentation) relationPresentation)
                                    .getNotePresentation().getModel());
                        } else if (relationPresentation instanceof IMMLinkPresentation) {
                            if (isSelfConnecting()) {
                                MessageView.showInfo("uml", "knob_bad_location.message");
                                rollback();
                                return;
                            }
                            reconnectMMLink((IMMLinkPresentation) relationPresentation);
                        } else {
                            // Any other relation without a model only has its presentation ends
                            // and coordinates moved.
                            reconnectPresentations();
                        }
                    }
                    // These two calls run after every reconnect branch that succeeds, including
                    // the model-less ones where model is null; refreshDiagram then matches
                    // nothing.
                    this.validateRelationEnds(model);
                    
                    refreshDiagram(model);
                    
                }

                if (this.points != null) {
                    // A model link does not take the array as bend points. Only points[0] is
                    // passed with inclinationName, so an empty array would throw here, and the
                    // outer handler reports that and rolls back.
                    if (relationPresentation instanceof IMMLinkPresentation) {
                        // 傾きの変更
                        ((IMMLinkPresentation) relationPresentation)
                                .changeInclination(inclinationName,
                                        this.points[0]);
                    } else {
                        relationPresentation.setPoints(this.points);
                    }
                }

                // プレゼン情報の復元
                updatePresentations();

                eTransaction();

            } catch (BadTransactionException e) {
                // Failures from the model layer are split by kind. Transaction errors are reported
                // as exceptions, while UML and ER semantic errors show their own message text as
                // info under the matching bundle.
                MessageView.reportException(e);
                rollback();
            } catch (UMLSemanticsException e) {
                MessageView.showInfo("uml", e.getMessage());
                rollback();
            } catch (ClassCastException ce) {
                // A failed cast in any reconnect method is shown as a bad-location message, not as
                // an error. An example is a new end whose model is not a UStateVertex, UUseCase or
                // UClassifier as the branch expects.
                MessageView.showInfo("uml", "knob_bad_location.message");
                rollback();
            } catch (ERException e) {
                MessageView.showInfo("er", e.getMessage());
                rollback();
            }
        } catch (Exception e) {
            // The outer handler catches everything the inner one does not, including errors thrown
            // before sTransaction. It prints and reports the exception and then calls rollback.
            e.printStackTrace();
            MessageView.reportException(e);
            rollback();
        }
    }

    /**
     * プレゼンテーションの復元(更新)
     */
    private void updatePresentations() {
        // The ends are read after reconnection, so a new end is the one refreshed. Only ends whose
        // model StereotypeUtils reports as an interface classifier get update(null, null).
        IUPresentation source = relationPresentation.getSourcePresentation();
        IUPresentation target = relationPresentation.getTargetPresentation();
        if (source != null) {
            if (StereotypeUtils.isInterfaceClassifier(source.getModel())) {
                source.update(null, null);
            }
        }
        if (target != null) {
            if (StereotypeUtils.isInterfaceClassifier(target.getModel())) {
                target.update(null, null);
            }
        }
    }

    /**
     * Each of the three transaction helpers looks up the current project's document on every call
     * instead of keeping it in a field.
     */
    private void sTransaction() {
        if (useTransaction) {
            AppContext.recentHistory.getCurrentProject().doc.startTransaction();
        }
    }

    private void eTransaction() {
        if (useTransaction) {
            AppContext.recentHistory.getCurrentProject().doc.commitTransaction();
        }
    }

    private void rollback() {
        // rollbackTransaction is called only when useTransaction is set. With the flag off, the
        // caller's transaction on the shared document is left to the caller.
        if (useTransaction) {
            AppContext.recentHistory.getCurrentProject().doc.rollbackTransaction();
        }
    }

    /**
     * Models are compared, not presentations. Dropping the source onto a second view of the
     * target's use case therefore counts as a loop and returns false. The current opposite end
     * must be non-null whenever the matching new end is set.
     */
    private boolean hasNoSelfLoop() {
        IUPresentation sp = relationPresentation.getSourcePresentation();
        IUPresentation tp = relationPresentation.getTargetPresentation();
        if (newSourcePresentation != null) {
            if (newSourcePresentation.getModel() == tp.getModel()) {
                return false;
            }
        }
        if (newTargetPresentation != null) {
            if (newTargetPresentation.getModel() == sp.getModel()) {
                return false;
            }
        }
        return true;
    }
   
    /**
     * The note is the fixed source side, so a new source only moves the anchor's source endpoint.
     * The annotated elements change only when the target presentation really differs. The target
     * coordinates are applied on every call, even when newTargetPresentation is null.
     */
    private void reconnectComment(UComment n) {
        SimpleComment c = (SimpleComment) SimpleUmlUtil.getSimpleUml(n);
        //接続元の変更
        if (newSourcePresentation != null) {
            relationPresentation.setSourceEnd(sourceEndX, sourceEndY);
        }

        //接続先の変更
        if (newTargetPresentation != null) {
            // This is an identity check: dropping onto the current target again skips all model
            // changes and only the endpoint moves.
            if (newTargetPresentation != relationPresentation.getTargetPresentation()) {
                //接続先のプレゼンテーションがクラス参照リストから消去して、とモデルへ追加した接続先モデルをクラス参照リストへ追加する。
                IUPresentation targetPresentation = relationPresentation.getTargetPresentation();
                if (targetPresentation != null) {
                    // The old target loses the anchor from its client list, and its model is
                    // removed from the annotated elements before the new element is added.
                    targetPresentation.removeClient(relationPresentation);
                    c.removeAnnotatedElement(targetPresentation.getModel());
                }
                UModelElement element = newTargetPresentation.getModel();
                c.addAnnotatedElement(element);
                relationPresentation.setTargetPresentation(newTargetPresentation);
                element.ensureWellFormed();
            }
        }
        relationPresentation.setTargetEnd(targetEndX, targetEndY);

        n.ensureWellFormed();
    }

    /**
     * The pair of ends that would exist after the move is built here and compared by presentation
     * identity. Unlike hasNoSelfLoop, two different views of the same model do not count as
     * self-connection.
     */
    private boolean isSelfConnecting() {
        IUPresentation sp = relationPresentation.getSourcePresentation();
        IUPresentation tp = relationPresentation.getTargetPresentation();
        if (newSourcePresentation != null) {
            sp = newSourcePresentation;
        }
        if (newTargetPresentation != null) {
            tp = newTargetPresentation;
        }
        if (sp == tp) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 再接続後のエンドポイントが更新により矛盾しないかチェックする.
     * @param e 再接続した関係のモデル
     */
    private void validateRelationEnds(UModelElement e) {
        // Every binary relation presentation in the container is scanned, except note anchors and
        // model links. Its two server models are compared with those of every binary presentation
        // of the same model. The first mismatch, for example one view of an association now ending
        // at class C while another still ends at B, fires the isEntity change, refreshes the
        // window once and stops the scan.
        PresentationContainer window = AppContext.presentationContainer;
        IUPresentation[] presentations = PresentationUtils.collectPresentations(window);
        for (int i = 0; i < presentations.length; i++) {
            if (!(presentations[i] instanceof IBinaryRelationPresentation)
                    || presentations[i] instanceof INoteAnchorPresentation
                    || presentations[i] instanceof IMMLinkPresentation) {
                continue;
            }
            IBinaryRelationPresentation r = (IBinaryRelationPresentation) presentations[i];
            IUPresentation p1 = r.getServer(0);
            IUPresentation p2 = r.getServer(1);
            // The list includes r itself, which always matches its own servers, so only other
            // views of the same model can trigger the refresh.
            List presentationList = r.getModel().getPresentations();
            for (int j = 0; j < presentationList.size(); j++) {
                if (!(presentationList.get(j) instanceof IBinaryRelationPresentation)) {
                    continue;
                }
                IBinaryRelationPresentation rep = (IBinaryRelationPresentation) presentationList.get(j);
                IUPresentation _p1 = rep.getServer(0);
                IUPresentation _p2 = rep.getServer(1);
                if (_p1.getModel() != p1.getModel() || _p2.getModel() != p2.getModel()) {
                    // 一つの関係のエンドポイントが矛盾する状態となった場合
                    // isEntity の 値を切り替える。
                    window.firePropertyChange("isEntity", !window.isEntity(), false);
                    window.refreshWindow();
                    return;
                }
            }
        }
    }

    /**
     * 使用依存に関するルールのチェック
     */
    private boolean isUsageValid() {
        // A new end that is the same presentation as its current end is accepted at once. If a new
        // end has the same model as its current end, only a duplicate presentation pair is
        // checked. Otherwise, as in reconnectDependency, source is the supplier and target the
        // client. A new source is refused if the target's model already has a usage whose
        // suppliers include it. A new target is refused if it already shares a usage presentation
        // with the source.
        IUPresentation sp = relationPresentation.getSourcePresentation();
        IUPresentation tp = relationPresentation.getTargetPresentation();

        // 循環チェック(Target, Source 双方で実行)
        boolean isTarget = false;
        if (newSourcePresentation != null) {
            if (newSourcePresentation == sp) {
                return true;
            }
            if (newSourcePresentation.getModel() == sp.getModel()) {
                // Either side can set this flag, and once it is set the duplicate check alone
                // decides the result.
                isTarget = true;
            }
        }
        if (newTargetPresentation != null) {
            if (newTargetPresentation == tp) {
                return true;
            }
            if (newTargetPresentation.getModel() == tp.getModel()) {
                isTarget = true;
            }
        }
        if (isTarget) {
            return hasNoDuplicateRelation();
        } else {
            if (newSourcePresentation != null
                    && newSourcePresentation != sp
                    && hasUsageDependency(tp.getModel(),
                            newSourcePresentation.getModel())) {
                return false;
            }
            if (newTargetPresentation != null
                    && newTargetPresentation != tp
                    && shareUsageClient(newTargetPresentation, (IJomtPresentation) sp)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This looks for another presentation of the same model that already joins the proposed pair
     * in either direction. Example: with new source N and current target T, it returns false if
     * any presentation has servers (N, T) or (T, N).
     */
    private boolean hasNoDuplicateRelation() {
        IUPresentation sp = relationPresentation.getSourcePresentation();
        IUPresentation tp = relationPresentation.getTargetPresentation();
        List p_list = relationPresentation.getModel().getPresentations();
        if (newSourcePresentation != null) {
            for (int i = 0; i < p_list.size(); i++) {
                IUPresentation p = (IUPresentation) p_list.get(i);
                IUPresentation sourcePresentation = p.getServer(0);
                IUPresentation targetPresentation = p.getServer(1);
                if ((sourcePresentation == newSourcePresentation
                        && targetPresentation == tp) || (sourcePresentation == tp
                        && targetPresentation == newSourcePresentation)) {
                    return false;
                }
            }
        }
        if (newTargetPresentation != null) {
            for (int i = 0; i < p_list.size(); i++) {
                IUPresentation p = (IUPresentation) p_list.get(i);
                IUPresentation sourcePresentation = p.getServer(0);
                IUPresentation targetPresentation = p.getServer(1);
                if ((sourcePresentation == newTargetPresentation
                        && targetPresentation == sp) || (sourcePresentation == sp
                        && targetPresentation == newTargetPresentation)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 対象の要素間に使用依存関係があるかどうかチェック
     */
    private boolean hasUsageDependency(UModelElement client,
            UModelElement supplier) {
        // Only UUsage entries among the client's dependencies are considered; other dependency
        // kinds never match, even when their supplier list contains the element.
        List dependencies = client.getClientDependencys();
        for (int i = 0; i < dependencies.size(); i++) {
            Object d = dependencies.get(i);
            if (d instanceof UUsage
                    && ((UUsage) d).getSupplier().contains(supplier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 使用依存の共有クライアントチェックを行う.
     */
    private boolean shareUsageClient(IJomtPresentation client,
            IJomtPresentation supplier) {
        // Returns true when one IUsagePresentation is in the client lists of both presentations,
        // matched with equals. Other client kinds are skipped.
        List c1_c = client.getClients();
        List c2_c = supplier.getClients();
        for (int i = 0; i < c1_c.size(); i++) {
            Object o = c1_c.get(i);
            if (o instanceof IUsagePresentation) {
                for (int j = 0; j < c2_c.size(); j++) {
                    if (c2_c.get(j).equals(o)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A new end that is the same presentation as its current end is accepted. Otherwise the new
     * presentation's kind must fit a model kind read from the generalization: model to UModel,
     * subsystem to USubsystem, plain package to UPackage, and use case to use case. A package
     * pairing with a use case is decided by duplication alone, and other classifiers must pair
     * with non-use-case classifiers. Finally, an existing generalization between the same pair,
     * found by findGeneralization, refuses the move.
     */
    private boolean isGeneralizationLocationValid() {
        IUPresentation sp = relationPresentation.getSourcePresentation();
        IUPresentation tp = relationPresentation.getTargetPresentation();
        // If both new ends equal the current ends, nothing moves, so the move is accepted.
        if (newSourcePresentation != null
                && newTargetPresentation != null
                && newSourcePresentation == sp && newTargetPresentation == tp) {
            return true;
        }

        // This method is reached only from the UGeneralization branch of execute, which the cast
        // depends on.
        UGeneralization g = (UGeneralization) relationPresentation.getModel();
        if (newSourcePresentation != null) {
            if (newSourcePresentation == sp) {
                return true;
            }
            UGeneralizableElement superE = g.getSubtype();
            UGeneralizableElement subElement = (UGeneralizableElement) newSourcePresentation.getModel();
            UGeneralizableElement subE = g.getSubtype();
            UGeneralization duplicate = findGeneralization(subElement, subE);
            // Model and subsystem presentations are tested before the general package case because
            // they sit inside the IPackagePresentation branch and would otherwise get the
            // plain-package rule.
            if (newSourcePresentation instanceof IPackagePresentation) {
                if (newSourcePresentation instanceof IModelPresentation) {
                    if (!(superE instanceof UModel)) {
                        return false;
                    }
                } else if (newSourcePresentation instanceof ISubsystemPresentation) {
                    if (!(superE instanceof USubsystem)) {
                        return false;
                    }
                } else {
                    if (superE instanceof UModel
                            || superE instanceof USubsystem) {
                        return false;
                    }
                    if (!(superE instanceof UPackage)) {
                        return false;
                    }
                }
            } else if (newSourcePresentation instanceof IClassifierPresentation) {
                if (newSourcePresentation instanceof IUseCasePresentation) {
                    if (superE instanceof UModel
                            || superE instanceof USubsystem) {
                        return false;
                    }
                    // A use case dropped against a package returns here, decided only by whether
                    // the same generalization already exists; the final duplicate check below is
                    // not reached.
                    if (superE instanceof UPackage) {
                        if (duplicate == null
                                || !(duplicate.getSupertype() == subElement && duplicate.getSubtype() == subE)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    if (!(superE instanceof UUseCase)) {
                        return false;
                    }
                } else {
                    if (superE instanceof UUseCase) {
                        return false;
                    }
                    if (!(superE instanceof UClassifier)) {
                        return false;
                    }
                }
            }
            // A presentation that is neither a package nor a classifier skips all kind checks and
            // is judged only by this duplicate test.
            if (duplicate != null
                    && duplicate.getSupertype() == subElement
                    && duplicate.getSubtype() == subE) {
                return false;
            }
        }

        // The target side mirrors the source side. Returning true on an unchanged target skips the
        // remaining checks, so the result can depend on which side is tested first.
        if (newTargetPresentation != null) {
            if (newTargetPresentation == tp) {
                return true;
            }
            UGeneralizableElement superE = g.getSupertype();
            UGeneralizableElement subElement = (UGeneralizableElement) newTargetPresentation.getModel();
            UGeneralizableElement superElement = g.getSupertype();
            UGeneralization duplicate = findGeneralization(superElement,
                    subElement);
            if (newTargetPresentation instanceof IPackagePresentation) {
                if (newTargetPresentation instanceof IModelPresentation) {
                    if (!(superE instanceof UModel)) {
                        return false;
                    }
                } else if (newTargetPresentation instanceof ISubsystemPresentation) {
                    if (!(superE instanceof USubsystem)) {
                        return false;
                    }
                } else {
                    // For a plain package target, a package or use case returns here on the
                    // duplicate test alone, any other classifier is refused, and other kinds fall
                    // through to the final duplicate check.
                    if (superE instanceof UPackage
                            || superE instanceof UUseCase) {
                        if (duplicate == null
                                || !(duplicate.getSupertype() == superElement && duplicate.getSubtype() == subElement)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else if (superE instanceof UClassifier) {
                        return false;
                    }
                }
            } else if (newTargetPresentation instanceof IClassifierPresentation) {
                if (newTargetPresentation instanceof IUseCasePresentation) {
                    if (!(superE instanceof UUseCase)) {
                        return false;
                    }
                } else {
                    if (!(superE instanceof UClassifier)) {
                        return false;
                    }
                    if (superE instanceof UUseCase) {
                        return false;
                    }
                }
            }

            if (duplicate != null
                    && duplicate.getSupertype() == superElement
                    && duplicate.getSubtype() == subElement) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both directions are searched: first the client's generalizations for a supertype equal to
     * supplier, then its specializations for a subtype equal to supplier. The result may have
     * client as child or parent, so callers compare getSupertype and getSubtype to tell which.
     * Returns null when neither list matches.
     */
    private UGeneralization findGeneralization(UGeneralizableElement client,
            UGeneralizableElement supplier) {
        List generalizations = client.getGeneralizations();
        for (int i = 0; i < generalizations.size(); i++) {
            UGeneralization g = (UGeneralization) generalizations.get(i);
            if (g.getSupertype().equals(supplier)) {
                return g;
            }
        }
        List specializations = client.getSpecializations();
        for (int i = 0; i < specializations.size(); i++) {
            UGeneralization g = (UGeneralization) specializations.get(i);
            if (g.getSubtype().equals(supplier)) {
                return g;
            }
        }
        return null;
    }

    /**
     * This is public, so it can be called apart from execute. Only generalizations and
     * dependencies refresh the secondary view model, and only when the diagram window has one; a
     * null element matches neither.
     */
    public void refreshDiagram(UModelElement e) {
        SecondaryViewModel view = AppContext.sessionManager.getDiagramWindow().getSecondaryViewModel();
        
        if (view != null && (e instanceof UGeneralization || e instanceof UDependency)) {
            view.refresh();
        }
    }

    /**
     * Each side updates the model end, the presentation end and its coordinates together. A new
     * end whose model is not a UStateVertex throws here, and execute turns that into a
     * bad-location message and a rollback.
     */
    private void reconnectTransition(UTransition t) {
        SimpleTransition tran = (SimpleTransition) SimpleUmlUtil.getSimpleUml(t);

        //接続元の変更
        if (newSourcePresentation != null) {
            tran.setSource((UStateVertex) newSourcePresentation.getModel());
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceEndX, sourceEndY);
        }
        //接続先の変更
        if (newTargetPresentation != null) {
            tran.setTarget((UStateVertex) newTargetPresentation.getModel());
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetEndX, targetEndY);
        }
        
        t.ensureWellFormed();
    }

    /**
     * Source maps to the parent (supertype) and target to the child (subtype). The old supertype
     * and subtype are read before any change, so notifyEndsChanged receives the pair as it was
     * before the move.
     */
    private void reconnectGeneralization(UGeneralization g) {
        SimpleGeneralization gen = (SimpleGeneralization) SimpleUmlUtil.getSimpleUml(g);
        UGeneralizableElement sourcePresentation = g.getSupertype();
        UGeneralizableElement targetPresentation = g.getSubtype();

        //接続元の変更
        if (newSourcePresentation != null) {
            // When the parent really changes, every other view of this generalization is removed
            // from the diagram, and relationPresentation is kept.
            if (sourcePresentation != newSourcePresentation.getModel()) {
                removeOtherGeneralizationPresentations(g);
            }
            UGeneralizableElement sp = (UGeneralizableElement) newSourcePresentation.getModel();
            gen.setParent(sp);
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceEndX, sourceEndY);
            
            // After a parent change, the new parent and the current child are both re-validated
            // with ensureWellFormed.
            sp.ensureWellFormed();
            g.getSubtype().ensureWellFormed();
        }
        //接続先の変更
        if (newTargetPresentation != null) {
            if (targetPresentation != newTargetPresentation.getModel()) {
                removeOtherGeneralizationPresentations(g);
            }
            UGeneralizableElement tp = (UGeneralizableElement) newTargetPresentation.getModel();
            gen.setChild(tp);
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetEndX, targetEndY);

            tp.ensureWellFormed();
            g.getSupertype().ensureWellFormed();
        }
        // The hook gets the pre-move ends even when only one side moved. In this class it does
        // nothing.
        notifyEndsChanged(
                (UModelElement) sourcePresentation,
                (UModelElement) targetPresentation);
                
        g.ensureWellFormed();
    }
    
    /**
     * 汎化のエンドポイント変更を通知する。ここでは何もしない。
     * 
     * @param source 変更前の親要素
     * @param target 変更前の子要素
     */
    public void notifyEndsChanged(UModelElement source, UModelElement target) {
        
    }

    /**
     * The loop walks from the last index down, so if removing a presentation shrinks the list, the
     * entries not yet visited keep their positions.
     */
    private void removeOtherGeneralizationPresentations(UGeneralization g) {
        ModelDocument project2 = AppContext.recentHistory.getCurrentProject().doc;
        List targetPresentations = g.getPresentations();
        for (int i = targetPresentations.size(); i > 0; i--) {
            IGeneralizationPresentation tpp = (IGeneralizationPresentation) targetPresentations.get(i - 1);
            if (tpp != relationPresentation) {
                // A new SimpleDiagram wrapper is built around the command's diagram for each
                // removal. The removed view is then detached from both ends so it no longer refers
                // to the nodes.
                SimpleDiagram diagram = new SimpleDiagram(project2, this.diagram);
                diagram.removePresentation(tpp);
                tpp.setSourcePresentation(null);
                tpp.setTargetPresentation(null);
            }
        }
    }

    /**
     * This is the same backward removal as for generalizations, applied to the other include
     * views; the cast requires every view to be an IncludePresentation.
     */
    private void removeOtherIncludePresentations(UInclude includeE) {
        ModelDocument project2 = AppContext.recentHistory.getCurrentProject().doc;
        List targetPresentations = includeE.getPresentations();
        for (int i = targetPresentations.size(); i > 0; i--) {
            IncludePresentation tpp = (IncludePresentation) targetPresentations.get(i - 1);
            if (tpp != relationPresentation) {
                SimpleDiagram d = new SimpleDiagram(project2, this.diagram);
                d.removePresentation(tpp);
                tpp.setSourcePresentation(null);
                tpp.setTargetPresentation(null);
            }
        }
    }

    /**
     * This is the same backward removal for the other extend views; every view must be an
     * ExtendPresentation.
     */
    private void removeOtherExtendPresentations(UExtend extendE) {
        ModelDocument project2 = AppContext.recentHistory.getCurrentProject().doc;
        List targetPresentations = extendE.getPresentations();
        for (int i = targetPresentations.size(); i > 0; i--) {
            ExtendPresentation tpp = (ExtendPresentation) targetPresentations.get(i - 1);
            if (tpp != relationPresentation) {
                SimpleDiagram d = new SimpleDiagram(project2, this.diagram);
                d.removePresentation(tpp);
                tpp.setSourcePresentation(null);
                tpp.setTargetPresentation(null);
            }
        }
    }

    /**
     * 同じ関連の他のプレゼンテーションを図から削除する。
     */
    private void removeOtherAssociationPresentations(UAssociation a) {
        // Unlike the sibling helpers, this one gets the diagram wrapper through SimpleUmlUtil on
        // the diagram field instead of constructing one. It is also used for ER relationships and
        // connectors, passed in as UAssociation.
        List targetPresentations = a.getPresentations();
        for (int i = targetPresentations.size(); i > 0; i--) {
            IAssociationPresentation tpp = (IAssociationPresentation) targetPresentations.get(i - 1);
            if (tpp != relationPresentation) {
                SimpleDiagram d = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
                d.removePresentation(tpp);
                tpp.setSourcePresentation(null);
                tpp.setTargetPresentation(null);
            }
        }
    }

    /**
     * The isEmpty guard stops the loop if removals empty the list early. Only path presentations
     * are handled, and each of their association-class anchors is removed and detached.
     */
    private void removeOtherAssociationClassPresentations(UAssociationClass a) {
        ModelDocument project2 = AppContext.recentHistory.getCurrentProject().doc;
        List presentations = a.getPresentations();
        for (int i = presentations.size(); i > 0 && !presentations.isEmpty(); i--) {
            IJomtPresentation _tpp = (IJomtPresentation) presentations.get(i - 1);
            if (_tpp instanceof IAssociationPathPresentation) {
                IAssociationPathPresentation tpp = (IAssociationPathPresentation) _tpp;
                if (tpp != relationPresentation) {
                    SimpleDiagram d = new SimpleDiagram(project2, this.diagram);
                    List ancList = tpp.getAssociationClassAnchorPresentations();
                    //associationClass 側の attachment 側の結合に関係するプレゼンテーションをすべて削除する
                    if (ancList != null && ancList.size() > 0) {
                    	for(int k=0;k<ancList.size();k++){
                            IAssociationClassAnchorPresentation anc = (IAssociationClassAnchorPresentation) ancList.get(k);
                            IAssociationClassPresentation acp = (IAssociationClassPresentation) anc.getAssociationClassPresentation();
                            // The association-class box is kept when the surviving
                            // relationPresentation is itself anchored to that same box; otherwise
                            // it is removed with the anchor.
                            if (acp != null && !isAssociationClassAttached(relationPresentation, acp)) {
                                d.removePresentation(acp);
                            }
                            d.removePresentation(anc);
                            anc.setAssociationClassPresentation(null);
                            anc.setAssociationPathPresentation(null);
                    	}
                    }
                    d.removePresentation(tpp);
                    tpp.setSourcePresentation(null);
                    tpp.setTargetPresentation(null);

                }
            }
        }
    }

    /**
     * あるAssociationPathPresentation がAssociationClassPresentation にAttachされているかを示す
     */
    private boolean isAssociationClassAttached(IBinaryRelationPresentation r, IAssociationClassPresentation acp) {
        // Returns true only when r is a path presentation and one of its anchors points to acp by
        // equals. Any other relation kind returns false.
        IAssociationPathPresentation aprp = null;
        if (r instanceof IAssociationPathPresentation) {
            aprp = (IAssociationPathPresentation) r;
        }
        if (aprp != null) {
            List ancList = aprp.getAssociationClassAnchorPresentations();
            if (ancList != null && ancList.size() > 0) {
            	for(int k=0;k<ancList.size();k++){
                    IAssociationClassAnchorPresentation anc = (IAssociationClassAnchorPresentation) ancList.get(k);
                    IAssociationClassPresentation _acp = (IAssociationClassPresentation) anc.getAssociationClassPresentation();
                    if (_acp != null && _acp.equals(acp)) {
                        return true;
                    }
            	}
            }
        }
        return false;
    }

    /**
     * 同じ依存の他のプレゼンテーションを図から削除する。
     */
    private void removeOtherDependencyPresentations(UDependency d) {
        // This is the same backward removal for dependency views; every view of the model must be
        // an IDependencyPresentation.
        ModelDocument project2 = AppContext.recentHistory.getCurrentProject().doc;
        List targetPresentations = d.getPresentations();
        for (int i = targetPresentations.size(); i > 0; i--) {
            
            IDependencyPresentation tpp = (IDependencyPresentation) targetPresentations.get(i - 1);
            
            if (tpp != relationPresentation) {
                SimpleDiagram data = new SimpleDiagram(project2, this.diagram);
                data.removePresentation(tpp);
                tpp.setSourcePresentation(null);
                tpp.setTargetPresentation(null);
            }
        }
    }

    /**
     * Connection 0 is the source link end and connection 1 the target. Unlike associations, the
     * end's instance is set even when the new instance is the same as the old one.
     */
    private void reconnectLink(ULink link) {
        //接続元の変更
        if (newSourcePresentation != null) {
            SimpleLinkEnd linkEnd = (SimpleLinkEnd) SimpleUmlUtil.getSimpleUml(link.getConnection(0));

            UInstance sp = (UInstance) newSourcePresentation.getModel();
            linkEnd.setInstance(sp);
            
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceEndX, sourceEndY);
            
            sp.ensureWellFormed();
        }
        //接続先の変更
        if (newTargetPresentation != null) {
            SimpleLinkEnd linkEnd = (SimpleLinkEnd) SimpleUmlUtil.getSimpleUml(link.getConnection(1));

            UInstance tp = (UInstance) newTargetPresentation.getModel();
            linkEnd.setInstance(tp);
            
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetEndX, targetEndY);

            tp.ensureWellFormed();
        }
        
        link.ensureWellFormed();
    }

    /**
     * Source maps to the supplier and target to the client. Other views are removed only when the
     * new element is not already in the supplier or client list; setSupplier or setClient then
     * applies it.
     */
    private void reconnectDependency(UDependency d) {
        
        SimpleDependency dep = (SimpleDependency) SimpleUmlUtil.getSimpleUml(d);
        
        //接続元の変更
        if (newSourcePresentation != null) {
            // Membership is tested with contains on the supplier list, so dropping onto any
            // current supplier keeps the other views.
            if (!d.getSupplier().contains(newSourcePresentation.getModel())) {
                removeOtherDependencyPresentations(d);
            }
            UModelElement sp = newSourcePresentation.getModel();
            dep.setSupplier(sp);
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceEndX, sourceEndY);
            
            sp.ensureWellFormed();
        }
        //接続先の変更
        if (newTargetPresentation != null) {
            if (!d.getClient().contains(newTargetPresentation.getModel())) {
                removeOtherDependencyPresentations(d);
            }
            UModelElement tp = newTargetPresentation.getModel();
            dep.setClient(tp);
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetEndX, targetEndY);
            tp.ensureWellFormed();
        }
        
        d.ensureWellFormed();
    }

    /**
     * Source is the base use case and target the addition. Other include views are removed only
     * when the matching end really changes, and both new models must be UUseCase.
     */
    private void reconnectInclude(UInclude i) {
        SimpleInclude incl = (SimpleInclude) SimpleUmlUtil.getSimpleUml(i);
        if (newSourcePresentation != null) {
            if (i.getBase() != newSourcePresentation.getModel()) {
                removeOtherIncludePresentations(i);
            }
            UUseCase sp = (UUseCase) newSourcePresentation.getModel();
            incl.setBase(sp);
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceEndX, sourceEndY);
            sp.ensureWellFormed();
        }
        if (newTargetPresentation != null) {
            if (i.getAddition() != newTargetPresentation.getModel()) {
                removeOtherIncludePresentations(i);
            }
            UUseCase tp = (UUseCase) newTargetPresentation.getModel();
            incl.setAddition(tp);
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetEndX, targetEndY);
            tp.ensureWellFormed();
        }
        
        i.ensureWellFormed();
    }

    /**
     * Source is the base and target the extension; the rules are the same as in reconnectInclude.
     */
    private void reconnectExtend(UExtend e) {
        SimpleExtend ex = (SimpleExtend) SimpleUmlUtil.getSimpleUml(e);
        if (newSourcePresentation != null) {
            if (e.getBase() != newSourcePresentation.getModel()) {
                removeOtherExtendPresentations(e);
            }
            UUseCase sp = (UUseCase) newSourcePresentation.getModel();
            ex.setBase(sp);
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceEndX, sourceEndY);
            
            sp.ensureWellFormed();
        }
        if (newTargetPresentation != null) {
            if (e.getExtension() != newTargetPresentation.getModel()) {
                removeOtherExtendPresentations(e);
            }
            UUseCase tp = (UUseCase) newTargetPresentation.getModel();
            ex.setExtension(tp);
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetEndX, targetEndY);
        
            tp.ensureWellFormed();
        }
        
        e.ensureWellFormed();
    }

    /**
     * The target end (connection 1) is handled before the source end (connection 0). On a real
     * change, the end's type and namespace move to the new classifier, and the relationship's
     * child or parent is set from it. Presentation ends move even when the type is unchanged.
     */
    private void reconnectERRelationship(ERRelationship a) {
        SimpleERRelationship ss = (SimpleERRelationship) SimpleUmlUtil.getSimpleUml(a);
        if (newTargetPresentation != null) {
            ERRelationshipEnd ae = (ERRelationshipEnd) a.getConnection(1);
            if (ae.getType() != newTargetPresentation.getModel()) {
                UClassifier t = (UClassifier) newTargetPresentation.getModel();                
                SimpleERRelationshipEnd se = (SimpleERRelationshipEnd) SimpleUmlUtil.getSimpleUml(ae);
                se.setType(t);
                se.setNamespace(t.getNamespace(), ae);
                t.ensureWellFormed();
                // ae.getType() is read after setType, so it already returns the new model, which
                // must be an EREntity for the cast.
                ss.setChild((EREntity)ae.getType());                
                removeOtherAssociationPresentations(a);
            }
            if (relationPresentation != null) {
                relationPresentation.setTargetPresentation(newTargetPresentation);
                relationPresentation.setTargetEnd(targetEndX, targetEndY);
            }
        }
        if (newSourcePresentation != null) {
            ERRelationshipEnd ae = (ERRelationshipEnd) a.getConnection(0);
            if (ae.getType() != newSourcePresentation.getModel()) {
                UClassifier t = (UClassifier) newSourcePresentation.getModel();                
                SimpleERRelationshipEnd se = (SimpleERRelationshipEnd) SimpleUmlUtil.getSimpleUml(ae);
                se.setType(t);
                se.setNamespace(t.getNamespace(), ae);
                t.ensureWellFormed();
                ss.setParent((EREntity)ae.getType());                
                removeOtherAssociationPresentations(a);
            }
            if (relationPresentation != null) {
                relationPresentation.setSourcePresentation(newSourcePresentation);
                relationPresentation.setSourceEnd(sourceEndX, sourceEndY);
            }
        }
        a.ensureWellFormed();
    }

    /**
     * The target end (connection 1) is handled first, then the source end (connection 0). On a
     * real type change, other views are removed, connector bases may be cleared, internal parts of
     * the opposite end are reset, and the end follows the new classifier's type and namespace.
     * Presentation ends move whether or not the type changed.
     */
    private void reconnectAssociation(UAssociation a) {
        //接続先の変更
        if (newTargetPresentation != null) {
            UAssociationEnd ae = a.getConnection(1);
            if (ae.getType() != newTargetPresentation.getModel()) {
                if (a instanceof UAssociationClass) {
                    // On refusal the method returns at once; canAttachToAssociationClass has
                    // already shown the message.
                    if (!canAttachToAssociationClass(a, newTargetPresentation)) {
                        return;
                    }
                    removeOtherAssociationClassPresentations((UAssociationClass) a);
                } else {
                    removeOtherAssociationPresentations(a);
                }
                // These two steps run before the end is retyped, so they still see the association
                // and opposite end as they were.
                removeConnectorBases(a);
                resetInternalParts(ae);
                UClassifier t = (UClassifier) newTargetPresentation.getModel();
                SimpleAssociationEnd se = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(ae);
                se.setType(t);
                se.setNamespace(t.getNamespace(), ae);

                t.ensureWellFormed();
            }
            if (relationPresentation != null) {
                relationPresentation.setTargetPresentation(newTargetPresentation);
                relationPresentation.setTargetEnd(targetEndX, targetEndY);

            }
        }
        if (newSourcePresentation != null) {
            UAssociationEnd ae = a.getConnection(0);
            if (ae.getType() != newSourcePresentation.getModel()) {
                if (a instanceof UAssociationClass) {
                    if (!canAttachToAssociationClass(a, newSourcePresentation)) {
                        return;
                    }
                    removeOtherAssociationClassPresentations((UAssociationClass) a);
                } else {
                    removeOtherAssociationPresentations(a);
                }
                removeConnectorBases(a);
                resetInternalParts(ae);
                UClassifier t = (UClassifier) newSourcePresentation.getModel();
                SimpleAssociationEnd se = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(ae);
                se.setType(t);
                se.setNamespace(t.getNamespace(), ae);

                t.ensureWellFormed();
            }
            if (relationPresentation != null) {
                relationPresentation.setSourcePresentation(newSourcePresentation);
                relationPresentation.setSourceEnd(sourceEndX, sourceEndY);

            }
        }
        a.ensureWellFormed();
    }

    /**
     * Connector bases are cleared only for one-sided moves; when both new ends are set, the
     * connectors keep their base.
     */
    private void removeConnectorBases(UAssociation a) {
        if (newSourcePresentation == null || newTargetPresentation == null) {
            List connectors = getConnectors(a);
            for (int i = 0; i < connectors.size(); i++) {
                ((SimpleConnector) SimpleUmlUtil.getSimpleUml(
                        (UConnector) connectors.get(i))).setBase(null);
            }
        }
    }

    /**
     * Internalなpartsをリセットする処理。
     */
    private void resetInternalParts(UAssociationEnd ae) {
        // The presentations of the end opposite ae are taken, each must be an IPartPresentation,
        // and any flagged as internal is cleared.
        Object[] parts = SimpleAssociationEnd.getOppositeAssociationEnd(ae)
                .getPresentations().toArray();
        for (int i = 0; i < parts.length; i++) {
            IPartPresentation part = (IPartPresentation) parts[i];
            if (part.isInternalPart()) {
                part.setInternalPart(false);
            }
        }
    }

    /**
     * 関連をベースとするコネクタを取得する。
     */
    private List getConnectors(UAssociation a) {
        return a.getConnectorInv();
    }

    /**
     * Refuses when tgt is itself one of the association's presentations, and shows the
     * bad-location message here instead of in execute.
     */
    private boolean canAttachToAssociationClass(UAssociation src, IJomtPresentation tgt) {
        if (src.getPresentations().contains(tgt)) {
            MessageView.showInfo("uml",
                    "knob_bad_location.message");
            return false;
        }
        return true;
    }

    /**
     * 関連ロール用の処理。再接続を処理する。
     */
    private void reconnectAssociationRole(UAssociationRole ar) {
        // Messages are gathered only on collaboration diagrams; elsewhere messages stays null and
        // all message handling is skipped.
        ModelDocument project2 = AppContext.recentHistory.getCurrentProject().doc;
        List messages = null;
        if (diagram instanceof UCollaborationDiagram) {
            UCollaborationDiagram collDiagram = (UCollaborationDiagram) diagram;
            // The first interaction of the diagram's collaboration is used, so the collaboration
            // must have at least one.
            UInteraction interaction = (UInteraction) collDiagram.getCollaboration().getInteractions().get(0);
            messages = interaction.getMessages();
        }

        // This is read before any end changes, so it describes the role as it was before the move.
        boolean isSelf = ar.isSelfAssociationRole();

        //接続元の変更
        if (newSourcePresentation != null) {
            UClassifierRole sp = (UClassifierRole) newSourcePresentation.getModel();
            // The previous role is read before setSourcePresentation replaces it. The drawing
            // always moves, but the end type and the messages change only when the role differs.
            UClassifierRole pSP = (UClassifierRole) relationPresentation.getSourcePresentation().getModel();
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceEndX, sourceEndY);
            
            if (sp != pSP) {
                SimpleAssociationEnd connection0 = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(ar.getConnection(0));
                connection0.setType(sp);
                
                SimpleAssociationRole sar = (SimpleAssociationRole) SimpleUmlUtil.getSimpleUml(ar);
                if (messages != null) {
                    if (isSelf) {
                        updateSelfMessages(sar, messages, sp, true);
                    } else {
                        sar.removeRelationOfMsgWhileChangeSourceTarget(messages, pSP, sp);
                    }
                }
                
                sp.ensureWellFormed();
            }
        }
        //接続先の変更
        if (newTargetPresentation != null) {
            UClassifierRole tp = (UClassifierRole) newTargetPresentation.getModel();
            UClassifierRole pTP = (UClassifierRole) relationPresentation.getTargetPresentation().getModel();
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetEndX, targetEndY);
            
            if (tp != pTP) {
                SimpleAssociationEnd connection1 = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(ar.getConnection(1));
                connection1.setType(tp);

                SimpleAssociationRole sar = (SimpleAssociationRole) SimpleUmlUtil.getSimpleUml(ar);
                if (messages != null) {
                    if (isSelf) {
                        updateSelfMessages(sar, messages, tp, false);
                    } else {
                        sar.removeRelationOfMsgWhileChangeSourceTarget(messages, pTP, tp);
                    }
                }
                
                tp.ensureWellFormed();
            }
        }
        
        ar.ensureWellFormed();

        if (diagram instanceof UCollaborationDiagram) {
            // After both ends are handled, message indexes are recomputed for the whole
            // collaboration diagram.
            new SimpleCollaborationDiagram(project2, diagram).setAllMessageIndex();
        }
    }

    /**
     * messagesToDelete collects the interaction's messages that do not belong to this role. isSend
     * is true for a source change and false for a target change.
     */
    private void updateSelfMessages(SimpleAssociationRole sar, List messages,
            UClassifierRole newRole, boolean isSend) {
        List related = sar.getAllMessages();
        List messagesToDelete = new ArrayList();
        // 関連ロールに属さないメッセージを集める
        for (Object message : messages) {
            if (!related.contains(message)) {
                messagesToDelete.add(message);
            }
        }
        // Each owned message passes the direction of its first presentation, which must be an
        // IMessageCLPresentation, to the role for rewiring toward newRole.
        for (UMessage m : (List<UMessage>) related) {
            IMessageCLPresentation presentation = (IMessageCLPresentation) m.getPresentations().get(0);
            boolean direction = presentation.getDirection();
            sar.removeSelfRelationOfMsgWhileChangeSourceTarget(
                    messages, related, messagesToDelete, m, newRole, isSend, direction);
        }
    }

    /**
     * Only presentation ends and coordinates change here; no model is touched.
     */
    private void reconnectPresentations() {
        if (newSourcePresentation != null) {
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceEndX, sourceEndY);
        }
        if (newTargetPresentation != null) {
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetEndX, targetEndY);
        }
    }

    /**
     * Unlike the other reconnect methods, both coordinate pairs are always applied and both
     * inclinations are cleared, even when only one end moves. execute may then set an inclination
     * from points[0].
     */
    private void reconnectMMLink(IMMLinkPresentation mml) {
        if (newSourcePresentation != null) {
            mml.setSourcePresentation(newSourcePresentation);
        }
        if (newTargetPresentation != null) {
            mml.setTargetPresentation(newTargetPresentation);
        }
        mml.setSourceEnd(sourceEndX, sourceEndY);
        mml.setTargetEnd(targetEndX, targetEndY);
        mml.setStartInclination(null);
        mml.setEndInclination(null);
    }

    
    /**
     * Target (connection 1) is handled before source (connection 0), and a side is changed only
     * when its role differs from the new model.
     */
    private void reconnectConnector(UConnector connector) {
        // The clone is taken before any change and is passed to reconnectConnectorEnds, which
        // reads the property types of its two servers.
        ConnectorPresentation cp = (ConnectorPresentation) relationPresentation.clone();
        //接続先の変更
        if (newTargetPresentation != null) {
            UConnectorEnd end = (UConnectorEnd) connector.getConnection(1);
            SimpleConnectorEnd ce = (SimpleConnectorEnd) SimpleUmlUtil.getSimpleUml(end);
            if (end.getRole() != newTargetPresentation.getModel()) {
                removeOtherAssociationPresentations(connector);
                UConnectableElement accessor = (UConnectableElement) newTargetPresentation.getModel();

                // partWithPort is set before the role. A port on a part records the part's
                // property; any other end has an existing partWithPort removed.
                updatePartWithPort(newTargetPresentation, ce);
                ce.setRole(accessor);
                // The end's namespace is set to the connector's owner, not to the new role's
                // namespace.
                ce.setNamespace(connector.getOwner(), end);
                relationPresentation.setTargetPresentation(newTargetPresentation);
                relationPresentation.setTargetEnd(targetEndX, targetEndY);
                accessor.ensureWellFormed();
                reconnectConnectorEnds(connector, cp);
            }
        }
        //接続元の変更
        if (newSourcePresentation != null) {
            UConnectorEnd end = (UConnectorEnd) connector.getConnection(0);
            SimpleConnectorEnd ce = (SimpleConnectorEnd) SimpleUmlUtil.getSimpleUml(end);
            if (end.getRole() != newSourcePresentation.getModel()) {
                removeOtherAssociationPresentations(connector);
                UConnectableElement accessor = (UConnectableElement) newSourcePresentation.getModel();

                updatePartWithPort(newSourcePresentation, ce);
                ce.setRole(accessor);
                ce.setNamespace(connector.getOwner(), end);
                relationPresentation.setSourcePresentation(newSourcePresentation);
                relationPresentation.setSourceEnd(sourceEndX, sourceEndY);
                
                accessor.ensureWellFormed();
                reconnectConnectorEnds(connector, cp);
            }
        }
        connector.ensureWellFormed();
    }

    /**
     * コネクタのbaseを再設定する。
     */
    private void setConnectorBase(UConnector connector, UAssociation oldBase) {
        ((SimpleConnector) SimpleUmlUtil.getSimpleUml(connector)).setBase(oldBase);
    }

    /**
     * ConnectorEndのpartWithPortを更新する。
     */
    private void updatePartWithPort(IJomtPresentation tp, SimpleConnectorEnd end) {
        if (isPortOnPart((IRectPresentation) tp)) {
            end.setPartWithPort((UProperty) tp.getServer(0).getModel());
        } else {
            if (end.getPartWithPort() != null) {
                end.removePartWithPort(end.getPartWithPort());
            }
        }
    }

    /**
     * コネクタと依存する関連の準備をする。
     */
    private void prepareAssociationForConnector(UAssociation a, UClassifier accessor, ConnectorPresentation cPresentation) {
        // Other views of the base association are removed first. Its two ends are then swapped if
        // needed, and the end on the moving side is retyped. isSource is false whenever a new
        // target is set.
        if (a instanceof UAssociationClass) {
            removeOtherAssociationClassPresentations((UAssociationClass) a);
        } else {
            removeOtherAssociationPresentations(a);
        }
        // 関連の内部結合の対象となる2つのクラス／パートを入れ替える
        if (isSameEndTypes(cPresentation, a)) {
            // The swap happens when the cloned connector's source and target property types match
            // the association ends in crossed order, so the ends line up with the connector again.
            swapConnectionOrder(a);
        }
        // 属性のアクセッサを、関連の端点のクラス／パートを置換する
        int connector1 = 0;
        boolean isSource = true;
        if (newTargetPresentation != null) {
            isSource = false;
        }
        // With isSource true, connection 0 is retyped; otherwise connection 1 is.
        updateAssociationEndType(a, accessor, isSource);
    }

    /**
     * アソシエーションの各端点を入れ替える
     */
    private void swapConnectionOrder(UAssociation a) {
        // The end list is copied before removeAllConnections so both ends stay reachable. After
        // re-adding, connection 0 is the former connection 1. The association must have two ends.
        List c = new ArrayList(a.getConnections());
        a.removeAllConnections();
        a.addConnection((UAssociationEnd) c.get(1));
        a.addConnection((UAssociationEnd) c.get(0));
    }

    /**
     * 今回のConnectorの接続先のクラス／パートが既存の関連と逆の端点のタイプであるか調べる。
     */
    private boolean isSameEndTypes(ConnectorPresentation cp, UAssociation a) {
        // Returns true only for the crossed match: connector source type equals end 1's type and
        // connector target type equals end 0's type. Example: a connector A→B against ends (B, A)
        // returns true.
        UClassifier sourceType = ((UProperty) cp.getServer(0).getModel()).getType();
        UClassifier targetType = ((UProperty) cp.getServer(1).getModel()).getType();
        List connections = a.getConnections();
        UClassifier connection1Type = ((UAssociationEnd) connections.get(0)).getType();
        UClassifier connection2Type = ((UAssociationEnd) connections.get(1)).getType();
        if (sourceType == connection2Type && targetType == connection1Type) {
            return true;
        }
        return false;
    }

    /**
     * プレゼンテーションが持つ属性の型を取得する。
     */
    private UClassifier getPresentationClassifier(IJomtPresentation tp) {
        // Returns null when tp is null or its model is not a UProperty; reconnectConnectorEnds
        // then clears the connector's base.
        UClassifier result = null;
        if (tp != null) {
            UModelElement model = tp.getModel();
            if (model instanceof UProperty) {
                result = (((UProperty) model).getType());
            }
        }
        return result;
    }

    /**
     * 内部結合できるかチェックする
     */
    private boolean isConnectorLocationValid() {
        // The checks run in order and the first failure wins: moving onto the other end's model, a
        // model that is not connectable, dropping again onto a current end in a one-sided move,
        // leaving the current source's owner or rectangle, the three port conflicts, and ending at
        // the base association class. When both ends are set, only the new source is examined.
        IUPresentation sp = relationPresentation.getSourcePresentation();
        IUPresentation tp = relationPresentation.getTargetPresentation();
        // 接続元=接続先
        if (newSourcePresentation != null 
                && newSourcePresentation.getModel() == tp.getModel()) {
            return false;
        }
        if (newTargetPresentation != null 
                && newTargetPresentation.getModel() == sp.getModel()) {
            return false;
        }
        // 接続先を取得する
        IJomtPresentation _tp = newSourcePresentation == null ? newTargetPresentation : newSourcePresentation;
        // 接続されたPresentationがUConnectableElementではない
        if (!(_tp.getModel() instanceof UConnectableElement)) {
            return false;
        }
        // 現在の端点への再接続（禁止）
        if (isAttachedToLabel(relationPresentation, _tp)) {
            return false;
        }
        // 同一クラス／矩形上の接続先のみ許可
        if (!isSameClassifierAndRect(relationPresentation, _tp)) {
            return false;
        }
        // ポートに関する接続チェック
        if (hasPartPortConflict()) {
            return false;
        }
        if (hasPortSideConflict()) {
            return false;
        }
        if (hasPortSameServer()) {
            return false;
        }
        if (isAssociationClassEnd(_tp)) {
            return false;
        }
        return true;
    }

    /**
     * 関連クラスの端点となるクラス／パート／ポートの接続をブロックする。
     */
    private boolean isAssociationClassEnd(IJomtPresentation tp) {
        // tp's model must be a UProperty. Returns true when the connector's base is an association
        // class and that property's type is the class itself.
        UConnector connector = (UConnector) relationPresentation.getModel();
        UAssociation a = getConnectorBase(connector);
        UClassifier accessor = ((UProperty) tp.getModel()).getType();
        if (a instanceof UAssociationClass && a == accessor) {
            return true;
        }
        return false;
    }

    /**
     * 片側のみ再接続する場合に、接続先が現在の端点のいずれかであるかを調べる。
     */
    private boolean isAttachedToLabel(IBinaryRelationPresentation r, IJomtPresentation tp) {
        // Both servers must be label presentations. In a two-sided move this always returns false;
        // otherwise it returns true only when tp is the current source or target by identity.
        ILabelPresentation source = (ILabelPresentation) r.getServer(0);
        ILabelPresentation target = (ILabelPresentation) r.getServer(1);
        if (newSourcePresentation != null && newTargetPresentation != null) {
            return false;
        }
        if (tp != source && tp != target) {
            return false;
        }
        return true;
    }

    /**
     * 今回のConnectorの接続先とすでに接続しているConnectorの接続先の同一クラス／パートの有無を調べる。
     */
    private boolean isSameClassifierAndRect(IBinaryRelationPresentation r, IJomtPresentation tp) {
        // Server 0, the current source, is the reference whichever end moves; both the owning
        // classifier and the containing rectangle must be identical.
        UClassifier rc = getOwnerClassifier((IJomtPresentation) r.getServer(0));
        UClassifier lc = getOwnerClassifier(tp);
        IRectPresentation rp = getContainerRect((IJomtPresentation) r.getServer(0));
        IRectPresentation lp = getContainerRect(tp);
        return rc == lc && rp == lp;
    }

    /**
     * プレゼンテーションを所有するクラス／コンポーネントを取得する。
     */
    private UClassifier getOwnerClassifier(IJomtPresentation tp) {
        // For a port on a part, the owner is the model of the part's container; for a port
        // directly on a classifier, it is that classifier. Anything else must be a UProperty and
        // yields its owner.
        UClassifier classifier;
        if (tp instanceof IPortPresentation) {
            if (isPortOnPart((IRectPresentation) tp)) {
                classifier = (UClassifier) ((IPartPresentation) tp.getServer(0)).getContainer().getModel();
            } else {
                classifier = (UClassifier) tp.getServer(0).getModel();
            }
        } else {
            classifier = ((UProperty) tp.getModel()).getOwner();
        }
        return classifier;
    }

    /**
     * プレゼンテーションが所属する矩形を取得する。
     */
    private IRectPresentation getContainerRect(IJomtPresentation tp) {
        // When tp has no container, server 0 is used instead, stepping up once more when that
        // server is a part, so a port on a part resolves to the part's container.
        IRectPresentation rp = tp.getContainer();
        if (rp == null) {
            rp = (IRectPresentation) tp.getServer(0);
            if (rp instanceof IPartPresentation) {
                rp = ((IPartPresentation) rp).getContainer();
            }
        }
        return rp;
    }

    /**
     * コネクタのベースとなる関連を取得する。
     */
    private UAssociation getConnectorBase(UConnector connector) {
        return connector.getBase();
    }

    /**
     * Connectorが同じrectにぶら下った別のportと接続しているか調べる。
     */
    private boolean hasPartPortConflict() {
        // Reports whether a port on a part would end up connected to that same part on the other
        // side, comparing the part by presentation identity or by model.
        boolean isS = false;
        boolean isT = false;
        if (newSourcePresentation != null) {
            if (isPortOnPart((IRectPresentation) relationPresentation.getTargetPresentation())) {
                isT = (newSourcePresentation == relationPresentation.getTargetPresentation().getServer(0)
                        || newSourcePresentation.getModel() == relationPresentation.getTargetPresentation().getServer(0).getModel());
            }
            if (isPortOnPart((IRectPresentation) newSourcePresentation)) {
                isT = (relationPresentation.getTargetPresentation() == newSourcePresentation.getServer(0)
                        || relationPresentation.getTargetPresentation().getModel() == newSourcePresentation.getServer(0).getModel());
            }
        }
        if (newTargetPresentation != null) {
            if (isPortOnPart((IRectPresentation) relationPresentation.getSourcePresentation())) {
                isS = (newTargetPresentation == relationPresentation.getSourcePresentation().getServer(0)
                        || newTargetPresentation.getModel() == relationPresentation.getSourcePresentation().getServer(0).getModel());
            }
            if (isPortOnPart((IRectPresentation) newTargetPresentation)) {
                isT = (relationPresentation.getSourcePresentation() == newTargetPresentation.getServer(0)
                        || relationPresentation.getSourcePresentation().getModel() == newTargetPresentation.getServer(0).getModel());
            }
        }
        return isS || isT;
    }

    /**
     * IRectPresentationの持つポートがパートにぶら下っているか調べる。
     */
    private boolean isPortOnPart(IRectPresentation rp) {
        // Returns false for anything that is not a port; for a port, true when its server 0 is a
        // part presentation and not a classifier.
        if (rp instanceof IPortPresentation) {
            return (rp.getServer(0) instanceof IPartPresentation);
        }
        return false;
    }

    /**
     * 同一クラス／パートの同サイドのポートと接続しているかを調べる。
     */
    private boolean hasPortSideConflict() {
        // This applies only when both the fixed end and the new end are ports on parts. A conflict
        // is flagged when both ports hang on the same part presentation or on parts with the same
        // model, for example two ports of one part.
        boolean isS = false;
        boolean isT = false;
        if (newSourcePresentation != null) {
            if (isPortOnPart((IRectPresentation) relationPresentation.getTargetPresentation())
                    && isPortOnPart((IRectPresentation) newSourcePresentation)) {
                isT = (newSourcePresentation.getServer(0) != relationPresentation.getTargetPresentation().getServer(0)
                        && newSourcePresentation.getServer(0).getModel() != relationPresentation.getTargetPresentation().getServer(0).getModel())
                        ? false
                        : true;
            }
        }
        if (newTargetPresentation != null) {
            if (isPortOnPart((IRectPresentation) relationPresentation.getSourcePresentation())
                    && isPortOnPart((IRectPresentation) newTargetPresentation)) {
                isS = (newTargetPresentation.getServer(0) != relationPresentation.getSourcePresentation().getServer(0)
                        && newTargetPresentation.getServer(0).getModel() != relationPresentation.getSourcePresentation().getServer(0).getModel())
                        ? false
                        : true;
            }

        }
        return isS || isT;
    }

    /**
     * 同一ポートと接続しているかを調べる（一つのポートが双方に接続されている場合を禁止）
     */
    private boolean hasPortSameServer() {
        // This covers ports placed directly on a classifier, not on a part. A conflict is flagged
        // when the new port and the fixed port share the same server presentation.
        boolean isS = false;
        boolean isT = false;
        if (newSourcePresentation != null) {
            if (relationPresentation.getTargetPresentation() instanceof IPortPresentation) {
                if (newSourcePresentation instanceof IPortPresentation) {
                    if (!isPortOnPart((IRectPresentation) relationPresentation.getTargetPresentation())) {
                        isT = (newSourcePresentation.getServer(0) == relationPresentation.getTargetPresentation().getServer(0))
                                ? true
                                : false;
                    }
                }
            }
        }
        if (newTargetPresentation != null) {
            if (relationPresentation.getSourcePresentation() instanceof IPortPresentation) {
                if (newTargetPresentation instanceof IPortPresentation) {
                    if (!isPortOnPart((IRectPresentation) relationPresentation.getSourcePresentation())) {
                        isS = (newTargetPresentation.getServer(0) == relationPresentation.getSourcePresentation().getServer(0))
                                ? true
                                : false;
                    }
                }

            }
        }
        return isS || isT;
    }

    /**
     * 接続先のクラス／パートをAssociationのEndに通知し端点の型を変更する。
     */
    private void updateAssociationEndType(UAssociation a, UClassifier accesor, boolean isSource) {
        // Returns early when the end already has the accessor type, so its parts and namespace
        // stay as they are.
        UAssociationEnd connection;
        if (isSource) {
            connection = a.getConnection(0);
        } else {
            connection = a.getConnection(1);
        }
        if (accesor == connection.getType()) {
            return;
        }
        SimpleAssociationEnd simpleUml = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(connection);

        // Internal parts of the opposite end are reset before the type changes, while the end
        // still refers to the old type.
        resetInternalParts(connection);

        simpleUml.setType(accesor);
        simpleUml.setNamespace(accesor.getNamespace(), connection);

        accesor.ensureWellFormed();
    }

    /**
     * This is called after each side changes. For a one-sided move the base is kept only when it
     * exists and the new end's property has a type; it is then prepared and set again. Otherwise
     * the base is cleared. A two-sided move leaves the base as it is.
     */
    private void reconnectConnectorEnds(UConnector connector, ConnectorPresentation cp) {
        // 片側のみの再接続の場合、ベースの関連を更新する
        if (newSourcePresentation == null || newTargetPresentation == null) {
            UAssociation a = getConnectorBase(connector);
            UClassifier accesor = getPresentationClassifier(newTargetPresentation != null ? newTargetPresentation : newSourcePresentation);
            if (a != null && accesor != null) {
                prepareAssociationForConnector(a, accesor, cp);
                setConnectorBase(connector, a);
            } else {
                ((SimpleConnector) SimpleUmlUtil.getSimpleUml(connector)).setBase(null);
            }
        }
    }

    /**
     * Returns true unless either new end is a note; a null end never counts, since instanceof is
     * false for null.
     */
    private boolean isNotNote() {
        if (newTargetPresentation instanceof INotePresentation
                || newSourcePresentation instanceof INotePresentation) {
            return false;
        }
        return true;
    }
    
    /**
     * Generalization の再接続後の位置を設定します。<BR>
     * 接続元または接続先を変更した時に設定してください
     * 
     * @param location
     *            再接続後の Generalization の位置
     */
    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    /**
     * Target maps to the subtype (child) and source to the supertype (parent), target first.
     * changeChild and changeParent, with removal of the other views, run only on a real change.
     * setChild and setParent run whenever relationPresentation is non-null, even for the same
     * entity.
     */
    private void reconnectSubtype(ERSubtypeRelationship sub) {
        SimpleERSubtypeRelationship simpleUml = (SimpleERSubtypeRelationship) SimpleUmlUtil.getSimpleUml(sub);
        
        //接続先の変更
        if (newTargetPresentation != null) {
            if (sub.getSubtype() != newTargetPresentation.getModel()) {
                simpleUml.changeChild((EREntity) newTargetPresentation.getModel());
                removeOtherGeneralizationPresentations(sub);
            }
            if (relationPresentation != null) {
                simpleUml.setChild((EREntity) newTargetPresentation.getModel());
                relationPresentation.setTargetPresentation(newTargetPresentation);
                relationPresentation.setTargetEnd(targetEndX, targetEndY);                              
            }
            // The subtype is read after the change, so the new child is the one re-validated.
            sub.getSubtype().ensureWellFormed();
        }

        //接続元の変更
        if (newSourcePresentation != null) {
            if (sub.getSupertype() != newSourcePresentation.getModel()) {
                simpleUml.changeParent((EREntity) newSourcePresentation.getModel());
                removeOtherGeneralizationPresentations(sub);
            }
            if (relationPresentation != null) {
                simpleUml.setParent((EREntity) newSourcePresentation.getModel());
                relationPresentation.setSourcePresentation(newSourcePresentation);
                relationPresentation.setSourceEnd(sourceEndX, sourceEndY);
            }
            sub.getSupertype().ensureWellFormed();
        }
        
        sub.ensureWellFormed();
    }

    private boolean isSubtypeLocationValid() {

        // When both ends are set, only the new source is passed on, and isLabelConnected and
        // isSubtypeDuplicate both return false in that case.
        IJomtPresentation _tp = newSourcePresentation == null ? newTargetPresentation : newSourcePresentation;

        // 現在の端点への再接続（禁止）
        if (isLabelConnected(relationPresentation, _tp)) {
            return false;
        }
        
        if (isSubtypeDuplicate()) {
            return false;
        }
        return true;
    }    
    
    /**
     * For a new parent, this looks for an existing subtype relationship from that entity to the
     * current child; for a new child, one from the current parent to that entity. Example: moving
     * the parent of A→B onto C returns true if C already lists B as a subtype.
     */
    private boolean isSubtypeDuplicate() {
        if (newSourcePresentation != null && newTargetPresentation != null) {
            return false;
        }

        IERSubtypeRelationshipPresentation sub = (IERSubtypeRelationshipPresentation) relationPresentation;
        if (newSourcePresentation != null) {
            EREntity entity = (EREntity) sub.getSubPresentation().getModel();
            EREntity generalizable = (EREntity) newSourcePresentation.getModel();
            List l = generalizable.getSpecializations();
            for (int i = 0; i < l.size(); i++) {
                ERSubtypeRelationship s = (ERSubtypeRelationship) l.get(i);
                if (s.getSubtype() == entity) {
                    return true;
                }
            }
        } else {
            EREntity entity = (EREntity) sub.getSuperPresentation().getModel();
            EREntity generalizable = (EREntity) newTargetPresentation.getModel();
            List l = generalizable.getGeneralizations();
            for (int i = 0; i < l.size(); i++) {
                ERSubtypeRelationship s = (ERSubtypeRelationship) l.get(i);
                if (s.getSupertype() == entity) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 片側のみ再接続する場合に、接続先が現在の端点のいずれかであるかを調べる。
     */
    private boolean isLabelConnected(IBinaryRelationPresentation r, IJomtPresentation tp) {
        // This is the same identity test as isAttachedToLabel, used for ER subtype relationships;
        // both servers must be label presentations.
        ILabelPresentation source = (ILabelPresentation) r.getServer(0);
        ILabelPresentation target = (ILabelPresentation) r.getServer(1);
        if (newSourcePresentation != null && newTargetPresentation != null) {
            return false;
        }
        if (tp != source && tp != target) {
            return false;
        }
        return true;
    }    
}
