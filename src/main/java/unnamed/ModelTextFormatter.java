/*
 * Turns UML operations, properties and attributes into positional lists or string arrays and
 * renders those as display text. describeOperation builds an 11-entry list: visibility,
 * stereotype, return type, name, scope, abstract flag, constraint, type/name pairs, then the
 * qualified return type, name and pairs. formatOperation and the parameter formatters read that
 * list back by index. describeAttributes gathers one 14-slot array per attribute through
 * describeAttribute and fillProperty. It adds primary-key markers, inherited keys and tag text
 * when the matching VersionUtil feature is on. formatAttribute renders the first eight slots, so
 * these index positions are the contract between the describe and format methods.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModelTextFormatter extends PresentationUtils {

    public static List describeOperation(UOperation op) {
        String vis = visibilitySymbol(op.getVisibility());
        String stereo = stereotypeText(op.getStereotypes());
        // Classifier-scoped operations are labeled "Classifier" and all other scopes "Instance".
        String scope = (op.getOwnerScope().equals(UScopeKind.CLASSIFIER)) ? "Classifier" : "Instance";
        String flags = null;
        String constraint = constraintText(op.getConstraints());

        List result = new ArrayList();
        result.add(vis);
        result.add(stereo);
        result.add(getReturnType(op));
        result.add(op.getNameString());
        result.add(scope);
        result.add(Boolean.valueOf(op.isAbstract()));
        result.add(constraint);
        // Entry 7 is a flat list that alternates type and name and leaves out the return
        // parameter.
        result.add(getParameterPairs(op));

        // entries 8 to 10 mirror entries 2, 3 and 7 when qualified names are off
        if (VersionUtil.isMultiLanguageAvailable()) {
            result.add(getQualifiedReturnType(op));
            result.add(LanguageAliasUtil.formatName(op));
            result.add(getQualifiedParameterTypes(op));
        }
        else {
            result.add(result.get(2));
            result.add(result.get(3));
            result.add(result.get(7));
        }

        return result;
    }

    /**
     * Returns the type expression of the first parameter whose kind is RETURN. An operation with
     * no such parameter gives "", which formatOperation takes as no return type. Every parameter
     * is cast to JUParameter.
     */
    public static String getReturnType(UOperation operation) {
        List param = operation.getParameters();
        for (int i = 0; i < param.size(); i++) {
            JUParameter par = (JUParameter) param.get(i);
            if (par.getKind().equals(UParameterDirectionKind.RETURN)) {
                return TypeExpression.getExpression(par.getType(),
                                                    par.getMultiplicity());
            }
        }
        return "";
    }

    /**
     * Same search as getReturnType, but the type text comes from LanguageAliasUtil instead of
     * TypeExpression.
     */
    private static String getQualifiedReturnType(UOperation operation) {
        List param = operation.getParameters();
        for (int i = 0; i < param.size(); i++) {
            JUParameter par = (JUParameter) param.get(i);
            if (par.getKind().equals(UParameterDirectionKind.RETURN)) {
                return LanguageAliasUtil.getTypeExpression(par.getType(),
                    par.getMultiplicity());
            }
        }
        return "";
    }

    /**
     * For op(a, b) with a of type int and b of type String, the result is ["int", "a", "String",
     * "b"], using the type text that TypeExpression produces.
     */
    private static List getParameterPairs(UOperation op) {
        List result = new ArrayList();
        List np = op.getParameters();
        for (int j = 0; j < np.size(); j++) {
            JUParameter par = (JUParameter) np.get(j);
            if (!par.getKind().equals(UParameterDirectionKind.RETURN)) {
                String type = TypeExpression.getExpression(par.getType(),
                    par.getMultiplicity());
                String name = par.getNameString();
                result.add(type);
                result.add(name);
            }
        }
        return result;
    }

    /**
     * Builds the same type/name layout as getParameterPairs, but takes both the type and the name
     * from LanguageAliasUtil.
     */
    private static List getQualifiedParameterTypes(UOperation operation) {
        List result = new ArrayList();
        List np = operation.getParameters();
        for (int j = 0; j < np.size(); j++) {
            JUParameter par = (JUParameter) np.get(j);
            if (!par.getKind().equals(UParameterDirectionKind.RETURN)) {
                String type = LanguageAliasUtil.getTypeExpression(par.getType(),
                    par.getMultiplicity());
                String name = LanguageAliasUtil.formatName(par);
                result.add(type);
                result.add(name);
            }
        }
        return result;
    }

    /**
     * Example: with entries "+", "", "int", "size", …, an empty constraint and no pairs, the
     * result is "+ size() : int". The stereotype and the constraint are trimmed and left out when
     * blank. Entries 1 and 6 must be non-null strings because both are trimmed.
     */
    public static String formatOperation(List infos) {
        StringBuffer buf = new StringBuffer();

        buf.append(infos.get(0));
        buf.append(" ");

        String stereo = ((String) infos.get(1)).trim();
        if (stereo.length() > 0) {
            buf.append(stereo);
            buf.append(" ");
        }

        buf.append(infos.get(3));
        buf.append("(");
        buf.append(formatParameters(infos));
        buf.append(")");

        String returnType = (String) infos.get(2);
        if (!returnType.equals("")) {
            buf.append(" : ");
            buf.append(returnType);
        }

        String constraint = ((String) infos.get(6)).trim();
        if (!constraint.equals("")) {
            buf.append(" " + constraint);
        }

        return buf.toString();
    }

    public static String formatParameters(List info) {
        return formatParameterList(info, true);
    }

    /**
     * Index 7 holds the plain pairs; formatTypedList reads index 10, which holds the qualified
     * pairs.
     */
    public static String formatParameterList(List info, boolean showName) {
        return formatPairs(7, info, showName);
    }

    public static String formatTypedList(List info, boolean showName) {
        return formatPairs(10, info, showName);
    }

    // the list at index holds the type at even and the name at odd positions
    private static String formatPairs(int index, List info, boolean showName) {

        StringBuffer example = new StringBuffer();
        List pairs = (List) info.get(index);
        // The name is written first, and its type follows only when showName is true. For
        // ["int","a","String","b"], true gives "a : int, b : String" and false gives "a, b". A
        // comma goes only between pairs because of the i + 2 check.
        for (int i = 0; i < pairs.size(); i += 2) {

            example.append(pairs.get(i + 1));
            if (showName) {
                example.append(" : ");
                example.append(pairs.get(i));
            }
            if ((i + 2) < pairs.size()) {
                example.append(", ");
            }
        }

        return example.toString();
    }

    /**
     * Eight slots are filled by fillProperty. Slot 7 stays null when the property has no
     * constraints, which formatAttribute checks for.
     */
    public static String[] describeProperty(UProperty property) {
        String[] info = new String[8];
        fillProperty(property, info);
        return info;
    }

    private static void fillProperty(UProperty property, String[] info) {

        info[1] = stereotypeText(property.getStereotypes());

        // Attributes get their visibility symbol; any other property gets "" for visibility. If
        // such a property has an undefined type, its type is shown as "UnknownType" followed by
        // one bracketed range string per multiplicity range.
        if (property instanceof UAttribute) {

            info[0] = visibilitySymbol(property.getVisibility());
            info[2] = TypeExpression.getExpression(property.getType(),
                                                   property.getMultiplicity());
        }
        else {
            info[0] = "";
            SimpleProperty prop = (SimpleProperty) SimpleUmlUtil
                .getSimpleUml(property);
            if (!prop.isTypeUndefined()) {
                info[2] = TypeExpression.getExpression(property.getType(),
                                                       property
                                                       .getMultiplicity());
            }
            else {
                String sMulti = "";
                for (UMultiplicityRange range : (List<UMultiplicityRange>) property
                        .getMultiplicity().getMultiplicityRanges()) {
                    sMulti += "[" + UMultiplicityRange.toRangeString(range) + "]";
                }
                info[2] = "UnknownType" + sMulti;
            }
        }


        info[3] = property.getName().getName();


        info[4] = (property.getOwnerScope().equals(UScopeKind.CLASSIFIER)) ?
            "Classifier" : "Instance";


        info[5] = property.getInitialValue().getBody().getBody();

        if (SimpleModelElement.isDerivedElement(property)) {
            // Slot 6 holds "/ " for a derived element and "" otherwise.
            info[6] = "/ ";
        }
        else {
            info[6] = "";
        }


        if (!property.getConstraints().isEmpty()) {
            info[7] = constraintText(property.getConstraints());
        }
    }

    /**
     * Slots 0 to 7 come from fillProperty. Slot 8 holds the owning namespace's name for inherited
     * attributes, and slot 13 holds the same name. Slot 9 is "PK" for keys, slot 10 holds the tag
     * text, and slots 11 and 12 hold the qualified type and name. Slots 8, 9 and 13 stay null when
     * the attribute is not inherited or not a key.
     */
    private static String[] describeAttribute(UAttribute attr,
                                           boolean pk,
                                           boolean inherited) {
        String[] info = new String[14];
        fillProperty(attr, info);

        if (inherited) {
            // Slot 13 receives the same namespace name as slot 8 in either branch.
            if (VersionUtil.isMultiLanguageAvailable()) {
                info[8] = attr.getNamespace().getNameString();
                info[13] = attr.getNamespace().getNameString();
            }
            else {
                info[8] = attr.getNamespace().getNameString();
                info[13] = info[8];
            }
        }

        if (pk) {
            info[9] = "PK";
        }

        info[10] = "";
        // Tag text is shown only when the feature is available, the attribute has tagged values
        // and isPropertyVisible allows it; otherwise slot 10 stays "".
        if (VersionUtil.isSpecifiedTaggedValueAvailable()) {
            List values = attr.getTaggedValue();

            if ((values != null) && !values.isEmpty()) {
                if (isPropertyVisible(values)) {
                    info[10] = formatTags(values);
                }
            }
        }

        if (VersionUtil.isMultiLanguageAvailable()) {
            info[11] = LanguageAliasUtil.getTypeExpression(attr.getType(),
                attr.getMultiplicity());
            info[12] = LanguageAliasUtil.formatName(attr);
        }
        else {
            // Without multi-language support, the qualified slots repeat the plain type (slot 2)
            // and the plain name (slot 3).
            info[11] = info[2];
            info[12] = info[3];
        }

        return info;
    }

    /**
     * Example: "-", "", "int", "count", with initial value "0" and no constraint, gives "- count :
     * int = 0". The scope in slot 4 and the derived marker in slot 6 are not part of this text.
     */
    public static String formatAttribute(String[] attribute) {
        StringBuffer buf = new StringBuffer();

        buf.append(attribute[0]);
        buf.append(" ");

        String stereo = attribute[1].trim();
        if (stereo.length() > 0) {
            buf.append(stereo);
            buf.append(" ");
        }

        buf.append(attribute[3]);
        buf.append(" : ");


        buf.append(attribute[2]);

        if (attribute[5] != null && !attribute[5].equals("")) {
            buf.append(" = " + attribute[5]);
        }

        if (attribute[7] != null) {
            buf.append(" " + attribute[7]);
        }

        return buf.toString();
    }

    /**
     * Only UAttribute features that the presentation shows are included, in declaration order.
     * Each one is flagged as a key when ER support is on and the attribute appears in the
     * primary-key list.
     */
    public static List describeAttributes(IClassifierPresentation classifier) {
        List result = new ArrayList();


        List attributes = ((UClassifier) classifier.getModel())
            .getStructuralFeatures();

        boolean isEr = VersionUtil.isPrimaryKeyAvailable();
        List pkAttrs = null;
        if (isEr) {
            pkAttrs = getPrimaryKeyAttributes(classifier);
        }

        for (int i = 0; i < attributes.size(); i++) {
            if (!(attributes.get(i) instanceof UAttribute)) {
                continue;
            }

            UAttribute attr = (UAttribute) attributes.get(i);
            boolean inherited = false;

            if (classifier.isFeatureVisible(attr)) {
                if (isEr && pkAttrs.contains(attr)) {
                    result.add(describeAttribute(attr, true, inherited));
                }
                else {
                    result.add(describeAttribute(attr, false, inherited));
                }
            }
        }

        // primary keys declared in supertypes are appended as inherited entries
        if (isEr
            && ((ClassifierPresentation) classifier).getPrimaryKeyVisibility()) {
            // Keys already among the classifier's own features are skipped, so a key is not listed
            // twice. Keys found only on a supertype are appended as inherited and carry that
            // supertype's name in slot 8.
            for (int i = 0; i < pkAttrs.size(); i++) {
                UAttribute pkAttr = (UAttribute) pkAttrs.get(i);
                boolean inherited = true;
                if (attributes.contains(pkAttr)) {
                    continue;
                }
                result.add(describeAttribute(pkAttr, true, inherited));
            }
        }
        return result;
    }

    /**
     * Returns false as soon as it finds a tagged value whose body is "true", whose tag name
     * contains ".property" and whose name the configuration maps to "true". Returns true in every
     * other case. Example: tag x.property=true together with the setting x.property=true hides the
     * tags.
     */
    private static boolean isPropertyVisible(List tagValues) {
        ConfigProperties config = ResourceManager.getInstance();

        for (int i = 0; i < tagValues.size(); i++) {

            UTaggedValue tagValue = (UTaggedValue) tagValues.get(i);

            if (!tagValue.getValue().getBody().equals("true")) {
                continue;
            }

            String tagName = tagValue.getTag().getName();
            if (tagName.indexOf(".property")!=-1) {
                String showProp = config.getString(tagName);

                if ((showProp != null) && showProp.equals("true")) {
                    return false;
                }
                continue;
            }
        }
        return true;
    }

    /**
     * Only specified tags are written. Each is written as tag=value and followed by a comma, or by
     * "}" when it is the last item in the list. The opening "{" is added only if something was
     * written, so two specified tags a=1 and b=2 give "{a=1,b=2}", and none give "".
     */
    private static String formatTags(List values) {

        String result = "";

        for (int i = 0; i < values.size(); i++) {

            UTaggedValue tagValue = (UTaggedValue) values.get(i);
            if (!TaggedValueUtil.isSpecifiedTag(tagValue)) {
                continue;
            }

            String tag = tagValue.getTag().getName();
            String value = tagValue.getValue().getBody();

            result += tag + "=" + value;

            if (i == (values.size() - 1)) {
                result += "}";
            }
            else {
                result += ",";
            }
        }

        if (result.length() != 0) {
            result = "{" + result;
        }
        return result;
    }

    /**
     * Reads the classifier's "primarykey" tagged value, splits it on commas into attribute ids,
     * and resolves each id against the classifier and all its supertypes. Ids that match nothing
     * are dropped. A missing tag or a null body gives an empty list, and the result follows the
     * order of the ids in the tag.
     */
    private static List getPrimaryKeyAttributes(IClassifierPresentation classifier) {
        List result = new ArrayList();
        UModelElement c = classifier.getModel();
        UTaggedValue tag = SimpleModelElement.getTaggedValue(c, "primarykey");
        if (tag != null) {
             String primaryKeyNames = tag.getValue().getBody();
             String[] primaryKeys = null;
             if (primaryKeyNames!=null) {
                 primaryKeys =
                     ColorParser.splitTokens(primaryKeyNames, ",");
             }
             if ( primaryKeys == null) {
                 return result;
             }
             if (primaryKeys.length > 0) {
                 List families = new ArrayList();
                 // The classifier is searched before its supertypes, so its own attribute wins
                 // when a supertype has one with the same id.
                 families.add(c);
                 collectSupertypes((UClassifier) c, families);
                 for (int ipk = 0; ipk < primaryKeys.length; ipk++) {
                     UAttribute attr =
                         findAttributeById(primaryKeys[ipk], families);
                     if (attr != null) {
                         result.add(attr);
                     }
                 }
             }
        }
        return result;
    }

    /**
     * Returns the first UAttribute with a matching id, searching the families in list order and
     * each one's features in order; returns null when nothing matches.
     */
    private static UAttribute findAttributeById(String id, List families) {
        Iterator it = families.iterator();
        while (it.hasNext()) {
            UClassifier fam = (UClassifier) it.next();
            List attrs = fam.getStructuralFeatures();
            for (Iterator itattr = attrs.iterator(); itattr.hasNext(); ) {
                Object feature = itattr.next();
                if (!(feature instanceof UAttribute)) {
                    continue;
                }
                UAttribute attr = (UAttribute) feature;
                if (attr.getId().equals(id)) {
                    return attr;
                }
            }
        }
        return null;
    }

    /**
     * Walks the generalizations depth first. The contains check keeps a supertype reachable along
     * two paths from being added twice and stops the walk on cyclic hierarchies.
     */
    private static void collectSupertypes(UClassifier c, List families) {
        List gens = c.getGeneralizations();
        Iterator it = gens.iterator();
        while (it.hasNext()) {
            UGeneralization gen = (UGeneralization) it.next();
            UGeneralizableElement ge = gen.getSupertype();
            if (ge instanceof UClassifier) {
                if (!families.contains(ge)) {
                    families.add(ge);
                    collectSupertypes((UClassifier) ge, families);
                }
            }
        }
    }

}
