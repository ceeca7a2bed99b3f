/*
 * Builds and maintains the browser tree nodes for UML and ER elements, and keeps the root label in
 * step with the document name. createNode wraps an element in a ConflictTreeNode holding a
 * PresentationRef. It picks an icon label from the element's type, stereotype and view
 * preferences, and returns null for elements that are left out. nodesByElement maps elements to
 * nodes for getNode, and subclasses handle edit records in refreshNodes. A RELOAD entity event or
 * a documentName property change renames the root through updateRootName, and clear tears the
 * whole tree down.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Browserツリーのモデル基底
 */
public abstract class BaseTreeModel
    extends DefaultTreeModel
    implements EditorPrintable, PropertyChangeListener
{

    /**
     * 要素とノードのマップ
     */
    public Map nodesByElement = new HashMap();

    /**
     * コンストラクタ
     * @param root
     */
    public BaseTreeModel(TreeNode root)
    {
        super(root);
        // Only a root that is a ConflictTreeNode whose PresentationRef holds an element is
        // registered. Any other root starts with an empty map, so getNode cannot find it.
        if(root instanceof ConflictTreeNode)
        {
        	ConflictTreeNode node = (ConflictTreeNode)root;
            PresentationRef ref = 
                (PresentationRef) node.getUserObject();
            if(ref != null && ref.getElement() != null)
                nodesByElement.put(ref.getElement(), root);
        }
    }

    /**
     * EntityStore の属性編集時に呼び出される
     * @param store
     */
    public void onEntityStoreEdit(EntityStore store) {
    }
    
    /**
     * データ修正時に呼び出される
     * @param e
     */
    public void onEntityEvent(EntityStoreEvent e) {
        // Only a RELOAD renames the root. Every event then refreshes the affected nodes.
        if (e.getEditType() == EntityStoreEvent.RELOAD) {
            refreshName(e);
        }
        refreshNodes(e.getEntityEditUnit());
    }

    /**
     * EntityStore の属性編集時に呼び出される
     * @param records
     */
    public abstract void refreshNodes(EditRecord[] records);
    
    /**
     * 要素からノード作成
     * @param element
     */
    public ConflictTreeNode createNode(UModelElement element)
    {
        // Returns null for a UClassifierInState or an attribute without an owner, so callers must
        // check before inserting. Every other element gets a node. Where no branch sets a label,
        // as for a default schema package or an unknown diagram type, no label is set on it.
        ConflictTreeNode node = null;
        PresentationRef ref = new PresentationRef(element);
        node = new ConflictTreeNode(ref);
        // Branch order decides the label: UPackage is tested before UModel. Inside classifiers,
        // the specific kinds come before EREntity, the domain test and the class fallback, so an
        // element matching several tests takes the first one.
        if (element instanceof UPackage)
        {
            SimplePackage simple = (SimplePackage) SimpleUmlUtil.getSimpleUml(element);
            // A schema package gets the schema label only when it is not the default schema. The
            // default schema gets an unlabelled node, and any non-schema package is labelled
            // package.
            if (simple.isSchema())
            {
                if (!simple.isDefaultSchema())
                {
                    // スキーマ図アイコン
                    node.setLabel("schema");
                }
            }
            else
            {
                node.setLabel("package");
            }
        }
        else if (element instanceof UModel)
        {
            node.setLabel("model");
        }
        else if (element instanceof UClassifier)
        {
            if (element instanceof UArtifact)
            {
                node.setLabel("artifact");
            }
            else if (element instanceof UComponent)
            {
                node.setLabel("component");
            }
            else if (element instanceof UNode)
            {
                node.setLabel("node");
            }
            else if (element instanceof USubsystem)
            {
                node.setLabel("subsystem");
            }
            else if (element instanceof UUseCase)
            {
                node.setLabel("usecase");
            }
            else if (element instanceof UClassifierInState)
            {
                // The node built above is discarded, so classifier-in-state elements never appear
                // in the tree.
                node = null;
            }
            else if (element instanceof EREntity)
            {
                // ER Entity/Super Typeの場合
                node.setLabel("erentity");
            }
            else if (SimpleClassifier.isDomain((UClassifier)element))
            {
                // ドメインの場合
                node.setLabel("domain");
            }
            else
            {
                // モデル要素のステレオタイプを判定して
                // アイコンを変更する
                node.setLabel("class");
                // Only the single stereotype returned here is checked, by exact name. actor or
                // interface replaces class; any other name, or no stereotype, keeps class.
                UStereotype st = element.getStereotype();
                if (st != null)
                {
                    String nameString = st.getNameString();
                    if (nameString.equals("actor"))
                    {
                        node.setLabel("actor");
                    }
                    else if (nameString.equals("interface"))
                    {
                        node.setLabel("interface");
                    }
                }
            }
        }
        else if (element instanceof UAttribute)
        {
            // オーナーがnullの場合、除外する
            if (((UAttribute) element).getOwner() == null)
            {
                node = null;
            }
            else if (element instanceof ERAttribute)
            {
                ERAttribute attribute = 
                    (ERAttribute) element;
                // A primary key attribute gets its own label; any other ER attribute gets
                // erattribute.
                if (attribute.isPrimaryKey())
                {
                    node.setLabel("er primerty key attribute");
                }
                else
                {
                    node.setLabel("erattribute");
                }
            }
            else
            {
                node.setLabel("attribute");
            }
        }
        else if (element instanceof UOperation)
        {
            node.setLabel("method");
        }
        else if (element instanceof UDiagram)
        {
            String diagramType = 
                ((UDiagram) element).getDiagramType();
            labelDiagramType(node, diagramType);
        }
        else if (element instanceof UAssociationEnd) 
        {
            if (element instanceof ERRelationshipEnd)
            {
            	// The node is still returned when this preference is off, just without a label.
            	if (AppContext.viewPreferences.getBooleanWithDefault("basic.er_show_relation_on_tree"))
            	{
            	node.setLabel("ERRelationshipEnd");
            	}
                
            }else{
                
				// A plain association end is labelled only when all of these hold: the role-icon
				// preference is on, and the opposite end's type is defined. If the navigable-only
				// preference is also on, this end's navigable type must equal navigable. Example:
				// with both preferences on and any other navigable type, the node is returned
				// unlabelled.
				if (AppContext.viewPreferences.getBooleanWithDefault("basic.show_role_icons_on_the_tree")) {
					UAssociationEnd end = (UAssociationEnd) element;
					// The opposite end is fetched because the label depends on whether the type at
					// the far end is defined, not on this end.
					UAssociationEnd opposite = SimpleAssociationEnd.getOppositeAssociationEnd(end);
					SimpleAssociationEnd simple = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(opposite);
					if (!simple.isTypeUndefined()) {
						if (AppContext.viewPreferences.getBooleanWithDefault("basic.only_show_navigatable_associationend_on_the_tree")) {
							if ("navigable".equals(end.getNavigableType())) {
								node.setLabel("association end");
							}
						} else {
                        node.setLabel("association end");
                    }
                }
            }
            }
            
        }
        return node;
    }

    /**
     * Compares exact, case-sensitive diagram type names. An unrecognised type leaves the node's
     * label untouched, and a null type throws a NullPointerException at the first equals.
     */
    public void labelDiagramType(ConflictTreeNode node, String diagramType)
    {
        if (diagramType.equals("UseCase Diagram"))
        {
            node.setLabel("usecase diagram");
        }
        else if (diagramType.equals("Class Diagram"))
        {
            node.setLabel("class diagram");
        }
        else if (diagramType.equals("Component Diagram"))
        {
            node.setLabel("component diagram");
        }
        else if (diagramType.equals("Deployment Diagram"))
        {
            node.setLabel("deployment diagram");
        }
        else if (diagramType.equals("StateChart Diagram"))
        {
            node.setLabel("statechart diagram");
        }
        else if (diagramType.equals("Activity Diagram"))
        {
            node.setLabel("activity diagram");
        }
        else if (diagramType.equals("Sequence Diagram"))
        {
            node.setLabel("sequence diagram");
        }
        else if (diagramType.equals("Collaboration Diagram"))
        {
            node.setLabel("collaboration diagram");
        }
        else if (diagramType.equals("CompositeStructure Diagram")) 
        {
            node.setLabel("compositestructure diagram");
        }
        else if (diagramType.equals("ER Diagram"))
        {
            node.setLabel("er diagram");
        }
        else if (diagramType.equals("MindMap"))
        {
            node.setLabel("mindmap");
        }
    }

    /**
     * ファイルの名前変更をツリーに反映
     * @param event
     */
    public void refreshName(EntityStoreEvent event)
    {
    	// The event source is cast to EntityStore, so this expects events fired by a store; the
    	// store's document name becomes the root name.
    	EntityStore store = (EntityStore) event.getSource();
        updateRootName(store.getDocumentName());
    }
    
    /**
     * ルートノードを指定した名前に変更
     * @param name
     */
    public void updateRootName(String name)
    {
        // Assumes the root is a DefaultMutableTreeNode. nodeChanged afterwards notifies the tree's
        // listeners that the root has changed.
        DefaultMutableTreeNode node = 
            (DefaultMutableTreeNode) root;
        updateProjectName(node, name);
        nodeChanged(node);
    }

    /**
     * モデル名を指定した名前に変更
     * @param node
     * @param name
     */
    public static void updateProjectName(
        DefaultMutableTreeNode node,
        String name)
    {
        // 末尾にプロジェクトファイルの拡張子が付いている場合には、削除する
    	
        String lowerName = name.toLowerCase();
    	String extension ="";
    	
    	// Edition code T selects Project.FILE_EXTENTION_JUTH; any other edition uses
    	// Project.FILE_EXTENTION.
    	if(ResourceManager.getEdition().equals("T")){
    		extension = Project.FILE_EXTENTION_JUTH;
    	}else{
    		extension = Project.FILE_EXTENTION;
    	}
        // Both the test and lastIndexOf work on lower-cased text, so the cut point is found the
        // same way. On a match, the directory and the extension are both dropped: for dir/Sample
        // plus the extension, getName gives Sample plus the extension, and the substring leaves
        // Sample. A name without the extension is used whole, path included.
        if (lowerName.endsWith(extension))
        {
            File file = new File(name);
            String filename = file.getName();
            int slash = filename.toLowerCase().lastIndexOf(extension);
            name = filename.substring(0, slash);
        }
        // The model name is written only when it differs, so repeating the same name causes no
        // change to the model.
        if (!name.equals(ElementUtil.getCurrentModel().getNameString()))
        {
            ElementUtil.getCurrentModel().setNameString(name);
        }
    }

    /**
     * ドキュメント名の変更をツリーに反映
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        // Any other property name is ignored; the new value is expected to be a String.
        if (event.getPropertyName().equals("documentName"))
        {
            String newValue = (String) event.getNewValue();
            updateRootName(newValue);
        }
    }

    /**
     * ツリーを空にして保持しているデータを破棄
     */
    public void clear()
    {
        // Teardown order: empty the element map, detach every descendant and drop its user object,
        // then drop the root's user object, and finally release the root. After this, the tree
        // holds no references to elements or presentations.
        nodesByElement.clear();
        removeChildren((DefaultMutableTreeNode) root);
        ((DefaultMutableTreeNode) root).setUserObject(null);
        root = null;
    }

    /**
     * 指定したノード以下のツリーを破棄
     * @param parent
     */
    public void removeChildren(DefaultMutableTreeNode parent)
    {
        // Recurses depth-first, clearing each child's subtree and user object before the parent
        // drops all its children at once. A leaf parent skips the loop. Reading the count once is
        // sound because nothing is removed until the loop ends.
        int max = parent.getChildCount();
        for (int i = 0; i < max; i++)
        {
            DefaultMutableTreeNode child = 
                (DefaultMutableTreeNode) parent.getChildAt(i);
            removeChildren(child);
            child.setUserObject(null);
        }
        parent.removeAllChildren();
    }

    /**
     * 要素に対応するノードを検索して返す
     * @param element
     */
    public ConflictTreeNode getNode(UModelElement element)
    {
        // Returns null when the element has no entry; the cast assumes every stored node is a
        // ConflictTreeNode.
        return (ConflictTreeNode) nodesByElement.get(element);
    }

}
