/*
 * Declares a composite presentation that adds no members of its own.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IGroupPresentation extends ICompositeJomtPresentation {
}
