/*
 * Marker interface that gives qualifier boxes the label presentation contract and adds no members.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IQualifierBoxPresentation extends ILabelPresentation {}
