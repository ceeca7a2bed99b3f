/*
 * Draws a junction pseudostate. It accepts only models that are UPseudostate of kind JUNCTION and
 * that also pass the parent check. Setting either dimension sets both, so the shape stays square,
 * with a minimum of 10 and a default and initial size of 15.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

public class JunctionPointPresentation extends PseudoStatePresentation implements IJunctionPointPresentation {

    public static final long serialVersionUID = 1979677115032208454L;

    @Override
    public boolean isValidModel(final UModelElement obj) {
        boolean ok = false;
        // ok starts false, so the junction test alone decides, and super is consulted only when it
        // passes.
        ok = ok || ( ( obj instanceof UPseudostate ) && ( (UPseudostate)obj ).getKind().equals(
                UPseudostateKind.JUNCTION ) );
        ok = ok && super.isValidModel( obj );
        return ok;
    }

    @Override
    public void setWidth(final double width) {
        // Example: setWidth(12) gives a 12 by 12 shape.
        super.setWidth( width );
        super.setHeight( width );
    }

    @Override
    public void setHeight(final double height) {
        super.setWidth( height );
        super.setHeight( height );
    }

    @Override
    public double getMinWidth() {
        return 10;
    }

    @Override
    public double getMinHeight() {
        return getMinWidth();
    }

    @Override
    public double getDefaultWidth() {
        return 15;
    }

    @Override
    public double getDefaultHeight() {
        return getDefaultWidth();
    }

    @Override
    public double getInitialWidth() {
        return getDefaultWidth();
    }

    @Override
    public double getInitialHeight() {
        return getDefaultWidth();
    }

    /**
     * The cast throws ClassCastException when the model is not a UPseudostate.
     */
    public UPseudostate getJunctionPoint() {
        return (UPseudostate)getModel();
    }

}
