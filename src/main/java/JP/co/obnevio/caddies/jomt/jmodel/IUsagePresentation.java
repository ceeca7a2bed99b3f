/*
 * Marker interface: a usage is a dependency presentation with no added members.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IUsagePresentation extends IDependencyPresentation {
}
