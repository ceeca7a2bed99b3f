/*
 * Keeps the inherited printable's focused flag in step with keyboard focus and ignores temporary
 * focus losses that come from a PrintableDiagram.
 */
package unnamed;

import java.awt.event.FocusEvent;

public class DiagramFocusListener extends FocusHandlerBase implements FocusAware {
  public void focusGained(FocusEvent focusevent) {
    if (printable != null) {
			((PrintableDiagram)printable).setFocused(true);
		}
  }

  public void focusLost(FocusEvent focusevent) {
    if (focusevent.isTemporary() && focusevent.getSource() instanceof PrintableDiagram) {
			return;
		}
    super.focusLost(focusevent);
    if (printable != null) {
			((PrintableDiagram)printable).setFocused(false);
		}
  }
}
