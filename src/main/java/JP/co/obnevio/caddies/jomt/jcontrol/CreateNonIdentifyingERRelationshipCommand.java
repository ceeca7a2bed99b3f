/*
 * Creates an ER relationship of the non-identifying kind. The parent builds the relationship.
 * createRelationModel names it with the localized non-identifying label plus a per-project counter
 * and sets its physical alias. onRelationshipCreated then marks it non-identifying and gives its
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
 * Create a non-identifying relationship command.
 *
 */
public class CreateNonIdentifyingERRelationshipCommand extends
        CreateERRelationshipCommand {

    /** Constructor. */
    public CreateNonIdentifyingERRelationshipCommand() {
        super();
    }

    /*
     * (non-javadoc) Creates a ERRelationship.
     */
    @Override
    public UModelElement createRelationModel(EntityStore store) {

        UModelElement relationship = super.createRelationModel(store);
        SimpleERRelationship simpleERRel = new SimpleERRelationship(store,
                (ERRelationship) relationship);
        // The project's nonIdentifyingRelationshipNum is post-incremented. Counter 2 names this
        // relationship with the label plus "2" and leaves the counter at 3.
        simpleERRel.setName(new StringBuffer().append(
                        ResourceManager.getProjectViewMessages().getString(
                                "er.nonidentifying_relationship.label")).append(
                        AppContext.recentHistory.getCurrentProject()
                                .nonIdentifyingRelationshipNum++).toString());
        setPhysicalAlias(simpleERRel, (ERRelationship) relationship);
        return relationship;
    }

    /*
     * (non-javadoc) Execute some command after ERRelationship creation.
     *
     * @param r a ERRelationship.
     */
    @Override
    public void onRelationshipCreated(ERRelationship r) {
        // The simple wrapper already registered for the relationship is fetched, and the cast
        // needs it to be a SimpleERRelationship.
        SimpleERRelationship simpleER = (SimpleERRelationship) SimpleUmlUtil
                .getSimpleUml(r);
        simpleER.setNonIdentifying();
        simpleER.setChildEndMultiplicity("0..*");
    }
}
