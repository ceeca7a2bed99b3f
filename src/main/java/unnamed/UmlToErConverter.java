/*
 * Converts a UML class model into an ER model by overriding the conversion hooks of
 * UmlConverterBase. Classes become entities, and attributes become ER attributes or, when their
 * type is not simple, ER relationships to an entity for that type. Associations become ER
 * relationships, association classes become an entity plus two identifying relationships, and
 * generalizations become subtype relationships. A single map is passed through all steps: it keys
 * source elements to their ER counterparts, or to an Object[] of {entity, leftRel, rightRel} for
 * an association class. The diagram steps read that map to draw the relationships created during
 * model conversion.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateERModelCommand;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own; entityStore, targetNamespace and the name tables used below are
 * inherited from UmlConverterBase.
 */
public class UmlToErConverter extends UmlConverterBase {

    public UmlToErConverter(EntityStore store) {
        this(store, null);
    }

    public UmlToErConverter(EntityStore store, UNamespace namespace) {
        super(store, namespace);
    }

    /**
     * Ignores its argument: it creates the ER model by running CreateERModelCommand directly, with
     * no transaction of its own, and returns that model's default package as the target namespace.
     */
    public UNamespace resolveNamespace(UNamespace namespace) {
        BaseCommand createERModelCommand = new CreateERModelCommand();
            createERModelCommand.setUseTransaction(false);
            createERModelCommand.execute();
        return ElementUtil.findDefaultPackage(ElementUtil.getCurrentERModel());
    }

    /**
     * Makes an EREntity in targetNamespace without checking for name clashes; createEntityFor
     * follows this with ensureUniqueName.
     */
    public UClassifier createClassifier(String name) {
        return new SimpleEREntity(entityStore).createEntity(targetNamespace, name);
    }

    /**
     * Stores the source's alias in the target's alias3 slot before the base class copies its own
     * alias data.
     */
    public void copyAlias(UModelElement source, UModelElement target) {
        SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(target);
        simple.setAlias3(getAliasName(source));
        super.copyAlias(source, target);
    }

    /**
     * Classifier to entity: each name in entityTypeStereotypes found on the source sets the entity
     * type, so if several match, the last one in array order wins. Attribute to ER attribute: a
     * "PK" stereotype marks a primary key. Any other pairing copies nothing.
     */
    public void copyStereotypes(UModelElement source, UModelElement target) {
        SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(source);
        if ((source instanceof UClassifier) && (target instanceof EREntity)) {
            for (int i = 0; i < entityTypeStereotypes.length; i++) {
                UStereotype stereotype = simple.getStereotype(entityTypeStereotypes[i]);
                if (stereotype != null) {
                    SimpleEREntity simpleEREntity = (SimpleEREntity) SimpleUmlUtil.getSimpleUml(target);
                    simpleEREntity.setType(stereotype.getNameString());
                }
            }
        } else if ((source instanceof UAttribute) && (target instanceof ERAttribute)) {
            if (simple.getStereotype("PK") != null) {
                ((SimpleERAttribute) SimpleUmlUtil.getSimpleUml(target)).setPrimaryKey(true);
            }
        }
    }

    /**
     * Maps tagged values by fixed tag name. A lookup that finds no classifier leaves the attribute
     * type unchanged, and a missing tag leaves its property as it is.
     */
    public void copyTaggedValues(UModelElement source, UModelElement target) {
        SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(source);
        if ((source instanceof UAttribute) && (target instanceof ERAttribute)) {
            SimpleERAttribute simpleERAttribute = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(target);
            UTaggedValue taggedValue = simple.getTaggedValue("NOT NULL");
            if (taggedValue != null) {
                simpleERAttribute.setNotNull(booleanValueOf(taggedValue));
            }
            taggedValue = simple.getTaggedValue("DomainName");
            if (taggedValue != null) {
                UClassifier type = ElementUtil.findModelClassifier(valueOf(taggedValue));
                if (type != null) {
                    simpleERAttribute.setType(type);
                }
            }
            // Runs after DomainName, so when both tags resolve, the datatype from DatatypeName is
            // the one kept.
            taggedValue = simple.getTaggedValue("DatatypeName");
            if (taggedValue != null) {
                UClassifier type = ElementUtil.findERDatatypeClassifier(valueOf(taggedValue));
                if (type != null) {
                    simpleERAttribute.setType(type);
                }
            }
            taggedValue = simple.getTaggedValue("DataTypeLength/Precision");
            if (taggedValue != null) {
                simpleERAttribute.setLengthAndPrecision(valueOf(taggedValue));
            }
        } else if ((source instanceof UAssociation) && (target instanceof ERRelationship)) {
            // PtoC names the parent relationship end and CtoP names the child end.
            UTaggedValue taggedValue = simple.getTaggedValue("VerbPhrase(PtoC)");
            if (taggedValue != null) {
                SimpleUml parentEnd = SimpleUmlUtil.getSimpleUml(((ERRelationship) target).getParentRelationshipEnd());
                parentEnd.setName(valueOf(taggedValue));
            }
            taggedValue = simple.getTaggedValue("VerbPhrase(CtoP)");
            if (taggedValue != null) {
                SimpleUml childEnd = SimpleUmlUtil.getSimpleUml(((ERRelationship) target).getChildRelationshipEnd());
                childEnd.setName(valueOf(taggedValue));
            }
            taggedValue = simple.getTaggedValue("RequireParent");
            if (taggedValue != null) {
                SimpleERRelationship simpleERRelationship = (SimpleERRelationship) SimpleUmlUtil.getSimpleUml(target);
                simpleERRelationship.setParentRequired(booleanValueOf(taggedValue));
            }
        } else if ((source instanceof UGeneralization) && (target instanceof ERSubtypeRelationship)) {
            // Looks the discriminator up by name among the parent entity's features; if no name
            // matches, null is passed as the discriminator.
            UTaggedValue taggedValue = simple.getTaggedValue("DiscriminatorAttribute");
            if (taggedValue != null) {
                SimpleERSubtypeRelationship rel = (SimpleERSubtypeRelationship) SimpleUmlUtil.getSimpleUml(target);
                List attrs = ((EREntity) rel.getParent()).getStructuralFeatures();
                UModelElement attr = findAttributeByName(attrs, valueOf(taggedValue));
                rel.setDiscriminatorAttribute((ERAttribute) attr);
            }
        }
    }

    /**
     * Returns the raw body text of the tagged value's value expression.
     */
    private String valueOf(UTaggedValue taggedValue) {
        return taggedValue.getValue().getBody();
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true while "yes"
     * or "1" give false.
     */
    private boolean booleanValueOf(UTaggedValue taggedValue) {
        return Boolean.valueOf(valueOf(taggedValue)).booleanValue();
    }

    /**
     * Linear search that returns the first feature whose name equals key, or null. Every element
     * is cast to ERAttribute, so the list must hold only ER attributes.
     */
    private UModelElement findAttributeByName(List elements, String key) {
        for (Iterator iter = elements.iterator(); iter.hasNext();) {
            ERAttribute element = (ERAttribute) iter.next();
            if (element.getNameString().equals(key)) {
                return element;
            }
        }
        return null;
    }

    /**
     * A "complete" constraint on a generalization makes the subtype relationship conclusive;
     * without it the relationship is left as created.
     */
    public void copyConstraints(UModelElement source, UModelElement target) {
        if ((source instanceof UGeneralization) && (target instanceof ERSubtypeRelationship)) {
            SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(source);
            if (simple.getConstraint("complete") != null) {
                SimpleERSubtypeRelationship simpleERSubtypeRelationship = (SimpleERSubtypeRelationship) SimpleUmlUtil.getSimpleUml(target);
                simpleERSubtypeRelationship.setConclusive(true);
            }
        }
    }

    /**
     * Makes up to 100 attempts to get the namespace to validate. Each suffix is built from the
     * original name rather than the previous attempt, so "Order" becomes "Order_0", then
     * "Order_1", and so on. An ER error also updates alias3. A null namespace ends the loop at
     * once, and after 100 failures the name stays "Order_99".
     */
    public void ensureUniqueName(UModelElement element) {
        String name = element.getNameString();
        SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(element);
        // retry with a numbered suffix until the namespace is well formed
        for (int i = 0; i < 100; i++) {
            try {
                UNamespace namespace = element.getNamespace();
                if (namespace != null) {
                    namespace.ensureWellFormed();
                }
                break;
            } catch (UMLSemanticsException e) {
                element.setNameString(name + "_" + i);
            } catch (ERException e) {
                element.setNameString(name + "_" + i);
                simple.setAlias3(name + "_" + i);
            }
        }
    }

    /**
     * Offers every structural feature as an attribute candidate, with no filtering.
     */
    public Collection getAttributeCandidates(UClassifier classifier) {
        return classifier.getStructuralFeatures();
    }

    /**
     * An attribute is simple if its type is a primitive named in simplePrimitiveNames, or if the
     * type's namespace chain matches namePath. Attributes that fail this check are turned into
     * relationships by linkAttributesToRelations.
     */
    public boolean isSimpleAttribute(UAttribute attribute) {
        UClassifier type = attribute.getType();
        if (type instanceof UPrimitive) {
            if (Arrays.asList(simplePrimitiveNames).contains(type.getNameString())) {
                return true;
            }
        }
        if (matchesNamePath(type)) return true;
        return false;
    }

    /**
     * Casts source to EREntity, so the owner passed in must be an entity created by this
     * converter.
     */
    public UAttribute createAttribute(UClassifier source, UClassifier type, String name) {
        return new SimpleERAttribute(entityStore).createERAttribute((EREntity) source, name, type);
    }

    public UClassifier getDataType(UAttribute attribute) {
        return toSqlType(attribute.getType());
    }

    /**
     * Java boolean maps to BIT; byte, int, long and short map to INT; double to DOUBLE PRECISION;
     * float to FLOAT; a namePath match to VARCHAR; and anything else, including char, to CHAR. For
     * example, a long attribute gets INT.
     */
    private UClassifier toSqlType(UClassifier type) {
        UClassifier returnType = null;
        if (type.equals(JUPrimitive.BOOLEAN)) {
            returnType = ElementUtil.findERDatatypeClassifier("BIT");
        } else if (type.equals(JUPrimitive.BYTE) || type.equals(JUPrimitive.INT) || type.equals(JUPrimitive.LONG) || type.equals(JUPrimitive.SHORT)) {
            returnType = ElementUtil.findERDatatypeClassifier("INT");
        } else if (type.equals(JUPrimitive.DOUBLE)) {
            returnType = ElementUtil.findERDatatypeClassifier("DOUBLE PRECISION");
        } else if (type.equals(JUPrimitive.FLOAT)) {
            returnType = ElementUtil.findERDatatypeClassifier("FLOAT");
        } else if (matchesNamePath(type)) {
            returnType = ElementUtil.findERDatatypeClassifier("VARCHAR");
        } else {
            returnType = ElementUtil.findERDatatypeClassifier("CHAR");
        }
        // Falls back to the default datatype when the ER model has no datatype with the chosen
        // name.
        if (returnType == null) {
            returnType = ElementUtil.findDefaultDataType();
        }
        return returnType;
    }

    /**
     * Walks outward from the type through its enclosing namespaces until it reaches the current
     * model, comparing each name with namePath in order. namePath[0] is therefore the type's own
     * name, followed by its enclosing namespaces. With a two-name path, a type two levels below
     * the model whose names match passes. A type three levels deep fails at the length check, and
     * a type one level deep fails the final count.
     */
    private boolean matchesNamePath(UClassifier type) {
        int i = 0;
        UNamespace namespace = type;
        UNamespace currentModel = ElementUtil.getCurrentModel();
        while (namespace != currentModel) {
            if (i >= namePath.length)
                return false;
            if (!(namespace.getNameString().equals(namePath[i++])))
                return false;
            namespace = namespace.getNamespace();
        }
        return (i == namePath.length);
    }

    /**
     * Copies the source attribute's initial-value text into the ER attribute's default.
     */
    public void copyAttributeProperties(UAttribute source, UAttribute target) {
        SimpleERAttribute simple = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(target);
        simple.setDefault(source.getInitialValue().getBody().getBody());
    }

    /**
     * Base conversion runs first so that the map already holds entities for classifiers before
     * attributes are linked to them.
     */
    public void convertElements(Map classifierMap) {
        super.convertElements(classifierMap);
        linkAttributesToRelations(classifierMap);
    }

    /**
     * The attribute list is collected before the loop because createRelationForAttribute adds keys
     * to the same map, which would disturb a live keySet iteration. Successful relationships are
     * mapped from their attribute, which createRelationshipPresentations later reads; failures go
     * to handleUnconvertedElement.
     */
    private void linkAttributesToRelations(Map map) {
        List attributes = collectNonSimpleAttributes(map);
        for (Iterator i = attributes.iterator(); i.hasNext();) {
            UAttribute source = (UAttribute) i.next();
            URelationship relation = createRelationForAttribute(source, map);
            if (relation == null) {
            handleUnconvertedElement(source,map);
            } else {
                map.put(source, relation);
            }
        }
    }

    /**
     * The owner's entity becomes the parent and the entity for the attribute's type becomes the
     * child. It returns null without creating anything when the owner was not converted.
     */
    private URelationship createRelationForAttribute(UAttribute source, Map map) {
        UClassifier sourceClassifier = (UClassifier) map.get(source.getOwner());
        if (sourceClassifier == null)
            return null;

        UClassifier typeClassifier = (UClassifier) map.get(source.getType());
        // A missing type entity is created and added to the map, so later attributes of the same
        // type reuse it. It stays in the map even if the relationship below fails.
        if (typeClassifier == null) {
            typeClassifier = createEntityFor(source.getType());
            map.put(source.getType(), typeClassifier);
        }
        URelationship relationship = createAssociation(sourceClassifier, typeClassifier);
        SimpleERRelationship simple = (SimpleERRelationship) SimpleUmlUtil.getSimpleUml(relationship);
        try {
            // A composite attribute gives an identifying relationship and any other gives a
            // non-identifying one. Both add a foreign key to the child.
            if (source.isComposite()) {
                simple.setIdentifying();
                simple.addForeignKeyToChild((EREntity) getChildElement(relationship));
            } else {
                simple.setNonIdentifying();
                simple.addForeignKeyToChild((EREntity) getChildElement(relationship));
            }
            UMultiplicity upperBound = source.getMultiplicity();
            // Any multiplicity ranges at all give a child end of "0..*"; no multiplicity, or one
            // with no ranges, gives "0..1".
            if (upperBound != null && !upperBound.getMultiplicityRanges().isEmpty()) {
                simple.setChildEndMultiplicity("0..*");
            } else {
                simple.setChildEndMultiplicity("0..1");
            }

            relationship.ensureWellFormed();
        } catch (ERException e) {
            simple.remove();
            relationship = null;
        }

        return relationship;
    }

    /**
     * Names the new entity after the source classifier, then renames it with a numbered suffix if
     * it clashes.
     */
    private UClassifier createEntityFor(UClassifier source) {
        UClassifier result = createClassifier(source.getNameString());
        ensureUniqueName(result);
        return result;
    }

    /**
     * Only map keys that are classifiers are scanned, and map values are ignored. Each structural
     * feature is cast to UAttribute.
     */
    private List collectNonSimpleAttributes(Map map) {
        List result = new ArrayList();
        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
            Object element = iterator.next();
            if (element instanceof UClassifier) {
                UClassifier classifier = (UClassifier) element;
                List attributes = classifier.getStructuralFeatures();
                for (Iterator i = attributes.iterator(); i.hasNext();) {
                    UAttribute attribute = (UAttribute) i.next();
                    if (!isSimpleAttribute(attribute)) {
                        result.add(attribute);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the subtype relationship and validates it. On an ER error the relationship is removed
     * and null is returned.
     */
    public URelationship createGeneralization(UClassifier parent, UClassifier child) {
        SimpleERSubtypeRelationship simple = new SimpleERSubtypeRelationship(entityStore);
        ERSubtypeRelationship relationship = simple.createERSubtypeRelationship((EREntity) parent, (EREntity) child);
        try {
            simple.changeChild((EREntity) child);
            relationship.ensureWellFormed();
        } catch (ERException e) {
            simple.remove();
            relationship = null;
        }
        return relationship;
    }

    /**
     * For an association class, the source association itself is returned, not an ER element. Its
     * real results are stored in the map by convertAssociationClass.
     */
    public URelationship convertAssociation(UAssociation association, Map map) {
        if((association instanceof UAssociationClass))
        {
            convertAssociationClass(association, map);
            return association ;
        }
        URelationship result = null;
        try {
            // Both ends are looked up in the map, so the parent and child classifiers must already
            // have been converted.
            result = createAssociation((UClassifier) map.get(getParentElement((URelationship) association)),
                    (UClassifier) map.get(getChildElement((URelationship) association)));
            copyAssociationEnds(association, (UAssociation) result);
            result.ensureWellFormed();
        } catch (ERException e) {
            SimpleUml simpleElement = SimpleUmlUtil.getSimpleUml(result);
            if (simpleElement != null) {
                simpleElement.remove();
            }
            result = null;
        }
        return result;
    }

    /**
     * Turns an association class into an entity that is the child of two identifying
     * relationships, one from each end's entity. It does nothing when either end was not
     * converted.
     */
    private void convertAssociationClass(UAssociation association, Map map) {
        URelationship base = (URelationship) association;
        UClassifier leftClassifier = (UClassifier) map.get(getParentElement(base));
        UClassifier rightClassifier = (UClassifier) map.get(getChildElement(base));
        if (leftClassifier == null || rightClassifier == null)
            return;
        // Reuses an entity already mapped for the association class, or creates a fresh one.
        UClassifier entity = (UClassifier) map.get(association);
        if (entity == null) {
            entity = createEntityFor((UClassifier) association);
        }
        URelationship leftRel = createAssociation(leftClassifier, entity);
        SimpleERRelationship simple = (SimpleERRelationship) SimpleUmlUtil.getSimpleUml(leftRel);
        try {
            simple.setIdentifying();
            simple.addForeignKeyToChild((EREntity) getChildElement(leftRel));
            // The left relationship takes its child multiplicity from the association's child end,
            // and the right one takes it from the parent end.
            simple.setChildEndMultiplicity(getChildMultiplicity(getChildEnd(association)));
            leftRel.ensureWellFormed();
        } catch (ERException e) {
            simple.remove();
            handleUnconvertedElement(association, map);
            return;
        }
        URelationship rightRel = createAssociation(rightClassifier, entity);
        simple = (SimpleERRelationship) SimpleUmlUtil.getSimpleUml(rightRel);
        try {
            simple.setIdentifying();
            simple.addForeignKeyToChild((EREntity) getChildElement(rightRel));
            simple.setChildEndMultiplicity(getChildMultiplicity(getParentEnd(association)));
            rightRel.ensureWellFormed();
        } catch (ERException e) {
            SimpleUmlUtil.getSimpleUml(leftRel).remove();
            simple.remove();
            handleUnconvertedElement(association, map);
            return;
        }
        // Stored as a triple, which convertAssociationClassPresentations relies on to recognise a
        // converted association class.
        Object[] result = new Object[]{entity, leftRel, rightRel};
        map.put(association, result);
    }

    /**
     * from becomes connection 0 and to becomes connection 1. copyAssociationEnds names these after
     * the source's parent and child ends, so callers pass the parent first.
     */
    public URelationship createAssociation(UClassifier from, UClassifier to) {
        return new SimpleERRelationship(entityStore).createERRelationship(new EREntity[]{(EREntity) from, (EREntity) to});
    }

    public void copyAssociationEnds(UAssociation associationBase, UAssociation relationBase) {
        SimpleAssociation simple = (SimpleAssociation) SimpleUmlUtil.getSimpleUml(associationBase);
        SimpleERRelationship simpleERRelationship = (SimpleERRelationship) SimpleUmlUtil.getSimpleUml(relationBase);
        relationBase.getConnection(0).setNameString(getParentEnd(associationBase).getNameString());
        relationBase.getConnection(1).setNameString(getChildEnd(associationBase).getNameString());
        simpleERRelationship.setChildEndMultiplicity(getChildMultiplicity(getChildEnd(associationBase)));
        // Because && binds tighter than ||, composite aggregation on any end alone makes the
        // relationship identifying. The "Identifying" stereotype does so only together with
        // hasOneEnd.
        if (getAggregationKind(associationBase).equals(UAggregationKind.COMPOSITE)
                || simple.getStereotype("Identifying") != null && hasOneEnd(associationBase)) {
            simpleERRelationship.setIdentifying();
            simpleERRelationship.addForeignKeyToChild((EREntity) getChildElement((URelationship) relationBase));
        } else if (simple.getStereotype("Non-Identifying") != null && hasOneEnd(associationBase)) {
            simpleERRelationship.setNonIdentifying();
            // The parent is required only when the parent end's multiplicity string is exactly
            // "1"; "0..1" or "1..1" give false.
            simpleERRelationship.setParentRequired(((SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(getParentEnd(associationBase))).getMultiplicityRangeString().equals("1"));
            simpleERRelationship.addForeignKeyToChild((EREntity) getChildElement((URelationship) relationBase));
        } else {
            // Anything else is many-to-many, and the child multiplicity set earlier is overwritten
            // with "0..*".
            simpleERRelationship.setMultiToMulti();
            simpleERRelationship.setChildEndMultiplicity("0..*");
        }
    }

    private boolean hasOneEnd(UAssociation association) {
        int ONE = countEndsWithMultiplicity(association, "1");
        if (ONE == 1)
            return true;
        int ZERO_ONE = countEndsWithMultiplicity(association, "0..1");
        if (ONE == 0 && ZERO_ONE == 1)
            return true;
        return false;
    }

    /**
     * Compares range strings exactly, so an end written "1..1" is not counted as "1".
     */
    private int countEndsWithMultiplicity(UAssociation association, String expected) {
        int num = 0;
        for (int i = 0; i < association.getConnections().size(); i++) {

            SimpleAssociationEnd simple = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(association.getConnection(i));
            if (simple.getMultiplicityRangeString().equals(expected)) {
                num++;
            }
        }
        return num;
    }

    /**
     * Returns the aggregation of the first end that has one, or NONE when every end is plain.
     */
    private UAggregationKind getAggregationKind(UAssociation associationBase) {
        for (int i = 0; i < associationBase.getConnections().size(); i++) {
            UAssociationEnd end = associationBase.getConnection(i);
            if (!end.getAggregation().equals(UAggregationKind.NONE)) {
                return end.getAggregation();
            }
        }
        return UAggregationKind.NONE;
    }

    /**
     * An empty range or "*" becomes "0..*"; any other string, such as "1..*", is returned
     * unchanged.
     */
    private String getChildMultiplicity(UAssociationEnd end) {
        String result = ((SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(end)).getMultiplicityRangeString();
        if (result.equals("") || result.equals("*")) {
            result = "0..*";
        }
        return result;
    }

    // --------------[ Diagram converters ]-----------------------
    public UDiagram createDiagram(String name) {
        // Creates the diagram in targetNamespace and marks it as an ER diagram by type.
        SimpleERDiagram simple = new SimpleERDiagram(entityStore);
        UDiagram result = simple.createDiagram(targetNamespace);
        result.setNameString(name);
        simple.setDiagramType("ER Diagram");
        return result;
    }

    public IClassifierPresentation createClassifierPresentation() {
        return new EREntityPresentation();
    }

    /**
     * Base presentations come first so the map holds target presentations for entities.
     * Association-class relationships and attribute-derived relationships are then drawn between
     * them.
     */
    public void convertDiagramPresentations(Map classifierMap, UDiagram source, UDiagram target) throws IllegalModelTypeException {
        super.convertDiagramPresentations(classifierMap, source, target);
        convertAssociationClassPresentations(classifierMap, source, target);
        createRelationshipPresentations(classifierMap, target);
    }

    /**
     * Association path presentations are always rejected here, whatever the map holds.
     */
    public boolean isConvertible(IUPresentation source, Map classifierMap) {
        if (source instanceof IAssociationPathPresentation) {
            return false;
        }
        return super.isConvertible(source, classifierMap);
    }

    /**
     * For each association-class anchor, server 0 is the class box and server 1 is the association
     * path, whose own two servers are the end boxes. All three are translated through the map.
     */
    private void convertAssociationClassPresentations(Map classifierMap, UDiagram source, UDiagram target) throws IllegalModelTypeException {
        for (Iterator i = source.getPresentations().iterator(); i.hasNext();) {
            Object element = i.next();
            if (element instanceof IAssociationClassAnchorPresentation) {
                IAssociationClassAnchorPresentation anchor = (IAssociationClassAnchorPresentation) element;
                IUPresentation classClassifierPresentation = (IUPresentation) classifierMap.get(anchor.getServer(0));
                IUPresentation associationPath = anchor.getServer(1);
                IUPresentation anchorFrom = associationPath.getServer(0);
                IUPresentation anchorTo = associationPath.getServer(1);
                anchorFrom = (IUPresentation) classifierMap.get(anchorFrom);
                anchorTo = (IUPresentation) classifierMap.get(anchorTo);
                // Skips the anchor when any box is absent from the target or the association class
                // did not convert into a triple.
                if (anchorFrom == null || anchorTo == null || classClassifierPresentation == null)
                    continue;
                Object associationObj = classifierMap.get(anchor.getModel());
                if (!(associationObj instanceof Object[]))
                    continue;
                Object[] classAssoc = (Object[]) associationObj;
                // Only the relationship entries of the triple are drawn, each from its parent
                // end's box to the association-class entity box.
                for (int ii = 0; ii < classAssoc.length; ii++) {
                    if (classAssoc[ii] instanceof UAssociation) {
                        IBinaryRelationPresentation presentation = createAssociationPresentation();
                        presentation.addServer(pickEndPresentation((UAssociation) classAssoc[ii], anchorFrom, anchorTo));
                        presentation.addServer(classClassifierPresentation);
                        addRelationshipPresentation(target, (UAssociation) classAssoc[ii], presentation);
                    }
                }
            }
        }
    }

    /**
     * Returns from when the relationship's parent element is shown by it; otherwise it returns to
     * without checking it.
     */
    private IUPresentation pickEndPresentation(UAssociation association, IUPresentation from, IUPresentation to) {
        if (getParentElement((URelationship) association).getPresentations().contains(from)) {
            return from;
        } else {
            return to;
        }
    }

    /**
     * For each attribute that became an ERRelationship, draws one line per pair of parent and
     * child presentations on the target diagram. For example, two parent boxes and one child box
     * give two lines, and a missing box on either side gives none.
     */
    private void createRelationshipPresentations(Map map, UDiagram target) throws IllegalModelTypeException {
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (key instanceof UAttribute) {
                if (map.get(key) instanceof ERRelationship) {
                    ERRelationship relationship = (ERRelationship) map.get(key);
                    List sides1 = getPresentationsOf(target, getParentElement((URelationship) relationship));
                    List sides2 = getPresentationsOf(target, getChildElement((URelationship) relationship));
                    for (Iterator i = sides1.iterator(); i.hasNext();) {
                        IUPresentation px1 = (IUPresentation) i.next();
                        for (Iterator ii = sides2.iterator(); ii.hasNext();) {
                            IUPresentation px2 = (IUPresentation) ii.next();
                            IBinaryRelationPresentation presentation = createAssociationPresentation();
                            presentation.addServer(px1);
                            presentation.addServer(px2);
                            addRelationshipPresentation(target, relationship, presentation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the presentation with the entity store before adding it to the diagram for the
     * relationship. The name label is hidden, and right angles follow the ER diagram view
     * preference.
     */
    private void addRelationshipPresentation(UDiagram target, UAssociation relationship, IBinaryRelationPresentation relationPresentation) throws IllegalModelTypeException {
        entityStore.addEntity(relationPresentation);
        SimpleDiagram simple = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(target);
        simple.addPresentation(relationPresentation, relationship);
        ILabelPresentation label = relationPresentation.getNamePresentation();
        if (label != null) {
            label.setVisibility(false);
        }
        boolean rightAngle = AppContext.viewPreferences.getBooleanWithDefault("uml.er_diagram.right_angle");
        relationPresentation.setRightAngleConstraint(rightAngle);
    }

    /**
     * Copies the element's list before retainAll so the element's own presentation list is not
     * changed; the result is its presentations on this diagram.
     */
    private List getPresentationsOf(UDiagram diagram, UModelElement element) {
        List result = new ArrayList(element.getPresentations());
        result.retainAll(diagram.getPresentations());
        return result;
    }

    public IBinaryRelationPresentation createGeneralizationPresentation() {
        return new ERSubtypeRelationshipPresentation();
    }

    public IBinaryRelationPresentation createAssociationPresentation() {
        return new ERRelationshipPresentation();
    }

    /**
     * Entity boxes get the ER display defaults and collapse to "entity" level when the source hid
     * its attributes. Type and length visibility follows the source's attribute type visibility,
     * and stereotype visibility follows the entity type. Base settings are applied afterwards in
     * every case.
     */
    public void copyPresentationSettings(IUPresentation source, IUPresentation target) {
        if ((source instanceof IClassifierPresentation) && target instanceof IEREntityPresentation) {
            IClassifierPresentation classifierPres = (IClassifierPresentation) source;
            IEREntityPresentation erPres = (IEREntityPresentation) target;
            ClassifierFactory.applyEREntityDisplay(erPres);
            if (!classifierPres.getAllAttributeVisibility()) {
                erPres.setDisplayLevel("entity");
            }
            erPres.setTypeAndLengthVisibility(classifierPres.getAttributeTypeVisibility());
            String type = ((SimpleEREntity) SimpleUmlUtil.getSimpleUml(target.getModel())).getType();
            EntityStereotypeHelper.updateStereotypeVisibility(erPres, type);
        } else if (target instanceof IERSubtypeRelationshipPresentation) {
            IERSubtypeRelationshipPresentation erPres = (IERSubtypeRelationshipPresentation) target;
            erPres.setRectForErSubType();
        }
        super.copyPresentationSettings(source, target);
    }

    /**
     * Subtype relationship lines always use right angles and skip the base style; all other lines
     * use the base style.
     */
    public void applyRelationStyle(IBinaryRelationPresentation source, IBinaryRelationPresentation target) {
        if (target instanceof IERSubtypeRelationshipPresentation) {
            target.setRightAngleConstraint(true);
            return;
        }
        super.applyRelationStyle(source, target);
    }
}
