package unnamed;

/**
 * Marker type with no members; it only extends UseCaseContext.
 */
public interface ProjectNodeMarker extends UseCaseContext {
    // no methods
}
