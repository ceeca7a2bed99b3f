package unnamed;

/**
 * Declares no members of its own; it only extends Element2.
 */
public interface ConflictListener extends Element2 {

}
