package unnamed;

/**
 * Declares no members of its own; it only extends DiagramEditor.
 */
public interface ConflictListener extends DiagramEditor {

}
