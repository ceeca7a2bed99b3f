/*
 * Adapts a JTextArea to the TextArea interface. Each method casts the adapter's stored component
 * back to JTextArea to read text, append text or set line wrap.
 */
package unnamed;

import javax.swing.JTextArea;

public class TextAreaPanel extends 
                           TextComponentAdapter implements TextArea {
	public TextAreaPanel(JTextArea c) {
		super(c);
	}

	/**
	 * @see javax.swing.JTextArea#getText()
	 */
	@Override
	public String getText() {
		return ((JTextArea)component).getText();
	}

	/**
	 * @see javax.swing.JTextArea#append(java.lang.String)
	 */
	@Override
	public void append(String str) {
		((JTextArea)component).append(str);
	}	

	/**
	 * @see javax.swing.JTextArea#setLineWrap(boolean)
	 */
	@Override
	public void setLineWrap(boolean wrap) {
		((JTextArea)component).setLineWrap(wrap);
	}
}
