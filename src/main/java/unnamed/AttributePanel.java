package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/**
 * Attribute tab of a classifier. The rows follow the classifier's structural features, so a row
 * index is also an index into getStructuralFeatures().
 */
public class AttributePanel extends AttributeListPanel {

    public List getAttributeList() {
        // Returns null, not an empty list, when the current element is not a classifier.
        if (!(modelElement instanceof UClassifier)) {
            return null;
        }
        return ((UClassifier) modelElement).getStructuralFeatures();
    }
}
