/*
 * Wraps a UPackage model element so callers can create packages in the entity store, move a
 * package's owned elements up or down, drop its generalization links on removal, copy links from a
 * merged package, validate those links and read its ER schema tagged values. setElement caches the
 * wrapped package in uPackage, and nearly every other method reads that field, so a package must
 * be bound (by the two-argument constructor, setElement or createPackage) before they are called.
 * The up/down methods reorder by swapping two entries of the package's owned-element ownership
 * list. ER schema flags count as set only when a tagged value's body is exactly "true".
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackageImp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.IconLoader;
import unnamed.ElementUtil;
import unnamed.EntityStore;

/**
 * For Package object by SimpleUML package.
 *
 */
public class SimplePackage extends SimpleNamespace {
    /**
     * "true" text
     */
    public static final String TRUE = "true";

    /**
     * ER-Schema
     */
    public static final String TAG_ER_SCHEMA = "jude.er.schema";

    /**
     * ER-Default-Schema
     */
    public static final String TAG_ER_DEFAULT_SCHEMA = "jude.er.default_schema";

    /**
     * UPackage Object
     */
    private UPackage uPackage;

    /**
     * The Constructor
     */
    public SimplePackage() {
    }

    /**
     * The Constructor
     *
     * @param entityStore EntityStore object
     */
    public SimplePackage(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * The Constructor
     *
     * @param entityStore EntityStore object
     * @param umlPackage UPackage object
     */
    public SimplePackage(EntityStore entityStore, UPackage umlPackage) {
        super(entityStore);
        // With the one-argument or no-argument constructor nothing is bound yet, and setElement or
        // createPackage must be called before other members that read uPackage.
        setElement(umlPackage);
    }

    /**
     * Set UElement object to Strategy Package object.
     *
     * @param element Model Element object
     */
    public void setElement(UElement element) {
        // Only a UPackage updates the cached field; any other element still goes to the superclass
        // and leaves uPackage unchanged, possibly null.
        if (element instanceof UPackage) {
            uPackage = (UPackage) element;
        }
        super.setElement(element);
    }

    /**
     * Create Package in the Model.
     *
     * @return
     *            Create UPackage object
     */
    public UPackage createRootPackage() {
        // The new package is placed directly under the model returned by
        // ElementUtil.getCurrentModel.
        return createPackage(ElementUtil.getCurrentModel());
    }

    /**
     * Create Package in the defined namespace.
     *
     * @param namespace Specified UPackage object
     * @return Create UPackage object
     */
    public UPackage createPackage(UPackage namespace) {
        UPackageImp pkg = new UPackageImp();
        // The package is added to the entity store and then bound to this wrapper, so calls made
        // after createPackage, such as setName in the overload below, act on the new package.
        entityStore.addEntity(pkg);
        setElement(pkg);
        setNamespace(namespace, pkg);
        return pkg;
    }

    /**
     * Create Package in the defined namespace.
     *
     * @param namespace Specified UPackage object
     * @param name Specified pakcage name
     * @return Create UPackage object
     */
    public UPackage createPackage(UPackage namespace, String name) {
        UPackage newPkg = createPackage(namespace);
        // setName works on the currently bound element, so it must come after createPackage has
        // bound the new package.
        setName(name);
        return newPkg;
    }

    /**
     * Return parent UPackage object.
     *
     * @return parent UPackage object
     */
    public UPackage getParentPackage() {
        UNamespace namespace;
        UPackage parent = null;
        // A package with no namespace ownership gives null; the owning namespace is cast to
        // UPackage, so an owner of any other namespace type throws ClassCastException.
        UElementOwnership no = uPackage.getNamespaceOwnership();
        if (no != null) {
            parent = (UPackage) (namespace = no.getNamespace());
        }
        return parent;
    }

    /**
     * Remove simple object from EntityStore
     */
    public void remove() {
        // Points SimpleUmlUtil at this wrapper's store before wrappers for the generalization
        // links are looked up below.
        SimpleUmlUtil.setEntityStore(entityStore);
        EntityStore.markActiveModified(uPackage);

        SimpleUml g = null;
        // Each list is copied to an array before the loop, so the loop does not walk the live list
        // while each wrapper's remove runs; links that have no wrapper are skipped.
        Object[] os = uPackage.getGeneralizations().toArray();
        for (int i = 0; i < os.length; ++i) {
            g = SimpleUmlUtil.getSimpleUml((UModelElement) os[i]);
            if (g != null) {
                g.remove();
            }
        }
        os = uPackage.getSpecializations().toArray();
        for (int i = 0; i < os.length; ++i) {
            g = SimpleUmlUtil.getSimpleUml((UModelElement) os[i]);
            if (g != null) {
                g.remove();
            }
        }

        // The superclass removal runs last, after wrappers for both outgoing and incoming
        // generalizations have been removed.
        super.remove();
    }

    /**
     * Merge Package relationship.
     *
     * @param parent Parent UMLEntity object
     * @param isClone check close flag
     * @param isShare check share flag
     */
    public void resetMergeRelation(UElement parent, boolean isClone, boolean isShare) {
        super.resetMergeRelation(parent, isClone, isShare);
        // Only a UPackage partner carries generalization lists to merge; for any other parent only
        // the superclass step applies.
        if (!(parent instanceof UPackage)) {
            return;
        }
        UPackage umlPackage = (UPackage) parent;

        // Hierarchy between generalizations
        List contains = new ArrayList(uPackage.getGeneralizations());
        // Each generalization of the merged package that IconLoader.containsElement does not find
        // among this package's own (with isClone passed through) is re-pointed: this package
        // becomes its child and the link moves into this package's namespace.
        Object[] os = umlPackage.getGeneralizations().toArray();
        for (int i = 0; i < os.length; i++) {
            UGeneralization g = (UGeneralization) os[i];
            if (!IconLoader.containsElement(contains, g, isClone)) {
                SimpleGeneralization gen =
                    (SimpleGeneralization) SimpleUmlUtil.getSimpleUml(g);
                gen.setChild(uPackage);
                gen.setNamespace(uPackage.getNamespace(), g);
            }
        }
        // Hierarchy between specializations
        contains = new ArrayList(uPackage.getSpecializations());
        // Specializations of the merged package that this package lacks get this package as their
        // parent; unlike generalizations, their namespace is not changed.
        os = umlPackage.getSpecializations().toArray();
        for (int i = 0; i < os.length; i++) {
            UGeneralization g = (UGeneralization) os[i];
            if (!IconLoader.containsElement(contains, g, isClone)) {
                SimpleGeneralization gen =
                    (SimpleGeneralization) SimpleUmlUtil.getSimpleUml(g);
                gen.setParent(uPackage);
            }
        }
    }

    /**
     * Notify all sub-owned elements.
     */
    public void notifyObserverModels() {
        // Fills a fresh list through getAllSubOwnedElements and sends a notification for each
        // element in it.
        List<UElement> list = getAllSubOwnedElements(new ArrayList<UElement>());
        for (UElement uElement : list) {
            notify(uElement);
        }
    }

    /**
     * Go up UModelElement object of Namespace.
     *
     * @param sourceElement UModelElement object
     */
    public void upModelElement(UModelElement sourceElement) {
        // Swaps the element's ownership entry with the closest earlier entry whose owned element
        // is non-null, skipping entries with a null owned element. Example: with [A, E, B] where E
        // owns nothing, moving B gives [B, E, A]. If the element is already first among such
        // entries, or is not owned here, the list is left as it was.
        UElementOwnership no = sourceElement.getNamespaceOwnership();
        List eso = uPackage.getOwnedElementOwnerships();
        UElementOwnership targetNo = null;
        for (int i = 0; i < eso.size(); i++) {
            UElementOwnership comparisonNo = (UElementOwnership) eso.get(i);
            if (comparisonNo.getOwnedElement() == null) {
                continue;
            }
            if (comparisonNo == no) {
                if (targetNo != null) {
                    // Marking and setChanged happen only when a swap is made; a move that cannot
                    // happen leaves the package unmarked.
                    EntityStore.markActiveModified(uPackage);
                    // indexOf returns the first occurrence of targetNo, which is the position
                    // recorded on the previous qualifying step as long as each ownership entry
                    // appears once.
                    int index = eso.indexOf(targetNo);
                    eso.set(i, targetNo);
                    eso.set(index, comparisonNo);
                    uPackage.setChanged();
                }
                break;
            }
            targetNo = comparisonNo;
        }
    }

    /**
     * Go down UModelElement object of Namespace.
     *
     * @param sourceElement UModelElement object
     */
    public void downModelElement(UModelElement sourceElement) {
        // Mirrors upModelElement by scanning from the end, so the entry swaps with the closest
        // later entry that owns an element. Example: [A, E, B] where E owns nothing, moving A
        // gives [B, E, A]; the last such entry cannot move down.
        UElementOwnership no = sourceElement.getNamespaceOwnership();
        List eso = uPackage.getOwnedElementOwnerships();
        UElementOwnership targetNo = null;
        for (int i = eso.size() - 1; i >= 0; --i) {
            UElementOwnership comparisonNo = (UElementOwnership) eso.get(i);
            if (comparisonNo.getOwnedElement() == null) {
                continue;
            }
            if (comparisonNo == no) {
                if (targetNo != null) {
                    EntityStore.markActiveModified(uPackage);
                    int index = eso.indexOf(targetNo);
                    eso.set(i, targetNo);
                    eso.set(index, comparisonNo);
                    uPackage.setChanged();
                }
                break;
            }
            targetNo = comparisonNo;
        }
    }

    /**
     * Go up UClassifier object of Namespace.
     *
     * @param sourceElement UClassifier object
     */
    public void upClassifier(UClassifier sourceElement) {
        // Same swap as upModelElement, except that only entries owning a UClassifier count as
        // neighbours. Example: [C1, X, C2] where X is not a classifier, moving C2 up gives [C2, X,
        // C1], and X keeps its position.
        UElementOwnership no = sourceElement.getNamespaceOwnership();
        List eso = uPackage.getOwnedElementOwnerships();
        UElementOwnership targetNo = null;
        for (int i = 0; i < eso.size(); ++i) {
            UElementOwnership comparisonNo = (UElementOwnership) eso.get(i);
            if (!(comparisonNo.getOwnedElement() instanceof UClassifier)) {
                continue;
            }
            if (comparisonNo == no) {
                if (targetNo != null) {
                    EntityStore.markActiveModified(uPackage);

                    int index = eso.indexOf(targetNo);
                    eso.set(i, targetNo);
                    eso.set(index, comparisonNo);
                    uPackage.setChanged();
                }
                break;
            }
            targetNo = comparisonNo;
        }
    }

    /**
     * Go up UPackage object of Namespace.
     *
     * @param sourceElement UPackage object
     */
    public void upPackage(UPackage sourceElement) {
        // Only entries owning a UPackage count as neighbours, so a package moves past other kinds
        // of owned elements to swap places with the previous package.
        UElementOwnership no = sourceElement.getNamespaceOwnership();
        List eso = uPackage.getOwnedElementOwnerships();
        UElementOwnership targetNo = null;
        for (int i = 0; i < eso.size(); ++i) {
            UElementOwnership comparisonNo = (UElementOwnership) eso.get(i);
            if (!(comparisonNo.getOwnedElement() instanceof UPackage)) {
                continue;
            }
            if (comparisonNo == no) {
                if (targetNo != null) {
                    EntityStore.markActiveModified(uPackage);
                    int index = eso.indexOf(targetNo);
                    eso.set(i, targetNo);
                    eso.set(index, comparisonNo);
                    uPackage.setChanged();
                }
                break;
            }
            targetNo = comparisonNo;
        }
    }

    /**
     * Go down UClassifier object of Namespace.
     *
     * @param sourceElement UClassifier object
     */
    public void downClassifier(UClassifier sourceElement) {
        // Scanning from the end, the classifier swaps with the closest later classifier entry;
        // non-classifier entries between them stay in place.
        UElementOwnership no = sourceElement.getNamespaceOwnership();
        List eso = uPackage.getOwnedElementOwnerships();
        UElementOwnership targetNo = null;
        for (int i = eso.size() - 1; i >= 0; --i) {
            UElementOwnership comparisonNo = (UElementOwnership) eso.get(i);
            if (!(comparisonNo.getOwnedElement() instanceof UClassifier)) {
                continue;
            }
            if (comparisonNo == no) {
                if (targetNo != null) {
                    EntityStore.markActiveModified(uPackage);
                    int index = eso.indexOf(targetNo);
                    eso.set(i, targetNo);
                    eso.set(index, comparisonNo);
                    uPackage.setChanged();
                }
                break;
            }
            targetNo = comparisonNo;
        }
    }

    /**
     * Go down UPackage object of Namespace.
     *
     * @param sourceElement UPackage object
     */
    public void downPackage(UPackage sourceElement) {
        // Scanning from the end, the package swaps with the closest later package entry; a package
        // that is already last among packages stays put.
        UElementOwnership no = sourceElement.getNamespaceOwnership();
        List eso = uPackage.getOwnedElementOwnerships();
        UElementOwnership targetNo = null;
        for (int i = eso.size() - 1; i >= 0; --i) {
            UElementOwnership comparisonNo = (UElementOwnership) eso.get(i);
            if (!(comparisonNo.getOwnedElement() instanceof UPackage)) {
                continue;
            }
            if (comparisonNo == no) {
                if (targetNo != null) {
                    EntityStore.markActiveModified(uPackage);
                    int index = eso.indexOf(targetNo);
                    eso.set(i, targetNo);
                    eso.set(index, comparisonNo);
                    uPackage.setChanged();
                }
                break;
            }
            targetNo = comparisonNo;
        }
    }

    /**
     * Validate object.
     */
    public void validate() {
        // Outgoing generalization links are checked first, then incoming ones, then the superclass
        // checks.
        validatePackageGeneralization();
        validatePackageSpecialization();

        super.validate();
    }

    //generalization
    private void validatePackageGeneralization() {
        // Each generalization listed here must be in the entity store and must name this package
        // as its subtype; a failing link is reported with the role "general", and checking
        // continues with the next link.
        List<UGeneralization> gens = uPackage.getGeneralizations();
        for (UGeneralization gen : gens) {
            //Entity Store
            if (!entityStore.containsEntity(gen)) {
                entityStoreErrorMsg(gen, "general");
            }

            //inverse链接
            if (uPackage != gen.getSubtype()) {
                inverseErrorMsg(gen, "general");
            }
        }
    }
    private void validatePackageSpecialization() {
        // Each specialization must be in the entity store and must name this package as its
        // supertype; failures are reported with the role "special".
        List<UGeneralization> specs = uPackage.getSpecializations();
        for (UGeneralization spec : specs) {
            //Entity Store
            if (!entityStore.containsEntity(spec)) {
                entityStoreErrorMsg(spec, "special");
            }

            //inverse链接
            if (uPackage != spec.getSupertype()) {
                inverseErrorMsg(spec, "special");
            }
        }
    }

    public boolean isDefaultSchema() {
        // Returns true only when the default-schema tag exists, the package is also a schema, and
        // the default-schema tag's body equals "true"; a missing tag or a non-schema package gives
        // false.
        UTaggedValue tv = getTaggedValue(TAG_ER_DEFAULT_SCHEMA);
        if (tv == null) {
            return false;
        }
        if (isSchema()) {
            return isValidateTaggedValue(tv, TRUE);
        }
        return false;
    }

    public boolean isSchema() {
        // A missing schema tag gives false; otherwise its body must equal "true" exactly, with
        // matching case.
        UTaggedValue tv = getTaggedValue(TAG_ER_SCHEMA);
        if (tv == null) {
            return false;
        }
        return isValidateTaggedValue(tv, TRUE);
    }

    /**
     * Unlike the instance method, this tests only that the default-schema tag is present on p;
     * neither its body nor the schema tag is read, so a tag whose body is "false" still returns
     * true.
     */
    public static boolean isDefaultSchema(UPackage p) {
        UTaggedValue tv = getTaggedValue(p, TAG_ER_DEFAULT_SCHEMA);
        if (tv == null) {
            return false;
        }
        return true;
    }

    public boolean isValidateTaggedValue(UTaggedValue tv, String expected) {
        // Comparing with expected.equals(val) means a null body gives false rather than an
        // exception.
        String val = tv.getValue().getBody();
        if (expected.equals(val)) {
            return true;
        }
        return false;
    }

    public boolean isERSubPackage() {
        // Delegates to the static check on the cached package, so a wrapper with no bound package
        // passes null and gets false.
        return isERSubPackage(uPackage);
    }


    public static boolean isERSubPackage(UPackage p) {
		// A package counts as an ER sub-package only when its direct namespace is a UModel that
		// SimpleModel.isERModel accepts; a null package, a package inside another package, or any
		// other owner gives false.
		if (p == null) {
			return false;
		}
        UNamespace namespace = p.getNamespace();
        if (namespace instanceof UModel) {
        	if (SimpleModel.isERModel((UModel)namespace)) {
        		return true;
        	}
        }
        return false;
    }

    public UERDiagram getERDiagram() {
        // Only a default schema package is searched; the first UERDiagram found while iterating
        // its owned elements is returned, or null when there is none.
        if (!isDefaultSchema()) return null;

        Collection c = uPackage.getAllOwnedElements();
        for (Iterator it = c.iterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof UERDiagram) {
                return (UERDiagram) o;
            }
        }
        return null;
    }
}
