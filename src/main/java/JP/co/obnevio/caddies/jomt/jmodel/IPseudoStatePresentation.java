/*
 * State vertex presentation with initial width and height queries.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IPseudoStatePresentation extends IStateVertexPresentation {

    public double getInitialWidth();

    public double getInitialHeight();
}
