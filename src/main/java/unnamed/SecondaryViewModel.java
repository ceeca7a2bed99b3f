package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;

/**
 * View contract over DiagramOption for a UGeneralizableElement at a set index.
 */
public interface SecondaryViewModel extends DiagramOption {

    public void clear();

    public void setGeneralization(UGeneralizableElement generalization);

    public void refresh();

    public void setIndex(int index);

}
