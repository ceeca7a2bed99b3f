package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import java.util.Iterator;

/**
 * Contract for model holders that can list their constraints and take on new ones.
 */
public interface ConstraintContainer {

	Iterator constraintIterator();

	void addConstraint(UConstraint constraint);
}
