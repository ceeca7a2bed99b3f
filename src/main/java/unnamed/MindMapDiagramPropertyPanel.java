/*
 * Property panel for a mind map diagram. refreshContent shows the namespace path and loads the
 * diagram name into a wrapping multi-line text area. createModelParameters sends that text back
 * under "n0" together with the UDiagram class.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * マインドマップ図プロパティパネル

 */
public class MindMapDiagramPropertyPanel extends DiagramPropertyPanel {

    private JButton propertyButton;
    private EditorTextArea textArea;

	public static Class diagramClass;


    /**
     * {@inheritDoc}
     */
    public void addFrameSupportIfEnabled(JPanel content) {
        // The property button is added only when the edition string is anything other than "J".
        if (!ResourceManager.getEdition().equals("J")) {
            propertyButton = new JButton(getLocalizedString("projectview.popupmenu.item.mindmap_property.label"));
            propertyButton.setToolTipText(getLocalizedString("projectview.popupmenu.item.mindmap_property.label"));
            propertyButton.addActionListener(new ToolAction("MindMapProperty%Property"));
            layout.addComponent(propertyButton, 3, true);

            contentPanel.add(propertyButton);
        }
    }

    /**
     * 名前フィールドを追加します。
     */
    @Override
    public void addNameField() {

        // Overrides the name field with a three-row text area, which refreshContent fills and
        // createModelParameters reads.
        textArea = new EditorTextArea(3, 1);
        JScrollPane textPane = new JScrollPane(textArea);
        addLabeledField(contentPanel, layout, "projectview.item.name.label", textPane);
    }

	public void refreshContent() {
		ensureInitialized();
        setAllEnabled(false);
        
        // modelElement must be a UMindMapDiagram here, or the cast fails.
        UMindMapDiagram diagram = (UMindMapDiagram)modelElement;

        
        String nameStr = PropertyPanel.getNamespacePath(modelElement);
        namespaceLabel.setText(nameStr);
        namespaceLabel.setToolTipText(nameStr);
        namespaceLabel.setMinimumSize(new Dimension(100, 10));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
		textArea.setText(diagram.getNameString());
		setAllEnabled(true);
	}

	public ModelParameters createModelParameters() {

		// The UDiagram class is looked up on the first call and then cached in diagramClass.
		ModelParameters params = new ModelParameters(modelElement, 1, diagramClass == null ? (diagramClass = classForName("JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram")) : diagramClass);
		String name = textArea.getText();
		// When the text is null, "n0" is left unset.
		if (name != null) {
			params.put("n0", name);
		}
		
		return params;
	}

	public static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
