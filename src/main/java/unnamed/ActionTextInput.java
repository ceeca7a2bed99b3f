package unnamed;

import java.awt.event.ActionListener;

/**
 * A wrapped Swing button or menu item: its command text and its action listeners.
 */
public interface ActionTextInput extends UseCaseContext {
 
    public String getText();
    
    public void setText(String text);
    
    public void addActionListener(ActionListener listener);
    
    public ActionListener[] getActionListeners();
    
    public void removeActionListener(ActionListener listener);
}
