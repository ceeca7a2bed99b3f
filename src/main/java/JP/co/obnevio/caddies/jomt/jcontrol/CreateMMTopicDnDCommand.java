/*
 * Turns a collection of dropped model elements or existing mind-map topics into new child topics
 * of one parent topic on a mind-map diagram. Callers set the elements and, if wanted, the parent,
 * diagram, position and flags, then call execute. When diagram or parent is null, execute uses the
 * active mind map and its root, asks whether to name topics by alias, and calls createTopics. For
 * each element, createTopics builds a topic, an edge and a hyperlink, picks a side, registers them
 * in the entity store and records them in topics, edges, hyperlinks and topicMap. execute then
 * lays out the map, commits and scrolls to the first new topic.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CollectionUtils;
import unnamed.DiagramEditorView;
import unnamed.DiagramOption;
import unnamed.EntityStore;
import unnamed.HyperlinkUtil;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.PresentationEdgeScroller;

/**
 *	マインドマップノード が D&D されたときのコマンド
 */
public class CreateMMTopicDnDCommand extends BaseCommand {

	/**
	 * Topic that receives the new children; when it is null at execute time it becomes the diagram
	 * root and usingRootAsParent is set.
	 */
	private IMMTopicPresentation parentTopic;
	/**
	 * Source objects; only UModelElement and IMMTopicPresentation entries supply a name and key,
	 * and an empty collection makes execute return at once.
	 */
	private Collection elements;
	private UMindMapDiagram diagram;

	/**
	 * Topics, edges and hyperlinks created by one run, in element order; the first topic decides
	 * the final layout side and the scroll target.
	 */
	private List topics = new ArrayList();
	private List edges = new ArrayList();
	private List hyperlinks = new ArrayList();
	/**
	 * Side given to children of the root; used only when the parent was set explicitly and this
	 * string is non-empty.
	 */
	private String position = "";

	private EntityStore doc = null;
	/**
	 * True when execute fell back to the root, which makes createTopics ignore position and
	 * alternate the sides.
	 */
	private boolean usingRootAsParent = false;
	/**
	 * When false, execute neither starts nor commits a transaction and leaves the row offset
	 * untouched.
	 */
	private boolean layoutEnabled = true;
	/**
	 * Controls whether count advances per element; when false count stays 0, so every child of the
	 * root goes to the first side.
	 */
	private boolean numbered = true;
	private boolean iconsEnabled = false;
	/**
	 * Chooses the side for even counts: left when true, right otherwise.
	 */
	private boolean leftFirst = false;

	/**
	 * -2 means no element had a non-empty alias3, so no question was asked; otherwise it holds the
	 * value from MessageView.countEntries, and only 0 makes alias3 the topic name.
	 */
	private int aliasMode = -2;
    /**
     * Maps each source object to the topic created for it; a repeated object keeps only the last
     * topic.
     */
    private Map topicMap = new HashMap();

    
    /**
     * Returns the live map, not a copy, so it holds entries only after execute has run.
     */
    public Map getTopicMap() {
        
        return topicMap;
    }
    
	public void setLeftFirst(boolean newState) {

		leftFirst = newState;
	}

	public void setIconsEnabled(boolean newState) {

		iconsEnabled = newState;
	}

	public void setNumbered(boolean newState) {

		numbered = newState;
	}

	public void setLayoutEnabled(boolean newState) {

		layoutEnabled = newState;
	}

	/**
	 * 親となるトピックをセットします。
	 * @param parentTopic 親となるトピック
	 */
	public void setParentTopic(IMMTopicPresentation parentTopic) {

		this.parentTopic = parentTopic;
	}

	/**
	 * 子となる要素をセットします。
	 * @param list 子となる要素
	 */
	public void setElements(Collection list) {

		this.elements = list;
	}

	/**
	 * マインドマップをセットします。
	 * null の場合はアクティブ図になります。
	 * @param diagram マインドマップ
	 */
	public void setDiagram(UDiagram diagram) {

		// A non-null diagram that is not a UMindMapDiagram fails here with ClassCastException;
		// null is stored and resolved in execute.
		this.diagram = (UMindMapDiagram) diagram;
	}

	/**
	 * 新規作成するトピックの位置をセットします。
	 * "left" もしくは "right" をセットできます。
	 * これはルートノードを親に持つ場合のみ有効です。
	 * その他の場合は、親の位置が継承されます。
	 * @param position left もしくは right
	 */
	public void setPosition(String position) {

		this.position = position;
	}

	/**
	 *	コマンドの実行メソッドです
	 */
	public void execute() {

		try {
			doc = AppContext.recentHistory.getCurrentProject().doc;
			DiagramEditorView d = AppContext.sessionManager.getActiveDiagramEditor();

			// A missing document, a missing active editor or an empty element collection ends the
			// command with no change.
			if (doc == null ||
				d == null ||
				elements.isEmpty()) {
				return;
			}
			
			/**
			 * diagramがnullの場合は、アクティブ図を対象に実行する。
			 * アクティブ図がマインドマップでない場合は何もしない。
			 */
			if (diagram == null) {
				UDiagram activeDiagram = d.getDiagram2();
                if (!MindMapUtil.isMindMap(activeDiagram)) {
					return;
				}
				diagram = (UMindMapDiagram) activeDiagram;
			}
			
			/** 親がnullの場合は、マップのルートを親にする */
			if (parentTopic == null) {
				parentTopic = diagram.getRoot();
				usingRootAsParent = true;
			}
			/** 選択解除 */
            if (!AppContext.isDebugMode()) {
				d.getSelectionModel().validateView();
			}
			/** 物理名をトピック名に使うかの確認 */
			aliasMode = checkAliasMode();
			// A result of 2 stops the command before any transaction is started.
			if (aliasMode == 2 ||
				aliasMode == 2) {

				return;
			}
			
			try {
				if(layoutEnabled) {
					doc.startTransaction();
				}
				
				/** ノード作成 */
				createTopics();

				// Flags the parent as modified in the active entity store after its children were
				// added.
				EntityStore.markActiveModified(parentTopic);

				/**
				 * 自動配置
				 */
				if (!topics.isEmpty()) {
					// Lays out once more after all topics exist, using the first new topic's side.
					String position = ((IMMTopicPresentation)
						topics.get(0)).getPosition();
					diagram.startLayout(position);
				}
				if(layoutEnabled) {
					DiagramOption option =
						AppContext.sessionManager.getDiagramWindow().getMainViewModel();
					// The commit runs with a row offset of 2, and the previous value is put back
					// right after it.
					int tmp = option.getRowOffset();
					option.setRowOffset(2);
					doc.commitTransaction();
					option.setRowOffset(tmp);
				}
				// Runs after layout and commit, reading the first topic's center as it is then.
				centerNewTopic();
			} catch (UMLSemanticsException e) {
				// Each of these three failures is reported and the transaction rolled back; any
				// other exception reaches the outer catch and is only reported.
				MessageView.showInfo("uml", e.getMessage());
				doc.rollbackTransaction();
			} catch (BadTransactionException be) {
				MessageView.reportException(be);
				doc.rollbackTransaction();
			} catch (IllegalModelTypeException ime) {
				MessageView.reportException(ime);
				doc.rollbackTransaction();
			} catch (Throwable t) {
				throw t;
			}
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}

	/**
	 * マインドマップノードを作成します
	 */
	private void createTopics() throws IllegalModelTypeException {

		String name = null;
		String key = null;
		int count = 0;

		// name and key are declared outside the loop, so an object of neither accepted type reuses
		// the previous object's values, or null for the first one.
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object object = iter.next();

			if (object instanceof UModelElement) {
				UModelElement element = (UModelElement) object;
				SimpleModelElement simple = (SimpleModelElement) 
					SimpleUmlUtil.getSimpleUml(element);
				// alias3 becomes the name only when it is non-empty and the answer was 0;
				// otherwise the element name is used.
				if (!"".equals(simple.getAlias3()) && aliasMode == 0) {
					name = simple.getAlias3();
				} else {
					name = element.getNameString();
				}
				key = element.getId();
			} else if (object instanceof IMMTopicPresentation) {
				IMMTopicPresentation present = (IMMTopicPresentation) object;
				name = present.getLabel();
				key = present.getId();
			}

			IMMTopicPresentation topic = new MMTopicPresentation();
			IMMEdgePresentation edge = new MMEdgePresentation();

			// Links topic, edge and parent to each other before the topic is added to the store.
			parentTopic.addChildren(topic);
			edge.setDiagram(diagram);
			edge.setParentTopic(parentTopic);
			topic.setParent(parentTopic);
			topic.setText(name);
			topic.setDiagram(diagram);
			topic.setEdge(edge);
			if (iconsEnabled) {
				addIcons(object, topic);
			}

			/**
			 * 親ノードがルートノードの場合、子要素は指定された位置、
			 * もしくは左右交互に配置される。
			 * 親ノードがルートノード以外の場合、親ノードの位置が継承される。
			 */
			if (parentTopic.isRoot()) {
				// An explicit root parent with a non-empty position puts every child on that side;
				// otherwise sides alternate by count, e.g. with leftFirst false and numbered true,
				// children 0, 1 and 2 go right, left and right.
				if (!usingRootAsParent && !position.equals("")) {
					topic.setPosition(position);
				} else {
					if (leftFirst) {
						if (count % 2 == 0) {
							topic.setPosition("left");
						} else {
							topic.setPosition("right");
						}
					} else {
						if (count % 2 == 0) {
							topic.setPosition("right");
						} else {
							topic.setPosition("left");
						}
					}
				}
				CollectionUtils.assignDepths(diagram);
			} else {
				// Below the root, a child always takes its parent's side.
				topic.setPosition(parentTopic.getPosition());
			}

			// The topic's own hyperlink names the source id, of either element or topic; a model
			// element also gets a reverse link naming the new topic's id, so each end points at
			// the other.
			Hyperlink hyperlink = HyperlinkUtil.createHyperlink(topic);
			hyperlink.setType("model");
			hyperlink.setName(key);

			if (object instanceof UModelElement) {
				Hyperlink link = new Hyperlink();
				link.setOwner((UModelElement) object);
				link.setType("model");
				link.setName(topic.getId());
				HyperlinkUtil.saveHyperlink(link);
			}

			// Topic and edge are each added to the entity store before being placed in the
			// diagram.
			SimpleDiagram simleDiagram = new SimpleDiagram(doc, diagram);
			doc.addEntity(topic);
			simleDiagram.addPresentation(topic, null);
			doc.addEntity(edge);
			simleDiagram.addPresentation(edge, null);

			String position = topic.getPosition();
			diagram.startLayout(position);
			// Depth is set two below the parent's, e.g. a parent at depth 5 gives 3.
			topic.setDepth(parentTopic.getDepth() - 2);

			topics.add(topic);
			edges.add(edge);
			hyperlinks.add(hyperlink);
			// Resizing comes after the text and any icons are set on the topic.
			topic.resize();
			topicMap.put(object, topic);

			if (numbered) {
				count++;
			}
		}
	}
	
	/**
	 * 要素の種類に応じたアイコンを追加します
	 * @param object 元になった要素
	 * @param topic 作成されたトピック
	 */
	private void addIcons(Object object, IMMTopicPresentation topic) {
		// Subtypes are tested before their general cases, so specific classifiers are checked
		// ahead of the stereotype branch and a UModel ahead of the plain package icon.
		if (object instanceof UClassifier) {
			if (object instanceof UUseCase) {
				topic.addIcon("uml_usecase_usecase");
			} else if (object instanceof UArtifact) {
				topic.addIcon("uml_component_artifact");
			} else if (object instanceof UAssociationClass) {
				topic.addIcon("uml_class_association_class");
			} else if (object instanceof UComponent) {
				topic.addIcon("uml_component_component");
			} else if (object instanceof UNode) {
				topic.addIcon("uml_deployment_node");
			} else if (object instanceof USubsystem) {
				topic.addIcon("uml_class_subsystem");
			} else {
				String stereoType = ((UModelElement) object).getStereotypeString();
				// A classifier with no stereotype gets the class icon; one whose stereotype is not
				// among the five listed gets no icon.
				if (stereoType != null) {
					if (stereoType.equals("entity")) {
						topic.addIcon("uml_class_entity");
					} else if (stereoType.equals("control")) {
						topic.addIcon("uml_class_control");
					} else if (stereoType.equals("boundary")) {
						topic.addIcon("uml_class_boundary");
					} else if (stereoType.equals("actor")) {
						topic.addIcon("uml_usecase_actor");
					} else if (stereoType.equals("interface")) {
						topic.addIcon("uml_class_interface");
					}
				} else {
					topic.addIcon("uml_class_class");
				}
			}
		} else if (object instanceof UPackage) {
			if (object instanceof UModel) {
				if (((SimpleModel) SimpleUmlUtil.getSimpleUml((UModel) object)).isERModel()) {
					topic.addIcon("er_model");
				} else {
					topic.addIcon("uml_class_model");
				}
			} else {
				topic.addIcon("uml_class_package");
			}
		} else if (object instanceof UDiagram) {
			// Diagram type strings must match exactly; any other type adds no icon.
			String type = ((UDiagram) object).getDiagramType();
			
			if (type.equals("Class Diagram")) {
				topic.addIcon("uml_dgm_class");
			} else if (type.equals("UseCase Diagram")){
				topic.addIcon("uml_dgm_usecase");
			} else if (type.equals("StateChart Diagram")) {
				topic.addIcon("uml_dgm_statechart");
			} else if (type.equals("Activity Diagram")) {
				topic.addIcon("uml_dgm_activity");
			} else if (type.equals("Sequence Diagram")) {
				topic.addIcon("uml_dgm_sequence");
			} else if (type.equals("Collaboration Diagram")) {
				topic.addIcon("uml_dgm_collaboration");
			} else if (type.equals("Component Diagram")) {
				topic.addIcon("uml_dgm_component");
			} else if (type.equals("Deployment Diagram")) {
				topic.addIcon("uml_dgm_deployment");
			} else if (type.equals("MindMap")) {
				topic.addIcon("uml_mindmap_dgm");
			} else if (type.equals("CompositeStructure Diagram")) {
				topic.addIcon("uml_dgm_compositestructure");
			} else if (type.equals("ER Diagram")) {
				topic.addIcon("er_dgm");
			}
		} else if (object instanceof UOperation) {
			topic.addIcon("uml_class_ope");
		} else if (object instanceof IMMTopicPresentation) {
			topic.addIcon("uml_mindmap_topic");
		}
	}

	/**
	 * 追加されたノードが画面の中央に来るようにする。
	 */
	private void centerNewTopic() {
		
		// Converts the first new topic's center to screen coordinates and scrolls the active
		// editor to it; with no new topics or no editor it does nothing.
		DiagramEditorView d = AppContext.sessionManager.getActiveDiagramEditor();
		
		if (topics.isEmpty() || d == null) {

			return;
		}

		IMMTopicPresentation newTopic = (IMMTopicPresentation) topics.get(0);
		double x = d.getViewport().toScreenX(newTopic.getCenterX());
		double y = d.getViewport().toScreenY(newTopic.getCenterY());

		PresentationEdgeScroller scroller =
			new PresentationEdgeScroller(d);
		scroller.scrollToRects(new IUPresentation[] { newTopic }, x, y);
	}
	
	/** 
	 * 物理名をトピック名に使うかどうかを確認します
	 */
	private int checkAliasMode() {
		// Asks once, at the first element with a non-empty alias3, and returns that answer;
		// returns -2 without asking when there is no such element.
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object object = iter.next();

			if (object instanceof UModelElement) {
				UModelElement element = (UModelElement) object;
				SimpleModelElement simple = (SimpleModelElement) 
					SimpleUmlUtil.getSimpleUml(element);
				if (!"".equals(simple.getAlias3())) {

					return MessageView.countEntries("er",
										   "er_use_physical_name_for_topic_name.message");
				}
			}
		}
		return -2;
	}

}
