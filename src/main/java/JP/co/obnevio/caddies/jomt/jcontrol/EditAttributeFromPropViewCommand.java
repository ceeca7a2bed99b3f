/*
 * Base for attribute commands run from the property view. execute takes the first attribute
 * selected in the attribute list panel and opens a transaction on the current project's store. It
 * wraps the attribute's owner, preferring its namespace classifier over its association end, and
 * passes it to the subclass hook. After the commit, it selects the attribute again in the same
 * panel. A rejected transaction is reported and rolled back, while any other exception is only
 * reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.AttributeListPanel;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

public abstract class EditAttributeFromPropViewCommand extends BaseCommand {

    /**
     * Set by selectedAttribute only when the property view shows an attribute panel. Otherwise it
     * keeps its earlier value.
     */
    public AttributeListPanel attributeTable;

    public void execute() {
        try {
            EntityStore store = AppContext.recentHistory.getCurrentProject().doc;
            UAttribute attr = selectedAttribute();
            if (attr != null) {
                try {
                    store.startTransaction();

                    // The namespace is checked first and cast to UClassifier. If the attribute has
                    // neither a namespace nor an association end, the transaction commits with no
                    // change.
                    if (attr.getNamespace() != null) {
                        UClassifier mnr = (UClassifier) attr.getNamespace();
                        SimpleClassifier simplemnr =
                                new SimpleClassifier(store, mnr);
                        applyToClassifier(attr, simplemnr);
                    } else if (attr.getAssociationEnd() != null) {
                        UAssociationEnd aend = attr.getAssociationEnd();
                        SimpleAssociationEnd simpleaend =
                                new SimpleAssociationEnd(store, aend);

                        applyToAssociationEnd(attr, simpleaend);
                    }

                    store.commitTransaction();
                    // Reselection happens after the commit and uses the panel remembered by
                    // selectedAttribute.
                    selectAttribute(attr);
                } catch (BadTransactionException e) {
                    MessageView.reportException(e);
                    store.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    public abstract void applyToClassifier(UAttribute attr,
            SimpleClassifier mnr);

    public abstract void applyToAssociationEnd(UAttribute attr,
            SimpleAssociationEnd aend);

    /**
     * Returns only the first selected attribute. It returns null when the selected component is
     * not an attribute panel or nothing is selected.
     */
    public UAttribute selectedAttribute() {
        Component c =
                AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
        if (c instanceof AttributeListPanel) {
            attributeTable = (AttributeListPanel) c;
            Iterator it = attributeTable.getSelectedElements();

            if (it.hasNext()) {
                return (UAttribute) it.next();
            }
        }
        return null;
    }

    public void selectAttribute(UAttribute attr) {
        if (attributeTable != null) {
            attributeTable.selectElement(attr);
        }
    }

}
