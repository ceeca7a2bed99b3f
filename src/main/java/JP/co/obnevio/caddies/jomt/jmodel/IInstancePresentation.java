/*
 * Declares a label presentation with separate visibility toggles for instance type and name, plus
 * a sub-sub-element query that takes and returns a raw List.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

public interface IInstancePresentation extends ILabelPresentation {

    List getAllSubSubElements(List array);

    boolean getInstanceTypeVisibility();

    void setInstanceTypeVisibility(boolean visible);

    boolean getInstanceNameVisibility();

    void setInstanceNameVisibility(boolean visible);

}
