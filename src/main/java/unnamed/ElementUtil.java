/*
 * Answers lookup questions over a project's UML model, such as its project model, packages,
 * classifiers, diagrams, comments, state machine behaviors and elements by id. Most lookups scan
 * either every entity the entity root's iterator yields or the owned elements of a given
 * namespace. The "current" variants read the open project from AppContext.recentHistory and
 * delegate to the document-based variants, returning null when there is no history or no current
 * project. The ER helpers go through findERModel, which picks the first ER model owned by the
 * project model, and then ask its SimpleModel wrapper for the datatype or domain model. The
 * find-or-create helpers walk "::"-separated paths and create missing packages and classifiers as
 * they go.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERDataTypeProperty;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.model.BadEntityException;
import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * UMLのUtilクラス
 */
public class ElementUtil {

    /**
     * Orders model elements by name but puts ER models last: when o1 is an ER model the result is
     * 1 whatever o2 is, and otherwise an ER o2 gives -1.
     */
    private static final Comparator modelNameComparator = new Comparator() {

        public int compare(Object o1, Object o2) {

            // ERモデルは後ろに並べ、それ以外は名前順
            if (o1 instanceof UModel && SimpleModel.isERModel((UModel) o1)) {
                return 1;
            }
            if (o2 instanceof UModel && SimpleModel.isERModel((UModel) o2)) {
                return -1;
            }
            // Neither side is an ER model here, and both must be UModelElement or the casts throw
            // ClassCastException.
            return ((UModelElement) o1).getNameString().compareTo(
                    ((UModelElement) o2).getNameString());
        }
    };

    /**
     * すべてのパッケージを返します。
     *
     * @param doc
     *            対象モデル
     * @return 各パッケージのリスト(値はUPackage)
     */
    public static List getPackages(EntityStore doc) {
        // Keeps only the packages among the project model's owned elements. doc must be non-null
        // and must hold a project model, since the result of getModel is used without a null
        // check.
        List pkgs = new ArrayList();
        for (Object next : getModel(doc).getAllOwnedElements()) {
            if (next instanceof UPackage) {
                pkgs.add(next);
            }
        }
        return pkgs;
    }

    /**
     * Returns the first diagram directly owned by pkg, in ownership order. If pkg owns none, the
     * result is the ER diagram of the default package of the current project's ER model, and null
     * when that is missing too.
     */
    public static UDiagram findDiagramOwnedBy(UPackage pkg) {
        List own = pkg.getOwnedElementOwnerships();
        for (int j = 0; j < own.size(); j++) {
            UElementOwnership ow = (UElementOwnership) own.get(j);
            UModelElement e = ow.getOwnedElement();

            if (e instanceof UDiagram) {
                return (UDiagram) e;
            }
        }

        UERDiagram dg = getERDiagram2();
        if (dg != null) {
            return dg;
        }
        return null;
    }

    public static UModel getModel(EntityStore doc) {
        if (doc == null) {
            return null;
        }
        // A null root from the store is passed on and turned into null by getModelFromRoot.
        EntityRoot er = doc.getRoot();
        return getModelFromRoot(er);
    }

    public static UModel getModelFromRoot(EntityRoot er) {
        if (er == null) {
            return null;
        }
        // The project model is stored under the entry key "ProjectModel". A BadEntityException
        // from the lookup becomes null instead of propagating, so callers only need a null check.
        try {
            return (UModel) er.getEntry("ProjectModel");
        } catch (BadEntityException e) {
            return null;
        }
    }

    public static UModel getCurrentModel() {
        if (AppContext.recentHistory != null
                && AppContext.recentHistory.getCurrentProject() != null) {
            return ElementUtil.getModel(AppContext.recentHistory
                    .getCurrentProject().doc);
        }
        return null;
    }

    /**
     * Takes every package the root's entity iterator yields, not only the children of one
     * namespace; root must be non-null.
     */
    public static List getOwnedPackages(EntityRoot root) {
        List pkgs = new ArrayList();
        for (Iterator i = root.entityIterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof UPackage) {
                pkgs.add(o);
            }
        }
        return pkgs;
    }

    public static UPackage findOwningPackage(EntityRoot root, UElement element) {
        // The behavior list is rebuilt on every call. Callers resolving many elements can collect
        // it once with collectBehaviors and call findOwningPackageInList directly.
        List behaviors = collectBehaviors(root);
        return findOwningPackageInList(behaviors, element);
    }

    public static UPackage findOwningPackageIn(EntityRoot root,
            List behaviors, UElement element) {
        // Delegates with a behavior list the caller has already collected.
        return findOwningPackageInList(behaviors, element);
    }

    /**
     * Walks up the owner chain recursively until a UPackage is reached, and gives null if the
     * chain ends first. State vertices get their owner from findVertexOwner, because a top state
     * has no container and is tied to its machine only through getTop. Other elements use their
     * XMI namespace. Example: a state nested in a machine's top state goes to the top state, then
     * to the machine found in behaviors, then to the machine's namespace, and from there up to the
     * first package.
     */
    public static UPackage findOwningPackageInList(List behaviors,
            UElement element) {
        UPackage pkg = null;
        UElement owner = null;
        if (element instanceof UStateVertex) {
            owner = findVertexOwner(behaviors, (UStateVertex) element);
        } else {
            owner = element.getXMINamespace();
        }
        if (owner != null) {
            if (owner instanceof UPackage) {
                pkg = (UPackage) owner;
            } else {
                pkg = findOwningPackageInList(behaviors, owner);
            }
        }
        return pkg;
    }

    /**
     * behaviors must hold only UStateMachine objects, or the cast throws. A vertex without a
     * container that is no machine's top gives null.
     */
    private static UElement findVertexOwner(List behaviors, UStateVertex vertex) {
        if (vertex.getContainer() == null) {
            for (Iterator i = behaviors.iterator(); i.hasNext();) {
                UStateMachine behavior = (UStateMachine) i.next();
                if (vertex == behavior.getTop()) {
                    return behavior;
                }
            }
        } else {
            return vertex.getContainer();
        }
        return null;
    }

    /**
     * doc must be non-null. The result is the list of behaviors collected from the project model.
     */
    public static List getTopLevelEntities(EntityStore doc) {
        return collectBehaviors(doc.getRoot());
    }

    /**
     * Returns the first owned namespace whose name equals name. A null name never matches, so the
     * result is then null.
     */
    public static UNamespace findNamespaceByName(UNamespace parent, String name) {

        for (Iterator iter = parent.getAllOwnedElements().iterator(); iter
                .hasNext();) {
            UModelElement owned = (UModelElement) iter.next();
            if (owned instanceof UNamespace) {
                if (((UNamespace) owned).getNameString().equals(name)) {
                    return (UNamespace) owned;
                }
            }
        }

        return null;
    }

    /**
     * Same search limited to packages. findOrCreatePackage uses it to decide whether a path
     * segment has to be created.
     */
    public static UPackage findPackageByName(UNamespace root, String name) {

        for (Iterator iter = root.getAllOwnedElements().iterator(); iter
                .hasNext();) {
            UModelElement owned = (UModelElement) iter.next();
            if (owned instanceof UPackage) {
                if (((UPackage) owned).getNameString().equals(name)) {
                    return (UPackage) owned;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first owned package whose SimplePackage wrapper flags it as the default schema.
     * The result is null for a null model or when no package is flagged.
     */
    public static UPackage findDefaultPackage(UModel model) {

        if (model == null) {
            return null;
        }

        for (Iterator iter = model.getAllOwnedElements().iterator(); iter
                .hasNext();) {
            UModelElement owned = (UModelElement) iter.next();
            if (owned instanceof UPackage) {
                if (((SimplePackage) SimpleUmlUtil.getSimpleUml(owned))
                        .isDefaultSchema()) {
                    return (UPackage) owned;
                }
            }
        }

        return null;
    }

    public static UClassifier findClassifierByName(UNamespace root,
            String name) {

        UClassifier classifier = null;
        if (root == null || name == null) {
            return classifier;
        }
        // Unlike the other finders, this loop does not stop at a match, so when several
        // classifiers share the name the last one in iteration order is returned.
        for (Iterator iter = root.getAllOwnedElements().iterator(); iter
                .hasNext();) {
            UModelElement owned = (UModelElement) iter.next();
            if (owned instanceof UClassifier) {
                if (((UClassifier) owned).getNameString().equals(name)) {
                    classifier = (UClassifier) owned;
                }
            }
        }

        return classifier;
    }

    public static List collectBehaviors(EntityRoot er) {
        List behaviors = new ArrayList();
        // Collects depth-first from the project model, so a namespace's own behaviors come before
        // those of the elements it owns.
        collectBehaviorsInto(getModelFromRoot(er), behaviors);
        return behaviors;
    }

    /**
     * Returns the first model element or UPresentation whose id equals id, in entity-iterator
     * order. Presentations are tested only for entities that are not model elements.
     */
    public static IExObservable findElementById(EntityRoot er, String id) {
        for (Iterator i = er.entityIterator(); i.hasNext();) {
            Object next = i.next();
            if (next instanceof UModelElement) {
                UModelElement e = (UModelElement) next;
                if (e.getId().equals(id)) {
                    return e;
                }
            } else if (next instanceof UPresentation) {
                UPresentation p = (UPresentation) next;
                if (p.getId().equals(id)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * 指定したIDを持つエレメントまたは Presentation を返します。
     */
    public static IExObservable findElementOrPresentationById(EntityRoot er,
            String id) {
        // Like findElementById, but tests the IUPresentation interface. The two checks are
        // independent, so an entity that passes both is returned as soon as either id check
        // succeeds, with the model-element check made first.
        for (Iterator i = er.entityIterator(); i.hasNext();) {
            Object next = i.next();
            if (next instanceof UModelElement) {
                UModelElement e = (UModelElement) next;
                if (e.getId().equals(id)) {
                    return e;
                }
            }
            if (next instanceof IUPresentation) {
                IUPresentation p = (IUPresentation) next;
                if (p.getId().equals(id)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static void collectBehaviorsInto(UModelElement ns, List behaviors) {
        // Adds this element's own behaviors before descending. An element that is not a namespace
        // ends the recursion.
        List behavior = ns.getBehavior();
        if (behavior != null && !behavior.isEmpty()) {
            behaviors.addAll(behavior);
        }

        if (!(ns instanceof UNamespace)) {
            return;
        }
        Collection elements = ((UNamespace) ns).getAllOwnedElements();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            UModelElement e = (UModelElement) it.next();
            collectBehaviorsInto(e, behaviors);
        }
    }

    private static List cache = null;

    private static boolean initialized = false;

    /**
     * ::形式の文字列によるパッケージの検索です。
     *
     * @param root
     *            対象モデル
     * @param path
     *            ::形式の文字列
     * @return 対象要素
     */
    public static UPackage findPackageByPath(EntityRoot root, String path) {
        if (root == null || path == null) {
            return null;
        }

        // Example: "Model::a::b" splits into three names. paths[0] must equal the project model's
        // name, and each loop pass moves target to the child package named by the next segment,
        // ending at b. The result is null as soon as a segment is missing. A path that holds only
        // the model name returns the project model itself.
        String[] paths = path.split("::");

        UPackage target = ElementUtil.getModelFromRoot(root);
        if (paths == null || paths.length == 0) {
            return null;
        } else if (target == null) {
            return null;
        } else if (!target.getNameString().equals(paths[0])) {
            return null;
        }

        for (int i = 0; i < paths.length - 1; i++) {
            // On the first pass this repeats the root-name check. After that target was found by
            // the name paths[i], so the check only catches a null target left by a missing child.
            if (target == null || !target.getNameString().equals(paths[i])) {
                return null;
            }
            target = findChildPackage(target, paths[i + 1]);
        }

        return target;

    }

    /**
     * 第一引数で指定したパッケージの子パッケージを第二引数の名前を使用して検索します。
     *
     * @param parent
     *            親パッケージ
     * @param name
     *            パッケージ名
     * @return 見つからない場合はnull
     */
    private static UPackage findChildPackage(UPackage parent,
            String name) {
        // Searches direct owned elements only, and the first name match wins.
        for (Object obj : parent.getAllOwnedElements()) {
            if (obj instanceof UPackage) {
                UPackage pkg = (UPackage) obj;
                if (pkg.getNameString().equals(name)) {
                    return pkg;
                }
            }
        }
        return null;
    }

    /**
     * すべての図を返します。
     *
     * @param doc
     *            対象モデル
     * @return 各図のリスト(値はUDiagram)
     */
    public static List getDiagrams(EntityStore doc) {
        // Never returns null: a null doc gives an empty list.
        if (doc != null) {
            return collectDiagrams(doc.getRoot());
        } else {
            return new ArrayList();
        }
    }

    public static List collectDiagrams(EntityRoot root) {
        // Holds every UDiagram the root's entity iterator yields, in that order, and is empty for
        // a null root.
        List diagrams = new ArrayList();
        if (root == null) {
            return diagrams;
        }

        Iterator iter = root.entityIterator();
        while (iter.hasNext()) {
            Object next = iter.next();
            if (next instanceof UDiagram) {
                diagrams.add(next);
            }
        }
        return diagrams;
    }

    /**
     * すべてのシーケンス図を返します。
     *
     * @param doc
     *            対象モデル
     * @return シーケンス図のリスト
     */
    public static List getSequenceDiagrams(EntityStore doc) {

        List topstates = new ArrayList();
        if (doc != null) {

            // Iterates the store's own entities instead of going through its root.
            for (Iterator i = doc.entityIterator(); i.hasNext();) {
                Object next = i.next();
                if (next instanceof USequenceDiagram) {
                    topstates.add(next);
                }
            }
        }
        return topstates;
    }

    public static Collection getStateMachineTops(EntityRoot root) {
        // A HashSet, so a top state is kept once and iteration order is not preserved. Machines
        // without a top state are skipped.
        Collection topStates = new HashSet();
        for (Object next : collectBehaviors(root)) {
            UStateMachine stateMachine = (UStateMachine) next;
            UState top = stateMachine.getTop();

            if (top != null) {
                topStates.add(top);
            }
        }
        return topStates;
    }

    public static boolean isTopState(EntityRoot root, Object e) {
        // Rebuilds the whole set of top states on each call by walking every behavior of the
        // model.
        return (e instanceof UState && getStateMachineTops(root).contains(e));
    }

    /**
     * The top element of a model is the first ER model among its direct children; null when it
     * owns none.
     */
    public static UModel getTopElement(UModel model) {
        for (Object next : model.getAllOwnedElements()) {
            if (next instanceof UModel && ((SimpleModel) SimpleUmlUtil
                    .getSimpleUml((UModel) next)).isERModel()) {
                return (UModel) next;
            }
        }
        return null;
    }

    public static Map mapById(Collection entities) {
        // Keys are ids. When two entities share an id, the later one in iteration order replaces
        // the earlier. Entities that are neither UElement nor IUPresentation are left out.
        HashMap map = new HashMap();
        for (Iterator i = entities.iterator(); i.hasNext();) {
            Object next = i.next();
            if (next instanceof UElement) {
                UElement e = (UElement) next;
                map.put(e.getId(), e);
            } else if (next instanceof IUPresentation) {
                IUPresentation p = (IUPresentation) next;
                map.put(p.getId(), p);
            }
        }
        return map;
    }

    public static HashMap buildIdMap(EntityRoot er) {
        // Same mapping as mapById, built from every entity of the root.
        HashMap map = new HashMap();
        for (Iterator i = er.entityIterator(); i.hasNext();) {
            Object next = i.next();
            if (next instanceof UElement) {
                UElement e = (UElement) next;
                map.put(e.getId(), e);
            } else if (next instanceof IUPresentation) {
                IUPresentation p = (IUPresentation) next;
                map.put(p.getId(), p);
            }
        }
        return map;
    }

    public static List getComments(EntityRoot root) {
        // root must be non-null. Comments come back in entity-iterator order.
        List comments = new ArrayList();

        Iterator iter = root.entityIterator();
        while (iter.hasNext()) {
            Object ent = iter.next();
            if (ent instanceof UComment) {
                comments.add(ent);
            }
        }
        return comments;
    }

    /**
     * 指定したタイプの図のリストを返します。
     *  @param root
     *            対象モデル
     *  @param type
     *            図の種類
     * @return 各図のリスト(値はUDiagram)
     */
    public static List getDiagramsOfType(EntityRoot root, String type) {
        // Keeps diagrams whose type string equals type, so a null type matches nothing.
        List diagrams = new ArrayList();

        Iterator iter = root.entityIterator();
        while (iter.hasNext()) {
            Object next = iter.next();
            if (next instanceof UDiagram) {
                UDiagram d = (UDiagram) next;
                if (d.getDiagramType().equals(type)) {
                    diagrams.add(next);
                }
            }
        }
        return diagrams;
    }

    public static List getHiddenDependencyPresentations(EntityRoot root) {
        // For each tagged value named "hiddenDependency", takes the first presentation of the
        // element the tag is attached to. Tags with no such element or no presentations add
        // nothing, so there is at most one entry per tag.
        List presentations = new ArrayList();
        Iterator iter = root.entityIterator();
        while (iter.hasNext()) {
            Object next = iter.next();
            if (next instanceof UTaggedValue) {
                UTaggedValue tag = (UTaggedValue) next;
                if (tag.getTag().getName().equals("hiddenDependency")
                        && tag.getInvTaggedValue() != null
                        && !tag.getInvTaggedValue().getPresentations().isEmpty()) {
                    presentations
                            .add(tag.getInvTaggedValue().getPresentations().get(
                                    0));
                }
            }
        }
        return presentations;
    }

    /**
     * UConnectorEnd に対応する UAssociationEnd を検索して返します。
     */
    public static UAssociationEnd findAssociationEnd(UConnectorEnd end) {

        // Maps a connector end to the association end it realizes. The end's role must be a
        // property and its connector must have a base association, otherwise the result is null.
        // The role's type and the end's position in the connector are then passed to
        // findEndForClassifier.
        if (end == null) {
            return null;
        }

        UConnectableElement role = end.getRole();

        UConnector conn = (UConnector) end.getAssociation();

        if (!(role instanceof UProperty)
                || conn == null
                || conn.getBase() == null) {
            return null;
        }
        UProperty prop = (UProperty) role;
        // The end's position among the connector's ends matters only when the association is a
        // self association.
        int index = conn.getConnections().indexOf(end);
        return findEndForClassifier(prop.getType(), conn.getBase(), index);
    }

    private static UAssociationEnd findEndForClassifier(
            UClassifier classifier, UAssociation assoc, int index) {

        // Returns the classifier's association end that belongs to assoc. For a self association
        // both ends belong to the classifier and would match, so index decides. Index 0 gives
        // connection 0, and any other index, including -1 when the end is not in the connector's
        // list, gives connection 1.
        if (classifier == null) {
            return null;
        }

        for (Iterator iter = classifier.getAssociationEnds().iterator(); iter
                .hasNext();) {
            UAssociationEnd end = (UAssociationEnd) iter
                    .next();
            if (end.getAssociation() == assoc) {

                // 自己参照関連の場合は、ここでindexを使う
                if (isSelfAssociation(classifier, assoc)) {
                    return (index == 0) ? assoc.getConnection(0) : assoc
                            .getConnection(1);
                } else {
                    return end;
                }
            }
        }

        return null;
    }

    /**
     * 関連端の型が同一の場合はtrue
     */
    public static boolean isSelfAssociation(UClassifier classifier,
            UAssociation assoc) {

        // Compares the types of connections 0 and 1 by identity, so assoc must have at least two
        // connections.
        if (classifier == null || assoc == null) {
            return false;
        }

        UAssociationEnd end0 = assoc.getConnection(0);
        UAssociationEnd end1 = assoc.getConnection(1);
        return end0.getType() == end1.getType();
    }

    private static List getERModels(EntityRoot doc) {
        // Keeps the project model's owned models that their SimpleModel wrapper marks as ER
        // models, in owned-element order. The project model must exist.
        List models = new ArrayList(0);
        Collection owned = ElementUtil.getModelFromRoot(doc)
                .getAllOwnedElements();
        for (Object next : owned) {
            if (!(next instanceof UModel)) {
                continue;
            }
            SimpleModel simple = (SimpleModel) SimpleUmlUtil
                    .getSimpleUml((UModel) next);
            if (simple.isERModel()) {
                models.add(next);
            }
        }
        return models;
    }

    /**
     * カレントモデルからERデータタイプを返します。
     *
     * @return ERデータタイプ
     */
    public static UModel getCurrentERDatatype() {
        // The result is null without a current project, and otherwise whatever getERDatatype2
        // finds for its document.
        if (AppContext.recentHistory != null
                && AppContext.recentHistory.getCurrentProject() != null) {
            return ElementUtil.getERDatatype2(AppContext
                    .recentHistory.getCurrentProject().doc);
        }
        return null;
    }

    /**
     * 指定したモデルからERデータタイプを返します。
     *
     * @param doc
     *            対象モデル
     * @return ERデータタイプ
     */
    public static UModel getERDatatype2(EntityStore doc) {
        // A null store gives null; otherwise the lookup runs on the store's root.
        if (doc == null) {
            return null;
        }
        EntityRoot er = doc.getRoot();
        return getERDatatypeOf(er);
    }

    public static UModel getERDatatypeOf(EntityRoot er) {
        // The result is null when the project has no ER model. Otherwise it is the datatype model
        // held by the first ER model's wrapper.
        UModel r = findERModel(er);
        if (r == null) {
            return null;
        }

        return ((SimpleModel) SimpleUmlUtil.getSimpleUml(r)).getERDatatype();
    }

    /**
     * 指定した名前のデータタイプ用分類子を返します。
     *
     * @param name
     *            データタイプ名
     * @return データタイプ用分類子
     */
    public static UClassifier findERDatatypeClassifier(String name) {
        // Requires a current project with an ER datatype model. Every owned element is cast to
        // UClassifier, and the first name match is returned.
        UModel rep = getCurrentERDatatype();
        Collection owned = rep.getAllOwnedElements();
        for (Iterator i = owned.iterator(); i.hasNext();) {
            UClassifier c = (UClassifier) i
                    .next();
            if (c.getNameString().equals(name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * カレントモデルからERモデルを返します。最初に見つかったERモデルを返します。
     *
     * @return ERモデル
     */
    public static UModel getCurrentERModel() {
        // Uses the current project's document, or returns null when there is none.
        if (AppContext.recentHistory != null
                && AppContext.recentHistory.getCurrentProject() != null) {
            return ElementUtil.getERModel(AppContext.recentHistory
                    .getCurrentProject().doc);
        }
        return null;
    }

    /**
     * 指定したモデルからERモデルを返します。
     *
     * @param doc
     *            対象モデル
     * @return ERモデル
     */
    public static UModel getERModel(EntityStore doc) {
        // A null store gives null; otherwise the first ER model under its root is returned.
        if (doc == null) {
            return null;
        }

        EntityRoot er = doc.getRoot();
        return findERModel(er);
    }

    public static UModel findERModel(EntityRoot root) {
        // Takes the first ER model in owned-element order. Every ER helper here ignores any later
        // ones.
        List models = getERModels(root);
        if (!models.isEmpty()) {
            return (UModel) models.get(0);
        }
        return null;
    }

    /**
     * カレントモデルからERドメインを返します。
     *
     * @return ERドメイン
     */
    public static UModel getCurrentERDomain() {
        // Returns null without a current project.
        if (AppContext.recentHistory != null
                && AppContext.recentHistory.getCurrentProject() != null) {
            return ElementUtil.getERDomain2(AppContext
                    .recentHistory.getCurrentProject().doc);
        }
        return null;
    }

    /**
     * 指定したモデルからERドメインを返します。
     *
     * @param doc
     *            対象モデル
     * @return ERドメイン
     */
    public static UModel getERDomain2(EntityStore doc) {
        // A null store gives null; otherwise the lookup runs on the store's root.
        if (doc == null) {
            return null;
        }
        EntityRoot er = doc.getRoot();
        return getERDomainOf(er);
    }

    public static UModel getERDomainOf(EntityRoot er) {
        // The result is null when there is no ER model, and otherwise the domain model held by the
        // first ER model's wrapper.
        UModel r = findERModel(er);
        if (r == null) {
            return null;
        }

        return ((SimpleModel) SimpleUmlUtil.getSimpleUml(r)).getERDomain();
    }

    public static UClassifier findDefaultDataType() {

        // The outer loop runs over classifiers and the inner loop over the data type items of the
        // current template. The first classifier, in owned order, whose name equals the label of
        // an item flagged default is returned. Example: with classifiers [A, B] and a default item
        // labelled B, A is tested against every item first, and then B matches.
        ERDataTypeProperty prop = ERDataTypeProperty.getInstance();
        List owned = getCurrentERDatatype().getAllOwnedElements();
        String[] items = prop.getDataTypeItems(prop.getTemplateName());
        for (int i = 0; i < owned.size(); i++) {
            UClassifier c = (UClassifier) owned.get(i);
            for (int j = 0; j < items.length; j++) {
                String label = prop.getLabel(items[j]);
                if (c.getNameString().equals(label) && prop.isDefault(items[j])) {
                    return c;
                }
            }
        }
        return null;
    }

    public static List getAllClassifiers() {
        List allClassifiers = new ArrayList();
        UModel domain = getCurrentERDomain();
        if (domain == null) {
            return allClassifiers;
        }

        // getAllSubOwnedElements is given a fresh list, and only the classifiers in its result are
        // kept.
        Collection all = ((SimpleNamespace) SimpleUmlUtil.getSimpleUml(domain))
                .getAllSubOwnedElements(new ArrayList());
        for (Iterator iter = all.iterator(); iter.hasNext();) {
            Object next = iter.next();
            if (next instanceof UClassifier) {
                allClassifiers.add(next);
            }
        }
        return allClassifiers;
    }

    public static UClassifier findModelClassifier(String name) {
        // Linear scan over getAllClassifiers, which rebuilds the list on every call. The first
        // name match wins.
        for (Iterator i = getAllClassifiers().iterator(); i.hasNext();) {
            UClassifier c = (UClassifier) i.next();
            if (c.getNameString().equals(name)) {
                return c;
            }
        }
        return null;
    }

    public static UERDiagram getERDiagram2() {

        // The result is null when there is no current ER model or that model has no default
        // package.
        UPackage pkg = findDefaultPackage(getCurrentERModel());
        if (pkg == null) {
            return null;
        }
        return ((SimplePackage) SimpleUmlUtil.getSimpleUml(pkg))
                .getERDiagram();
    }

    public static List getEREntities() {

        List r = new ArrayList();
        UModel er = getCurrentERModel();
        if (er == null) {
            return r;
        }

        UPackage pkg = findDefaultPackage(er);
        if (pkg == null) {
            return r;
        }

        // Checks only the default package's direct owned elements, and fetches that list again on
        // each pass.
        for (int j = 0; j < pkg.getAllOwnedElements().size(); j++) {
            Object owned = pkg.getAllOwnedElements().get(j);
            if (owned instanceof EREntity) {
                r.add(owned);
            }

        }

        return r;
    }

    public static UClassifier findOrCreateClassifier(String typeName,
            String parsName) {
        // Finds or creates packages for typeName and classifiers for parsName under the current
        // project model. Example: typeName "p::q" and parsName "C::D" give package p, then q
        // inside it, then classifier C in q and D nested in C. The result is null without a
        // current project or when parsName is null or empty.
        if (AppContext.recentHistory != null
                && AppContext.recentHistory.getCurrentProject() != null) {
            if (parsName == null || parsName.equals("")) {
                return null;
            }
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            UPackage pkg = findOrCreatePackage(doc, typeName);
            return findOrCreateClassifierIn(doc, pkg, parsName);
        }
        return null;
    }

    private static UPackage findOrCreatePackage(EntityStore doc,
            String typeName) {
        // A null or empty typeName means the project model itself. Otherwise each segment is
        // looked up under the package reached so far and created there if it is missing.
        UPackage cur = getModel(doc);
        if (typeName == null || typeName.equals("")) {
            return cur;
        }

        UPackage prev = null;
        String[] paths = typeName.split("::");
        for (int i = 0; i < paths.length; i++) {
            prev = findPackageByName(cur, paths[i]);
            if (prev == null) {
                prev = new SimplePackage(doc).createPackage(cur, paths[i]);
            }
            cur = prev;
        }
        return prev;
    }

    private static UClassifier findOrCreateClassifierIn(EntityStore doc,
            UNamespace parent, String typeName) {
        // Each found or created classifier becomes the namespace for the next segment, so "C::D"
        // gives D nested inside C.
        String[] paths = typeName.split("::");
        UClassifier prev = null;
        UNamespace cur = parent;
        for (int i = 0; i < paths.length; i++) {
            prev = findClassifierByName(cur, paths[i]);
            if (prev == null) {
                prev = new SimpleClassifier(doc).createClassifier(cur, paths[i]);
            }
            cur = prev;
        }
        return prev;
    }

    /**
     * 指定したタイプの図を返します。アクティビティ図は第三引数の条件に合うものだけを含めます。
     *
     * @param root
     *            対象モデル
     * @param diagramType
     *            図の種類
     * @param activityAction
     *            アクティビティ図の絞り込み条件
     * @return 図のリスト
     */
    public static List getDiagramsFiltered(EntityRoot root,
            String diagramType, boolean activityAction) {
        // Non-activity diagrams of the type are always kept. Activity diagrams are kept only when
        // ActivityDiagramUtil.isFlowChart agrees with activityAction, so true keeps flowcharts and
        // false keeps the others.
        List ret = new ArrayList();
        List diagrams = getDiagramsOfType(root, diagramType);
        for (Iterator iter = diagrams.iterator(); iter.hasNext();) {
            UDiagram d = (UDiagram) iter.next();
            if (d instanceof UActivityDiagram) {
                if (activityAction && ActivityDiagramUtil.isFlowChart(d)) {
                    ret.add(d);
                } else if (!activityAction && !ActivityDiagramUtil.isFlowChart(d)) {
                    ret.add(d);
                }
            } else {
                ret.add(d);
            }
        }
        return ret;
    }
}
