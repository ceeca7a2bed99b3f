/*
 * Property tab pane for the selected element. It builds its editor tabs, maps a selected
 * transition or action to a related model element, and switches the shown tab by the element's
 * kind.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 *	選択した要素のプロパティ編集パネル
 *
 */
public class ElementSelectionPanel extends PropertyTabPane {

	/**
	 * コンストラクタ
	 */
	public ElementSelectionPanel() {
		// Tab order fixes the indices onModelSet selects: 0 StateBaseTabPanel, 1
		// ElementPanelTwo, 2 EntryDoExitPanel, 3 InternalTransitionPanel. The last two tabs exist
		// only outside the Japanese locale.
		addEditorTab(new StateBaseTabPanel());
		addEditorTab(new ElementPanelTwo());
		addEditorTab(new EntryDoExitPanel());
		addEditorTab(new InternalTransitionPanel());
		if (IconLoader.isNotJapaneseLocale()) {
			addEditorTab(new TaggedValuePanel());
			addEditorTab(new RelationTool());
		}
	}

	/**
	 * Resolves the element the tabs should edit. A transition with an internal-transition owner
	 * resolves to that owner. An action is checked for entry, exit and do-activity owners in that
	 * order, and the first non-null one wins. Anything else is returned as resolved by the
	 * superclass.
	 */
	public UModelElement resolveModelElement(UModelElement element) {
		final UModelElement modelElement = super
				.resolveModelElement(element);
		if (modelElement instanceof UTransition) {
			if (((UTransition) modelElement)
					.getInternalTransitionInv() != null) {
				return ((UTransition) modelElement)
						.getInternalTransitionInv();
			}
		} else if (modelElement instanceof UAction) {
			final UAction action = (UAction) modelElement;
			if (action.getEntryInv() != null) {
				return action.getEntryInv();
			}
			if (action.getExitInv() != null) {
				return action.getExitInv();
			}
			if (action.getDoActivityInv() != null) {
				return action.getDoActivityInv();
			}
		}
		return modelElement;
	}

	/**
	 * モデルの種類に応じて選択するタブを切り替える
	 */
	public void onModelSet(UModelElement model) {
		// Indices match the tab order set in the constructor.
		if (model instanceof UTransition) {
			if (((UTransition) model).getInternalTransitionInv() != null) {
				// A transition with no internal-transition owner leaves the current tab selected.
				setSelectedIndex(3);
			}
		} else if (model instanceof UAction) {
			setSelectedIndex(2);
		} else if (model instanceof UStereotype) {
			setSelectedIndex(1);
		} else {
			setSelectedIndex(0);
		}
	}

}
