/*
 * Lets users drag model elements within a model tree to move them under another parent or to
 * reorder features, and hands external file drops elsewhere. Install binds the mode to the view's
 * JTree as both drag source and drop target. When a drag starts, the selected elements are stored
 * and classified into flags. While dragging, dragOver checks those flags against the element under
 * the pointer and records whether the drop is allowed. Drop then reads the stored selection and
 * runs a ChangeOrderCommand or a ChangeParentCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.jomt.jcontrol.ChangeOrderCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ChangeParentCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.StateEditable;

import unnamed.CommandEvent;
import unnamed.DiagramEditorView;
import unnamed.JTreeViewAdapter;
import unnamed.ElementUtil;
import unnamed.SelectableView;
import unnamed.AppContext;
import unnamed.ModelTreeView;
import unnamed.PresentationRef;

/**
 * One instance serves as its own drag gesture, drag source and drop target listener, so the flags
 * and fields below are shared state between the start of a drag and its drop; install must run
 * before any callback.
 */
public class ProjectDnDMode extends JomtMode implements
		java.awt.dnd.DragSourceListener, java.awt.dnd.DragGestureListener,
		java.awt.dnd.DropTargetListener {
	/** TreeにModel要素が含まれるかどうか */
	private boolean containsModel = false;

	/** TreeにPackage要素が含まれるかどうか */
	private boolean containsPackage = false;

	/** TreeにClassifier要素が含まれるかどうか */
	private boolean containsClassifier = false;

	/** Treeにコンポーネント要素が含まれるかどうか */
	private boolean containsComponent = false;

	/** Treeにユースケース要素が含まれるかどうか */
	private boolean containsUseCase = false;

	/** TreeにFeatureが含まれるかどうか */
	public boolean containsFeature = false;

	/** TreeにStructuralFeatureが含まれるかどうか */
	private boolean containsStructuralFeature = false;

	/** Treeにクラス図が含まれるかどうか */
	private boolean containsClassDiagram = false;

	/** Treeに状態遷移図が含まれるかどうか */
	private boolean containsStateDiagram = false;

	/** Treeに相互作用図が含まれるかどうか */
	private boolean containsInteractionDiagram = false;

	/** Treeにデプロイメント図が含まれるかどうか */
	private boolean containsDeploymentDiagram = false;

	/** Treeにノード要素が含まれるかどうか */
	private boolean containsNode = false;

	/** Treeに、ER要素、ER図、ERモデルのいずれかが含まれているかどうか */
	private boolean containsErElement = false;

	/** Treeに、ER属性が含まれるかどうか */
	private boolean containsErAttribute = false;

	/** Treeに、すべての選択要素がER属性かどうか */
	private boolean allErAttributes = false;

	/** Treeに、ドメインが含まれるかどうか */
	private boolean containsDomainClassifier = false;

	/** Treeに、すべての選択要素がドメインかどうか */
	private boolean allDomainClassifiers = false;

	/**
	 * Created in install over the same tree that acts as drag source, accepting copy or move.
	 */
	private DropTarget dropTarget;

	public JTree tree;

	private DragGestureRecognizer dragRecognizer = null;

	/**
	 * Filled when a drag begins and read by canDrop, hasOtherParent, canReorder and drop, which
	 * use it instead of the transferred string; it is replaced on each drag gesture.
	 */
	public List selectedElements = new ArrayList();

	/**
	 * Set by the most recent dragOver and cleared by drop, so a drop is acted on only when the
	 * last hover over the tree was accepted.
	 */
	private boolean dragAccepted = false;

	/**
	 * Used to tell file drags from tree drags: dragOver ignores file-list drags and drop passes
	 * non-local transfers to FileDnDMode.
	 */
	private java.awt.datatransfer.DataFlavor fileListFlavor;

	/**
	 * @see JomtMode#install(unnamed.SelectableView)
	 */
	public void install(SelectableView n) {
		// Assumes the view is a JTreeViewAdapter whose component is a JTree; any other view fails
		// on this cast.
		tree = (JTree) ((JTreeViewAdapter) n).getComponent();
		dragRecognizer = DragSource.getDefaultDragSource()
				.createDefaultDragGestureRecognizer(tree,
						DnDConstants.ACTION_COPY_OR_MOVE, this);
		dropTarget = new DropTarget(tree, DnDConstants.ACTION_COPY_OR_MOVE, this);
		fileListFlavor = java.awt.datatransfer.DataFlavor.javaFileListFlavor;
	}

	public void dragGestureRecognized(DragGestureEvent event) {
		// getSelectionPaths returns null when nothing is selected, so no drag starts.
		TreePath[] selectionPaths = tree.getSelectionPaths();
		if (selectionPaths == null) {
			return;
		}
		// Tagged values are left out, so a selection made only of tagged values gives an empty
		// list and stops here.
		selectedElements = getSelectedElements(selectionPaths);
		if (selectedElements.size() == 0) {
			return;
		}
		// NULL Model のドラックは許可しない。
		if (selectedElements.size() == 1) {
			if (selectedElements.get(0) == ElementUtil.getCurrentModel()) {
				return;
			}
		}
		// The transferable carries only the first element's entity id as text; drop checks for a
		// string flavor but takes the elements from selectedElements.
		String string = Integer.toString(AppContext.recentHistory.getCurrentProject().doc.getEntityId((StateEditable) selectedElements.get(0)));


		// The flags must be ready before the drag starts, because dragOver calls canDrop for every
		// hover event and reads them.
		analyzeSelection(selectedElements);
		try {
            // AWT's startDrag throws InvalidDnDOperationException when a drag is already in
            // progress; any exception is ignored, so the drag simply does not begin.
            event.startDrag(null, new StringSelection(string), this);
		} catch (Exception e) {
		}

	}

	/**
	 * Clears every contains flag first, so nothing carries over from an earlier drag; the two
	 * all-flags are recomputed and are true for an empty list. Each element sets flags by its most
	 * specific type along one else-if chain.
	 */
	public void analyzeSelection(List selectedElements) {
		containsModel = false;
		containsPackage = false;
		containsClassifier = false;
		containsComponent = false;
		containsUseCase = false;
		containsFeature = false;
		containsStructuralFeature = false;
		containsErAttribute = false;
		containsClassDiagram = false;
		containsStateDiagram = false;
		containsInteractionDiagram = false;
		containsDeploymentDiagram = false;
		containsNode = false;
		containsErElement = false;
		containsDomainClassifier = false;

		allErAttributes = isAllErAttributes(selectedElements);
		allDomainClassifiers = this.isAllDomainClassifiers(selectedElements);

		for (Iterator iter = selectedElements.iterator(); iter.hasNext();) {
			UModelElement element = (UModelElement) iter.next();

			if (element instanceof UPackage) {
				containsPackage = true;
				if (element instanceof UModel) {
					containsModel = true;
					if (SimpleModel.isERModel((UModel) element)
							|| SimpleModel.isERDomainModel((UModel) element)) {
						containsErElement = true;
					}
				}
			} else if (element instanceof UClassifier) {
				containsClassifier = true;
				// The else-if order means a classifier sets at most one of the node, component,
				// use case, ER entity and domain flags, checked in that order.
				if (element instanceof UNode) {
					containsNode = true;
				} else if (element instanceof UComponent) {
					containsComponent = true;
				} else if (element instanceof UUseCase) {
					containsUseCase = true;
				} else if (element instanceof EREntity) {
					containsErElement = true;
				} else if (SimpleClassifier.isDomain((UClassifier) element)) {
					containsDomainClassifier = true;
				}
			} else if (element instanceof UFeature) {
				containsFeature = true;
				// An ER attribute always sets containsErAttribute and never
				// containsStructuralFeature; it sets containsErElement only when it is a foreign
				// key.
				if (element instanceof ERAttribute) {
					if (((ERAttribute) element).isForeignKey()) {
						containsErElement = true;
					}
					containsErAttribute = true;
				} else if (element instanceof UStructuralFeature) {
					containsStructuralFeature = true;
				}
			} else if (element instanceof UDiagram) {
				// Diagram types fall into groups: class and use case diagrams, statechart and
				// activity diagrams, collaboration and sequence diagrams, and component,
				// deployment, composite structure and mind map diagrams each share one flag. ER
				// diagrams mark an ER element, and any other type sets nothing.
				String type = ((UDiagram) element).getDiagramType();
				if (type.equals("Class Diagram")) {
					containsClassDiagram = true;
				} else if (type.equals("UseCase Diagram")) {
					containsClassDiagram = true;
				} else if (type.equals("StateChart Diagram")) {
					containsStateDiagram = true;
				} else if (type.equals("Activity Diagram")) {
					containsStateDiagram = true;
				} else if (type.equals("Collaboration Diagram")) {
					containsInteractionDiagram = true;
				} else if (type.equals("Sequence Diagram")) {
					containsInteractionDiagram = true;
				} else if (type.equals("Component Diagram")) {
					containsDeploymentDiagram = true;
				} else if (type.equals("Deployment Diagram")) {
					containsDeploymentDiagram = true;
				} else if (type.equals("CompositeStructure Diagram")) {
					containsDeploymentDiagram = true;
				} else if (type.equals("MindMap")) {
					containsDeploymentDiagram = true;
				} else if (type.equals("ER Diagram")) {
					containsErElement = true;
				}
			}
		}
	}

	/**
	 * Returns false on the first element that is not an ERAttribute; true for an empty list.
	 */
	private boolean isAllErAttributes(List selectedElements) {
		Iterator iter = selectedElements.iterator();
		while (iter.hasNext()) {
			Object object = iter.next();
			if (!(object instanceof ERAttribute)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every element must be a classifier that SimpleClassifier reports as a domain; a package or
	 * feature in the selection makes it false.
	 */
	private boolean isAllDomainClassifiers(List selectedElements) {
		Iterator iter = selectedElements.iterator();
		while (iter.hasNext()) {
			Object object = iter.next();
			if (object instanceof UClassifier) {
				if (!SimpleClassifier.isDomain((UClassifier) object)) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks run in order and the first failing one rejects. Example: dragging an attribute onto a
	 * UModel fails at the containsFeature check in the package branch, while an operation onto a
	 * USubsystem passes that branch, because only structural features are barred there.
	 */
	public boolean canDrop(java.awt.dnd.DropTargetDragEvent event) {
		// Row 0 is the tree's top row; any selection that includes it blocks every drop.
		if (tree.isRowSelected(0)) {
			return false;
		}

		// Tree drops are refused while the active diagram editor has an active figure.
		DiagramEditorView activeEditor = AppContext.sessionManager.getActiveDiagramEditor();
		if (activeEditor != null && activeEditor.getActiveFigure() != null) {
			return false;
		}
		Point loc = event.getLocation();
		TreePath destinationPath = tree.getPathForLocation(loc.x, loc.y);
		if (destinationPath == null) {
			return false;
		}
		UModelElement destElement = getElement(destinationPath);
		IUPresentation destPresentation = getPresentation(destinationPath);

		// 関連端-クラス間、トピック間のドロップのみ、Dnd禁止
		if ((destElement instanceof UAssociationEnd)
				|| (destPresentation instanceof IMMTopicPresentation)) {
			return false;
		}

		// A node without a PresentationRef gives a null destination, which accepts only selections
		// made entirely of packages (an empty selection also passes).
		if (destElement == null) {
			if (hasNonPackage(selectedElements)) {
				return false;
			} else {
				return true;
			}

		}
		if (destElement.isReadOnly()) {
			return false;
		}
		if (selectedElements.contains(destElement)) {
			return false;
		}
		// Nodes cannot be dropped onto nodes, whatever else is selected.
		if (destElement instanceof UNode) {
			for (int i = 0; i < selectedElements.size(); i++) {
				if (selectedElements.get(i) instanceof UNode) {
					return false;
				}
			}
		}

		// Any ER model, ER entity, ER diagram or foreign-key attribute in the selection rules out
		// every destination that reaches this point.
		if (containsErElement) {
			return false;
		}
		// The domain rules work both ways: domain classifiers may go only onto domain targets, and
		// domain targets take only selections made entirely of domain classifiers.
		if (containsDomainClassifier && !isDomainElement(destElement)) {
			return false;
		}
		// ER attributes go only onto ER entities, and ER entities accept only selections made
		// entirely of ER attributes.
		if (containsErAttribute && !(destElement instanceof EREntity)) {
			return false;
		}
		if (!allDomainClassifiers && isDomainTarget(destElement)) {
			return false;
		}
		if (!allErAttributes && destElement instanceof EREntity) {
			return false;
		}
		if (destElement instanceof UModel
				&& SimpleModel.isERModel((UModel) destElement)) {
			return false;
		}

		// A subsystem is checked before the plain package branch, so it may receive models and
		// behavioral features but not structural features.
		if (destElement instanceof UPackage) {
			if (destElement instanceof UModel) {
				if (containsFeature) {
					return false;
				}
			} else if (destElement instanceof USubsystem) {
				if (containsStructuralFeature) {
					return false;
				}
			} else {
				if (containsFeature) {
					return false;
				}
				if (containsModel) {
					return false;
				}
			}

		} else if (destElement instanceof UClassifier) {
			// Use cases accept only selections without packages, classifiers or features, which in
			// practice means diagrams and other non-classifier elements.
			if (destElement instanceof UUseCase) {
				if (containsPackage) {
					return false;
				}
				if (containsClassifier) {
					return false;
				}
				if (containsFeature) {
					return false;
				}
			} else if (destElement instanceof UNode) {
				if (containsPackage) {
					return false;
				}
				if (containsClassDiagram) {
					return false;
				}
				if (containsFeature) {
					return false;
				}
				if (containsDeploymentDiagram) {
					return false;
				}
				if (containsInteractionDiagram) {
					return false;
				}
				if (containsStateDiagram) {
					return false;
				}
				if (containsClassifier) {
					return false;
				}
			} else if (destElement instanceof UComponent) {
				if (containsPackage) {
					return false;
				}
				if (containsClassDiagram) {
					return false;
				}
				if (containsFeature) {
					return false;
				}
				if (containsDeploymentDiagram) {
					return false;
				}
				if (containsNode) {
					return false;
				}
				if (containsInteractionDiagram) {
					return false;
				}
				if (containsStateDiagram) {
					return false;
				}
				if (containsClassifier) {
					return false;
				}
			} else {
				if (containsPackage) {
					return false;
				}
				if (containsUseCase) {
					return false;
				}
				if (containsNode) {
					return false;
				}
				if (containsComponent) {
					return false;
				}
			}
		} else if (destElement instanceof UBehavioralFeature) {
			if (containsPackage) {
				return false;
			}
			if (containsClassifier) {
				return false;
			}
			if (containsStructuralFeature) {
				return false;
			}
			if (containsClassDiagram) {
				return false;
			}
			if (containsDeploymentDiagram) {
				return false;
			}
		} else if (destElement instanceof UStructuralFeature) {
		    // only structural features may be dropped onto a structural feature
		    if (hasNonStructuralFeature(selectedElements)) {
		        return false;
		    }

		} else if (destElement instanceof UDiagram) {
			return false;
		}

		// 循環参照チェック
		List selectedOwnedElements = new ArrayList();
		for (Iterator iter = selectedElements.iterator(); iter.hasNext();) {
			UModelElement element = (UModelElement) iter.next();
			if (element instanceof UNamespace) {
				selectedOwnedElements = collectOwnedElements(
						(UNamespace) element, selectedOwnedElements);
				if (selectedOwnedElements.contains(destElement)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Same test as isDomainElement with the checks in the other order; either one matches an ER
	 * domain model or a domain classifier.
	 */
	private boolean isDomainTarget(UModelElement destElement) {
		if (destElement instanceof UModel
				&& SimpleModel.isERDomainModel((UModel) destElement)) {
			return true;
		}
		if (destElement instanceof UClassifier
				&& SimpleClassifier.isDomain((UClassifier) destElement)) {
			return true;
		}
		return false;
	}

	private boolean isDomainElement(UModelElement destElement) {
		if (destElement instanceof UClassifier
				&& SimpleClassifier.isDomain((UClassifier) destElement)) {
			return true;
		}
		if (destElement instanceof UModel
				&& SimpleModel.isERDomainModel((UModel) destElement)) {
			return true;
		}
		return false;
	}

	/**
	 * Walks the namespace tree depth first, adding each namespace's getAllOwnedElements and then
	 * recursing into child namespaces. The same list is extended and returned, and an element
	 * reachable twice is added twice.
	 */
	private List<UModelElement> collectOwnedElements(UNamespace element,
			List<UModelElement> result) {
		if (element == null) {
			return result;
		}
		List<UModelElement> owned = element.getAllOwnedElements();
		result.addAll(owned);
		for (UModelElement child : owned) {
			if (child instanceof UNamespace) {
				result = collectOwnedElements((UNamespace) child, result);
			}
		}
		return result;
	}

	// 選択された要素の中にStructureFeature以外はないかどうか
	private boolean hasNonStructuralFeature(List selectedElements) {
		Iterator iter = selectedElements.iterator();
		while (iter.hasNext()) {
			Object object = iter.next();
			if (!(object instanceof UStructuralFeature)) {
				return true;
			}
		}
		return false;
	}

	// 選択された要素の中にBehavioralFeature以外はないかどうか
	private boolean hasNonBehavioralFeature(List selectedElements) {
		Iterator iter = selectedElements.iterator();
		while (iter.hasNext()) {
			Object object = iter.next();
			if (!(object instanceof UBehavioralFeature)) {
				return true;
			}
		}
		return false;
	}

	// 選択された要素の中にPackage以外はないかどうか
	public boolean hasNonPackage(List selectedElements) {
		Iterator iter = selectedElements.iterator();
		while (iter.hasNext()) {
			Object object = iter.next();
			if (!(object instanceof UPackage)) {
				return true;
			}
		}
		return false;
	}

	// Features dropped onto a feature of the same kind are reordered.
	private boolean canReorder(UModelElement destElement) {
		if (!hasNonStructuralFeature(selectedElements)
				&& destElement instanceof UStructuralFeature) {
			return true;
		}
		if (!hasNonBehavioralFeature(selectedElements)
				&& destElement instanceof UBehavioralFeature) {
			return true;
		}
		return false;
	}

	/**
	 * Diagrams are not owned through a namespace, so their parent comes from the SimpleDiagram
	 * wrapper; either path may yield null for a top-level element.
	 */
	public UModelElement getParentElement(UModelElement element) {
		if (element instanceof UDiagram) {
			SimpleUml simple = SimpleUmlUtil.getSimpleUml(element);
			if (((SimpleDiagram) simple).getParent() != null) {
				return ((SimpleDiagram) simple).getParent();
			} else {
				return null;
			}
		} else {
			return element.getNamespace();
		}
	}

	// see if any selected element has a parent other than destElement
	public boolean hasOtherParent(UModelElement destElement) {
		Iterator iter = selectedElements.iterator();
		UModelElement element;

		if (destElement == null) {
			while (iter.hasNext()) {
				element = (UModelElement) iter.next();
				// only allow to move a child of package root
				if (this.getParentElement(element) != destElement) {
					return true;
				}
			}
		} else {
			if (destElement instanceof UNamespace
					|| destElement instanceof UBehavioralFeature) {
				while (iter.hasNext()) {
					element = (UModelElement) iter.next();
					// If namespace of element is different
					if (this.getParentElement(element) == null
							|| !(this.getParentElement(element).equals(destElement))) {
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Acceptance is recorded in dragAccepted because drop does not repeat canDrop. Only a move is
	 * offered, even though the target was registered for copy or move.
	 */
	public void dragOver(java.awt.dnd.DropTargetDragEvent event) {
		if (event.isDataFlavorSupported(fileListFlavor)) {
			return;
		}
		if (canDrop(event)) {
			dragAccepted = true;
			event.acceptDrag(DnDConstants.ACTION_MOVE);
		} else {
			dragAccepted = false;
			event.rejectDrag();
		}
		autoScroll(event);
	}

	/**
	 * Scrolls one row when the pointer is within about one row height of the top or bottom edge.
	 * Example: a visible area at y 100 with height 200 showing rows 5 to 15 gives hh 20, so y
	 * above 280 scrolls to row 16 (capped at the last row) and y below 120 scrolls to row 4.
	 */
	private void autoScroll(java.awt.dnd.DropTargetDragEvent event) {
		Rectangle vr = tree.getVisibleRect();
		Point loc = event.getLocation();
		int minik = tree.getClosestRowForLocation(vr.x, vr.y);
		int maxik = tree.getClosestRowForLocation(vr.x, vr.y + vr.height);
		// Math.max avoids dividing by zero when the top and bottom of the view fall on the same
		// row.
		int hh = vr.height / Math.max(1, maxik - minik);
		if (loc.y > vr.y + vr.height - hh) {
			maxik++;
			if (maxik > tree.getRowCount() - 1) {
				maxik -= 1;
			}
			tree.scrollRowToVisible(maxik);
		}
		if (loc.y < vr.y + hh) {
			minik--;
			if (minik < 0) {
				minik = 0;
			}
			tree.scrollRowToVisible(minik);
		}
	}

	public void drop(java.awt.dnd.DropTargetDropEvent event) {
		// not local object case
		if (!event.isLocalTransfer()) {
			// Drags from outside the application, such as file lists, are passed to the file drop
			// handling and skip the tree rules.
			FileDnDMode.acceptFileDrop(event, fileListFlavor);

			return;
		}
		// DnD check
		if (!dragAccepted) {
			return;
		}
		dragAccepted = false;

		if (!event.getTransferable().isDataFlavorSupported(
				java.awt.datatransfer.DataFlavor.stringFlavor)) {
			event.rejectDrop();
			return;
		}
		Point loc = event.getLocation();
		// The closest path is used here, while canDrop used the exact path under the pointer, so a
		// drop near a row still resolves to a node.
		TreePath destinationPath = tree.getClosestPathForLocation(loc.x, loc.y);
		UModelElement destElement = getElement(destinationPath);

		// Copied into an array because both commands take elements as UModelElement[].
		UModelElement[] elements = new UModelElement[selectedElements.size()];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = (UModelElement) selectedElements.get(i);
		}

		// Reordering takes priority. Otherwise the elements are reparented only if at least one
		// has a different parent. If neither applies nothing changes, though the selection is
		// still cleared.
		if (destElement != null && canReorder(destElement)) {
			ChangeOrderCommand command = new ChangeOrderCommand();
			command.setTarget(destElement);
			command.setElements(elements);
			executeCommand(new CommandEvent(tree, 0, "ChangeOrder", command, 0));
		} else if (hasOtherParent(destElement)) {

			// 末端でない場合は、展開してしまう。
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) destinationPath
					.getLastPathComponent();
			// Expansion mode 3 is used only while a non-leaf, non-classifier target is reparented;
			// mode 0 is restored right after the command runs.
			if (destElement instanceof UClassifier || node.isLeaf()) {
				((ModelTreeView) tree).setExpansionMode(0);
			} else {
				((ModelTreeView) tree)
						.setExpansionMode(3);
			}

			ChangeParentCommand command = createParentCommand();
			command.setParent(destElement);
			command.setElements(elements);
			executeCommand(new CommandEvent(tree, 0, "ChangeParent", command, 0));
			// 展開モードをもどす。
			((ModelTreeView) tree)
					.setExpansionMode(0);
		}
		tree.clearSelection();
	}

	/**
	 * Returns null when the node's user object is not a PresentationRef; canDrop and drop treat
	 * that as the top-level target.
	 */
	public UModelElement getElement(TreePath path) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		if (node.getUserObject() instanceof PresentationRef) {
			return (UModelElement) ((PresentationRef) node.getUserObject())
					.getElement();
		}
		return null;
	}

	private IUPresentation getPresentation(TreePath path) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		if (node.getUserObject() instanceof PresentationRef) {
			return ((PresentationRef) node.getUserObject())
					.getPresentation();
		}
		return null;
	}

	/**
	 * Each selected node contributes at most one element, in selection order; nodes without a
	 * PresentationRef and tagged values are skipped.
	 */
	private List getSelectedElements(TreePath[] paths) {
		if (paths == null) {
			return null;
		}

		List list = new ArrayList();
		for (int i = 0; i < paths.length; i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i]
					.getLastPathComponent();
			if (node.getUserObject() instanceof PresentationRef) {
				UElement element = ((PresentationRef) node.getUserObject())
						.getElement();
				if (!(element instanceof UTaggedValue)) {
					list.add(element);
				}
			}
		}
		return list;
	}

	/**
	 * Requires install to have run, since the recognizer is dereferenced.
	 */
	public void dispose() {
		dragRecognizer.removeDragGestureListener(this);
		dragRecognizer.resetRecognizer();
		dragRecognizer = null;
		tree = null;
		selectedElements = null;
		dropTarget = null;
	}

	/**
	 * The remaining drag source and drop target callbacks need no work; acceptance is decided in
	 * dragOver and applied in drop.
	 */
	public void dragExit(java.awt.dnd.DragSourceEvent event) {
	}

	public void dragOver(java.awt.dnd.DragSourceDragEvent event) {
	}

	public void dropActionChanged(java.awt.dnd.DragSourceDragEvent event) {
	}

	public void dragEnter(java.awt.dnd.DropTargetDragEvent event) {
	}

	public void dragExit(java.awt.dnd.DropTargetEvent event) {
	}

	public void dropActionChanged(java.awt.dnd.DropTargetDragEvent event) {
	}

	public void dragDropEnd(java.awt.dnd.DragSourceDropEvent event) {
	}

	public void dragEnter(java.awt.dnd.DragSourceDragEvent event) {
	}

	/**
	 * Factory for the reparenting command used by drop; being public and non-final, a subclass can
	 * override it to supply a different ChangeParentCommand.
	 */
	public ChangeParentCommand createParentCommand() {
		return new ChangeParentCommand();
	}

}
