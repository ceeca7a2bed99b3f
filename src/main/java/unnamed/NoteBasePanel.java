package unnamed;

/**
 * The base tab of a note's properties (its name and definition), a tab of the
 * ModelPanelSet pane.
 */
public class NoteBasePanel extends BasePropertyPanel {
}
