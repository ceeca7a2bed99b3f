/*
 * Check box whose constructors each register the same static ToolAction, so toggling any instance
 * fires one shared ModelUpdate action.
 */
package unnamed;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

public class ModelUpdateCheckBox extends JCheckBox{

	public ModelUpdateCheckBox(){
		registerModelUpdate();
	}

	public ModelUpdateCheckBox(Icon paramIcon){
		super(paramIcon);
		registerModelUpdate();
	}

	public ModelUpdateCheckBox(Icon paramIcon, boolean paramBoolean){
		super(paramIcon, paramBoolean);
		registerModelUpdate();

	}

	public ModelUpdateCheckBox(String paramString){
		super(paramString);
		registerModelUpdate();

	}

	public ModelUpdateCheckBox(Action paramAction){
		super(paramAction);
		registerModelUpdate();

	}

	public ModelUpdateCheckBox(String paramString, boolean paramBoolean){
		super(paramString, paramBoolean);
		registerModelUpdate();

	}

	public ModelUpdateCheckBox(String paramString, Icon paramIcon){
		super(paramString, paramIcon);
		registerModelUpdate();
	}

	public ModelUpdateCheckBox(String paramString, Icon paramIcon, boolean paramBoolean){
		super(paramString, paramIcon, paramBoolean);
		registerModelUpdate();
	}

	private void registerModelUpdate(){
		addActionListener(actionListener);
	}

	/**
	 * Created once when the class loads, before any constructor runs; each check box adds it as a
	 * listener once.
	 */
	private static ToolAction actionListener = new ToolAction("ModelUpdate");

	/**
	 * Returns the shared instance that every check box notifies.
	 */
	public static ToolAction getModelUpdateAction(){
		return actionListener;
	}

}
