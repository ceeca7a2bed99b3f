/*
 * Shows and edits the name and definition of a UComponent model element in a property tab.
 * initComponents puts a name field at the top and a scrolling definition area in the centre.
 * refreshContent copies the component's name and definition into them. createParameters reads them
 * back into a ModelParameters under "n0" and "d0", and getElements returns that as a single-item
 * list. Both building and refreshing run between setAllEnabled(false) and setAllEnabled(true).
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponent;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ComponentPropertyPanel extends PropertyPanel {
	public ModelUpdateTextField nameField = null;
	public EditorTextArea definitionArea = null;
	/**
	 * Static cache for the UComponent Class, shared by all panels and filled on the first
	 * createParameters call.
	 */
	public static Class modelClass;

	public void initComponents() {
		this.setAllEnabled(false);
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel fieldPanel = new JPanel();
		ColumnLayout layout = new ColumnLayout();
		fieldPanel.setLayout(layout);
		this.nameField = new ModelUpdateTextField(10);
      this.addLabeledField(fieldPanel, layout, "projectview.item.name.label", this.nameField);
      // The definition row carries only a label; its text area is added separately in the centre
      // of the main panel.
      this.addLabeledField(fieldPanel, layout, "projectview.item.definition.label", null);
		// The text area is wrapped in a scroll pane that takes the centre of the BorderLayout, so
		// it gets the space left below the field rows.
		this.definitionArea = new EditorTextArea();
		JScrollPane scrollPane = new JScrollPane(this.definitionArea);
		mainPanel.add("North", fieldPanel);
		mainPanel.add("Center", scrollPane);
		this.add(mainPanel);
		this.setAllEnabled(true);
	}

	public void refreshContent() {
		this.ensureInitialized();
		this.setAllEnabled(false);
    // The current modelElement must be a UComponent, or the cast throws ClassCastException; the
    // wrapper's first argument is null.
    SimpleComponent component = new SimpleComponent(null, (UComponent)this.modelElement);
		this.nameField.setText(component.getName());
		this.configureLineWrap(this.definitionArea);
		this.definitionArea.setText(component.getDefinition());
		this.setAllEnabled(true);
	}

	public String getTitle() {
		return getLocalizedString("projectview.tab.base.label");
	}

	public List getElements() {
		ArrayList elements = new ArrayList();
		elements.add(this.createParameters());
		return elements;
	}

	public ModelParameters createParameters() {
		// Loads UComponent only while modelClass is null and stores the result, so later calls
		// reuse it.
		ModelParameters parameters = new ModelParameters(this.modelElement, 1, modelClass == null?(modelClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UComponent")):modelClass);
		String name = this.nameField.getText();
		// The name is read once into a local, and each key is added only for non-null text, so
		// either key may be absent.
		if(name != null) {
			parameters.put("n0", name);
		}

		if(this.definitionArea.getText() != null) {
			parameters.put("d0", this.definitionArea.getText());
		}

		return parameters;
	}

	/**
	 * Turns ClassNotFoundException into an unchecked NoClassDefFoundError with the same message.
	 */
	public static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
