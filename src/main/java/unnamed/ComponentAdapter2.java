package unnamed;

import javax.swing.AbstractButton;

/**
 * Only passes the button through to ComponentView and adds no behaviour of its own.
 */
public abstract class ComponentAdapter2 extends ComponentView implements ActionTextInput {
	public ComponentAdapter2(AbstractButton currentTool) {
		super(currentTool);
	}
}
