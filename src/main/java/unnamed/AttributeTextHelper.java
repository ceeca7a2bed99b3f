/*
 * Builds the text cells that describe an ER entity's attributes, one String array per attribute.
 * The public row methods take either all structural features or only the primary keys from the
 * entity behind a presentation and pass them to buildRows. buildRows skips anything that is not an
 * ERAttribute and turns each remaining attribute into a row through the marker, type, length and
 * default helpers. When an attribute's type is a domain, the type text and the length text come
 * from the domain rather than from the attribute.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.util.ArrayList;
import java.util.List;

public class AttributeTextHelper extends PresentationUtils {

    /**
     * Yields "(FK)" for a foreign-key attribute and an empty string otherwise, so the cell is
     * never null.
     */
    private static String foreignKeyMarker(ERAttribute attribute) {
        String text = "";
        if (attribute.isForeignKey()) {
            text = "(FK)";
        }
        return text;
    }

    /**
     * Yields "{NOT NULL}" when the attribute is marked not null, otherwise an empty string.
     */
    private static String notNullMarker(ERAttribute attribute) {
        if (attribute.isNotNull()) {
            return "{NOT NULL}";
        }
        return "";
    }

    /**
     * Reads the default through the attribute's SimpleERAttribute wrapper; the cast assumes
     * SimpleUmlUtil returns that wrapper type for an ERAttribute.
     */
    private static String getDefaultValue(ERAttribute attribute) {
        SimpleERAttribute simpleERAttribute = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(attribute);
        return simpleERAttribute.getDefault();
    }

    /**
     * A domain-typed property takes its length and precision from the domain; any other property
     * uses its own value only when it is non-null and non-empty.
     */
    private static String lengthPrecisionText(UProperty property) {
        String text = "";
        UClassifier type = property.getType();
        if (SimpleClassifier.isDomain(type)) {
            text = ((SimpleClassifier) SimpleUmlUtil.getSimpleUml(type)).getERDomainLengthAndPrecision();
        } else {
            SimpleERAttribute simpleERAttribute = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(property);
            if (simpleERAttribute.getLengthAndPrecision() != null
                    && (!simpleERAttribute.getLengthAndPrecision().equals(""))) {
                text = simpleERAttribute.getLengthAndPrecision();
            }
        }

        String lengthPrecision = "";
        // The domain branch can leave text null, so both null and empty collapse to "" here; a
        // value such as "10,2" becomes "(10,2)".
        if (text != null && !text.equals("")) {
            lengthPrecision = "(" + text + ")";
        }
        return lengthPrecision;
    }

    /**
     * The display name depends on the diagram, so the presentation's diagram is cast to UERDiagram
     * to look up the name.
     */
    public static String attributeLabel(IEREntityPresentation entityPresentation, ERAttribute attribute) {
        return LanguageAliasUtil.getDisplayName(attribute, (UERDiagram) entityPresentation.getDiagram());
    }

    /**
     * Cell order is name, an empty second cell, type, length/precision, default, NOT NULL marker,
     * FK marker; the array has eight slots but only the first seven are assigned.
     */
    private static String[] attributeRowCells(EREntityPresentation entityPresentation, ERAttribute attribute) {
        String[] elements = new String[8];
        elements[0] = attributeLabel(entityPresentation, attribute);
        elements[1] = "";
        elements[2] = attributeTypeText(attribute);
        elements[3] = lengthPrecisionText(attribute);
        elements[4] = getDefaultValue(attribute);
        elements[5] = notNullMarker(attribute);
        elements[6] = foreignKeyMarker(attribute);
        return elements;
    }

    /**
     * Starts from the type expression built from type and multiplicity; for a domain type that
     * carries a datatype tagged value, that value's body replaces it.
     */
    private static String attributeTypeText(ERAttribute attribute) {
        String typeExpression = TypeExpression.getExpression(attribute.getType(), attribute.getMultiplicity());
        UClassifier type = attribute.getType();
        if (SimpleClassifier.isDomain(type)) {
            UTaggedValue domainType = SimpleModelElement.getTaggedValue(type, "jude.domain.datatype");
            if (domainType != null) {
                typeExpression = domainType.getValue().getBody();
            }
        }
        return typeExpression;
    }

    /**
     * Rows cover every structural feature of the entity behind the presentation, in list order.
     */
    public static List structuralFeatureRows(EREntityPresentation entityPresentation) {
        List result = new ArrayList();
        List attributes = ((EREntity) entityPresentation.getModel()).getStructuralFeatures();
        result = buildRows(entityPresentation, attributes);
        return result;
    }

    /**
     * Rows cover only the entity's primary keys, built the same way as the structural-feature
     * rows.
     */
    public static List primaryKeyRows(EREntityPresentation entityPresentation) {
        List result = new ArrayList();
        List primaryKeys = ((EREntity) entityPresentation.getModel()).getPrimaryKeys();
        result = buildRows(entityPresentation, primaryKeys);

        return result;
    }

    /**
     * Entries that are not ERAttribute are skipped, so the result can be shorter than the input
     * list; an empty list yields an empty result.
     */
    private static List buildRows(EREntityPresentation entityPresentation, List erAttributes) {
        List list = new ArrayList();
        for (int i = 0; i < erAttributes.size(); ++i) {
            if (!(erAttributes.get(i) instanceof ERAttribute)) {
                continue;
            }

            ERAttribute erAttribute = (ERAttribute) erAttributes.get(i);
            String attributeText[] = attributeRowCells(entityPresentation, erAttribute);
            list.add(attributeText);
        }

        return list;
    }

}
