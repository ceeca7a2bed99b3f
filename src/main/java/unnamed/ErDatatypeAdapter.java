/*
 * Presents a UClassifier as an IERDatatype. Length, precision and default length come from tagged
 * values looked up by tag name, and the description comes from the classifier's definition string.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import com.fenralia.jude.api.inf.model.IERDatatype;

import java.util.Iterator;
import java.util.List;

public class ErDatatypeAdapter extends NamedElementAdapter implements IERDatatype {

    private UClassifier classifier;

    public ErDatatypeAdapter(UClassifier classifier) {
        super(classifier);
        this.classifier = classifier;
    }

    public String getLengthConstraint() {
        return findTaggedValue("jude.datatype.length");
    }

    public String getPrecisionConstraint() {
        return findTaggedValue("jude.datatype.precision");
    }

    public String getDefaultLengthPrecision() {
        return findTaggedValue("jude.datatype.defaultLength");
    }

    public String getDescription() {
        return classifier.getDefinitionString();
    }

    /**
     * Linear search in which the first tag with a matching name wins. When no tag matches it
     * returns "", so a missing tag reads the same as an empty value.
     */
    private String findTaggedValue(String tagName) {
        List tagValues = classifier.getTaggedValue();
        for (Iterator it = tagValues.iterator(); it.hasNext();) {
            UTaggedValue tag = (UTaggedValue) it.next();
            // Calling equals on the argument means a tag whose name is null simply does not match.
            if (tagName.equals(tag.getTag().getName())) {
                return tag.getValue().getBody();
            }
        }
        return "";
    }

}
