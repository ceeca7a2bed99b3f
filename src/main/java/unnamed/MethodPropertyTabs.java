/*
 * A property tab pane for operations that always adds four editor tabs, then a tagged value tab
 * outside the Japanese locale and further tabs when their resource flags read "true".
 * resolveModelElement maps a parameter to its behavioral feature, and onModelSet picks a tab by
 * the element's type.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

public class MethodPropertyTabs extends PropertyTabPane {
    public MethodPropertyTabs() {
        addEditorTab(new OperationEditorPanel());
        addEditorTab(new OperationTab());
		addEditorTab(new ElementPanelTwo());
		addEditorTab(new ConnectorPropViewBase());
        if(IconLoader.isNotJapaneseLocale()) {
        	addEditorTab(new TaggedValuePanel());
        }
		// Only the text "true", in any case, adds the tab; any other value leaves it out.
		if("true".equalsIgnoreCase(translate("projectview.method.specified_tagged_value"))) {
			addEditorTab(new TableConfig("projectview.method.specified_tagged_value"));
		}
		if("true".equalsIgnoreCase(translate("projectview.method_tab.exception"))) {
			addEditorTab(new ExceptionsPanel());
		}
    }

	public UModelElement resolveModelElement(UModelElement newModelElement) {
		UModelElement element = super.resolveModelElement(newModelElement);
		if(element instanceof UParameter) {
			return ((UParameter) element).getBehavioralFeature();
		}
		return element;
	}

	public void onModelSet(UModelElement UModelElement) {
		if(UModelElement instanceof UStereotype) {
			// These indices follow the order of the addEditorTab calls above, so reordering those
			// calls breaks the selection. A parameter without a behavioral feature leaves the tab
			// unchanged.
			setSelectedIndex(2);//ElementPanelTwo
		} else if(UModelElement instanceof UParameter) {
			UParameter parameter = (UParameter)UModelElement;
			if(parameter.getBehavioralFeature() != null) {
				setSelectedIndex(1);//OperationTab
			}
		} else if(UModelElement instanceof UConstraint) {
			setSelectedIndex(3);//ConnectorPropViewBase
		}
	}

}
