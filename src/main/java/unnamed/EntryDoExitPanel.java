/*
 * Property tab for a state that shows and edits its entry, do and exit actions in three text
 * fields. initComponents builds the fields, refreshContent copies the action names from the UState
 * model element into them, and getElements packs the edited texts into one ModelParameters. The
 * fields stay null until initComponents has run.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class EntryDoExitPanel extends PropertyPanel {
	public ModelUpdateTextField entryField = null;
	public ModelUpdateTextField doField = null;
	public ModelUpdateTextField exitField = null;
	/**
	 * Holds the UState class, which is loaded by name on the first getElements call and reused
	 * afterwards.
	 */
	public static Class uStateClass;

	public void initComponents() {
		JPanel rootPanel = new JPanel(new BorderLayout());
		JPanel panel = new JPanel();
		ColumnLayout layout = new ColumnLayout();
		panel.setLayout(layout);

		entryField = new ModelUpdateTextField();
		entryField.setBackground(Color.white);
		addLabeledField(panel, layout, "projectview.item.entry.label", entryField);

		doField = new ModelUpdateTextField();
		doField.setBackground(Color.white);
		addLabeledField(panel, layout, "projectview.item.do.label", doField);

		exitField = new ModelUpdateTextField();
		exitField.setBackground(Color.white);
		addLabeledField(panel, layout, "projectview.item.exit.label", exitField);
		rootPanel.add(BorderLayout.NORTH, panel);
		add(rootPanel);
	}

	public List getElements() {
		List result = new ArrayList();
		// The conditional assigns the static field on first use, so later calls skip the class
		// lookup.
		ModelParameters param = new ModelParameters(modelElement, 1, uStateClass == null ? EntryDoExitPanel.uStateClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState") : uStateClass);
		param.put("e7", entryField.getText());
		param.put("d5", doField.getText());
		param.put("e9", exitField.getText());
		result.add(param);
		return result;
	}

	public String getTitle() {
		return getLocalizedString("projectview.tab.entry_do_exit.label");
	}

	public void refreshContent() {
		ensureInitialized();
		// The model element is expected to be a UState here. Each absent action clears its field
		// instead of leaving text from the previous element.
		UState state = (UState)(modelElement);
		if (state.getEntry() != null) {
			entryField.setText(state.getEntry().getNameString());
		} else {
			entryField.setText("");
		}
		if(state.getDoActivity() != null) {
			doField.setText(state.getDoActivity().getNameString());
		} else {
			doField.setText("");
		}
		if(state.getExit() != null) {
			exitField.setText(state.getExit().getNameString());
		} else {
			exitField.setText("");
		}
	}

	public static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
		   // Turns the checked ClassNotFoundException into an unchecked error, so getElements can
		   // call this inside an expression without a try block.
		   throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
