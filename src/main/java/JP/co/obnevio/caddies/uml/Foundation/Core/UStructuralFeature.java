package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UChangeableKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;

/**
 * Interface for structural feature.<p>
 * 
 */
public interface UStructuralFeature extends UFeature {

	/**
	 * @return UMultiplicity
	 */
	UMultiplicity getMultiplicity();
	/**
	 * @param mpl
	 *            UMultiplicity
	 */
	void setMultiplicity(UMultiplicity mpl);

	/**
	 * @return UChangeableKind
	 */
	UChangeableKind getChangeable();
	/**
	 * @param ck
	 *            UChangeableKind
	 */
	void setChangeable(UChangeableKind ck);

	/**
	 * @return UScopeKind
	 */
	UScopeKind getTargetScope();
	/**
	 * @param sk
	 *            UScopeKind
	 */
	void setTargetScope(UScopeKind sk);

	/**
	 * @return UClassifier
	 */
	UClassifier getType();
	/**
	 * @param type
	 *            UClassifier
	 */
	void setType(UClassifier type);
}
