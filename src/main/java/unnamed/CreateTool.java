package unnamed;

/**
 * The base tab of a new element's properties (its name and definition), a tab of the
 * DefaultToolPalette pane.
 */
public class CreateTool extends BasePropertyPanel {
}
