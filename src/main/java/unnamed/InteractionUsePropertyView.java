/*
 * Edits an interaction use through a name field, an argument field, and a combo box that chooses
 * which sequence diagram's interaction it refers to. Two buttons open the chosen diagram's
 * properties or a new sequence diagram. refreshContent rebuilds the combo items, reads the name
 * and argument from the SimpleInteractionUse wrapper, and selects the current reference or the
 * "<<Unspecified>>" entry. getElements turns the edited values back into one ModelParameters and
 * maps the chosen diagram to its first interaction. The enabled state of the buttons follows
 * whether the interaction use already refers to an interaction.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.InteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionUse;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.undo.StateEditable;

public class InteractionUsePropertyView extends PropertyPanel
{
	private ModelUpdateTextField nameField;
	private ModelUpdateTextField argumentField;
	private JButton newButton;
	private JButton propertyButton;

	/**
	 * Loaded by getElements on first use and passed to ModelParameters. Because it is static,
	 * every instance shares it.
	 */
	public static Class messageClass;
	private ModelComboBox refersToCombo;

	public InteractionUsePropertyView()
	{
		nameField = null;
		argumentField = null;
		refersToCombo = null;
	}

	public void initComponents()
	{
		setAllEnabled(false);
		JPanel jpanel = new JPanel(new BorderLayout());
		JPanel jpanel1 = new JPanel();
		ColumnLayout columnlayout = new ColumnLayout();
		jpanel1.setLayout(columnlayout);
		nameField = new ModelUpdateTextField(10);
		nameField.setBackground(Color.white);
		addLabeledField(jpanel1, columnlayout, "projectview.item.name.label", nameField);
		nameField.setEditable(true);
		argumentField = new ModelUpdateTextField(10);
		argumentField.setBackground(Color.white);
		addLabeledField(jpanel1, columnlayout, "projectview.item.argument.label", argumentField);
		argumentField.setEditable(true);
		refersToCombo = new ModelComboBox();
		// This placeholder string stands for no reference. refreshContent, refreshDiagramCombo and
		// getElements all use the same literal.
		refersToCombo.addItem("<<Unspecified>>");
		// If modelElement is still null here, fillDiagramCombo adds no diagrams.
		// refreshDiagramCombo rebuilds the items on each refresh.
		fillDiagramCombo(refersToCombo);
		refersToCombo.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent popupmenuevent) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent popupmenuevent) {
			}

			public void popupMenuCanceled(PopupMenuEvent popupmenuevent) {
				
			}

		});
		refersToCombo.setBackground(Color.white);
		addLabeledField(jpanel1, columnlayout, "projectview.item.refersto.label", refersToCombo);
		propertyButton = new JButton(getLocalizedString("projectview.button.property.label"));
		propertyButton.setToolTipText(getLocalizedString("projectview.button.property_referto_sequencediagram.tooltip"));
		propertyButton.addActionListener(new ToolAction("OpenSequenceDiagramPropertyView"));
		limitMinimumSize(propertyButton);
		newButton = new JButton(getLocalizedString("projectview.button.new.label"));
		newButton.setToolTipText(getLocalizedString("projectview.button.new_referto_sequencediagram.tooltip"));
		newButton.addActionListener(new ToolAction("OpenNewDiagramSequencePropertyView%false"));
		limitMinimumSize(newButton);
		JPanel jpanel2 = new JPanel(new GridLayout(1, 0));
		jpanel2.add(propertyButton);
		jpanel2.add(newButton);
		JLabel jlabel = new JLabel("");
		columnlayout.addComponent(jlabel, 1, false);
		jpanel1.add(jlabel);
		columnlayout.addComponent(jpanel2, 2, true);
		jpanel1.add(jpanel2);
		jpanel.add("North", jpanel1);
		add(jpanel);
		setAllEnabled(true);
	}

	/**
	 * Adds every sequence diagram of the current project except the one that shows the interaction
	 * use's first presentation. It adds none when modelElement is null, has no presentations, or
	 * that presentation has no diagram. The renderer is set in every case.
	 */
	private void fillDiagramCombo(ModelComboBox modelcombobox) {
		List list = findSequenceDiagrams();
		UDiagram udiagram = null;
		for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
			udiagram = (UDiagram) iterator.next();
			
			if (modelElement == null || modelElement.getPresentations().isEmpty()) {
				continue;
			}
			
			// Only the first presentation is consulted, and it is cast to
			// InteractionUsePresentation.
			UDiagram udiagram1 =  ((InteractionUsePresentation) modelElement.getPresentations().get(0)).getDiagram();
			if (udiagram1 == null) {
				continue;
			}

			if (udiagram == udiagram1) {
				continue;
			}
			
			if (udiagram1 != null) {
				modelcombobox.addItem(udiagram);
			}
		}
		modelcombobox.setRenderer(new ClassifierRenderer(modelcombobox));
	}

	private List findSequenceDiagrams() {
		// The current project is dereferenced directly, so one must be open.
		return ElementUtil.getSequenceDiagrams(AppContext.recentHistory.getCurrentProject().doc);
	}

	/**
	 * Returns a single ModelParameters holding "n0" for the name, "a27" for the argument, and
	 * "r27" for the reference. "r27" gets the chosen diagram's first interaction only when the
	 * document contains that interaction; otherwise, and whenever the placeholder is selected, it
	 * gets "<<Unspecified>>".
	 */
	public List getElements() {
		ModelParameters modelparameters = new ModelParameters(modelElement, 1, messageClass == null ? (messageClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage")) : messageClass);
		List list = new ArrayList();
		String s = nameField.getText();
    	if (s != null) {
			modelparameters.put("n0", s);
    	}
    	s = argumentField.getText();
    	if (s != null) {
    		modelparameters.put("a27", s);
    	}

		Object obj = refersToCombo.getSelectedItem();
    	if (obj instanceof USequenceDiagram) {
    		// Takes interaction 0 of the diagram's collaboration, the same interaction that
    		// refreshDiagramCombo compares against.
    		UInteraction uinteraction = (UInteraction)((USequenceDiagram) obj).getCollaboration().getInteractions().get(0);
    		if (getDocument().containsEntity((StateEditable) uinteraction)) {
    			modelparameters.put("r27", uinteraction);
    		} else {
    			modelparameters.put("r27", "<<Unspecified>>");
    		}
    	} else {
    		modelparameters.put("r27", "<<Unspecified>>");
    	}
		
    	list.add(modelparameters);
		return list;
	}

	public String getTitle() {
		return getLocalizedString("projectview.tab.base.label");
	}

	public void refreshContent() {
		ensureInitialized();
		setAllEnabled(false);
		// The items are rebuilt before the fields are filled, so the combo already lists the
		// current diagrams.
		refreshDiagramCombo();
		SimpleInteractionUse sample = (SimpleInteractionUse)SimpleUmlUtil.getSimpleUml(modelElement);
		nameField.setText(sample.getName());
		argumentField.setText(sample.getArgument());
		UInteractionUse interactionUse = (UInteractionUse)modelElement;
		UInteraction interaction = interactionUse.getRefersTo();
    	// With a reference, only the property button is enabled. Without one, only the new button
    	// is enabled.
    	if (interaction != null) {
    		refersToCombo.setSelectedItem(interaction);
    		newButton.setEnabled(false);
    		propertyButton.setEnabled(true);
    	} else {
    		refersToCombo.setSelectedItem("<<Unspecified>>");
    		newButton.setEnabled(true);
    		propertyButton.setEnabled(false);
    	}
		setAllEnabled(true);
	}
	
	/**
	 * Clears and refills the combo, then selects each sequence diagram whose first interaction is
	 * the referred one. If several diagrams match, the last one checked stays selected. With no
	 * reference, the selection is left as the refill set it.
	 */
	public void refreshDiagramCombo() {
		UInteractionUse interactionUse = (UInteractionUse)modelElement;
		UInteraction interaction = interactionUse.getRefersTo();
		refersToCombo.removeAllItems();
		refersToCombo.addItem("<<Unspecified>>");
		fillDiagramCombo(refersToCombo);
    	if (interaction != null) {
    		List list = findSequenceDiagrams();
    		USequenceDiagram sdiagram = null;
    		for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
    			sdiagram = (USequenceDiagram) iterator.next();
    			if (sdiagram.getCollaboration().getInteractions().get(0) == interaction) {
    				refersToCombo.setSelectedItem(sdiagram);
    			}
    		}
    	}
    	refersToCombo.doLayout();
	}
	
	/**
	 * Returns null while the placeholder string is selected.
	 */
	public USequenceDiagram getSelectedDiagram() {
		Object obj = refersToCombo.getSelectedItem();
		if (obj instanceof USequenceDiagram) {
			return (USequenceDiagram)obj;
		}
		return null;
	}

	public void setSelectedDiagram(USequenceDiagram diagram) {
		refersToCombo.setSelectedItem(diagram);
	}
	
	/**
	 * After the inherited update, sets the buttons from the reference. With a reference, new is
	 * disabled and property is enabled. Without one, property is disabled and the new button keeps
	 * its current state. The block is skipped until initComponents has created propertyButton.
	 */
	public void updateEnabledState() {
		super.updateEnabledState();

		if (propertyButton != null) {
			UInteractionUse interactionUse = (UInteractionUse)modelElement;
			if (interactionUse.getRefersTo() != null) {
				newButton.setEnabled(false);
				propertyButton.setEnabled(true);
			} else {
				propertyButton.setEnabled(false);
			}
		}
	}
	/**
	 * Resolves a class by name and rethrows a ClassNotFoundException as a NoClassDefFoundError
	 * with the same message.
	 */
	public static Class loadClass(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
