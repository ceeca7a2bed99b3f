package unnamed;

/**
 * Makes the cache of the elements that a partial export keeps (DiagramRegistry). The registries
 * it fills are shared, so a cache starts empty only after DiagramRegistry's clear methods.
 */
public class ModelCacheFactory {

    /**
     * No instances; the class offers only the static create method.
     */
    private ModelCacheFactory() {
    }

    public static DiagramRegistry create() {
        // A new registry on every call; the shared registries keep their content until cleared.
        return new DiagramRegistry();
    }
}
