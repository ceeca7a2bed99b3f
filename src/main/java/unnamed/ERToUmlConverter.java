/*
 * Provides the ER-specific creation and copy steps of a UmlConverterBase. Each copy method looks
 * up the simple-UML policy objects of the source and destination. It then writes stereotypes,
 * tagged values, constraints, multiplicities or aggregation onto the destination. qualifiedNames
 * makes display names prefer the element's third language alias, and showRelationshipKind adds
 * identifying or non-identifying stereotypes to associations. New elements are created in the
 * inherited targetNamespace, and a name that fails validation gets a numbered suffix.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationshipEnd;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * ERentity => Class
 * ERRelationship => Association
 * ERAttribute => Attribute
 * ERSubtypeRelationship => Generalization
 */
public class ERToUmlConverter extends UmlConverterBase {
    private boolean qualifiedNames;
    private boolean showRelationshipKind;

    public ERToUmlConverter(EntityStore context, boolean qualifiedNames) {
        this(context, null, qualifiedNames);
    }

    public ERToUmlConverter(EntityStore context, UNamespace namespace, boolean qualifiedNames) {
        this(context, namespace, qualifiedNames, false);
    }

    /**
     * The shorter constructors pass a null namespace and showRelationshipKind false.
     */
    public ERToUmlConverter(EntityStore context, UNamespace namespace, boolean qualifiedNames,
                            boolean showRelationshipKind) {
        super(context, namespace);
        this.qualifiedNames = qualifiedNames;
        this.showRelationshipKind = showRelationshipKind;
    }

    //////////////////////////////////////////////////////////////////
    //// Common properties
    //////////////////////////////////////////////////////////////////
    public UNamespace resolveNamespace(UNamespace item) {
        // A package is kept unless it is the current ER model or an ER subpackage, and a
        // classifier is kept unless it is a use case. Every other case falls through to the
        // element's owning package under the store root, or to the current model when the item is
        // null.
        if (item instanceof UPackage) {
            UPackage p = (UPackage) item;
            if (p != ElementUtil.getCurrentERModel() && !SimplePackage.isERSubPackage(p)) {
                return item;
            }
        }
        else if (item instanceof UClassifier) {
            if (!(item instanceof UUseCase)) {
                return item;
            }
        }
        if (item != null) {
            return ElementUtil.findOwningPackage(entityStore.getRoot(), item);
        }
        else {
            return ElementUtil.getCurrentModel();
        }
    }

    //Element Creation
    public UClassifier createClassifier(String name) {
        return (new SimpleClassifier(entityStore)).createClassifier(targetNamespace, name);
    }

    public void copyStereotypes(UModelElement src, UModelElement dest) {
        // Both elements must have a SimpleModelElement policy, or the casts throw
        // ClassCastException.
        SimpleModelElement srcPolicy = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(src);
        SimpleModelElement destPolicy = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(dest);

        // An entity's non-empty type string becomes a stereotype, and a primary-key attribute gets
        // "PK". A relationship gets "Identifying" or "Non-Identifying" only when
        // showRelationshipKind is set. All other elements get nothing.
        if (src instanceof EREntity) {
            String type = ((SimpleEREntity) srcPolicy).getType();
            if (type != null && !type.equals("")) {
                destPolicy.addStereotype(type);
            }
        }
        else if (src instanceof ERAttribute) {
            ERAttribute attribute = (ERAttribute) src;
            if (attribute.isPrimaryKey()) {
                destPolicy.addStereotype("PK");
            }
        }
        else if (src instanceof ERRelationship) {
            ERRelationship relationship = (ERRelationship) src;
            if (showRelationshipKind) {
                if (relationship.isIdentifying()) {
                    destPolicy.addStereotype("Identifying");
                }
                else if (relationship.isNonIdentifying()) {
                    destPolicy.addStereotype("Non-Identifying");
                }
            }
        }
    }

    public void copyTaggedValues(UModelElement src, UModelElement dest) {
        SimpleModelElement srcPolicy = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(src);
        SimpleModelElement destPolicy = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(dest);

        // Attributes always get four tags: NOT NULL as "true" or "false", DomainName, DatatypeName
        // and DataTypeLength/Precision. DomainName holds the domain's display name, or is empty
        // when the type is not a domain.
        if (src instanceof ERAttribute) {
            ERAttribute attribute = (ERAttribute) src;
            SimpleERAttribute policy = (SimpleERAttribute) srcPolicy;

            destPolicy.addTaggedValue("NOT NULL", String.valueOf(attribute.isNotNull()));
            if (SimpleClassifier.isDomain(attribute.getType())) {
                destPolicy.addTaggedValue("DomainName",
                        getDisplayName((UModelElement) policy.getType()));
            }
            else {
                destPolicy.addTaggedValue("DomainName", "");
            }
            destPolicy.addTaggedValue("DatatypeName", policy.getERDatatype().getNameString());
            destPolicy.addTaggedValue("DataTypeLength/Precision",
                    policy.getLengthAndPrecision());
        }
        else if (src instanceof ERSubtypeRelationship) {
            ERSubtypeRelationship relationship = (ERSubtypeRelationship) src;

            // An empty DiscriminatorAttribute tag is still written when no discriminator attribute
            // is set.
            String discriminator = "";
            if (relationship.getDiscriminatorAttribute() != null) {
                discriminator = getDisplayName((UModelElement) relationship.
                        getDiscriminatorAttribute());
            }
            destPolicy.addTaggedValue("DiscriminatorAttribute", discriminator);
        }
        else if (src instanceof ERRelationship) {
            ERRelationship relationship = (ERRelationship) src;
            SimpleERRelationship policy = (SimpleERRelationship) srcPolicy;

            // The parent-to-child and child-to-parent verb phrases are the names of the parent and
            // child relationship ends.
            destPolicy.addTaggedValue("VerbPhrase(PtoC)",
                    relationship.getParentRelationshipEnd().getNameString());
            destPolicy.addTaggedValue("VerbPhrase(CtoP)",
                    relationship.getChildRelationshipEnd().getNameString());
            destPolicy.addTaggedValue("RequireParent", String.valueOf(policy.isParentNeeded()));
        }

        // copy the remaining tagged values, except the entity kind tag
        for (UTaggedValue taggedValue : (List<UTaggedValue>) src.getTaggedValue()) {
            if (taggedValue.getTag().getName().equals("jude.erentity.kind")) continue;

            destPolicy.addTaggedValue(taggedValue.getTag().getName(), taggedValue.getValue().
                    getBody());
        }
    }

    public void copyConstraints(UModelElement src, UModelElement dest) {
        // Only a conclusive subtype relationship gets the "complete" constraint; other elements
        // are left as they are.
        if (src instanceof ERSubtypeRelationship) {
            ERSubtypeRelationship rel = (ERSubtypeRelationship) src;
            SimpleModelElement policy = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(dest);
            if (rel.isConclusive()) {
                policy.addConstraint("complete");
            }
        }
    }

    public void ensureUniqueName(UModelElement element) {
        String name = element.getNameString();

        // The loop makes up to 100 attempts. An attempt passes when the owning namespace is well
        // formed and, for an association end, no sibling end shares the name. After 100 failures
        // the last rename stays unchecked.
        for (int i = 0; i < 100; i++) {
            try {
                UNamespace owner = element.getNamespace();
                if (owner != null) {
                    owner.ensureWellFormed();
                }
                if (element instanceof UAssociationEnd) {
                    checkDuplicateEndName((UAssociationEnd) element);
                }
                break;
            }
            catch (UMLSemanticsException ex) {
                // The suffix is built from the saved original name, so it replaces the previous
                // one rather than stacking. Example: "customer" becomes "customer_0", then
                // "customer_1".
                element.setNameString(name + "_" + i);
            }
        }
    }

    /**
     * Throws when another end of the same association has the same non-empty name; empty names
     * never clash.
     */
    private void checkDuplicateEndName(UAssociationEnd end) {
        Iterator i = end.getOwner().getAssociationEnds().iterator();
        while (i.hasNext()) {
            UAssociationEnd element = (UAssociationEnd) i.next();
            if (element != end && !element.getNameString().equals("") && element.getNameString().
                    equals(end.getNameString())) {
                throw new UMLSemanticsException();
            }
        }
    }

    public String getDisplayName(UModelElement item) {
        String alias = LanguageAliasUtil.getAlias3(item);
        // The alias is used only when qualifiedNames is set and the alias is non-empty; otherwise
        // the base class supplies the name.
        if (qualifiedNames && !alias.equals("")) {
            return alias;
        }
        else {
            return super.getDisplayName(item);
        }
    }

    //////////////////////////////////////////////////////////////////
    //// EREntity properties
    //////////////////////////////////////////////////////////////////
    public Collection getAttributeCandidates(UClassifier element) {
        // Primary keys come first, then the other attributes; an element that is not an entity
        // yields an empty list.
        Collection result = new ArrayList();
        if (element instanceof EREntity) {
            result.addAll(((EREntity) element).getPrimaryKeys());
            result.addAll(((EREntity) element).getNonPrimaryKeys());
        }
        return result;
    }

    public boolean isSimpleAttribute(UAttribute attribute) {
        // Only ER attributes that are not foreign keys count as simple; any other attribute
        // returns false.
        if (attribute instanceof ERAttribute) {
            ERAttribute erattribute = (ERAttribute) attribute;
            if (!erattribute.isForeignKey()) {
                return true;
            }
        }
        return false;
    }

    //Element Creation
    public UAttribute createAttribute(UClassifier owner, UClassifier type, String name) {
        return (new SimpleAttribute(entityStore)).createAttribute(owner, type, name);
    }

    public UClassifier getDataType(UAttribute attribute) {
        SimpleERAttribute erattribute = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(attribute);
        String type = erattribute.getERDatatype().getNameString();
        return toJavaType(type);
    }

    private UClassifier toJavaType(String type) {
        UClassifier umlDatatype = null;
        // The ER datatype name is matched exactly and case-sensitively. BIT, INT, CHAR, DOUBLE
        // PRECISION and FLOAT map to Java primitives. Any other name, e.g. VARCHAR, maps to the
        // String classifier in java::lang, found or created.
        if (type.equals("BIT")) {
            umlDatatype = JUPrimitive.BOOLEAN;
        }
        else if (type.equals("INT")) {
            umlDatatype = JUPrimitive.INT;
        }
        else if (type.equals("CHAR")) {
            umlDatatype = JUPrimitive.CHARACTER;
        }
        else if (type.equals("DOUBLE PRECISION")) {
            umlDatatype = JUPrimitive.DOUBLE;
        }
        else if (type.equals("FLOAT")) {
            umlDatatype = JUPrimitive.FLOAT;
        }
        else {
            umlDatatype = ElementUtil.findOrCreateClassifier("java::lang", "String");
        }

        return umlDatatype;
    }

    public void copyAttributeProperties(UAttribute src, UAttribute dest) {
        SimpleERAttribute srcPolicy = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(src);
        SimpleAttribute destPolicy = (SimpleAttribute) SimpleUmlUtil.getSimpleUml(dest);

        // A CHAR longer than one character keeps its character type but gets a multiplicity
        // holding one default-constructed range.
        if (isCharWithLength(src)) {
            UMultiplicity multiplicity = new UMultiplicity();
            multiplicity.addMultiplicityRange(new UMultiplicityRange());
            destPolicy.setMultiplicity(multiplicity);
        }
        // Every converted attribute becomes private and takes the ER default as its initial value.
        destPolicy.setVisibility(UVisibilityKind.PRIVATE);
        destPolicy.setInitialValue(srcPolicy.getDefault());
    }

    private boolean isCharWithLength(UAttribute attribute) {
        SimpleERAttribute erattribute = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(attribute);
        // The length is the text before any comma in the length/precision string. "10" and "10,2"
        // both give 10 and so true, while "1" gives false. An empty or non-numeric text gives
        // false through the caught NumberFormatException.
        if (erattribute.getERDatatype().getNameString().equals("CHAR")) {
            String parenthesis = erattribute.getLengthAndPrecision();
            String length = parenthesis;
            if (parenthesis.indexOf(",") != -1) {
                length = parenthesis.substring(0, parenthesis.indexOf(","));
            }
            try {
                int n = Integer.parseInt(length.trim());
                return n > 1;
            }
            catch (NumberFormatException ex) {
            }
        }
        return false;
    }

    //////////////////////////////////////////////////////////////////
    //// ERRelationship properties
    //////////////////////////////////////////////////////////////////
    //Element Creation
    public URelationship createGeneralization(UClassifier source, UClassifier target) {
        return (new SimpleGeneralization(entityStore)).createGeneralization(source, target);
    }

    public URelationship createAssociation(UClassifier source, UClassifier target) {
        return (new SimpleAssociation(entityStore)).createAssociation(new UClassifier[] {
                source, target
        });
    }

    public void copyAssociationEnds(UAssociation src, UAssociation dest) {
        // Associations that do not come from an ER relationship are left untouched.
        if (!(src instanceof ERRelationship)) {
            return;
        }

        ERRelationship relationship = (ERRelationship) src;

        // parent
        UAssociationEnd end1 = dest.getConnection(0);
        prepareEnd(end1);
        SimpleAssociationEnd destPolicy1 = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(end1);
        destPolicy1.setMultiplicity(getParentMultiplicity(relationship));
        if (relationship.isIdentifying()) {
            destPolicy1.setAggregation(UAggregationKind.COMPOSITE);
        }

        // child
        UAssociationEnd end2 = dest.getConnection(1);
        SimpleAssociationEnd destPolicy2 = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(end2);
        // The child end gets a role name only for many-to-many relationships, but its multiplicity
        // is set in every case.
        if (relationship.isMultiToMulti()) {
            prepareEnd(end2);
        }
        destPolicy2.setMultiplicity(getChildMultiplicity(relationship));
    }

    private void prepareEnd(UAssociationEnd end) {
        // The role name is the decapitalized type name, e.g. type "Order" gives "order". The name
        // is made unique before aliases 1 and 2 are copied from the type.
        end.setNameString(decapitalize(end.getType().getNameString()));
        ensureUniqueName(end);

        LanguageAliasUtil.setAlias1(end, LanguageAliasUtil.getAlias1(end.getType()));
        LanguageAliasUtil.setAlias2(end, LanguageAliasUtil.getAlias2(end.getType()));
    }

    private String decapitalize(String value) {
        // Null and single-character values come back unchanged.
        if (value == null || value.length() <= 1) {
            return value;
        }
        else {
            String first = value.substring(0, 1);
            // Lowercases the first occurrence of the first character, which is the character at
            // index 0, e.g. "Customer" becomes "customer".
            value = value.replaceFirst(first, first.toLowerCase());
            return value;
        }
    }

    private String getParentMultiplicity(ERRelationship relationship) {
        // Identifying gives "1", and non-identifying gives "1" when the parent is required and
        // "0..1" otherwise. Many-to-many gives "*", and any other kind leaves the empty string.
        String multiplicity = "";
        if (relationship.isIdentifying()) {
            multiplicity = "1";
        }
        else if (relationship.isNonIdentifying()) {
            if (((SimpleERRelationship) SimpleUmlUtil.getSimpleUml(relationship)).
                    isParentNeeded()) {
                multiplicity = "1";
            }
            else {
                multiplicity = "0..1";
            }
        }
        else if (relationship.isMultiToMulti()) {
            multiplicity = "*";
        }
        return multiplicity;
    }

    private String getChildMultiplicity(ERRelationship relationship) {
        // Many-to-many keeps "*"; other relationships take the child end's stored multiplicity
        // range text.
        String multiplicity = "*";
        if (!relationship.isMultiToMulti()) {
            multiplicity = ((SimpleERRelationshipEnd) SimpleUmlUtil.getSimpleUml(relationship.
                    getChildRelationshipEnd())).getMultiplicityRangeString();
        }
        return multiplicity;
    }

    //////////////////////////////////////////////////////////////////
    //// Presentation
    //////////////////////////////////////////////////////////////////
    //Element Creation
    public UDiagram createDiagram(String name) {
        // Created in targetNamespace and typed as "Class Diagram".
        UDiagram diagram = (new SimpleDiagram(entityStore)).createDiagram(targetNamespace);
        diagram.setNameString(name);
        diagram.setDiagramType("Class Diagram");
        return diagram;
    }

    public IClassifierPresentation createClassifierPresentation() {
        return new ClassifierPresentation();
    }

    public IBinaryRelationPresentation createGeneralizationPresentation() {
        return new GeneralizationPresentation();
    }

    public IBinaryRelationPresentation createAssociationPresentation() {
        return new AssociationPresentation();
    }

    public void copyPresentationSettings(IUPresentation src, IUPresentation dest) {
        // Only an ER entity presentation copied onto a classifier presentation gets extra
        // settings. These are the default classifier display, all attributes hidden at entity
        // level, and attribute type visibility from the type-and-length flag. The base settings
        // are applied afterwards in every case.
        if (src instanceof IEREntityPresentation && dest instanceof IClassifierPresentation) {
            IEREntityPresentation er = (IEREntityPresentation) src;
            IClassifierPresentation cls = (IClassifierPresentation) dest;
            ClassifierFactory.applyClassifierDisplay(cls);
            if (er.isEntityLevel()) {
                cls.setAllAttributeVisibility(false);
            }
            cls.setAttributeTypeVisibility(er.getTypeAndLengthVisibility());
        }
        super.copyPresentationSettings(src, dest);
    }
}
