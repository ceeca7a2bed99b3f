package unnamed;

import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

/**
 * One end of the association that AssociationCommand builds. Its value is the multiplicity it
 * holds for the opposite end, so each end is given the opposite end's value.
 */
public class AssociationEndInfo {

    /** The multiplicity of the opposite end ("0..*"), or null for none. */
    public String value;

    /**
     * Sets the end's multiplicity; null leaves it as it is.
     */
    public void applyTo(SimpleAssociationEnd end, String multiplicity) {
        // The value field is not read here; the multiplicity comes only from the argument.
        if (multiplicity != null) {
            end.setMultiplicity(multiplicity);
        }
    }
}
