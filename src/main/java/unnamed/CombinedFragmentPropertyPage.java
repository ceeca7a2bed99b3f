/*
 * Property page that edits a combined fragment's name and interaction operator. initComponents
 * builds a name field and an operator combo box once. refreshContent copies the current model
 * element into them, refilling the combo with a fixed operator list and selecting the fragment's
 * operator. getElements turns the edited values into one ModelParameters entry, with the name
 * under "n0" and the operator under "i52", loading the UMessage class on first use. modelElement
 * is cast to UCombinedFragment, so the page must only be given combined fragments.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * コンビ·ネーテッド·フラグメントのプロパティパネル
 */
public class CombinedFragmentPropertyPage extends PropertyPanel {

    /**
     * Created in initComponents and null until then, which is why refreshContent calls
     * ensureInitialized before touching them.
     */
    private ModelUpdateTextField nameField = null;
    private ModelComboBox operatorCombo = null;
    
    public CombinedFragmentPropertyPage() { }

    public void initComponents() {

        setAllEnabled(false);

        JPanel basePanel = new JPanel(new BorderLayout());
        JPanel topPage = new JPanel();
        ColumnLayout layout = new ColumnLayout();
        topPage.setLayout(layout);

        nameField = new ModelUpdateTextField(10);
        nameField.setBackground(Color.white);
        addLabeledField(topPage, layout, "projectview.item.name.label", nameField);
        
        operatorCombo = new ModelComboBox();
        operatorCombo.setBackground(Color.white);
        addLabeledField(topPage, layout, "projectview.item.operator.label", operatorCombo);
        
        basePanel.add(BorderLayout.NORTH, topPage);
        add(basePanel);

        setAllEnabled(true);
    }

    public void refreshContent() {

        // Builds the components on the first refresh if initComponents has not run, so the field
        // accesses below never meet null fields.
        ensureInitialized();
        setAllEnabled(false);

        nameField.setText(modelElement.getNameString());
        // The combo is rebuilt on every refresh, so its selection follows the fragment's stored
        // operator rather than an earlier unsaved edit.
        populateOperators();
        
        setAllEnabled(true);
    }
    
    public List getElements() {
    	UCombinedFragment combinedFragment = (UCombinedFragment)modelElement;
    	// Loaded once and cached in a static field that every instance of this page shares.
    	if (messageClass == null) {
            messageClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage");
        }
    	ModelParameters params = new ModelParameters(modelElement, 1, messageClass);

        String newName = nameField.getText();
        if (newName != null) {
            params.put("n0", newName);
        }
        // If the chosen operator reports isParticularOperator and the fragment already has two or
        // more operands, MessageView is consulted. A result of 1 restores the fragment's current
        // operator in the combo, so the value stored below is the old operator.
        if((((UInteractionOperator)operatorCombo.getSelectedItem()).isParticularOperator())) {
        	UInteractionOperator removedOperator = combinedFragment.getOperator();
        	int operandCount = combinedFragment.getOperands().size();
        	if(operandCount > 1) {
        		if (MessageView.countErrors("uml","combinedfragment_operator_changed.message") == 1) {
        			operatorCombo.setSelectedItem(removedOperator);
        		}
        	}
        }
        
        params.put("i52",operatorCombo.getSelectedItem());

        List list = new ArrayList<ModelParameters>();
        list.add(params);
        return list;
    }
    
    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }
    
    private void populateOperators() {
    	UInteractionOperator operator = ((UCombinedFragment)modelElement).getOperator();
    	// Clearing first stops the twelve entries from piling up across refreshes.
    	operatorCombo.removeAllItems();
    	operatorCombo.addItem(UInteractionOperator.ALT);
    	operatorCombo.addItem(UInteractionOperator.ASSERT);
    	operatorCombo.addItem(UInteractionOperator.BREAK);
    	operatorCombo.addItem(UInteractionOperator.CONSIDER);
    	operatorCombo.addItem(UInteractionOperator.CRITICAL);
    	operatorCombo.addItem(UInteractionOperator.IGNORE);
    	operatorCombo.addItem(UInteractionOperator.LOOP);
    	operatorCombo.addItem(UInteractionOperator.NEG);
    	operatorCombo.addItem(UInteractionOperator.OPT);
    	operatorCombo.addItem(UInteractionOperator.PAR);
    	operatorCombo.addItem(UInteractionOperator.SEQ);
    	operatorCombo.addItem(UInteractionOperator.STRICT);
    	operatorCombo.setSelectedItem(operator);
    }
    
    public static Class messageClass;
    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, so callers need no
     * checked-exception handling.
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
