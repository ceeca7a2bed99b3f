/*
 * Presents a UML classifier from the caddies model through the IClass API. Most queries read one
 * list off the wrapped classifier, may filter it, and pass it through
 * ElementWrapperFactory.wrapList before copying it into a typed array. Attributes join the
 * classifier's structural features with the far ends of its associations. Realizations are usage
 * dependencies that StereotypeUtils accepts as realize stereotypes. Diagrams extend the base
 * class's list with the diagrams of the collaborations that represent this classifier.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

import com.fenralia.jude.api.inf.model.IAttribute;
import com.fenralia.jude.api.inf.model.IClass;
import com.fenralia.jude.api.inf.model.IDiagram;
import com.fenralia.jude.api.inf.model.IGeneralization;
import com.fenralia.jude.api.inf.model.IOperation;
import com.fenralia.jude.api.inf.model.IRealization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * プロジェクト API のクラス要素(IClass)の実装です。<br>
 */
public class ClassAdapter extends NamedElementAdapter implements IClass {

    /**
     * Same object that was handed to the base constructor, kept here with its UClassifier type so
     * classifier-only queries need no cast.
     */
    public UClassifier classifier = null;

    /**
     * コンストラクタです。
     * @param element ModelElement
     */
    public ClassAdapter(UClassifier element) {
        super(element);
        this.classifier = element;
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IClass#isAbstract()
     */
    public boolean isAbstract() {
        return classifier.isAbstract();
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IClass#isLeaf()
     */
    public boolean isLeaf() {
        return classifier.isLeaf();
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IClass#isActive()
     */
    public boolean isActive() {
        return classifier.isActive();
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IClass#getAttributes()
     */
    public IAttribute[] getAttributes() {
        // Structural features come first and the opposite association ends after them, so both
        // appear as attributes of this class.
        List attrs = new ArrayList();
        attrs.addAll(classifier.getStructuralFeatures());
        attrs.addAll(collectAssociationEnds());
        // toArray with an IAttribute[0] only succeeds if every wrapped element is an IAttribute;
        // any other element raises ArrayStoreException.
        return (IAttribute[]) ElementWrapperFactory.getInstance()
                                                   .wrapList(attrs)
                                                   .toArray(new IAttribute[0]);
    }

    /**
     * 関連の相手側の関連端を集める
     */
    private List collectAssociationEnds() {
        // Each end in this list is the classifier's own side of an association; the loop swaps it
        // for the other side and drops ends whose association is missing.
        List ends = classifier.getAssociationEnds();
        List result = new ArrayList();
        for (Iterator iter = ends.iterator(); iter.hasNext();) {
            UAssociationEnd end = (UAssociationEnd) iter.next();
            end = getOppositeEnd(end);
            if (end != null) {
                result.add(end);
            }

        }
        return result;
    }

    /**
     * Assumes a binary association: only connections 0 and 1 are looked at, and a null association
     * yields null.
     */
    private UAssociationEnd getOppositeEnd(UAssociationEnd end) {
        UAssociation assoc = end.getAssociation();
        if (assoc == null) {
            return null;
        }
        // Identity comparison: for an association A–B where A's end is connection 0, connection 0
        // is this end, so connection 1 (B's end) is returned; if A's end is connection 1,
        // connection 0 is returned.
        if (assoc.getConnection(0) != end) {
            return assoc.getConnection(0);
        }
        else {
            return assoc.getConnection(1);
        }
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IClass#getOperations()
     */
    public IOperation[] getOperations() {
        return (IOperation[]) ElementWrapperFactory.getInstance()
                                                   .wrapList(classifier.getBehavioralFeatures())
                                                   .toArray(new IOperation[0]);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IClass#getNestedClasses()
     */
    public IClass[] getNestedClasses() {
        List nestedClasses = collectNestedClassifiers();
        return (IClass[]) ElementWrapperFactory.getInstance()
                                               .wrapList(nestedClasses)
                                               .toArray(new IClass[0]);
    }

    /**
     * Keeps every owned element that is any kind of UClassifier, in the order getAllOwnedElements
     * gives, and skips all other owned elements.
     */
    private List collectNestedClassifiers() {
        List owning = classifier.getAllOwnedElements();
        List result = new ArrayList();
        for (int i = 0; i < owning.size(); i++) {
            Object elem = owning.get(i);
            if (elem instanceof UClassifier) {
                result.add(elem);
            }

        }

        return result;
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IClass#getGeneralizations()
     */
    public IGeneralization[] getGeneralizations() {
        List generalizations = classifier.getGeneralizations();
        return (IGeneralization[]) ElementWrapperFactory.getInstance()
                                                        .wrapList(generalizations)
                                                        .toArray(new IGeneralization[0]);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IClass#getSpecializations()
     */
    public IGeneralization[] getSpecializations() {
        List specializations = classifier.getSpecializations();
        return (IGeneralization[]) ElementWrapperFactory.getInstance()
                                                        .wrapList(specializations)
                                                        .toArray(new IGeneralization[0]);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IClass#getSupplierRealizations()
     */
    public IRealization[] getSupplierRealizations() {
        // Dependencies where this classifier is the supplier, narrowed to realize-stereotyped
        // usages before wrapping.
        List suppliers = classifier.getSupplierDependencys();
        suppliers = filterRealizations(suppliers);
        return (IRealization[]) ElementWrapperFactory.getInstance()
                                                     .wrapList(suppliers)
                                                     .toArray(new IRealization[0]);
    }

    /**
     * Builds a new list and leaves the input untouched; elements that are not UUsage are skipped
     * before the stereotype test.
     */
    private List filterRealizations(List list) {
        List result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Object elem = list.get(i);
            if (!(elem instanceof UUsage)) {
                continue;
            }
            UUsage usage = (UUsage) elem;
            if (StereotypeUtils.isRealizeStereotype(usage)) {
                result.add(elem);
            }
        }
        return result;
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IClass#getClientRealizations()
     */
    public IRealization[] getClientRealizations() {
        // Same filtering as the supplier side, applied to dependencies where this classifier is
        // the client.
        List clients = classifier.getClientDependencys();
        clients = filterRealizations(clients);
        return (IRealization[]) ElementWrapperFactory.getInstance()
                                                     .wrapList(clients)
                                                     .toArray(new IRealization[0]);
    }

    /**
     * @see NamedElementAdapter#collectDiagrams()
     */
    public List collectDiagrams() {
        // Starts from the base list (state-machine diagrams and owned diagrams) and appends to it,
        // so a diagram reached both ways is listed twice.
        List results = super.collectDiagrams();
        List representers = classifier.getRepresentedClassifierInv();

        for (Iterator iter = representers.iterator(); iter.hasNext();) {

            // Every element of getRepresentedClassifierInv is cast to UCollaboration; a diagram
            // that wraps to null is left out.
            UCollaboration collaboration = (UCollaboration) iter.next();
            IDiagram diagram =
                (IDiagram) ElementWrapperFactory.getInstance()
                                                .wrap(collaboration.getDiagram());
            if (diagram != null) {
                results.add(diagram);
            }

        }
        return results;
    }

}
