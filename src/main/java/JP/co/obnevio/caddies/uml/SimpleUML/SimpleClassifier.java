/*
 * Wraps one UML classifier, held in uClass, with edit operations that keep both directions of each
 * model link in step and mark every object they change as modified in the EntityStore before
 * changing it. createClassifier registers a new classifier and places it in a namespace; remove
 * unlinks generalizations, association ends, instances, roles, typed elements, ER domains, ports,
 * parts and connectors, and only then runs the superclass removal. Other groups reorder attributes
 * and operations and rebuild instance slots, merge the relations of another classifier into this
 * one, and check that every inverse link points back. A final group reads and writes the tagged
 * values that mark a classifier as an ER data type or domain. Most methods dereference uClass
 * without a null check, so a classifier must be bound through a constructor, setElement or
 * createClassifier first.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UInterface;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.AtlieTags;
import unnamed.ColorParser;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.PseudostateTransitions;
import unnamed.StereotypeUtils;
import unnamed.ElementUtil;

/**
 * UMLモデルのクラス・コレクション操作で是非必要な要素に対する単純操作
 * 
 */
public class SimpleClassifier extends SimpleNamespace {

    /**
     * Tag names and values for the ER settings. TAG_TYPE holds ER_DOMAIN or ER_DATATYPE to mark
     * which kind a classifier is. The length, precision, default and domain tags hold the values
     * that the ER methods at the end of the class read and write.
     */
    public static final String TAG_ER_DATATYPE_MODEL = "jude.er.datatype.model";
    public static final String TAG_TYPE = "jude.type";
    public static final String TAG_ER_DOMAIN_MODEL = "jude.er.domain.model";
    public static final String TAG_DATATYPE_LENGTH = "jude.datatype.length";
    public static final String TAG_DATATYPE_PRECISION = "jude.datatype.precision";
    public static final String TAG_DATATYPE_DEFAULT_LENGTH = "jude.datatype.defaultLength";
    public static final String TAG_DATATYPE_DEFAULT = "jude.datatype.default";
    public static final String TAG_ER_DATATYPE_LENGTH_PRECISION = "jude.modifier";
    public static final String TAG_ER_ENTITY_TYPE = "jude.erentity.kind";
    public static final String TAG_DOMAIN_LENGTH_AND_PRECISION = "jude.domain.modifier";
    public static final String TAG_DOMAIN_DATATYPE = "jude.domain.datatype";
    public static final String ER_DOMAIN = "er_Domain";
    public static final String ER_DATATYPE = "er_datatype";
    /**
     * The classifier being edited. It is the same object as the inherited element whenever that
     * element is a classifier, and it stays null until one is bound.
     */
    public UClassifier uClass;

    /**
     * Leaves uClass null, so setElement or createClassifier has to run before any method that
     * reads uClass.
     */
    public SimpleClassifier() {
		super();
	}

	public SimpleClassifier(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * Binds an existing classifier without creating anything. Methods further down use this to
     * build short-lived wrappers around domains, data types and other classifiers.
     */
    public SimpleClassifier(EntityStore entityStore, UClassifier clazz) {
        super(entityStore);
        setElement(clazz);
    }

    /**
     * クラスの設定
     * 
     * @param element
     *            ModelElementインタフェースを継承するモデル要素
     */
    public void setElement(UElement element) {
        // Only a classifier or null replaces uClass. Any other element keeps the previous uClass
        // but is still handed to the superclass, so uClass and the inherited element can then
        // refer to different objects.
        if (element instanceof UClassifier || element == null) {
            uClass = (UClassifier) element;
        }
        super.setElement(element);
    }

    /**
     * クラスの登録
     */
    public UClassifier createClassifier(UNamespace parent) {
        // The new classifier is added to the store first, then bound, then placed in parent. The
        // overridden setNamespace below also moves its association ends, which is a no-op for a
        // fresh classifier.
        UClassifier clazz = new UClassifierImp();
        entityStore.addEntity(clazz);
        setElement(clazz);
        setNamespace(parent, clazz);
        return clazz;
    }

    public UClassifier createClassifier(UNamespace parent, String name) {
        // setName acts on the element that createClassifier has just bound, so the name lands on
        // the new classifier.
        UClassifier clazz = createClassifier(parent);
        setName(name);
        return clazz;
    }

    /**
     * 属性の登録
     * 
     * @param attribute
     *            属性
     */
    public void addAttribute(UAttribute attribute) {
        // The temporary SimpleAttribute only places the attribute in this classifier's namespace.
        // The next two lines set both directions of the ownership link: the attribute goes into
        // the feature list and gets uClass as its owner.
        SimpleAttribute simple = new SimpleAttribute(entityStore);
        simple.setNamespace(this.uClass, attribute);
        this.uClass.addStructuralFeature(attribute);
        attribute.setOwner(this.uClass);
    }

    /**
     * 属性の削除
     * 
     * @param element
     *            属性
     */
    public void removeAttribute(UAttribute element) {
        // All unlinking is left to SimpleAttribute.remove, so this classifier does no bookkeeping
        // of its own here.
        SimpleAttribute attribute = new SimpleAttribute(entityStore, element);
        attribute.remove();
    }

    /**
     * 属性の移動
     * 
     * @param src,
     *            dest 移動対象の属性
     */
    public void moveStructuralFeature(UStructuralFeature src, UStructuralFeature dest) {
    	SimpleInstance simple;
    	// After the features are reordered, every instance of this classifier and of every
    	// descendant has its slots rebuilt, so slot order follows the new attribute order.
    	this.uClass.moveStructuralFeature(src, dest);

    	// インスタンスのスロットを属性の順番に合わせる
    	List list = this.uClass.getClassifierInv();
        UInstance uI;
        for (int i = 0; i < list.size(); i++) {
            uI = (UInstance) list.get(i);
            simple = new SimpleInstance(entityStore, uI);
            simple.updateAllSlots();
        }
        // getSubClass needs an empty list to start with and fills it with all descendants, depth
        // first.
        ArrayList l = new ArrayList();
        this.updateSubClassSlots(this.getSubClass(this.uClass, l));
    }

    public void addStructuralFeature(UStructuralFeature feature) {
        // Marks the classifier before changing it. Unlike addAttribute, this sets neither the
        // owner nor the namespace of the feature.
        EntityStore.markActiveModified(uClass);
        uClass.addStructuralFeature(feature);
    }

    public void removeStructuralFeature(UStructuralFeature feature) {
        EntityStore.markActiveModified(uClass);
        uClass.removeStructuralFeature(feature);
    }

    public void removeAllAttributes() {
        List attrs = uClass.getStructuralFeatures();
        SimpleAttribute simple = new SimpleAttribute(entityStore);
        // Copies the list to an array before removing, so the loop does not depend on the live
        // feature list shrinking as each attribute is removed. One wrapper is reused by rebinding
        // it for each attribute.
        Object[] attr = attrs.toArray();
        for (int i = 0; i < attr.length; i++) {
            simple.setElement((UAttribute) attr[i]);
            simple.remove();
        }
    }

    /**
     * 操作の登録
     * 
     * @param operation
     *            操作
     */
    public void addOperation(UOperation operation) {
        // Mirrors addAttribute for operations: it sets the namespace, adds the operation to the
        // behavioral features and makes uClass the owner.
        SimpleOperation simple = new SimpleOperation(entityStore);
        simple.setNamespace(this.uClass, operation);
        this.uClass.addBehavioralFeature(operation);
        operation.setOwner(this.uClass);
    }

    /**
     * 操作の削除
     * 
     * @param operation
     *            操作
     */
    public void removeOperation(UOperation operation) {
        // All unlinking is left to SimpleOperation.remove.
        SimpleOperation simple = new SimpleOperation(entityStore, operation);
        simple.remove();
    }

    public void removeAllOperations() {
        List opers = uClass.getBehavioralFeatures();
        SimpleOperation simple = new SimpleOperation(entityStore);
        // Same array-snapshot pattern as removeAllAttributes, with one SimpleOperation rebound for
        // each operation.
        Object[] oper = opers.toArray();
        for (int i = 0; i < oper.length; i++) {
            simple.setElement((UOperation) oper[i]);
            simple.remove();
        }
    }

    public void removeTypeInv(UModelElement uModelElement) {
        EntityStore.markActiveModified(uClass);
        uClass.removeTypeInv(uModelElement);
    }

    public void removeAssociationEnd(UAssociationEnd ae) {
        EntityStore.markActiveModified(uClass);
        uClass.removeAssociationEnd(ae);
    }

    /**
     * 関連の関連ラインをすべて削除する
     */
    public void removeAllAssociationEnds() {
        SimpleUml simple = null;
        // Points SimpleUmlUtil at this wrapper's store before looking up wrappers. For each
        // non-null end, the whole association is removed through its wrapper; an association with
        // no wrapper is left in place.
        SimpleUmlUtil.setEntityStore(entityStore);
        Object[] ends = uClass.getAssociationEnds().toArray();
        for (int i = 0; i < ends.length; i++) {
            UAssociationEnd ae = (UAssociationEnd) ends[i];
            if (ae != null) {
                simple = SimpleUmlUtil.getSimpleUml(ae.getAssociation());
                if (simple != null) {
                    simple.remove();
                }
            }
        }
    }

    /**
     * [A] ジェネラリゼーション　リレーション（継承関連）を削除する
     */
    public void removeAllGeneralizations() {
        UModelElement ge = null;
        SimpleUml simple = null;
        // Does the same work as removeAllGeneralization further down, but sets the store used for
        // wrapper lookup first.
        SimpleUmlUtil.setEntityStore(entityStore);
        Object[] geArr = uClass.getGeneralizations().toArray();
        for (int i = 0; i < geArr.length; i++) {
            ge = (UModelElement) geArr[i];
            simple = SimpleUmlUtil.getSimpleUml(ge);
            if (simple != null) {
                simple.remove();
            }
        }
    }

    public void removeAllClientDependency() {
        List deps = uClass.getClientDependencys();
        SimpleDependency simple = new SimpleDependency(entityStore);
        // n is fixed before the loop, and every pass takes index 0 of the live list. The loop
        // therefore relies on remove taking that dependency out of this list; otherwise the same
        // dependency would be handled n times.
        int n = deps.size();
        for (int i = 0; i < n; i++) {
            simple.setElement((UDependency) deps.get(0));
            simple.remove();
        }
    }

    /**
     * Same index-0 pattern as removeAllClientDependency, applied to the dependencies where this
     * classifier is the supplier.
     */
    public void removeAllSupplierDependency() {
        List deps = uClass.getSupplierDependencys();
        SimpleDependency simple = new SimpleDependency(entityStore);
        int n = deps.size();
        for (int i = 0; i < n; i++) {
            simple.setElement((UDependency) deps.get(0));
            simple.remove();
        }
    }

    /**
     * Sets the realization from both sides: the interface records this classifier and the
     * classifier records the interface as a specification. Both objects are marked first.
     */
    public void addInterface(UInterface uI) {
        EntityStore.markActiveModified(uI);
        EntityStore.markActiveModified(uClass);
        uI.addRealization(uClass);
        uClass.addSpecification(uI);
    }

    /**
     * Undoes both sides of the link made by addInterface.
     */
    public void removeInterface(UInterface uI) {
        EntityStore.markActiveModified(uI);
        EntityStore.markActiveModified(uClass);
        uI.removeRealization(uClass);
        uClass.removeSpecification(uI);
    }

    /**
     * インタフェースをすべて削除する
     */

    public void removeAllInterfaces() {
        // Snapshot taken because removeInterface shrinks the specification list during the loop.
        Object[] list = uClass.getSpecifications().toArray();
        for (int i = 0; i < list.length; i++) {
            removeInterface((UInterface) list[i]);
        }
    }

    public void setVisibility(UVisibilityKind uvk) {
        // Visibility is kept on the namespace ownership, not on the classifier itself. A
        // classifier with no namespace ownership therefore cannot take a visibility here, which
        // matches getVisibility returning null when there is no namespace.
        UElementOwnership ownership = uClass.getNamespaceOwnership();
        EntityStore.markActiveModified(ownership);
        ownership.setVisibility(uvk);
    }

    public void setAbstract(boolean v) {
        EntityStore.markActiveModified(uClass);
        uClass.setAbstract(v);
    }

    public void setFinal(boolean v) {
        EntityStore.markActiveModified(uClass);
        // The final flag is stored as the leaf property, and getFinal reads the same property.
        uClass.setLeaf(v);
    }

    public void setNamespace(UNamespace namespace, UModelElement modelElement) {
        // After the normal move, association ends are re-homed to the nearest enclosing package,
        // not to the direct namespace. For example, class C nested in class O inside package P
        // gets its ends and associations placed in P.
        super.setNamespace(namespace, modelElement);
        UNamespace parent = getParentModel((UClassifier) modelElement);
        this.resetAssociationEndNamespace((UClassifier) modelElement, parent);
        // Classifiers owned anywhere under this one get the same treatment, all pointing at this
        // classifier's package.
        List list = ((UClassifier) modelElement).getAllOwnedElements();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            UModelElement ele = (UModelElement) iter.next();
            if (ele instanceof UClassifier) {
                this.resetAssociationEndNamespace((UClassifier) ele, parent);
            }
        }
    }

    private void resetAssociationEndNamespace(UClassifier uc, UNamespace namespace) {
        // Every end goes to the given namespace. Its association follows unless it is an
        // association class, which is left where it is. Both casts assume a wrapper of the right
        // kind exists for each end and association.
        List ends = uc.getAssociationEnds();
        for (Iterator iter = ends.iterator(); iter.hasNext();) {
            UAssociationEnd end = (UAssociationEnd) iter.next();
            SimpleAssociationEnd sEnd = (SimpleAssociationEnd) SimpleUmlUtil
                    .getSimpleUml(end);
            sEnd.setNamespace(namespace, end);
            UAssociation asso = end.getAssociation();
            if (asso instanceof UAssociationClass)
                continue;
            ((SimpleAssociation) SimpleUmlUtil.getSimpleUml(asso)).setNamespace(
                    namespace, asso);
        }
    }

    public UNamespace getParentModel(UClassifier uc) {
        // Climbs the namespace chain until it reaches a UPackage. If no package is found before
        // the chain ends, it returns null, and the ends are then given a null namespace.
        UNamespace parent = uc.getNamespace();
        while (parent != null && !(parent instanceof UPackage))
            parent = parent.getNamespace();
        return parent;
    }

    /**
     * クラスの削除
     */
    public void remove() {
        // Sets the store used for wrapper lookup, then unlinks every kind of relation and
        // reference while uClass is still bound. super.remove runs only after all of this.
        SimpleUmlUtil.setEntityStore(entityStore);
        EntityStore.markActiveModified(uClass);
        this.removeAllGeneralization();
        this.removeAllSpecialization();
        this.removeAllAssociationEnd();
        this.removeAllBaseInv();
        this.removeAllTypeInv();
        this.removeAllBaseClassInv();
        this.removeAllRepresentedClassifierInv();
        this.removeAllDomainInv();
        this.removeAllContextAsException();
        // The extra instance cleanup runs only for classifiers that AtlieTags reports as activity
        // classes or as sub-processes.
        if (AtlieTags.isActivityClass(uClass))
            removeActivityInstances();
        if (AtlieTags.isSubProcess(uClass))
            removeSubProcessInstances();
        // Ports, parts and connectors owned by the class are removed last, just before the
        // superclass removal.
        removeAllOwnedPort();
        removeAllParts();
        removeAllOwnedConnectors();
        super.remove();
    }

    private void removeAllOwnedPort() {
        // Snapshot of the owned ports. Each port is removed through its wrapper, and the loop
        // expects every port to have one.
        Object[] objects = uClass.getOwnedPorts().toArray();
        SimpleUml simple;
        for (int i = 0, length = objects.length; i < length; i++) {
            simple = SimpleUmlUtil.getSimpleUml((UPort) objects[i]);
            simple.remove();
        }
    }

    private void removeSubProcessInstances() {
        // Takes only the filtered dependent clients, and removes each through its wrapper.
        List list = PseudostateTransitions.getFilteredDependentClients(uClass);
        SimpleUml sUml;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            UModelElement node = (UModelElement) iter.next();
            sUml = SimpleUmlUtil.getSimpleUml(node);
            sUml.remove();
        }
    }

    private void removeActivityInstances() {
        // Unlike the sub-process case, every dependent client is removed here, not a filtered
        // subset.
        List list = PseudostateTransitions.getDependentClients(uClass);
        SimpleUml sUml;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            UModelElement node = (UModelElement) iter.next();
            sUml = SimpleUmlUtil.getSimpleUml(node);
            sUml.remove();
        }
    }

    /**
     * 例外として本クラスを参照している操作から本クラスを外す
     */
    private void removeAllContextAsException() {
        List list = uClass.getContext();
        // The context list holds the behavioral features that raise this classifier. A null or
        // empty list ends the method early.
        if (list == null || list.isEmpty())
            return;
        Object[] ctxtArray = list.toArray();
        Object temp;
        UOperation operation;
        for (int i = 0; i < ctxtArray.length; i++) {
            temp = ctxtArray[i];
            // The test is for UBehavioralFeature but the cast is to UOperation, so every feature
            // in this list is expected to be an operation. Both sides of the link are cut: the
            // context entry on the classifier and the raised signal on the operation.
            if (temp instanceof UBehavioralFeature) {
                operation = (UOperation) temp;
                uClass.removeContext(operation);
                EntityStore.markActiveModified(operation);
                operation.removeRaisedSignal(uClass);
            }
        }
    }

    /**
     * [A] ジェネラリゼーション　リレーション（継承関連）を削除する
     */
    public void removeAllGeneralization() {
        // Removes the generalizations in which this classifier is the subtype, working from a
        // snapshot. A generalization with no wrapper stays linked.
        UModelElement ge = null;
        SimpleUml simple = null;
        Object[] geArr = uClass.getGeneralizations().toArray();
        for (int i = 0; i < geArr.length; i++) {
            ge = (UModelElement) geArr[i];
            simple = SimpleUmlUtil.getSimpleUml(ge);
            if (simple != null) {
                simple.remove();
            }
        }
    }

    /**
     * Counterpart of removeAllGeneralization for specializations, meaning the generalizations in
     * which this classifier is the supertype.
     */
    public void removeAllSpecialization() {
        UModelElement ge = null;
        SimpleUml simple = null;
        Object[] geArr = uClass.getSpecializations().toArray();
        for (int i = 0; i < geArr.length; i++) {
            ge = (UModelElement) geArr[i];
            simple = SimpleUmlUtil.getSimpleUml(ge);
            if (simple != null) {
                simple.remove();
            }
        }
    }

    /**
     * 関連の関連ラインをすべて削除する。
     */
    public void removeAllAssociationEnd() {
        // Loops over a snapshot of the ends. Null ends and ends with no opposite end are skipped.
        Object[] ends = this.uClass.getAssociationEnds().toArray();
        UAssociationEnd opEnd;
        UAssociation uAso;
        SimpleUml simple = null;
        UElement preClass = null;
        for (int i = 0; i < ends.length; i++) {
            UAssociationEnd ae = (UAssociationEnd) ends[i];
            if (ae != null) {
                SimpleAssociationEnd simpleAE = (SimpleAssociationEnd) SimpleUmlUtil
                        .getSimpleUml(ae);
                opEnd = SimpleAssociationEnd.getOppositeAssociationEnd(ae);
                if (opEnd != null) {
                    // Both ends typed by this class means a self-association, which is always
                    // removed whole.
                    if (ae.getType() == opEnd.getType()) { // 同一クラスの場合
                        uAso = ae.getAssociation();
                        preClass = null;
                        // For an association class, the current element is saved and bound again
                        // after the removal, so the later steps of remove still act on this
                        // classifier.
                        if (uAso instanceof UAssociationClass)
                            preClass = this.element; // 記憶する
                        simple = SimpleUmlUtil.getSimpleUml(uAso);
                        if (simple != null)
                            simple.remove();
                        if (preClass != null)
                            this.setElement(preClass); // 再設定する
                    } else { // 各クラスの時
                        // With the preference on, the association survives the class: this end is
                        // retyped to the opposite class and flagged as untyped. For example,
                        // removing A from A–B leaves the association with both ends typed B, and
                        // A's end shown as untyped.
                        if (AppContext.viewPreferences.getBooleanWithDefault("basic.keep_association_ends_when_remove_clsss_from_model")) {
                            // nullクラスにAssociatonがセットされないようにする
                            simpleAE.setType(opEnd.getType());
                            // 型なしと表示されるようにする
                            simpleAE.setTypeUndefined(true);
                            // 配置されている管理用Association線を削除する
                            List connections = ae.getAssociation().getPresentations();
                            // Removes the association's presentations from last to first, so each
                            // removal does not shift the indexes still to be visited.
                            int nConn = connections.size();
                            for (int k = nConn - 1; k >= 0; --k) { // 空の表示消す
                                IUPresentation pre = (IUPresentation) connections.get(k);
                                pre.remove();
                            }
                        }
                        else {
                            // Without the preference, the association is removed and uClass is
                            // bound again afterwards, as in the self-association case.
                            uAso = ae.getAssociation();
                            preClass = this.uClass; // 記憶する
                            simple = SimpleUmlUtil.getSimpleUml(uAso);
                            if (simple != null)
                                simple.remove();
                            if (preClass != null)
                                this.setElement(preClass); // 再設定する
                        }
                    }                    
                }
            }
        }
    }

    /**
     * [UCOL] このクラスを表すコラボレーションを削除する
     */
    public void removeAllRepresentedClassifierInv() {
        List list = uClass.getRepresentedClassifierInv();
        // Collaborations that represent this classifier are removed entirely, not just unlinked.
        if (!list.isEmpty()) {
            Object[] objs = list.toArray();
            SimpleCollaboration simple = new SimpleCollaboration(entityStore);
            for (int i = 0; i < objs.length; i++) {
                simple.setElement((UCollaboration) objs[i]);
                simple.remove();
            }
        }
    }

    /**
     * [A] クラスを参照するインスタンスからクラスを外す
     */
    public void removeAllBaseClassInv() {
        // Each instance typed by this classifier loses all its classifiers. The wrapper type is
        // chosen by the instance's runtime type, and instances of any other type are left as they
        // are.
        Object[] classInv = uClass.getClassifierInv().toArray();
        for (int i = 0; i < classInv.length; i++) {
            if (classInv[i] instanceof UObject) {
                UObject uO = (UObject) classInv[i];
                SimpleObject simple = new SimpleObject(entityStore, uO);
                simple.removeAllClassifiers();
            } else if (classInv[i] instanceof UComponentInstance) {
                UComponentInstance cI = (UComponentInstance) classInv[i];
                SimpleComponentInstance simple = new SimpleComponentInstance(
                        entityStore, cI);
                simple.removeAllClassifiers();
            } else if (classInv[i] instanceof UNodeInstance) {
                UNodeInstance nI = (UNodeInstance) classInv[i];
                SimpleNodeInstance simple = new SimpleNodeInstance(entityStore, nI);
                simple.removeAllClassifiers();
            }
        }
    }

    /**
     * [A] クラス・ロールのベースを外す
     */
    public void removeAllBaseInv() {
        Object[] baseInv = uClass.getBaseInv().toArray();
        // One role wrapper is reused. Each classifier role that uses this class as its base gets a
        // null base instead.
        SimpleClassifierRole simple = new SimpleClassifierRole(entityStore);
        for (int i = 0; i < baseInv.length; i++) {
            simple.setElement((UClassifierRole) baseInv[i]);
            simple.setBase(null);
        }
    }

    /**
     * [AI] クラスの属性やオペレーションの引数を参照しているものの参照を削除する
     */
    public void removeAllTypeInv() {
        // Every element typed by this classifier gets a replacement type, chosen by the kind of
        // its wrapper. Elements whose wrapper matches none of the branches keep the reference.
        Object[] typesInv = uClass.getTypeInv().toArray();
        SimpleUml simple;
        for (int i = 0; i < typesInv.length; i++) {
            simple = SimpleUmlUtil.getSimpleUml((UModelElement) typesInv[i]);
            if (simple instanceof SimpleAttribute) {
                SimpleAttribute sAttr = (SimpleAttribute) simple;
                // ER attributes get the default data type, and their length and precision tag is
                // set to that data type's default length. The tag is set to the empty string when
                // the default data type has no such tag.
                if (simple instanceof SimpleERAttribute) {
                	// ERモデリングの属性の場合はデフォルトのデータタイプにする
                	UClassifier dataType = ElementUtil.findDefaultDataType();
                	SimpleClassifier sDataType = new SimpleClassifier(entityStore, dataType);
                	sAttr.setType(dataType);
					sAttr.setTaggedValue(TAG_ER_DATATYPE_LENGTH_PRECISION, sDataType.getERDefaultLength());
				} else {
                    // Ordinary attributes and parameters fall back to the int primitive.
                    sAttr.setType(JUPrimitive.getPrimitive("int")); //$NON-NLS-1$
				}
            } else if (simple instanceof SimpleParameter) {
                SimpleParameter sParam = (SimpleParameter) simple;
                sParam.setType(JUPrimitive.getPrimitive("int")); //$NON-NLS-1$
            } else if (simple instanceof SimpleClassifierInState) {
                // Classifier-in-state elements and ports are left with no type at all.
                SimpleClassifierInState sCIS = (SimpleClassifierInState) simple;
                sCIS.setType(null);
            } else if (simple instanceof SimplePort) {
                SimplePort sPort = (SimplePort) simple;
                sPort.setType(null);
            }
        }
    }
    
	/**
	 * [ER]ドメインで本クラスを利用しているものの参照を削除する
	 */
	public void removeAllDomainInv() {
		// データタイプの場合のみ処理を行う
		if (!isERDataType())
			return;
		// データタイプを参照しているドメインを対象にする
		UClassifier dataType = ElementUtil.findDefaultDataType();
		// Reached only when this classifier is an ER data type. It collects the domains whose
		// domain-type tag equals this classifier's name.
		List list = getAllDomainsByDatatype();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			UClassifier domain = (UClassifier) iter.next();
			// When a default data type exists, each domain is switched to its name and default
			// length. Either way, every ER attribute typed by the domain gets the domain set as
			// its type again.
			if (dataType != null) {
				SimpleClassifier sDomain = new SimpleClassifier(entityStore, domain);
				SimpleClassifier sDataType = new SimpleClassifier(entityStore, dataType);
				sDomain.setERDomainType(sDataType.getName());
				sDomain.setERDomainLengthAndPrecision(sDataType.getERDefaultLength());
			}
			for (Object o : domain.getTypeInv()) {
				if (o instanceof ERAttribute)
					new SimpleERAttribute(entityStore, (ERAttribute) o).setType(domain);
			}
		}
	}
	

	/**
	 * このデータタイプを利用しているドメインを取得する
	 * 
	 * @return ドメインリスト(数0もあり)
	 */
	private List getAllDomainsByDatatype() {
		// Scans every classifier from ElementUtil and keeps those whose domain-type tag equals
		// this name. A classifier that is neither a domain nor an ER data type returns null from
		// getERDomainType and never matches.
		List list = new ArrayList();
		List<UClassifier> classes = ElementUtil.getAllClassifiers();
		for (UClassifier uc : classes) {
			SimpleClassifier simple = new SimpleClassifier(entityStore, uc);
			if (this.getName().equals(simple.getERDomainType()))
				list.add(uc);
		}
		return list;
	}

    /**
     * [ALLCL] クラスの可視性を取得する<B><明細></B> クラスの可視性を取得する
     */
    public UVisibilityKind getVisibility() {
    	// Returns null for a classifier with no namespace, because the visibility is read from the
    	// namespace ownership.
    	if (uClass.getNamespace() == null) {
    		return null;
    	}
        return uClass.getNamespaceOwnership().getVisibility();
    }

    /**
     * [ALLCL] クラスの抽象の有無を取得する<B><明細></B> クラスの抽象の有無を取得する
     */
    public boolean getAbstract() {
        return uClass.isAbstract();
    }

    /**
     * [ALLCL] クラスのFinalの有無を取得する<B><明細></B> クラスのFinalの有無を取得する
     */
    public boolean getFinal() {
        return uClass.isLeaf();
    }

    /**
     * [A] クラスのアクティブ(各自のスレッドで走っているもの)有無を取得する<B><明細></B>
     * クラスのアクティブ有無を取得する
     */
    public boolean getActive() {
        return uClass.isActive();
    }

    /**
     * [A] クラスのアクティブ(各自のスレッドで走っているもの)有無を設定する<B><明細></B>
     * クラスのアクティブ有無を設定する
     */
    public void setActive(boolean val) {
        EntityStore.markActiveModified(uClass);
        uClass.setActive(val);
    }

    /**
     * [ALLCL] 配置ウィンドウ、UMLモデルでのパラメータを設定する<B><明細></B> 配置ウィンドウ、UMLモデルでのパラメータを設定する
     */
    public void setParameters(Map params) {
        // Visibility
        UVisibilityKind v = (UVisibilityKind) params.get("v1"); //$NON-NLS-1$
        // Each entry is applied only when its key is present, so a partial map changes only those
        // properties.
        if (v != null)
            this.setVisibility(v);
        // abstract
        Boolean a = (Boolean) params.get("a0"); //$NON-NLS-1$
        if (a != null)
            this.setAbstract(a.booleanValue());
        // final
        Boolean f = (Boolean) params.get("f0"); //$NON-NLS-1$
        if (f != null)
            this.setFinal(f.booleanValue());
        // active
        Boolean b = (Boolean) params.get("a4"); //$NON-NLS-1$
        if (b != null)
            this.setActive(b.booleanValue());
        // domain
        UClassifier domain = (UClassifier) params.get("d22"); //$NON-NLS-1$
        // The domain entry is a classifier, and only its name is stored. setERDomainType ignores
        // it unless this classifier is a domain.
        if (domain != null) {
            String gDomn = domain.getNameString();
            if (gDomn != null)
                this.setERDomainType(gDomn);
        }
        // domain-precision
        String gDomnPrecision = (String) params.get("l7"); //$NON-NLS-1$
        if (gDomnPrecision != null)
            this.setERDomainLengthAndPrecision(gDomnPrecision);
        // datatype-default
        String gDataTypeDef = (String) params.get("d21"); //$NON-NLS-1$
        if (gDataTypeDef != null)
            this.setERDefaultLength(gDataTypeDef);
        // notNull
        Boolean gNotNull = (Boolean)params.get("n6"); //$NON-NLS-1$
        // true adds a constraint named "Not Null" only when none exists yet, and false removes one
        // if present. A missing key changes nothing.
        if (gNotNull != null) {
        	if (gNotNull.booleanValue()) {
        		if (uClass.getConstraint("Not Null") == null) {
        			addNotNullConstraint();
        		}
        	} else {
        		removeNotNullConstraint();
        	}
		}
        // The superclass reads the same map last, after the classifier-specific keys have been
        // applied.
        super.setParameters(params);
    }

	public void addNotNullConstraint() {
		// Creates a constraint owned by uClass and names it "Not Null". It does not check for an
		// existing one, so callers such as setParameters check first.
		SimpleConstraint sConstraint = new SimpleConstraint(entityStore);
		sConstraint.createConstraint(uClass);
		sConstraint.setName("Not Null");

		//クラスがドメインの場合、既にこのドメインを参考していた列がある場合、それらの列の NotNull Tagも ON にする
		
		if (isDomain()) {
            // For a domain, every ER attribute already typed by it is switched to not-null as
            // well.
            List t = uClass.getTypeInv();
            for (Iterator iter = t.iterator(); iter.hasNext();) {
                UModelElement ele = (UModelElement) iter.next();
                if (ele instanceof ERAttribute) {
                    SimpleERAttribute sAttr = (SimpleERAttribute) SimpleUmlUtil
                            .getSimpleUml(ele);
                    sAttr.setNotNull(true);                    
                }
            }
		}
	}

	public void removeNotNullConstraint() {
		// Looks the constraint up by its name, and does nothing when there is none.
		UConstraint constraint = uClass.getConstraint("Not Null");
		if (constraint != null) {
			SimpleConstraint sConstraint = (SimpleConstraint) SimpleUmlUtil.getSimpleUml(constraint);
			sConstraint.remove();
		}
	}

	/**
     * [ALLCL] 配置ウィンドウ、UMLモデルでの参照を取得する<B><明細></B> 配置ウィンドウ、UMLモデルでの参照を取得する
     */
    public Map getParameters() {
        // Starts from the superclass map and adds this classifier's entries under the same keys
        // that setParameters reads.
        Map params = super.getParameters();
        UVisibilityKind v = this.getVisibility();
        if (v != null)
            params.put("v1", v); //$NON-NLS-1$
        params.put("a0", Boolean.valueOf(this.getAbstract()));
        params.put("f0", Boolean.valueOf(this.getFinal()));
        params.put("a4", Boolean.valueOf(this.getActive()));        //$NON-NLS-1$
        String gDomain = this.getERDomainType();
        // Stores what ERUtilities.getERDataType returns for the domain type name, not the name
        // itself. setParameters reads this key back as a UClassifier and takes its name.
        if (gDomain != null)
        	params.put("d22", ERUtilities.getERDataType(gDomain)); //$NON-NLS-1$

        String gDomnPrecision = this.getERDomainLengthAndPrecision();
        if (gDomnPrecision != null)
            params.put("l7", gDomnPrecision); //$NON-NLS-1$
        // datatype-default
        String gDataTypeDef = this.getERDefaultLength();
        if (gDataTypeDef != null)
            params.put("d21", gDataTypeDef); //$NON-NLS-1$
        // notNull
        params.put("n6",  Boolean.valueOf(uClass.getConstraint("Not Null") != null));
        return params;
    }

    /**
     * <B>メソッドの説明</B> クラスの全ての子孫のクラスを取得する<B><明細></B> クラスの全ての子孫のクラスを取得する
     * 
     * @param clas
     *            親のクラス
     * @param list
     *            初期値は空のArrayListが渡される
     * @return List
     */
    public List getSubClass(UGeneralizableElement clas, List list) {
        UGeneralization gene = null;
        // Depth-first walk over the specializations. Null subtypes, the class itself and classes
        // already listed are skipped, which stops cycles and repeated visits through diamonds. For
        // example, if A has subclasses B and C and B has D, the result is [B, D, C].
        List geneList = clas.getSpecializations();
        UGeneralizableElement subClas = null;
        int nGene = geneList.size();
        for (int i = 0; i < nGene; i++) {
            gene = (UGeneralization) geneList.get(i);
            subClas = gene.getSubtype();
            if (subClas == null || subClas.equals(clas)
                    || list.contains(subClas))
                continue;
            list.add(subClas);
            // The recursion returns the same list object it was given, so the reassignment keeps a
            // single accumulating list.
            list = getSubClass(subClas, list);
        }
        return list;
    }

    public List getAllParts() {
        return uClass.getParts();
    }

    public void removePart(UProperty part) {
        // A part may be an association end or a structural feature, and each is removed from its
        // own collection.
        EntityStore.markActiveModified(uClass);
        if (part instanceof UAssociationEnd)
            uClass.removeAssociationEnd((UAssociationEnd) part);
        else 
            uClass.removeStructuralFeature(part);
    }

    public void removeAllParts() {
        // Snapshot of the parts, each removed through its wrapper. Every part is expected to have
        // a wrapper.
        List list = uClass.getParts();
        Object[] parts = list.toArray();
        SimpleUml simple;
        for (int i = 0, length = parts.length; i < length; i++) {
            simple = SimpleUmlUtil.getSimpleUml((UProperty) parts[i]);
            simple.remove();
        }
    }

    public List getAllOwnedAttributes() {
        return uClass.getOwnedAttributes();
    }

    public void removeAllOwnedAttributes() {
    }

    public void addPort(UPort port) {
        // Unlike removeAllOwnedPort, addPort and removePort change only the classifier's side of
        // the link.
        EntityStore.markActiveModified(uClass);
        uClass.addOwnedPort(port);
    }

    public void removePort(UPort port) {
        EntityStore.markActiveModified(uClass);
        uClass.removeOwnedPort(port);
    }

    public List getAllPorts() {
        return uClass.getOwnedPorts();
    }

    public void addOwnedConnector(UConnector con) {
        EntityStore.markActiveModified(uClass);
        uClass.addOwnedConnector(con);
    }

    public void removeOwnedConnector(UConnector con) {
        EntityStore.markActiveModified(uClass);
        uClass.removeOwnedConnector(con);
    }

    public List getAllOwnedConnectors() {
        return uClass.getOwnedConnectors();
    }

    public void removeAllOwnedConnectors() {
        // Snapshot of the owned connectors, each removed through its wrapper.
        Object[] connectors = uClass.getOwnedConnectors().toArray();
        SimpleUml simple;
        for (int i = 0, length = connectors.length; i < length; i++) {
            simple = SimpleUmlUtil.getSimpleUml((UConnector) connectors[i]);
            simple.remove();
        }
    }

    public void notifyObserverModels() {
        // Observers of elements typed by this class are notified first, then related classes and
        // links, then the superclass observers.
        notifyTypeOberverModels();
        notifyClassObserverModels();
        super.notifyObserverModels();
    }

    /**
     * [A] ベースクラス、インスタンスクラス、インターフェイスクラス
     */
    public void notifyClassObserverModels() {
        // ベースクラス
        List list = uClass.getBaseInv();
        // Classifier roles based on this class are notified first, then the instances of this
        // class.
        Iterator it = list.iterator();
        while (it.hasNext()) {
            UModelElement ele = (UModelElement) it.next();
            notify(ele);
        }

        // インスタンスクラス
        list = uClass.getClassifierInv();
        it = list.iterator();
        while (it.hasNext()) {
            UModelElement ele = (UModelElement) it.next();
            notify(ele);
        }

        // インターフェイスPort
        if (isInterface(uClass)) {
            // For an interface, only the first client of each supplier dependency is checked, and
            // it is notified when it is a port.
            List sDeps = uClass.getSupplierDependencys();
            for (Iterator iterator = sDeps.iterator(); iterator.hasNext();) {
                UDependency dep = (UDependency) iterator.next();
                if (dep.getClient().get(0) instanceof UPort)
                    notify((UPort) dep.getClient().get(0));
            }
        }

        // 関連線
        list = uClass.getAssociationEnds();
        // Finally every association end of this class is notified.
        it = list.iterator();
        while (it.hasNext()) {
            UModelElement ele = (UModelElement) it.next();
            notify(ele);
        }
    }

    /**
     * [ADIM] typeインバースコレクションにある変更された場合にオブザーバに
     * 通知する<B><明細></B> typeインバースコレクションにある変更された場合にオブザーバに通知する
     */
    public void notifyTypeOberverModels() {
        // Every element typed by this classifier is notified, along with the element that displays
        // it.
        List list = uClass.getTypeInv();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            UModelElement ele = (UModelElement) it.next();
            if (ele instanceof UAttribute) {
                UAttribute attr = (UAttribute) ele;
                notify(attr);
                // An attribute with no owner is treated as belonging to an association end. The
                // end, and the class that types it, are notified in place of the owner.
                UClassifier owner = attr.getOwner();
                if (owner == null) {
                    notify(attr.getAssociationEnd());
                    if (attr.getAssociationEnd() != null)
                        owner = attr.getAssociationEnd().getType();
                }
                notify(owner);
            } else if (ele instanceof UParameter) {
                UParameter param = (UParameter) ele;
                // For a parameter, the class owning its operation is notified; a parameter with no
                // operation is skipped.
                if (param.getBehavioralFeature() != null)
                    notify(param.getBehavioralFeature().getOwner());
            } else if (ele instanceof UClassifierInState) {
                // A classifier-in-state first notifies its own observers through its wrapper, and
                // is then notified itself.
                SimpleClassifierInState sClassInS = (SimpleClassifierInState) SimpleUmlUtil.getSimpleUml(ele);
                sClassInS.notifyObserverModels();
                notify(ele);
            } else {
                notify(ele);
            }
        }
    }

    /*
     * このクラスを表すコラボレーションを外す
     */
    public void removeRepresentedClassifierInv(UCollaboration col) {
        // Removes only the classifier's side of the link to the collaboration.
        EntityStore.markActiveModified(uClass);
        uClass.removeRepresentedClassifierInv(col);
    }

    /**
	 * 指定されたUClassifierには指定された名前のステレオタイプがついているかチェックする
	 */
    public static boolean hasStereotype(UClassifier element, String stype) {
        // Compares only the first stereotype, by exact and case-sensitive name. For example,
        // stereotypes [entity, interface] make isInterface return false.
        List stereotypes = element.getStereotypes();
        if (stereotypes.size() == 0)
            return false;
        UStereotype st = (UStereotype) stereotypes.get(0);
        if (st.getNameString().equals(stype))
            return true;
        return false;
    }

    /**
     * アクター、ユースケース、インタフェース、オブジェクト以外のUClassifierならtrueを返す
     */
	public static boolean isClass(UClassifier element) {
		// A classifier counts as a class unless it is an actor, a use case, an interface or an
		// object. The first and third are judged by the first stereotype, the others by Java type.
		if (isActor(element) || isUseCase(element) || isInterface(element) || isObject(element))
			return false;
		return true;
	}

    public static boolean isInterface(UClassifier element) {
        return hasStereotype(element, "interface"); //$NON-NLS-1$
    }

    public static boolean isActor(UClassifier element) {
    	return hasStereotype(element, "actor"); //$NON-NLS-1$
    }

	/**
	 * Judged purely by Java type, not by stereotype.
	 */
	public static boolean isUseCase(UClassifier element) {
		if (element instanceof UUseCase) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isObject(UClassifier element) {
		if (element instanceof UObject) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * 配置図での属性の順序を上位にする
     */
    public void upAttribute(UAttribute attribute) {
    	// Observers are notified before the swap, not after it.
    	notifyObserverModels();

    	List list = this.uClass.getStructuralFeatures();
        for (int i = 0; i < list.size(); i++) {
            // Swaps the attribute with its predecessor by writing into the list that
            // getStructuralFeatures returned. For example, [a, b, c] with c moved up becomes [a,
            // c, b]. The first attribute, or one that is not found, leaves the list unchanged.
            if (list.get(i) == attribute && i > 0) {
                EntityStore.markActiveModified(this.uClass);
                list.set(i, list.get(i - 1));
                list.set(i - 1, attribute);
                this.uClass.setChanged();
                // 属性の順番を変更した時は、Instanceが持つスロットの順番も一致するように
                // スロットをリセットする
                SimpleInstance simple;
                // As in moveStructuralFeature, the slots of instances of this class and of all
                // descendants are rebuilt to match the new order.
                List l = this.uClass.getClassifierInv();
                UInstance uI;
                for (int n = 0; n < l.size(); n++) {
                    uI = (UInstance) l.get(n);
                    simple = new SimpleInstance(entityStore, uI);
                    simple.updateAllSlots();
                }
                ArrayList l0 = new ArrayList();
                this.updateSubClassSlots(this.getSubClass(this.uClass, l0));
                // Returns after the first match, so the attribute moves by only one position.
                return;
            }
        }
    }

    public void updateSubClassSlots(List subClas) {
        SimpleInstance simple;
        UInstance uI;
        for (int i = 0; i < subClas.size(); i++) {
            // Entries that are not classifiers are skipped, and the instances of each classifier
            // entry are rebuilt.
            if ((subClas.get(i) instanceof UClassifier)) {
                List l1 = ((UClassifier) subClas.get(i)).getClassifierInv();
                for (int n = 0; n < l1.size(); n++) {
                    uI = (UInstance) l1.get(n);
                    simple = new SimpleInstance(entityStore, uI);
                    simple.updateAllSlots();
                }
            }
        }
    }

    /**
     * 配置図での属性の順序を下位にする
     */
    public void downAttribute(UAttribute attribute) {
    	notifyObserverModels();
    	SimpleInstance simple;
    	List list = this.uClass.getStructuralFeatures();
        for (int i = 0; i < list.size(); i++) {
            // Mirror of upAttribute: the attribute swaps with its successor, and the last one
            // stays where it is.
            if (list.get(i) == attribute && i < list.size() - 1) {
                EntityStore.markActiveModified(this.uClass);
                list.set(i, list.get(i + 1));
                list.set(i + 1, attribute);
                this.uClass.setChanged();
                // 属性の順番を変更した時は、Instanceが持つスロットの順番も一致するように
                // スロットをリセットする
                List l = this.uClass.getClassifierInv();
                UInstance uI;
                for (int n = 0; n < l.size(); n++) {
                    uI = (UInstance) l.get(n);
                    simple = new SimpleInstance(entityStore, uI);
                    simple.updateAllSlots();
                }
                ArrayList l0 = new ArrayList();
                this.updateSubClassSlots(this.getSubClass(this.uClass, l0));
                return;
            }
        }
    }

    /**
     * 配置図での操作の順序を上位にする
     */
    public void upOperation(UOperation operation) {
        List list = this.uClass.getBehavioralFeatures();
        for (int i = 0; i < list.size(); i++) {
            // Operations do not affect instance slots, so only the swap and the change flag are
            // needed here.
            if (list.get(i) == operation && i > 0) {
                EntityStore.markActiveModified(this.uClass);
                list.set(i, list.get(i - 1));
                list.set(i - 1, operation);
                // A subsystem has setChanged called through the USubsystem type; every other
                // classifier uses UClassifier.
                if (this.uClass instanceof USubsystem) {
                    ((USubsystem) this.uClass).setChanged();
                } else {
                    this.uClass.setChanged();
                }
                return;
            }
        }
    }

    /**
     * The same slot rebuild as after a reorder, for this class and for all of its descendants.
     */
    public void updateInstanceSlots() {
        SimpleInstance simple;
        UInstance uI;
        List l = this.uClass.getClassifierInv();
        for (int n = 0; n < l.size(); n++) {
            uI = (UInstance) l.get(n);
            simple = new SimpleInstance(entityStore, uI);
            simple.updateAllSlots();
        }
        ArrayList list = new ArrayList();
        updateSubClassSlots(getSubClass(uClass, list));
    }

    /**
     * 配置図での操作の順序を下位にする
     */
    public void downOperation(UOperation operation) {
        List list = this.uClass.getBehavioralFeatures();
        for (int i = 0; i < list.size(); i++) {
            // Mirror of upOperation: the operation swaps with its successor, and the last
            // operation stays in place.
            if (list.get(i) == operation && i < list.size() - 1) {
                EntityStore.markActiveModified(this.uClass);                
                list.set(i, list.get(i + 1));
                list.set(i + 1, operation);
                if (this.uClass instanceof USubsystem) {
                    ((USubsystem) this.uClass).setChanged();
                } else {
                    this.uClass.setChanged();
                }
                return;
            }
        }
    }

    /**
     * 参照モデルを検証した後、関連端をすべて外す
     */
    public void validReferenceModel() {
        super.validReferenceModel();
        // After the superclass check, only the classifier's side of the association ends is
        // cleared; the ends themselves are not removed.
        uClass.removeAllAssociationEnds();
    }

    /**
     * クラスの全ての先祖のクラスを取得する<B><明細></B> クラスの全ての先祖のクラスを取得する
     * 
     * @param clas
     *            対象のクラス
     * @param list
     *            初期値はempty ArrayList
     * @return List
     */
    public static List getAncestors(UGeneralizableElement clas, List list) {
        // Collects supertypes recursively, skipping self-references and classes already listed.
        List geneList = clas.getGeneralizations();
        Iterator it = geneList.iterator();
        while (it.hasNext()) {
            UGeneralization gene = (UGeneralization) it.next();
            UGeneralizableElement supClas = gene.getSupertype();
            if (supClas == clas || list.contains(supClas)) {
                continue;
            }
            list.add(supClas);
            list = getAncestors(supClas, list);
        }
        geneList = clas.getClientDependencys();
        it = geneList.iterator();
        while (it.hasNext()) {
            UModelElement dep = (UModelElement) it.next();
            if (dep instanceof UUsage
                    && StereotypeUtils.isRealizeStereotype(dep)) {
                Object supClas = ((UUsage) dep).getSupplier().get(0);
                if (!(supClas instanceof UGeneralizableElement)) {
                    continue;
                }
                if ((supClas == null) || (supClas == clas)
                        || (list.contains(supClas))) {
                    continue;
                }
                list.add(supClas);
                list = getAncestors((UGeneralizableElement) supClas, list);
            }
        }
        return list;
    }

    /**
     * クラスに関連するクラスのリストを得る
     */
    public static List getRelatedClass(UClassifier uClass) {
        // Assumes binary associations: the related end is whichever of connections 0 and 1 is not
        // this end. A self-association adds this class itself. Each class appears only once.
        List relatedClass = new ArrayList();
        List ends = uClass.getAssociationEnds();
        for (Iterator iter = ends.iterator(); iter.hasNext();) {
            UAssociationEnd element = (UAssociationEnd) iter.next();
            List list = element.getAssociation().getConnections();
            UAssociationEnd relatedEnd;
            if (element == list.get(0))
                relatedEnd = (UAssociationEnd) list.get(1);
            else
                relatedEnd = (UAssociationEnd) list.get(0);
            UClassifier relatedclass = relatedEnd.getType();
            if (!relatedClass.contains(relatedclass)) {
                relatedClass.add(relatedclass);
            }
        }
        return relatedClass;
    }

    // ///////////////////
    // merge relation
    // ///////////////////
    /**
     * <B>メソッドの説明</B> もう一つと一致するモデル要素からコレクションモデルを除く。<B><明細></B>
     * もう一つと一致するモデル要素からコレクションモデルを除く。
     * 
     * @param fromEle
     *            merge元
     */
    public void resetMergeRelation(UElement fromEle, boolean equalID,
            boolean isReset) {
        // After the superclass merge, and only when fromEle is a classifier, each kind of relation
        // on fromEle that this class does not already hold is moved over. Membership is tested
        // with IconLoader.containsElement, by id when equalID is set.
        super.resetMergeRelation(fromEle, equalID, isReset);
        if (!(fromEle instanceof UClassifier))
            return;

        UClassifier classifier = (UClassifier) fromEle;
        // 例外利用タイプ
        if (classifier.getContext() != null) {
            // toContext is a copy of this classifier's contexts, or an empty list when it has
            // none. Each operation raising fromEle but not already in it is switched to raise this
            // classifier instead.
            List toContext = null;
            if (uClass.getContext() == null)
                toContext = new ArrayList();
            else
                toContext = new ArrayList(uClass.getContext());
            Object[] contexts = classifier.getContext().toArray();
            for (int i = 0; i < contexts.length; i++) {
                UOperation ope = (UOperation) contexts[i];
                if (!IconLoader.containsElement(toContext, ope, equalID)) {
                    SimpleOperation sOpe = (SimpleOperation) SimpleUmlUtil
                            .getSimpleUml(ope);
                    sOpe.addRaisedSignal(this.uClass);
                    sOpe.removeRaisedSignal(classifier);
                }
            }
        }
        // class invariant
        Object[] invs = classifier.getClassifierInv().toArray();
        // Each instance of fromEle that is missing here is rebound through addClassifierForMerge.
        for (int i = 0; i < invs.length; i++) {
            Object obj = invs[i];
            if (!IconLoader.containsElement(uClass.getClassifierInv(), obj,
                    equalID))
                if (obj instanceof UInstance)
                    this.addClassifierForMerge((UInstance) obj);
        }
        // base
        invs = classifier.getBaseInv().toArray();
        // Each classifier role is re-based onto this class, with fromEle's inverse link cut and
        // this class's inverse link added.
        for (int i = 0; i < invs.length; i++) {
            UClassifierRole role = (UClassifierRole) invs[i];
            if (!IconLoader.containsElement(uClass.getBaseInv(), role,
                    equalID)) {
                classifier.removeBaseInv(role);
                role.setBase(this.uClass);
                this.uClass.addBaseInv(role);
            }
        }
        // association
        List toEnds = new ArrayList(uClass.getAssociationEnds());
        // Each end of fromEle is retyped to this class and moved into its namespace. Its
        // association moves too, but only when this end is connection 0, so an association is
        // moved once.
        invs = classifier.getAssociationEnds().toArray();
        for (int i = 0; i < invs.length; i++) {
            UAssociationEnd ae = (UAssociationEnd) invs[i];
            if (!IconLoader.containsElement(toEnds, ae, equalID)) {
                SimpleAssociationEnd simple = (SimpleAssociationEnd) SimpleUmlUtil
                        .getSimpleUml(ae);
                simple.setSimpleType(this.uClass);
                simple.setNamespace(this.uClass.getNamespace(), ae);
                UAssociation asso = ae.getAssociation();
                if (asso != null && ae == asso.getConnection(0)) {
                    SimpleModelElement simpleEle = (SimpleModelElement) SimpleUmlUtil
                            .getSimpleUml(asso);
                    simpleEle.setNamespace(this.uClass.getNamespace(), asso);
                }
            }
        }
        // connector
        invs = classifier.getOwnedConnectors().toArray();
        // Connectors and ports of fromEle are given this class as owner.
        for (int i = 0; i < invs.length; i++) {
            UConnector cnn = (UConnector) invs[i];
                if (!IconLoader.containsElement(this.uClass
                        .getOwnedConnectors(), cnn, equalID)) {
                ((SimpleConnector) SimpleUmlUtil.getSimpleUml(cnn))
                        .setOwner(this.uClass);
            }
        }
        // port
        invs = classifier.getOwnedPorts().toArray();
        for (int i = 0; i < invs.length; i++) {
            UPort port = (UPort) invs[i];
            if (!IconLoader.containsElement(this.uClass.getOwnedPorts(),
                    port, equalID)) {
                ((SimplePort) SimpleUmlUtil.getSimpleUml(port)).setOwner(this.uClass);
            }
        }
        // specifications
        toEnds = new ArrayList(uClass.getSpecifications());
        // Interfaces are added to this class. No call here removes them from fromEle.
        invs = classifier.getSpecifications().toArray();
        for (int i = 0; i < invs.length; i++) {
            UInterface uI = (UInterface) invs[i];
            if (!IconLoader.containsElement(toEnds, uI, equalID)) {
                this.addInterface(uI);
            }
        }
        // genelization
        toEnds = new ArrayList(uClass.getGeneralizations());
        // Each generalization is detached from its old subtype, made to point at this class, and
        // placed in this class's namespace.
        invs = classifier.getGeneralizations().toArray();
        for (int i = 0; i < invs.length; i++) {
            UGeneralization uI = (UGeneralization) invs[i];
            if (!IconLoader.containsElement(toEnds, uI, equalID)) {
                if (uI.getSubtype() != null)
                    uI.getSubtype().removeGeneralization(uI);
                uI.setSubtype(this.uClass);
                this.uClass.addGeneralization(uI);
                SimpleGeneralization simpleEle = (SimpleGeneralization) SimpleUmlUtil
                        .getSimpleUml(uI);
                simpleEle.setNamespace(this.uClass.getNamespace(), uI);
            }
        }
        // specialization
        List toGenelization = this.uClass.getSpecializations();
        // Each specialization is moved to this class as supertype. Unlike generalizations, its
        // namespace is not changed.
        invs = classifier.getSpecializations().toArray();
        for (int i = 0; i < invs.length; i++) {
            UGeneralization uI = (UGeneralization) invs[i];
            if (IconLoader.containsElement(toGenelization, uI, equalID))
                continue;
            if (uI.getSupertype() != null)
                uI.getSupertype().removeSpecialization(uI);
            uI.setSupertype(this.uClass);
            this.uClass.addSpecialization(uI);
        }
        // type Inv
        invs = classifier.getTypeInv().toArray();
        // Elements typed by fromEle are retyped to this class, with one setter chosen for each
        // kind of element. Other kinds are left untouched.
        for (int i = 0; i < invs.length; i++) {
            UModelElement typeElement = (UModelElement) invs[i];
            if (!IconLoader.containsElement(uClass.getTypeInv(), typeElement,
                    equalID)) {
                if (typeElement instanceof UParameter) {
                    SimpleParameter simpleEle = (SimpleParameter) SimpleUmlUtil
                            .getSimpleUml(typeElement);
                    simpleEle.setType(this.uClass);
                } else if (typeElement instanceof UStructuralFeature) {
                    SimpleStructuralFeature sFeat = (SimpleStructuralFeature) SimpleUmlUtil
                            .getSimpleUml(typeElement);
                    sFeat.setTypeSimple(this.uClass);
                } else if (typeElement instanceof UClassifierInState) {
                    SimpleClassifierInState simpleEle = (SimpleClassifierInState) SimpleUmlUtil
                            .getSimpleUml(typeElement);
                    simpleEle.setType(this.uClass);
                }
            }
        }
    }

    /**
     * クラスをinstanceのコレクションに追加する
     */
    private void addClassifierForMerge(UInstance instance) {
        // Before binding to uClass, the instance is detached from the classifiers it had: each
        // UClassifier found drops the instance from its inverse list, and the instance's
        // classifier list is cleared.
        List generals = instance.getAllClassifiers();
        if (!generals.isEmpty())
            for (int i = generals.size(); i > 0; i--) {
                Object obj = generals.get(i-1);
                if (!(obj instanceof UClassifier)){
                    instance.removeAllClassifier();
                    break;
                }
                UClassifier uC = (UClassifier) obj;
                EntityStore.markActiveModified(uC);                
                uC.removeClassifierInv(instance);
                instance.removeAllClassifier();
            }
        // With no bound classifier, the instance ends up without any classifier.
        if (this.uClass != null) {
            EntityStore.markActiveModified(instance);
            instance.addClassifier(this.uClass);
            EntityStore.markActiveModified(this.uClass);
            this.uClass.addClassifierInv(instance);
        }
    }

    /**
     * UMLモデルの関連付けの一貫性を調べる
     */
    public void validate() {
        // Each check walks one collection and reports elements missing from the store or whose
        // back-reference does not point to this classifier. The superclass checks run last.
        this.validateAttribute();
        this.validateOperation();
        this.validateAssociationEnd();
        this.validateGeneralization();
        this.validateSpecialization();
        this.validateDependency();
        this.validateClassifierInv();
        this.validateBaseInv();
        this.validateTypeInv();
        this.validateRepresentedClassifierInv();
        this.validateBehavioralFeature();
        this.validateOwnedPort();
        this.validatePart();
        this.validateOwnedConnector();

        super.validate();
    }

    /**
     * Each owned connector must be in the store and have this class as its owner.
     */
    private void validateOwnedConnector() {
        Iterator ite = uClass.getOwnedConnectors().iterator();
        while (ite.hasNext()) {
            UConnector element = (UConnector) ite.next();
            if (element == null) {
                nullErrorMsg(element, "UConnector"); //$NON-NLS-1$
            }
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "UConnector"); //$NON-NLS-1$
            }
            if (uClass != element.getOwner()) {
                inverseErrorMsg(element, "UConnector"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Each part must be in the store and have this class as its owner.
     */
    private void validatePart() {
        Iterator ite = uClass.getParts().iterator();
        while (ite.hasNext()) {
            UProperty element = (UProperty) ite.next();
            if (element == null) {
                nullErrorMsg(element, "ownedPort"); //$NON-NLS-1$
            }
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "part"); //$NON-NLS-1$
            }
            if (uClass != element.getOwner()) {
                inverseErrorMsg(element, "part"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Each owned port must be in the store and have this class as its owner.
     */
    private void validateOwnedPort() {
        Iterator ite = uClass.getOwnedPorts().iterator();
        while (ite.hasNext()) {
            UPort element = (UPort) ite.next();
            if (element == null) {
                nullErrorMsg(element, "ownedPort"); //$NON-NLS-1$
            }
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "ownedPort"); //$NON-NLS-1$
            }
            if (uClass != element.getOwner()) {
                inverseErrorMsg(element, "ownedPort"); //$NON-NLS-1$
            }
        }
    }

	/**
	 * 属性の一貫性を確認する
	 */
	public void validateAttribute() {
		// Only UAttribute entries are checked. Other structural features in the list are passed
		// over.
		Iterator ite = uClass.getStructuralFeatures().iterator();
		while (ite.hasNext()) {
			Object o = ite.next();
			if (o instanceof UAttribute) {
				UAttribute element = (UAttribute) o;
				if (!entityStore.containsEntity(element)) {
					entityStoreErrorMsg(element, "attribute"); //$NON-NLS-1$
				}
				if (uClass != element.getOwner()) {
					inverseErrorMsg(element, "attribute"); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * オペレーションの一貫性を確認する
	 */
	private void validateOperation() {
		// Checks operations for store membership and ownership. validateBehavioralFeature repeats
		// the same checks under another label.
		Iterator ite = uClass.getBehavioralFeatures().iterator();
		while (ite.hasNext()) {
			UBehavioralFeature element = (UBehavioralFeature) ite.next();
			if (!entityStore.containsEntity(element)) {
				entityStoreErrorMsg(element, "operation"); //$NON-NLS-1$
			}
			if (uClass != element.getOwner()) {
				inverseErrorMsg(element, "operation"); //$NON-NLS-1$
			}
		}
	}

    /**
     * 関連の一貫性を確認する
     */
    public void validateAssociationEnd() {
        Iterator ite = uClass.getAssociationEnds().iterator();
        while (ite.hasNext()) {
            UAssociationEnd element = (UAssociationEnd) ite.next();
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "associationEnd"); //$NON-NLS-1$
            }
            // For an association end, the back-reference is its type, not an owner.
            if (uClass != element.getType()) {
                inverseErrorMsg(element, "associationEnd"); //$NON-NLS-1$
            }
        }
    }

    /**
     * generalizationの一貫性を確認する
     */
    public void validateGeneralization() {
        // Generalizations must name this class as subtype, and specializations must name it as
        // supertype.
        Iterator ite = uClass.getGeneralizations().iterator();
        while (ite.hasNext()) {
            UGeneralization element = (UGeneralization) ite.next();
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "generalization"); //$NON-NLS-1$
            }
            if (uClass != element.getSubtype()) {
                inverseErrorMsg(element, "generalization"); //$NON-NLS-1$
            }
        }
    }

    /**
     * specializationの一貫性を確認する
     */
    public void validateSpecialization() {
        Iterator ite = uClass.getSpecializations().iterator();
        while (ite.hasNext()) {
            UGeneralization element = (UGeneralization) ite.next();
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "specialization"); //$NON-NLS-1$
            }
            if (uClass != element.getSupertype()) {
                inverseErrorMsg(element, "specialization"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Client dependencies must list this class among their clients, and supplier dependencies
     * among their suppliers.
     */
    private void validateDependency() {
        Iterator ite = uClass.getClientDependencys().iterator();
        while (ite.hasNext()) {
            UDependency element = (UDependency) ite.next();
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "cDependency"); //$NON-NLS-1$
            }
            if (!element.getClient().contains(uClass)) {
                inverseErrorMsg(element, "cDependency"); //$NON-NLS-1$
            }
        }
        ite = uClass.getSupplierDependencys().iterator();
        while (ite.hasNext()) {
            UDependency element = (UDependency) ite.next();
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "sDependency"); //$NON-NLS-1$
            }
            if (!element.getSupplier().contains(uClass)) {
                inverseErrorMsg(element, "sDependency"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Each instance must list this class among its classifiers.
     */
    private void validateClassifierInv() {
        Iterator ite = uClass.getClassifierInv().iterator();
        while (ite.hasNext()) {
            UInstance element = (UInstance) ite.next();
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "classifierInv"); //$NON-NLS-1$
            }
            if (!element.getAllClassifiers().contains(uClass)) {
                inverseErrorMsg(element, "classifierInv"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Each classifier role in the base inverse must have this class as its base.
     */
    private void validateBaseInv() {
        Iterator ite = uClass.getBaseInv().iterator();
        while (ite.hasNext()) {
            UClassifierRole element = (UClassifierRole) ite.next();
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "baseInv"); //$NON-NLS-1$
            }
            if (uClass != element.getBase()) {
                inverseErrorMsg(element, "baseInv"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Each typed element must have this class as its type, read through the getter for its kind.
     * Elements of any other kind are printed to standard output and not reported through the error
     * helpers.
     */
    private void validateTypeInv() {
        Iterator ite = uClass.getTypeInv().iterator();
        while (ite.hasNext()) {
            UModelElement element = (UModelElement) ite.next();
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "typeInv"); //$NON-NLS-1$
            }
            if (element instanceof UStructuralFeature) {
                if (uClass != ((UStructuralFeature) element).getType()) {
                    inverseErrorMsg(element, "typeInv"); //$NON-NLS-1$
                }
            } else if (element instanceof UObjectFlowState) {
                if (uClass != ((UObjectFlowState) element).getType()) {
                    inverseErrorMsg(element, "typeInv"); //$NON-NLS-1$
                }
            } else if (element instanceof UParameter) {
                if (uClass != ((UParameter) element).getType()) {
                    inverseErrorMsg(element, "typeInv"); //$NON-NLS-1$
                }
            } else if (element instanceof UClassifierInState) {
                if (uClass != ((UClassifierInState) element).getType()) {
                    inverseErrorMsg(element, "typeInv"); //$NON-NLS-1$
                }
            } else {
                System.out.println("##" + element + " : invalid typeInv."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Each representing collaboration must name this class as its represented classifier.
     */
    private void validateRepresentedClassifierInv() {
        Iterator ite = uClass.getRepresentedClassifierInv().iterator();
        while (ite.hasNext()) {
            UCollaboration element = (UCollaboration) ite.next();
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "repClassifierInv"); //$NON-NLS-1$
            }
            if (uClass != element.getRepresentedClassifier()) {
                inverseErrorMsg(element, "repClassifierInv"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Same ownership check as validateOperation.
     */
    private void validateBehavioralFeature() {
        Iterator ite = uClass.getBehavioralFeatures().iterator();
        while (ite.hasNext()) {
            UBehavioralFeature element = (UBehavioralFeature) ite.next();
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "behavioralFeature"); //$NON-NLS-1$
            }
            if (uClass != element.getOwner()) {
                inverseErrorMsg(element, "behavioralFeature"); //$NON-NLS-1$
            }
        }
    }

    /**
     * [ACOL] このクラスを表すコラボレーションの図も含めて図を取得する
     */
    public List getDiagrams(boolean flag) {
        // Adds the diagram of each collaboration representing this class to the superclass's list,
        // skipping null diagrams.
        List repColl = uClass.getRepresentedClassifierInv();
        Object diag;
        List list = super.getDiagrams(flag);
        for (Iterator it = repColl.iterator(); it.hasNext();) {
            UCollaboration collab = (UCollaboration) it.next();
            diag = collab.getDiagram();
            if (diag != null)
                list.add(diag);
        }
        return list;
    }

    // ////////////////////////////////////////////////////////////////
    // For ER Modeling
    // ////////////////////////////////////////////////////////////////
    /**
     * TaggedValue name="jude.type" の値で種類を識別する。
     * body="er_datatype" のときデータタイプであり、body="er_Domain" のときドメインである。
     * 二つが同時に存在することはない
     */
    public void setIsDomain(boolean isDomain) {
        // true sets the type tag to ER_DOMAIN, replacing ER_DATATYPE if that was there. false
        // deletes the tag whatever it held, so calling setIsDomain(false) on a data type also
        // clears its data type marking.
        UTaggedValue uTv = this.getTaggedValue(TAG_TYPE);
        if (uTv != null) {
            if (isDomain) {
                if (!uTv.getValue().getBody().equals(ER_DOMAIN))
                    this.setTaggedValue(TAG_TYPE, ER_DOMAIN);
            } else {
                SimpleTaggedValue sTv = new SimpleTaggedValue(entityStore,
                        uTv);
                sTv.remove();
            }
        } else {
            if (isDomain)
                this.setTaggedValue(TAG_TYPE, ER_DOMAIN);
        }
    }

    public boolean isDomain() {
        return isDomain(this.uClass);
    }

    /**
     * Static form so that other classifiers can be tested without building a wrapper.
     */
    public static boolean isDomain(UClassifier uC) {
        UTaggedValue uTv = getTaggedValue(uC, TAG_TYPE);
        return ((uTv != null) && uTv.getValue().getBody().equals(ER_DOMAIN));
    }

    /**
     * Domainのデータタイプ (TaggedValue nameは "jude.domain.datatype" を使用する)
     * TaggedValue name="jude.domain.datatype" body="datatype-name" のとき、このドメインは
     * datatype-nameのデータタイプである
     */
    public void setERDomainType(String typeName) {
        // Ignored unless this classifier is a domain.
        if (!this.isDomain())
            return;
        EntityStore.markActiveModified(uClass);
        this.setERTaggedValue(TAG_DOMAIN_DATATYPE, typeName);
    }

    public void setERDomainLengthAndPrecision(String modifier) {
        // Stored on the domain and then pushed to every ER attribute typed by it.
        if (!this.isDomain())
            return;
        EntityStore.markActiveModified(uClass);
        this.setERTaggedValue(TAG_DOMAIN_LENGTH_AND_PRECISION, modifier);
        // このドメインを使用する属性全てに適用
        List t = uClass.getTypeInv();
        for (Iterator iter = t.iterator(); iter.hasNext();) {
            UModelElement ele = (UModelElement) iter.next();
            if (ele instanceof ERAttribute) {
                SimpleERAttribute sAttr = (SimpleERAttribute) SimpleUmlUtil
                        .getSimpleUml(ele);
                sAttr.setLengthAndPrecision(modifier);
            }
        }
    }

    /**
     * Returns null when the tag is missing or the classifier is neither an ER data type nor a
     * domain.
     */
    public String getERDomainType() {
        if (this.getERTaggedValue(TAG_DOMAIN_DATATYPE) != null)
            return this.getERTaggedValue(TAG_DOMAIN_DATATYPE).getValue()
                    .getBody();
        else
            return null;
    }

    public String getERDomainLengthAndPrecision() {
        if (this.getERTaggedValue(TAG_DOMAIN_LENGTH_AND_PRECISION) != null)
            return this.getERTaggedValue(TAG_DOMAIN_LENGTH_AND_PRECISION)
                    .getValue().getBody();
        else
            return null;
    }

    /**
     * Counterpart of setIsDomain. false likewise removes the tag even when it holds ER_DOMAIN.
     */
    public void setIsERDataType(boolean isERDataType) {
        UTaggedValue uTv = this.getTaggedValue(TAG_TYPE);
        if (uTv != null) {
            if (isERDataType) {
                if (!uTv.getValue().getBody().equals(ER_DATATYPE))
                    this.setTaggedValue(TAG_TYPE, ER_DATATYPE);
            } else {
                SimpleTaggedValue sTv = new SimpleTaggedValue(entityStore,
                        uTv);
                sTv.remove();
            }
        } else {
            if (isERDataType)
                this.setTaggedValue(TAG_TYPE, ER_DATATYPE);
        }
    }

    public boolean isERDataType() {
        return isERDataType(this.uClass);
    }
    
    /**
     * Static form of the data type test, reading the same type tag.
     */
    public static boolean isERDataType(UClassifier uC) {
        UTaggedValue uTv = getTaggedValue(uC, TAG_TYPE);
        return ((uTv != null) && uTv.getValue().getBody().equals(ER_DATATYPE));
    }    

    public void setERDataTypeLength(String value) {
        if (!this.isERDataType())
            return;
        // Only the three ERUtilities values are accepted; any other value leaves the tag
        // unchanged. The value must be non-null.
        if (value.equals(ERUtilities.NONE)
                || value.equals(ERUtilities.OPTIONAL)
                || value.equals(ERUtilities.REQUIRED))
            setERTaggedValue(TAG_DATATYPE_LENGTH, value);
    }

    /**
     * Needs an ER classifier that already has this tag; otherwise getERTaggedValue yields null and
     * the chained calls throw NullPointerException.
     */
    public String getERDataTypeLength() {
        return this.getERTaggedValue(TAG_DATATYPE_LENGTH).getValue().getBody();
    }

    /**
     * Same three allowed values as the length setter.
     */
    public void setERDataTypePrcision(String value) {
        if (!this.isERDataType())
            return;
        if (value.equals(ERUtilities.NONE)
                || value.equals(ERUtilities.OPTIONAL)
                || value.equals(ERUtilities.REQUIRED))
            setERTaggedValue(TAG_DATATYPE_PRECISION, value);
    }

    /**
     * Same precondition as getERDataTypeLength.
     */
    public String getERDataTypePrcision() {
        return this.getERTaggedValue(TAG_DATATYPE_PRECISION).getValue()
                .getBody();
    }

    /**
     * デフォルトの長さ・精度を TaggedValue name =
     * TAG_DATATYPE_DEFAULT_LENGTH (jude.datatype.defaultLength)で設定する
     */
    public void setERDefaultLength(String defaultLength) {
    	// The old default is read before anything changes so that the domain branch can compare
    	// against it. It is "" when the tag is absent.
    	String oldDLP = getERDefaultLength();
        if (!this.isERDataType() && !isDomain())
            return;
        setERTaggedValue(TAG_DATATYPE_DEFAULT_LENGTH, defaultLength);
        
        // For a domain, an ER attribute takes the new default only when its current default equals
        // the old one. For example, with an old value of 10 an attribute at 10 becomes the new
        // value and one at 20 keeps 20.
        if (isDomain()) {
        	//このドメインを使用する属性に適用する
            List t = uClass.getTypeInv();
            for (Iterator iter = t.iterator(); iter.hasNext();) {
                UModelElement ele = (UModelElement) iter.next();
                if (ele instanceof ERAttribute) {
                    SimpleERAttribute sAttr = (SimpleERAttribute) SimpleUmlUtil
                            .getSimpleUml(ele);
                    if (sAttr.getDefault().equals(oldDLP))
                        sAttr.setDefault(defaultLength);
                }
            }
        	
        } else {
    		//精度等を設定する
            List t = uClass.getTypeInv();
            for (Iterator iter = t.iterator(); iter.hasNext();) {
                UModelElement ele = (UModelElement) iter.next();
                if (ele instanceof ERAttribute) {
                    SimpleERAttribute sAttr = (SimpleERAttribute) SimpleUmlUtil
                            .getSimpleUml(ele);
                    // For a data type, an attribute whose length and precision no longer pass this
                    // type's length and precision rules is reset to the new default.
                    if (!ERUtilities.isValideLengthAndPrecision(this.getERDataTypeLength(),
                    		this.getERDataTypePrcision(),sAttr.getLengthAndPrecision())) {
                        sAttr.setLengthAndPrecision(defaultLength);
                    }
                }
            }
            
            // Domains built on this data type are checked by the same rule, and a domain's length
            // and precision are reset when they fail it.
            List classes = getAllDomainsByDatatype();
            for (Iterator iterator = classes.iterator(); iterator.hasNext();) {
                UClassifier element = (UClassifier) iterator.next();
                SimpleClassifier as = new SimpleClassifier(entityStore, element);
                 if (!ERUtilities.isValideLengthAndPrecision(this.getERDataTypeLength(),
                		 this.getERDataTypePrcision(),as.getERDomainLengthAndPrecision())) {
                     as.setERDomainLengthAndPrecision(defaultLength);
                }
            }
		}

    }

    /***************************************************************************
     * データタイプにおける初期値設定の有無を決定する (このタグがある場合は、defalutがある）
     */
    public void setERDefault(String value) {
        // Ignored unless this classifier is an ER data type or a domain.
        if (!this.isERDataType() && !isDomain())
            return;
        setERTaggedValue(TAG_DATATYPE_DEFAULT, value);
    }

    /**
     * Any body other than "true", ignoring case, reads as false. The tag must exist, or the
     * chained calls throw NullPointerException.
     */
    public boolean isERDefault() {
        return Boolean.parseBoolean(this.getERTaggedValue(TAG_DATATYPE_DEFAULT)
                .getValue().getBody());
    }

    /**
     * Returns "" rather than null when the tag is absent, which is why callers can pass the result
     * straight to a tag setter.
     */
    public String getERDefaultLength() {
        if (this.getERTaggedValue(TAG_DATATYPE_DEFAULT_LENGTH) != null)
            return this.getERTaggedValue(TAG_DATATYPE_DEFAULT_LENGTH).getValue()
                    .getBody();
        else
            return "";
    }

    private void setERTaggedValue(String tagName, String value) {
        UTaggedValue uTag = this.getTaggedValue(tagName);
        // Writes only when the tag is missing or its body differs from the new value.
        if (uTag != null) {
            if (!uTag.getValue().getBody().equals(value))
                this.setTaggedValue(tagName, value);
        } else {
            this.setTaggedValue(tagName, value);
        }
    }

    private UTaggedValue getERTaggedValue(String tagName) {
        // Returns null for a classifier that is neither an ER data type nor a domain, so every ER
        // getter sees such classifiers as having no tags.
        if (this.isERDataType() || this.isDomain())
            return this.getTaggedValue(tagName);
        else
            return null;
    }

    public void changeFeatureOrder(UFeature target, List src) {
        // The kind of feature comes from src's first element: attributes or operations. Any other
        // kind ends the method early.
        List originalList = this.getFeatures(uClass, src);
        if (originalList == null)
            return;

        boolean containSrc = false;
        // A target inside src is taken out so that it can act as the anchor. It is put back only
        // when src became empty, so that removeAllFeatures still has a first element.
        if (src.contains(target)) {
            containSrc = true;
            src.remove(target);
        }
        List editList = new ArrayList();
        // オリジナルリストからは移動元のAttributeを削除し、
        // Attributeのリストの先頭からturgetまでのAttributeを取得、
        // 更にそのAttributeをオリジナルリストから削除した後
        // 「Attributeのリスト」＋「移動元のAttribute」＋「オリジナルリスト」のように
        // Attributeリストを再構成する。
        // 但し、targetがnullの時は、targetより前が存在しないので
        // 移動元のAttribute＋オリジナルリストのようになる。
        originalList.removeAll(src);
        if (target == null) {
            editList.addAll(src);
            editList.addAll(ColorParser.copyList(originalList));
        } else {
            // Worked example: features [a, b, c, d, e], src [b, d] and target c leave [a, c, e];
            // the head is [a, c], giving [a, c, b, d, e]. With a null target the result is [b, d,
            // a, c, e].
            List headList = this.getHeaderFeatures(target, originalList);
            originalList.removeAll(headList);
            // The remaining features are copied before the classifier's features are cleared, so
            // the tail does not depend on originalList after that point.
            List l = ColorParser.copyList(originalList);
            editList.addAll(headList);
            editList.addAll(src);
            editList.addAll(l);
        }
        if (src.isEmpty() && containSrc)
            src.add(target);
        // Umlのattributeコレクションを再生成する
        EntityStore.markActiveModified(uClass);
        // Clears the whole feature collection of the kind taken from src, then adds features back
        // in editList order.
        this.removeAllFeatures(uClass, src);

        UFeature at;
        for (Iterator iter = editList.iterator(); iter.hasNext();) {
            at = (UFeature) iter.next();
            this.addFeature(uClass, at);
        }
    }

    public void changeAttributeOrder(UFeature target, List src) {
        // Same rebuild as changeFeatureOrder, but always on structural features and with no early
        // return.
        List originalList = this.uClass.getStructuralFeatures();
        boolean containSrc = false;
        if (src.contains(target)) {
            containSrc = true;
            src.remove(target);
        }
        List editList = new ArrayList();
        // オリジナルリストからは移動元のAttributeを削除し、
        // Attributeのリストの先頭からturgetまでのAttributeを取得、
        // 更にそのAttributeをオリジナルリストから削除した後
        // 「Attributeのリスト」＋「移動元のAttribute」＋「オリジナルリスト」のように
        // Attributeリストを再構成する。
        // 但し、targetがnullの時は、targetより前が存在しないので
        // 移動元のAttribute＋オリジナルリストのようになる。
        originalList.removeAll(src);
        if (target == null) {
            editList.addAll(src);
            editList.addAll(ColorParser.copyList(originalList));
        } else {
            List headList = this.getHeaderFeatures(target, originalList);
            originalList.removeAll(headList);
            List l = ColorParser.copyList(originalList);
            editList.addAll(headList);
            editList.addAll(src);
            editList.addAll(l);
        }
        if (src.isEmpty() && containSrc)
            src.add(target);
        // Umlのattributeコレクションを再生成する
        EntityStore.markActiveModified(uClass);
        this.removeAllFeatures(uClass, src);

        UFeature at;
        for (Iterator iter = editList.iterator(); iter.hasNext();) {
            at = (UFeature) iter.next();
            this.addFeature(uClass, at);
        }
    }

    private List getHeaderFeatures(UFeature target, List originalList) {
        UFeature attribute;
        List headList = new ArrayList();
        // Collects features up to and including the target. A target that is not found yields the
        // whole list, which places the moved features at the end.
        for (Iterator iter = originalList.iterator(); iter.hasNext();) {
            attribute = (UFeature) iter.next();
            headList.add(attribute);
            if (target == attribute)
                break;
        }
        return headList;
    }

    private void addFeature(UClassifier classifier, UFeature feature) {
        // Features other than attributes and operations are not added.
        if (feature instanceof UAttribute)
            classifier.addStructuralFeature((UAttribute) feature);
        else if (feature instanceof UOperation)
            classifier.addBehavioralFeature((UOperation) feature);
    }

    private void removeAllFeatures(UClassifier classifier, List list) {
        // src must be non-empty, because its first element picks which collection is cleared.
        UFeature feature = (UFeature) list.get(0);
        if (feature instanceof UAttribute)
            classifier.removeAllStructuralFeatures();
        else if (feature instanceof UOperation)
            classifier.removeAllBehavioralFeatures();
    }

    private List getFeatures(UClassifier uc, List list) {
        // Also reads src's first element, and returns null for a feature that is neither an
        // attribute nor an operation.
        UFeature feature = (UFeature) list.get(0);
        List features = null;
        if (feature instanceof UAttribute)
            features = uc.getStructuralFeatures();
        else if (feature instanceof UOperation)
            features = uc.getBehavioralFeatures();
        return features;
    }

}
