/*
 * Declares a concrete store type that adds no members to the EntityStoreBase it extends.
 */
package unnamed;

public class DefaultEntityStore
        extends EntityStoreBase{
}
