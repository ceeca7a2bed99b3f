/*
 * Property tabs for an ER relationship: an attribute panel and a child panel, plus key and index
 * tabs in non-Japanese locales. resolveModelElement lifts an association end to its association,
 * and updateTabs then passes that model to all four panels.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

public class RelationshipPanelSet extends PropertyTabPane {

    public ERRelationshipBasePanel attributePanel = null;
    public ChildPanel childPanel = null;
    public TaggedValuePanel keyPanel = null;
    public RelationTool indexPanel = null;

    public RelationshipPanelSet() {
        attributePanel = new ERRelationshipBasePanel();
        childPanel = new ChildPanel();
        keyPanel = new TaggedValuePanel();
        indexPanel = new RelationTool();

        this.addEditorTab(attributePanel);
        this.addEditorTab(childPanel);
        // The key and index tabs are added only when IconLoader.isNotJapaneseLocale() is true.
        // updateTabs still sets the model on all four panels.
        if (IconLoader.isNotJapaneseLocale()) {
            this.addEditorTab(keyPanel);
            this.addEditorTab(indexPanel);
        }
    }

    public UModelElement resolveModelElement(UModelElement target) {
        UModelElement me = super.resolveModelElement(target);

        // Selecting an association end therefore edits the whole relationship it belongs to.
        if (me instanceof UAssociationEnd) {
            return ((UAssociationEnd) me).getAssociation();
        }

        return me;
    }

    public void updateTabs() {
        attributePanel.setModelElement(model);
        // model is cast to ERRelationship, so the resolved element must be one; the child panel
        // gets the relationship's child element first and then the relationship itself.
        childPanel.setModelElement(((ERRelationship) model).getChild());
        childPanel.setRelationship(((ERRelationship) model));
        keyPanel.setModelElement(model);
        indexPanel.setModelElement(model);
    }

    public void onModelSet(UModelElement target) {
        super.onModelSet(target);
    }
}
