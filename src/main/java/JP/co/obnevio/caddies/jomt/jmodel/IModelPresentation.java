/*
 * Marker interface: a package presentation that adds no members.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IModelPresentation extends IPackagePresentation {
}
