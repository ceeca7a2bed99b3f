/*
 * View for a UOperation element; the constructor casts its argument, so any other element type
 * throws ClassCastException.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

/**
 * A view class for UOperation.<br>
 */
public class OperationElement extends BehavioralFeatureView {
	
	private UOperation operation = null;

	/**
	 * Constructor.
	 */
	public OperationElement(UElement pElement) {
		super(pElement);
		operation = (UOperation)pElement;
	}

}
