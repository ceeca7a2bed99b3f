/*
 * Wraps one UML operation (held in uOperation) and edits it so that the operation and its related
 * models stay in step. Creation goes through createOperation, which registers a new UOperationImp
 * in entityStore, binds it, and attaches it to a classifier through setNamespace. Property setters
 * mark the operation modified in EntityStore, call notifyObserverModels, and then apply the value.
 * Renaming also renames linked actions and port instances. remove dismantles parameters, owner,
 * action links, collaborations, raised signals and port instances before the superclass removal.
 * The merge methods move parameters, raised signals and actions from a source operation, and
 * validate checks store membership and back-references.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperationImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UCallConcurrencyKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.PseudostateTransitions;
import unnamed.AtlieTags;
import unnamed.ActionUtil;
import unnamed.EntityStore;

/**
 * An instance acts on whichever operation is currently bound, so createOperation and setElement
 * retarget it. The merge helpers rebind it to a source operation for a moment and then restore the
 * previous binding.
 */
public class SimpleOperation extends SimpleModelElement {

    /**
     * Changes only when setElement receives a UOperation. Any other element reaches the superclass
     * but leaves this field as it was.
     */
    private UOperation uOperation;

    public SimpleOperation() {
    }

    public SimpleOperation(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * Binds the operation at construction, so the instance is usable without a separate setElement
     * call.
     */
    public SimpleOperation(EntityStore entityStore, UOperation uOperation) {
        super(entityStore);
        setElement(uOperation);
    }

    public void setElement(UElement element) {
        if (element instanceof UOperation)
            uOperation = (UOperation)element;
        super.setElement(element);
    }

    /**
     * オペレーションに関連したモデルに対してのみ通知
     * ( namespace, and ActionState )
     */
    public void notifyObserverModels() {
        // Notifies the owner, then the message of each action in operationInv, then, for operation
        // ports only, each action-state client. Setters call this before the new value is written.
        notify(uOperation.getOwner());
        Iterator itr = uOperation.getOperationInv().iterator();
        while (itr.hasNext()) {
            notify(((UAction)itr.next()).getMessage());
        }
        if (AtlieTags.isOperationPort(uOperation)) {
            Iterator pinstances = PseudostateTransitions.getOperationClients(uOperation).iterator();
            while (pinstances.hasNext()) {
                notify((UActionState)pinstances.next());
            }
        }
    }

    /**
     * ModelにOperationを追加したいときに呼び出し
     * @param container namespace
     * @return UOperation
     */
    public UOperation createOperation(UClassifier container) {
        // The new operation is stored first, then bound, then placed in the container. The
        // returned field is the same object setElement just bound.
        UOperationImp uOperationImp = new UOperationImp();
        entityStore.addEntity(uOperationImp);
        setElement(uOperationImp);
        setNamespace(container,uOperationImp);
        return uOperation;
    }

    /**
     * Operationの兄弟Operationを追加
     * @param uOperation UOperation
     * @return UOperation
     */
    public UOperation createBrotherOperation(UOperation uOperation) {
        // createOperation rebinds this wrapper, so afterwards it refers to newOp and not to the
        // argument. swapIndex then moves newOp directly after its sibling.
        UOperation newOp = this.createOperation(uOperation.getOwner());
        this.swapIndex(uOperation,newOp);
        return newOp;
    }


    /**
     * 兄弟Operationの順番入れ替え
     * @param uOperation UOperation
     * @param newOp UOperation
     */
    private void swapIndex(UOperation uOperation, UOperation newOp) {
        // Reorders the list returned by getBehavioralFeatures in place. Example: if the owner
        // holds [A,B,C,N], making a sibling of A gives parentIndex 0 and brotherIndex 3. N is
        // removed and inserted at index 1, giving [A,N,B,C].
        List operations = uOperation.getOwner().getBehavioralFeatures();
        int parentIndex = operations.indexOf(uOperation);
        int brotherIndex = operations.indexOf(newOp);

        newOp = (UOperation)operations.remove(brotherIndex);
        operations.add(parentIndex+1,newOp);
    }

    /**
     * ModelにOperationを追加したいときに呼び出し
     * @param container namespace
     * @param operationName Operation名
     * @return UOperation
     */
    public UOperation createOperation(UClassifier container,
                                      String operationName) {
        // Goes through this class's setName, so linked actions and port instances receive the same
        // name as the operation.
        createOperation(container);
        setName(operationName);
        return this.uOperation;
    }

    /**
     * ModelにOperationを追加したいときに呼び出し
     * @param container namespace
     * @param operationName Operation名
     * @param visibility 可視性
     * @return UOperation
     */
    public UOperation createOperation(UClassifier container,
                                      String operationName,
                                      UVisibilityKind visibility) {
        // Builds on the named overload, then applies visibility through setVisibility, which also
        // marks the operation and notifies observers.
        createOperation(container,operationName);
        setVisibility(visibility);
        return this.uOperation;
    }

    /**
     * 関連要素のnameのsetterメソッドを実行
     * ActionName及びPortInstanceNameを同期させる
     * @param name name
     */
    public void setName(String name) {
        //ActionのName変更
        Iterator actions = uOperation.getOperationInv().iterator();
        // Every non-null action invoking this operation is marked modified and given its own new
        // UName holding the same text. Null entries are skipped.
        while (actions.hasNext()) {
            UAction uAction = (UAction)actions.next();
            if (uAction != null) {
                EntityStore.markActiveModified(uAction);
                uAction.setName(new UName(name));
            }
        }
        // Only operation ports have action-state clients, so other operations skip the port
        // rename.
        if (AtlieTags.isOperationPort(uOperation)) {
            updatePortInstanceName(name);
        }
        super.setName(name);
    }

    private void updatePortInstanceName(String name) {
        // Each client action state is renamed, and so is its first transition. A state without a
        // transition only has its own name changed.
        Iterator pinstances = PseudostateTransitions.getOperationClients(uOperation).iterator();
        while (pinstances.hasNext()) {
            UActionState pinstance = (UActionState)pinstances.next();
            EntityStore.markActiveModified(pinstance);
            pinstance.setName(new UName(name));
            UTransition trans = PseudostateTransitions.getFirstTransition(pinstance);
            if (trans != null) {
                trans.setName(new UName(name));
            }
        }
    }

    /**
     * 可視性のsetterメソッドを実行
     * @param visibility 可視性
     */
    public void setVisibility(UVisibilityKind visibility) {
        // Same pattern as the other setters: mark the operation modified, notify related models,
        // then write the value.
        EntityStore.markActiveModified(uOperation);
        notifyObserverModels();
        uOperation.setVisibility(visibility);
    }

    /**
     * 可視性のgetterメソッドを実行
     * @return 可視性
     */
    public UVisibilityKind getVisibility() {
        return uOperation.getVisibility();
    }

    public void setConcurrency(UCallConcurrencyKind concurrency) {
        EntityStore.markActiveModified(uOperation);
        notifyObserverModels();
        uOperation.setConcurrency(concurrency);
    }

    public UCallConcurrencyKind getConcurrency() {
        return uOperation.getConcurrency();
    }


    public void setRoot(boolean root) {
        EntityStore.markActiveModified(uOperation);
        notifyObserverModels();
        uOperation.setRoot(root);
    }

    public boolean getIsRoot() {
        return uOperation.isRoot();
    }

    public void setLeaf(boolean leaf) {
        EntityStore.markActiveModified(uOperation);
        notifyObserverModels();
        uOperation.setLeaf(leaf);
    }

    public boolean getIsLeaf() {
        return uOperation.isLeaf();
    }

    public void setAbstract(boolean isAbstract) {
        EntityStore.markActiveModified(uOperation);
        notifyObserverModels();
        uOperation.setAbstract(isAbstract);
    }

    public boolean getAbstract() {
        return uOperation.isAbstract();
    }

    public void setOwnerScope(UScopeKind scope) {
        EntityStore.markActiveModified(uOperation);
        notifyObserverModels();
        uOperation.setOwnerScope(scope);
    }

    public UScopeKind getOwnerScope() {
        return uOperation.getOwnerScope();
    }

    /**
     * Walks the parameters in order and collects the type of each RETURN parameter. The result is
     * a fresh list, empty when there is no return parameter.
     */
    public java.util.List getReturnTypes() {
        java.util.List paramList = uOperation.getParameters();
        java.util.List rtnList = new java.util.ArrayList();
        for (int i = 0; i < paramList.size(); i++) {
            if (((UParameter)paramList.get(i)).getKind().equals(UParameterDirectionKind.RETURN)) {
                rtnList.add(((UParameter)paramList.get(i)).getType());
            }
        }
        return rtnList;
    }

    /**
     * Like getReturnTypes, but it collects the RETURN parameters themselves into a new list.
     */
    public java.util.List getReturnParameters() {
        java.util.List paramList = uOperation.getParameters();
        java.util.List rtnList = new java.util.ArrayList();
        for (int i = 0; i < paramList.size(); i++) {
            if (((UParameter)paramList.get(i)).getKind().equals(UParameterDirectionKind.RETURN)) {
                rtnList.add(paramList.get(i));
            }
        }
        return rtnList;
    }

    /**
     * Keeps only IN parameters. Parameters of every other kind, return included, are left out.
     */
    public java.util.List getInParameters() {
        java.util.List paramList = uOperation.getParameters();
        java.util.List rtnList = new java.util.ArrayList();
        for (int i = 0; i < paramList.size(); i++) {
            if (((UParameter)paramList.get(i)).getKind().equals(UParameterDirectionKind.IN)) {
                rtnList.add(paramList.get(i));
            }
        }
        return rtnList;
    }


    /**
     * Points SimpleUmlUtil at this wrapper's store before looking up the parameter's wrapper. If
     * no wrapper is found, only the modified marks happen.
     */
    public void removeParameter(UParameter rtnParam) {
        EntityStore.markActiveModified(rtnParam);
        EntityStore.markActiveModified(uOperation.getOwner());
        SimpleUmlUtil.setEntityStore(entityStore);
        SimpleUml value = SimpleUmlUtil.getSimpleUml(rtnParam);
        if (value != null) {
            value.remove();
        }
    }

    public void removeAllParameters() {
        EntityStore.markActiveModified(uOperation);
        EntityStore.markActiveModified(uOperation.getOwner());
        // Iterates over an array snapshot, so the loop does not depend on changes that
        // removeParameter makes to the operation's parameter list.
        Object[] parameters = uOperation.getParameters().toArray();
        for (int i = 0; i < parameters.length; i++) {
            UParameter param = (UParameter)parameters[i];
            removeParameter(param);
        }
    }

    public void removeInParameters() {
        EntityStore.markActiveModified(uOperation);
        EntityStore.markActiveModified(uOperation.getOwner());
        Object[] parameters = uOperation.getParameters().toArray();
        for (int i = 0; i < parameters.length; i++) {
            UParameter param = (UParameter)parameters[i];
            // Parameters with a null kind, or any kind other than IN, are kept.
            if (param.getKind() == null || !param.getKind().equals(UParameterDirectionKind.IN)) {
                continue;
            }
            removeParameter(param);
        }
    }

    public void removeReturnParameters() {
        EntityStore.markActiveModified(uOperation);
        EntityStore.markActiveModified(uOperation.getOwner());
        Object[] parameters = uOperation.getParameters().toArray();
        for (int i = 0; i < parameters.length; i++) {
            UParameter param = (UParameter)parameters[i];
            // Parameters with a null kind, or any kind other than RETURN, are kept.
            if (param.getKind() == null
                || !param.getKind().equals(UParameterDirectionKind.RETURN)) continue;
            removeParameter(param);
        }
    }

    public void setNamespace(UNamespace namespace, UModelElement uModelElement) {
        // The old namespace must be read before super.setNamespace replaces it. A non-behavioral
        // element fails the cast on the next line.
        UNamespace oldNamespace = uModelElement.getNamespace();
        UBehavioralFeature uOp = (UBehavioralFeature)uModelElement;
        super.setNamespace(namespace, uModelElement);
        // Leaving a classifier removes the operation from its feature list and clears the links
        // from invoking actions. unsetOperationInv works on the bound uOperation, so the element
        // passed in should be the bound one.
        if (oldNamespace instanceof UClassifier) {
            EntityStore.markActiveModified(oldNamespace);
            ((UClassifier)oldNamespace).removeBehavioralFeature(uOp);
            unsetOperationInv();
        }

        // Joining a classifier adds the feature, sets the owner, and moves every parameter into
        // the same namespace so that parameters follow their operation.
        if (namespace instanceof UClassifier) {
            EntityStore.markActiveModified(namespace);
            ((UClassifier)namespace).addBehavioralFeature(uOp);
            uOp.setOwner((UClassifier)namespace);
            Iterator parameters = uOp.getParameters().iterator();
            while (parameters.hasNext()) {
                UParameter uParameter = (UParameter)parameters.next();
                super.setNamespace(namespace, uParameter);
            }
        }
    }

    public void remove() {
        // Parameters are removed first, while the owner is still set, because removeAllParameters
        // marks the owner as modified.
        EntityStore.markActiveModified(uOperation);
        EntityStore.markActiveModified(uOperation.getOwner());
        //paramのremove
        removeAllParameters();

        //親からUOperationを除去
        UClassifier parent = uOperation.getOwner();
        // An operation without an owner skips detaching from a parent but continues with the rest
        // of the cleanup.
        if (parent != null) {
            EntityStore.markActiveModified(parent);
            parent.removeBehavioralFeature(uOperation);

        }

        //OperationInvの除去
        unsetOperationInv();

        //RepresentedOperationInvの除去
        List ropinv = uOperation.getRepresentedOperationInv();
        // One SimpleCollaboration is rebound to each collaboration in a snapshot and removes it.
        // The snapshot keeps the loop stable if removal edits this list.
        if (!ropinv.isEmpty()) {
            Object[] invs = ropinv.toArray();
            SimpleCollaboration simpleEllip = new SimpleCollaboration(entityStore);
            for (int i = 0; i < invs.length; i++) {
                UCollaboration collaboration = (UCollaboration)invs[i];
                simpleEllip.setElement(collaboration);
                simpleEllip.remove();
            }
        }

        //raisedSignalの除去
        removeAllRaisedSignals();

        // Port instances exist only for operation ports. super.remove runs last, after every link
        // above is gone.
        if (AtlieTags.isOperationPort(uOperation)) {
            removePortInstances();
        }

        super.remove();

    }

    /**
     * ポートインスタンスを削除する
     * ＊オペレーションが消された場合はポートインスタンスも抹消する。
     */
    private void removePortInstances() {
        // For each client action state, its joint transition is removed first and then the state
        // itself, through its wrapper.
        Iterator pinsts = PseudostateTransitions.getOperationClients(uOperation).iterator();
        while (pinsts.hasNext()) {
            UActionState pinst = (UActionState)pinsts.next();
            ActionUtil.removeJointTransition(ActionUtil.findJointTransition(pinst));
            SimpleUmlUtil.getSimpleUml(pinst).remove();
        }
    }

    private void removeAllRaisedSignals() {
        // A null or empty list does nothing. Entries that are not classifiers are skipped, and a
        // snapshot is used because removeRaisedSignal shrinks the list.
        java.util.List raisedSignal = uOperation.getRaisedSignal();
        if (raisedSignal != null && !raisedSignal.isEmpty()) {
            Object[] signalls = raisedSignal.toArray();
            for (int i = 0; i < signalls.length; i++) {
                Object uClb = signalls[i];
                if (uClb instanceof UClassifier)
                    removeRaisedSignal((UClassifier)uClb);
            }
        }
    }

    /**
     * Breaks both directions of the link: the operation drops the signal, and the signal drops the
     * operation from its context.
     */
    public void removeRaisedSignal(UClassifier uClb) {
        EntityStore.markActiveModified(uOperation);
        uOperation.removeRaisedSignal(uClb);
        EntityStore.markActiveModified(uClb);
        uClb.removeContext(uOperation);
    }

    public void unsetOperationInv() {
        // Marks the operation only when there are invoking actions. A single SimpleAction is
        // rebound to each action in a snapshot, and its operation is set to null.
        java.util.List operationInv = uOperation.getOperationInv();
        if (!operationInv.isEmpty()) {
            EntityStore.markActiveModified(uOperation);
            SimpleAction simpleAction = new SimpleAction(entityStore);
            Object[] inv = operationInv.toArray();
            for (int i = 0; i < inv.length; i++) {
                UAction action = (UAction)inv[i];
                simpleAction.setElement(action);
                simpleAction.setOperation(null);
            }
        }
    }

    public void setParameters(java.util.Map parameters) {
        // Each property is applied only when its key holds a value. The leaf flag is read early
        // but applied after concurrency and owner scope, just before the superclass handles its
        // own keys. Each setter notifies observers separately.
        UVisibilityKind visibility = (UVisibilityKind)parameters.get("v1");
        if (visibility != null) {
            setVisibility(visibility);
        }

        Boolean isAbstract = (Boolean)parameters.get("a0");
        if (isAbstract != null) {
            setAbstract(isAbstract.booleanValue());
        }

        Boolean leaf = (Boolean)parameters.get("l0");
        UCallConcurrencyKind concurrency = (UCallConcurrencyKind)parameters.get("c2");
        if (concurrency != null) {
            setConcurrency(concurrency);
        }
        UScopeKind classifierScope = (UScopeKind)parameters.get("o2");
        if (classifierScope != null) {
            setOwnerScope(classifierScope);
        }

        if (leaf != null) {
            setLeaf(leaf.booleanValue());
        }
        super.setParameters(parameters);
    }

    public Map getParameters() {
        // Adds to the superclass map the same keys that setParameters reads. Visibility,
        // concurrency and scope are added only when non-null, while the abstract and leaf flags
        // are always added as Boolean values.
        java.util.Map map = super.getParameters();
        UVisibilityKind visibility = getVisibility();
        if (visibility != null) {
            map.put("v1", visibility);
        }

        map.put("a0", getAbstract());
        UCallConcurrencyKind concurrency = getConcurrency();
        if (concurrency != null) {
            map.put("c2", concurrency);
        }
        UScopeKind classifierScope = getOwnerScope();
        if (classifierScope != null) {
            map.put("o2", classifierScope);
        }

        map.put("l0", getIsLeaf());

        return map;
    }



    /**
     * RepresentedOperationInvを除去する
     */
    public void removeRepresentedOperationInv(UCollaboration invs) {
        // Updates only the operation side of the link. The collaboration itself is not changed
        // here.
        EntityStore.markActiveModified(uOperation);
        uOperation.removeRepresentedOperationInv(invs);
    }

    public void removeElementFromEntityStore() {
    }

    /**
     * Matches by identity and swaps the parameter with the one before it. Example: moving p2 up in
     * [p0,p1,p2] gives [p0,p2,p1]. A first or absent parameter changes nothing, so nothing is
     * marked and no one is notified.
     */
    public void upParameter(UParameter uParameter) {
        List ps = uOperation.getParameters();
        for (int i = 0; i < ps.size(); i++) {
            if (ps.get(i) == uParameter) {
                if (i > 0) {
                    EntityStore.markActiveModified(uOperation);
                    Object sk = ps.get(i);
                    ps.set(i,ps.get(i-1));
                    ps.set(i-1,sk);
                    uOperation.setChanged();
                    notifyObserverModels();
                    return;
                }
            }
        }
    }

    /**
     * Mirror of upParameter: it swaps with the next entry. The last or an absent parameter leaves
     * the list, marks and observers untouched.
     */
    public void downParameter(UParameter uParameter) {
        List ps = uOperation.getParameters();
        for (int i = 0; i < ps.size(); i++) {
            if (ps.get(i) == uParameter) {
                if (i < ps.size()-1) {
                    EntityStore.markActiveModified(uOperation);
                    Object sk = ps.get(i);

                    ps.set(i,ps.get(i+1));
                    ps.set(i+1,sk);
                    uOperation.setChanged();
                    notifyObserverModels();
                    return;
                }
            }
            
        }
    }

    public void validReferenceModel() {
        super.validReferenceModel();
    }

    public void changeMergeParent(UElement element) {
        // Accepts null, which detaches the operation from its old classifier without adding it
        // anywhere. Non-namespace elements are ignored. Unlike setNamespace, it keeps the links
        // from invoking actions.
        if (element == null || element instanceof UNamespace) {
            UNamespace namespace = (UNamespace)element;
            UNamespace oldNamespace = uOperation.getNamespace();
            super.setNamespace(namespace, uOperation);
            if (oldNamespace instanceof UClassifier) {
                EntityStore.markActiveModified(oldNamespace);
                ((UClassifier)oldNamespace).removeBehavioralFeature(uOperation);
            }
            if (namespace instanceof UClassifier) {
                EntityStore.markActiveModified(namespace);
                ((UClassifier)namespace).addBehavioralFeature(uOperation);
                uOperation.setOwner((UClassifier)namespace);
                Iterator parameters = uOperation.getParameters().iterator();
                while (parameters.hasNext()) {
                    UParameter uParameter = (UParameter)parameters.next();
                    super.setNamespace(namespace, uParameter);
                }
            }
        }
    }

    /**
     * マージ元オペレーションの例外・パラメータ・OperationInvを付け替える
     * discardSourceの場合はマージ元の例外とパラメータ型を外すのみ
     */
    public void resetMergeRelation(UElement element, boolean flag, boolean discardSource) {
        // With discardSource, the source operation is stripped of its raised signals and of its
        // parameter types. Otherwise this operation takes the source's signals and parameters.
        // Either way, every action invoking the source is then pointed at this operation.
        super.resetMergeRelation(element, flag, discardSource);
        if (element instanceof UOperation) {
            UOperation srcOperation = (UOperation)element;
            if (discardSource) {
                // Rebinding to the source lets removeAllRaisedSignals act on it, and the previous
                // binding is restored afterwards.
                UOperation current = this.uOperation;
                setElement(srcOperation);
                removeAllRaisedSignals();
                setElement(current);
            } else {
                // The ID map is built before this operation's signals are cleared. Example: if
                // this operation raises X(id 1) and Y(id 2) and the source raises X'(id 1) and
                // Z(id 3), the result is X and Z. Y is dropped.
                Map exceptionMap = createBaseExceptionMap();
                removeAllRaisedSignals();
                resetException(srcOperation, exceptionMap);
            }
            Object[] parameters = srcOperation.getParameters().toArray();
            if (discardSource) {
                for (int i = 0; i < parameters.length; i++) {
                    UParameter param = (UParameter)parameters[i];
                    // Primitive types keep no back-reference, so only other types have the
                    // parameter removed from their type list before the type is cleared.
                    if (param.getType() != null && !(param.getType() instanceof UPrimitive)) {
                        param.getType().removeTypeInv(param);
                    }
                    param.setType(null);
                }
            } else {
                // This operation's own parameters are removed first. Each source parameter is then
                // stored if needed, re-parented to this operation through its SimpleParameter, and
                // its tagged values are added to the store.
                removeAllParameters();
                for (int i = 0; i < parameters.length; i++) {
                    UParameter param = (UParameter)parameters[i];
                    if (!entityStore.containsEntity(param)) {
                        entityStore.addEntity(param);
                    }
                    ((SimpleParameter)SimpleUmlUtil.getSimpleUml(param)).changeMergeParent(this.uOperation);
                    Iterator taggedValues = param.getTaggedValue().iterator();
                    while (taggedValues.hasNext()) {
                        entityStore.addEntity((UTaggedValue)taggedValues.next());
                    }
                }
            }
            Iterator actions = srcOperation.getOperationInv().iterator();
            while (actions.hasNext()) {
                UAction action = (UAction)actions.next();
                this.uOperation.addOperationInv(action);
                action.setOperation(this.uOperation);
            }
        }
    }

    /**
     * マージ元の例外を付け替える（同じIDの例外は既存のものを使う）
     */
    private void resetException(UOperation srcOperation, Map exceptionMap) {
        // A null signal list on the source leaves everything unchanged.
        if (srcOperation.getRaisedSignal() == null) {
            return;
        }
        Object[] signals = srcOperation.getRaisedSignal().toArray();
        for (int i = 0; i < signals.length; i++) {
            UClassifier signal = (UClassifier)signals[i];
            // A signal whose ID is already in the map is replaced by the existing instance. The
            // source is then rebound briefly so that removeRaisedSignal detaches the original from
            // it.
            addRaisedSignal(exceptionMap.containsKey(signal.getId()) ? (UClassifier)exceptionMap.get(signal.getId()) : signal);
            UOperation current = this.uOperation;
            setElement(srcOperation);
            removeRaisedSignal(signal);
            setElement(current);
        }
    }

    /**
     * 現在の例外をIDで引けるMapを作る
     */
    private Map createBaseExceptionMap() {
        // Keys each current signal by getId. If two signals share an ID, the later one wins.
        Map exceptionMap = new HashMap();
        if (uOperation.getRaisedSignal() != null) {
            Iterator itr = uOperation.getRaisedSignal().iterator();
            while (itr.hasNext()) {
                UClassifier signal = (UClassifier)itr.next();
                exceptionMap.put(signal.getId(), signal);
            }
        }
        return exceptionMap;
    }

    /**
     * Every check reports through its message method and continues, so a single call can report
     * several problems. The superclass checks run last.
     */
    public void validate() {
        validateConcurrency();
        validateOperationInv();
        validateRepresentedOperationInv();
        validateParameters();
        super.validate();
    }

    private void validateParameters() {

        List uPamrs = uOperation.getParameters();
        Iterator iterator = uPamrs.iterator();
        int num = 0;
        while (iterator.hasNext()) {
            UParameter element = (UParameter)iterator.next();
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element,"parameter");
            }
            // Counts RETURN parameters. Zero or one is accepted, and more than one is reported
            // once for the operation.
            if (element.getKind().equals(UParameterDirectionKind.RETURN)) {
                num++;
            }
        }

        if (num > 1) {
            invalidReferenceErrorMsg(uOperation,"many return parameter");
        }
    }

    private void validateConcurrency() {
        if (uOperation.getConcurrency() == null) {
            nullErrorMsg(uOperation,"concurrency");
        }
    }

    private void validateOperationInv() {
        // Each invoking action must be in the store and must point back to this operation. Each
        // failure is reported separately.
        java.util.Iterator itr = uOperation.getOperationInv().iterator();
        while (itr.hasNext()) {
            UAction action = (UAction)itr.next();
            if (!entityStore.containsEntity(action)) {
                entityStoreErrorMsg(action,"operationInv");
            }
            if (action.getOperation() != uOperation) {
                inverseErrorMsg(action,"operationInv");
            }
        }
    }

    private void validateRepresentedOperationInv() {
        // The same two checks apply to collaborations, using getRepresentedOperation as the
        // back-reference.
        java.util.Iterator itr = uOperation.getRepresentedOperationInv().iterator();
        while (itr.hasNext()) {
            UCollaboration uClaboration = (UCollaboration)itr.next();
            if (!entityStore.containsEntity(uClaboration)) {
                entityStoreErrorMsg(uClaboration,"representedOperationInv");
            }
            if (uClaboration.getRepresentedOperation() != uOperation) {
                inverseErrorMsg(uClaboration,"representedOperationInv");
            }
        }
    }

    public java.util.List getDiagrams(boolean flag) {
        // Adds the diagram of each represented collaboration to the superclass result.
        // Collaborations without a diagram are skipped, and flag is passed only to the superclass.
        java.util.List ropinv = uOperation.getRepresentedOperationInv();
        java.util.List diagList = super.getDiagrams(flag);
        Iterator itr = ropinv.iterator();
        while (itr.hasNext()) {
            UCollaboration ellip = (UCollaboration)itr.next();
            UDiagram diag = ellip.getDiagram();
            if (diag != null)
                diagList.add(diag);
        }

        return diagList;
    }

    public void addRaisedSignal(UClassifier classifier) {
        // Records both directions: the signal in the operation and the operation in the signal's
        // context, each side marked before it changes.
        EntityStore.markActiveModified(uOperation);
        uOperation.addRaisedSignal(classifier);
        EntityStore.markActiveModified(classifier);
        classifier.addContext(uOperation);
    }

}
