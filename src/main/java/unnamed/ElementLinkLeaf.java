/*
 * Declares an empty ElementBase subclass that adds no members of its own.
 */
package unnamed;

public class ElementLinkLeaf extends ElementBase {

}
