/*
 * Builds a mind map diagram from the whole project model in one transaction and arranges its
 * topics. execute runs a nested command that creates the diagram, then takes the editor and
 * diagram that are active afterwards. layoutTopics walks the model recursively.
 * collectTopicElements picks diagrams and those classifiers, packages and operations that have
 * diagrams somewhere below them. createTopicsFromDnD turns each level into topics under its parent
 * topic. arrangeSubtree then orders every topic's children by kind and name and gives them a left
 * or right side before the diagram's own layout runs.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.EntityStore;
import unnamed.ElementUtil;
import unnamed.ResourceManager;
import unnamed.DiagramEditorView;

public class ConvertToMindmapCommand extends BaseCommand {

	/**
	 * Set in execute after the diagram is created; every layout method reads it, so it must be set
	 * before layoutTopics.
	 */
	private UMindMapDiagram mindMapDiagram;

	private DiagramEditorView view;

	/**
	 * Uses String.compareTo, so ordering is case-sensitive by character code: "Zeta" sorts before
	 * "alpha".
	 */
	private static final Comparator nameComparator = new Comparator() {
		public int compare(Object obj1, Object obj2) {
			return ((UModelElement) obj1).getNameString().compareTo(
					((UModelElement) obj2).getNameString());
		}
	};


	private void setMindMapDiagram(UDiagram umindmap) {
		mindMapDiagram = (UMindMapDiagram) umindmap;
	}

	private void setView(DiagramEditorView ve) {
		view = ve;
	}

	public void execute() {
		final EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
		// Without an open project there is nothing to convert.
		if (doc == null) {
			return;
		}

		try {
			doc.startTransaction();
			createMindMap();
			// Read only after createMindMap, so they refer to the editor that is active once the
			// diagram exists.
			setView(AppContext.sessionManager.getActiveDiagramEditor());
			setMindMapDiagram(AppContext.sessionManager.getActiveDiagramEditor()
					.getDiagram2());
			layoutTopics();
			doc.commitTransaction();
		} catch (BadTransactionException e) {
			MessageView.reportException(e);
			doc.rollbackTransaction();
		}
		// Outside debug mode the editor view is closed whether or not the transaction committed;
		// view stays null if the failure came before setView.
		if ((!AppContext.isDebugMode()) && (view != null)) {
			view.onClose();
		}
	}

	public void createMindMap() {
		CreateMindMapDiagramFromPrjCommand cmd = new CreateMindMapDiagramFromPrjCommand();
		cmd.setUseTransaction(false);
		executeCommand(cmd);
	}

	private void layoutTopics() {
		Map map = new HashMap();
		map.put(ElementUtil.getCurrentModel(), mindMapDiagram.getRoot());
		map
				.putAll(createTopicsForElements(ElementUtil.getCurrentModel(),
						mindMapDiagram.getRoot()));
		// Runs only after every topic exists, starting at the root and going down.
		arrangeSubtree(mindMapDiagram.getRoot());
		mindMapDiagram.startLayout();
	}

	private List getMindMapDiagrams(UElement elem) {
		final java.util.List list = SimpleUmlUtil.getSimpleUml(elem)
				.getDiagrams();

		// In edition "T" only mind map diagrams count; in any other edition every diagram of the
		// element becomes a topic candidate.
		if (ResourceManager.getEdition().equals("T")) {
			final java.util.List resultList = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				final UDiagram d = (UDiagram) list.get(i);
				if (d instanceof UMindMapDiagram) {
					resultList.add(d);
				}
			}
			return resultList;
		}

		return list;
	}

	/**
	 * Returns the element's diagrams first, then its qualifying owned elements. An operation
	 * contributes only its diagrams, and anything that is neither a namespace nor an operation
	 * yields an empty list.
	 */
	private List collectTopicElements(UModelElement elem) {
		java.util.List result = new java.util.ArrayList();
		if (elem instanceof UNamespace) {
			final java.util.List neighbors = getMindMapDiagrams(elem);
			result.addAll(neighbors);
			final java.util.List allOwned =
				((UNamespace) elem).getAllOwnedElements();
			for (int i = 0; i < allOwned.size(); i++) {
				final Object one = allOwned.get(i);


				// Other owned elements, such as attributes, never become topics.
				if ((one instanceof UClassifier) || (one instanceof UPackage)
						|| (one instanceof UOperation)) {

					if (hasMindMapContent(one)) {

						if (one instanceof UPackage) {
							boolean isDefaultSchema =
								((SimplePackage) SimpleUmlUtil.getSimpleUml((UPackage) one))
									.isDefaultSchema();

							// The default schema's qualifying contents appear directly among the
							// owner's topics, with no topic for the package itself.
							if (isDefaultSchema) {
								// the default schema package is flattened into its owner
								result.addAll(collectTopicElements((UPackage) one));
							} else {
								result.add(one);
							}
						} else {
							result.add(one);
						}
					}
				}
			}
		}
		if (elem instanceof UOperation) {
			final java.util.List neighbors = getMindMapDiagrams(elem);
			result.addAll(neighbors);
		}
		return result;
	}

	/**
	 * True when the element or anything nested below it owns a diagram that passes the edition
	 * filter. Example: a package whose only diagram sits on an operation of a class inside it is
	 * true, through the class and then that operation.
	 */
	private boolean hasMindMapContent(Object obj) {
		if (obj instanceof UNamespace) {
			if (!getMindMapDiagrams((UNamespace) obj).isEmpty()) {
				return true;
			}
			final java.util.List allOwned =
				((UNamespace) obj).getAllOwnedElements();
			for (int i = 0; i < allOwned.size(); i++) {
				final Object one = allOwned.get(i);
				if (one instanceof UOperation) {
					if (!getMindMapDiagrams((UOperation) one).isEmpty()) {
						return true;
					}
				} else if ((one instanceof UClassifier)
						|| (one instanceof UPackage)) {
					if (!getMindMapDiagrams((UNamespace) one).isEmpty()) {
						return true;
					}
					if (hasMindMapContent(one)) {
						return true;
					}
				}
			}
		}
		if (obj instanceof UOperation) {
			if (!getMindMapDiagrams((UOperation) obj).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ties go to the right: with three topics on each side this returns true; only more left
	 * children than right gives false.
	 */
	public boolean isRightSideFavored() {
		IMMTopicPresentation root = mindMapDiagram.getRoot();
		if (root.getChildren("left").size() > root.getChildren("right").size()) {
			return false;
		}
		return true;
	}

	private Map createTopicsFromDnD(IMMTopicPresentation parentTopic,
			List children, boolean rightFavored) {
		CreateMMTopicDnDCommand creator = new CreateMMTopicDnDCommand();
		creator.setLayoutEnabled(false);
		creator.setDiagram(mindMapDiagram);
		creator.setParentTopic(parentTopic);
		creator.setLeftFirst(rightFavored);
		creator.setElements(children);
		creator.setNumbered(true);
		creator.setIconsEnabled(true);
		executeCommand(creator);
		// Maps each element to the topic created for it; createTopicsForElements uses it to find
		// the parent topic for the next level.
		return creator.getTopicMap();        
	}

	/**
	 * Depth first: creates one level of topics, then recurses into each namespace or operation
	 * child. isRightSideFavored is evaluated again on each call from the root's current children.
	 */
	private Map createTopicsForElements(UModelElement elem,
			IMMTopicPresentation topic) {
		Map map = new HashMap();
		List children = collectTopicElements(elem);
		Map subMap = createTopicsFromDnD(topic, children, isRightSideFavored());
		map.putAll(subMap);

		// Diagrams among the children get topics but no recursion, since they are neither
		// namespaces nor operations.
		for (UModelElement one : (List<UModelElement>) children) {
			if ((one instanceof UNamespace) || (one instanceof UOperation)) {
				map.putAll(createTopicsForElements(one, (IMMTopicPresentation) subMap.get(one)));
			}
		}
		return map;
	}

	/**
	 * Sorts and positions a topic's children first, then recurses into the reordered list.
	 */
	private void arrangeSubtree(IMMTopicPresentation topic) {

		Map ch4Elem = mapChildrenByElement(topic);
		List sortedElements = sortedElements(ch4Elem);
		setChildrenPositions(topic, ch4Elem, sortedElements);

		List children = topic.getChildren();
		for (int i = 0; i < children.size(); i++) {
			arrangeSubtree((IMMTopicPresentation) children.get(i));
		}

	}

	/**
	 * Keys each child topic by the element of its last hyperlink, so every child needs at least
	 * one hyperlink. Children linked to the same element share one key, and only the last one is
	 * kept.
	 */
	private Map mapChildrenByElement(IMMTopicPresentation topic) {
		HashMap ch4Elem = new java.util.HashMap();
		List children = topic.getChildren();
		for (int i = 0; i < children.size(); i++) {
			IMMTopicPresentation ch = (IMMTopicPresentation) children.get(i);
			List links = ch.getHyperlinks();
			ch4Elem.put(((Hyperlink) links.get(links.size() - 1))
					.getExObservable(), ch);
		}
		return ch4Elem;
	}

	private List sortedElements(Map ch4Elem) {
		List sortedElements = new ArrayList();

		List packages = new ArrayList();
		List diagrams = new ArrayList();
		List umodel = new ArrayList();
		// The project model itself is skipped, so a child linked to it gets no place in the
		// ordered list.
		UModel uModel = (UModel) AppContext.recentHistory.getCurrentProject().doc.getEntry("ProjectModel");
		Iterator iterator = ch4Elem.keySet().iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (object.equals(uModel)) {
				continue;
			}
			if (object instanceof UPackage) {
				packages.add(object);
				continue;
			}
			if (object instanceof UDiagram) {
				diagrams.add(object);
				continue;
			}
			umodel.add(object);
		}

		// Final order: packages, then diagrams by kind, then other elements by kind, each group
		// sorted by name.
		sortedElements.addAll(sortList(packages));
		sortedElements.addAll(sortDiagrams(diagrams));
		sortedElements.addAll(sortElements(umodel));
		return sortedElements;
	}

	/**
	 * At the root, the first half of the ordered children go right and the rest left. Example with
	 * five: size / 2 is 2, so i = 0 and 1 go right and i = 2, 3 and 4 go left. Below the root,
	 * children take the parent's side. Grandchildren get the same side and are re-parented to
	 * their topic here.
	 */
	private void setChildrenPositions(IMMTopicPresentation topic, Map ch4Elem,
			List sortedElements) {
		List childrenList = new ArrayList();
		int size = sortedElements.size();
		for (int i = 0; i < size; i++) {
			IMMTopicPresentation tempMMTopic = (IMMTopicPresentation) ch4Elem
					.get(sortedElements.get(i));
			if (topic.isRoot()) {
				if (i + 1 <= size / 2) {
					tempMMTopic.setPosition("right");
				} else {
					tempMMTopic.setPosition("left");
				}
			} else {
				tempMMTopic.setPosition(topic.getPosition());
			}
			List tempList = tempMMTopic.getChildren();
			for (int j = 0; j < tempList.size(); j++) {
				IMMTopicPresentation child = (IMMTopicPresentation) tempList.get(j);
				if (topic.isRoot()) {
					if (i + 1 <= size / 2) {
						child.setPosition("right");
					} else {
						child.setPosition("left");
					}
				} else {
					child.setPosition(topic.getPosition());
				}
				child.setParent(tempMMTopic);
			}
			childrenList.add(tempMMTopic);
		}

		// Replaces the child list with the sorted one; children whose element is missing from
		// sortedElements are left out.
		topic.setChildren(childrenList);
	}

	private List sortDiagrams(List diagrams) {
		List sortedList = new ArrayList();
		List mm = new ArrayList();
		List useCase = new ArrayList();
		List classDgm = new ArrayList();
		List componentDgm = new ArrayList();
		List deployDgm = new ArrayList();
		List stateDgm = new ArrayList();
		List activityDgm = new ArrayList();
		List seqDgm = new ArrayList();
		List collaDgm = new ArrayList();
		List otherDgm = new ArrayList();
		for (int i = 0; i < diagrams.size(); i++) {
			UDiagram oneDgm = (UDiagram) diagrams.get(i);
			// Interaction diagrams that are neither collaboration nor sequence diagrams are not
			// added to any group.
			if (oneDgm instanceof UInteractionDiagram) {
				if (oneDgm instanceof UCollaborationDiagram) {
					collaDgm.add(oneDgm);
				} else if (oneDgm instanceof USequenceDiagram) {
					seqDgm.add(oneDgm);
				}
			} else if (oneDgm instanceof UStateChartDiagram) {
				// Activity diagrams fall under the state chart type here, so they are separated
				// inside that branch.
				if (oneDgm instanceof UActivityDiagram) {
					activityDgm.add(oneDgm);
				} else {
					stateDgm.add(oneDgm);
				}
			} else if (oneDgm.getDiagramType().equals("UseCase Diagram")) {
				useCase.add(oneDgm);
			} else if (oneDgm.getDiagramType().equals("Class Diagram")) {
				classDgm.add(oneDgm);
			} else if (oneDgm.getDiagramType().equals("Component Diagram")) {
				componentDgm.add(oneDgm);
			} else if (oneDgm.getDiagramType().equals("Deployment Diagram")) {
				deployDgm.add(oneDgm);
			} else if (oneDgm.getDiagramType().equals("MindMap")) {
				mm.add(oneDgm);
			} else {
				otherDgm.add(oneDgm);
			}
		}
		// Group order: mind maps, use case, class, component, deployment, state, activity,
		// sequence, collaboration, then other.
		sortedList.addAll(sortList(mm));
		sortedList.addAll(sortList(useCase));
		sortedList.addAll(sortList(classDgm));
		sortedList.addAll(sortList(componentDgm));
		sortedList.addAll(sortList(deployDgm));
		sortedList.addAll(sortList(stateDgm));
		sortedList.addAll(sortList(activityDgm));
		sortedList.addAll(sortList(seqDgm));
		sortedList.addAll(sortList(collaDgm));
		sortedList.addAll(sortList(otherDgm));
		return sortedList;
	}

	private List sortElements(List umodel) {
		List sortedList = new ArrayList();
		List other = new ArrayList();
		List actor = new ArrayList();
		List usecase = new ArrayList();
		List interfac = new ArrayList();
		List classifier = new ArrayList();
		for (int i = 0; i < umodel.size(); i++) {
			Object tempObj = umodel.get(i);
			// The actor check comes first, so a classifier with the actor stereotype is grouped as
			// an actor even if it also has the interface stereotype.
			if ((tempObj instanceof UClassifier)
					&& isActor((UClassifier) tempObj)) {
				actor.add(tempObj);
			} else if (tempObj instanceof UUseCase) {
				usecase.add(tempObj);
			} else if ((tempObj instanceof UClassifier)
					&& isInterface((UClassifier) tempObj)) {
				interfac.add(tempObj);
			} else if (tempObj instanceof UClassifier) {
				classifier.add(tempObj);
			} else {
				other.add(tempObj);
			}
		}
		sortedList.addAll(sortList(actor));
		sortedList.addAll(sortList(usecase));
		sortedList.addAll(sortList(interfac));
		sortedList.addAll(sortList(classifier));
		sortedList.addAll(sortList(other));
		return sortedList;
	}

	private boolean isActor(UClassifier clazz) {
		return SimpleModelElement.containsSpecifiedStereotype(clazz, "actor");
	}

	private boolean isInterface(UClassifier clazz) {
		return SimpleModelElement.containsSpecifiedStereotype(clazz,
				"interface");
	}

	/**
	 * Sorts in place and returns the same list object.
	 */
	private List sortList(List list) {
		Collections.sort(list, nameComparator);
		return list;
	}
}
