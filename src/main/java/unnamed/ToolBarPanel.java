/*
 * Property panel for an interaction diagram. It adds an argument field, three message-display
 * check boxes and, optionally, a frame-visibility box to the inherited content panel.
 * refreshContent fills these controls from the diagram, and createModelParameters packs their
 * values into a ModelParameters under short keys. All three methods read the "jude.frame.support"
 * view preference, so they agree only while it keeps its value.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

public class ToolBarPanel extends DiagramPropertyPanel
{
    public ModelUpdateCheckBox indexVisibilityCheck = null;
    public ModelUpdateCheckBox flatIndexCheck = null;
    public ModelUpdateCheckBox parameterVisibilityCheck = null;
    public ModelUpdateTextField argumentField = null;

    /**
     * Must run before refreshContent or createModelParameters, which dereference the controls
     * created here; it builds into the inherited contentPanel and layout.
     */
    public void addFrameSupportIfEnabled(JPanel panel)
    {
        argumentField = new ModelUpdateTextField(10);
        argumentField.setBackground(Color.white);
        addLabeledField(contentPanel,layout, "projectview.item.argument.label",argumentField);
        argumentField.setEditable(true);
        indexVisibilityCheck = new ModelUpdateCheckBox(getLocalizedString("projectview.item.message_index_visibility.label"));
        limitMinimumSize(indexVisibilityCheck);
        layout.addComponent(indexVisibilityCheck,3,true);
        contentPanel.add(indexVisibilityCheck);
        
        flatIndexCheck = new ModelUpdateCheckBox(getLocalizedString("projectview.item.message_flat_index.label"));
        limitMinimumSize(flatIndexCheck);
        layout.addComponent(flatIndexCheck,3,true);
        contentPanel.add(flatIndexCheck);
        parameterVisibilityCheck = new ModelUpdateCheckBox(getLocalizedString("projectview.item.message_parameter_initial_visibility.label"));
        limitMinimumSize(parameterVisibilityCheck);
        layout.addComponent(parameterVisibilityCheck,3,true);
        contentPanel.add(parameterVisibilityCheck);
        
        if(AppContext.viewPreferences.getBooleanWithDefault("jude.frame.support")){
			addFrameVisibilityBox();
        }
    }

    public void refreshContent()
    {
        // Returns early, leaving the controls untouched, when the diagram has no collaboration.
        UInteractionDiagram diagram = (UInteractionDiagram)this.modelElement;
        if(diagram.getCollaboration() == null) return;
        ensureInitialized();
        // Controls are disabled while their values are set and re-enabled at the end.
        setAllEnabled(false);
        String s = PropertyPanel.getNamespacePath(this.modelElement);
        namespaceLabel.setText(s);
        namespaceLabel.setToolTipText(s);
        namespaceLabel.setMinimumSize(new Dimension(100, 10));
        nameField.setText(diagram.getNameString());
        indexVisibilityCheck.setSelected(diagram.isMessageIndexVisible());
        flatIndexCheck.setSelected(diagram.isFlatMessageIndex());
        parameterVisibilityCheck.setSelected(diagram.isMessageParamVisible());
        if(AppContext.viewPreferences.getBooleanWithDefault("jude.frame.support")){
        	IFramePresentation framePresentation = SimpleDiagram.getFramePresentation(diagram);
        	// Without a frame presentation the box keeps its previous state.
        	if(framePresentation != null){
        		frameVisibilityBox.setSelected(framePresentation.getVisibility());
        	}
        }
        limitMinimumSize(definitionField);
        definitionField.setText(diagram.getDefinitionString());
        // The argument text comes from the simple-UML wrapper, not from the diagram itself.
        SimpleInteractionDiagram simpleUml = (SimpleInteractionDiagram)SimpleUmlUtil.getSimpleUml(this.modelElement);
        argumentField.setText(simpleUml.getArgument());
        setAllEnabled(true);
    }

    public ModelParameters createModelParameters()
    {
        // The UDiagram class is looked up once and cached in uDiagramClass; 01 is an octal literal
        // equal to 1.
        ModelParameters parameters = new ModelParameters(modelElement, 01, uDiagramClass == null ? (uDiagramClass = classForName("JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram")) : uDiagramClass);
        String s = nameField.getText();
        if(s != null){
            parameters.put("n0", s);
        }
        // Check-box values are always added, while text values are added only when non-null.
        parameters.put("d13", indexVisibilityCheck.isSelected());
        parameters.put("d15", flatIndexCheck.isSelected());
        parameters.put("d14", parameterVisibilityCheck.isSelected());
        if(AppContext.viewPreferences.getBooleanWithDefault("jude.frame.support")){
        	parameters.put("d19", frameVisibilityBox.isSelected());
        }
        String s1 = definitionField.getText();
        if(s1 != null){
            parameters.put("d0", s1);
        }
        String arg = argumentField.getText(); 
        if(arg != null){
            parameters.put("a27", arg);
        }
        
        return parameters;
    }

    public static Class uDiagramClass;

    public static Class classForName(String s)
    {
        Class class1;
        try {
			class1 = Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
        return class1;
    }
}
