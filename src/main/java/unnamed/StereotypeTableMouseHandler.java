/*
 * Mouse listener that, when the second click of a double click is released, runs a new
 * EditStereotypeDefinitionCommand and consumes the event. Any other release is ignored.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.EditStereotypeDefinitionCommand;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class StereotypeTableMouseHandler extends MouseAdapter {
    
    private final StereotypeTable owner;
    
    public StereotypeTableMouseHandler(StereotypeTable owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.getClickCount() == 2) {
            EditStereotypeDefinitionCommand editStereotype = new EditStereotypeDefinitionCommand();
            editStereotype.execute();
            // Consuming the event marks the double click as handled for later listeners that check
            // isConsumed.
            e.consume();
        }
    }
}
