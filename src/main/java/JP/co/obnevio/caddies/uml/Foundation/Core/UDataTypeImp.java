/*
 * A data type classifier whose ensureWellFormed only defers to the superclass. A separate check
 * rejects a type with realizations, specifications, structural features, association ends or any
 * non-query behavioral feature.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

public class UDataTypeImp extends UClassifierImp implements UDataType {

    public static final long serialVersionUID = 3085226668479309088L;

    public void ensureWellFormed() {

        super.ensureWellFormed();
    }

    public void ensureContainOnlyOpration() {
        String str = "semantics_error.message"; //$NON-NLS-1$
        // The checks run in order, and the first failure throws UMLSemanticsException with the
        // same message key for every case; a type with none of these passes.
        if (realization.size() != 0) {
            throw new UMLSemanticsException(str);
        }
        if (specification.size() != 0) {
            throw new UMLSemanticsException(str);
        }
        if (structuralFeature.size() != 0) {
            throw new UMLSemanticsException(str);
        }

        for (int i = 0; i < behavioralFeature.size(); i++) {
            UBehavioralFeature feature = (UBehavioralFeature) behavioralFeature
                    .get(i);

            if (!feature.isQuery()) {
                throw new UMLSemanticsException(str);
            }
        }

        if (associationEnd.size() != 0) {
            throw new UMLSemanticsException(str);
        }
    }

}
