/*
 * Yields the attribute behind the selected row of an attribute panel's table. The row index goes
 * straight into the classifier's structural features, so table rows must follow that list's order.
 * No selection (row -1), a feature that is not an attribute, or another panel type gives null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

import unnamed.AttributePanel;
import unnamed.PropertyPanel;

public class OpenERAttributePropertyViewCommand extends
		OpenNewPropertyViewCommand {

	@Override
	public UModelElement findModelElement() {
		PropertyPanel panel = getSelectedItem();
		if (!(panel instanceof AttributePanel)) {
			return null;
		}

		AttributePanel attrsPanel =  (AttributePanel)panel;
		int row = attrsPanel.getTable().getSelectedRow();
		UClassifier classi = (UClassifier) attrsPanel.getModelElement();
		if (row >= 0) {
			List feats = classi.getStructuralFeatures();
			UModelElement elem = (UModelElement) feats.get(row);
			if (elem instanceof UAttribute) {
				return elem;
			}
		}
		return null;
	}
}
