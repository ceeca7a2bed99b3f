/*
 * Attribute visibility command for one visibility kind. setParameter takes either "kind" or
 * "kind&rest", and the rest goes to the superclass parameter. Reading uses the classifier's
 * per-kind attribute visibility, and writing adds or removes the matching attribute visibility
 * filter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

import unnamed.AppContext;

public class SetVisibilityKindAttributeVisibleCommand extends SetVisibleForClassifierCommand {
    private UVisibilityKind visibilityKind = null;

    public void setParameter(String property) {
        if (property != null) {
            // Splits at the first '&'. For "X&Y", the superclass receives "Y" and only "X" is
            // matched against the kind names.
            int index = property.indexOf('&');
            if (index != -1) {
                super.setParameter(property.substring(index + 1));
                property = property.substring(0, index);
            }
            // Compares each kind's toString ignoring case. An unmatched name leaves visibilityKind
            // unchanged, which is still null if it was never set.
            if (property.equalsIgnoreCase(UVisibilityKind.PUBLIC.toString())) {
                visibilityKind = UVisibilityKind.PUBLIC;
            } else if (property.equalsIgnoreCase(UVisibilityKind.PROTECTED.toString())) {
                visibilityKind = UVisibilityKind.PROTECTED;
            } else if (property.equalsIgnoreCase(UVisibilityKind.PRIVATE.toString())) {
                visibilityKind = UVisibilityKind.PRIVATE;
            } else if (property.equalsIgnoreCase(UVisibilityKind.PACKAGE.toString())) {
                visibilityKind = UVisibilityKind.PACKAGE;
            }
        }
    }

    public boolean isClassifierVisible(IClassifierPresentation pr) {
        // visibilityKind must be set before either hook runs, since equals is called on it
        // directly.
        boolean result = false;
        if (visibilityKind.equals(UVisibilityKind.PUBLIC)) {
            result = pr.isPublicAttributeVisibility();
        } else if (visibilityKind.equals(UVisibilityKind.PROTECTED)) {
            result = pr.isProtectedAttributeVisibility();
        } else if (visibilityKind.equals(UVisibilityKind.PRIVATE)) {
            result = pr.isPrivateAttributeVisibility();
        } else if (visibilityKind.equals(UVisibilityKind.PACKAGE)) {
            result = pr.isPackageAttributeVisibility();
        }
        return result;
    }

    public void setClassifierVisible(IClassifierPresentation pr,
                                     boolean visible) {
        if (visibilityKind.equals(UVisibilityKind.PUBLIC)) {
            updateVisibilityFilter(pr, visible, "publicattribute");
        } else if (visibilityKind.equals(UVisibilityKind.PROTECTED)) {
            updateVisibilityFilter(pr, visible, "protectedattribute");
        } else if (visibilityKind.equals(UVisibilityKind.PRIVATE)) {
            updateVisibilityFilter(pr, visible, "privateattribute");
        } else if (visibilityKind.equals(UVisibilityKind.PACKAGE)) {
            updateVisibilityFilter(pr, visible, "packageattribute");
        }
    }

    /**
     * Visible adds the filter for the kind, and hidden removes it.
     */
    private void updateVisibilityFilter(IClassifierPresentation pr, boolean visible, String filter) {
        if (visible) {
            pr.setAttributeVisibilityFilter(filter);
        } else {
            pr.removeAttributeVisibilityFilter(filter);
        }
    }

    /**
     * Asks the selection model of the active diagram editor to validate its view.
     */
    public void afterApply() {
        AppContext.sessionManager.getActiveDiagramEditor().getSelectionModel().validateView();
    }
}
