/*
 * Builds a Swing tree of model elements in one of two modes: with the ER flag set it shows ER
 * models with their diagrams and entities; with it cleared it shows packages, classifiers, use
 * cases that own class diagrams, and class diagrams. buildTree walks the model's top-level
 * elements and addElementNode recurses through namespaces. For each node, insertNode calls
 * createNode and attaches the result under the parent node that findParentNode resolves. nodeMap
 * ties these steps together: a parent must already be registered there before its children are
 * inserted, and the parent-first recursion keeps that order.
 */
package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.rtf.RtfUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * ElementTreeモデル

 */
public class ClassOrEntityTreeModel extends DefaultTreeModel {
	/**
	 * ノードマップ
	 */
	public Hashtable nodeMap = new Hashtable();

	/**
	 * buildTree, createNode and findParentNode read this flag while nodes are built, so set it
	 * before buildTree; changing it later does not relabel nodes already in the tree.
	 */
	private boolean erMode = true;

	/**
	 * コンストラクタ
	 */
	public ClassOrEntityTreeModel(TreeNode root) {
		super(root);
	}

	public void setErMode(boolean erMode) {
		this.erMode = erMode;
	}

	/**
	 * Treeの作成
	 * @param model ModelElement
	 */
	public void buildTree(UModel model) {
		//モデルのノードをマップに登録
		ConflictTreeNode root = (ConflictTreeNode)createNode(model);
		// Assigning the field directly replaces the root without the treeStructureChanged event
		// that DefaultTreeModel.setRoot would fire.
		this.root = root;
		nodeMap.put(model, root);

		//モデル直下の要素を参照
		if(model != null) {
			List list = model.getAllOwnedElements();
			for(int i = 0; i < list.size(); i++) {
				Object mElem = list.get(i);
				if(mElem instanceof UPackage) {
					// In ER mode only nested models flagged as ER models are added; plain packages
					// and all other top-level elements are skipped.
					if(erMode) {
						if(
								mElem instanceof UModel &&
								((SimpleModel)SimpleUmlUtil.getSimpleUml((UPackage)mElem)).isERModel()) {
						    addElementNode((UPackage)mElem);
						}
					}
					else {
						// In class mode nested models are never added, whether ER or not, while
						// other packages are added together with their contents.
						if(mElem instanceof UModel) {
							if(((SimpleModel)SimpleUmlUtil.getSimpleUml((UPackage)mElem)).isERModel()) {
							}
						}
						else {
							addElementNode((UPackage)mElem);
						}
					}
				}
				else if(erMode){
				}
				else {
					if(
							mElem instanceof UClassifier ||
							((mElem instanceof UDiagram) && ("Class Diagram".equals(((UDiagram) mElem).getDiagramType())))) {
						addElementNode((UModelElement)mElem);
					}
				}
			}
		}
	}

	/**
	 * Treeに要素を追加
	 * @param element 要素
	 */
	private void addElementNode(UModelElement element) {
		//ノードを登録
		if(element instanceof UNode || element instanceof UComponent) {
			// Returning here also skips the recursion below, so nodes and components are left out
			// together with everything they own.
			return;
		}

		else if(element instanceof UUseCase) {
			// A use case is shown only when hasClassDiagram finds a diagram of type "Class
			// Diagram" in the list from getDiagrams(true); otherwise it and its contents are
			// skipped.
			if(!hasClassDiagram(element)) {
				return;
			}
		}
		// The element is inserted before the recursion so that nodeMap already holds it when its
		// children look up their parent.
		insertNode(element);

		//名前空間を持つ要素については、さらに参照
		if(!(element instanceof UNamespace)) {
			return;
		}
		if(element != null) {
			List list = ((UNamespace)element).getAllOwnedElements();
			for(int i = 0; i < list.size(); i++) {
				Object subelement = list.get(i);
				if(subelement instanceof UNamespace ||
						((subelement instanceof UDiagram) && (("Class Diagram".equals(((UDiagram) subelement).getDiagramType()) || subelement instanceof UERDiagram))) ||
						subelement instanceof UClassifier){
					addElementNode((UModelElement)subelement);
				}
			}
		}
	}

	private boolean hasClassDiagram(UModelElement element) {
		UModelElement el = element;
		List<UDiagram> list = ((SimpleModelElement)SimpleUmlUtil.getSimpleUml(el)).getDiagrams(true);
		for (UDiagram diagram : list) {
			if (diagram.getDiagramType().equals("Class Diagram")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 新規作成した要素をノードにする
	 * @param element ModelElement
	 */
	private void insertNode(UModelElement element) {
		UModelElement el = (UModelElement)element;

		ConflictTreeNode node = createNode(element);
		if(node == null) {
			return;
		}
		String label = node.getLabel();

		ConflictTreeNode parentNode = findParentNode(el);
		//ノードラベルが無いもの、親ノードが見つからないものは登録しない。
		if(label == null || parentNode == null) {
			return;
		}
		else if(el.getNamespace() != null
				&& el.getNamespace() instanceof UModel
				&& SimpleModel.isERModel((UModel)el.getNamespace())) {
			// Elements owned directly by an ER model are not inserted, but addElementNode still
			// descends into them, so entities in a default schema can attach under the ER model's
			// node through findParentNode.
			return;
		}

		// The child index comes from the parent's typeCount for this element and label, so the
		// parent node decides where the new node lands among its siblings.
		int typeSize = parentNode.typeCount(element, label);
		insertNodeInto(node, parentNode, typeSize);

		// An element is registered only after a successful insert; a skipped element stays out of
		// nodeMap, so children that look it up find no parent and are dropped too.
		nodeMap.put(element, node);
	}

	public ConflictTreeNode getNode(UModelElement element) {
		return (ConflictTreeNode)nodeMap.get(element);
	}

	/**
	 * ノードを新規作成する
	 * @param element ModelElement
	 * @return ConflictTreeNode
	 */
	public ConflictTreeNode createNode(UModelElement element) {
		PresentationRef presentRef = new PresentationRef(element);
		ToggleState node = new ToggleState(presentRef);

		if(element instanceof UPackage) {
	  		if (element instanceof UModel) {
	  			node.setLabel("model");
	  		} else if(element instanceof USubsystem) {
	  			node.setLabel("subsystem");
	  		} else {
	  			node.setLabel("package");
	  		}
			//ユーザの選択によってUML/RTFエクスポートが有効の場合のみ選択を可能にする。
			if(RtfUtil.getUISelectedPackages() == null ||
					RtfUtil.isUISelectedPackage((UPackage)element)) {
				// With no package selection recorded (null) every package is enabled; otherwise
				// only the selected packages are.
				node.setEnabled(true);
			}
		}
		else if(element instanceof UDiagram) {
			// The diagram label follows the mode, not the diagram's own type, and every diagram
			// node is enabled.
			if(erMode) {
				node.setLabel("er diagram");
			}
			else {
				node.setLabel("class diagram");
			}
			node.setEnabled(true);
		}
		else if(element instanceof UClassifier) {
			// In ER mode only ER entities get a label and are enabled; other classifiers get no
			// label here, and insertNode drops any node whose label is null.
			if(erMode) {
				if(element instanceof EREntity) {
					node.setLabel("erentity");
					node.setEnabled(true);
				}
			}
			else {
				node.setLabel("class");
				node.setEnabled(true);
			}
		}
		return node;
	}

	/**
	 * 親ノードを取得する。
	 * @param element 要素
	 */
	private ConflictTreeNode findParentNode(UModelElement element){
		ConflictTreeNode parentNode = null;
		if(element.getNamespace() == null) {
			parentNode = (ConflictTreeNode)root;
		}
		else {
			if(element instanceof UDiagram) {
				UDiagram diagram = (UDiagram)element;
				// In ER mode a diagram is placed under its namespace's owner only when that
				// namespace is the default schema; otherwise parentNode stays null and insertNode
				// drops the diagram.
				if(erMode) {
					UModelElement parent = diagram.getNamespace();
					if(((SimplePackage)SimpleUmlUtil.getSimpleUml(parent)).isDefaultSchema()){
						parentNode = getNode((UModelElement)parent.getNamespace());
					}
				}
				else {
					parentNode = getNode((UModelElement)element.getNamespace());
				}
			}
			else if(element instanceof EREntity) {
				// Entities in the default schema skip the schema level and attach to the schema's
				// owner, while other entities attach to their own namespace.
				UModelElement parent = element.getNamespace();
				if(((SimplePackage)SimpleUmlUtil.getSimpleUml(parent)).isDefaultSchema()){
					parentNode = getNode((UModelElement)parent.getNamespace());
				}
				else {
					parentNode = getNode((UModelElement)element.getNamespace());
				}
			}
			else {
				parentNode = getNode((UModelElement)element.getNamespace());
			}
		}
		return parentNode;
	}

	/**
	 * ノードラベルを設定する。
	 * @param node DefaultMutableTreeNode
	 * @param label ラベル
	 */
	public static void setNodeLabel(DefaultMutableTreeNode node, String label) {
		// Only the label is lowercased before the comparison; a label that ends in the project
		// extension is treated as a path and cut to its last part, so dir/sub/name plus the
		// extension shows as name plus the extension.
		if(label.toLowerCase().endsWith(Project.FILE_EXTENTION)){
	  		node.setUserObject(new File(label).getName());
		}
		else {
			node.setUserObject(label);
		}
	}
}
