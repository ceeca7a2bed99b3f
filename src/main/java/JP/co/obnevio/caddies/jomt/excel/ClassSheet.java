package JP.co.obnevio.caddies.jomt.excel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UDataType;

/**
 * The classes and interfaces of the project: the classifiers that the class list export takes
 * (no use cases, actors' kin, data types, components, nodes, signals or collaborations).
 */
public class ClassSheet extends JudeExcelSheet {

	public ClassSheet(JudeExcel excel, String sheetName) {
		super(excel, sheetName);
	}

	protected String[] getColumnNames() {
		return new String[] {"Class", "Namespace", "Stereotype", "Abstract", "Definition"};
	}

	protected String[] getRow(UModelElement element) {
		if (!isClass(element)) {
			return null;
		}
		// The cast holds because isClass admits only UClassifiers, and Abstract is written as
		// "true" or "false".
		return new String[] {nameOf(element), namespaceOf(element),
				element.getStereotypeString(),
				String.valueOf(((UClassifier) element).isAbstract()),
				element.getDefinitionString()};
	}

	/**
	 * AttributeSheet and OperationSheet share this test, so their rows cover exactly the classes
	 * this sheet lists. A null element fails the first test. Every excluded kind is itself a
	 * UClassifier, which is why each one needs its own negative test.
	 */
	static boolean isClass(Object element) {
		return element instanceof UClassifier
				&& !(element instanceof UUseCase)
				&& !(element instanceof UArtifact)
				&& !(element instanceof UClassifierInState)
				&& !(element instanceof UClassifierRole)
				&& !(element instanceof UDataType)
				&& !(element instanceof UComponent)
				&& !(element instanceof UNode)
				&& !(element instanceof USignal)
				&& !(element instanceof UCollaboration);
	}
}
