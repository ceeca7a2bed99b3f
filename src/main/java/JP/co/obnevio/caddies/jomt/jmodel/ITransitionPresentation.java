/*
 * Binary-relation contract for transitions, reporting object-flow status and the name font.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.awt.Font;

public interface ITransitionPresentation extends IBinaryRelationPresentation {

  public boolean isObjectFlow();
  public Font getNameFont();

}
