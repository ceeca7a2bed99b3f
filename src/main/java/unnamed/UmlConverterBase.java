package unnamed;

import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Template for converting classifiers, their relations and their diagrams from one model kind to
 * another (UML classes to ER entities and back). The steps are fixed here; a subclass supplies
 * the hooks that create the target elements and copy the properties.
 * <p>
 * One map carries the whole conversion: each source element or presentation is a key and its
 * result the value. An element that could not be converted stays in the map with a null value.
 */
public abstract class UmlConverterBase {

    /**
     * Stereotypes of a class that name an ER entity type.
     */
    protected static final String[] entityTypeStereotypes = {
            SimpleEREntity.TYPE_RESOURCE, SimpleEREntity.TYPE_EVENT, SimpleEREntity.TYPE_SUMMARY
    };

    /**
     * Primitive types whose attributes are converted as attributes.
     */
    protected static final String[] simplePrimitiveNames = {
            "boolean", "byte", "char", "short", "int", "long", "float", "double"
    };

    /**
     * java.lang.String, from the type name outward to the package below the model.
     */
    protected static final String[] namePath = {
            "String", "lang", "java"
    };

    protected EntityStore entityStore;

    protected UNamespace targetNamespace;

    /**
     * The target namespace is resolved by the subclass at once, so every later step creates its
     * elements there.
     */
    public UmlConverterBase(EntityStore entityStore, UNamespace namespace) {
        this.entityStore = entityStore;
        // resolveNamespace is a subclass hook called from this constructor, so it runs before the
        // subclass's own field initializers and must not rely on them.
        this.targetNamespace = resolveNamespace(namespace);
    }

    //////////////////////////////////////////////////////////////////
    //// Hooks
    //////////////////////////////////////////////////////////////////
    public abstract UNamespace resolveNamespace(UNamespace namespace);

    public abstract UClassifier createClassifier(String name);

    public abstract void copyStereotypes(UModelElement source, UModelElement target);

    public abstract void copyTaggedValues(UModelElement source, UModelElement target);

    public abstract void copyConstraints(UModelElement source, UModelElement target);

    public abstract void ensureUniqueName(UModelElement element);

    public abstract Collection getAttributeCandidates(UClassifier classifier);

    /**
     * True for an attribute that is converted as an attribute of the converted classifier.
     */
    public abstract boolean isSimpleAttribute(UAttribute attribute);

    public abstract UAttribute createAttribute(UClassifier owner, UClassifier type, String name);

    public abstract UClassifier getDataType(UAttribute attribute);

    public abstract void copyAttributeProperties(UAttribute source, UAttribute target);

    public abstract URelationship createGeneralization(UClassifier parent, UClassifier child);

    public abstract URelationship createAssociation(UClassifier parent, UClassifier child);

    public abstract void copyAssociationEnds(UAssociation source, UAssociation target);

    public abstract UDiagram createDiagram(String name);

    public abstract IClassifierPresentation createClassifierPresentation();

    public abstract IBinaryRelationPresentation createGeneralizationPresentation();

    public abstract IBinaryRelationPresentation createAssociationPresentation();

    //////////////////////////////////////////////////////////////////
    //// Common properties
    //////////////////////////////////////////////////////////////////
    public String getDisplayName(UModelElement item) {
        // Also names diagrams and relations; for a relation an empty string means unnamed (see
        // recordRelation). It must not return null there.
        return item.getNameString();
    }

    public String getAliasName(UModelElement item) {
        return LanguageAliasUtil.getAlias3(item);
    }

    public void copyAlias(UModelElement source, UModelElement target) {
        // Only the first two aliases are copied; getAliasName reads the third.
        LanguageAliasUtil.setAlias1(target, LanguageAliasUtil.getAlias1(source));
        LanguageAliasUtil.setAlias2(target, LanguageAliasUtil.getAlias2(source));
    }

    /**
     * The tagged values are copied before the aliases: the aliases are tagged values too, and
     * copyAlias reuses a tag that is already there.
     */
    private void copyProperties(UModelElement source, UModelElement target) {
        copyStereotypes(source, target);
        copyTaggedValues(source, target);
        copyConstraints(source, target);
        copyAlias(source, target);
    }

    //////////////////////////////////////////////////////////////////
    //// Elements
    //////////////////////////////////////////////////////////////////
    /**
     * Converts the given classifiers. The returned map holds each of them with its result, and
     * is passed on to the later steps.
     */
    public Map convertElements(Collection elements) {
        Map classifierMap = new HashMap();
        for (Iterator i = elements.iterator(); i.hasNext();) {
            // Each key starts with a null result so that convertElements(Map) treats it as not yet
            // converted. An element given twice gets one entry.
            classifierMap.put(i.next(), null);
        }
        convertElements(classifierMap);
        return classifierMap;
    }

    /**
     * Converts every classifier key of the map that has no result yet.
     */
    public void convertElements(Map classifierMap) {
        // The loop walks a copy of the keys, so it can put into the map while it runs.
        List sources = new ArrayList(classifierMap.keySet());
        for (Iterator i = sources.iterator(); i.hasNext();) {
            Object source = i.next();
            // A key that already has a result is skipped, so calling this again converts only the
            // keys that are still null, which includes earlier failures.
            if (!(source instanceof UClassifier) || classifierMap.get(source) != null) {
                continue;
            }
            UClassifier result = convert((UClassifier) source);
            if (result == null) {
                handleUnconvertedElement(source, classifierMap);
            }
            else {
                classifierMap.put(source, result);
            }
        }
    }

    /**
     * Creates the counterpart of one classifier in the target namespace, with its properties and
     * the attributes that isSimpleAttribute accepts.
     */
    public UClassifier convert(UClassifier source) {
        // The properties are copied before ensureUniqueName, so the name is made unique on the
        // fully set up element.
        UClassifier result = createClassifier(getDisplayName(source));
        copyProperties(source, result);
        ensureUniqueName(result);

        // An attribute rejected by isSimpleAttribute is dropped and leaves no entry in the map.
        for (Iterator i = getAttributeCandidates(source).iterator(); i.hasNext();) {
            UAttribute attribute = (UAttribute) i.next();
            if (isSimpleAttribute(attribute)) {
                convertAttribute(attribute, result);
            }
        }
        return result;
    }

    private UAttribute convertAttribute(UAttribute source, UClassifier owner) {
        // The type comes from getDataType on the source attribute, so the subclass decides how a
        // source type maps to a target type.
        UAttribute result = createAttribute(owner, getDataType(source), getDisplayName(source));
        copyProperties(source, result);
        ensureUniqueName(result);
        // Attribute-specific properties are copied last, after the name has been made unique.
        copyAttributeProperties(source, result);
        return result;
    }

    /**
     * Records the element as not converted: it is kept in the map with a null result.
     */
    public void handleUnconvertedElement(Object element, Map map) {
        // getUnconvertedElements and the later steps treat a null value as a failure, so an
        // override must keep that meaning.
        map.put(element, null);
    }

    public Collection getUnconvertedElements(Map map) {
        List result = new ArrayList();
        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // Keys that were never tried are returned too: a non-classifier key passed to
            // convertElements(Collection) stays null.
            if (entry.getValue() == null) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    //////////////////////////////////////////////////////////////////
    //// Relations
    //////////////////////////////////////////////////////////////////
    /**
     * Converts the generalizations and associations whose both ends were converted.
     * Generalizations come first.
     */
    public void convertRelations(Map map) {
        List generalizations = new ArrayList();
        List associations = new ArrayList();
        // Only keys that are classifiers and were converted to classifiers are scanned. A relation
        // is reached from both of its ends, so the contains checks keep a single entry for it.
        for (Iterator i = new ArrayList(map.keySet()).iterator(); i.hasNext();) {
            Object element = i.next();
            if (!(element instanceof UClassifier) || !(map.get(element) instanceof UClassifier)) {
                continue;
            }
            UClassifier classifier = (UClassifier) element;
            for (Iterator ii = classifier.getGeneralizations().iterator(); ii.hasNext();) {
                UGeneralization generalization = (UGeneralization) ii.next();
                if (isConverted(generalization, map) && !generalizations.contains(generalization)) {
                    generalizations.add(generalization);
                }
            }
            for (Iterator ii = classifier.getAssociationEnds().iterator(); ii.hasNext();) {
                UAssociation association = ((UAssociationEnd) ii.next()).getAssociation();
                // Only binary associations are taken; an association with more ends is neither
                // converted nor recorded as unconverted.
                if (association != null && association.getConnections().size() == 2
                        && isConverted(association, map) && !associations.contains(association)) {
                    associations.add(association);
                }
            }
        }

        // All generalizations are converted before any association, each list in the order its
        // entries were first found.
        for (Iterator i = generalizations.iterator(); i.hasNext();) {
            UGeneralization generalization = (UGeneralization) i.next();
            recordRelation(generalization, convertGeneralization(generalization, map), map);
        }
        for (Iterator i = associations.iterator(); i.hasNext();) {
            UAssociation association = (UAssociation) i.next();
            recordRelation(association, convertAssociation(association, map), map);
        }
    }

    private boolean isConverted(URelationship relation, Map map) {
        // Both ends must map to a classifier; an end that has no key in the map at all also fails.
        return map.get(getParentElement(relation)) instanceof UClassifier
                && map.get(getChildElement(relation)) instanceof UClassifier;
    }

    private void recordRelation(URelationship source, URelationship result, Map map) {
        if (result == null) {
            handleUnconvertedElement(source, map);
            return;
        }
        // A conversion that records its own result, as an association class does, is kept as it
        // is.
        if (map.containsKey(source)) {
            return;
        }
        map.put(source, result);
        String name = getDisplayName(source);
        // A relation without a name keeps whatever name the create hook gave it and skips
        // ensureUniqueName.
        if (!name.equals("")) {
            result.setNameString(name);
            ensureUniqueName(result);
        }
        // Here the properties are copied after the name has been made unique, the opposite order
        // to convert.
        copyProperties(source, result);
    }

    public URelationship convertGeneralization(UGeneralization generalization, Map map) {
        // convertRelations passes only relations whose ends both passed isConverted, so both casts
        // get classifiers.
        return createGeneralization((UClassifier) map.get(getParentElement(generalization)),
                (UClassifier) map.get(getChildElement(generalization)));
    }

    public URelationship convertAssociation(UAssociation association, Map map) {
        URelationship result = createAssociation(
                (UClassifier) map.get(getParentElement(association)),
                (UClassifier) map.get(getChildElement(association)));
        // A null result is passed back, and recordRelation records the association as unconverted.
        // A non-null result must be a UAssociation for the cast.
        if (result != null) {
            copyAssociationEnds(association, (UAssociation) result);
        }
        return result;
    }

    /**
     * The supertype of a generalization, the type of the parent end of an association.
     */
    public UClassifier getParentElement(URelationship relation) {
        if (relation instanceof UGeneralization) {
            return (UClassifier) ((UGeneralization) relation).getSupertype();
        }
        // Reads connections 0 and 1 without checking their number, so an association passed here
        // must have at least two ends.
        return getParentEnd((UAssociation) relation).getType();
    }

    /**
     * The subtype of a generalization, the type of the child end of an association.
     */
    public UClassifier getChildElement(URelationship relation) {
        if (relation instanceof UGeneralization) {
            return (UClassifier) ((UGeneralization) relation).getSubtype();
        }
        return getChildEnd((UAssociation) relation).getType();
    }

    /**
     * The first end, unless only the second end is on the whole side of an aggregation. An ER
     * relationship keeps its parent at the first end.
     */
    public UAssociationEnd getParentEnd(UAssociation association) {
        UAssociationEnd first = association.getConnection(0);
        UAssociationEnd second = association.getConnection(1);
        // For example, ends (NONE, whole) give the second end; (whole, NONE), (NONE, NONE) and
        // (whole, whole) give the first.
        if (first.getAggregation().equals(UAggregationKind.NONE)
                && !second.getAggregation().equals(UAggregationKind.NONE)) {
            return second;
        }
        return first;
    }

    public UAssociationEnd getChildEnd(UAssociation association) {
        UAssociationEnd parent = getParentEnd(association);
        // Compared by identity, so the child is the other end even when both ends have the same
        // type, as in a self association.
        if (parent == association.getConnection(0)) {
            return association.getConnection(1);
        }
        return association.getConnection(0);
    }

    //////////////////////////////////////////////////////////////////
    //// Diagrams
    //////////////////////////////////////////////////////////////////
    /**
     * Creates a target diagram for each source diagram and draws on it the converted classifiers
     * and relations shown on the source.
     */
    public void convertDiagrams(Collection diagrams, Map map) throws IllegalModelTypeException {
        for (Iterator i = diagrams.iterator(); i.hasNext();) {
            UDiagram source = (UDiagram) i.next();
            // Every diagram passed in gets a target, even one with nothing convertible on it. The
            // pair is mapped before its presentations are converted.
            UDiagram target = createDiagram(getDisplayName(source));
            ensureUniqueName(target);
            map.put(source, target);
            convertDiagramPresentations(map, source, target);
        }
    }

    /**
     * Classifier presentations are converted first, so that each relation line finds both of its
     * converted ends.
     */
    public void convertDiagramPresentations(Map classifierMap, UDiagram source, UDiagram target)
            throws IllegalModelTypeException {
        // The cast needs getSimpleUml to return a SimpleDiagram for the created diagram.
        SimpleDiagram simple = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(target);
        // A copy of the list, which both passes below walk.
        List presentations = new ArrayList(source.getPresentations());

        for (Iterator i = presentations.iterator(); i.hasNext();) {
            IUPresentation presentation = (IUPresentation) i.next();
            if (!(presentation instanceof IClassifierPresentation)
                    || !isConvertible(presentation, classifierMap)) {
                continue;
            }
            IClassifierPresentation result = createClassifierPresentation();
            entityStore.addEntity(result);
            simple.addPresentation(result,
                    getConvertedElement(presentation.getModel(), classifierMap));
            copyPresentationSettings(presentation, result);
            // Mapping the presentation itself lets the second pass find the converted ends of each
            // line.
            classifierMap.put(presentation, result);
        }

        for (Iterator i = presentations.iterator(); i.hasNext();) {
            IUPresentation presentation = (IUPresentation) i.next();
            if (!(presentation instanceof IBinaryRelationPresentation)
                    || !isConvertible(presentation, classifierMap)) {
                continue;
            }
            URelationship relation = (URelationship) classifierMap.get(presentation.getModel());
            IBinaryRelationPresentation result;
            // Anything other than a generalization is drawn as an association.
            if (relation instanceof UGeneralization) {
                result = createGeneralizationPresentation();
            }
            else {
                result = createAssociationPresentation();
            }
            IUPresentation first = (IUPresentation) classifierMap.get(presentation.getServer(0));
            IUPresentation second = (IUPresentation) classifierMap.get(presentation.getServer(1));
            // The line starts at the presentation of the relation's parent, as the relation's
            // first end is its parent.
            if (!getParentElement(relation).getPresentations().contains(first)) {
                IUPresentation swap = first;
                first = second;
                second = swap;
            }
            // Servers are added parent first, before the line is registered and placed on the
            // diagram.
            result.addServer(first);
            result.addServer(second);
            entityStore.addEntity(result);
            simple.addPresentation(result, relation);
            copyPresentationSettings(presentation, result);
            // The cast holds because the loop skipped every presentation that is not an
            // IBinaryRelationPresentation.
            applyRelationStyle((IBinaryRelationPresentation) presentation, result);
            classifierMap.put(presentation, result);
        }
    }

    /**
     * A classifier presentation is convertible when its model was converted to a classifier, a
     * relation line when its model was converted to a relation and both of its ends were drawn.
     */
    public boolean isConvertible(IUPresentation source, Map classifierMap) {
        UModelElement converted = getConvertedElement(source.getModel(), classifierMap);
        if (source instanceof IClassifierPresentation) {
            return converted instanceof UClassifier;
        }
        if (source instanceof IBinaryRelationPresentation) {
            // A line needs exactly two servers, and both must already map to presentations. Only
            // the classifier pass puts those in the map, so a line with an unconverted end is
            // skipped.
            return converted instanceof URelationship && source.getServerNum() == 2
                    && classifierMap.get(source.getServer(0)) instanceof IUPresentation
                    && classifierMap.get(source.getServer(1)) instanceof IUPresentation;
        }
        // Any other kind of presentation is never converted.
        return false;
    }

    /**
     * An element recorded as an array (an association class with its relations) stands for its
     * first entry.
     */
    private UModelElement getConvertedElement(UModelElement source, Map map) {
        Object result = map.get(source);
        if (result instanceof Object[]) {
            // Only entry 0 counts, so a recorded array must not be empty.
            result = ((Object[]) result)[0];
        }
        if (result instanceof UModelElement) {
            return (UModelElement) result;
        }
        // A missing key and a recorded failure both give null.
        return null;
    }

    /**
     * Place and depth follow the source; a label is then fitted to its new content.
     */
    public void copyPresentationSettings(IUPresentation source, IUPresentation target) {
        if (source instanceof IJomtPresentation && target instanceof IJomtPresentation) {
            ((IJomtPresentation) target).setDepth(((IJomtPresentation) source).getDepth());
        }
        if (source instanceof IRectPresentation && target instanceof IRectPresentation) {
            IRectPresentation from = (IRectPresentation) source;
            IRectPresentation to = (IRectPresentation) target;
            Pnt2d location = from.getLocation();
            // Only the location is taken from the source; the size stays as the target was
            // created.
            to.setLocation(new Pnt2d(location));
            if (to instanceof ILabelPresentation) {
                ((ILabelPresentation) to).resize();
            }
        }
    }

    public void applyRelationStyle(IBinaryRelationPresentation source,
                                   IBinaryRelationPresentation target) {
        // Only the right-angle setting of the line is copied here.
        target.setRightAngleConstraint(source.isRightAngleConstraint());
    }

    //////////////////////////////////////////////////////////////////
    //// End
    //////////////////////////////////////////////////////////////////
    /**
     * Checks the target namespace once every element is in place. A clash left by the conversion
     * fails here, before the transaction is committed.
     */
    public void finishConversion(Map map) {
        // With no target namespace the check is skipped.
        if (targetNamespace != null) {
            targetNamespace.ensureWellFormed();
        }
    }
}
