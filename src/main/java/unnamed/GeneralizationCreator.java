/*
 * Turns a parsed generalization record into a model generalization. The child and parent
 * classifiers are looked up in a table keyed by the title and description fields, and the
 * generalization is created in the current project's document. The optional name, stereotype
 * definition and kind stereotype are applied next, and then each child view builds its
 * presentation for the new element.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;

import java.util.Hashtable;

public class GeneralizationCreator extends DiagramElementBase {

    public GeneralizationCreator(UPackage ownerPackage) {
        this.ownerPackage = ownerPackage;
    }

     public void loadFromTable(Hashtable table) {
        // Only the title key is checked, so nothing is created when the child classifier is
        // missing from the table.
        if (!table.containsKey(title)) {
            return;
        }
        UClassifier child =
            (UClassifier) table.get(title);
        UClassifier parent =
            (UClassifier) table.get(description);

        ModelDocument doc =  AppContext.recentHistory.getCurrentProject().doc;
        SimpleGeneralization simpleGene =
            new SimpleGeneralization(doc);
        UGeneralization g = simpleGene.createGeneralization(child, parent);

        if (name != null) {
            simpleGene.setName(name);
        }
        if (stereotype != null) {
            simpleGene.setDefinition(
                this.stereotype);
        }
        // The kind becomes a new stereotype attached to the generalization, separate from the
        // definition set above.
        if (kind != null) {
            JSimpleStereotype simpleSte = new JSimpleStereotype(doc);
            simpleSte.createStereotype(g);
            simpleSte.setName(kind);
        }

        // Every child of this record is cast to GeneralizationView, so each one must be of that
        // type.
        int s = children.size();
        for (int i = 0; i < s; i++) {
            GeneralizationView child2 = (GeneralizationView) children.get(i);
            child2.createPresentation(g);
        }
    }

}
