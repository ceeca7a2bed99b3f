package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRisk;

import com.fenralia.judebiz.model.Risk;

import java.util.ResourceBundle;

/**
 * Risk controller for simple states. target must be a USimpleState, or the casts in loadElements
 * throw ClassCastException.
 */
public abstract class StateRiskBase extends RiskControllerBase {

    public void initActions() {
        // Actions are created from class names, so the names must match the command classes
        // exactly.
        createAction = new ToolAction(
                "com.fenralia.judebiz.control.CreateSimpleStateRiskFromPropView"); //$NON-NLS-1$
        deleteAction = new ToolAction(
                "com.fenralia.judebiz.control.DeleteSimpleStateRiskFromPropView"); //$NON-NLS-1$
        openAction = new ToolAction(
                "com.fenralia.judebiz.control.OpenSimpleStateRiskFromPropView"); //$NON-NLS-1$
    }

    public abstract ResourceBundle getResourceBundle();

    public abstract String getViewName();

    /**
     * 対象の状態に付いたリスクを読み込み、監視を登録します。
     */
    public void loadElements() {
        // The risk list is fetched again on every iteration, twice per pass. The loop relies on it
        // not changing while the loop runs.
        for (int i = 0; i < SimpleRisk.getRisksFromSimpleState(
                (USimpleState) target).size(); i++) {
            Risk rsk = (Risk) SimpleRisk.getRisksFromSimpleState(
                    (USimpleState) target).get(i);
            // Each loaded risk is both observed and added. The elements list is appended to, not
            // cleared, so calling loadElements again adds the same risks again.
            rsk.addObserver(elementObserver);
            elements.add(rsk);
        }
    }

    /**
     * The risk in the selected row, or null.
     */
    public Risk getRisk() {
        return (Risk) getSelectedElement();
    }
}
