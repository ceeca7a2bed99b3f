package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;

/**
 * Keeps the stereotype display of an ER entity presentation in step with the entity's type
 * (Resource, Event, Summary).
 */
public class EntityStereotypeHelper {

    /**
     * The stereotype is shown when the entity has a type and hidden when the type is empty.
     *
     * @param presentation the entity presentation
     * @param type the entity type, "" for none
     */
    public static void updateStereotypeVisibility(IEREntityPresentation presentation,
                                                  String type) {
        // A null type counts as no type, so the stereotype is hidden. A type made only of spaces
        // still shows it.
        presentation.setStereotypeVisibility(type != null && !type.equals(""));
    }
}
