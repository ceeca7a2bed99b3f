package JP.co.obnevio.caddies.jomt.rtf;

import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.io.IOException;
import java.util.List;

import unnamed.ModelLabels;

/**
 * One model element in the RTF document: a package with its diagrams (as pictures) and its
 * classes and interfaces, a classifier with its attributes and operations, or a diagram.
 */
public class RTFBasicElement {

    private UModelElement element;

    private RTFBasicElement parent;

    /**
     * parent is null for a section of its own.
     */
    public RTFBasicElement(UModelElement element, RTFBasicElement parent) {
        this.element = element;
        this.parent = parent;
    }

    public UModelElement getElement() {
        return element;
    }

    /**
     * Makes this element one of those the page header of the document names.
     */
    public void setUpReferenceElement() {
        // The set keeps insertion order, so adding an element twice keeps its first position.
        RTFElementFactory.addReferenceElement(element);
    }

    /**
     * 1 for a section of its own, one deeper for each enclosing element.
     */
    public int getLevel() {
        // For example, a package is 1, a class in it 2, and the class's "Attributes" heading 3.
        return parent == null ? 1 : parent.getLevel() + 1;
    }

    /**
     * Writes the element's section, and those of the elements it holds.
     */
    public void write(RTFWriter writer) throws IOException, CancelException {
        // Keep the UPackage test first: writePackage filters packages out of its classifiers, so a
        // package may also pass the UClassifier test. Other kinds of element write nothing.
        if (element instanceof UPackage) {
            writePackage(writer);
        } else if (element instanceof UClassifier) {
            writeClassifier(writer);
        } else if (element instanceof UDiagram) {
            writer.writeHeading(getLevel(), element.getNameString());
            writer.writeDiagram((UDiagram) element);
        }
    }

    private void writePackage(RTFWriter writer) throws IOException, CancelException {
        String kind = ModelLabels.getObjectLabel(element, false);
        writer.writeHeading(getLevel(), kind + " " + element.getNameString());
        writer.writeParagraph(element.getDefinitionString());
        List owned = ((UNamespace) element).getAllOwnedElements();
        // the diagrams first, then the classes; nested packages are chosen on their own
        for (int i = 0; i < owned.size(); i++) {
            // Two passes so that every diagram picture comes before any class section, whatever
            // order the owned elements are in.
            if (owned.get(i) instanceof UDiagram) {
                new RTFBasicElement((UModelElement) owned.get(i), this).write(writer);
            }
        }
        for (int i = 0; i < owned.size(); i++) {
            Object each = owned.get(i);
            // Nested packages are left out here; they appear only if they are chosen for the
            // export themselves.
            if (each instanceof UClassifier && !(each instanceof UPackage)) {
                new RTFBasicElement((UModelElement) each, this).write(writer);
            }
        }
    }

    private void writeClassifier(RTFWriter writer) throws IOException {
        UClassifier classifier = (UClassifier) element;
        String kind = ModelLabels.getObjectLabel(classifier, false);
        writer.writeHeading(getLevel(), kind + " " + classifier.getNameString());
        writer.writeParagraph(classifier.getDefinitionString());

        List attributes = classifier.getStructuralFeatures();
        if (!attributes.isEmpty()) {
            writer.writeHeading(getLevel() + 1, "Attributes");
            for (int i = 0; i < attributes.size(); i++) {
                UStructuralFeature attribute = (UStructuralFeature) attributes.get(i);
                StringBuffer sb = new StringBuffer();
                sb.append(visibility(attribute)).append(attribute.getNameString());
                sb.append(" : ").append(typeName(attribute.getType()));
                // Only a UAttribute has an initial value; for example "+ count : int = 0", or "+
                // count : int" without one.
                String initial = attribute instanceof UAttribute
                    ? initialValue((UAttribute) attribute) : "";
                if (initial.length() > 0) {
                    sb.append(" = ").append(initial);
                }
                writer.writeListItem(sb.toString(), attribute.getDefinitionString());
            }
        }

        List operations = classifier.getBehavioralFeatures();
        if (!operations.isEmpty()) {
            writer.writeHeading(getLevel() + 1, "Operations");
            for (int i = 0; i < operations.size(); i++) {
                // Other behavioural features are skipped, yet the Operations heading is still
                // written if the list is not empty.
                if (!(operations.get(i) instanceof UOperation)) {
                    continue;
                }
                UOperation operation = (UOperation) operations.get(i);
                StringBuffer sb = new StringBuffer();
                sb.append(visibility(operation)).append(operation.getNameString()).append("(");
                // An operation with no return parameter (a constructor) has no return type.
                String returnType = null;
                // The return parameter may sit anywhere in the list, so the comma depends on what
                // has been written, not on j. For example "+ add(a : int, b : int) : int". With
                // several return parameters the last one wins.
                boolean first = true;
                List parameters = operation.getParameters();
                for (int j = 0; j < parameters.size(); j++) {
                    UParameter parameter = (UParameter) parameters.get(j);
                    if (UParameterDirectionKind.RETURN.equals(parameter.getKind())) {
                        returnType = typeName(parameter.getType());
                        continue;
                    }
                    if (!first) {
                        sb.append(", ");
                    }
                    sb.append(parameter.getNameString()).append(" : ").append(typeName(parameter.getType()));
                    first = false;
                }
                sb.append(")");
                if (returnType != null) {
                    sb.append(" : ").append(returnType);
                }
                writer.writeListItem(sb.toString(), operation.getDefinitionString());
            }
        }
    }

    private static String visibility(UFeature feature) {
        UVisibilityKind kind = feature.getVisibility();
        if (UVisibilityKind.PUBLIC.equals(kind)) {
            return "+ ";
        } else if (UVisibilityKind.PROTECTED.equals(kind)) {
            return "# ";
        } else if (UVisibilityKind.PRIVATE.equals(kind)) {
            return "- ";
        } else if (UVisibilityKind.PACKAGE.equals(kind)) {
            return "~ ";
        }
        // A null or other visibility gives no prefix.
        return "";
    }

    private static String initialValue(UAttribute attribute) {
        UExpression value = attribute.getInitialValue();
        // A missing link anywhere in the chain gives an empty value, so no " = " is written.
        if (value == null || value.getBody() == null || value.getBody().getBody() == null) {
            return "";
        }
        return value.getBody().getBody();
    }

    private static String typeName(UClassifier type) {
        // An untyped feature shows an empty type, as in "name : ".
        return type == null ? "" : type.getNameString();
    }
}
