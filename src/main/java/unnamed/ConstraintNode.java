/*
 * Node for a model element that also keeps that element as a constraint; passing any
 * non-constraint element makes the constructor throw ClassCastException.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 制約ノードです。<br>
 *
 */
public class ConstraintNode extends ModelElementNode {
	
	/**
	 * 制約要素です。<br>
	 */
	private UConstraint constraint = null;	

	public ConstraintNode(UModelElement element) {
		super(element);
		constraint = (UConstraint)element;
	}
}
