/*
 * Simple state implementation that adds nothing to UStateImp beyond its serialization identifier
 * and a clone narrowed by cast.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

public class USimpleStateImp extends UStateImp implements USimpleState {

    public USimpleStateImp() {
        super();
    }

    public static final long serialVersionUID = 5320629442179182924L;

	public Object clone() {
		USimpleStateImp cloned = (USimpleStateImp) super.clone();
        return cloned;
    }
}
