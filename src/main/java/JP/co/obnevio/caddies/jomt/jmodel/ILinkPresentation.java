/*
 * Marker interface: a binary relation presentation that adds no members.
 */
package JP.co.obnevio.caddies.jomt.jmodel;


public interface ILinkPresentation extends IBinaryRelationPresentation {

}
