/*
 * Label presentation for state invariants, adding name-height and line-counting queries.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IStateInvariantPresentation extends ILabelPresentation {

  public double getNameHeight();
  public int getLineCount(String str);

}
