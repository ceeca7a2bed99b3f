/*
 * Wraps a Swing component so callers can read its visible rectangle and repaint part of it at
 * once; both methods cast the stored component to JComponent.
 */
package unnamed;

import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A view of a component of this system.
 *
 *
 */
public class ComponentView extends ComponentBase implements UseCaseContext {
    
    public ComponentView(JComponent component) {
        super(component);
    }

    public Rectangle getVisibleRect2() {
        return ((JComponent)component).getVisibleRect();
    }
    public void paintRect(Rectangle repairRect){
        ((JComponent)component).paintImmediately(repairRect);
    }
}
