/*
 * Builds the data for a CSV list of operations: a three-column header row made from localized
 * labels, and the behavioral features of the classifiers found under the given packages.
 * collectElements takes each package's owned elements and hands them to collectBehavioralFeatures,
 * which filters them down to plain classifiers and recurses into their own owned elements, so
 * features of nested classifiers are gathered as well. hasVisibility answers true for this list.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ResourceManager;

public class ExportOperationListInCSVCommand extends
		ExportElementListInCSVCommand {

	/**
	 * Columns are operation, class and definition, each read from ResourceManager; commas separate
	 * them and a newline ends the row.
	 */
	public StringBuffer buildHeader() {
		StringBuffer sb = new StringBuffer();
		sb.append(ResourceManager.getInstance().getString(
				"projectview.item.operation.label") + ",");
		sb.append(ResourceManager.getInstance().getString(
				"projectview.item.class.label") + ",");
		sb
				.append(ResourceManager.getInstance().getString(
						"projectview.item.definition.label")
						+ "\n");

		return sb;
	}

	public boolean hasVisibility() {
		return true;
	}

	/**
	 * The result keeps package order, then element order within each package. No duplicate check
	 * is made, so a classifier reached from more than one package list contributes its features
	 * once per appearance.
	 */
	public List collectElements(List packageList) {
		List result = new ArrayList();
		for (Iterator i = packageList.iterator(); i.hasNext();) {
			UPackage pkg = (UPackage) i.next();
			List elements = pkg.getAllOwnedElements();
			collectBehavioralFeatures(elements, result);
		}
		return result;
	}

	/**
	 * Appends to the given result list and returns that same list. An element is skipped if it is
	 * not a namespace, is a package, or is one of the listed classifier kinds: use case, artifact,
	 * classifier in state, classifier role, data type, component, node, signal or collaboration.
	 * Skipped elements are not descended into.
	 */
	private List collectBehavioralFeatures(List elementList, List result) {
		for (Iterator i = elementList.iterator(); i.hasNext();) {
			UModelElement model = (UModelElement) i.next();
			if (!(model instanceof UNamespace)) {
				continue;
			}
			if (model instanceof UPackage) {
				continue;
			}
			if (!(model instanceof UClassifier)) {
				continue;
			}
			if (model instanceof UUseCase) {
				continue;
			}
			if (model instanceof UArtifact) {
				continue;
			}
			if (model instanceof UClassifierInState) {
				continue;
			}
			if (model instanceof UClassifierRole) {
				continue;
			}
			if (model instanceof UDataType) {
				continue;
			}
			if (model instanceof UComponent) {
				continue;
			}
			if (model instanceof UNode) {
				continue;
			}
			if (model instanceof USignal) {
				continue;
			}
			if (model instanceof UCollaboration) {
				continue;
			}
			// Features are added before recursing, so a classifier's own operations come before
			// those of the classifiers it owns.
			result.addAll(((UClassifier) model).getBehavioralFeatures());

			List list = ((UClassifier) model).getAllOwnedElements();
			// A null owned-element list ends the descent for this classifier only; the loop goes
			// on with its siblings.
			if (list == null) {
				continue;
			}
			collectBehavioralFeatures(list, result);
		}
		return result;
	}

}
