package unnamed;

/**
 * The base tab of a class's properties (its name and definition), a tab of the
 * ModelPanelSet pane.
 */
public class ClassPanel extends BasePropertyPanel {
}
