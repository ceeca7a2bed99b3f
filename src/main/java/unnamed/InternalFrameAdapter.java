/*
 * Presents an internal frame through the frame view interface by wrapping it as a component view.
 */
package unnamed;

import javax.swing.JInternalFrame;

public class InternalFrameAdapter
      extends ComponentView
      implements FrameView {

   public InternalFrameAdapter(JInternalFrame jInternalFrame) {
      super(jInternalFrame);
   }
}
