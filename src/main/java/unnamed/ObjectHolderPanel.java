/*
 * JPanel that holds the diagram view passed at construction and returns it from getModel.
 */
package unnamed;

import javax.swing.JPanel;

public class ObjectHolderPanel extends JPanel {
	private AbstractDiagramView model;

	public ObjectHolderPanel(AbstractDiagramView model) {
		this.model = model;
	}

	public AbstractDiagramView getModel() {
		return model;
	}
}
