/*
 * Creates an ER relationship of the many-to-many kind. The parent command builds the relationship.
 * createRelationModel names it with the localized many-to-many label plus a per-project counter
 * and sets its physical alias. onRelationshipCreated then marks it many-to-many and gives its
 * child end the multiplicity 0..*.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ResourceManager;

/**
 * Create a many-to-many relationship command.
 *
 */
public class CreateMultiToMultiERRelationshipCommand extends
        CreateERRelationshipCommand {

    /** Constructor. Constructs a command. */
    public CreateMultiToMultiERRelationshipCommand() {
        super();
    }

    /*
     * (non-javadoc) Creates a ERRelationship.
     *
     * @param store EntityStore
     *
     * @return a created ERRelationship.
     */
    public UModelElement createRelationModel(EntityStore store) {

        UModelElement relationship = super.createRelationModel(store);
        SimpleERRelationship simpleERRel = new SimpleERRelationship(store,
                (ERRelationship) relationship);
        // The project counter manyToMayRelationshipNum is post-incremented. Counter 1 gives the
        // label plus "1", and the next relationship gets "2".
        simpleERRel.setName(new StringBuffer().append(
                ResourceManager.getProjectViewMessages().getString(
                        "er.many_to_many_relationship.label")).append(
                AppContext.recentHistory.getCurrentProject().manyToMayRelationshipNum++)
                .toString());
        setPhysicalAlias(simpleERRel, (ERRelationship) relationship);

        return relationship;
    }

    /*
     * (non-javadoc) Execute some command after ERRelationship creation.
     *
     * @param r a ERRelationship.
     */
    public void onRelationshipCreated(ERRelationship r) {
        // The existing simple wrapper is looked up from the relationship rather than built anew,
        // and it must be a SimpleERRelationship for the cast to hold.
        SimpleERRelationship simpleER = (SimpleERRelationship) SimpleUmlUtil
                .getSimpleUml(r);
        simpleER.setMultiToMulti();
        simpleER.setChildEndMultiplicity("0..*");
    }
}
