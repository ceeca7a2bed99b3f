package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.jomt.jmodel.SubactivityStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Property tab for a USubactivityState: edits the name of its submachine and the activity diagram
 * it refers to. The "<<Unspecified>>" string is the combo's entry for "no diagram", both in the
 * list and in getElements.
 */
public class SubactivityGraphPanel extends PropertyPanel {
	/**
	 * the textfield for the name of the activity graph
	 */
	public ModelUpdateTextField nameField = null;

	/**
	 * the combo box with the activity diagrams
	 */
	public ModelComboBox diagramCombo = null;

	/**
	 * the property button of the activity diagram
	 */
	private JButton propertyButton;

	/**
	 * the new button to add a new activity diagram
	 */
	private JButton newButton;

	/**
	 * create a new instance of SubactivityGraphPanel
	 */
	public SubactivityGraphPanel() {
	}

	public void initComponents() {
		JPanel allPanel = new JPanel(new BorderLayout());

		JPanel basePanel = new JPanel();
		ColumnLayout layout = new ColumnLayout();
		basePanel.setLayout(layout);
		nameField = new ModelUpdateTextField();
		nameField.setBackground(Color.white);
		addLabeledField(basePanel, layout, "projectview.item.activitygraph.label", nameField);

		// the combo box with the activity diagrams
		diagramCombo = new ModelComboBox();
		// Assumes modelElement is a USubactivityState. Unlike refreshContent, there is no type
		// check here.
		if (((USubactivityState) modelElement).getSubmachine() != null) {
			diagramCombo.addItem(((USubactivityState) modelElement).getSubmachine().getDiagram());
		} else {
			diagramCombo.addItem("<<Unspecified>>");
		}
		fillClassifiers(diagramCombo);
		diagramCombo.setBackground(Color.white);
		addLabeledField(basePanel, layout, "projectview.item.activityGraph.label", diagramCombo);

		// the property button
		propertyButton = new JButton(getLocalizedString("projectview.button.property.label")); //$NON-NLS-1$
		propertyButton.setToolTipText(getLocalizedString("projectview.button.property_base_class.tooltip")); //$NON-NLS-1$
		propertyButton.addActionListener(new ToolAction("OpenActivityDiagramPropertyView")); //$NON-NLS-1$
		// the add button
		newButton = new JButton(getLocalizedString("projectview.button.new.label")); //$NON-NLS-1$
		newButton.setToolTipText(getLocalizedString("projectview.button.new_base_class.tooltip")); //$NON-NLS-1$
		newButton.addActionListener(new ToolAction("OpenNewActivityDgmPropertyView")); //$NON-NLS-1$
		// the panel with the buttons
		JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
		// add the buttons
		buttonPanel.add(propertyButton);
		buttonPanel.add(newButton);
		// add a empty label to align the panel with the buttons
		JLabel dummy = new JLabel("");
		layout.addComponent(dummy, 1, false);
		basePanel.add(dummy);

		layout.addComponent(buttonPanel, 2, true);
		basePanel.add(buttonPanel);

		allPanel.add(BorderLayout.NORTH, basePanel);

		add(allPanel);

	}

	/**
	 * returns a list with the underlying model elements
	 *
	 * @return the list with the changed elements
	 */
	public List getElements() {
		List ret = new ArrayList();

		// uStateClass is loaded on first use and reused on later calls.
		ModelParameters param = new ModelParameters(modelElement, 1, uStateClass == null ? (uStateClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState")) : uStateClass);
		// set the name into the model
		param.put("s9", nameField.getText()); //$NON-NLS-1$

		// set the activity diagram into the model
		Object obj = diagramCombo.getSelectedItem();
		// The diagram is always passed as a one-element list. With no diagram selected, the list
		// holds the "<<Unspecified>>" string instead.
		List diagramList = new ArrayList();
		if (obj instanceof UActivityDiagram) {
			diagramList.add(0, (UActivityDiagram) obj);
		} else {
			diagramList.add(0, "<<Unspecified>>");
		}

		param.put("a29", diagramList); //$NON-NLS-1$
		ret.add(param);
		return ret;
	}

	/**
	 * returns the title of the main panel
	 *
	 * @return the title of the main panel
	 */
	public String getTitle() {
		return getLocalizedString("projectview.tab.activitygraph.label"); //$NON-NLS-1$
	}

	/*
	 * (non javadoc) refresh the contents of the panel
	 */
	public void refreshContent() {
		ensureInitialized();
		// Other element types leave the panel untouched, and the fields keep their current enabled
		// state.
		if (!(modelElement instanceof USubactivityState)) {
			return;
		}
		// disable all fields
		setAllEnabled(false);

		// reload the items
		reloadDiagramItems();

		USubactivityState state = (USubactivityState) modelElement;
		if (state.getSubmachine() != null) {
			nameField.setText(state.getSubmachine().getNameString());
		} else {
			nameField.setText("");
		}

		// enable all fields
		setAllEnabled(true);
	}

	/**
	 * reload the state items
	 */
	public void reloadDiagramItems() {
		if (!(modelElement instanceof USubactivityState)) {
			return;
		}
		// delete all items from the comboBox
		diagramCombo.removeAllItems();
		// The placeholder is added first so it is always the first item.
		// syncSelectionWithSubmachine can then select it by an equal string.
		diagramCombo.addItem("<<Unspecified>>");
		// fill the diagram in
		fillClassifiers(diagramCombo);
		syncSelectionWithSubmachine();
		// do layout
		diagramCombo.doLayout();
	}

	public void selectDiagram(UActivityDiagram selectedActDiagram) {
		// setSelectedItem ignores an item that is not in the list. A diagram that fillClassifiers
		// left out therefore keeps the previous selection.
		diagramCombo.setSelectedItem(selectedActDiagram);
	}

	/**
	 * fill in all activity diagrams
	 *
	 * @param combo the diagram combo
	 */
	public void fillClassifiers(JComboBox combo) {
		Iterator ite = getDocument().getSortedActivityDiagrams().iterator();
		while (ite.hasNext()) {
			UActivityDiagram actDiagram = (UActivityDiagram) ite.next();
			// active state should not be in the same diagram!
			List vector = this.getModelElement().getPresentations();
			// Skips the diagram that holds the state's first presentation, and skips flowchart
			// diagrams. When the element has no presentation, no diagram is added at all.
			if (!vector.isEmpty() && actDiagram != ((SubactivityStatePresentation) vector.get(0)).getDiagram()) {

				if (!ActivityDiagramUtil.isFlowChart(actDiagram)) {
					combo.addItem(actDiagram);
				}
			}
		}
		combo.setRenderer(new ClassifierRenderer(combo));
		combo.setMinimumSize(new Dimension(20, 5));
	}

	/**
	 * get the selected diagram
	 *
	 * @return the selected diagram
	 */
	public UActivityDiagram getSelectedDiagram() {
		Object selected = diagramCombo.getSelectedItem();
		// Returns null both when the placeholder is selected and when nothing is selected.
		if (selected instanceof UActivityDiagram) {
			return (UActivityDiagram) selected;
		} else {
			return null;
		}
	}

	/* (non Javadoc)
	 * refresh the status of the components
	 */
	public void updateEnabledState() {
		super.updateEnabledState();
		// propertyButton is null until initComponents has run, so the button updates are skipped
		// before that.
		if (propertyButton != null) {
			USubactivityState element = (USubactivityState) modelElement;
			UActivityDiagram diagram = null;
			if (element.getSubmachine() != null) {
				diagram = (UActivityDiagram) element.getSubmachine().getDiagram();
			}
			if (diagram != null) {
				newButton.setEnabled(false);
				propertyButton.setEnabled(true);
			} else {
				propertyButton.setEnabled(false);
			}
		}
	}

	private void syncSelectionWithSubmachine() {
		USubactivityState subState = (USubactivityState) modelElement;

		UActivityDiagram currentActivityDiagram = null;

		if (subState.getSubmachine() != null) {
			currentActivityDiagram = (UActivityDiagram) subState.getSubmachine().getDiagram();
		}

		// New and Property are never enabled together here. New is enabled only when there is no
		// submachine diagram, and Property only when there is one.
		if (currentActivityDiagram != null) {
			diagramCombo.setSelectedItem(currentActivityDiagram);
			newButton.setEnabled(false);
			propertyButton.setEnabled(true);
		} else {
			diagramCombo.setSelectedItem("<<Unspecified>>");
			newButton.setEnabled(true);
			propertyButton.setEnabled(false);
		}

	}

	/** cached class of UState */
	public static Class uStateClass;

	/** loads the class with the given name */
	public static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Rethrown as an Error so callers such as getElements need no checked-exception
			// handling. A missing class fails at first use.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
