package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;

/**
 * View contract over ViewBase3 for a UGeneralizableElement at a set index.
 */
public interface SecondaryViewModel extends ViewBase3 {

    public void clear();

    public void setGeneralization(UGeneralizableElement generalization);

    public void refresh();

    public void setIndex(int index);

}
