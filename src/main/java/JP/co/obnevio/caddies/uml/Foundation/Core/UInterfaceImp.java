/*
 * Classifier for interfaces that adds two semantic checks, each throwing UMLSemanticsException
 * with SEMANTICS_ERROR. One requires the realization, specification, structuralFeature and
 * associationEnd lists to be empty, and the other requires every behavioral feature to have PUBLIC
 * visibility.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

/**
 * インタフェースの定義を行うクラスです。
 *
 */
public class UInterfaceImp extends UClassifierImp implements UInterface {

	public static final long serialVersionUID = -6520704837981428605L;

	/**
	 * Runs only the superclass checks; the two interface checks below are separate calls.
	 */
	public void ensureWellFormed() {

		// 基底クラスの基本整合性を検証
		super.ensureWellFormed();
	}

	/**
	 * インタフェースはオペレーションのみを含む
	 */
	public void ensureContainOnlyOpration() {

		// The first non-empty list throws, and every branch uses the same message.
		if (realization.size() != 0) {
			throw new UMLSemanticsException(SEMANTICS_ERROR);
		} else if (specification.size() != 0) {
			throw new UMLSemanticsException(SEMANTICS_ERROR);
		} else if (structuralFeature.size() != 0) {
			throw new UMLSemanticsException(SEMANTICS_ERROR);
		} else if (associationEnd.size() != 0) {
			throw new UMLSemanticsException(SEMANTICS_ERROR);
		}
	}

	/**
	 * インタフェースはpublic可視性のオペレーションのみを含む
	 */
	public void ensureOperationVisibility() {

		// The loop stops at the first non-public feature, and an empty list passes.
		for (int i = 0; i < behavioralFeature.size(); i++) {
			if (((UBehavioralFeature) behavioralFeature.get(i)).getVisibility() !=
					UVisibilityKind.PUBLIC) {
				throw new UMLSemanticsException(SEMANTICS_ERROR);
			}
		}

	}
}
