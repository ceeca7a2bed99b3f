package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.io.Serializable;

import unnamed.ColorParser;

/**
 * Fixed set of interaction operators of a combined fragment, told apart by label. The
 * constructor is private, so only the constants below exist.
 */
public final class UInteractionOperator implements Serializable, Cloneable {

    /**
     * Deserializing creates new instances rather than the constants below, so compare operators
     * with equals, not ==.
     */
    public static final long serialVersionUID = 4471562317923164608L;

    /**
     * False means the fragment may hold several operands; alt, par, seq and strict are the only
     * such operators.
     */
    public static final UInteractionOperator ALT
        = new UInteractionOperator("alt", false);
    public static final UInteractionOperator ASSERT
        = new UInteractionOperator("assert", true);
    public static final UInteractionOperator BREAK
        = new UInteractionOperator("break", true);
    public static final UInteractionOperator CONSIDER
        = new UInteractionOperator("consider", true);
    public static final UInteractionOperator CRITICAL
        = new UInteractionOperator("critical", true);
    public static final UInteractionOperator IGNORE
        = new UInteractionOperator("ignore", true);
    public static final UInteractionOperator LOOP
        = new UInteractionOperator("loop", true);
    public static final UInteractionOperator NEG
        = new UInteractionOperator("neg", true);
    public static final UInteractionOperator OPT
        = new UInteractionOperator("opt", true);
    public static final UInteractionOperator PAR
        = new UInteractionOperator("par", false);
    public static final UInteractionOperator SEQ
        = new UInteractionOperator("seq", false);
    public static final UInteractionOperator STRICT
        = new UInteractionOperator("strict", false);

    private String label;

    /**
     * True for the operators that take a single operand.
     */
    private boolean particular;

    private UInteractionOperator(String label, boolean particular) {
        this.label = label;
        this.particular = particular;
    }

    /**
     * Operators such as opt, loop or break take exactly one operand; alt, par, seq and strict take
     * several.
     *
     * @return true when a fragment with this operator may hold only one operand
     */
    public boolean isParticularOperator() {
        return particular;
    }

    public String toString() {
        return label;
    }

    /**
     * Equal when the other object has the same class and the same label; never equal to null.
     */
    public boolean equals(Object obj) {
        // Two operators of the same class match when their labels match. A deserialized copy
        // therefore equals its constant.
        if (obj != null && ColorParser.classOf(this).equals(ColorParser.classOf(obj)) &&
            label != null) {
            // For an object of this class, toString returns its label.
            return label.equals(obj.toString());
        } else {
            return false;
        }
    }

    public Object clone() {
        UInteractionOperator ln = null;
        try {
            ln = (UInteractionOperator) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because this class implements Cloneable.
            throw new InternalError();
        }
        // These fields already hold the copied values after super.clone; the assignments only
        // restate them.
        ln.label = label;
        ln.particular = particular;
        return ln;
    }
}
