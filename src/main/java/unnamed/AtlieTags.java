/*
 * Static checks that classify UML model elements by tagged values whose keys begin with
 * "jude.atlie.". Most checks first test the element's runtime type and return false for the wrong
 * type, then call hasTrueTag. hasTrueTag is true only when the tag exists and its body is exactly
 * "true". A few dependency checks test only whether a tag is present. The port checks on action
 * states follow the operation tagged on the state and test that operation instead.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

public class AtlieTags {

	/**
	 * Only transitions can be joints; any other element returns false before the tag is read.
	 */
	public static boolean isJoint(UModelElement element) {
		if(!(element instanceof UTransition)) {
			return false;
		} else {
			return hasTrueTag(element, "jude.atlie.joint");
		}
	}

	/**
	 * Unlike the element checks, this applies no type test because the parameter is already an
	 * operation.
	 */
	public static boolean isAsyncPort(UOperation operation) {
		return hasTrueTag(operation, "jude.atlie.async.port");
	}

	public static boolean isSyncPort(UOperation operation) {
		return hasTrueTag(operation, "jude.atlie.sync.port");
	}

	/**
	 * True when the element is an operation that carries either the async or the sync port tag.
	 */
	public static boolean isOperationPort(UModelElement element) {
		if(!(element instanceof UOperation)) {
			return false;
		} else {
			return isAsyncPort((UOperation)element) || isSyncPort((UOperation)element);
		}
	}

	public static boolean isUserMethod(UOperation operation) {
		return hasTrueTag(operation, "jude.atlie.userMethod");
	}

	public static boolean isActivityClass(UModelElement element) {
		return hasTrueTag(element, "jude.atlie.activityClass");
	}

	public static boolean isSubProcess(UModelElement element) {
		return hasTrueTag(element, "jude.atlie.sub_process");
	}

	public static boolean isSubProcessPort(UModelElement element) {
		return hasTrueTag(element, "jude.atlie.sub_process.port");
	}

	/**
	 * Returns false for non-action-states and when the state has no tagged operation; otherwise
	 * the answer is whether that operation carries the sub-process port tag.
	 */
	public static boolean hasLinkedOperation(UModelElement element, ModelDocument modelDocument) {
		if(!(element instanceof UActionState)) {
			return false;
		} else {
			UOperation operation = PseudostateTransitions.getTaggedOperation((UActionState)element, modelDocument);
			return operation == null?false:isSubProcessPort(operation);
		}
	}

	/**
	 * Works like hasLinkedOperation but uses the lookup that takes no model document.
	 */
	public static boolean isVertexPort(UModelElement element) {
		if(!(element instanceof UActionState)) {
			return false;
		} else {
			UOperation op = PseudostateTransitions.getTaggedOperation((UStateVertex)element);
			if(op != null) {
				return isSubProcessPort((UModelElement)op);
			}

			return false;

		}
	}

	public static boolean isActivityClassDiagram(UModelElement element) {
		return hasTrueTag(element, "jude.atlie.activity_class_diagram");
	}

	public static boolean isActivityInstance(UModelElement element) {
		if(!(element instanceof UActionState)) {
			return false;
		} else {
			return hasTrueTag(element, "jude.atlie.activity_instance");
		}
	}

	public static boolean isProcessInstance(UModelElement element) {
		if(!(element instanceof UActionState)) {
			return false;
		} else {
			return hasTrueTag(element, "jude.atlie.process_instance");
		}
	}

	/**
	 * Reads the presentation's model and tests it only when it is a UComment.
	 */
	public static boolean isJointTablePresentation(IUPresentation presentation) {
		if(!(presentation.getModel() instanceof UComment)) {
			return false;
		} else {
			return isJointTable((UComment)presentation.getModel());
		}
	}

	/**
	 * A null comment yields false instead of reaching the tag lookup.
	 */
	public static boolean isJointTable(UComment comment) {
		if(comment == null) {
			return false;
		} else {
			return hasTrueTag(comment, "jude.atlie.joint_table");
		}
	}

	/**
	 * The comparison is exact and case-sensitive, so a body of "TRUE" or " true" counts as false,
	 * and a missing tag also gives false.
	 */
	private static boolean hasTrueTag(UModelElement element, String tag) {
		UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(element, tag);
		return taggedValue != null && taggedValue.getValue().getBody().equals("true");
	}

	/**
	 * Presence alone decides the result; the tag's value is never read.
	 */
	public static boolean hasPropertyExpression(UDependency dependency) {
		UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(dependency, "jude.atlie.joint_property_expression");
		return taggedValue != null;
	}

	public static boolean isProcessDependency(UDependency dependency) {
		UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(dependency, "jude.atlie.process");
		return taggedValue != null;
	}

	/**
	 * Either an input or an output tag set to "true" is enough.
	 */
	public static boolean isIoDependency(UDependency dependency) {
		return hasTrueTag(dependency, "jude.atlie.input") || hasTrueTag(dependency, "jude.atlie.output");
	}

	public static boolean isActionPort(UModelElement element) {
		if(!(element instanceof UActionState)) {
			return false;
		} else {
			return hasTrueTag(element, "jude.atlie.port");
		}
	}

	public static boolean isSocket(UModelElement element) {
		if(!(element instanceof UActionState)) {
			return false;
		} else {
			return hasTrueTag(element, "jude.atlie.socket");
		}
	}

	/**
	 * Both conditions must hold: the diagram type string must equal "Activity Diagram" exactly,
	 * and the process-diagram tag must be true.
	 */
	public static boolean isProcessDiagram(UModelElement element) {
		if(!(element instanceof UDiagram)) {
			return false;
		} else {
			UDiagram diagram = (UDiagram)element;
			if(!diagram.getDiagramType().equals("Activity Diagram")) {
				return false;
			} else {
				return hasTrueTag(diagram, "jude.atlie.process_diagram");
			}
		}
	}

	public static boolean isProperty(UModelElement element) {
		if(!(element instanceof UAttribute)) {
			return false;
		} else {
			return hasTrueTag(element, "jude.atlie.property");
		}
	}

	public static boolean isBase(UDependency dependency) {
		return hasTrueTag(dependency, "jude.atlie.base");
	}

	/**
	 * Only pseudostates qualify; the simulative tag on any other element is ignored.
	 */
	public static boolean isSimulative(UModelElement element) {
		if(!(element instanceof UPseudostate)) {
			return false;
		} else {
			return hasTrueTag(element, "jude.atlie.simulative");
		}
	}
}
