package unnamed;

/**
 * The base tab of an actor's properties (its name and definition), a tab of the
 * ModelPanelSet pane.
 */
public class ActorPanel extends BasePropertyPanel {
}
