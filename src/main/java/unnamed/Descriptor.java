package unnamed;

import java.awt.Component;
import java.awt.Point;

 /**
  * Adds text, placement, size, editability and component setters to Context.
  */
 public interface Descriptor extends Context {
     public abstract void setText(String text);
     public abstract void setLocation(Point point);
     public abstract void setSize(int w, int h);
     public abstract void setEditable(boolean editable);
     public abstract void setComponent(Component comp);
 }
