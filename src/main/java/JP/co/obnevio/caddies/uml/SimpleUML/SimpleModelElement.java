/*
 * Wraps a UModelElement and carries out the edits, teardown, merging and consistency checks around
 * it. It keeps both sides of each two-way link in step: comment and annotated element, constraint
 * and constrained element, ownership and owner. It also registers entities in the EntityStore or
 * drops them from it. Most mutators mark the touched entities with EntityStore.markActiveModified
 * before changing them, and the name, definition and ordering edits also call
 * notifyObserverModels. Several methods hand work to other wrappers from
 * SimpleUmlUtil.getSimpleUml and then call setElement again with a saved model, so this wrapper is
 * bound to the same element afterwards. The model field must be bound, through a constructor or
 * setElement, before any instance method that reads it is called.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkObject;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UActor;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnershipImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementResidence;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UInterface;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.ElementUtil;
import unnamed.EntityStore;
import unnamed.SwimlaneUtils;

/**
 *単純UMLモデルエレメント。
 * 
 */
public class SimpleModelElement extends SimpleUml {

    /**
     * Typed view of the wrapped element. setElement assigns it only when the new element is a
     * UModelElement or null, so passing any other kind of element leaves it on the previous model
     * while the superclass still receives the new element.
     */
    private UModelElement model;

    /**
     * コンストラクタ
     */
    public SimpleModelElement() {
    }

    /**
     * コンストラクタ
     * 
     * @param entityStore
     *            エンティティストア
     */
    public SimpleModelElement(EntityStore entityStore) {
        // Leaves the model unbound; setElement must be called before any method that reads it.
        super(entityStore);
    }


    /**
     * コンストラクタ
     * 
     * @param entityStore
     *            エンティティストア
     * @param modelElement
     *            単純化モデルエレメント
     */
    public SimpleModelElement(EntityStore entityStore, UModelElement modelElement) {
        // The store goes to the superclass before setElement binds the element.
        super(entityStore);
        // Goes through setElement rather than assigning the field, so both the typed model field
        // and the superclass element are bound.
        this.setElement(modelElement);
    }


    /**
     * 単純化モデルエレメントの名前を取得する。
     * 
     * @return 名前
     */
    public String getName() {
        // Delegates to the model's own name string; with no element bound, the model field is null
        // and this call throws.
        return model.getNameString();
    }


    /**
     * 単純化モデルエレメントの名前を設定する。
     * 
     * @param name
     *            名前
     */
    public void setName(String name) {
        // The model is marked modified and observers are notified before the write, and the new
        // text is wrapped in a fresh UName rather than changing the old one in place.
        EntityStore.markActiveModified(model);
        notifyObserverModels();
        UName uName = new UName(name);
        model.setName(uName);
    }


    /**
     * 単純化モデルエレメントの定義を取得する。
     * 
     * @return 定義
     */
    public String getDefinition() {
        // Returns the body string of the model's UUninterpreted definition.
        return model.getDefinition().getBody();
    }


    /**
     * 単純化モデルエレメントの定義を設定する。
     * 
     * @param definition
     *            定義
     */
    public void setDefinition(String definition) {
        // Same order as setName: mark, notify, then replace the definition with a new
        // UUninterpreted wrapping the string.
        EntityStore.markActiveModified(model);
        notifyObserverModels();
        model.setDefinition(new UUninterpreted(definition));
    }


    /**
     * このオブジェクトがモデルするUMLモデルエレメントを設定する。
     * 
     * @param modelElement
     *            UMLモデルエレメント
     */
    public void setElement(UElement modelElement) {
        // A null element clears the typed field too, so unbinding works; any other non-model
        // element leaves the field unchanged.
        if ((modelElement instanceof UModelElement) || (modelElement == null)) {
            model = (UModelElement) modelElement;
        }
        // The superclass is updated in every case, including when the typed field is not.
        super.setElement(modelElement);
    }


    /**
     * ふるまいを追加する。
     * 
     * @param stateMachine
     *            stateMachine ふるまい
     */
    public void addBehavior(UStateMachine stateMachine) {
        // Only the model is marked modified; the state machine passed in is handed over as it is.
        EntityStore.markActiveModified(model);
        model.addBehavior(stateMachine);
    }


    /**
     * 状態遷移図を削除する。
     * 
     * @param stateMachine
     *            stateMachine 状態遷移図
     */
    public void removeBehavior(UStateMachine stateMachine) {
        // Detaches one state machine from the behavior list without deleting it. The no-argument
        // removeBehavior is the variant that removes each behavior through its wrapper.
        EntityStore.markActiveModified(model);
        model.removeBehavior(stateMachine);
    }


    /**
     * すべてのふるまいを削除する
     */
    public void removeAllBehavior() {
        // Clears the whole list in one call; unlike remove, the state machines are not removed
        // through their wrappers.
        EntityStore.markActiveModified(model);
        model.removeAllBehavior();
    }


    /**
     * 単純モデルエレメントを取り除く。
     */
    public void remove() {
        // Runs before the presentations are removed because it finds the diagram through the
        // element's first presentation.
        removeContentFromPartition();
        removeAllStereotypes();
        // Each presentation is removed from the diagram it sits on; presentations with no diagram
        // are left.
        removeAllPresentations();
        // The element's state machines are removed through their own wrappers.
        removeBehavior();
        // Both supplier and client dependencies are removed.
        removeAllDependencys();
        // Takes this element out of every annotating comment and then empties its own list of
        // comments.
        removeAllAnnotatedElementInv();
        removeAllTaggedValues();
        removeAllElementResidences();
        removeAllConstraints();
        // Leaving the namespace and dropping the ownership entity come after the contents have
        // been removed, and the superclass removal comes last.
        unsetNamespace();
        super.remove();
    }


    /**
     * すべての制約を取り除く
     */
    public void removeAllConstraints() {
        // The current element is saved so it can be bound again once the constraint wrappers have
        // run their own removal.
        UModelElement curModel = (UModelElement) this.element;
        // The constraints are copied to an array first, so removing them does not disturb the
        // loop.
        Object[] array = model.getConstraints().toArray();
        for (int index = 0; index < array.length; index++) {
            SimpleUml suml = SimpleUmlUtil
                    .getSimpleUml((UConstraint) array[index]);
            // Constraints with no wrapper are skipped and stay on the model.
            if (suml != null) {
                suml.remove();
            }
        }
        // Binds this wrapper back to the saved element after the loop.
        this.setElement(curModel);
    }


    /**
     * アクティビティ図タイプのスイムレーンから自分自身を削除する。
     */
    private void removeContentFromPartition() {
        // An element with no presentations is drawn on no diagram, so there is no swimlane to
        // leave.
        if (model.getPresentations() == null
                || model.getPresentations().isEmpty()) {
            return;
        }
        // Only the diagram of the first presentation is examined; presentations on other diagrams
        // are not consulted.
        IUPresentation pre = ((IUPresentation) model.getPresentations().get(0));
        UDiagram diagram = pre.getDiagram();
        if (diagram instanceof UActivityDiagram) {
            // Every partition of the activity diagram is scanned, and the element is taken out of
            // each partition that lists it among its contents.
            List parts = SwimlaneUtils.allPartitions((UActivityDiagram) diagram);
            Iterator pItr = parts.iterator();
            while (pItr.hasNext()) {
                UPartition part = (UPartition) pItr.next();
                if (part.getContents().contains(model)) {
                    // A new SimplePartition wrapper is built for each matching partition, so the
                    // removal goes through its removeContent.
                    SimplePartition spart = new SimplePartition(entityStore,
                            part);
                    spart.removeContent(model);
                }
            }
        }
    }


    /**
     * ネームスペースの参照を解放する。
     */
    private void unsetNamespace() {
        // An element with no ownership has no namespace to leave, and nothing changes.
        UElementOwnership no = model.getNamespaceOwnership();
        if (no != null) {
            UNamespace ns = no.getNamespace();
            // The namespace, the ownership and the model are all marked modified before any link
            // among them is cut.
            EntityStore.markActiveModified(ns);
            EntityStore.markActiveModified(no);
            EntityStore.markActiveModified(model);
            // Both ends of the ownership are cleared before it is taken off the namespace's list.
            no.setNamespace(null);
            no.setOwnedElement(null);
            // The ownership may already have lost its namespace; in that case only the model side
            // and the entity store are cleaned up.
            if (ns != null) {
                ns.removeOwnedElementOwnership(no);
            }
            // After this the model has no ownership, and the ownership entity is then dropped from
            // the entity store.
            model.setNamespaceOwnership(null);
            // エンティティストアからNamespaceOwnershipを削除する。
            entityStore.removeEntity(no);
        }
    }


    /**
     * コンポーネントインスタンスに関係付けられたすべてのクラスを除去する。
     */
    private void removeAllElementResidences() {
        // A null list counts as no residences.
        List resList = model.getElementResidences();
        if (resList != null) {
            // Looping over an array copy keeps the loop apart from the residence list that the
            // removals act on.
            Object[] arr = resList.toArray();
            for (int i = 0; i < arr.length; i++) {
                UElementResidence ele = (UElementResidence) arr[i];
                new SimpleElementResidence(entityStore, ele).remove();
            }
        }
    }


    /**
     * すべてのTaggedValueを削除する。
     */
    public void removeAllTaggedValues() {
        // An empty list skips the loop; each tagged value is removed through a new
        // SimpleTaggedValue wrapper over an array copy.
        List taggedValues = model.getTaggedValue();
        if (taggedValues.size() > 0) {
            Object[] arr = taggedValues.toArray();
            for (int i = 0; i < arr.length; i++) {
                UTaggedValue ele = (UTaggedValue) arr[i];
                new SimpleTaggedValue(entityStore, ele).remove();
            }
        }
    }


    /**
     * すべての依存関係を取り除く。
     */
    private void removeAllDependencys() {
        // Supplier and client dependencies are gathered into a fresh list first, so removing a
        // dependency does not change the collection being iterated.
        List deps = new ArrayList();
        deps.addAll(model.getSupplierDependencys());
        deps.addAll(model.getClientDependencys());
        // Saved so the wrapper can be bound back to this element after the dependency removals, as
        // in removeAllConstraints.
        UModelElement curModel = this.model;
        Iterator itr = deps.iterator();
        while (itr.hasNext()) {
        UDependency dep = (UDependency) itr.next();
            SimpleUml suml = SimpleUmlUtil.getSimpleUml(dep);
            // Dependencies with no wrapper are left in place.
            if (suml != null) {
                suml.remove();
            }
        }
        this.setElement(curModel);
    }


    /**
     * ふるまいを取り除く。
     */
    private void removeBehavior() {
        // Each state machine in the behavior list is removed through its wrapper, looping over an
        // array copy of the list.
        Object[] array = model.getBehavior().toArray();
        for (int index = 0; index < array.length; index++) {
            SimpleUml suml = SimpleUmlUtil
                    .getSimpleUml((UStateMachine) array[index]);
            if (suml != null) {
                suml.remove();
            }
        }
    }


    /**
     * すべてのプレゼンテーションを削除する。
     */
    public void removeAllPresentations() {
        // One SimpleDiagram is reused and rebound to each presentation's diagram in turn.
        Object[] array = model.getPresentations().toArray();
        SimpleDiagram simd = new SimpleDiagram(entityStore) ;
        for (int index = 0; index < array.length; index++) {
            IUPresentation pre = (IUPresentation) array[index];
            UDiagram daiagram = pre.getDiagram() ;
            // Presentations not placed on any diagram are skipped and stay attached.
            if( daiagram != null ){
                simd.setElement(daiagram);
                simd.removePresentation(pre) ;
            }
        }
    }


    /**
     * ステレオタイプを取り除く
     */
    public void removeAllStereotypes() {
        // Each stereotype is removed through its wrapper, looping over an array copy; stereotypes
        // with no wrapper are left.
        Object[] array = model.getStereotypes().toArray();
        for (int index = 0; index < array.length; index++) {
            SimpleUml suml = SimpleUmlUtil
                    .getSimpleUml((UStereotype) array[index]);
            if (suml != null) {
                suml.remove();
            }
        }
    }


    /**
     * すべてのAnnotatedElementInvを取得する。
     * 
     * @return AnnotatedElementInvのリスト
     */
    public List getAnnotatedElementInv() {
        // Lists the comments that annotate this element, as the model stores them.
        return model.getAnnotatedElementInv();
    }


    /**
     * すべてのコメントをUModelElementに追加し、同じようにコメント中のすべてのUModelElementに追加する。
     */
    public void addAnnotatedElementInv(UComment comment) {
        // Both sides of the link are set: the comment gains the model as an annotated element, and
        // the model gains the comment in its inverse list. A null comment skips the comment side,
        // but the model-side call still runs with null.
        EntityStore.markActiveModified(model);
        // コメントの親要素を追加する。
        if (comment != null) {
            EntityStore.markActiveModified(comment);
            comment.addAnnotatedElement(model);
        }
        model.addAnnotatedElementInv(comment);
    }


    /**
     * UModelElementからすべてのコメントを取り除き、コメント中から関係するUModelElementを取り除く。
     */
    public void removeAllAnnotatedElementInv() {
        // Only the model is marked here; each comment is marked inside the loop before it loses
        // the model.
        EntityStore.markActiveModified(model);
        // コメント中から自分を取り除き
        List list = model.getAnnotatedElementInv();
        // The model's inverse list is only read in this loop and is emptied after it, so every
        // comment has dropped the model before the list is cleared.
        Iterator itr = list.iterator();
        while (itr.hasNext()) {
            UComment comment = (UComment) itr.next();
            EntityStore.markActiveModified(comment);
            comment.removeAnnotatedElement(model);
        }
        // 自分からコメントを取り除くする。
        model.removeAllAnnotatedElementInv();
    }


    /**
     * 対応のUCommentから関係を取り除き、UCommentに関する属性を削除する。
     * 
     * @param comment
     *            コメント
     */
    public void removeAnnotatedElementInv(UComment comment) {
        // Mirror of addAnnotatedElementInv: the comment drops the model, then the model drops the
        // comment.
        EntityStore.markActiveModified(model);
        if (comment != null) {
            EntityStore.markActiveModified(comment);
            comment.removeAnnotatedElement(model);
        }
        model.removeAnnotatedElementInv(comment);
    }
    
    
    /**
     * ネームスペースの所有関係を設定する。
     * 
     * @param namespace
     *            ネームスペース
     * @param model
     *            モデルエレメント
     */
    public void setNamespace(UNamespace namespace, UModelElement model) {
        // The namespace argument is the new owner and the model argument is the element being
        // moved, which need not be this wrapper's element.
        if (model == null) {
            return;
        }
        // Four cases follow from whether the element already has an ownership and whether a
        // namespace is given. Neither means nothing to do. No ownership with a namespace creates
        // one. An ownership with a namespace is detached from the old namespace and reused. An
        // ownership without a namespace is removed entirely, and the method returns.
        UElementOwnership no = model.getNamespaceOwnership();
        if ((no == null) && (namespace == null)) {
            return;
        }
        if ((no == null) && (namespace != null)) {
            // A new ownership is registered in the entity store at once.
            no = new UElementOwnershipImp();
            entityStore.addEntity(no);
        } else if ((no != null) && (namespace != null)) {
            // An existing ownership that has dropped out of the store is registered again before
            // it is reused.
            if (!entityStore.containsEntity(no)) {
                entityStore.addEntity(no);
            }
            // The old namespace is marked and loses the ownership; the same ownership object is
            // attached to the new namespace further down.
            EntityStore.markActiveModified(no.getNamespace());
            no.getNamespace().removeOwnedElementOwnership(no);
        } else {
            // Moving to no namespace removes the ownership through its wrapper, and no
            // dependencies or constraints are moved.
            SimpleUml nsSUml = SimpleUmlUtil.getSimpleUml(no);
            nsSUml.remove();
            return;
        }
        // ネームスペースの閉路をチェックする。
        preRemoveLoopNamespace(namespace, model);
        // ネームスペース所有関係を設定する。
        EntityStore.markActiveModified(model);
        // The model, the ownership and the new namespace are all marked before four links are
        // written: ownership to namespace, ownership to element, element to ownership, and
        // namespace to ownership.
        EntityStore.markActiveModified(no);
        EntityStore.markActiveModified(namespace);
        no.setNamespace(namespace);
        no.setOwnedElement(model);
        model.setNamespaceOwnership(no);
        namespace.addOwnedElementOwnership(no);
        // Once the element sits in its new namespace, its client dependencies are moved there too.
        changeNamespaceOfDependecys(model);
        // Constraints follow the element into the new namespace, each through its own wrapper's
        // setNamespace.
        changeNamespaceOfConstraints(namespace, model);
    }


    /**
     * 移動する単純化モデルエレメントにネームスペースの循環があるかどうかをチェックする
     * ネームスペースに循環があれば、循環するすべてのネームスペースから単純化モデルエレメントを削除する。
     * 
     * @param parentElement
     *            親ネームスペース
     * @param model
     *            単純モデルエレメント
     */
    private void preRemoveLoopNamespace(UNamespace parentElement,
            UModelElement model) {
        // A null element needs no cycle check.
        if (model == null) {
            return;
        }
        // Walks up from the intended parent. Example: P owns Q and P is being moved into Q. At Q,
        // Q's namespace is P, the element being moved, so Q is detached from P before P is placed
        // under Q.
        UNamespace namespace = parentElement;
        while (namespace != null) {
            if (namespace.getNamespace() == model) {
                // This wrapper's element is saved and set again after the other wrapper's
                // setNamespace call, as the other delegating methods do.
                UModelElement curModel = this.model;
                SimpleModelElement smodel = (SimpleModelElement) SimpleUmlUtil
                        .getSimpleUml(namespace);
                // Passing null as the namespace takes the last branch of setNamespace, which
                // removes the ancestor's ownership and breaks the cycle.
                smodel.setNamespace(null, namespace);
                setElement(curModel);
            }
            namespace = namespace.getNamespace();
        }
    }


    /**
     * すべての拘束内のネームスペースを変更する。
     * 
     * @param element
     *            新しいネームスペース
     * @param model
     *            モデルエレメント
     */
    public void changeNamespaceOfConstraints(UNamespace element,
            UModelElement model) {
        // Nothing is done without a target namespace or when the model has no constraint list.
        if ((element == null) || (model.getConstraints() == null)) {
            return;
        }
        // Each constraint is moved into the same namespace as the element through its own wrapper,
        // looping over an array copy of the list.
        Object[] arr = model.getConstraints().toArray();
        for (int i = 0; i < arr.length; i++) {
            UConstraint con = (UConstraint) arr[i];
            SimpleModelElement con_sime = (SimpleModelElement) SimpleUmlUtil
                    .getSimpleUml(con);
            con_sime.setNamespace(element, con);
        }
    }


    /**
     * すべての依存関係内のネームスペースを変更する。
     * 
     * @param model
     *            モデルエレメント
     */
    public void changeNamespaceOfDependecys(UModelElement model) {
        // Uses the element's current namespace; when it has none, this falls back to the nearest
        // package that getParentPackage finds.
        UNamespace ns = model.getNamespace();
        if (ns == null) {
            ns = getParentPackage(model);
        }
        // Only client dependencies are moved; supplier dependencies keep their namespace.
        List cDeps = model.getClientDependencys();
        Iterator itr = cDeps.iterator();
        while (itr.hasNext()) {
            UDependency dep = (UDependency) itr.next();
            SimpleDependency dep_sime = (SimpleDependency) SimpleUmlUtil
                    .getSimpleUml(dep);
            dep_sime.setNamespace(ns, dep);
        }
    }


    /**
     * ステレオタイプを追加する。
     * 
     * @param stereotypeName
     *            ステレオタイプ名
     */
    public void addStereotype(String stereotypeName) {
        // ステレオタイプを作る。
        JSimpleStereotype uiStereotype = new JSimpleStereotype(entityStore);
        // The stereotype is created on the model and named first; the template scan below then
        // checks the model's stereotype string.
        uiStereotype.createStereotype(model);
        uiStereotype.setName(stereotypeName);
        // The template scan is skipped when the model reports no stereotype string.
        if (getStereotypeString(model) != null) {
            // The templates are tagged values on the model that ElementUtil.getCurrentModel
            // returns; only those whose tag begins with the fixed prefix below are read.
            Iterator iter = ElementUtil.getCurrentModel().getTaggedValue().iterator();
            while (iter.hasNext()) {
                UTaggedValue ue = (UTaggedValue) iter.next();
                if (ue.getTag().toString().indexOf("jude.tag.") == 0) {
                    String value = ue.getValue().getBody();
                    // A template body is a set of CRLF-separated key=value lines, and getValue
                    // returns the comma-separated values of a key. For example, a body with the
                    // lines x.target=Class,UseCase and x.stereotype=foo gives the targets Class
                    // and UseCase.
                    String[] values = value.split("\r\n");
                    // Templates with no target key, or an empty target list, are skipped.
                    if ((getValue(values, "target") == null)
                            || (getValue(values, "target").length == 0)) {
                        continue;
                    }
                    String[] str = getValue(values, "target");
                    // Each listed target names a kind of element. The chain below passes the
                    // template on only when the model is of that kind, and setNewTaggedValue then
                    // checks the stereotype names.
                    for (int i = 0; i < str.length; i++) {
                        if (str[i].equals("Class")) {
                            // The Class target is skipped for anything that is not a classifier
                            // and for each classifier subtype listed. A remaining classifier
                            // qualifies only if its stereotype string is present and is not actor,
                            // interface, entity, boundary or control, which have targets of their
                            // own.
                            if (!(model instanceof UClassifier)
                                    || model instanceof UUseCase
                                    || model instanceof USubsystem
                                    || model instanceof UActor
                                    || model instanceof UArtifact
                                    || model instanceof UClass
                                    || model instanceof UClassifierInState
                                    || model instanceof UClassifierRole
                                    || model instanceof UComponent
                                    || model instanceof UDataType
                                    || model instanceof UInterface
                                    || model instanceof UNode
                                    || model instanceof USignal) {
                                continue;
                            } else {
                                String s = ((UClassifier) model)
                                        .getStereotypeString();
                                if ((s != null) && !s.equals("actor")
                                        && !s.equals("interface")
                                        && !s.equals("entity")
                                        && !s.equals("boundary")
                                        && !s.equals("control")) {

                                    setNewTaggedValue(str[i], values);
                                }
                            }
                        }
                        else if (str[i].equals("UseCase")) {
                            // Several targets map straight to one element type and need only an
                            // instanceof test.
                            if (model instanceof UUseCase) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if(str[i].equals("Package")){
                                // Package excludes subsystems and models, which have their own
                                // Subsystem and Model targets.
                                if ((model instanceof UPackage)
                                        && !(model instanceof USubsystem) && !(model instanceof UModel)) {
                                    setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if(str[i].equals("Subsystem")) {
                            if (model instanceof USubsystem) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if(str[i].equals("Model")) {
                            if (model instanceof UModel) {
                                setNewTaggedValue(str[i], values);
                            }
                       } 
                       else if(str[i].equals("Actor")) {
                                // Actor, Interface, Entity, Boundary and Control are matched by
                                // the classifier's stereotype string, compared case-sensitively,
                                // rather than by type.
                                if ((model instanceof UClassifier)
                                        && (((UClassifier) model).getStereotypeString() != null)
                                        && ((UClassifier) model).getStereotypeString()
                                                .equals("actor")) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("Artifact")) {
                                if (model instanceof UArtifact) {
                                    setNewTaggedValue(str[i], values);
                                }
                        }
                        else if (str[i].equals("AssociationClass")) {
                            if (model instanceof UAssociationClass) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Component")) {
                            if (model instanceof UComponent) {
                                setNewTaggedValue(str[i], values);
                            }
                        }
                        else if (str[i].equals("Node")) {
                                if (model instanceof UNode) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("Interface")) {
                                if ((model instanceof UClassifier)
                                        && (((UClassifier) model).getStereotypeString() != null)
                                        && ((UClassifier) model).getStereotypeString()
                                                .equals("interface")) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("Entity")) {
                            if ((model instanceof UClassifier)
                                    && (((UClassifier) model).getStereotypeString() != null)
                                    && ((UClassifier) model).getStereotypeString()
                                            .equals("entity")) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Boundary")) {
                            if ((model instanceof UClassifier)
                                    && (((UClassifier) model).getStereotypeString() != null)
                                    && ((UClassifier) model).getStereotypeString()
                                            .equals("boundary")) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Control")) {
                            if ((model instanceof UClassifier)
                                    && (((UClassifier) model).getStereotypeString() != null)
                                    && ((UClassifier) model).getStereotypeString()
                                            .equals("control")) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Association")) {
                                // Association excludes association classes and association roles.
                                if ((model instanceof UAssociation)                                        
                                        &&!(model instanceof UAssociationClass)
                                        && !(model instanceof UAssociationRole)) {
                                    setNewTaggedValue(str[i], values);
                             }
                        } 
                        else if (str[i].equals("AssociationClass")) {
                            if (model instanceof UAssociationClass) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Attribute")) {
                            if (model instanceof UAttribute) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("CombinedFragment")) {
                            if (model instanceof UCombinedFragment) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Comment")) {
                            if (model instanceof UComment) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("InteractionUse")) {
                            if (model instanceof UInteractionUse) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("ClassifierRole")||
                                str[i].equals("LifeLine")) {
                                // ClassifierRole and LifeLine are two names for the same target
                                // here.
                                if (model instanceof UClassifierRole) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("ComponentInstance")) {
                            if (model instanceof UComponentInstance) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("State")) {
                            // State means a composite state that is not a submachine state;
                            // SubmachineState in turn excludes subactivity states.
                            if ((model instanceof UCompositeState)
                                    && !(model instanceof USubmachineState)) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("SubmachineState")) {
                            if ((model instanceof USubmachineState)
                                    && !(model instanceof USubactivityState)) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Diagram")) {
                                // Diagram covers diagrams outside the interaction, mind-map and
                                // statechart families; the narrower targets below pick those out.
                                if ((model instanceof UDiagram)
                                        && !(model instanceof UInteractionDiagram)
                                        && !(model instanceof UMindMapDiagram)
                                        && !(model instanceof UStateChartDiagram)) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("InteractionDiagram")) {
                            if ((model instanceof UInteractionDiagram)
                                    && !(model instanceof UCollaborationDiagram)
                                    && !(model instanceof USequenceDiagram)) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("CollaborationDiagram")) {
                            if (model instanceof UCollaborationDiagram) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("SequenceDiagram")) {
                            if (model instanceof USequenceDiagram) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("MindMapDiagram")) {
                            if (model instanceof UMindMapDiagram) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("StateChartDiagram")) {
                            if ((model instanceof UStateChartDiagram)
                                    && !(model instanceof UActivityDiagram)) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("ActivityDiagram")) {
                                if (model instanceof UActivityDiagram) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("Include")) {
                            if (model instanceof UInclude) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Extend")) {
                            if (model instanceof UExtend) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Link")) {
                            // Link matches a link that is not a link object, or an association
                            // role whose first presentation is drawn as a link.
                            if ((model instanceof ULink)
                                    && !(model instanceof ULinkObject)) {
                                        setNewTaggedValue(str[i], values);
                            }else if (model instanceof UAssociationRole
                                    && ((UAssociationRole) model).getPresentations().get(0) instanceof ILinkPresentation) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Message")) {
                                // Message covers plain messages only. Create, destroy, found, lost
                                // and return messages, and messages whose first presentation is a
                                // collaboration-style message, are not matched here.
                                if ((model instanceof UMessage)
                                        && !((UMessage) model).isCreateMsg()
                                        && !((UMessage) model).isDestroyMsg()
                                        && !((UMessage) model).isFoundMessage()
                                        && !((UMessage) model).isLostMessage()
                                        && !((UMessage) model).isReturnMsg()
                                        && !(((UMessage) model).getPresentations()
                                                .get(0) instanceof IMessageCLPresentation)) {
                                    setNewTaggedValue(str[i], values);
                                }
                        }
                        else if (str[i].equals("MessageCL")) {
                                // MessageCL needs the first presentation to be a
                                // collaboration-style message on a diagram whose type string is
                                // Collaboration Diagram.
                                if ((model instanceof UMessage)
                                        && !model.getPresentations().isEmpty()
                                        && ((UMessage) model).getPresentations()
                                                .get(0) instanceof IMessageCLPresentation
                                        && ((IMessageCLPresentation) ((UMessage) model)
                                                .getPresentations().get(0))
                                                .getDiagram().getDiagramType()
                                                .equals("Collaboration Diagram")) {
                                    setNewTaggedValue(str[i], values);
                                }
                        }
                        else  if (str[i].equals("Method")) {
                                if (model instanceof UOperation) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("NodeInstance")) {
                                if (model instanceof UNodeInstance) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("ObjectNode")) {
                                if (model instanceof UObjectFlowState) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("ReturnMessage")) {
                            if ((model instanceof UMessage)
                                    && ((UMessage) model).isReturnMsg()) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("SimpleState")) {
                                // SimpleState excludes action states and object flow states, which
                                // map to Action and ObjectNode.
                                if ((model instanceof USimpleState)
                                        && !(model instanceof UActionState)
                                        && !(model instanceof UObjectFlowState)) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("Action")) {
                            if (model instanceof UActionState) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("CallBehaviorAction")) {
                                if (model instanceof USubactivityState) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("StateInvariant")) {
                                if (model instanceof UStateInvariant) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("StubState")) {
                            if (model instanceof UStubState) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Partition")) {
                            if (model instanceof UPartition) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Transition")) {
                            if (model instanceof UTransition) {
                                setNewTaggedValue(str[i], values);
                            }
                        }
                        else if (str[i].equals("Object")) {
                                if ((model instanceof UObject)
                                        && !(model instanceof ULinkObject)) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("Dependency")) {
                            if ((model instanceof UDependency)
                                    && !(model instanceof UUsage)) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("Generalization")) {
                            if (model instanceof UGeneralization) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("CommunicationDiagram")) {
                            if (model instanceof UCollaborationDiagram) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("ClassDiagram")) {
                            // The diagram-kind targets from here on compare the diagram's type
                            // string, such as Class Diagram or Deployment Diagram, rather than its
                            // Java type.
                            if (model instanceof UDiagram
                                    && ((UDiagram) model).getDiagramType().equals(
                                            "Class Diagram")) {
                                setNewTaggedValue(str[i], values);
                            }
                        } 
                        else if (str[i].equals("UseCaseDiagram")) {
                                if (model instanceof UDiagram
                                        && ((UDiagram) model).getDiagramType().equals(
                                                "UseCase Diagram")) {
                                    setNewTaggedValue(str[i], values);
                                }
                        } 
                        else if (str[i].equals("CommunicationDiagram")) {
                                if (model instanceof UDiagram
                                        && ((UDiagram) model).getDiagramType().equals(
                                                "Communication Diagram")) {
                                    setNewTaggedValue(str[i], values);
                                }
                        }
                        else if (str[i].equals("ComponentDiagram")) {
                                if (model instanceof UDiagram
                                        && ((UDiagram) model).getDiagramType().equals(
                                                "Component Diagram")) {
                                    setNewTaggedValue(str[i], values);
                                }
                        }
                        else  if (str[i].equals("DeploymentDiagram")) {
                                if (model instanceof UDiagram
                                        && ((UDiagram) model).getDiagramType().equals(
                                                "Deployment Diagram")) {
                                    setNewTaggedValue(str[i], values);
                                }
                        }
                        else  if (str[i].equals("CreateMessage")) {
                                // Create and destroy messages are picked out by the message's own
                                // flags.
                                if ((model instanceof UMessage)
                                        && ((UMessage) model).isCreateMsg()) {
                                            setNewTaggedValue(str[i], values);
                                }
                        }
                        else if(str[i].equals("DestroyMessage")){
                                if((model instanceof UMessage)
                                        &&((UMessage) model).isDestroyMsg()){
                                    setNewTaggedValue(str[i], values);
                                }
                            }
                        }
                    }
                }
            }
        }

    /**
     * Returns the comma-separated values of the first line whose key ends with the given name, or
     * null when no key does. Each line is split at its first equals sign. Example: for the line
     * a.name=Owner,x and the name "name", the key a.name ends with name, so the result is Owner
     * and x.
     */
    private String[] getValue(String[] values, String name) {
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            String tarName = value.substring(0, value.indexOf("="));
            String[] tarValues = value.substring(value.indexOf("=") + 1,
                    value.length()).split(",");
            // The match is a suffix test, so a key is found whatever prefix it carries.
            if (tarName.endsWith(name)) {
                return tarValues;
            }
        }
        return null;
    }

    /**
     * Applies one template. For each stereotype name listed under its stereotype key that equals
     * the model's stereotype string, ignoring case, the tag named by the first name value is set
     * to the first defaultvalue value. Example: stereotype=Foo,Bar with the model string foo
     * matches Foo and sets that one tag.
     */
    private void setNewTaggedValue(String targetValue,
            String[] values) {
        String[] names = getValue(values, "stereotype");
        for (int i = 0; i < names.length; i++) {

            // The comparison ignores case, so Foo in the template matches foo on the model.
            if (getStereotypeString(model).equalsIgnoreCase(
                    names[i])) {
                // setTaggedValue reuses an existing tag of that name, so a second matching
                // stereotype overwrites the value rather than adding another tag.
                setTaggedValue(getValue(values, "name")[0],
                        getValue(values, "defaultvalue")[0]);
            }
        }
    }

    /**
     * ステレオタイプを返す。
     * 
     * @param name
     *            新しいステレオタイプ
     * @return stereotype ステレオタイプ
     */
    public UStereotype getStereotype(String name) {
        // Returns the first stereotype whose name equals the argument exactly, with case counted,
        // or null.
        List streList = model.getStereotypes();
        Iterator itr = streList.iterator();
        while (itr.hasNext()) {
            UStereotype ster = (UStereotype) itr.next();
            if (ster.getNameString().equals(name)) {
                return ster;
            }
        }

        return null;
    }


    /**
     * TaggedValueを追加する。
     * 
     * @param tagName
     *            タグ名
     * @param value
     *            値
     */
    public void addTaggedValue(String tagName, String value) {
        // タグ値を作る。
        SimpleTaggedValue sTagValue = new SimpleTaggedValue(entityStore);
        // A new tagged value is always created, even when one with this tag already exists;
        // setTaggedValue is the variant that reuses an existing tag.
        sTagValue.createTaggedValue(model);
        // タグ付き値の名前を設定する。
        sTagValue.setTag(tagName);
        // タグ付き値を設定する。
        sTagValue.setValue(value);
    }


    /**
     * 制約を追加する。
     * 
     * @param constraintName
     *            拘束名
     */
    public void addConstraint(String constraintName) {
        // The constraint is created on the model first and named afterwards.
        SimpleConstraint constriants = new SimpleConstraint(entityStore);
        constriants.createConstraint(model);
        constriants.setName(constraintName);
    }


    /**
     * 別名1を取得する。
     * 
     * @return 別名1
     */
    public String getAlias1() {
        // Aliases 1 and 2 are stored under qualified tag names, while alias 3 uses the bare tag
        // alias3.
        return getAlias(model, "jude.multi_language.alias1");
    }


    /**
     * 別名2を取得する。
     * 
     * @return 別名2
     */
    public String getAlias2() {
        return getAlias(model, "jude.multi_language.alias2");
    }


    /**
     * 別名3を取得する。
     * 
     * @return 別名3
     */
    public String getAlias3() {
        return getAlias(model, "alias3");
    }


    /**
     * 指定されたモデルエレメントの別名を取得する。
     * 
     * @param model
     *            モデルエレメント
     * @param name
     *            名前
     * @return 別名
     */
    private String getAlias(UModelElement model, String name) {
        // A missing tag, value or body all give the empty string, never null.
        String alias = "";
        UTaggedValue tv = null;
        tv = getTaggedValue(model, name);
        if ((tv == null) || (tv.getValue() == null)
                || (tv.getValue().getBody() == null)) {
            return alias;
        }
        return tv.getValue().getBody();
    }


    /**
     * 別名1を設定する。
     * 
     * @param string
     *            別名1
     */
    public void setAlias1(String string) {
        setAlias(string, "jude.multi_language.alias1");
    }


    /**
     * 別名2を設定する。
     * 
     * @param string
     *            別名2
     */
    public void setAlias2(String string) {
        setAlias(string, "jude.multi_language.alias2");
    }


    /**
     * 別名3を設定する。
     * 
     * @param string
     *            別名3
     */
    public void setAlias3(String string) {
        setAlias(string, "alias3");
    }


    /**
     * 別名を設定する。
     * 
     * @param string
     *            別名
     * @param name
     *            別名のタイプ
     */
    private void setAlias(String string, String name) {
        // Null and the empty string both remove the tag instead of storing an empty value, so
        // getAlias then returns the empty string again.
        if ((string == null) || string.equals("")) {
            removeTaggedValue(name);
        } else {
            setTaggedValue(name, string);
        }
    }


    /**
     * 別名3の重複を避ける。
     */
    public void checkToForbidSameAlias3() {
        // An element outside any namespace has no siblings to clash with.
        UNamespace namespace = model.getNamespace();
        if (namespace == null) {
            return;
        }
        String str = getAlias3();
        // An empty alias 3 means there is no tag, so there is nothing to keep unique.
        if (str.equals("")) {
            return;
        }
        // Every sibling in the namespace is passed to ensureName. An ERException counts as a
        // clash: alias 3 is renamed with a counter suffix and the whole scan starts again.
        // Suffixes go on the original value and do not build up. With alias T, the first clash
        // gives T_0 and a second gives T_1, and the loop ends once a full scan raises nothing.
        for (int i = 0; true; i++) {
            try {
                List list = namespace.getAllOwnedElements();
                Iterator itr = list.iterator();
                while (itr.hasNext()) {
                    UModelElement mel = (UModelElement) itr.next();
                    // The element itself is skipped so it is never compared with its own entry.
                    if (mel == model) {
                        continue;
                    }
                    model.ensureName(mel);
                }
                break;
            } catch (ERException e) {
                setAlias3(str + "_" + i);
            }
        }
    }


    /**
     * このオブジェクトのパラメータを設定する。
     */
    public void setParameters(Map p) {
        // The keys are n0 for the name, d0 for the definition, a5 for the "alias" tag and alias3
        // for alias 3. A missing key leaves that field alone.
        String name = (String) p.get("n0");
        if (name != null) {
            setName(name);
        }
        String definition = (String) p.get("d0");
        if (definition != null) {
            setDefinition(definition);
        }
        String alias5 = (String) p.get("a5");
        if (alias5 != null) {
            // An empty a5 removes the alias tag rather than storing an empty value.
            if (!alias5.equals("")) {
                setTaggedValue("alias", alias5);
            } else {
                removeTaggedValue("alias");
            }
        }
        String alias3 = (String) p.get("alias3");
        // A pane without a physical name (a classifier's base tab on an ER entity) leaves it.
        if (alias3 != null) {
            setAlias3(alias3);
        }
    }


    /**
     * このオブジェクトのパラメータを取得する。
     */
    public Map getParameters() {
        // Produces the same keys setParameters reads, so the map can be edited and passed back.
        // The keys a5 and alias3 are always present, as the empty string when no tag exists.
        Map p = new Hashtable();
        String name = getName();
        // Hashtable rejects null values, so name and definition are put only when present.
        if (name != null) {
            p.put("n0", name);
        }
        String definition = getDefinition();
        if (definition != null) {
            p.put("d0", definition);
        }
        // 別名
        UTaggedValue alias_5 = getTaggedValue("alias");
        if (alias_5 != null) {
            p.put("a5", alias_5.getValue().getBody());
        } else {
            p.put("a5", "");
        }
        // 別名3
        String alias3 = getAlias3();
        // getAlias3 already gives the empty string in place of null, so both branches store a
        // non-null value.
        if (alias3 != null) {
            p.put("alias3", alias3);
        } else {
            p.put("alias3", "");
        }
        return p;
    }


    /**
     * 自分に関するステレオタイプ文字列を取得する。
     * 
     * @param model
     *            モデルエレメント
     * @return ステレオタイプの文字列表記 ステレオタイプがない場合は空文字列
     */
    public static String getStereotypeString(UModelElement model) {
        // Static so callers can use it with any element, not only the wrapped one.
        return model.getStereotypeString();
    }


    /**
     * 引数のモデルエレメントの親パッケージを取得する。 必ず存在すると仮定する。
     * 
     * @param model
     *            モデル
     * @return 親パッケージ。
     */
    public static UPackage getParentPackage(UModelElement model) {
        // Walks up the namespace chain and returns the first ancestor that is a package. Example:
        // an element whose namespace is class C, inside package P, gives P because C is passed
        // over. Returns null if the chain ends without a package.
        UPackage pack = null;

        UNamespace parentSpace = model.getNamespace();
        while (parentSpace != null) {
            if (parentSpace instanceof UPackage) {
                pack = (UPackage) parentSpace;
                break;
            }
            parentSpace = parentSpace.getNamespace();
        }

        return pack;
    }


    /**
     * グラフィックを除くモデルの有効性チェック。
     */
    public void validReferenceModel() {
        // The superclass checks run first. Then each back-reference from the element's parts to
        // this element is rewritten, and any part missing from the entity store is registered.
        super.validReferenceModel();
        UElementOwnership no = model.getNamespaceOwnership();
        if (no != null) {
            // The ownership is pointed back at this element, whatever it held before.
            no.setOwnedElement(model);
            if (!entityStore.containsEntity(no)) {
                entityStore.addEntity(no);
            }
        }
        Iterator iter = model.getStereotypes().iterator();
        while (iter.hasNext()) {
            UStereotype ste = (UStereotype) iter.next();
            // Each stereotype is left extending only this element: its extended list is emptied
            // and the element is added back.
            ste.removeAllExtendedElements();
            ste.addExtendedElement(model);
            if (!entityStore.containsEntity(ste)) {
                entityStore.addEntity(ste);
            }
        }
        iter = model.getConstraints().iterator();
        while (iter.hasNext()) {
            UConstraint cons = (UConstraint) iter.next();
            // Same reset for constraints: afterwards each one constrains only this element.
            cons.removeAllConstrainedElements();
            cons.addConstrainedElement(model);
            if (!entityStore.containsEntity(cons)) {
                entityStore.addEntity(cons);
            }
        }
        // Tagged values only need registering; their back-reference is not rewritten here.
        iter = model.getTaggedValue().iterator();
        while (iter.hasNext()) {
            UTaggedValue value = (UTaggedValue) iter.next();
            if (!entityStore.containsEntity(value)) {
                entityStore.addEntity(value);
            }
        }
    }


    /**
     * 単純化モデルエレメントから、制約を削除する。
     * 
     * @param constraint
     *            制約
     */
    public void removeConstraint(UConstraint constraint) {
        // A null constraint is ignored. Only the model side changes, so the constraint keeps this
        // element in its constrained list, whereas addConstraint links both sides.
        if (constraint != null) {
            EntityStore.markActiveModified(model);
            model.removeConstraint(constraint);
        }
    }


    /**
     * タグ値を設定する。
     * 
     * @param tag
     *            タグ名
     * @param value
     *            設定する値
     */
    public void setTaggedValue(String tag, String value) {
        // Reuses the tagged value with this tag if the model has one, so repeated calls overwrite
        // rather than add. A new one gets its tag set once, when it is created.
        UTaggedValue taggedValue = this.getTaggedValue(tag);
        if (taggedValue == null) {
            SimpleTaggedValue simpleTaggedValue = new SimpleTaggedValue(
                    entityStore);
            taggedValue = simpleTaggedValue.createTaggedValue(model);
            simpleTaggedValue.setTag(tag);
        }
        // The value is always written through a wrapper over the found or newly created tagged
        // value.
        SimpleTaggedValue simpleTaggedValue = new SimpleTaggedValue(
                entityStore, taggedValue);
        simpleTaggedValue.setValue(value);
    }


    /**
     * 指定されたタグ値を削除する。
     * 
     * @param tag
     *            タグ名
     */
    public void removeTaggedValue(String tag) {
        // Does nothing when no tagged value has this tag; only the first match is removed.
        UTaggedValue taggedValue = this.getTaggedValue(tag);
        if (taggedValue != null) {
            SimpleTaggedValue simpleTaggedValue = new SimpleTaggedValue(
                    entityStore, taggedValue);
            simpleTaggedValue.remove();
        }
    }


    /**
     * 指定されたtagに対応したタグ値を取得する。
     * 
     * @param tag
     *            タグ名
     * @return 設定された値
     */
    public UTaggedValue getTaggedValue(String tag) {
        return getTaggedValue(this.model, tag);
    }


    /**
     * 指定されたモデルエレメントからtagに対応したタグ値を取得する。
     * 
     * @param model
     *            モデルエレメント
     * @param tag
     *            タグ名
     * @return 設定された値
     */
    public static UTaggedValue getTaggedValue(UModelElement model, String tag) {
        // A null model or tag list gives null rather than an exception.
        if (model == null) {
            return null;
        }
        List taggedValues = model.getTaggedValue();
        if (taggedValues == null) {
            return null;
        }
        Iterator iter = taggedValues.iterator();
        while (iter.hasNext()) {
            UTaggedValue value = (UTaggedValue) iter.next();
            // Tag names are compared exactly, and the first match in list order wins.
            if (value.getTag().getName().equals(tag)) {
                return value;
            }
        }
        return null;
    }


    /**
     * 指定されたモデル要素が派生要素であるかどうかを取得する。
     * 
     * @param model
     * @return 派生要素であればtrue
     */
    public static boolean isDerivedElement(UModelElement model) {
        // Only a derive tag whose body is exactly true, in lower case, counts; a missing tag or
        // any other body gives false.
        UTaggedValue taggedValue = getTaggedValue(model, "derive");
        if ((taggedValue != null)
                && taggedValue.getValue().getBody().equals("true")) {
            return true;
        }
        return false;
    }


    /**
     * 制約のリストを追加する。
     * 
     * @param constraint
     *            拘束
     */
    public void addConstraint(UConstraint constraint) {
        // Both entities are marked before the two-way link is set: the constraint records the
        // element and the element records the constraint.
        EntityStore.markActiveModified(constraint);
        EntityStore.markActiveModified(model);
        constraint.addConstrainedElement(model);
        model.addConstraint(constraint);
    }


    /**
     * 拘束を取得する。
     * 
     * @param name
     *            名前
     * @return 制約
     */
    public UConstraint getConstraint(String name) {
        // Returns the first constraint whose name equals the argument exactly, or null.
        List constraintList = model.getConstraints();
        Iterator itr = constraintList.iterator();
        while (itr.hasNext()) {
            UConstraint con = (UConstraint) itr.next();
            if (con.getNameString().equals(name)) {
                return con;
            }
        }
        return null;
    }


    /**
     * 元のモデルエレメントから、異なる統合された単純化モデルの親ネームスペースに変われる。
     * 
     * @param obj
     *            親ネームスペース
     */
    public void changeMergeParent(UElement obj) {
        // 注釈を削除する。
        model.removeAllAnnotatedElementInv();
        // Null or a namespace moves the element through setNamespace, where null drops the
        // ownership. A partition gets the element added to its contents through the partition's
        // wrapper. Any other target only loses the annotations removed above, and that removal
        // clears only the element's side, not the comments.
        if ((obj == null) || (obj instanceof UNamespace)) {
            // 親ネームスペースを変化する。
            setNamespace((UNamespace) obj, model);
        } else if (obj instanceof UPartition) {
            SimplePartition spart = (SimplePartition) SimpleUmlUtil
                    .getSimpleUml(obj);
            spart.addContent(model);
        }
    }


    /**
     * 元のモデルエレメントから、統合された単純モデルエレメントと関係を変化する。
     * 
     * @param mergeUml
     *            元の単純MergeUML
     * @param isOverwrite
     *            上書きボタンを選択した場合、trueをセット
     * @param isActiveLayer
     *            レイヤー
     */
    public void resetMergeRelation(UElement mergeUml, boolean isOverwrite,
            boolean isActiveLayer) {
        // The superclass merge step runs first; the rest applies only when the merged element is a
        // model element.
        super.resetMergeRelation(mergeUml, isOverwrite, isActiveLayer);
        if (!(mergeUml instanceof UModelElement)) {
            return;
        }
        UModelElement mergeModel = (UModelElement) mergeUml;
        // Constraints are handled first. Then residences, client dependencies and supplier
        // dependencies are moved from the merged element to this one.
        resetMergeConstraints(isActiveLayer, mergeModel);
        // モデルエレメント
        UModelElement model = this.model;
        // 関係するクラスリスト
        List residList = mergeModel.getElementResidences();
        Object[] array = residList.toArray();
        for (int index = 0; index < array.length; index++) {
            UElementResidence resid = (UElementResidence) array[index];
            // The current residence list is read again for each candidate, so residences moved in
            // earlier passes count in the check.
            List csResids = this.model.getElementResidences();
            // Whether an item counts as already present is decided by IconLoader using
            // isOverwrite. Only items judged absent are moved over.
            if (!IconLoader.containsElement(csResids, resid, isOverwrite)) {
                SimpleElementResidence sresid = (SimpleElementResidence) SimpleUmlUtil
                        .getSimpleUml(resid);
                // Moving a residence means making this element its resident.
                sresid.setResident(model);
            }
        }
        // クライアント依存関係
        List clientList = mergeModel.getClientDependencys();
        // The client list is copied once before the loop, so dependencies moved during the loop do
        // not count in the presence check for later ones.
        List csClientList = new ArrayList(this.model.getClientDependencys());
        Object[] cArray = clientList.toArray();
        for (int index = 0; index < cArray.length; index++) {
            UDependency dep = (UDependency) cArray[index];
            if (!IconLoader.containsElement(csClientList, dep, isOverwrite)) {
                SimpleDependency sdep = (SimpleDependency) SimpleUmlUtil
                        .getSimpleUml(dep);
                // クライアント依存関係を変化する。
                sdep.setClient(model);
                // 名前空間を変化する。
                sdep.setNamespace(this.model.getNamespace(), dep);
                // Binds this wrapper back to its element after the dependency wrapper has run; the
                // supplier loop does the same.
                setElement(model);
            }
        }
        // サプライヤ依存関係
        List supList = mergeModel.getSupplierDependencys();
        // Same copy-then-check pattern. Supplier dependencies change only their supplier and keep
        // their namespace.
        List csSupList = new ArrayList(this.model.getSupplierDependencys());
        Object[] sArray = supList.toArray();
        for (int index = 0; index < sArray.length; index++) {
            UDependency dep = (UDependency) sArray[index];
            if (!IconLoader.containsElement(csSupList, dep, isOverwrite)) {
                SimpleDependency sdep = (SimpleDependency) SimpleUmlUtil
                        .getSimpleUml(dep);
                // サプライヤ依存関係を変化する。
                sdep.setSupplier(model);
                setElement(model);
            }
        }
    }


    /**
     * オリジナルレイヤの拘束を統合された拘束と変化する。
     * 
     * @param isActiveLayer
     *            レイヤー
     * @param mergeUmlModel
     *            モデルエレメント
     */
    public void resetMergeConstraints(boolean isActiveLayer,
            UModelElement mergeUmlModel) {
        // On the active layer, the merged element loses all its constraints: this wrapper is bound
        // to it for the removal and then bound back. Otherwise this element's constraints are
        // cleared and the merged element's constraints are moved over.
        if (isActiveLayer) {
            UModelElement curModel = this.model;
            this.setElement(mergeUmlModel);
            this.removeAllConstraints();
            this.setElement(curModel);
        } else {
            // カレントレイヤを空にする。
            this.removeAllConstraints();
            SimpleConstraint scon;
            // 統合元のモデルエレメントから拘束を取得する
            List mergeConList = mergeUmlModel.getConstraints();
            Object[] array = mergeConList.toArray();
            for (int index = 0; index < array.length; index++) {
                UConstraint con = (UConstraint) array[index];
                scon = ((SimpleConstraint) SimpleUmlUtil.getSimpleUml(con));
                // Each moved constraint is unlinked from the merged element and registered in the
                // store. It is then linked to this element on both sides through addConstraint and
                // placed in this element's namespace.
                scon.removeConstrainedElement(mergeUmlModel);
                entityStore.addEntity(con);
                // カレント拘束に拘束を追加する。
                this.addConstraint(con);
                // ネームスペースを変化する。
                scon.setNamespace(this.model.getNamespace(), con);
            }
        }
    }


    /**
     * 単純化モデルエレメントをEntityStoreから削除する。
     */
    public void removeElementFromEntityStore() {
        // The element's own related entities are dropped before the superclass removes the element
        // itself.
        removeModelElement();
        super.removeElementFromEntityStore();
    }


    /**
     * 単純化モデルエレメントをEntityStoreから削除する。
     */
    public void removeModelElement() {
        // Only the ownership and the stereotypes leave the store here; constraints and tagged
        // values are not touched.
        UElementOwnership no = model.getNamespaceOwnership();
        if (no != null) {
            entityStore.removeEntity(no);
        }
        List streList = model.getStereotypes();
        Iterator itr = streList.iterator();
        while (itr.hasNext()) {
            UStereotype stereotype = (UStereotype) itr.next();
            new SimpleStereotype(entityStore, stereotype)
                    .removeElementFromEntityStore();
        }
    }


    /**
     * 指定された制約を上に移動する。
     * 
     * @param constraint
     *            拘束
     */
    public void upConstraint(UConstraint constraint) {
        // Swaps the constraint with the one before it in the model's list. Example: with
        // constraints A, B, C, moving B up gives B, A, C. The first constraint, or one not in the
        // list, leaves the order unchanged, though observers are still notified.
        notifyObserverModels();
        List list = model.getConstraints();
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            // The test is by identity, so an equal but distinct constraint object does not match.
            if ((object == constraint) && (i > 0)) {
                EntityStore.markActiveModified(model);
                list.set(i, list.get(i - 1));
                list.set(i - 1, object);
                model.setChanged();
                return;
            }
        }
    }


    /**
     * 指定された制約を下に移動する。
     * 
     * @param constraint
     *            拘束
     */
    public void downConstraint(UConstraint constraint) {
        // Mirror of upConstraint: with A, B, C, moving B down gives A, C, B, and the last
        // constraint stays where it is.
        notifyObserverModels();
        List list = model.getConstraints();
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if ((object == constraint) && (i < (list.size() - 1))) {
                EntityStore.markActiveModified(model);
                list.set(i, list.get(i + 1));
                list.set(i + 1, object);
                model.setChanged();
                return;
            }
        }
    }


    /**
     * 指定されたステレオタイプを上に移動する。
     * 
     * @param stereotype
     *            ステレオタイプ
     */
    public void upStereotype(UStereotype stereotype) {
        // Same swap for stereotypes: with S1, S2, moving S2 up gives S2, S1.
        notifyObserverModels();
        List list = model.getStereotypes();
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if ((object == stereotype) && (i > 0)) {
                EntityStore.markActiveModified(model);
                list.set(i, list.get(i - 1));
                list.set(i - 1, object);
                model.setChanged();
                return;
            }
        }
    }


    /**
     * 指定されたステレオタイプを下に移動する。
     * 
     * @param stereotype
     *            ステレオタイプ
     */
    public void downStereotype(UStereotype stereotype) {
        // Same swap downward; the last stereotype stays where it is.
        notifyObserverModels();
        List list = model.getStereotypes();
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if ((object == stereotype) && (i < (list.size() - 1))) {
                EntityStore.markActiveModified(model);
                list.set(i, list.get(i + 1));
                list.set(i + 1, object);
                model.setChanged();
                return;
            }
        }
    }


    /**
     * モデルエレメントが指定したステレオタイプを含んでいるかどうかを返す。
     * 大文字小文字を区別しない。
     * 
     * @param model
     *            モデルエレメント
     * @param stereotype
     *            ステレオタイプ
     * @return 含んでいる場合true
     */
    public static boolean containsSpecifiedStereotype(UModelElement model,
            String stereotype) {
        // The match ignores case, so a stereotype named Entity matches the argument entity.
        List list = model.getStereotypes();
        Iterator itr = list.iterator();
        while (itr.hasNext()) {
            UStereotype element = (UStereotype) itr.next();
            if (stereotype.equalsIgnoreCase(element.getNameString())) {
                return true;
            }
        }

        return false;
    }


    /**
     * ステレオタイプを削除する。
     * 
     * @param stereotype
     *            ステレオタイプ
     */
    public void removeStereotype(UStereotype stereotype) {
        // The model is not marked modified here, and the stereotype is not removed from the store.
        model.removeStereotype(stereotype);
    }


    /**
     * 単純化モデルエレメントを検証する。
     */
    public void validate() {
        // The element's own checks run in this order, and the superclass checks run last.
        validateName();
        validateDefinition();
        validateConstraint();
        validateElementResidence();
        validateSupplierDependency();
        validateClientDependency();
        validateTaggedValue();
        validateStereotype();
        // Here namespace ownership is checked only for models that are not the root.
        if (model instanceof UModel) {
            UModel uModel = (UModel) model;
            if (!uModel.isRoot()) {
                validateNamespaceOwnership();
            }
        }
        validatePresentation();
        validateBehavior();
        super.validate();
    }


    /**
     * Reports an element with no name object; the text of the name is not checked.
     */
    private void validateName() {
        if (model.getName() == null) {
            nullErrorMsg(model, "name");
        }
    }


    private void validateDefinition() {
        if (model.getDefinition() == null) {
            nullErrorMsg(model, "definition");
        }
    }


    /**
     * Each constraint must be in the store and must list this element among its constrained
     * elements, the back-link that addConstraint(UConstraint) sets.
     */
    private void validateConstraint() {
        List constraints = model.getConstraints();
        Iterator itr = constraints.iterator();
        while (itr.hasNext()) {
            UConstraint constraint = (UConstraint) itr.next();
            if (!entityStore.containsEntity(constraint)) {
                entityStoreErrorMsg(constraint, "constraint");
            }
            if (!constraint.getConstrainedElements().contains(model)) {
                inverseErrorMsg(constraint, "constraint");
            }
        }
    }


    /**
     * Each residence must be registered and must name this element as its resident.
     */
    private void validateElementResidence() {
        List elementResidences = model.getElementResidences();
        Iterator itr = elementResidences.iterator();
        while (itr.hasNext()) {
            UElementResidence er = (UElementResidence) itr.next();
            if (!entityStore.containsEntity(er)) {
                entityStoreErrorMsg(er, "elementResidence");
            }
            UModelElement resident = er.getResident();
            if (resident != model) {
                inverseErrorMsg(er, "elementResidence");
            }
        }
    }


    /**
     * Each supplier dependency must be registered and must list this element among its suppliers.
     */
    private void validateSupplierDependency() {
        List supliers = model.getSupplierDependencys();
        Iterator itr = supliers.iterator();
        while (itr.hasNext()) {
            UDependency dependency = (UDependency) itr.next();
            if (!entityStore.containsEntity(dependency)) {
                entityStoreErrorMsg(dependency, "supplierDependency");
            }
            List parents = dependency.getSupplier();
            if (!parents.contains(model)) {
                inverseErrorMsg(dependency, "supplierDependency");
            }
        }
    }


    /**
     * Each client dependency must be registered and must list this element among its clients.
     */
    private void validateClientDependency() {
        List clients = model.getClientDependencys();
        Iterator itr = clients.iterator();
        while (itr.hasNext()) {
            UDependency client = (UDependency) itr.next();
            if (!entityStore.containsEntity(client)) {
                entityStoreErrorMsg(client, "clientDependency");
            }
            List parents = client.getClient();
            if (!parents.contains(model)) {
                inverseErrorMsg(client, "clientDependency");
            }
        }
    }


    /**
     * Each tagged value must be registered, and its inverse reference must point back at this
     * element.
     */
    private void validateTaggedValue() {
        List tv = model.getTaggedValue();
        Iterator itr = tv.iterator();
        while (itr.hasNext()) {
            UTaggedValue curTv = (UTaggedValue) itr.next();
            if (!entityStore.containsEntity(curTv)) {
                entityStoreErrorMsg(curTv, "taggedValue");
            }
            if (curTv.getInvTaggedValue() != model) {
                inverseErrorMsg(curTv, "taggedValue");
            }
        }
    }


    /**
     * Stereotypes are checked only for registration; their extended elements are not checked here.
     */
    private void validateStereotype() {
        List stereotypes = model.getStereotypes();
        Iterator itr = stereotypes.iterator();
        while (itr.hasNext()) {
            UStereotype stereotype = (UStereotype) itr.next();
            if (!entityStore.containsEntity(stereotype)) {
                entityStoreErrorMsg(stereotype, "stereotype");
            }
        }
    }


    /**
     * An ownership must exist, be registered, and name this element as its owned element.
     */
    public void validateNamespaceOwnership() {
        UElementOwnership no = model.getNamespaceOwnership();
        if (no == null) {
            nullErrorMsg(model, "namespaceOwnership");
        } else {
            if (!entityStore.containsEntity(no)) {
                entityStoreErrorMsg(no, "namespaceOwnership");
            }
            UModelElement ownedEle = no.getOwnedElement();
            if (ownedEle != model) {
                inverseErrorMsg(no, "namespaceOwnership");
            }
        }
    }


    /**
     * A presentation missing from the store is printed to standard output rather than reported
     * through the error helpers. For a diagram, every presentation on it must have its model
     * registered, and this inner scan repeats once for each presentation of the diagram itself.
     * For other elements, each presentation must point back at the element.
     */
    private void validatePresentation() {
        List presentations = model.getPresentations();
        Iterator itr = presentations.iterator();
        while (itr.hasNext()) {
            IUPresentation presen = (IUPresentation) itr.next();
            if (!entityStore.containsEntity(presen)) {
                System.out.println("ERROR : " + presen
                        + " doesn't contain in EntityStore.");
            }
            // プレゼンテーションをチェックする。
            if (model instanceof UDiagram) {
                UDiagram diagram = (UDiagram) model;
                List prenList = diagram.getPresentations();
                Iterator iterator = prenList.iterator();
                while (iterator.hasNext()) {
                    UPresentation prensentation = (UPresentation) iterator
                            .next();
                    UModelElement em = prensentation.getModel();
                    if (em != null) {
                        if (!entityStore.containsEntity(em)) {
                            entityStoreErrorMsg(em, "element");
                        }
                    }
                }
            } else { // それ以外
                UElement elm = presen.getModel();
                if (elm != model) {
                    inverseErrorMsg(element, "element");
                }
            }
        }
    }


    /**
     * Each state machine must be registered and must have this element as its context.
     */
    private void validateBehavior() {
        List behavior = model.getBehavior();
        Iterator itr = behavior.iterator();
        while (itr.hasNext()) {
            UStateMachine macine = (UStateMachine) itr.next();
            if (!entityStore.containsEntity(macine)) {
                entityStoreErrorMsg(macine, "behavior");
            }
            if (macine.getContext() != model) {
                inverseErrorMsg(macine, "behavior");
            }
        }
    }


    /**
     * モデルエレメントに関するダイアグラムを返す。
     * 
     * @param all
     *            再帰的に調べる場合は<code>true</code>
     * @return ダイアグラムのリスト
     */
    public List getDiagrams(boolean all) {
        // Adds the diagram of each behavior state machine to the superclass's list; a machine with
        // no diagram adds nothing.
        List behavior = model.getBehavior();
        List diagrams = super.getDiagrams(all);
        Iterator itr = behavior.iterator();
        while (itr.hasNext()) {
            UStateMachine machine = (UStateMachine) itr.next();
            if (machine.getDiagram() != null) {
                diagrams.add(machine.getDiagram());
            }
        }
        return diagrams;
    }


    /**
     * 有効化された所有元の要素をリセットする。
     * 
     * @param model
     *            モデルエレメント
     */
    public static void resetAnnotatedElementInv(UModelElement model) {
        // Diagrams are skipped. For other elements the comment links are rebuilt from the
        // drawings: comments anchored to any of the element's presentations, plus every note on
        // the element's diagrams.
        if (model instanceof UDiagram) {
            return;
        }
        List commentList = getAllCommentsWithAnchor(model);
        // A comment found both ways appears twice in the list.
        commentList.addAll(getAllCommentsInDgm(model));
        // Old links are cleared first, both from the comments found and from those already linked,
        // so the loop below starts from an empty inverse list.
        clearAllAnnotatedElements(model, commentList);
        Iterator itr = commentList.iterator();
        while (itr.hasNext()) {
            UComment comment = (UComment) itr.next();
            // コメント中のすべてのUModelElementを設定する。
            comment.addAnnotatedElement(model);
            // UModelElementのすべてのコメントを設定する。
            model.addAnnotatedElementInv(comment);
        }
    }


    /**
     * For each presentation of the element, every client that is a note anchor adds the model of
     * its note presentation, unless that model is the element itself.
     */
    private static List getAllCommentsWithAnchor(UModelElement model) {
        List commentList = new ArrayList();
        List presentationList = model.getPresentations();
        Iterator itr = presentationList.iterator();
        while (itr.hasNext()) {
            UPresentation pre = (UPresentation) itr.next();
            List clients = pre.getClients();
            Iterator itr2 = clients.iterator();
            while (itr2.hasNext()) {
                IUPresentation pre2 = (IUPresentation) itr2.next();
                if (pre2 instanceof INoteAnchorPresentation) {
                    INoteAnchorPresentation ninPre = (INoteAnchorPresentation) pre2;
                    if (ninPre.getNotePresentation().getModel() != model) {
                        commentList.add(ninPre.getNotePresentation().getModel());
                    }
                }
            }
        }

        return commentList;
    }


    /**
     * Collects the model of every note presentation on the diagrams that the element's wrapper
     * returns, whether or not the note is anchored to the element.
     */
    private static List getAllCommentsInDgm(UModelElement model) {
        List commentList = new ArrayList();
        SimpleUml sModel = SimpleUmlUtil.getSimpleUml(model);
        List dgmList = sModel.getDiagrams();
        Iterator iter = dgmList.iterator();
        while (iter.hasNext()) {
            UDiagram dgm = (UDiagram) iter.next();
            List prslist = dgm.getPresentations();
            Iterator iter2 = prslist.iterator();
            while (iter2.hasNext()) {
                UPresentation pre = (UPresentation) iter2.next();
                if (pre instanceof INotePresentation) {
                    commentList.add(pre.getModel());
                }
            }
        }
        return commentList;
    }


    /**
     * Removes the element from the comments found and from those already linked, then empties the
     * element's own inverse list.
     */
    private static void clearAllAnnotatedElements(UModelElement model,
            List commentList) {
        clearAnnotatedElements(model, commentList);
        clearAnnotatedElements(model, model.getAnnotatedElementInv());
        model.removeAllAnnotatedElementInv();
    }


    /**
     * Removes every occurrence of the element from each comment's annotated list. Each remove call
     * takes out one occurrence, so the loop repeats until remove returns false.
     */
    private static void clearAnnotatedElements(UModelElement model, List list) {
        Iterator itr = list.iterator();
        while (itr.hasNext()) {
            UComment comment = (UComment) itr.next();
            List annotatedElements = comment.getAnnotatedElement();
            while (annotatedElements.remove(model)) {
                // nothing
            }
        }
    }


    /**
     * 指定したTaggedValueを上に移動する。
     * 
     * @param taggedValue
     *            タグ付き値
     */
    public void upTaggedValue(UTaggedValue taggedValue) {
        // Same swap as upConstraint, applied to the tagged-value list.
        notifyObserverModels();
        List list = model.getTaggedValue();
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if ((object == taggedValue) && (i > 0)) {
                EntityStore.markActiveModified(model);
                list.set(i, list.get(i - 1));
                list.set(i - 1, object);
                model.setChanged();
                return;
            }
        }
    }


    /**
     * 指定したTaggedValueを下に移動する。
     * 
     * @param taggedValue
     *            タグ付き値
     */
    public void downTaggedValue(UTaggedValue taggedValue) {
        // Same downward swap on the tagged-value list; the last one stays where it is.
        notifyObserverModels();
        List list = model.getTaggedValue();
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if ((object == taggedValue) && (i < (list.size() - 1))) {
                EntityStore.markActiveModified(model);
                list.set(i, list.get(i + 1));
                list.set(i + 1, object);
                model.setChanged();
                return;
            }
        }
    }


    /**
     * 特定名稱を含まないタグ付き値のリストを返す。
     * 
     * @return リスト
     */
    public List getUserDefinedTaggedValues() {
        // Builds a new list, in model order, of the tagged values for which
        // isNotAllowShowOnTaggedValueTab is false.
        List list = new ArrayList();
        List taggedValue = model.getTaggedValue();
        Iterator itr = taggedValue.iterator();
        while (itr.hasNext()) {
            UTaggedValue value = (UTaggedValue) itr.next();
            if (!SimpleTaggedValue.isNotAllowShowOnTaggedValueTab(value)) {
                list.add(value);
            }
        }
        return list;
    }
}
