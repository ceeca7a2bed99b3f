package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleLink;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Header tab of a link: edits the link's name and definition; changes are sent back as parameters
 * keyed "n0" and "d0". The link's ends have their own tabs.
 */
public class ModelElementTab extends PropertyPanel {
	public ModelUpdateTextField nameField = null;
	public EditorTextArea definitionArea = null;
	public static Class linkClass;

	/**
	 * Controls stay disabled while being built so partial state is not sent back to the model.
	 */
	public void initComponents() {
		// Turned back on only at the end, after both fields exist.
		this.setAllEnabled(false);
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel fieldPanel = new JPanel();
		ColumnLayout layout = new ColumnLayout();
		fieldPanel.setLayout(layout);
		this.nameField = new ModelUpdateTextField(10);
		this.addLabeledField(fieldPanel, layout, "projectview.item.name.label", this.nameField);
		// This row holds only a label; the definition's text area is added below the field panel.
		this.addLabeledField(fieldPanel, layout, "projectview.item.definition.label", null);
		mainPanel.add("North", fieldPanel);
		this.definitionArea = this.createScrollTextArea(mainPanel);
		this.add(mainPanel);
		this.setAllEnabled(true);
	}

	public void refreshContent() {
		// Disabling around the setText calls keeps programmatic updates from being treated as user
		// edits.
		this.ensureInitialized();
		this.setAllEnabled(false);
		// The model element must be a ULink, or this cast fails.
		SimpleLink link = new SimpleLink(null, (ULink)this.modelElement);
		this.nameField.setText(link.getName());
		this.configureLineWrap(this.definitionArea);
		this.definitionArea.setText(link.getDefinition());
		this.setAllEnabled(true);
	}

	public String getTitle() {
		return getLocalizedString("projectview.tab.base.label");
	}

	public List getElements() {
		ArrayList elements = new ArrayList();
		// The whole header is one parameter set, so the list always has one entry.
		elements.add(this.createParameters());
		return elements;
	}

	public ModelParameters createParameters() {
		// The link class is looked up once and cached in a static field.
		ModelParameters parameters = new ModelParameters(this.modelElement, 1, linkClass == null?(linkClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink")):linkClass);
		// Each key is put only when its text is not null.
		if(this.nameField.getText() != null) {
			parameters.put("n0", this.nameField.getText());
		}

		if(this.definitionArea.getText() != null) {
			parameters.put("d0", this.definitionArea.getText());
		}

		return parameters;
	}

	/**
	 * Turns a checked lookup failure into an error, so callers need no catch.
	 */
	public static Class loadClass(String className) {
		try {
			// Loads through the caller's class loader and initializes the class.
			return Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
