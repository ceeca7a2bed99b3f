package unnamed;

/**
 * Marker type with no members; it only extends Descriptor.
 */
public interface ProjectNodeListener extends Descriptor {
    // no methods
}
