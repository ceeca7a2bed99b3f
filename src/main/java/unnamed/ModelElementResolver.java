/*
 * A property tab pane that always adds an object-state panel and, outside a Japanese locale,
 * tagged-value and relation tabs; it resolves a classifier-in-state to its type.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

public class ModelElementResolver extends PropertyTabPane{

	public ModelElementResolver(){		
		addEditorTab(new ObjectStateBasePanel());
	    if (IconLoader.isNotJapaneseLocale()) {
	        addEditorTab(new TaggedValuePanel());
	        addEditorTab(new RelationTool());
	    }

	}

	@Override
	public UModelElement resolveModelElement(UModelElement element) {
	    UModelElement node = super.resolveModelElement(element);
		// A classifier-in-state is replaced by the first entry of getTypeInv; an empty list makes
		// get(0) throw.
		if (node instanceof UClassifierInState) {
	        UClassifierInState objectState = (UClassifierInState)node;
	        List list = objectState.getTypeInv();

            return (UModelElement) list.get(0);
		}
	    return node;
	}

}
