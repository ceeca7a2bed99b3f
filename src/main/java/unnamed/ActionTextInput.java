package unnamed;

import java.awt.event.ActionListener;

/**
 * The 2 suffixes keep these methods from clashing with same-named methods of Swing classes that
 * implementers may extend.
 */
public interface ActionTextInput extends UseCaseContext {
 
    public String getText();
    
    public void setText(String text);
    
    public void addActionListener2(ActionListener listener);
    
    public ActionListener[] getActionListeners2();
    
    public void removeActionListener2(ActionListener listener);
}
