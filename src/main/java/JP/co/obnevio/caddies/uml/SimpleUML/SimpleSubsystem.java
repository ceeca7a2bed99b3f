/*
 * Wraps one USubsystem model element so editors can create it, change its operations, instantiable
 * flag and realized interfaces, and tear it down or merge another subsystem into it while keeping
 * the inverse references on both sides consistent. setElement caches the element in uSubsystem
 * besides handing it to the package layer, and every other instance method reads that field, so a
 * subsystem must be wrapped or created before anything else is called. Mutators mark entities with
 * EntityStore.markActiveModified before changing them. notifyObserverModels sends change notices
 * to the elements that use the subsystem as a type, base or classifier. remove() detaches those
 * users and the owned ports before the package-level removal, and validate() checks each reference
 * list against the entity store.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UInterface;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystemImp;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.ElementUtil;
import unnamed.AppContext;
import unnamed.EntityStore;

/**
 * サブシステム用ラッパークラス。
 */
public class SimpleSubsystem extends SimplePackage {

    /**
     * インスタンス生成
     */
    public SimpleSubsystem() {}

    /**
     * Leaves uSubsystem null until setElement or one of the create methods supplies a subsystem,
     * as the no-argument form also does.
     */
    public SimpleSubsystem(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * Routes the subsystem through setElement so that both the cached field and the package layer
     * hold it as soon as construction ends.
     */
    public SimpleSubsystem(EntityStore entityStore, USubsystem uSubsystem) {
        super(entityStore);
        setElement(uSubsystem);
    }

    /**
     * ラップに使用するサブシステムをセットします。
     * @param element サブシステムをセットします。
     */
    public void setElement(UElement element) {
        // Only a USubsystem updates the cached field; any other element still reaches the
        // superclass, so uSubsystem keeps pointing at the previously wrapped subsystem.
        if (element instanceof USubsystem) {
            this.uSubsystem = (USubsystem) element;
        }
        super.setElement(element);
    }

    /**
     * ラップしているサブシステム
     */
    private USubsystem uSubsystem;

    /**
     * ルートサブシステムを作成します。
     * @return サブシステム
     */
    public USubsystem createRootSubsystem() {
        // Places the new subsystem directly under the model that ElementUtil reports as current.
        return createSubsystem(ElementUtil.getCurrentModel());
    }

    /**
     * サブシステムを作成します。<br>
     * 作成されたサブシステムはラップの対象にもなります。<br>
     * @param namespace サブシステムが所属するネームスペース
     * @return サブシステム
     */
    public USubsystem createSubsystem(UPackage namespace) {
        // The entity is registered in the store and wrapped before setNamespace runs, because the
        // overridden setNamespace in this class reads the element's association ends and moves
        // them into the enclosing package.
        USubsystemImp m = new USubsystemImp();
        entityStore.addEntity(m);
        setElement(m);
        setNamespace(namespace, m);
        return m;
    }

    /**
     * 名前を指定してサブシステムを作成します。<br>
     * 作成されたサブシステムはラップの対象にもなります。<br>
     * @param namespace サブシステムが所属するネームスペース
     * @param name サブシステムの名前
     * @return サブシステム
     */
    public USubsystem createSubsystem(UPackage namespace, String name) {
        USubsystem m = createSubsystem(namespace);
        // setName acts on whatever this wrapper currently holds, which createSubsystem has just
        // set to m, so the name lands on the new subsystem.
        setName(name);
        return m;
    }

    /**
     * オペレーションを追加します。<br>
     * @param operation サブシステムに追加するオペレーション
     */
    public void addOperation(UOperation operation) {
        // The namespace is set through a throwaway SimpleOperation, then the operation is added to
        // the behavioral features and given this subsystem as owner, so both directions of the
        // ownership link agree; validateBehavioralFeature reports any feature whose owner differs.
        new SimpleOperation(entityStore).setNamespace(uSubsystem, operation);
        uSubsystem.addBehavioralFeature(operation);
        operation.setOwner(uSubsystem);
    }

    /**
     * オペレーションを除去します。<br>
     * @param operation サブシステムから除去するオペレーション
     */
    public void removeOperation(UOperation operation) {
        (new SimpleOperation(entityStore, operation)).remove();
    }

    /**
     * すべてのオペレーションを除去します。<br>
     */
    public void removeAllOperations() {
        // max is fixed from the starting size and each pass reads index 0, so the loop relies on
        // every remove() dropping that operation from this live list; with three operations it
        // runs three times, each on the current head.
        List list = uSubsystem.getBehavioralFeatures();
        // One wrapper is reused for every removal by resetting its element on each pass instead of
        // building a new one.
        SimpleOperation remover = new SimpleOperation(entityStore);
        for (int i = 0, max = list.size(); i < max; i++) {
            remover.setElement((UOperation) list.get(0));
            remover.remove();
        }
    }

    /************************************************************************
     * インスタンス生成可能/不可能を設定します。<br>
     */
    public void setInstantiable(boolean b) {
        // Marks the subsystem modified before the flag is written, in the same order the other
        // mutators in this class use.
        EntityStore.markActiveModified(uSubsystem);
        uSubsystem.setInstantiable(b);
    }

    /**
     * インスタンス生成が可能か否かを判定します。<br>
     * @return 可能なときにはtrue、不可能なときにはfalse
     */
    public boolean isInstantiable() {
        return uSubsystem.isInstantiable();
    }

    /**
     * サブシステムのパラメータを取得します。<br>
     * <table border="1">
     * <tr>
     * <td>i47</td>
     * <td>インスタンス生成可能/不可能(Boolean) <br>
     * </td>
     * </table>
     */
    public Map getParameters() {
        // Starts from the map built by the package layer and adds the instantiable flag under key
        // i47, the same key setParameters reads back.
        Map result = super.getParameters();
        result.put("i47", isInstantiable());
        return result;
    }

    /**
     * サブシステムのパラメータを設定します。<br>
     * @param param パラメータセット
     */
    public void setParameters(Map param) {
        // A missing i47 entry leaves the flag unchanged; the subsystem value is applied before the
        // superclass handles the remaining keys of the same map.
        Boolean bool = (Boolean) param.get("i47");
        if (bool != null) {
            setInstantiable(bool);
        }
        super.setParameters(param);
    }

    /**
     * Notifies the users of the subsystem as a type first, then its base and classifier users,
     * then whatever the package layer notifies.
     */
    public void notifyObserverModels() {
        notifyTypeOberverModels();
        notifyClassObserverModels();
        super.notifyObserverModels();
    }

    public void notifyTypeOberverModels() {
        List<UModelElement> typeInvs = uSubsystem.getTypeInv();
        for (UModelElement o : typeInvs) {
            if (o instanceof UAttribute) {
                UAttribute attr = (UAttribute) o;
                UClassifier owner = attr.getOwner();
                // For an attribute with no owner, its association end is notified and, when
                // present, the end's type becomes the element notified next; with no end, owner
                // stays null and null is passed to notify.
                if (owner == null) {
                    notify(attr.getAssociationEnd());
                    if (attr.getAssociationEnd() != null) {
                        owner = attr.getAssociationEnd().getType();
                    }
                }
                notify(owner);
            } else if (o instanceof UParameter) {
                UParameter parameter = (UParameter) o;
                // A parameter is reported through the owner of its behavioral feature; a parameter
                // without a behavioral feature produces no notice.
                if (parameter.getBehavioralFeature() != null) {
                    notify(parameter.getBehavioralFeature().getOwner());
                }
            } else {
                // Any other kind of type user is notified directly.
                notify(o);
            }
        }
    }
    
    public void notifyClassObserverModels() {
        List<UModelElement> baseInvs = uSubsystem.getBaseInv();
        for (UModelElement o : baseInvs) {
            notify(o);
        }

        List<UModelElement> classifierInvs = uSubsystem.getClassifierInv();
        for (UModelElement o : classifierInvs) {
            notify(o);
        }
        
        // Object flow states are covered by a separate scan because they reach the subsystem
        // through a classifier-in-state and not through one of its inverse lists.
        nodifyClassifierInStates();
    }
    
    private void nodifyClassifierInStates() {
        // Walks every entity in the root store; a state qualifies when its type is a
        // classifier-in-state whose own type is this exact subsystem.
        Iterator it = entityStore.getRoot().entityIterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof UObjectFlowState) {
                UObjectFlowState objectFlowState = (UObjectFlowState) o;
                UClassifierInState cis = (UClassifierInState) objectFlowState.getType();
                if (cis != null && cis.getType() == this.uSubsystem) {
                    notify(objectFlowState);
                }
            }
        }
    }

    /**
     * Detaches type users, association ends, roles, instances, represented-classifier
     * collaborations and owned ports before super.remove() removes the subsystem itself, so none
     * of them is left pointing at a removed entity.
     */
    public void remove() {
        removeAllTypeInv();
        removeAllAssociationEnd();
        removeAllBaseInv();
        removeAllBaseClassInv();
        removeAllRepresentedClassifierInv();
        removeAllOwnedPort();
        super.remove();
    }

    private void removeAllOwnedPort() {
        // Iterates over an array snapshot so that each port removal cannot disturb the iteration
        // over the owned-port list.
        Object[] list = uSubsystem.getOwnedPorts().toArray();
        for (int i = 0; i < list.length; i++) {
            (SimpleUmlUtil.getSimpleUml((UPort)list[i])).remove();
        }
    }

    /**
     * 型に対する逆参照をすべて削除します。
     */
    public void removeAllTypeInv() {
        List<UModelElement> typeInvs = uSubsystem.getTypeInv();
        // Works on an array snapshot so changes that each setType makes to type references cannot
        // disturb the loop.
        Object[] list = typeInvs.toArray();

        for (int i = 0; i < list.length; i++) {
            SimpleUml simple =
                SimpleUmlUtil.getSimpleUml((UModelElement) list[i]);
            // Attributes and parameters are retyped to the int primitive so they keep a type; a
            // classifier-in-state is left with no type; other type users are not changed.
            if (simple instanceof SimpleAttribute) {
                ((SimpleAttribute) simple).setType(
                    JUPrimitive.getPrimitive("int"));
            } else if (simple instanceof SimpleParameter) {
                ((SimpleParameter) simple).setType(
                    JUPrimitive.getPrimitive("int"));
            } else if (simple instanceof SimpleClassifierInState) {
                ((SimpleClassifierInState) simple).setType(
                    null);
            }
        }
    }

    /**
     * represetendClassifierを削除します。
     */
    public void removeAllRepresentedClassifierInv() {
        List invs = uSubsystem.getRepresentedClassifierInv();
        // Each collaboration that represents this subsystem is removed whole, not just unlinked;
        // an empty list returns before any wrapper is built.
        if (invs.isEmpty()) return;

        Object[] list = invs.toArray();
        SimpleCollaboration simple = new SimpleCollaboration(entityStore);

        for (int i = 0; i < list.length; i++) {
            simple.setElement((UCollaboration) list[i]);
            simple.remove();
        }
    }

    /**
     * 接続されたAssociationEndを削除します。<br>
     */
    public void removeAllAssociationEnd() {
        UAssociationEnd from = null;
        Object[] ends = uSubsystem.getAssociationEnds().toArray();
        for (int i = 0; i < ends.length; i++) {
            from = (UAssociationEnd) ends[i];
            if(from == null ){
                continue;
            }
            SimpleAssociationEnd frm = (SimpleAssociationEnd)
                SimpleUmlUtil.getSimpleUml(from);
            // An end with no opposite is skipped and left attached to the subsystem.
            UAssociationEnd otherEnd =
                SimpleAssociationEnd.getOppositeAssociationEnd(from);
            if (otherEnd == null) {
                continue;
            }
            UClassifier otherType = otherEnd.getType();
            // When both ends are typed by the same classifier the association is removed outright,
            // whatever the view preference says.
            if (from.getType() == otherType) {
                UAssociation association = from.getAssociation();
                UElement last = null;
                // For an association class the currently wrapped element is saved first and
                // rewrapped after the removal, so this wrapper still holds the subsystem for the
                // rest of the loop.
                if (association instanceof UAssociationClass) {
                    last = element;
                }
                SimpleUml asElement = SimpleUmlUtil.getSimpleUml(association);
                if (asElement != null) {
                    asElement.remove();
                }
                if (last != null) {
                    setElement(last);
                }
            } else if (AppContext.viewPreferences.getBooleanWithDefault("basic.keep_association_ends_when_remove_clsss_from_model")) {
                // Keep association end when model element
                // removed from ClassDiagram
                // 自モデルへの関連のみ関連を削除
                // 自モデルと他モデルへの関連は、型のみ変更し、関連は削除しない
                // 型未定にするフラグを立てる
                frm.setType(otherType);
                // The end stays in place but is marked as having an undefined type, alongside the
                // retyping above.
                frm.setTypeUndefined(true);
            } else {
                // Without the preference, the association is removed and the subsystem captured
                // beforehand is rewrapped afterwards, so later passes still read the right
                // uSubsystem.
                UAssociation association = from.getAssociation();
                USubsystem asElement = uSubsystem;
                SimpleUml simple = SimpleUmlUtil.getSimpleUml(association);
                if (simple != null) {
                    simple.remove();
                }
                setElement(asElement);
            }
        }
    }

    /**
     * Each classifier role based on this subsystem is detached by clearing its base; the roles
     * themselves stay in the model.
     */
    public void removeAllBaseInv() {
        Object[] x = uSubsystem.getBaseInv().toArray();
        SimpleClassifierRole simple = new SimpleClassifierRole(entityStore);
        for (int i = 0; i < x.length; i++) {
            simple.setElement((UClassifierRole) x[i]);
            simple.setBase(null);
        }
    }

    /**
     * Among the classifier users only UObject instances are handled, and each has all of its
     * classifiers removed, not just this subsystem; other instance kinds are left as they are.
     */
    public void removeAllBaseClassInv() {
        Object[] x = uSubsystem.getClassifierInv().toArray();
        for (int i = 0; i < x.length; i++) {
            if (x[i] instanceof UObject) {
                UObject uObj = (UObject) x[i];

                SimpleObject simple = new SimpleObject(entityStore, uObj);
                simple.removeAllClassifiers();
            }
        }
    }

    /**
     * ﾓﾃﾞﾙ要素のﾏｰｼﾞを行います。<br>
     * @param mergedElement マージされる要素
     * @param isMergeAll mergedElementのSimpleModelElement以上のすべての情報
     *                           も移動するか否か
     * @param isMergeView SimpleModelElementのViewデータも移動するか否か
     */
    public void resetMergeRelation(
        UElement mergedElement,
        boolean isMergeAll,
        boolean isMergeView) {

        // The package layer merges first; then instances, roles, association ends, realized
        // interfaces and typed elements that referred to the merged subsystem are moved to this
        // one, skipping each one for which IconLoader.containsElement returns true against this
        // subsystem's list for the given isMergeAll.
        super.resetMergeRelation(mergedElement, isMergeAll, isMergeView);

        if (mergedElement instanceof USubsystem) {
            USubsystem merged = (USubsystem) mergedElement;

            // The current lists are copied before each loop so that elements moved in during the
            // merge do not change what counts as already present.
            ArrayList currentInsts =
                new ArrayList(uSubsystem.getClassifierInv());
            List insts = merged.getClassifierInv();
            Object[] x = insts.toArray();
            for (int i = 0; i < x.length; i++) {
                if (x[i] instanceof UInstance) {
                    UInstance inst = (UInstance) x[i];
                    if (!IconLoader.containsElement(
                        currentInsts,
                        inst,
                        isMergeAll)) {
                        SimpleInstance simple =
                            (SimpleInstance)
                                SimpleUmlUtil.getSimpleUml(inst);
                        // The instance gains this subsystem as a classifier; it is not taken off
                        // the merged subsystem here.
                        simple.addClassifier(uSubsystem);
                    }
                }
            }
            ArrayList currentBases =
                new ArrayList(uSubsystem.getBaseInv());
            List bases = merged.getBaseInv();
            x = bases.toArray();
            for (int i = 0; i < x.length; i++) {
                UClassifierRole baseInv = (UClassifierRole) x[i];
                if (!IconLoader.containsElement(
                    currentBases,
                    baseInv,
                    isMergeAll)) {
                    // The role is fully moved: unlinked from the merged subsystem, rebased, and
                    // added to this subsystem's inverse list, keeping both directions in step.
                    merged.removeBaseInv(baseInv);
                    baseInv.setBase(uSubsystem);
                    uSubsystem.addBaseInv(baseInv);
                }
            }
            ArrayList currentAssocEnds =
                new ArrayList(uSubsystem.getAssociationEnds());
            List assocEnds = merged.getAssociationEnds();
            x = assocEnds.toArray();
            for (int i = 0; i < x.length; i++) {
                UAssociationEnd assocEnd = (UAssociationEnd) x[i];
                if (!IconLoader.containsElement(
                    currentAssocEnds,
                    assocEnd,
                    isMergeAll)) {
                    SimpleAssociationEnd existing =
                        (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(
                                assocEnd);
                    // The end is retyped to this subsystem and moved into this subsystem's
                    // namespace.
                    existing.setSimpleType(uSubsystem);
                    existing.setNamespace(uSubsystem.getNamespace(), assocEnd);
                    UAssociation assoc = assocEnd.getAssociation();
                    if (assoc != null) {
                        // The association is moved only when this end is its first connection, so
                        // an association with two ends that both point here is relocated once.
                        if (assocEnd == assoc.getConnection(0)) {
                            SimpleModelElement simpleAssoc =
                                (SimpleModelElement)
                                    SimpleUmlUtil.getSimpleUml(assoc);
                            simpleAssoc.setNamespace(uSubsystem.getNamespace(), assoc);
                        }
                    }
                }
            }
            ArrayList currentSpecs = new ArrayList(uSubsystem.getSpecifications());
            List specs = merged.getSpecifications();
            x = specs.toArray();
            for (int i = 0; i < x.length; i++) {
                UInterface spec = (UInterface) x[i];
                if (!IconLoader.containsElement(currentSpecs, spec, isMergeAll)) {
                    // addInterface links both sides of the realization, so the interface also
                    // lists this subsystem.
                    addInterface(spec);
                }
            }


            x = merged.getTypeInv().toArray();
            for (int i = 0; i < x.length; i++) {
                UModelElement typedModel = (UModelElement) x[i];
                // Unlike the earlier sections, the live typeInv list is checked, so an element
                // retyped earlier in this loop already counts as present.
                if (!IconLoader.containsElement(uSubsystem.getTypeInv(), typedModel, isMergeAll)) {
                    // Each typed element is retyped to this subsystem through the wrapper matching
                    // its kind; kinds other than these three are left unchanged.
                    if (typedModel instanceof UParameter) {
                        SimpleParameter simple = (SimpleParameter) SimpleUmlUtil.getSimpleUml(typedModel);
                        simple.setType(uSubsystem);
                    } else if (typedModel instanceof UStructuralFeature) {
                        SimpleStructuralFeature simple = (SimpleStructuralFeature) SimpleUmlUtil.getSimpleUml(typedModel);
                        simple.setType(uSubsystem);
                    } else if (typedModel instanceof UClassifierInState){
                        SimpleClassifierInState simple = (SimpleClassifierInState) SimpleUmlUtil.getSimpleUml(typedModel);
                        simple.setType(uSubsystem);
                    }
                }
            }
        }
    }

    /**
     * インターフェースの実現を接続します。<br>
     * @param i インターフェース
     */
    public void addInterface(UInterface i) {
        // Both sides are marked modified before linking, then the interface records this subsystem
        // as a realizer and the subsystem records the interface as a specification.
        EntityStore.markActiveModified(i);
        EntityStore.markActiveModified(uSubsystem);
        i.addRealization(uSubsystem);
        uSubsystem.addSpecification(i);
    }

    /**
     * Runs the checks on this subsystem's own lists first and the package-level checks last.
     */
    public void validate() {
        validateStructuralFeature();
        validateTypeInv();
        validateBaseInv();
        validateClassifierInv();
        validateBehavioralFeature();
        validateAssociationEnd();
        validateIsInstantiable();
        validateIsActive();
        validateOwnedPort();
        validateOwnedConnector();
        super.validate();
    }

    private void validateOwnedConnector() {
        List<UConnector> connectors = uSubsystem.getOwnedConnectors();
        // Each owned connector is expected to be registered in the entity store, and a missing one
        // is reported under its own name.
        for(UConnector con : connectors) {
            if (con == null) {
                nullErrorMsg(con, "ownedConnector");
            }
            if (!entityStore.containsEntity(con)) {
                entityStoreErrorMsg(con, con.getNameString());
            }
        }
    }

    private void validateOwnedPort() {
        List<UPort> ports = uSubsystem.getOwnedPorts();
        // Each owned port is expected to be registered in the entity store, and a missing one is
        // reported under its own name.
        for(UPort port : ports) {
            if (port == null) {
                nullErrorMsg(port, "ownedPort");
            }
            if (!entityStore.containsEntity(port)) {
                entityStoreErrorMsg(port, port.getNameString());
            }
        }
    }

    private void validateStructuralFeature() {
        List<UStructuralFeature> features = uSubsystem.getStructuralFeatures();
        // A feature must be in the store and name this subsystem as owner; the second check
        // catches an ownership link recorded on only one side.
        for (UStructuralFeature feature : features) {
            if (!entityStore.containsEntity(feature)) {
                entityStoreErrorMsg(feature, "structuralFeature");
            }
            if (feature.getOwner() != uSubsystem) {
                inverseErrorMsg(feature, "structuralFeature");
            }
        }
    }

    private void validateTypeInv() {
        List<UModelElement> typeInvs = uSubsystem.getTypeInv();
        // Only store membership is checked for type users, not whether their type still points
        // here.
        for (UModelElement typeInv : typeInvs) {
            if (!entityStore.containsEntity(typeInv)) {
                entityStoreErrorMsg(typeInv, "typeInv");
            }
        }
    }

    private void validateBaseInv() {
        List<UClassifierRole> baseInvs = uSubsystem.getBaseInv();
        for (UClassifierRole baseInv : baseInvs) {
            if (!entityStore.containsEntity(baseInv)) {
                entityStoreErrorMsg(baseInv, "baseInv");
            }
        }
    }

    private void validateClassifierInv() {
        List<UInstance> classifierInvs = uSubsystem.getClassifierInv();
        // An instance must be registered and must list this subsystem among all of its
        // classifiers.
        for (UInstance classifierInv : classifierInvs) {
            if (!entityStore.containsEntity(classifierInv)) {
                entityStoreErrorMsg(classifierInv, "classifierInv");
            }
            List<UClassifier> classifiers = classifierInv.getAllClassifiers();
            if (!classifiers.contains(uSubsystem)) {
                inverseErrorMsg(classifierInv, "classifierInv");
            }
        }
    }

    private void validateBehavioralFeature() {
        List<UBehavioralFeature> features = uSubsystem.getBehavioralFeatures();
        for (UBehavioralFeature feature : features) {
            if (!entityStore.containsEntity(feature)) {
                entityStoreErrorMsg(feature, "behavioralFeature");
            }
            if (feature.getOwner() != uSubsystem) {
                inverseErrorMsg(feature, "behavioralFeature");
            }
        }
    }

    private void validateAssociationEnd() {
        List<UAssociationEnd> ends = uSubsystem.getAssociationEnds();
        // Each end in the list must be registered and typed by this subsystem.
        for (UAssociationEnd end : ends) {
            if (!entityStore.containsEntity(end)) {
                entityStoreErrorMsg(end, "associationEnd");
            }
            if (end.getType() != uSubsystem) {
                inverseErrorMsg(end, "associationEnd");
            }
        }
    }

     private void validateIsInstantiable() {
        boolean isInstantiable = uSubsystem.isInstantiable();
        if (!isInstantiable && isInstantiable) {
            System.out.println("ERROR : instantiable is invalid");
        }
    }

    private void validateIsActive() {
        boolean isActive = uSubsystem.isActive();
        if (!isActive && isActive) {
            System.out.println("ERROR : active is invalid");
        }
    }

    /**
     * After the package layer moves the element, its association ends and their associations
     * follow it into the package that getParentPackage returns, so associations stay alongside
     * their classifier.
     */
    public void setNamespace(UNamespace namespace, UModelElement e) {
        super.setNamespace(namespace, e);

        UPackage thePackage = getParentPackage(e);
        // Casts e to UClassifier, so it expects a classifier such as the subsystem passed in by
        // createSubsystem.
        List associationEnds = ((UClassifier) e).getAssociationEnds();
        for (Iterator it = associationEnds.iterator(); it.hasNext();) {
            UAssociationEnd end = (UAssociationEnd) it.next();
            UAssociation association = end.getAssociation();
            SimpleAssociationEnd se = (SimpleAssociationEnd)
                SimpleUmlUtil.getSimpleUml(end);
            se.setNamespace(thePackage, end);
            SimpleModelElement sa = (SimpleModelElement)
                SimpleUmlUtil.getSimpleUml(association);
            sa.setNamespace(thePackage, association);
        }
    }
}
