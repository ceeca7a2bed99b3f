package JP.co.obnevio.caddies.jomt.rtf;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes the RTF element that writes a model element into the document, and keeps the elements
 * that the page header of the document refers to.
 */
public class RTFElementFactory {

    /** The elements named in the page header, in the order they were set up. */
    private static Set referenceElements = new LinkedHashSet();

    /**
     * @param element a package, a classifier or a diagram
     * @param parent the element whose section holds this one, or null for a section of its own
     * @return the RTF element, or null for an element that the document does not show
     */
    public static RTFBasicElement getRTFElement(UModelElement element, RTFBasicElement parent) {
        // writeInfos skips the null returned for any other kind of element.
        if (element instanceof UPackage || element instanceof UClassifier
            || element instanceof UDiagram) {
            return new RTFBasicElement(element, parent);
        }
        return null;
    }

    static void addReferenceElement(UModelElement element) {
        // The set is static and shared by every export; a duplicate is kept once, at its first
        // position.
        referenceElements.add(element);
    }

    /**
     * @return the elements named in the page header
     */
    public static List getReferenceElements() {
        // A copy in set order, so callers cannot change the set.
        return new ArrayList(referenceElements);
    }

    /**
     * Forgets the header's elements of the previous export.
     */
    public static void clearReferenceElements() {
        // Call this before setting up the elements of a new export, or the previous export's names
        // stay in the header.
        referenceElements.clear();
    }
}
