/*
 * Base for views that wrap a Swing AbstractButton and pass it to ComponentView.
 */
package unnamed;

import javax.swing.AbstractButton;

public abstract class AbstractButtonWrapper extends ComponentView implements ActionTextInput {
	public AbstractButtonWrapper(AbstractButton currentTool) {
		super(currentTool);
	}
}
