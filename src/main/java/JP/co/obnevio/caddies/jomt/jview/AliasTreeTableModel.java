/*
 * Keeps a tree-table of model elements and diagram presentations that can carry language aliases,
 * with columns for the name, a type label and two alias values. Edit records arrive through
 * refreshNodes, which inserts, removes or resyncs nodes; insertion runs through insertPresentation
 * and insertElement, which build a node, find its parent nodes and record the pairing in the
 * inherited nodesByElement map. That map holds either one ConflictTreeNode or a List of them per
 * key, and addNodeMapping and removeNodeMapping preserve that shape. Cell edits are not written
 * directly but turned into ModifyNameCommand or SetAliasCommand events posted to the
 * CommandDispatcher.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyNameCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SetAliasCommand;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IExtendPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.StateEditable;

import unnamed.CommandEvent;
import unnamed.ResourceManager;
import unnamed.FilterManagerProvider;
import unnamed.DiagramViewPanel;
import unnamed.ElementUtil;
import unnamed.EditRecord;
import unnamed.AppContext;
import unnamed.EditRecordListener;
import unnamed.TreeTableModel;
import unnamed.ModelView;
import unnamed.ModelLabels;
import unnamed.EmptyNode;
import unnamed.ConflictTreeNode;
import unnamed.LanguageAliasUtil;
import unnamed.PresentationRef;
import unnamed.CoordinateMapper;
import unnamed.EntityStore;
import unnamed.CommandDispatcher;
import unnamed.ErrorReporter;

/**
 * Each tree node wraps a PresentationRef holding an element, a presentation or both. The node's
 * label is a type key: it is passed to typeOffset and typeCount when choosing a child position,
 * and compared in updateNodes and needsMove.
 */
public class AliasTreeTableModel extends StructureTreeTableDynamicModel implements EditRecordListener, TreeTableModel {

    /**
     * Passed by getNodes to findNodesOf. While false, lookups of objects outside isTreeObject drop
     * nodes whose parent node holds a diagram; while true, they return the raw map entry.
     */
    private boolean flatView = false;

    /**
     * All column arrays go straight to the superclass, and the given root becomes the tree root
     * that refreshNodes notifies at the end of each batch.
     */
    public AliasTreeTableModel(
            TreeNode root,
            String[] columnNames,
            String[] columnToolTips,
            String[] qualifications,
            Class[] columnClasses) {
        super(root, columnNames, columnToolTips, qualifications, columnClasses);
    }
    
    /**
     *
     * @param records EditRecord[] 状態の管理レコード。
     */
    public void refreshNodes(EditRecord[] records) {

        // 作成された要素
        HashSet elems = null;
        // 変更された要素
        HashSet changedElems = null;

        // 変更対象レコードを取得
        for (int i = 0; i < records.length; i++) {
            // Records are handled in array order, and the order matters. A change record for a
            // subject inserted earlier in the same batch is ignored, and a removal takes the
            // subject out of the pending change set so it is not resynced after its nodes are
            // gone.
            EditRecord info = records[i];

            // 監視対象
            StateEditable subject = info.getState();
            
            // イベントタイプ
            switch (info.getType()) {
            // Type 0 inserts. Model elements go through addElement and topics through the topic
            // path. Other presentations are inserted only when their diagram is one listed in
            // isDiagramShown or when they are frames. Each inserted subject is remembered in
            // elems.
            case 0 :
                if (subject instanceof UModelElement) {
                    UModelElement element = (UModelElement) subject;
                    addElement(element);
                    if (elems == null) {
                        elems = new HashSet();
                    }
                    elems.add(element);
                } else if (subject instanceof IUPresentation) {
                    if (subject instanceof IMMTopicPresentation) {
                        IMMTopicPresentation pres = (IMMTopicPresentation) subject;
                        // For a topic, the old mapping is dropped before addTopicNode, because
                        // addTopicNode returns early when the topic is already mapped.
                        removePresentation(pres);
                        addTopicNode(pres);
                        if (elems == null) {
                            elems = new HashSet();
                        }
                        elems.add(pres);
                    } else {
                        IUPresentation pres = (IUPresentation) subject;
                        // If the diagram is null, isDiagramShown returns false and only a frame
                        // presentation is still inserted.
                        UDiagram dgm = pres.getDiagram();
                        // プレゼンテーションはその図が表示対象である場合に挿入する
                        if (isDiagramShown(dgm) 
                        		|| subject instanceof IFramePresentation) {
                            // A null parent makes insertPresentation look up the parent nodes
                            // itself.
                            insertPresentation(pres, null);
                            if (elems == null) {
                                elems = new HashSet();
                            }
                            elems.add(pres);
                        }
                    }
                }
                break;
            // Type 1 collects aliasable subjects whose nodes need resyncing. The HashSet keeps one
            // entry per subject even when several records name it, so each is updated once after
            // the loop.
            case 1 :
                if (isAliasable(subject)) {
                	// 順番によっては、こちらが来る場合がある。
                	if (elems == null || !elems.contains(subject)) {
	                	// Skipped when the same subject was inserted earlier in this batch,
	                	// because insertion already built its node from the current state.
	                	if (changedElems == null) {
	                		changedElems = new HashSet();
	                	}
	                	changedElems.add(subject);
                	}
                }
                break;
            // Type 2 removes nodes, model elements through removeElement and presentations only
            // when isAliasablePresentation accepts them. The subject also leaves changedElems, so
            // the update loop below does not touch it.
            case 2 :
                if (subject instanceof UModelElement) {
                    UModelElement element = (UModelElement) subject;
                    removeElement(element);
                    if (changedElems != null && changedElems.contains(element)) {
                        changedElems.remove(element);
                    }
                } else if (subject instanceof IUPresentation) {
                    if (isAliasablePresentation((IUPresentation) subject)) {
                        IUPresentation pres = (IUPresentation) subject;
                        removeObject(pres);
                        if (changedElems != null && changedElems.contains(pres)) {
                            changedElems.remove(pres);
                        }
                    }
                }
                break;
            // Any other record type is reported as an impossible action, and the loop carries on
            // with the next record.
            default :
                ErrorReporter.reportImpossibleAction();
            }
        }


        // 変更された要素のノードの更新
        if (changedElems != null) {
            Iterator ite = changedElems.iterator();
            while (ite.hasNext()) {
                Object elem = ite.next();
                if (elem instanceof UModelElement) {
                    updateNodes((UModelElement) elem);
                } else if (elem instanceof IMMTopicPresentation) {
                    super.updateTopicNode((IMMTopicPresentation) elem);
                } else if (elem instanceof IUPresentation) {
                    updateNodes((IUPresentation) elem);
                }
            }
        }
        // The root is notified once per batch, even when no record touched the tree.
        nodeChanged(root);
    }

    /**
     * Reaches the JTree through the session's alias view model, which must be an EmptyNode whose
     * component is a ModelView. insertTopicNode uses it to save and restore expansion.
     */
    public JTree treeOf(DiagramViewPanel session) {
        return ((ModelView) ((EmptyNode) session
                .getAliasViewModel()).getComponent()).getTree();
    }

    
    /** 
     * 編集可能な要素を判定します。
     * 
     * @param obj 編集可能要素。
     * @return 編集可能な場合はtrue。
     */
    public boolean isAliasable(Object obj) {
    	// UModelElement だけでなく、UPresentationも含む。
        if (obj instanceof UClassifier 
                || obj instanceof IClassifierPresentation
                || obj instanceof ISubsystemPresentation) {
            // Mixes model elements and presentations. refreshNodes uses it to filter change
            // records, while removal records are filtered by isAliasablePresentation instead.
            return true;
        } else if (obj instanceof UPackage) {
            return true;
        } else if (obj instanceof UAttribute) {
            return true;
        } else if (obj instanceof UOperation) {
            return true;
        } else if (obj instanceof UParameter) {
            return true;
        } else if (obj instanceof UDiagram) {
            return true;
        } else if (obj instanceof IAssociationPresentation
                || obj instanceof UAssociation) {
            return true;
        } else if (obj instanceof UAssociationEnd) {
            return true;
        } else if (obj instanceof UGeneralization 
                || obj instanceof IGeneralizationPresentation) {
            return true;
        } else if (obj instanceof UUsage 
                || obj instanceof IUsagePresentation) {
            return true;
        } else if (obj instanceof UDependency
                || obj instanceof IDependencyPresentation) {
            return true;
        } else if (obj instanceof IMMTopicPresentation) {
            return true;
        } else if (obj instanceof INotePresentation) {
            return true;
        } else if (obj instanceof ITextPresentation) {
            return true;
        } else if (obj instanceof UExtensionPoint) {
            return true;
        } else if (obj instanceof UExtend 
                || obj instanceof IExtendPresentation) {
            return true;
        } else if (obj instanceof UInclude 
                || obj instanceof IIncludePresentation) {
            return true;
        } else if (obj instanceof UObject) {
            return true;
        } else if (obj instanceof ULink) {
            return true;

        } else if (obj instanceof ULinkEnd) {
            return true;
        } else if (obj instanceof IObjectClassPresentation) {
            return true;

        } else if (obj instanceof IObjectLinkPresentation) {
            return true;
        } else if (obj instanceof UPort) {
            return true;
        } else if (obj instanceof IPortPresentation) {
            return true;
        } else if (obj instanceof IPartPresentation) {
            return true;
        } else if (obj instanceof IConnectorPresentation) {
            return true;
        } else {
            return false;
        }
    }

    /** 
     * 編集対象プレゼンテーションかどうかを判定します。
     * 
     * @param obj プレゼンテーション。
     * @return 編集可能な場合はtrue。
     */
    private boolean isAliasablePresentation(IUPresentation obj) {
        // Unlike isAliasable, this accepts package and model presentations and no model elements.
        // refreshNodes uses it to decide which removed presentations are taken out of the tree.
        if (obj instanceof IClassifierPresentation
                || obj instanceof ISubsystemPresentation) {
            return true;
        } else if (obj instanceof IAssociationPresentation) {
            return true;
        } else if (obj instanceof IGeneralizationPresentation) {
            return true;
        } else if (obj instanceof IUsagePresentation) {
            return true;
        } else if (obj instanceof IDependencyPresentation) {
            return true;
        } else if (obj instanceof IMMTopicPresentation) {
            return true;
        } else if (obj instanceof INotePresentation) {
            return true;
        } else if (obj instanceof ITextPresentation) {
            return true;
        } else if (obj instanceof IExtendPresentation) {
            return true;
        } else if (obj instanceof IIncludePresentation) {
            return true;

        } else if (obj instanceof IObjectClassPresentation) {
            return true;

        } else if (obj instanceof IPackagePresentation) {
            return true;

        } else if (obj instanceof IModelPresentation) {
            return true;

        } else if (obj instanceof IObjectLinkPresentation) {
            return true;
        } else if (obj instanceof IPortPresentation) {
            return true;
        } else if (obj instanceof IPartPresentation) {
            return true;
        } else if (obj instanceof IConnectorPresentation) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * プレゼンテーションを挿入します。
     * @param prsnt
     * @param parent
     */
    public void insertPresentation(IUPresentation prsnt, ConflictTreeNode parent) {
    	// Builds one node for the presentation and attaches it under the given parent, or under
    	// the parents found by findParentNodes. It then inserts the dependent children: path
    	// presentations, features and parameters for classifiers, path presentations for objects,
    	// and end nodes for associations and links.
    	ConflictTreeNode newNode = createNode(prsnt);
        // createNode returns null for presentations that cannot take an alias, association-class
        // anchors, classifiers in state and attributes without an owner; nothing is inserted then.
        if (newNode == null) {
            return;
        }
        // The label is the type key. When it is null, the attach step below is skipped.
        String nodeName = newNode.getLabel();
        List nodes = null;

        // 親ノードの取得
        if (parent == null) {
            // Several parents are handled by calling back once per parent through
            // insertPresentations, and each call creates its own node, since a tree node has one
            // parent. An empty list or null leaves parent null.
            Object parents = findParentNodes(prsnt);
            if (parents instanceof ConflictTreeNode) {
                parent = (ConflictTreeNode) parents;
            } else if (parents instanceof List
                    && ((List) parents).size() != 0) {
                insertPresentations(prsnt, (List) parents);
                return;
            }
        }

        if (nodeName != null && parent != null) {
            // A parent already holding a node for this presentation keeps it. This makes repeated
            // inserts harmless, such as the frame refresh on every diagram change.
            ConflictTreeNode existing = parent.findChildByPresentation(prsnt);
            if (existing != null) {
                return;
            }
            // typeOffset picks the position from the model element and the type label, and reload
            // tells the table that the parent's children changed.
            int index = parent.typeOffset(prsnt.getModel(), nodeName);
            //ノードに追加
            parent.insert(newNode, index);
            //ノードとモデルのマッピングを追加
            addNodeMapping(prsnt, newNode);
            // テーブルモデルにも追加
            reload(parent);
        }

        // 子ノードの挿入
        if (prsnt instanceof IClassifierPresentation) {
            // Path presentations hanging off the classifier go under its new node, with that node
            // as explicit parent. This is how association presentations get placed, since
            // findParentNodes gives them no parent of their own.
            List connections = ((IClassifierPresentation) prsnt).getClients();
            Iterator clientIter = connections.iterator();
            while (clientIter.hasNext()) {
                Object next = clientIter.next();
                if (next instanceof IPathPresentation 
                		&& !(next instanceof IAssociationClassAnchorPresentation)) {
                    insertPresentation((IPathPresentation) next, newNode);
                }
            }

            // The presentation's model is cast to UClassifier, and each structural feature to
            // UAttribute. Attributes and operations go in through insertElement, which applies the
            // filter and the duplicate check.
            UClassifier model = (UClassifier) ((IClassifierPresentation) prsnt)
                    .getModel();
            //属性挿入
            List attributes = model.getStructuralFeatures();
            UAttribute attribute;
            for (int i = 0; i < attributes.size(); i++) {
                attribute = (UAttribute) attributes.get(i);
                insertElement(attribute, newNode);
            }
            //操作挿入
            List operations = model.getBehavioralFeatures();
            UOperation operation;
            for (int i = 0; i < operations.size(); i++) {
                operation = (UOperation) operations.get(i);
                insertElement(operation, newNode);
            }
            //拡張点挿入
            if (prsnt instanceof IUseCasePresentation) {
                List extPoints = ((UUseCase) model).getExtensionPoints();
                UExtensionPoint point;
                Iterator i = extPoints.iterator();
                while (i.hasNext()) {
                    point = (UExtensionPoint) i.next();
                    insertElement(point, newNode);
                }
            }
            // Parameters are added for every operation node of this classifier that sits under a
            // presentation node, not only for the operations inserted above.
            addParameterNodes(model);
        } else if (prsnt instanceof IObjectClassPresentation) {
            List connections = ((IObjectClassPresentation) prsnt).getClients();
            Iterator i = connections.iterator();
            while (i.hasNext()) {
                Object next = i.next();
                if (next instanceof IPathPresentation) {
                    insertPresentation((IPathPresentation) next, newNode);
                }
            }
        } else if (prsnt instanceof IAssociationPresentation) {
            // Connectors are association presentations too, but they get no end nodes here.
            if (!(prsnt instanceof IConnectorPresentation)) {
                insertAssociationNodes(
                    (UAssociation) prsnt.getModel(),
                    newNode);
            }
        } else if (prsnt instanceof IObjectLinkPresentation) {
            insertLinkNodes((ULink) prsnt.getModel(), newNode);
        }
    }
    
     /**
     * リンク端ノードをリンクノードの下に挿入します。
     * 
     * @param link
     * @param node リンクノード。
     */
    private void insertLinkNodes(ULink link, ConflictTreeNode node) {
        // node is a link node placed under an object's node, and the end shown beneath it is the
        // first end whose instance is not that object. Example: a link between objects A and B,
        // under A's node, shows only B's end.
        List roles = null;
        roles = link.getConnections();
        ConflictTreeNode linkNode =
            (ConflictTreeNode) node.getParent();
        if (linkNode == null) {
            return;
        }
        // The parent's PresentationRef element is cast to UObject, so the link node must sit under
        // an object node.
        UObject linkElement = (UObject) ((PresentationRef) linkNode.getUserObject()).getElement();
        ULinkEnd linkEnd = null;
        for (Iterator i = roles.iterator(); i.hasNext();) {
            ULinkEnd tmpRole = (ULinkEnd) i.next();
            if (tmpRole.getInstance() != linkElement) {
                linkEnd = tmpRole;
                break;
            }
        }

        // When no end differs from the parent object, as with a link from an object to itself,
        // every end is shown.
        if (linkEnd == null) {
            // 両端のインスタンスがリフレクティブの場合は両端をつなげる
            for (Iterator i = roles.iterator(); i.hasNext();) {
                ULinkEnd tmpRole = (ULinkEnd) i.next();
                ConflictTreeNode endNode = createElementNode(tmpRole);
                if (endNode == null) {
                    continue;
                }
                String endNodeKey = endNode.getLabel();
                if (endNodeKey != null && node != null) {
                    // typeCount gives the position among same-typed children. A negative index
                    // means the end is neither inserted nor mapped.
                    int index = node.typeCount(tmpRole, endNodeKey);
                    if (index >= 0) {
                        insertNodeInto(endNode, node, index);
                        addNodeMapping(tmpRole, endNode);
                    }
                }
            }
        } else {
            //現在の親　-> 子　となるリンクノードを追加。
            //親を挿入編集とするノードは存在しないノードである、
            //子　のノードのみを作成する。
            ConflictTreeNode endNode =
                createElementNode(linkEnd);
            if (endNode == null) {
                return;
            }

            String name = endNode.getLabel();

            if (name != null && node != null) {
                int index = node.typeCount(linkEnd, name);
                if (index >= 0) {
                    insertNodeInto(endNode, node, index);
                    addNodeMapping(linkEnd, endNode);
                }
            }
        }

    }

    /**
     * 関連端ノードを関連ノードの下に挿入します。
     * 
     * @param association
     * @param node 関連ノード。
     */
    private void insertAssociationNodes(
        UAssociation association,
        ConflictTreeNode node) {
        // Mirrors insertLinkNodes for associations. Under a classifier node, the association node
        // shows the end whose type differs from that classifier, plus the qualifier nodes that
        // insertQualifierNodes finds for it.
        List associationEnds = null;
        associationEnds = association.getConnections();
        ConflictTreeNode assocNode = (ConflictTreeNode) node.getParent();
        if (assocNode == null) {
            return;
        }
        UClassifier assocElement =
            (UClassifier) ((PresentationRef) assocNode.getUserObject()).getElement();
        UAssociationEnd assocEnd = null;
        for (Iterator i = associationEnds.iterator(); i.hasNext();) {
            UAssociationEnd tmpEnd = (UAssociationEnd) i.next();
            // Types are compared by identity with the parent's element. For an association between
            // A and B under A's node, B's end is chosen.
            if (tmpEnd.getType() != assocElement) {
                assocEnd = tmpEnd;
                break;
            }
        }

        // When both ends are typed by the parent classifier, as in a self-association, both ends
        // are shown and each gets its qualifiers.
        if (assocEnd == null) {
            // 両端の分類子がリフレクティブの場合は両端をつなげる
            for (Iterator i = associationEnds.iterator(); i.hasNext();) {
                UAssociationEnd tmpEnd = (UAssociationEnd) i.next();
                ConflictTreeNode endNode = createElementNode(tmpEnd);
                if (endNode == null) {
                    continue;
                }
                String endNodeKey = endNode.getLabel();
                if (endNodeKey != null && node != null) {
                    int index = node.typeCount(tmpEnd, endNodeKey);
                    if (index >= 0) {
                        insertNodeInto(endNode, node, index);
                        addNodeMapping(tmpEnd, endNode);
                    }
                }
                insertQualifierNodes(tmpEnd, endNode);
            }
        } else {
            //現在の親　-> 子　となる関連ノードを追加。
            //親を挿入編集とするノードは存在しないノードである、
            //子　のノードのみを作成する。
            ConflictTreeNode endNode = createElementNode(assocEnd);
            if (endNode == null) {
                return;
            }

            String name = endNode.getLabel();

            if (name != null && node != null) {
                int index = node.typeCount(assocEnd, name);
                if (index >= 0) {
                    insertNodeInto(endNode, node, index);
                    addNodeMapping(assocEnd, endNode);
                }
            }
            insertQualifierNodes(assocEnd, endNode);
        }

    }

    /**
     * 限定子のノードを挿入する。
     * @param end
     * @param node
     */
    private void insertQualifierNodes(
        UAssociationEnd end,
        ConflictTreeNode node) {
        // Qualifiers are taken from the end opposite the one shown and go under the shown end's
        // node. Example: under A's node the association shows B's end, and the qualifiers of A's
        // end appear beneath it.
        UAssociationEnd childEnd = getOppositeEnd(end);
        if (childEnd == null) {
            return;
        }
        //ノードを作成
        // 限定子を挿入
        List qualifiers = childEnd.getQualifiers();
        for (Iterator i = qualifiers.iterator(); i.hasNext();) {
            UAttribute attr = (UAttribute) i.next();
            ConflictTreeNode qualNode = createElementNode(attr);
            String qualNodeKey;
            if (qualNode == null) {
                continue;
            }
            qualNodeKey = qualNode.getLabel();

            if (qualNodeKey != null && node != null) {
                // Qualifier attributes have no owner, so createElementNode labels them as
                // qualifiers; createNode, by contrast, returns null for such an attribute.
                int index = node.typeCount(attr, qualNodeKey);
                if (index >= 0) {
                    insertNodeInto(qualNode, node, index);
                    addNodeMapping(attr, qualNode);
                }
            }

        }
    }
    /**
     * プレゼンテーションを複数に挿入します。
     * @param prsnt
     * @param nodes
     */
    private void insertPresentations(IUPresentation prsnt, List nodes) {
        // Calls insertPresentation once per parent, so each parent gets its own node and mapping.
        ConflictTreeNode parent;
        for (Iterator i = nodes.iterator(); i.hasNext();) {
            parent = (ConflictTreeNode) i.next();
            insertPresentation(prsnt, parent);
        }
    }
    
	

	/**
	 * プレゼンテーションを挿入する親ノードを返します。
	 * @param prsnt
	 * @return 親ノードまたはそのリスト。
	 */
	public Object findParentNodes(IUPresentation prsnt) {
		// Relation presentations (generalization, usage, dependency, association, extend, include,
		// link), parts and ports take the nodes of their server presentations as parents, and
		// parts also add their container's nodes. Every other presentation gets the nodes of its
		// diagram, as a node, a list or null.
		List retVal = new ArrayList();
		if (prsnt instanceof IGeneralizationPresentation
		 || prsnt instanceof IUsagePresentation
		 || prsnt instanceof IDependencyPresentation
		 || prsnt instanceof IAssociationPresentation
		 || prsnt instanceof IExtendPresentation
		 || prsnt instanceof IIncludePresentation
		 || prsnt instanceof IObjectLinkPresentation
		 || prsnt instanceof IPartPresentation
		 || prsnt instanceof IPortPresentation) {
			List servers = prsnt.getServers();
			for (Iterator i = servers.iterator(); i.hasNext();) {
				IUPresentation server = (IUPresentation) i.next();
                // The raw map entry is used, so nodes under diagram nodes are included.
                Object nodes = nodesByElement.get(server);
                if (nodes != null) { 
                    if (nodes instanceof List) {
                        retVal.addAll((List) nodes);
                    } else {
                        retVal.add(nodes);
                    }
                }
			}
			// コンテナ部品設定時
			if (prsnt instanceof IPartPresentation) {
				Object nodes =
					nodesByElement.get(((IPartPresentation) prsnt).getContainer());
				if (nodes instanceof List) {
					// A container mapped to several nodes contributes each of them.
					retVal.addAll((List) nodes);
				} else if (nodes != null) {
					retVal.add(nodes);
				}
			}
		} else {
			// Returns whatever getNodes gives for the diagram. In the non-flat view that is the
			// diagram's raw entry, since a UDiagram passes isTreeObject.
			return getNodes(prsnt.getDiagram());
		}
		// Association presentations other than connectors get null. insertPresentation therefore
		// attaches them only when a parent is passed in, as the classifier client walk and
		// syncPresentations do.
		if (prsnt instanceof IAssociationPresentation && !(prsnt instanceof IConnectorPresentation)) {
			return null;
		} else {
			return retVal;
		}
	}




	/**
	 * モデルを直接追加します。
	 * @param element
	 */
	public void addElement(UModelElement element) {
		//下記の作成は無視。従属要素としている上位要素のプロパティ変更が通知される。
		if (element instanceof UAssociationEnd
		|| (element instanceof UAssociation && !(element instanceof UConnector) 
            && !(element instanceof UAssociationClass))
		|| element instanceof UGeneralization
		|| element instanceof UUsage
		|| element instanceof UDependency) {
			// These relation elements are left to syncFeatures, which adds them under the nodes of
			// the classifiers at their ends when those are resynced. Association classes and
			// connectors still take the normal path.
			return;
		}

        // ER のデータ型を設定するモデルは無視する
        if (element instanceof UModel) {
            // ER data-type models are kept out of the tree.
            if (SimpleModel.isERDataTypeModel((UModel) element)) {
                return;
            }
        }
            
		// A null parent makes insertElement find the parents with getNodesFor and insert one node
		// under each.
		insertElement(element, null);
	}

	/**
     * モデル要素をツリーに挿入します。
     * @param element
     * @param node
     */
    private void insertElement(UModelElement element, ConflictTreeNode node) {
        // A fresh node is created on each call. Elements that cannot take an alias give null and
        // are skipped, and the filter manager can reject the rest.
        ConflictTreeNode newNode = createElementNode(element);
        if (newNode == null) {
            return;
        }
        // ノードを追加すべきかを判定する。
        if (!FilterManagerProvider.getFilterManager().accept(element)) {
            return;
        }
        // Diagram nodes carry a DiagramViewInfo with a new CoordinateMapper as their extra data.
        if (element instanceof UDiagram) {
            PresentationRef holder = (PresentationRef) newNode.getUserObject();
            DiagramViewInfo info =
                new DiagramViewInfo((UDiagram) element, new CoordinateMapper());
            holder.setExtra(info);
        }
        String nodeName = newNode.getLabel();
        
        // With no parent, the parents come from getNodesFor, and each gets its own node through a
        // recursive call. The diagram and classifier follow-ups below then run inside those calls,
        // not here.
        if (node == null) {
            List list = getNodesFor(element);
            insertElements(element, list);
            return;
        } else {
            if (nodeName != null && node != null) {
                // An element already under this parent is not inserted again, which keeps resyncs
                // and repeated inserts from duplicating nodes.
                ConflictTreeNode linkedNode = node.findChildByElement(element);
                if (linkedNode != null) {
                    return;
                }
                // The child node takes over the parent's presentation, so a feature under a
                // classifier presentation node refers to that presentation as well as to its
                // element.
                IUPresentation prsnt = 
                	((PresentationRef) node.getUserObject()).getPresentation(); 
                if (prsnt != null) {
                    PresentationRef h = (PresentationRef) newNode.getUserObject();
	                    h.setPresentation(prsnt);
                }
                // typeCount gives the position for this element type and label. A negative result
                // leaves the node out and unmapped.
                int start_index = node.typeCount(element, nodeName);
                if (start_index >= 0) {
                    insertNodeInto(newNode, node, start_index);
                    // An association class placed under the node of its own namespace is
                    // relabelled "class". Its nodes under end classifiers keep the "association"
                    // label, and updateNodes uses that difference to pick the node to resync.
                    if (element instanceof UAssociationClass) {
                        if (((PresentationRef) node.getUserObject()).getElement() ==
                            element.getNamespace()) {
							newNode.setLabel("class");  //$NON-NLS-1$
                        }
                    }
                    addNodeMapping(element, newNode);
                }
            }
        }

        // A diagram node pulls in the node-like presentations of its diagram, and a classifier
        // node gets its features synced; both steps run even when the index above was negative.
        if (element instanceof UDiagram) {
            addDiagramPresentations((UDiagram) element);
        } 
        if (element instanceof UClassifier) {
            updateNodes(element);
        }
    }
    
    /**
     * 
     * @param element
     * @param parents
     */
    private void insertElements(UModelElement element, List parents) {
        // Recurses into insertElement once per parent node.
        ConflictTreeNode newNode;
        for (Iterator i = parents.iterator(); i.hasNext();) {
            newNode = (ConflictTreeNode) i.next();
            insertElement(element, newNode);
        }
    }
    
    /**
     * ダイアグラムが表示対象かどうかを判別する 
     * @param diagram
     * @return 一覧にダイアグラムを表示する場合は true, 表示しない場合は false。
     */
    private boolean isDiagramShown(UDiagram diagram) {
        // Only use case, class, composite structure and ER diagrams show their presentations in
        // the tree, and a null diagram is not shown.
        if (diagram == null) {
            return false;
        }
        if (diagram.getDiagramType().equals(
            "UseCase Diagram")) {
            return true;
        } else if (
            diagram.getDiagramType().equals("Class Diagram")) {
            return true;
        } else if (
            diagram.getDiagramType().equals(
                "CompositeStructure Diagram")) {
            return true;
        } else if (
			diagram.getDiagramType().equals(
				"ER Diagram")) {
			return true;
        } else {
            return false;
        }
    }


    /**
     * 表示対象のダイアグラムに含まれるプレゼンテーションを
     * ツリーノードに追加します。
     * @param diagram
     */
    private void addDiagramPresentations(UDiagram diagram) {
        // Only node-like presentations are inserted here. Relation presentations follow from
        // insertPresentation's client walk on each classifier or object.
        if (!isDiagramShown(diagram)) {
            return;
        }
        List prsnts = diagram.getPresentations();
        Object p;
        for (int i = 0; i < prsnts.size(); i++) {
            p = prsnts.get(i);
            if (p instanceof IClassifierPresentation) {
	            insertPresentation((IClassifierPresentation)p, null);
            } else if (p instanceof INotePresentation) {
                insertPresentation((INotePresentation) p, null);
            } else if (p instanceof ITextPresentation) {
                insertPresentation((ITextPresentation) p, null);
            } else if (p instanceof IObjectClassPresentation) {
                insertPresentation((IObjectClassPresentation) p, null);

            } else if (p instanceof IPackagePresentation) {
                insertPresentation((IPackagePresentation) p, null);

			} else if (p instanceof ISubsystemPresentation) {
				insertPresentation((ISubsystemPresentation)p, null);
                
            } else if (p instanceof IModelPresentation) {
                insertPresentation((IModelPresentation) p, null);
            }
        }        
    }

	/**
	 * 要素を挿入する親ノードのリストを返します。
	 * @param subject
	 * @return 親ノードのリスト。
	 */
	public List getNodesFor(IExObservable subject) {
		// Returns the parent nodes under which the subject's node belongs, as a list that is empty
		// when none are found. Only the association-end branch can return null, when the end lacks
		// a type or an association. Branches for owned features and relations use flat lookups, so
		// nodes under diagram nodes count as parents too.
		List retVal = new ArrayList();
		Object nodes;
		// Packages sit under their namespace's nodes, following the ER rules in getParentNodes.
		if (subject instanceof UPackage) {
			nodes = getParentNodes((UPackage)subject);
            if (nodes instanceof ConflictTreeNode){
                retVal.add(nodes);
            } else if (nodes != null) {
                retVal.addAll((List) nodes);
                
            }
		} else if (subject instanceof UAssociation) {
			// An association class is also a classifier, so it goes under the nodes of every end
			// type and under its namespace's nodes. This branch must stay ahead of the UClassifier
			// one.
			if (subject instanceof UClassifier) { //クラスである場合
				List ends = ((UAssociation)subject).getConnections();
				for (int i = 0; i < ends.size(); i++) {
					nodes = findNodesOf(((UAssociationEnd)ends.get(i)).getType(), true);
	                if (nodes instanceof ConflictTreeNode){
	                    retVal.add(nodes);
	                } else if (nodes != null) {
	                    retVal.addAll((List) nodes);
	                }
				}
				nodes = getParentNodes((UModelElement)subject);
                if (nodes instanceof ConflictTreeNode) {
                    retVal.add(nodes);
                } else if (nodes != null) {
					retVal.addAll((List)nodes);                    
                }
			} else if (subject instanceof UConnector) {
				// A connector goes under the nodes of each end's role.
				List ends = ((UConnector) subject).getConnections();
				for (int i = 0; i < ends.size(); i++) {
					nodes =
						findNodesOf(
							((UConnectorEnd) ends.get(i)).getRole(),
							true);
					if (nodes instanceof ConflictTreeNode) {
						retVal.add(nodes);
					} else if (nodes != null) {
						retVal.addAll((List) nodes);
					}
				}
			} else {
				// A plain association goes under the nodes of each end's type. A self-association
				// lists the same nodes twice, and insertElement's duplicate check keeps one node
				// per parent.
				List ends = ((UAssociation)subject).getConnections();
				for (int i = 0; i < ends.size(); i++) {
					nodes = findNodesOf(((UAssociationEnd)ends.get(i)).getType(), true);
	                if (nodes instanceof ConflictTreeNode){
	                    retVal.add(nodes);
	                } else if (nodes != null) {
	                    retVal.addAll((List) nodes);                    
	                }
				}
			}
		} else if (subject instanceof UAssociationEnd) {
			// Keeps the association's nodes that sit under the node of the other end's type.
			// Example: for A's end in an association between A and B, only the association node
			// under B's node is kept, matching insertAssociationNodes, which shows A's end under
			// B.
			UAssociationEnd end = (UAssociationEnd) subject;
            UClassifier type = end.getType();
            UAssociation assoc = end.getAssociation();
            if (type == null || assoc == null) {
                return null;
            }
            List ends = end.getAssociation().getConnections();
            for (Iterator i = ends.iterator(); i.hasNext();) {
            	UAssociationEnd e = (UAssociationEnd) i.next();
                if (e != end) {
                    type = e.getType();
                    break;
                }
            }            
            // A single association node is accepted without checking its parent.
            nodes = getNodes(assoc);
            if (nodes instanceof List) {
                for (int i = 0; i < ((List) nodes).size(); i++) {
                    ConflictTreeNode node = (ConflictTreeNode) ((List) nodes).get(i);
                    ConflictTreeNode parent = (ConflictTreeNode) node.getParent();
                    if (parent != null
                        && type == (((PresentationRef) parent.getUserObject()).getElement())) {
                        retVal.add(node);
                    }
                }
            } else if (nodes instanceof ConflictTreeNode) {
               retVal.add(nodes);
            } 
			return retVal;			
		} else if (subject instanceof UGeneralization) {
			// A generalization appears under both the subtype's and the supertype's nodes,
			// matching syncFeatures, which collects both generalizations and specializations.
			UGeneralization gen = (UGeneralization)subject;
			nodes = findNodesOf(gen.getSubtype(), true);
			if (nodes instanceof ConflictTreeNode){
			    retVal.add(nodes);
			} else if (nodes != null) {
				retVal.addAll((List) nodes);		        
			}
			nodes = findNodesOf(gen.getSupertype(), true);
			if (nodes instanceof ConflictTreeNode){
			    retVal.add(nodes);
			} else if (nodes != null) {
				retVal.addAll((List) nodes);
			}
		} else if (subject instanceof UUsage) {
			// Only the first client and the first supplier are used. The usage branch returns
			// early, while the dependency branch below does the same work and reaches the common
			// return.
			UUsage use = (UUsage)subject;
			List clients = use.getClient();
			if (clients.size() > 0) {
				nodes = findNodesOf((UModelElement)clients.get(0), true);
                if (nodes != null) {
                    if (nodes instanceof ConflictTreeNode) {
                        retVal.add(nodes);
                    } else {
    					retVal.addAll((List) nodes);
    		        }
                }
            }
			List suppliers = use.getSupplier();
			if (suppliers.size() > 0) {
				nodes = findNodesOf((UModelElement)suppliers.get(0), true);
	            if (nodes instanceof ConflictTreeNode) {
					retVal.add(nodes);                
	            } else if (nodes != null) {
					retVal.addAll((List)nodes);
			    }
			}
			return retVal;
		} else if (subject instanceof UDependency) {
			UDependency dep = (UDependency) subject;
			List clients = dep.getClient();
			if (clients.size() > 0) {
				nodes = findNodesOf((UModelElement)clients.get(0), true);
	            if (nodes instanceof ConflictTreeNode){
	                retVal.add(nodes);
                } else if (nodes != null) {
					retVal.addAll((List) nodes);
				}
			}
			List suppliers = dep.getSupplier();
			if (suppliers.size() > 0) {
				nodes = findNodesOf((UModelElement)suppliers.get(0), true);
	            if (nodes instanceof ConflictTreeNode){
					retVal.add(nodes);                
	            } else if (nodes != null) {
					retVal.addAll((List)nodes);
	            }
			}
		} else if (subject instanceof UClassifier) {
			nodes = getParentNodes((UClassifier)subject);
            if (nodes instanceof ConflictTreeNode){
                retVal.add(nodes);
            } else if (nodes != null) {
                retVal.addAll((List) nodes);
            }
		} else if (subject instanceof UAttribute) {
            // An attribute without an owner is a qualifier. It goes under the nodes of the end
            // opposite its association end, which is the end insertQualifierNodes shows it under.
            UAttribute attr = (UAttribute) subject;
            if (attr.getOwner() == null) {
                UAssociationEnd end = getOppositeEnd(((UAttribute) subject).getAssociationEnd());
                if (end != null) {
                    nodes = getNodes(end);
                    if (nodes instanceof List) {
                        for (int i = 0; i < ((List) nodes).size(); i++) {
                            retVal.add(((List) nodes).get(i));
                    	}
                        } else if (nodes instanceof ConflictTreeNode) {
                            retVal.add(nodes);
                        }
                	}
			} else {
                nodes = findNodesOf(
                    ((UAttribute) subject).getOwner(),
                    true);
                if (nodes instanceof ConflictTreeNode) {
                    retVal.add(nodes);
                } else if (nodes != null) {
                    retVal.addAll((List) nodes);
                }
            }
		} else if (subject instanceof UOperation) {
            // An operation goes under every node of its owner.
            nodes = findNodesOf(((UOperation) subject).getOwner(), true);
            if (nodes instanceof ConflictTreeNode) {
                retVal.add(nodes);
            } else if (nodes != null) {
                retVal.addAll((List) nodes);
            }
		} else if (subject instanceof UParameter) {
		    UParameter param = (UParameter) subject;
		    // Return parameters get no parent and so no node; addParameterNodes applies the same
		    // rule.
		    if (!param.getKind().equals(UParameterDirectionKind.RETURN)) {                
	            nodes = findNodesOf(param.getBehavioralFeature(), true);
	            if (nodes instanceof ConflictTreeNode) {
	                retVal.add(nodes);                
	            } else if (nodes != null) {
	                retVal.addAll((List)nodes);
	            }
		    }
		} else if (subject instanceof UExtensionPoint) {
			UExtensionPoint point = (UExtensionPoint)subject;
			// An extension point goes under its use case, found through getExtensionPointInv.
			nodes = findNodesOf(point.getExtensionPointInv(), true);
			if (nodes instanceof ConflictTreeNode) {
			    retVal.add(nodes);
			} else if (nodes != null) {
			    retVal.addAll((List)nodes);
			}
		} else if (subject instanceof UExtend) {
		    UExtend ext = (UExtend)subject;
			// Extend and include relations appear under both of their use cases.
			nodes = findNodesOf(ext.getBase(), true);
	        if (nodes instanceof ConflictTreeNode) {
	            retVal.add(nodes);
			} else if (nodes != null) {
	            retVal.addAll((List) nodes);
			}
		    nodes = findNodesOf(ext.getExtension(), true);
	        if (nodes instanceof ConflictTreeNode) {
				retVal.add(nodes);
	        } else if (nodes != null) {
				retVal.addAll((List) nodes);
	        }
		} else if (subject instanceof UInclude) {
		    UInclude ind = (UInclude)subject;
			nodes = findNodesOf(ind.getBase(), true);
	        if (nodes instanceof ConflictTreeNode) {
	            retVal.add(nodes);
			} else if (nodes != null) {
	            retVal.addAll((List) nodes);
			}
			nodes = findNodesOf(ind.getAddition(), true);
			if (nodes instanceof ConflictTreeNode) {
				retVal.add(nodes);           
			} else if (nodes != null) {
				retVal.addAll((List) nodes);
			}
        } else if (subject instanceof UModelElement) {
        	// Any other model element, such as a diagram, goes under the nodes from
        	// getParentNodes.
        	nodes = getParentNodes((UModelElement) subject);
            if (nodes instanceof ConflictTreeNode){
			    retVal.add(nodes);
			} else if (nodes != null) {
				retVal.addAll((List) nodes);
			}
		} else if (subject instanceof IUPresentation) {
			// A presentation's parents come from findParentNodes, and a null result adds nothing.
			nodes = findParentNodes((IUPresentation)subject);
			if (nodes instanceof ConflictTreeNode){
			    retVal.add(nodes);
			} else if (nodes instanceof List){
				retVal.addAll((List)nodes);
			}
		}
		return retVal;
	}

	/** 
	 * 関連において、これに対する相手担当要素を返します。
	 * @param ueend
	 * @return the opposite end.
	 */
	private UAssociationEnd getOppositeEnd(UAssociationEnd ueend) {
		// Returns the first end of the association that is a different object from the given one.
		// It returns null when the end has no association or no other end.
		if (ueend == null || ueend.getAssociation() == null) {
			return null;
		}
		UAssociationEnd retVal = null;
		List ends = ueend.getAssociation().getConnections();
		for (Iterator i = ends.iterator(); i.hasNext();) {
			UAssociationEnd end = (UAssociationEnd) i.next();
			if (end != ueend) {
				retVal = end;
				break;
			}
		}
		return retVal;
	}

	/**
	 * 要素の親となるノードを返します。
	 * @param element
	 * @return 親ノードまたはそのリスト。
	 */
	public Object getParentNodes(UModelElement element) {
		// Normally the parent is the namespace's node set, read through getNodes. A diagram
		// without a namespace goes under its SimpleDiagram parent's nodes, and other elements
		// without a namespace get null. ER entities and ER diagrams inside a default schema skip
		// that schema and go under the schema's parent.
		Object nodes = null;
        if (element.getNamespace() == null) {
			SimpleUml su = SimpleUmlUtil.getSimpleUml(element);
            if (element instanceof UDiagram
                    && ((SimpleDiagram) su).getParent() != null) {
				nodes =
					getNodes(((SimpleDiagram) su).getParent());
            }
		// パッケージ術語の存在しないERスキーマのノードの親はモデルとする
		} else if (element instanceof EREntity) {
			// 親ノードはスキーマの親ノードとするため1階層戻る
			UModelElement parent = element.getNamespace();
			// Inside a default schema the entity moves up one level, to the nodes of the schema's
			// namespace.
			if (((SimplePackage) SimpleUmlUtil.getSimpleUml(parent)).isDefaultSchema()) {
				nodes = getNodes(parent.getNamespace());
			} else {
				nodes = getNodes(element.getNamespace());
			}
		} else if (element instanceof UDiagram) {
			// スキーマの表示のないERモデル配下のER図は親ノードをモデルとする
			UDiagram dia = (UDiagram) element;
			if ("ER Diagram".equals(((UDiagram) element).getDiagramType())) {
				UNamespace parent = dia.getNamespace();
				if (((SimplePackage) SimpleUmlUtil.getSimpleUml(parent)).isDefaultSchema()) {
					// For an ER diagram in a default schema, the schema's own parent nodes are
					// used, computed recursively by the same rules.
					nodes = getParentNodes(parent);
				} else {
					// An ER diagram outside a default schema goes under its schema node.
					nodes = getNodes(parent);
				}
			} else {
				nodes = getNodes(element.getNamespace());
			}
        } else {
            nodes = getNodes(element.getNamespace());
        }
		return nodes;
	}



	/**
	 * モデル要素ツリーから、指定の要素を除去します。
	 * @param element
	 */
	public void removeElement(UModelElement element) {
        // Clears the mappings of all descendants, detaches each of the element's nodes that still
        // has a parent, then drops the element's own key. Nodes without a parent stay where they
        // are but are no longer mapped.
        Object nodes = getNodes(element);
        if (nodes != null ) {
			if (nodes instanceof ConflictTreeNode){
				removeChildNodes((ConflictTreeNode) nodes);
                if (((ConflictTreeNode) nodes).getParent() != null) {
                    removeNodeFromParent((ConflictTreeNode) nodes);
                }
			} else {
				List nodeList = (List)nodes;
				for (int i=0;i<nodeList.size();i++){
					ConflictTreeNode node = (ConflictTreeNode)nodeList.get(i);
	                removeChildNodes(node);
	                if (node.getParent() != null) {
	                    removeNodeFromParent(node);
    	            }
				}
			}
        }
        nodesByElement.remove(element);
	}
	
	/**
	 * The column methods only delegate to the superclass.
	 */
	public int getColumnCount() {
		return super.getColumnCount() ;
	}

	public String getColumnName(int column) {
		return super.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return super.getColumnClass(column);
	}

	/**
	 * Column 0 returns the node's PresentationRef itself, not a string. Column 1 gives the label
	 * of its element, or of its presentation when there is no element, and columns 2 and 3 give
	 * the first and second alias. Any other column, or a node that is not a ConflictTreeNode,
	 * gives null.
	 */
	public Object getValueAt(Object node, int column) {
		Object value = null;
		UModelElement element;
		PresentationRef h;
		switch (column) {
			case 0 :
				if (node instanceof ConflictTreeNode) {
					h = (PresentationRef) ((ConflictTreeNode) node).getUserObject();
					value = h;
				}
				break;
			case 1 :
				if (node instanceof ConflictTreeNode) {
					h = (PresentationRef) ((ConflictTreeNode) node).getUserObject();
					Object obj = h.getElement();
					if (obj == null) {
						obj = h.getPresentation();
					}
					value = ModelLabels.getObjectLabel(obj, false);
				}
				break;
			case 2 :
				if (node instanceof ConflictTreeNode) {
					h = (PresentationRef) ((ConflictTreeNode) node).getUserObject();
					Object obj = h.getElement();
					if (obj == null) {
						obj = h.getPresentation();
					}
					if (obj instanceof UModelElement) {
						element = (UModelElement) obj;
						SimpleModelElement sme =
							(SimpleModelElement) SimpleUmlUtil.getSimpleUml(element);
						// Element aliases are stored as tagged values, read through the SimpleUml
						// wrapper, and a missing tag reads as an empty string.
						UTaggedValue tv =
							sme.getTaggedValue("jude.multi_language.alias1");
						if (tv == null) {
							value = "";	//$NON-NLS-1$
						} else {
							value = tv.getValue().getBody();
						}
					} else if (obj instanceof IUPresentation) {
						IUPresentation prsnt = (IUPresentation) obj;
						// Presentations without an element keep the alias as an extension property
						// under the same key, and a missing property reads as an empty string.
						value = prsnt.getExtensionProperty(
										 					"jude.multi_language.alias1");
						if (value == null) {
							value = "";	//$NON-NLS-1$
						}
					}
				}
				break;
			case 3 :
				if (node instanceof ConflictTreeNode) {
					h = (PresentationRef) ((ConflictTreeNode) node).getUserObject();
					Object obj = h.getElement();
					if (obj == null) {
						obj = h.getPresentation();
					}
					if (obj instanceof UModelElement) {
						element = (UModelElement) obj;
						SimpleModelElement sme =
							(SimpleModelElement) SimpleUmlUtil.getSimpleUml(element);
						UTaggedValue tv =
							sme.getTaggedValue("jude.multi_language.alias2");
						if (tv == null) {
							value = "";	//$NON-NLS-1$
						} else {
							value = tv.getValue().getBody();
						}
					} else if (obj instanceof IUPresentation) {
						IUPresentation prsnt = (IUPresentation) obj;
						value = prsnt.getExtensionProperty(
										 					"jude.multi_language.alias2");
						if (value == null) {
							value = "";	//$NON-NLS-1$
						}
					}
				}
				break;
			default :
		};
		return value;
	}

	/**
	 * The rules run in order. Topics allow no alias columns, text presentations and comments allow
	 * no column at all, and alias columns are closed for domain classifiers and ER models. Column
	 * 1 is never editable, and anything left is up to the superclass.
	 */
	public boolean isCellEditable(Object node, int column) {
		PresentationRef h;
		if (node instanceof ConflictTreeNode) {
			h = (PresentationRef) ((ConflictTreeNode) node).getUserObject();
			IUPresentation prsnt = h.getPresentation();
			if (prsnt instanceof IMMTopicPresentation) {
				if (column == 2 || column == 3) {
					return false;
				}
			} else if (prsnt != null 
                    && prsnt instanceof ITextPresentation
                    || h.getElement() instanceof UComment) {
				// Binds as (presentation is text) or (element is a comment), so comment nodes are
				// read-only in every column even without a presentation.
				return false;
            }
            if (column == 2 || column == 3) {
            	if (!isEditableElement(h.getElement())) {
            		return false;
            	}
            }
        }
        if (column == 1) {
            return false;
        }
		return super.isCellEditable(node, column);
	}

    /**
     * エリアスが入力可能な要素かを判定する。
     * @param element チェック対象。
     * @return 入力可能な場合はtrue。
     */
    private boolean isEditableElement(UElement element) {
        // Domain classifiers, ER models and ER domain models cannot take an alias; every other
        // element, including null, can.
        if (element instanceof UClassifier) {
            if (SimpleClassifier.isDomain((UClassifier) element)) {
                return false;
            }
        } else if (element instanceof UModel) {
            if (SimpleModel.isERModel((UModel) element)) {
                return false;
            } else if (SimpleModel.isERDomainModel((UModel) element)) {
                return false;
            }
        }
        return true;
    }

	/**
	 * Each edit becomes a command posted to the dispatcher rather than being written here. value
	 * must not be null, since its string form is used.
	 */
	public void setValueAt(Object value, Object node, int column) {
		if (!(node instanceof ConflictTreeNode)) {
			return;
		}
		
		ModifyNameCommand undoable = null;
		// Column 0 renames the element when the node has one, and otherwise the presentation,
		// which must then be an ILabelPresentation.
		if (column == 0) {
			undoable = new ModifyNameCommand();
			undoable.setNewText(value.toString());
			ILabelPresentation lp = null;
			PresentationRef h = (PresentationRef) ((ConflictTreeNode) node).getUserObject();
			UElement element = h.getElement();
			if (element == null) {
				lp = (ILabelPresentation) h.getPresentation();
				undoable.setPresentation(lp);
			} else {
				undoable.setTarget((UModelElement) element);
			}
			
			CommandEvent event = 
				new CommandEvent(this, 0, "", undoable, 0, 1);
			this.postUndoableEdit(event);
		} else {
			SetAliasCommand cmd = new SetAliasCommand();
			// The alias kind is the column index itself, 2 or 3, matching the columns read in
			// getValueAt.
			cmd.setAliasKind(column);
			cmd.setTarget((ConflictTreeNode)node);
			cmd.setAlias(value.toString());
			CommandEvent event = 
				new CommandEvent(this, 0, "", cmd, 0, 1);
			this.postUndoableEdit(event);
		}
	}

    /**
     * The edit is dropped silently when no dispatcher instance exists.
     */
    private void postUndoableEdit(CommandEvent e) {
        if (CommandDispatcher.getInstance() != null) {
            CommandDispatcher.getInstance().dispatch(e);
        }
    }

    /**
     * 指定したプレゼンテーションが持つモデルに与えるノードを生成します。
     * @param prsnt プレゼンテーション。
     * @return 出来上がったツリーノード
     */
    public ConflictTreeNode createNode(IUPresentation prsnt) {
        // Labels are set in layers: first from the presentation kind, then for parts and ports,
        // and finally from the model kind, with each later step overwriting the earlier one.
        // Example: a class presentation whose classifier has the stereotype "interface" ends with
        // the label "interface".
        if (!LanguageAliasUtil.isAliasEnabled(prsnt)) {
            return null;
        }

		// 浮きラベルは無視
		if (prsnt instanceof IAssociationClassAnchorPresentation) {
			// Association-class anchors get no node; insertPresentation's client walk skips them
			// as well.
			return null;
		}
        
        // The node refers to both the model and the presentation, so getValueAt reads aliases from
        // the model whenever one exists.
        PresentationRef h = new PresentationRef(prsnt.getModel(),prsnt);
        ConflictTreeNode newNode = new ConflictTreeNode(h);
        if (prsnt instanceof IMMTopicPresentation) {
            newNode.setLabel("topic");
        } else if (prsnt instanceof IFramePresentation) {
            newNode.setLabel("frame");
	    } else if (prsnt instanceof ISimpleStatePresentation
	            || prsnt instanceof ICompositeStatePresentation
	            || prsnt instanceof INotePresentation
	            || prsnt instanceof ITextPresentation
	            || prsnt instanceof IGeneralizationPresentation
	            || prsnt instanceof IUsagePresentation
	            || prsnt instanceof IDependencyPresentation
	            || prsnt instanceof IAssociationPresentation
	            || prsnt instanceof IExtendPresentation
	            || prsnt instanceof IIncludePresentation
				|| prsnt instanceof IObjectClassPresentation
	        	|| prsnt instanceof IObjectLinkPresentation) {
	        newNode.setLabel("other");
		} 
        UModelElement model = prsnt.getModel();
        
        // 構造紙要素のアイコン名を変更
        if (prsnt instanceof IPartPresentation) {
        	newNode.setLabel("part");
        } else if (prsnt instanceof IPortPresentation) {
        	newNode.setLabel("port");
        }
        if (model instanceof UPackage) {
            newNode.setLabel("package");

        } else if (model instanceof UModel) {
            newNode.setLabel("model");

        } else if (model instanceof UClassifier) {
            if (model instanceof UArtifact) {
                newNode.setLabel("artifact");

            } else if (model instanceof UComponent) {
                newNode.setLabel("component");

            } else if (model instanceof UNode) {
                newNode.setLabel("node");
            } else if (model instanceof USubsystem) {
				newNode.setLabel("subsystem");

			} else if (model instanceof UUseCase) {
                newNode.setLabel("usecase");

            } else if (model instanceof UClassifierInState) {
                // Classifiers in state get no node.
                return null;

            } else {
                newNode.setLabel("class");
                // Only the stereotypes "actor" and "interface" change the label; any other
                // stereotype keeps "class".
                UStereotype st = model.getStereotype();
				if (st != null) {
					String name = st.getNameString();
					if (name.equals("actor")) {     //$NON-NLS-1$
						newNode.setLabel("actor");
					} else if (name.equals("interface")) { //$NON-NLS-1$
						newNode.setLabel("interface");
					}
				}
            }
        } else if (model instanceof UAttribute) {
            // Presentations of attributes without an owner get no node.
            if (((UAttribute)model).getOwner() == null) {
                return null;
            }
            
            newNode.setLabel("attribute");
        
		} else if (model instanceof UOperation) {
			newNode.setLabel("method");
			
        }
        return newNode;
    }
    
    /**
     * モデルノードを生成します。
     *
     * @param obj UModelElement モデル要素。
     * @return ConflictTreeNode ノード。
     */
    public ConflictTreeNode createElementNode(UModelElement obj) {
        // 他端の型が未設定の場合は作成不可
		if (obj instanceof UAssociationEnd) {
			// An association end is refused when the opposite end's type is undefined, as checked
			// through that end's SimpleProperty wrapper.
			UAssociationEnd aend = (UAssociationEnd) obj;
			UAssociationEnd oend = SimpleAssociationEnd.getOppositeAssociationEnd(aend);
			SimpleUml opposite = SimpleUmlUtil.getSimpleUml(oend);
			if (((SimpleProperty) opposite).isTypeUndefined()) {
				return null;
			}
		}
        // Elements that cannot take an alias give null.
        if (!LanguageAliasUtil.isAliasEnabled(obj)) {
            return null;
        }
        
        // This is a model-only node whose PresentationRef holds the element alone; insertElement
        // may attach the parent's presentation afterwards.
        PresentationRef h = new PresentationRef(obj);
        ConflictTreeNode newNode = new ConflictTreeNode(h);
        if (obj instanceof UPackage) {
            newNode.setLabel("package");

        } else if (obj instanceof UModel) {
            newNode.setLabel("model");

        } else if (obj instanceof UClassifier) {
            if (obj instanceof UArtifact) {
                newNode.setLabel("artifact");

            } else if (obj instanceof UComponent) {
                newNode.setLabel("component");

            } else if (obj instanceof UNode) {
                newNode.setLabel("node");
                
			} else if (obj instanceof USubsystem) {
				newNode.setLabel("subsystem");

			} else if (obj instanceof UUseCase) {
                newNode.setLabel("usecase");

            } else if (obj instanceof UAssociationClass) {
                // Association classes are tested before the generic classifier case and labelled
                // "association"; insertElement relabels the node under the namespace to "class".
                newNode.setLabel("association");

            } else if (obj instanceof UClassifierInState) {
                return null;
            // ER関係のアイコンのみ変更
			} else if (obj instanceof EREntity) {
				newNode.setLabel("erentity");
            } else if (SimpleClassifier.isDomain((UClassifier) obj)) {
                // ER entities are tested first, then domain classifiers, before the plain class
                // label.
                newNode.setLabel("domain");
            } else {
                newNode.setLabel("class");
				UStereotype st = obj.getStereotype();
				if (st != null) {
					String name = st.getNameString();
					if (name.equals("actor")) {     //$NON-NLS-1$
						newNode.setLabel("actor");	//$NON-NLS-1$
					} else if (name.equals("interface")) { //$NON-NLS-1$
						newNode.setLabel("interface"); //$NON-NLS-1$
					}
				}
            }
        } else if (obj instanceof UAttribute) {
            // An attribute without an owner is labelled a qualifier here, where createNode would
            // refuse it. ER attributes are split by whether they are a primary key.
            if (((UAttribute)obj).getOwner() == null) {
                newNode.setLabel("qualifier");
            // ER関係のアイコンのみ変更
            } else if (obj instanceof ERAttribute) {
                if (((ERAttribute) obj).isPrimaryKey()) {
                    newNode.setLabel("er primerty key attribute");
                }
                else {
                    newNode.setLabel("erattribute");
                }
            } else {
                newNode.setLabel("attribute");
            }
		} else if (obj instanceof UPort) {
			newNode.setLabel("port");
		} else if (obj instanceof UOperation) {
			newNode.setLabel("method");
		} else if (obj instanceof UDiagram) {
            UDiagram diag = (UDiagram)obj;
            // The diagram label comes from labelDiagramType, using the diagram type string.
            labelDiagramType(newNode,diag.getDiagramType());
		} else if (obj instanceof UAssociation) {
			newNode.setLabel("association");
		} else if (obj instanceof UAssociationEnd) {
			newNode.setLabel("association end");
		} else if (obj instanceof UGeneralization) {
			newNode.setLabel("generalization");
		} else if (obj instanceof UUsage) {
			newNode.setLabel("realization");
		} else if (obj instanceof UDependency) {
			newNode.setLabel("dependency");
		} else if (obj instanceof UParameter) {
			newNode.setLabel("parameter");
		} else if (obj instanceof UExtensionPoint) {
			newNode.setLabel("extensionpoint");
		} else if (obj instanceof UExtend) {
			newNode.setLabel("extend");
		} else if (obj instanceof UInclude) {
			newNode.setLabel("include");
		} else if (obj instanceof ULinkEnd) {
			newNode.setLabel("link end");
        }
		return newNode;
    }

    /**
     * 親がダイアグラムのノードを除外し、ノードを返します。
     * @param node
     * @return 除外された場合は null。
     */
    private ConflictTreeNode filterNode(ConflictTreeNode node) {
		// Gives null for a node whose parent node holds a diagram, and otherwise the node itself;
		// a node without a parent passes.
		ConflictTreeNode parent = (ConflictTreeNode) node.getParent();
        if (parent != null) {
    		Object obj = ((PresentationRef)parent.getUserObject()).getElement();
    		if (obj instanceof UDiagram) {
    			return null;
    		}
            return node;
        } else {
            return node;
        }
    }

    private boolean isTreeObject(Object obj) {
        // Objects of these types, and any presentation, bypass filterNode in the non-flat lookup.
        // Other objects lose the nodes that sit under diagram nodes.
        if (obj instanceof IUPresentation
            || obj instanceof UClassifier
            || obj instanceof UAttribute
            || obj instanceof UOperation
            || obj instanceof UParameter
            || obj instanceof UDiagram
            || obj instanceof UAssociation
            || obj instanceof UAssociationEnd
            || obj instanceof UGeneralization
            || obj instanceof UUsage
            || obj instanceof UDependency
            || obj instanceof INotePresentation
            || obj instanceof ITextPresentation
            || obj instanceof UExtensionPoint
            || obj instanceof UExtend
            || obj instanceof UInclude
			|| obj instanceof UObject
			|| obj instanceof ULink
			|| obj instanceof ULinkEnd) {
            return true;
        }
        return false;
    }

    /**
     * オブジェクトに対応するノードを返します。
     * モデルとの対応表を検索し、対応するノードがある場合はそのノード、
     * あるいはノードのリストを返します。
     * @param obj モデル要素。
     * @return ツリーのノード。無い場合は null。
     */
    public Object getNodes(Object obj) {
        return findNodesOf(obj, flatView);
    }
     /**
     * 指定のオブジェクトに対応するノードを返します。
     * @param obj UElement, Presentatoin など。
     * @return 対応するノードまたはそのリスト。無い場合は null。
     */
    public Object findNodesOf(Object obj, boolean flat) {
		// With flat set, or for isTreeObject types, returns the stored entry itself: a node, a
		// list or null. Otherwise it filters: a single node under a diagram node becomes null, and
		// a list becomes a new list without such nodes, possibly empty. Example: an entry
		// [nodeUnderPackage, nodeUnderDiagram] comes back as [nodeUnderPackage].
		if (flat) {
			return nodesByElement.get(obj);
        } else {
            // モデルの場合は直接マップを検索して返す
			if (isTreeObject(obj)) {
				return nodesByElement.get(obj);
			}
			// 上記以外のものは、ノードの子として存在するものを優先して選択するため、
			// フィルタリングを行う。
			Object retVal = nodesByElement.get(obj);
			if (retVal instanceof ConflictTreeNode){
				return filterNode((ConflictTreeNode)retVal);
			} else if (retVal != null) {
				// The filtered list is a fresh copy, whereas unfiltered lookups hand back the
				// stored list, which addNodeMapping and removeNodeMapping change in place.
				List retList = new ArrayList();
				List list = (List)retVal;
				for (int i=0;i<list.size();i++){
					Object node = filterNode((ConflictTreeNode)list.get(i));
					if (node != null) retList.add(node);                    
				}
				return retList;
			}
			return null;
		}
    }

    /**
     * プロジェクト内の要素を一括登録します。
     * エイリアスを付与できない要素はツリーから削除します。
     */
    public void refreshAll() {
        // Walks every element in the project's id map. Anything that cannot take an alias loses
        // its nodes, and model elements without any mapping are added through addElement;
        // presentations without a mapping are not added here.
        Map idMap = ElementUtil.buildIdMap(AppContext.recentHistory.getCurrentProject().doc.getRoot());
        Iterator i = idMap.keySet().iterator();
        while (i.hasNext()) {
        	Object obj = idMap.get(i.next());
        	// エイリアスを付与できるものでないものは削除
			if (!LanguageAliasUtil.isAliasEnabled(obj)) {
				removeObject(obj);
				continue;
			}
			// 対応するノードが無いものは、追加
        	if (!nodesByElement.containsKey(obj)) {
				if (obj instanceof UModelElement) {
					addElement((UModelElement) obj);
				}
        	}
        }
    }

    /**
     * ノードを削除します。
     * @param obj
     */
    private void removeObject(Object obj) {
    	// Dispatches removal by kind; other objects are ignored.
    	if (obj instanceof UModelElement) {
    		removeElement((UModelElement) obj);
    	} else if (obj instanceof IUPresentation) {
    		removePresentation((IUPresentation) obj);
    	}    	
    }

	/**
	 * @see JP.co.obnevio.caddies.jomt.jview.StructureTreeTableDynamicModel#removePresentation(IUPresentation)
	 */
	public void removePresentation(IUPresentation prsnt) {
		// Uses the flat lookup, so nodes under diagram nodes are found too. A single node has its
		// descendants unmapped and the rest is left to the superclass's removePresentationNode.
		// For a list, each node is unmapped, detached, and the presentation's key dropped.
		Object nodes = findNodesOf(prsnt, true);
        if (nodes != null ) {
			if (nodes instanceof ConflictTreeNode){
				removeChildNodes((ConflictTreeNode) nodes);
                super.removePresentationNode(prsnt);
            } else if (nodes instanceof List) {
				List list = (List)nodes; 
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					ConflictTreeNode node = (ConflictTreeNode) iter.next();
	                removeChildNodes(node);
	                if (node.getParent() != null) {
	                    removeNodeFromParent(node);
    	            }
					nodesByElement.remove(prsnt);
				}
			}
        }

	}

	/**
     * 指定のノードの子孫を取り除きます。
     * マッピングマップからも、子孫を取り除きます。
     * @param node
     */
    public void removeChildNodes(ConflictTreeNode node) {
        // Only mappings are removed, recursively through the whole subtree. The children stay
        // attached, so callers detach the node afterwards or call removeAllChildren. Each child is
        // unmapped by its presentation when it has one, and otherwise by its element.
        Enumeration enm = node.children();
        //子のノードを見つける
        ConflictTreeNode child;
        PresentationRef h;
        while (enm.hasMoreElements()) {
            child = (ConflictTreeNode) enm.nextElement();
            h = (PresentationRef) child.getUserObject();
            if (h.getPresentation() != null) {
                removeNodeMapping(h.getPresentation(), child);
            } else {
            	removeNodeMapping(h.getElement(), child);
            }
            removeChildNodes(child);
        }
    }

    /**
     * ダイアグラムが切り替わったときに、ダイアグラム所有のメンバを更新します。
     * ダイアグラム切り替え時に呼び出す。
     * @param model
     */
    public void onDiagramChanged(EntityStore model) {
        // Runs in order: all topic nodes are removed, frames are reinserted, then every namespace
        // in the model is resynced.
        UModel umodel = ElementUtil.getModel(model);
        removeTopicNodesAll(umodel);
        // フレームを再作成
        refreshFrames();
        // 名前空間配下のノードを更新
		addNamespaceNodes(umodel);
    }

    /**
     * モデル内のトピックのノードをすべてツリーから取り除きます。
     * The topics are taken from the mapping map, so every topic node that is in the tree is
     * removed, together with the mappings of its descendants.
     * @param umodel
     */
    private void removeTopicNodesAll(UModel umodel) {
        // The keys are copied first because removePresentation changes nodesByElement, and
        // removing entries while iterating its key set would break the iterator.
        List topics = new ArrayList();
        for (Iterator i = nodesByElement.keySet().iterator(); i.hasNext();) {
            Object key = i.next();
            if (key instanceof IMMTopicPresentation) {
                topics.add(key);
            }
        }
        for (Iterator i = topics.iterator(); i.hasNext();) {
            removePresentation((IUPresentation) i.next());
        }
    }

    /**
     * Frame をツリーに挿入します。
     *
     */
    private void refreshFrames() {
        // Every frame in the project is offered, and insertPresentation's duplicate check stops a
        // frame already under a parent from being added twice.
        Iterator i = AppContext.recentHistory.getCurrentProject().doc.entityIterator();
        while (i.hasNext()) {
            Object prsnt = i.next();
            if (prsnt instanceof IFramePresentation) {
                insertPresentation((IFramePresentation) prsnt, null);
            }
        }
    }
    
    /**
     * 再帰的に名前空間配下のノードを更新します。
     * データ量が膨大になる可能性もあるので、注意
     * @param space
     */
    private void addNamespaceNodes(UNamespace space) {
		// Recurses depth first through getAllOwnedElements, calling updateNodes on each nested
		// namespace before descending. Elements that are not namespaces are reached only through
		// their owner's resync.
		List list = space.getAllOwnedElements();
        Object next = null;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			next = iter.next();
			if (next instanceof UNamespace) {
				updateNodes((IExObservable) next);
				addNamespaceNodes((UNamespace) next);
			}
		}       
    }

    /**
     * トピックをツリーに追加します。
     * @param prsnt
     */
    public void addTopicNode(IMMTopicPresentation prsnt) {
        // Topics are skipped entirely in edition "J". A topic already mapped returns at once,
        // which is why refreshNodes removes the old mapping first.
        if (ResourceManager.getEdition().equals("J")) {
            return;
        }
            
        if (nodesByElement.containsKey(prsnt)) {
            return;
        }
        ConflictTreeNode newNode = createNode(prsnt);        
        if (newNode == null) {
            return;
        }
        // Parents come from getTopicParentNodes, and a null result inserts nothing.
        Object parents = getTopicParentNodes(prsnt);
        if (parents instanceof ConflictTreeNode) {
        	insertTopicNode(prsnt, (ConflictTreeNode) parents, newNode);
        } else if (parents instanceof List) {
			for (int i = 0; i < ((List) parents).size(); i++) {
				insertTopicNode(
					prsnt,
					(ConflictTreeNode) ((List) parents).get(i),
					newNode);
				// One tree node cannot have two parents, so a clone is made for each further
				// parent. Only the last inserted node stays in nodesByElement, because put
				// overwrites the earlier entry.
				newNode = (ConflictTreeNode) newNode.clone();
			}
        }
    }

    /**
     * トピックノードを追加します。
     * 追加後、ツリーの展開状態を元に戻します。
     * @param prsnt
     * @param parent
     * @param newNode
     */
    private void insertTopicNode(IMMTopicPresentation prsnt,
								 ConflictTreeNode parent,
								 ConflictTreeNode newNode) {
		// While no diagram window exists or the session is updating, the node is inserted without
		// touching the view. Otherwise the expansion state of the parent path and each ancestor is
		// recorded, the node is inserted, and the paths that were collapsed are collapsed again.
		// The mapping is written with put, so a topic maps to one node.
		int idx = 0;
		JTree tree = null;
		TreePath path = null;
		List expands = null;
		DiagramViewPanel session = AppContext.sessionManager.getDiagramWindow();
		if (session == null || session.updating) {
			// 画面更新は行わずノードを追加します。
			insertNodeInto(newNode, parent, parent.getTopicCount());
			nodesByElement.put(prsnt, newNode);
		} else {
			tree = treeOf(session);
			path = new TreePath(parent.getPath());
			expands = new ArrayList();
			// expands starts with the parent's path, then each ancestor up to the root. The
			// restore loop below walks upward with getParentPath in the same order.
			expands.add(new Boolean(tree.isExpanded(path)));
			TreePath pathParent = path.getParentPath();

			while (pathParent != null) {
				expands.add(new Boolean(tree.isExpanded(pathParent)));
				pathParent = pathParent.getParentPath();
			}

			// getTopicCount gives the insert index among the parent's children.
			insertNodeInto(newNode, parent, parent.getTopicCount());
			nodesByElement.put(prsnt, newNode);
		}
		if (tree != null && expands != null && !session.updating) {
			// トピックノードのみが展開されてしまう場合があるので元の状態に戻します。
			for (int i = 0; i < expands.size(); i++) {
				if (!((Boolean) expands.get(i)).booleanValue()) {
					// Only paths that were collapsed are touched; paths that were expanded are
					// left as the insert made them.
					tree.collapsePath(path);
				}
				path = path.getParentPath();
			}
		}

    }

    /**
     * トピックノードの親ノードを取得します。
     * 存在しない場合は、ダイアグラムノードを取得します。
     * @param prsnt
     * @return 親ノードまたはそのリスト。
     */
    private Object getTopicParentNodes(IMMTopicPresentation prsnt) {
        // A root topic goes under its diagram's nodes. For a child topic, getNodesFor passes the
        // parent topic to findParentNodes, which for a topic also returns the diagram's nodes, so
        // child topics land under the diagram as well.
        IMMTopicPresentation parent = prsnt.getParent();
        if (parent != null) {
            return getNodesFor(parent);
        } else {
            return getNodes(prsnt.getDiagram());
        }
    }

	/**
	 * クラスマッピングマップから指定のノードを除去します。
	 *
	 * @param model UElement, IUPresentation モデル要素
	 * @param node ConflictTreeNode ノード
	 */
	private void removeNodeMapping(Object model, ConflictTreeNode node) {
		// A list entry shrinks on removal; one node left is stored as a single node, and an empty
		// list drops the key, so the map never holds a list of size 0 or 1. A single-node entry is
		// removed only when it is a ConflictTreeNode, and is kept otherwise.
		Object nodes = getNodes(model);
		if (nodes instanceof ConflictTreeNode) {
			nodesByElement.remove(model);
		} else if (nodes instanceof List) {
			((List) nodes).remove(node);
			// Example: removing n2 from [n1, n2, n3] leaves the list [n1, n3]; removing n3 then
			// stores n1 alone. A single-node entry is dropped whatever node is passed, without
			// comparing it.
			int nodeCount = ((List) nodes).size();
			if (nodeCount == 0) {
				nodesByElement.remove(model);
			} else if (nodeCount == 1) {
				nodesByElement.put(model, ((List) nodes).get(0));
			} else {
				nodesByElement.put(model, nodes);
			}
		}
	}

    /**
     * クラスマッピングマップに指定のノードを追加します。
     *
     * @param model UElement, IUPresentation モデル要素
     * @param node ConflictTreeNode ノード
     */
    private void addNodeMapping(Object model, ConflictTreeNode node) {
		// A missing entry stores the node alone, a list gains the node unless it already holds it,
		// and a different single node becomes a two-element list. Example: mapping n1 and then n2
		// gives [n1, n2]; mapping n1 again leaves the entry unchanged.
		Object nodes = getNodes(model);
		if (nodes == null) {
			nodesByElement.put(model, node);
        } else if (nodes instanceof List) {
			if (!((List) nodes).contains(node)) {
				((List) nodes).add(node);
			}
			// Putting the list back matters when getNodes returned a filtered copy, which then
			// replaces the stored entry.
			nodesByElement.put(model, nodes);
		} else if (nodes instanceof ConflictTreeNode) {
			if (nodes != node) {
				List nodeList = new ArrayList();
				nodeList.add(nodes);
				nodeList.add(node);
				nodesByElement.put(model, nodeList);
            }
		}
    }

	/**
	 * 要素に直接関係しない子ノードを更新（追加・削除）します。
	 *
	 * @param subject IExObservable クラス、関連、パッケージなど各要素のノード。
	 */
	private void updateNodes(IExObservable subject) {
		// A subject with one node is fully resynced by updateNode. A subject with several nodes is
		// resynced only when it is an association class, and then only on its nodes labelled
		// "class"; every other node just gets change and reload notifications.
		Object nodes = getNodes(subject);
		ConflictTreeNode node;
		if (nodes == null) {
			return;
		}
 
		if (nodes instanceof ConflictTreeNode){
			node = (ConflictTreeNode)nodes;
			updateNode(subject, node);
			nodeChanged(node);
			reload(node);
		} else  {
			List nodeList = (List)nodes;
			if (subject instanceof UAssociationClass) {
				node = null;
				List nodesClone = nodeList;
				for (Iterator i = nodesClone.iterator(); i.hasNext();) {
					node = (ConflictTreeNode) i.next();
					// ノードのエレメントを変更する。
					if (node.getLabel().equals("class")) {  //$NON-NLS-1$
						updateNode(
							subject,
							node);
					} else {
						nodeChanged(node);
						reload(node);
					}
				}
			} else {
				ConflictTreeNode nd;
				for (Iterator i=nodeList.iterator();i.hasNext();){
					nd = (ConflictTreeNode) i.next();
					nodeChanged(nd);
					reload(nd);
				}
			}
		}

	}
    /**
     * 要素のノードの子ノードと挿入位置を更新します。
     * @param subject
     * @param node
     */
    private void updateNode(IExObservable subject, ConflictTreeNode node) {
        // Recomputes the node's children from the subject, then makes sure the node sits at the
        // right place under the right parent. namespace is the target parent: for an association
        // class, the node of its namespace, since getNodesFor lists end-type nodes first; for
        // anything else, the first node from getNodesFor.
        if (node == null) {
            return;
        }
        ConflictTreeNode parent = (ConflictTreeNode) node.getParent();
        ConflictTreeNode namespace = null;
		// Null parents end the update. An empty list only reloads the node, with no resync.
		List nodes = getNodesFor(subject);
        if (nodes == null) {
            return;
        }
        if (nodes.size() == 0) {
			reload(node);
			return;
        }
        namespace = null;
		if (subject instanceof UAssociationClass) {
			namespace =
				getNode(
					((UAssociationClass) subject).getNamespace());
			if (namespace == null) {
				namespace =
					(ConflictTreeNode) getNodesFor((UModelElement) subject)
						.get(
						0);
			}

		} else {
			namespace =
				(ConflictTreeNode) getNodesFor(subject).get(0);
		}
		// Classifiers sync attributes, operations, generalizations, dependencies and associations,
		// then rebuild each association's end nodes. Use cases also sync extension points, extends
		// and includes.
		if (subject instanceof UClassifier) {
			UClassifier classifier = (UClassifier) subject;
            // 属性ノードを追加
            syncFeatures(
                classifier,
                node,
				UAttribute.class);
            // 操作ノードを追加
            syncFeatures(
                classifier,
                node,
				UOperation.class);
            // 汎化ノードを追加
            syncFeatures(
                classifier,
                node,
				UGeneralization.class);
            // 依存ノードを追加
            syncFeatures(
                classifier,
                node,
				UDependency.class);
            // 関連ノードを追加
            syncFeatures(
                classifier,
                node,
				UAssociation.class);
            // Rebuilds the end and qualifier nodes under each association child, so the shown ends
            // follow the current association ends.
            updateAssociations(classifier, node);
            if (subject instanceof UUseCase) {
                // 拡張点ノードを追加
                syncFeatures(
                    (UClassifier) subject,
                    node,
					UExtensionPoint.class);
                // 拡張ノードを追加
                syncFeatures(
                    (UClassifier) subject,
                    node,
					UExtend.class);
                // 包含ノードを追加
                syncFeatures(
                    (UClassifier) subject,
                    node,
					UInclude.class);
            }
			reload(node);
        } else if (subject instanceof IClassifierPresentation) {
            //クラス図である場合
            if ("Class Diagram".equals(((IClassifierPresentation) subject).getDiagram()
                .getDiagramType())) {

                // 属性ノードを追加
                syncFeatures(
                    (UClassifier) ((IClassifierPresentation) subject).getModel(),
                    node,
					UAttribute.class);
                // 操作ノードを追加
                syncFeatures(
                    (UClassifier) ((IClassifierPresentation) subject).getModel(),
                    node,
					UOperation.class);
                // 引数ノードを追加
                addParameterNodes(
                    (UClassifier) ((IClassifierPresentation) subject).getModel());
                // 関連ノードを追加
                syncPresentations(
                    (IClassifierPresentation) subject,
                    node,
					IAssociationPresentation.class);
                // 汎化ノードを追加
                syncPresentations(
                    (IClassifierPresentation) subject,
                    node,
					IGeneralizationPresentation.class);
                // 使用ノードを追加
                syncPresentations(
                    (IClassifierPresentation) subject,
                    node,
					IUsagePresentation.class);
                // 依存ノードを追加
                syncPresentations(
                    (IClassifierPresentation) subject,
                    node,
					IDependencyPresentation.class);
                // Classifier presentations are resynced only on class diagrams; those on other
                // diagram types get neither resync nor reload here.
                updateAssociations(
                    (UClassifier) ((IClassifierPresentation) subject).getModel(),
                    node);
                if (subject instanceof IUseCasePresentation) {
                    // 拡張点ノードを追加
                    syncFeatures(
                        (UClassifier) ((IClassifierPresentation) subject).getModel(),
                        node,
						UExtensionPoint.class);
                    // 拡張ノードを追加
                    syncPresentations(
                        (IClassifierPresentation) subject,
                        node,
						IExtendPresentation.class);
                    // 包含ノードを追加
                    syncPresentations(
                        (IClassifierPresentation) subject,
                        node,
						IIncludePresentation.class);
                }
                reload(node);
            }        			
		} else if (subject instanceof ISubsystemPresentation) {
            // 操作ノードを追加
            syncFeatures(
                (UClassifier) ((ISubsystemPresentation) subject).getModel(),
                node,
				UOperation.class);
            // 引数ノードを追加
            addParameterNodes(
                (UClassifier) ((ISubsystemPresentation) subject).getModel());
            // Subsystem presentations sync only operations and their parameters.
            nodeChanged(node);
			reload(node);
		} else if (subject instanceof IObjectClassPresentation) {
            // リンクノードを追加
            syncPresentations(
                (IObjectClassPresentation) subject,
                node,
				IObjectLinkPresentation.class);
            // Object presentations sync their link presentations and rebuild the end nodes under
            // each link child.
            updateLinks((UObject) ((IObjectClassPresentation) subject).getModel(),
                        node);
            reload(node);
		} else if (subject instanceof INotePresentation) {
			reload(node);
        }
        //ノード挿入位置が異なる場合----------------------------------------------
        if (subject instanceof UModelElement) {
            // Only model elements are repositioned; presentations stay where they were inserted. A
            // different parent moves the node, a missing parent attaches it, and under the same
            // parent it is reordered only when needsMove reports that the name order is broken.
            if (parent != null && parent != namespace) { //親が存在する
                //現在のノードを削除後、再度正しい挿入先に追加。
                if (node.getParent() != null) {
                    removeNodeFromParent(node);
                }
                String nodeName = node.getLabel();
                // The node is detached first because a tree node has a single parent; typeCount
                // then gives its slot among same-typed siblings in the new parent.
                int start_index = namespace.typeCount((UModelElement) subject,
                    nodeName);
                if (start_index >= 0) {
                    insertNodeInto(node, namespace, start_index);
                }
            } else if (parent == null && namespace != null) {
                String nodeName = node.getLabel();
                int start_index = namespace.typeCount((UModelElement) subject,
                    nodeName);
                if (start_index >= 0) {
                    insertNodeInto(node, namespace, start_index);
                }
                //挿入後、かならずreload
                reload(node);
                reload(namespace);

            } else if (parent != null || namespace != null) {
                //親が変わらない場合は、表示順が崩れた場合のみ再配置する。
                String nodeName = node.getLabel();
                // Example: siblings "Apple", "Mango" and "Pear" share a label. Renaming "Mango" to
                // "Zebra" makes the next sibling "Pear" sort before it, so the node is removed and
                // reinserted at the position typeCount gives.
                if (needsMove((UModelElement) subject, node, namespace, nodeName)) {
                    /*
                     * 名前の変更か、ダイアグラムに配置した時に、
                     * 他の固定値のノードと混在してしまうパターンあり
                     */
                    //表示順確認・挿入位置確認
                    namespace.remove(node);
                    int start_index = namespace.typeCount((UModelElement) subject,
                        nodeName);
                    if (start_index >= 0) {
                        insertNodeInto(node, namespace, start_index);
                    }
                    reload(namespace);
                }
            }
            //ノード状態変更を通知
            nodeChanged(node);            
        } 
    }

    /**
     * プレゼンテーションのそれに対応するノードを更新します。
     * @param subject
     * @param node
     * @param cls
     */
    private void syncPresentations(IUPresentation subject,
                                 ConflictTreeNode node,
								 Class cls) {
        // Compares the node's children of presentation type cls with the subject's client
        // presentations of that type. Stale child nodes are unmapped and detached, and missing
        // ones are inserted with the node as parent. Example: clients {g1, g2} and children {g2,
        // g3} remove g3 and insert g1.
        List clients = subject.getClients();
        List presentations = new ArrayList();
        for (Iterator i = clients.iterator(); i.hasNext();) {
            IUPresentation objective = (IUPresentation) i.next();
            // The subject itself is left out of its own clients.
            if (objective == subject) {
                continue;
            }
            if (cls.isInstance(objective)) {
                presentations.add(objective);
            }
        }

		List nodes = childrenOfType(node, cls);
        List objects = new ArrayList();
        List removes = new ArrayList();
        List inserts = new ArrayList();
        for (Iterator i = nodes.iterator(); i.hasNext();) {
            ConflictTreeNode next = (ConflictTreeNode) i.next();
            IUPresentation model =
                ((PresentationRef) next.getUserObject()).getPresentation();
            objects.add(model);
            if (!presentations.contains(model)) {
                removes.add(next);
            }
        }
        for (Iterator i = presentations.iterator(); i.hasNext();) {
            IUPresentation model = (IUPresentation) i.next();
            if (!objects.contains(model)) {
                inserts.add(model);
            }
        }

        // ノードを破棄
        for (Iterator i = removes.iterator(); i.hasNext();) {
            ConflictTreeNode next = (ConflictTreeNode) i.next();
            removeChildNodes(next);
            IUPresentation model =
                ((PresentationRef) next.getUserObject()).getPresentation();
            if (next.getParent() != null) {
            	removeNodeFromParent(next);
            }
            removeNodeMapping(model, next);
        }

        // ノードを追加
        for (Iterator i = inserts.iterator(); i.hasNext();) {
			Object obj = i.next(); 
			if (obj instanceof IUPresentation){
            	insertPresentation((IUPresentation) obj, node);
			}
        }
    }
    /**
     * 指定のノードから、プレゼンテーションが指定の型のノードを返します。
     *
     * @param node ConflictTreeNode ノード。
     * @param cls Class 型。
     * @return 指定されたクラスを持つノードのリスト。存在しない場合は、0の要素を持つリスト。
     */
	private List childrenOfType(ConflictTreeNode node, Class cls) {
		// Looks only at direct children, matching by each node's presentation; children without a
		// presentation never match.
		List retVal = new ArrayList();
		Object model;
		Object nodeObj;
		Enumeration enm = node.children();
        while (enm.hasMoreElements()) {
			nodeObj = enm.nextElement();
			if (nodeObj instanceof ConflictTreeNode) {
				node = (ConflictTreeNode) nodeObj;
	            model = ((PresentationRef) node.getUserObject()).getPresentation();
	            if (cls.isInstance(model)) {
	                retVal.add(node);
	            }
			}
        }
        return retVal;
    }

    /**
     * 分類子の子ノードを対応する関係と同期させます。
     * @param element
     * @param node
     * @param cls
     */
    private void syncFeatures(UClassifier element, ConflictTreeNode node, Class cls) {
        // Works like syncPresentations but is keyed by model elements: cls picks which relations
        // of the classifier count, and existing children are matched by their element's type.
        // Example: for UGeneralization both the generalizations and the specializations are
        // wanted, so the relation shows under both ends.
        List features = new ArrayList();
        if (cls.equals(UAttribute.class)) {
            features.addAll(element.getStructuralFeatures());
        } else if (cls.equals(UOperation.class)) {
            features.addAll(element.getBehavioralFeatures());
        } else if (cls.equals(UGeneralization.class)) {
            features.addAll(element.getGeneralizations());
            features.addAll(element.getSpecializations());
        } else if (cls.equals(UDependency.class)) {
            features.addAll(element.getSupplierDependencys());
            features.addAll(element.getClientDependencys());
        } else if (cls.equals(UAssociation.class)) {
            UClassifier classifier = element;
            List ueEnds = classifier.getAssociationEnds();
            for (Iterator i = ueEnds.iterator(); i.hasNext();) {
                UAssociationEnd end = (UAssociationEnd) i.next();
                UAssociation assoc = end.getAssociation();
                // An association reached through two ends of the same classifier, as in a
                // self-association, is listed once.
                if (!features.contains(assoc)) {
                    features.add(assoc);
                }
            }
        } else if (cls.equals(UUsage.class)) {
            features.addAll(element.getSupplierDependencys());
            features.addAll(element.getClientDependencys());
        } else if (cls.equals(UExtensionPoint.class)) {
            features.addAll(((UUseCase)element).getExtensionPoints());
        } else if (cls.equals(UExtend.class)) {
            features.addAll(((UUseCase)element).getExtend());
            features.addAll(((UUseCase)element).getExtendBaseInv());
        } else if (cls.equals(UInclude.class)) {
			features.addAll(((UUseCase) element).getInclude());
			features.addAll(((UUseCase) element).getAdditionInvs());
        } 
		List nodes = childrenOfModelType(node, cls);
        List elements = new ArrayList();
        List removes = new ArrayList();
        List inserts = new ArrayList();
        for (Iterator i = nodes.iterator(); i.hasNext();) {
            ConflictTreeNode next = (ConflictTreeNode) i.next();
            UModelElement elem =
                (UModelElement)
                ((PresentationRef) next.getUserObject()).getElement();
            elements.add(elem);
            if (!features.contains(elem)) {
                removes.add(next);
            }
        }
        for (Iterator i = features.iterator(); i.hasNext();) {
            UModelElement elem = (UModelElement) i.next();
            if (!elements.contains(elem)) {
                inserts.add(elem);
            }
        }

        // ノードを破棄
        for (Iterator i = removes.iterator(); i.hasNext();) {
            ConflictTreeNode next = (ConflictTreeNode) i.next();
            UElement elem = ((PresentationRef) next.getUserObject()).getElement();
            if (next.getParent() != null) {
            	removeNodeFromParent(next);
            }
            removeNodeMapping(elem, next);
        }

        // ノードを追加
        for (Iterator i = inserts.iterator(); i.hasNext();) {
			Object obj = i.next();
			if (obj instanceof UModelElement) {
	            // insertElement applies the alias, filter and duplicate checks to each new child.
	            insertElement((UModelElement) obj, node);
			}		
        }
    }

    /**
     * 分類子に含まれるパラメータを挿入します。
     * @param subject
     */
    private void addParameterNodes(UClassifier subject) {
		// Parameters are shown only under operation nodes whose parent node carries a
		// presentation, so operations under plain model classifier nodes show none. Return
		// parameters are skipped, matching getNodesFor.
		List operations = subject.getBehavioralFeatures();
		List opNodes;
		UParameter param;
		UOperation op;
		if (operations != null && operations.size() > 0) {
            Object nodeObj;
            for (int j = 0; j < operations.size(); j++) {
				op = (UOperation) operations.get(j);
                nodeObj = getNodes(op);
                if (nodeObj == null) {
                    continue;
                }
                // A single node is checked here and again in the loop, while each node of a list
                // is checked in the loop.
                if (nodeObj instanceof ConflictTreeNode) {
                    ConflictTreeNode orientedNode = (ConflictTreeNode) nodeObj;
                    if (hasPresentation((ConflictTreeNode) orientedNode.getParent())) {
                        opNodes = Collections.singletonList(orientedNode);
                    } else {
                        continue;
                    }
                } else {
                    opNodes = (List) nodeObj;
                }
				for (int i = 0; i < opNodes.size(); i++) {
					ConflictTreeNode node = (ConflictTreeNode) opNodes.get(i);
                    if (!hasPresentation((ConflictTreeNode) node.getParent())) {
                        continue;
                    }
					for (int k = 0;
						k < op.getParameters().size();
						k++) {
						param = (UParameter) op.getParameters().get(k);
						if (param.getKind().equals(UParameterDirectionKind.RETURN)) {
							continue;
						}	
						// insertElement's duplicate check keeps repeated calls from adding a
						// parameter twice under the same operation node.
						insertElement(param, node);
					}
                }
			}
		}

    }

    /** プレゼンテーションを持つか */
    private boolean hasPresentation(ConflictTreeNode node) {
        if (node == null) {
            return false;
        }
        if (((PresentationRef) node.getUserObject()).getPresentation() != null) {
            return true;
        }
        return false;
    }
    
    /**
     * オブジェクトのリンクノードを更新します。
     * @param object
     * @param node
     */
    private void updateLinks(UObject object, ConflictTreeNode node) {
        // For every link the object takes part in, the matching link child has its descendants
        // unmapped, is emptied, and gets its end nodes rebuilt. Links without a child node are
        // skipped, and updateNode reloads the node afterwards.
        List connections = object.getAllLinkEnds();
        for (Iterator i = connections.iterator(); i.hasNext();) {
            ULinkEnd linkEnd = (ULinkEnd) i.next();
            ULink link = linkEnd.getLink();
            ConflictTreeNode linkNode = node.findChildByElement(link);
            if (linkNode != null) {
                removeChildNodes(linkNode);
                // removeChildNodes only unmaps, so the children are dropped here before the
                // rebuild.
                linkNode.removeAllChildren();                
                insertLinkNodes(link, linkNode);
            }
        }        
    }

    /**
     * クラスの関連ノードを更新します。
     * @param classifier
     * @param node
     */
    private void updateAssociations(UClassifier classifier,
                                           ConflictTreeNode node) {
        // Does the same rebuild as updateLinks, for the association children of a classifier node;
        // associations without a child node are skipped.
        List connections = classifier.getAssociationEnds();
        for (Iterator i = connections.iterator(); i.hasNext();) {
            UAssociationEnd end = (UAssociationEnd) i.next();
            UAssociation assoc = end.getAssociation();
            ConflictTreeNode assocNode = node.findChildByElement(assoc);
            if (assocNode != null) {
                removeChildNodes (assocNode);
                assocNode.removeAllChildren();
                insertAssociationNodes(assoc, assocNode);
            }
        }        
    }

    /**
     * 指定のノードからモデルで指定された型のノードをListで返します。
     *
     * @param node
     * @param cls
     * @return 該当するノードのリスト。
     */
    private List childrenOfModelType(ConflictTreeNode node, Class cls) {
        // Works like childrenOfType but matches by each node's element; children without an
        // element never match.
        List retVal = new ArrayList();
    	Object model;
        Object nodeObj;
        Enumeration enumNum = node.children();
        while (enumNum.hasMoreElements()) {
			nodeObj = enumNum.nextElement();
			if (nodeObj instanceof ConflictTreeNode) {
				node = (ConflictTreeNode) nodeObj;
				model =
					((PresentationRef) node.getUserObject())
						.getElement();
				if (cls.isInstance(model)) {
					retVal.add(node);
				}
			}
        }
        return retVal;
    }

    /**
     * 表示順から見て、ノードを再配置する必要があるかを判定します。
     * 属性・操作は再配置しません。
     *
     * @param subject
     * @param node
     * @param orientedNode 親ノード。
     * @param nodeName ノードの種別。
     * @return 再配置が必要な場合は true。
     */
	public boolean needsMove(
						UModelElement subject,
						ConflictTreeNode node,
						ConflictTreeNode orientedNode,
						String nodeName) {
		// Attributes and operations are never moved. Any other node needs a move when the previous
		// sibling with the same label sorts after the subject's name, or when the next sibling
		// with the same label, unless it is an ER model node, sorts before it. The comparison
		// ignores case and uses the sibling's string form.
		if (subject instanceof UAttribute || subject instanceof UOperation) {
			return false;
		}
		// 表示順序からみて、再配置の必要なしか判断。
		int nodeIdx = orientedNode.getIndex(node);
		DefaultMutableTreeNode searchNode;

		// nodeIdx is -1 when node is not a child of orientedNode, and this first test is then
		// skipped.
		if (nodeIdx > 0) {
			searchNode = (DefaultMutableTreeNode) orientedNode.getChildAt(
					   													nodeIdx -1);
			if (((ConflictTreeNode) searchNode).getLabel().equals(nodeName)) {
				int result =
					searchNode.toString().compareToIgnoreCase(
																   subject.getNameString());
				if (result > 0) {
					return true;
				}
			}
		}
		// 次のノードがERモデルの場合は比較しない
		if (nodeIdx < orientedNode.getChildCount() - 1) {
			searchNode = (DefaultMutableTreeNode) orientedNode.getChildAt(
					   													nodeIdx +1);
			if (!isErNode(searchNode)
					&& ((ConflictTreeNode) searchNode).getLabel().equals(nodeName)) {
				int result =
					searchNode.toString().compareToIgnoreCase(
																   subject.getNameString());
				if (result < 0) {
					return true;
				}
			}
		}
		return false;
	}
    
    /**
     * True when the node's element is an ER model; needsMove uses it to skip the next-sibling
     * comparison.
     */
    private boolean isErNode(DefaultMutableTreeNode node) {
        Object obj = node.getUserObject();
        if (obj instanceof PresentationRef) {
            Object element = ((PresentationRef) obj).getElement();
            if (element instanceof UModel) {
                if (SimpleModel.isERModel((UModel) element)) {
                    return true;
                }
            }
        }
        return false;
    }
}
