/*
 * Contract for simple-state presentations. It gives access to the USimpleState model, to the list,
 * count and widest width of its actions, and to tagged values. Each tagged value can be hidden on
 * its own, and a separate switch shows or hides the whole group, whose height and width can be
 * measured rotated or not.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.List;

public interface ISimpleStatePresentation extends IStatePresentation {

	public USimpleState getSimpleState();

	public double getActionMaxWidth();
	
	public List getAllActionInfos();
	
	public int getNumOfAction();

	public String getTaggedValueName(boolean visibility);
	
	public void setTaggedValueVisibility(UTaggedValue taggedValue, boolean visibility);
	
	public List getHideTaggedValues();
	/**
	 * Per-value check, separate from the group-wide isShowTaggedValues switch.
	 */
	public boolean isHidenTaggedValue(UTaggedValue taggedValue);
	public boolean isShowTaggedValues();

	public void setShowTaggedValues(boolean temp);


	public double getTaggedValuesHeight(boolean rotate);
	public double getTaggedValuesWidth(boolean rotate);

}
