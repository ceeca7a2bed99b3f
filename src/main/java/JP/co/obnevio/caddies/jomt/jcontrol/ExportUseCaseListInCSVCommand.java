/*
 * Builds the data for a CSV list of use cases: a header of use case, namespace and definition, and
 * the use cases found directly in each package's owned-element list. No further descent is made
 * beyond what getAllOwnedElements returns, and results follow package order, then element order.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ResourceManager;

public class ExportUseCaseListInCSVCommand
	extends ExportElementListInCSVCommand {

	public StringBuffer buildHeader() {
		StringBuffer sb = new StringBuffer();
		sb.append(
			ResourceManager.getInstance().getString(
				"projectview.item.usecase.label")
				+ ",");
		sb.append(
			ResourceManager.getInstance().getString(
				"projectview.item.namespace.label")
				+ ",");
		sb.append(
			ResourceManager.getInstance().getString(
				"projectview.item.definition.label")
				+ "\n");

		return sb;
	}

	public List collectElements(List packageList) {
		List result = new ArrayList();
		for (Iterator i = packageList.iterator(); i.hasNext();) {
			UPackage pkg = (UPackage) i.next();
			List elements = pkg.getAllOwnedElements();
			for (Iterator iter = elements.iterator(); iter.hasNext();) {
				UModelElement model = (UModelElement) iter.next();
				// Only elements that are both classifiers and use cases are kept; every other
				// element is skipped.
				if (!(model instanceof UClassifier)) {
					continue;
				}
				if (!(model instanceof UUseCase)) {
					continue;
				}
				result.add(model);
			}
		}
		return result;
	}

}
