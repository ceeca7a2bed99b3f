package unnamed;

import java.awt.Rectangle;
import java.util.List;

/**
 * Each call casts the wrapped view to CanvasView, so it must wrap one.
 */
public class CanvasAdapter extends ViewWrapper implements CanvasHost
{
  public CanvasAdapter(CanvasView source)
  {
    super(source);
  }

  public void repaintView()
  {
    ((CanvasView)this.view).refresh();
  }

  public void paintRegion(Rectangle region)
  {
    ((CanvasView)this.view).paintImmediately(region);
  }

  public Object getPresentation()
  {
    return ((CanvasView)this.view).getPresentation();
  }

  public List getChildren()
  {
    return ((CanvasView)this.view).getChildren();
  }

  public Object getSource()
  {
    return ((CanvasView)this.view).getSource();
  }

  public String getTitle()
  {
    return ((CanvasView)this.view).getTitle();
  }

  public String getDescription()
  {
    return ((CanvasView)this.view).getDescription();
  }

  public boolean isSelected()
  {
    return ((CanvasView)this.view).isSelected();
  }

  public void clearSelection()
  {
    ((CanvasView)this.view).clearSelection();
  }
}
