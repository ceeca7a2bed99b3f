/*
 * Adapts a SearchPanel to the EditableItem interface by casting the wrapped component back to
 * SearchPanel on each call and forwarding to it. The constructor accepts only a SearchPanel, which
 * is what lets those casts succeed.
 */
package unnamed;

import java.awt.Rectangle;
import java.util.List;

/**
 * Each call casts the wrapped view to SearchPanel, so it must wrap one.
 */
public class CanvasAdapter extends ComponentWrapper implements EditableItem
{
  public CanvasAdapter(SearchPanel source)
  {
    super(source);
  }

  public void refresh()
  {
    ((SearchPanel)this.component).refresh();
  }

  public void paintRegion(Rectangle region)
  {
    ((SearchPanel)this.component).paintImmediately(region);
  }

  public Object getOwner()
  {
    return ((SearchPanel)this.component).getPresentation();
  }

  public List getItems()
  {
    return ((SearchPanel)this.component).getChildren();
  }

  public Object getValue()
  {
    return ((SearchPanel)this.component).getSelectedObject();
  }

  public String getName()
  {
    return ((SearchPanel)this.component).getTitle();
  }

  public String getLabel()
  {
    return ((SearchPanel)this.component).getDescription();
  }

  public boolean isEditable()
  {
    // Reports the panel's selection state, so an item counts as editable exactly when its
    // SearchPanel is selected.
    return ((SearchPanel)this.component).isSelected();
  }

  public void reset()
  {
    ((SearchPanel)this.component).clearSelection();
  }
}
