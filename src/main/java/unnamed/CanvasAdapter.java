package unnamed;

import java.awt.Rectangle;
import java.util.List;

/**
 * Each call casts the wrapped view to CanvasView, so it must wrap one.
 */
public class CanvasAdapter extends ComponentWrapper implements CanvasHost
{
  public CanvasAdapter(CanvasView source)
  {
    super(source);
  }

  public void repaintView()
  {
    ((CanvasView)this.component).refresh();
  }

  public void paintRegion(Rectangle region)
  {
    ((CanvasView)this.component).paintImmediately(region);
  }

  public Object getPresentation()
  {
    return ((CanvasView)this.component).getPresentation();
  }

  public List getChildren()
  {
    return ((CanvasView)this.component).getChildren();
  }

  public Object getSource()
  {
    return ((CanvasView)this.component).getSource();
  }

  public String getTitle()
  {
    return ((CanvasView)this.component).getTitle();
  }

  public String getDescription()
  {
    return ((CanvasView)this.component).getDescription();
  }

  public boolean isSelected()
  {
    return ((CanvasView)this.component).isSelected();
  }

  public void clearSelection()
  {
    ((CanvasView)this.component).clearSelection();
  }
}
