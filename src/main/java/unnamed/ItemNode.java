package unnamed;

/**
 * Node of a menu tree: a menu of the menu bar or one of its items.
 */
public interface ItemNode {
}
