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
    /**
     * These fields stay null until addFrameSupportIfEnabled runs, and refreshContent and
     * createModelParameters dereference them, so it must be called first.
     */
    public CheckBoxField indexVisibilityCheck = null;
    public CheckBoxField flatIndexCheck = null;
    public CheckBoxField parameterVisibilityCheck = null;
    public NameTextField argumentField = null;

    public void addFrameSupportIfEnabled(JPanel panel)
    {
        argumentField = new NameTextField(10);
        argumentField.setBackground(Color.white);
        addLabeledField(contentPanel,layout, "projectview.item.argument.label",argumentField);
        argumentField.setEditable(true);
        indexVisibilityCheck = new CheckBoxField(getResourceString("projectview.item.message_index_visibility.label"));
        initCheckBox(indexVisibilityCheck);
        layout.addComponent(indexVisibilityCheck,3,true);
        contentPanel.add(indexVisibilityCheck);
        
        flatIndexCheck = new CheckBoxField(getResourceString("projectview.item.message_flat_index.label"));
        initCheckBox(flatIndexCheck);
        layout.addComponent(flatIndexCheck,3,true);
        contentPanel.add(flatIndexCheck);
        parameterVisibilityCheck = new CheckBoxField(getResourceString("projectview.item.message_parameter_initial_visibility.label"));
        initCheckBox(parameterVisibilityCheck);
        layout.addComponent(parameterVisibilityCheck,3,true);
        contentPanel.add(parameterVisibilityCheck);
        
        // The same flag guards frameVisibilityBox in refreshContent and createModelParameters, so
        // all three checks must stay in step.
        if(AppContext.ResourceBundleHelper.getBooleanWithDefault("jude.frame.support")){
			addFrameVisibilityCheck();
        }
    }

    public void refreshContent()
    {
        UInteractionDiagram diagram = (UInteractionDiagram)this.element;
        // A diagram without a collaboration leaves every field as it was, not even cleared.
        if(diagram.getCollaboration() == null) return;
        clearFields();
        // Listeners stay off while fields are filled and are re-enabled only at the end. An
        // exception in between leaves them disabled.
        setListenersEnabled(false);
        String s = DiagramLabelFormatter.format(this.element);
        namespaceLabel.setText(s);
        namespaceLabel.setToolTipText(s);
        namespaceLabel.setMinimumSize(new Dimension(100, 10));
        nameField.setText(diagram.getNameString());
        indexVisibilityCheck.setSelected(diagram.isMessageIndexVisible());
        flatIndexCheck.setSelected(diagram.isFlatMessageIndex());
        parameterVisibilityCheck.setSelected(diagram.isMessageParamVisible());
        if(AppContext.ResourceBundleHelper.getBooleanWithDefault("jude.frame.support")){
        	IFramePresentation framePresentation = SimpleDiagram.getFramePresentation(diagram);
        	if(framePresentation != null){
        		frameVisibilityBox.setSelected(framePresentation.getVisibility());
        	}
        }
        initTextComponent(definitionField);
        definitionField.setText(diagram.getDefinitionString());
        SimpleInteractionDiagram simpleUml = (SimpleInteractionDiagram)SimpleUmlUtil.getSimpleUml(this.element);
        argumentField.setText(simpleUml.getArgument());
        setListenersEnabled(true);
    }

    public ModelParameters createModelParameters()
    {
        // 01 is an octal literal equal to 1. The diagram class is resolved once and cached in
        // uDiagramClass.
        ModelParameters parameters = new ModelParameters(element, 01, uDiagramClass == null ? (uDiagramClass = classForName("JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram")) : uDiagramClass);
        String s = nameField.getText();
        if(s != null){
            parameters.put("n0", s);
        }
        // Checkbox values are always put. Text values are put only when not null.
        parameters.put("d13", indexVisibilityCheck.isSelected());
        parameters.put("d15", flatIndexCheck.isSelected());
        parameters.put("d14", parameterVisibilityCheck.isSelected());
        if(AppContext.ResourceBundleHelper.getBooleanWithDefault("jude.frame.support")){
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
			// Rethrown as an unchecked error so callers need no checked exception handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
        return class1;
    }
}
