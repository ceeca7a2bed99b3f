package unnamed;

/**
 * Root type of the views and items the windows pass around: canvas views, presentation views,
 * property entries. It declares no members of its own; the interfaces that extend it do.
 */
public interface ModelItem {
}
