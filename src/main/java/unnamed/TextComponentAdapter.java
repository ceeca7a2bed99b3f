/*
 * Presents a JTextComponent as a TextView, casting the inherited component field back to
 * JTextComponent for text access and using it directly for visibility.
 */
package unnamed;

import javax.swing.text.JTextComponent;

public class TextComponentAdapter extends ComponentView implements TextView{
    
    public TextComponentAdapter(JTextComponent c) {
        super(c);
    }
    
    public String getText2(){
        return ((JTextComponent)component).getText();
    }
    
    public void setText2(String text){
        ((JTextComponent)component).setText(text);
    }

    public boolean isVisible(){
        return component.isVisible();
    }

    public void setVisible(boolean visible){
        component.setVisible(visible);
    }
}
