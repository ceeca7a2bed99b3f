/*
 * Implements a UML subsystem model element on top of the package implementation, keeping ordered
 * lists of related elements (realizations, specifications, structural and behavioral features,
 * association ends, participants, inverse references, ports, connectors) plus the active and
 * instantiable flags. Most mutators change one list and then call setChanged, but the realization
 * and specification mutators do not. storeState and restoreState save and reload these lists and
 * flags through a Hashtable under short keys, with the superclass handled first on save and last
 * on restore. The ensure methods check semantic rules and throw UMLSemanticsException carrying a
 * message key. The subset methods build the element lists used for merging, XMI output and
 * survival by extending the superclass results with this class's lists.
 */
package JP.co.obnevio.caddies.uml.ModelManagement;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * USubsystemのデフォルト実装
 */
public class USubsystemImp extends UPackageImp implements USubsystem {

    /**
     * Fixed serial identity; readObject further down recreates ownedPort and connector as empty
     * lists when a stream leaves them null.
     */
    public static final long serialVersionUID = 443842857769848226L;

    public List realization;

    public List specification;

    public List structuralFeature;

    /**
     * The lists named with Inv hold the elements passed to their matching add methods, each kept
     * in the order it was added.
     */
    public List typeInv;

    public List baseInv;

    public List classifierInv;

    /**
     * Starts true in the constructor, is saved under "i47", and can also be set from text through
     * setStantiableString.
     */
    public boolean isInstantiable;

    public List behavioralFeature;

    public List associationEnd;

    public List participant;

    public List representedClassifierInv;

    /**
     * Neither ownedPort nor connector is written by storeState or reassigned in clone.
     */
    public List ownedPort;

    public List connector;

    /**
     * Starts false and is saved under "a4"; setActive marks the element changed.
     */
    public boolean active;

    /**
     * Creates a new USubsystemImp object.
     */
    public USubsystemImp() {
        // Every list starts empty with capacity 0, so a newly built subsystem never returns null
        // from its list getters.
        realization = new ArrayList(0);
        specification = new ArrayList(0);
        structuralFeature = new ArrayList(0);
        typeInv = new ArrayList(0);
        baseInv = new ArrayList(0);
        classifierInv = new ArrayList(0);
        isInstantiable = true;
        behavioralFeature = new ArrayList(0);
        associationEnd = new ArrayList(0);
        participant = new ArrayList(0);
        representedClassifierInv = new ArrayList(0);
        ownedPort = new ArrayList(0);
        connector = new ArrayList(0);
        active = false;
    }

    public boolean isInstantiable() {
        return isInstantiable;
    }

    public void setInstantiable(boolean instantiable) {
        isInstantiable = instantiable;
    }

    public List getRealizations() {
        return realization;
    }

    /**
     * The realization and specification mutators, unlike the feature mutators below, do not call
     * setChanged.
     */
    public void addRealization(UClassifier classifier) {
        realization.add(classifier);
    }

    public void removeRealization(UClassifier classifier) {
        realization.remove(classifier);
    }

    public void removeAllRealizations() {
        realization.clear();
    }

    public List getSpecifications() {
        return specification;
    }

    public void addSpecification(UClassifier classifier) {
        specification.add(classifier);
    }

    public void removeSpecification(UClassifier classifier) {
        specification.remove(classifier);
    }

    public void removeAllSpecifications() {
        specification.clear();
    }

    public List getStructuralFeatures() {
        return structuralFeature;
    }

    public void addStructuralFeature(UStructuralFeature feature) {
        structuralFeature.add(feature);
        setChanged();
    }

    /**
     * Moves feature to the position just before feature2. Feature is removed first and feature2's
     * index is then looked up in the shortened list, e.g. [a,b,c] with move(c,a) gives [a,b] then
     * index 0, so the result is [c,a,b]. feature2 must be in the list, otherwise indexOf returns
     * -1 and add throws IndexOutOfBoundsException after feature has already been removed.
     */
    public void moveStructuralFeature(UStructuralFeature feature,
            UStructuralFeature feature2) {
        structuralFeature.remove(feature);
        int idx = structuralFeature.indexOf(feature2);
        structuralFeature.add(idx, feature);
        setChanged();
    }

    public void removeStructuralFeature(UStructuralFeature feature) {
        structuralFeature.remove(feature);
        setChanged();
    }

    public void removeAllStructuralFeatures() {
        structuralFeature.clear();
        setChanged();
    }

    public List getBehavioralFeatures() {
        return behavioralFeature;
    }

    public void addBehavioralFeature(UBehavioralFeature feature) {
        behavioralFeature.add(feature);
        setChanged();
    }

    /**
     * Same remove-then-insert-before ordering as moveStructuralFeature, so f2 must be present for
     * the insert to succeed.
     */
    public void moveBehavioralFeature(UBehavioralFeature f1, UBehavioralFeature f2) {
        behavioralFeature.remove(f1);
        int idx = behavioralFeature.indexOf(f2);
        behavioralFeature.add(idx, f1);
        setChanged();
    }

    public void removeBehavioralFeature(UBehavioralFeature feature) {
        behavioralFeature.remove(feature);
        setChanged();
    }

    public void removeAllBehavioralFeatures() {
        behavioralFeature.clear();
        setChanged();
    }

    public List getAssociationEnds() {
        return associationEnd;
    }

     /**
     * 関連端 feature を追加します。
     *
     * @param feature 関連端
     */
    public void addAssociationEnd(UAssociationEnd feature) {
        associationEnd.add(feature);
        setChanged();
    }

     /**
     * このサブシステムの関連端のうち、 feature を削除します。
     *
     * @param feature 関連端
     */
    public void removeAssociationEnd(UAssociationEnd feature) {
        associationEnd.remove(feature);
        setChanged();
    }

    public void removeAllAssociationEnds() {
        associationEnd.clear();
        setChanged();
    }

    public List getParticipants() {
        return participant;
    }

    public void addParticipant(UAssociationEnd subsystem) {
        participant.add(subsystem);
        setChanged();
    }

    public void removeParticipant(UAssociationEnd subsystem) {
        participant.remove(subsystem);
        setChanged();
    }

    public void removeParticipants() {
        participant.clear();
        setChanged();
    }

    /**
     * root is a field inherited from the superclass; ensureRoot reads it.
     */
    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean value) {
        root = value;
        setChanged();
    }

    /**
     * Rejects a classifier that sits in the same namespace (compared by reference) and has an
     * equal name string. Elements that are not classifiers always pass, and this element's name
     * string must be non-null for the comparison to run.
     */
    public void ensureName(UModelElement constraint) {
        if (constraint instanceof UClassifier) {
            if (getNamespace() == constraint.getNamespace() && getNameString().equals(constraint.getNameString())) {
                throw new UMLSemanticsException("classifier_unique_name_error.message");
            }
        }
    }

    public void addTypeInv(UModelElement occurrence) {
        typeInv.add(occurrence);
        setChanged();
    }

    public void removeTypeInv(UModelElement occurrence) {
        typeInv.remove(occurrence);
        setChanged();
    }

    public void removeAllTypeInv() {
        typeInv.clear();
        setChanged();
    }

    public List getTypeInv() {
        return typeInv;
    }

    public void addBaseInv(UClassifierRole occurrence) {
        baseInv.add(occurrence);
        setChanged();
    }

    public void removeBaseInv(UClassifierRole occurrence) {
        baseInv.remove(occurrence);
        setChanged();
    }

    public void removeAllBaseInv() {
        baseInv.clear();
        setChanged();
    }

    public List getBaseInv() {
        return baseInv;
    }

    public void addClassifierInv(UInstance occurrence) {
        classifierInv.add(occurrence);
        setChanged();
    }

    public List getClassifierInv() {
        return classifierInv;
    }

    public void removeAllClassifierInv() {
        classifierInv.clear();
        setChanged();
    }

    public void removeClassifierInv(UInstance occurrence) {
        classifierInv.remove(occurrence);
        setChanged();
    }

    /**
     * Runs the leaf, loop and multiple-generalization checks before the superclass checks; the
     * first rule that fails throws, and the remaining checks do not run.
     */
    public void ensureWellFormed() {
        ensureLeaf();
        ensureNotRoop();
        ensurehasMultiGeneralizations();
        super.ensureWellFormed();
    }

    /**
     * A root subsystem may have no generalizations; with one or more, the "Classifier:RootError"
     * key is thrown.
     */
    public void ensureRoot() {
        String err = "Classifier:RootError";
        if (root) {
            if (generalization.size() != 0) {
                throw new UMLSemanticsException(err);
            }
        }
    }

    /**
     * A leaf subsystem may have no specializations; leaf and specialization are inherited from the
     * superclass.
     */
    public void ensureLeaf() {
        String err = "classifier_leaf_error.message";
        if (leaf) {
            if (specialization.size() != 0) {
                throw new UMLSemanticsException(err);
            }
        }
    }

    /**
     * isLoop is inherited and is given this element as the starting point of the generalization
     * walk.
     */
    public void ensureNotRoop() {
        String err = "classifier_loop_error.message";
        if (isLoop(this)) {
            throw new UMLSemanticsException(err);
        }
    }

    public void ensurehasMultiGeneralizations() {

    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean isActive) {
        active = isActive;
        setChanged();
    }

    /**
     * Compares every pair once, with j starting after i; for three operations the pairs are (0,1),
     * (0,2) and (1,2). Every behavioral feature must be a UOperation, otherwise the cast throws
     * ClassCastException.
     */
    public void ensureNoSameOperation() {
        for (int i = 0; i < behavioralFeature.size(); i++) {
            UOperation one = (UOperation) behavioralFeature.get(i);
            for (int j = i + 1; j < behavioralFeature.size(); j++) {
                UOperation other = (UOperation) behavioralFeature.get(j);
                if (one.hasSameSignature(other)) {
                    throw new UMLSemanticsException("semantics_error.message");
                }
            }
        }
    }

    /**
     * Attributes are compared by getName().getName(), so every structural feature must be a
     * UAttribute with a non-null name, and two equal names fail the check.
     */
    public void ensureNoSameAttribute() {
        for (int i = 0; i < structuralFeature.size(); i++) {
            UAttribute attr = (UAttribute) structuralFeature.get(i);
            String name = attr.getName().getName();
            for (int j = i + 1; j < structuralFeature.size(); j++) {
                UAttribute other = (UAttribute) structuralFeature.get(j);
                String name2 = other.getName().getName();
                if (name.equals(name2)) {
                    throw new UMLSemanticsException("semantics_error.message");
                }
            }
        }
    }

    /**
     * The superclass state is stored first, then each non-null list goes in under its own key.
     * Each list is stored as the result of ColorParser.copyList, and the two flags are autoboxed
     * to Boolean.
     */
    public void storeState(Hashtable state) {
        super.storeState(state);
        if (realization != null) {
            state.put("r0", ColorParser.copyList(realization));
        }
        if (specification != null) {
            state.put("s1", ColorParser.copyList(specification));
        }
        if (structuralFeature != null) {
            state.put("s3", ColorParser.copyList(structuralFeature));
        }
        if (behavioralFeature != null) {
            state.put("b0", ColorParser.copyList(behavioralFeature));
        }
        if (associationEnd != null) {
            state.put("a1", ColorParser.copyList(associationEnd));
        }
        if (participant != null) {
            state.put("p5", ColorParser.copyList(participant));
        }
        if (typeInv != null) {
            state.put("t10", ColorParser.copyList(typeInv));
        }
        if (baseInv != null) {
            state.put("b3", ColorParser.copyList(baseInv));
        }
        if (classifierInv != null) {
            state.put("c20", ColorParser.copyList(classifierInv));
        }
        if (representedClassifierInv != null) {
            state.put("r16", ColorParser.copyList(representedClassifierInv));
        }
        state.put("a4", active);
        state.put("i47", isInstantiable);
    }

    /**
     * A missing key leaves its field unchanged, so a partial table restores only what it holds.
     * This class's fields are set before super.restoreState runs, which is the reverse of the
     * order used in storeState.
     */
    public void restoreState(Hashtable state) {
        List target = null;
        target = (List) state.get("r0");
        if (target != null) {
            realization = ColorParser.copyList(target);
        }
        target = (List) state.get("s1");
        if (target != null) {
            specification = ColorParser.copyList(target);
        }
        target = (List) state.get("s3");
        if (target != null) {
            structuralFeature = ColorParser.copyList(target);
        }
        target = (List) state.get("b0");
        if (target != null) {
            behavioralFeature = ColorParser.copyList(target);
        }
        target = (List) state.get("a1");
        if (target != null) {
            associationEnd = ColorParser.copyList(target);
        }
        target = (List) state.get("p5");
        if (target != null) {
            participant = ColorParser.copyList(target);
        }
        target = (List) state.get("t10");
        if (target != null) {
            typeInv = ColorParser.copyList(target);
        }
        target = (List) state.get("b3");
        if (target != null) {
            baseInv = ColorParser.copyList(target);
        }
        target = (List) state.get("c20");
        if (target != null) {
            classifierInv = ColorParser.copyList(target);
        }
        target = (List) state.get("r16");
        if (target != null) {
            representedClassifierInv = ColorParser.copyList(target);
        }

        // The flags are read as Boolean objects so that a missing key, which gives null, can be
        // told apart from false.
        Boolean bool = null;

        bool = (Boolean) state.get("a4");
        if (bool != null) {
            active = bool.booleanValue();
        }
        bool = (Boolean) state.get("i47");
        if (bool != null) {
            isInstantiable = bool.booleanValue();
        }
        super.restoreState(state);
    }

    public void addRepresentedClassifierInv(UCollaboration occurrence) {
        representedClassifierInv.add(occurrence);
        setChanged();
    }

    public List getRepresentedClassifierInv() {
        return representedClassifierInv;
    }

    public void removeRepresentedClassifierInv(UCollaboration occurrence) {
        representedClassifierInv.remove(occurrence);
        setChanged();
    }

    /**
     * Most relationship lists on the clone are replaced with IconLoader.cloneObservables of this
     * object's lists. typeInv, baseInv, classifierInv, ownedPort and connector are not reassigned
     * here, so they keep whatever super.clone produced.
     */
    public Object clone() {
        USubsystemImp cloned = (USubsystemImp) super.clone();
        cloned.realization = IconLoader.cloneObservables(realization);
        cloned.specification = IconLoader.cloneObservables(specification);
        cloned.structuralFeature = IconLoader.cloneObservables(structuralFeature);
        cloned.generalization = IconLoader.cloneObservables(generalization);
        cloned.specialization = IconLoader.cloneObservables(specialization);
        cloned.behavioralFeature = IconLoader.cloneObservables(behavioralFeature);
        cloned.associationEnd = IconLoader.cloneObservables(associationEnd);
        cloned.participant = IconLoader.cloneObservables(participant);
        cloned.representedClassifierInv = IconLoader.cloneObservables(representedClassifierInv);        
        return cloned;
    }

    public String getSearchableTypeString() {
        return "Subsystem";
    }
    
    /**
     * Any case of "true" sets the flag, and any other text, including "yes" or "1", clears it; a
     * null argument throws NullPointerException from equalsIgnoreCase.
     */
    public void setStantiableString(String symbolValue) {
        if (symbolValue.equalsIgnoreCase("true")) {
            isInstantiable = true;
        }
        else {
            isInstantiable = false;
        }
        setChanged();
    }
    
    /**
     * Extends the list the superclass returns in place, adding only association ends that are not
     * UAssociationEndRole instances.
     */
    public List getMergeSubset() {
        List subset=super.getMergeSubset();
        for(Object obj:associationEnd){
            if(!(obj instanceof UAssociationEndRole)){
                subset.add(obj);
            }
        }
        return subset;
    }
    
    /**
     * Appends this class's relationship lists, in the order shown, to the superclass subset. The
     * inverse lists typeInv, baseInv and classifierInv are not included.
     */
    public List getXMISubset() {
        List subset=super.getXMISubset();
        subset.addAll(associationEnd);
        subset.addAll(behavioralFeature);
        subset.addAll(generalization);
        subset.addAll(participant);
        subset.addAll(realization);
        subset.addAll(representedClassifierInv);
        subset.addAll(specialization);
        subset.addAll(specification);
        subset.addAll(structuralFeature);
        return subset;
    }    

    /**
     * Returns false on the first difference: the type, then the active flag, then the instantiable
     * flag, then the behavioral features compared through ColorParser.sameElementIds. Only when
     * all of these match does the superclass comparison decide the result.
     */
    public boolean attributesEqual(UElement u) {
        if (u instanceof USubsystem == false) {
            return false;
        }
        USubsystem s = (USubsystem) u;
        if (active != s.isActive()) {
            return false;
        }
        if (isInstantiable !=s.isInstantiable()) {
            return false;
        }
        if (!ColorParser.sameElementIds(
        s.getBehavioralFeatures(),getBehavioralFeatures())) {
            return false;
        }
        return super.attributesEqual(u);
    }

    /**
     * The caller's list is filled by the superclass and then by
     * addSubElementsIntoSurviveTogetherElements, and that same list is returned. Association ends,
     * realizations and specifications are offered only when mode is false; when mode is true the
     * helper receives an empty subset.
     */
    public List getSurviveTogetherElements(boolean mode,List list){
        super.getSurviveTogetherElements(mode,list);
        List subset=new ArrayList();
        if(!mode){
            subset.addAll(associationEnd);
            subset.addAll(realization);
            subset.addAll(specification);
        }
        addSubElementsIntoSurviveTogetherElements(mode,list,subset);
        return list;
} 

    /**
     * elem must be a USubsystem, otherwise the cast throws ClassCastException; only the two flags
     * are copied at this level.
     */
    public void copyAttributes(UElement elem) {
        super.copyAttributes(elem);
        USubsystem s = (USubsystem) elem;
        active = s.isActive();
        isInstantiable = s.isInstantiable();
    }
    
    /**
     * The merge clone keeps the superclass result but has its relationship and inverse lists
     * emptied. participant, representedClassifierInv, ownedPort and connector are left as they
     * are.
     */
    public Object mergeClone() {
        USubsystem cloned=(USubsystem)super.mergeClone();
        cloned.removeAllAssociationEnds();
        cloned.removeAllBaseInv();
        cloned.removeAllBehavioralFeatures();
        cloned.removeAllClassifierInv();
        cloned.removeAllRealizations();
        cloned.removeAllSpecializations();
        cloned.removeAllSpecifications();
        cloned.removeAllStructuralFeatures();
        cloned.removeAllTypeInv();
        return cloned;
    }  
    
    //ElemRefer
    public void addContext(UBehavioralFeature behavioralFeature) {
        addElemRefer(behavioralFeature);
    }

    public void removeContext(UBehavioralFeature behavioralFeature) {
        removeElemRefer(behavioralFeature);
    }

    public List getContext() {
        return getElemRefer();
    }

    public void clearContext() {
        clearElemRefer();
    }
    
    public void addOwnedPort(UPort port) {
        // Here setChanged is called before the list is modified, the opposite order from the other
        // mutators.
        setChanged();
        ownedPort.add(port);
    }

    public void removeOwnedPort(UPort port) {
        setChanged();
        ownedPort.remove(port);
    }

    public List getOwnedPorts() {
        return ownedPort;
    }

    /**
     * Filters the combined owned attributes, so every structural feature and association end must
     * be a UProperty or the cast throws ClassCastException.
     */
    public List getParts() {
        List list = getOwnedAttributes();
        // composite attributes are collected into a separate list
        List parts = new ArrayList();
        for (Iterator it = list.iterator(); it.hasNext();) {
            UProperty end = (UProperty) it.next();
            if (end.isComposite()) {
                parts.add(end);
            }
        }
        return parts;
    }
    
    /**
     * A new list is built on every call, structural features first and then association ends, so
     * adding to or removing from it does not change this subsystem.
     */
    public List getOwnedAttributes(){
        List list = new ArrayList(0);
        list.addAll(structuralFeature);
        list.addAll(associationEnd);
        return list;
    }

    public void addOwnedConnector(UConnector aConnector) {
        connector.add(aConnector);
        setChanged();
    }

    public void removeOwnedConnector(UConnector aConnector) {
        connector.remove(aConnector);
        setChanged();
    }

    public List getOwnedConnectors() {
        return connector;
    }
    
    /**
     * After default deserialization, a stream that holds no value for ownedPort or connector
     * leaves it null; this restores the empty-list state the constructor would give.
     */
    private void readObject(java.io.ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        if(ownedPort == null){
            ownedPort = new ArrayList(0);
        }
        if(connector == null){
            connector = new ArrayList(0);
        }
    }

    /**
     * Always returns null rather than a list, so callers must check before iterating.
     */
    public List getOppositeAssociationEnds() {
        return null;
    }

    /**
     * Returns null for every name.
     */
    public UConstraint getConstraint(String name) {
        return null;
    }

    /**
     * 構造的特徴を追加します（インデックス指定）。
     * 
     * @param index
     *            位置のインデックス
     * @param structuralFeature
     *            構造的特徴
     */
    public void addStructuralFeature(int index, UStructuralFeature structuralFeature) {
        // index must lie between 0 and the current size inclusive, or ArrayList throws
        // IndexOutOfBoundsException. The parameter shadows the field, which is why the field is
        // reached through this.
        this.structuralFeature.add(index, structuralFeature);
        setChanged();
    }
    
    /**
     * 振る舞い的特徴を追加します（インデックス指定）。
     * 
     * @param index
     *            位置のインデックス
     * @param behavioralFeature
     *            振る舞い的特徴
     */
    public void addBehavioralFeature(int index, UBehavioralFeature behavioralFeature) {
        // Same index range rule as the indexed addStructuralFeature, applied to the behavioral
        // feature list.
        this.behavioralFeature.add(index, behavioralFeature);
        setChanged();
    }    
}
