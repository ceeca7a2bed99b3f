/*
 * Keeps a Swing tree model in step with a UML and ER project model. attachModel builds nodes
 * recursively from the model, refreshNodes applies batches of add, change and remove edit records,
 * and changes to three view preferences refresh the association-end nodes. Each node gets a
 * category label and goes under the node of its container: the namespace for model elements, the
 * parent topic or the diagram for mind-map topics. It is then recorded in the nodesByElement map,
 * keyed by element or presentation, and removal deletes both the node and its map entry. Every
 * lookup goes through that map, so a container's node must exist before its contents are added.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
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
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.StateEditable;

import unnamed.ResourceManager;
import unnamed.FilterManagerProvider;
import unnamed.DiagramViewPanel;
import unnamed.ElementUtil;
import unnamed.ViewPreferences;
import unnamed.EditRecord;
import unnamed.AppContext;
import unnamed.ConflictTreeNode;
import unnamed.PresentationRef;
import unnamed.CoordinateMapper;
import unnamed.EntityStore;
import unnamed.BaseTreeModel;
import unnamed.TreeHelper;
import unnamed.MindMapUtil;
import unnamed.ErrorReporter;

/**
 * Tree model showing the structure of the project model.
 */
public class StructureTreeModel extends BaseTreeModel {

  public StructureTreeModel(TreeNode root) {
    super(root);
  }

  /**
   * Builds the tree from the model of the given store and starts listening to preference changes.
   */
  public void attachModel(EntityStore root) {
    // buildSubtree adds the whole model; addNamespaceNodes then runs updateElementNode on every
    // nested namespace, so classifier feature order and sibling order are checked once all nodes
    // exist.
    UModel model = ElementUtil.getModel(root);
    buildSubtree(model);
    addNamespaceNodes(model);
    // Registered last and removed again by detachModel, so preference events only reach a model
    // whose tree has been built.
    AppContext.viewPreferences.addPropertyChangeListener(this);
  }

  public void propertyChange(PropertyChangeEvent event) {
    // All three keys are read by isAssociationEndShown, so a change to any of them can show or
    // hide association-end nodes; other events go straight to the superclass.
    if (event.getSource() instanceof ViewPreferences && (event.getPropertyName().equals("basic.show_role_icons_on_the_tree")
        || event.getPropertyName().equals("basic.only_show_navigatable_associationend_on_the_tree")
        || event.getPropertyName().equals("basic.er_show_relation_on_tree"))) {
      refreshAssociationEnds();
    }
    super.propertyChange(event);
  }

  /**
   * Stops listening to preference changes and clears the tree that attachModel built.
   */
  public void detachModel() {
    AppContext.viewPreferences.removePropertyChangeListener(this);

    // Clearing happens after the listener is removed, so no preference event can refresh
    // association ends on a tree being emptied.
    super.clear();

  }

  private void addNamespaceNodes(UNamespace namespace) {
    // Recurses only into owned elements that are namespaces; other owned elements are not updated
    // by this pass.
    for (UModelElement modelElement : (List<UModelElement>)namespace.getAllOwnedElements()) {
      if (modelElement instanceof UNamespace) {
        updateElementNode(modelElement);
        addNamespaceNodes((UNamespace)modelElement);
      }
    }
  }

  /**
   * Applies the given model edits to the tree.
   *
   * @param edits the edits to apply
   */
  public void refreshNodes(EditRecord[] edits) {
    // Both sets are created lazily. newNodes holds elements added in this batch so that later
    // change edits for them are skipped; modifiedNodes collects changed elements so each is
    // updated once, after all edits are applied.
    HashSet newNodes = null;
    HashSet modifiedNodes = null;
    // Edits of primary-key attributes that are not foreign keys are moved to the end of the batch
    // before anything is applied.
    edits = orderPrimaryKeysFirst(edits);

    for (int i = 0; i < edits.length; i++) {
      EditRecord edit = edits[i];
      StateEditable editedObj = edit.getState();

      switch (edit.getType()) {
        case 0: // added
          if (editedObj instanceof UModelElement) {
            UModelElement user = (UModelElement)editedObj;
            // Association ends whose owner has no node, ER data types and ER data-type models get
            // no node; the break leaves the switch, so the topic and tagged-value checks below are
            // skipped for this edit too.
            if (user instanceof UAssociationEnd && findContainerNode(user) == null
                || user instanceof UClassifier && SimpleClassifier.isERDataType((UClassifier)user)
                || user instanceof UModel && SimpleModel.isERDataTypeModel((UModel)user)) {
              break;
            }
            addElementNode(user);

            if (newNodes == null) {
              newNodes = new HashSet();
            }
            newNodes.add(user);
          }
          // A new topic is added together with its whole subtree of child topics.
          if (editedObj instanceof IMMTopicPresentation) {
            IMMTopicPresentation presentation = (IMMTopicPresentation)editedObj;
            addTopicNode(presentation);
            buildTopicChildren(presentation);
            if (newNodes == null) {
              newNodes = new HashSet();
            }
            newNodes.add(presentation);
          }
          if (editedObj instanceof UTaggedValue) {
            UTaggedValue taggedValue = (UTaggedValue)editedObj;
            // Only the "create_description" tagged value of a use case produces a description
            // node.
            UModelElement taggedOwner = taggedValue.getInvTaggedValue();
            // Compared by identity: the tagged value must be the very object the use case returns
            // for that key.
            if (taggedOwner instanceof UUseCase
                && SimpleModelElement.getTaggedValue((UUseCase)taggedOwner, "create_description") == taggedValue) {
              addDescriptionNode(taggedValue);
            }
          }
          break;
        case 1: // changed
          // Only the kinds accepted by isTreeElement are queued; changes to anything else leave
          // the tree as it is.
          if (isTreeElement(editedObj)) {
            // addElementNode already built these nodes from the current state, so updating them
            // again would be redundant.
            if (newNodes == null || !newNodes.contains(editedObj)) { // nodes just added need no update
              if (modifiedNodes == null) {
                modifiedNodes = new HashSet();
              }
              modifiedNodes.add(editedObj);
            }
          }
          break;
        case 2: // removed
          // Only the first matching kind is handled, because the three checks form one else-if
          // chain.
          if (editedObj instanceof UModelElement) {
            if (editedObj instanceof UAssociationEnd) {
              System.out.println("");
            }
            UModelElement user = (UModelElement)editedObj;
            removeElementNode(user);
            // A removed element may have been queued by an earlier change edit in the same batch;
            // dropping it keeps the final update pass away from a node that no longer exists.
            if (modifiedNodes != null && modifiedNodes.contains(user)) {
              modifiedNodes.remove(user);
            }
          }
          else if (editedObj instanceof IMMTopicPresentation) {
            IMMTopicPresentation presentation = (IMMTopicPresentation)editedObj;
            removePresentationNode(presentation);
            if (modifiedNodes != null && modifiedNodes.contains(presentation)) {
              modifiedNodes.remove(presentation);
            }
          }
          else if (editedObj instanceof UTaggedValue) {
            UTaggedValue taggedValue = (UTaggedValue)editedObj;
            removeDescriptionNode(taggedValue);
          }

          break;
        default:
          // Any type other than 0, 1 or 2 is reported and the edit is otherwise ignored.
          ErrorReporter.reportImpossibleAction();
      }
    }

    // Update the nodes of changed elements that were not removed
    if (modifiedNodes != null) {
      // HashSet iteration order is unspecified, so queued nodes are updated in no fixed order.
      for (Iterator iter = modifiedNodes.iterator(); iter.hasNext();) {
        Object element = iter.next();
        if (element instanceof UModelElement) {
          updateElementNode((UModelElement)element);
        }
        else if (element instanceof IMMTopicPresentation) {
          updateTopicNode((IMMTopicPresentation)element);
        }
      }
    }
    // Notifies listeners that the root changed once, after the whole batch.
    nodeChanged(root);
  }

  // Moves edits of primary key attributes that are not foreign keys to the end of the array
  private EditRecord[] orderPrimaryKeysFirst(EditRecord[] edits) {
    // Moves edits of non-foreign-key primary-key attributes to the tail in reverse order and keeps
    // all other edits in their order at the front, each slot filled exactly once. Example with len
    // 4 and edits [A, P1, B, P2], where P1 and P2 are such keys: A goes to slot 0, P1 to slot 3, B
    // to slot 2-1=1, P2 to slot 2, giving [A, B, P2, P1].
    int len = edits.length;
    int primaryKeySize = 0;
    EditRecord[] newEdits = new EditRecord[len];
    for (int editsLoopCnt = 0; editsLoopCnt < len; editsLoopCnt++) {
      EditRecord edit = edits[editsLoopCnt];
      StateEditable editedObj = edit.getState();
      if (editedObj instanceof ERAttribute && ((ERAttribute)editedObj).isPrimaryKey() && !((ERAttribute)editedObj).isForeignKey()) {
        primaryKeySize++;
        newEdits[len - primaryKeySize] = edits[editsLoopCnt];
      }
      else {
        newEdits[editsLoopCnt - primaryKeySize] = edits[editsLoopCnt];
      }
    }
    return newEdits;
  }

  /**
   * Updates the nodes of all association ends after a display preference changed.
   */
  public void refreshAssociationEnds() {
    // Walks every entity of the current project's document, not just this model, and lets
    // updateElementNode add or remove each association-end node according to the preferences.
    Iterator iterator = AppContext.sessionManager.getCurrentProject().doc.getRoot().entityIterator();
    for (; iterator.hasNext();) {
      Object obj = iterator.next();
      if (obj instanceof UAssociationEnd) {
        updateElementNode((UModelElement)obj);
      }
    }
  }

  /**
   * Brings a topic node in line with the model: its topic siblings are rebuilt in model order when
   * they differ, and it moves to a new parent when its parent topic changed. It does nothing when
   * the topic has no node.
   */
  public void updateTopicNode(IMMTopicPresentation presentation) {
    ConflictTreeNode currentNode = findNode(presentation);
    if (currentNode == null) {
      return;
    }
    ConflictTreeNode currentParentNode = (ConflictTreeNode)currentNode.getParent();
    // The node of the parent topic, or, for a root topic, the node of its diagram.
    ConflictTreeNode expectedParentNode = findParentNode(presentation);

    if (!presentation.isRoot() && currentParentNode != null) {
      IMMTopicPresentation part = presentation.getParent();
      // Skipped when the presentation itself is among the ancestors of its own parent topic.
      if (part != null && !isDescendantTopic(part, presentation)) {
        // The children are copied before any removal, because removeNodeFromParent shifts the
        // indexes of the remaining children.
        ConflictTreeNode[] children = new ConflictTreeNode[currentParentNode.getChildCount()];
        for (int childrenLoopCnt = 0; childrenLoopCnt < currentParentNode.getChildCount(); childrenLoopCnt++) {
          children[childrenLoopCnt] = (ConflictTreeNode)getChild(currentParentNode, childrenLoopCnt);
        }

        // Topic children in tree order; children that are not topics are left out of the
        // comparison. Every child node must hold a PresentationRef.
        List presentationList = new ArrayList();
        for (int childrenLoopCnt = 0; childrenLoopCnt < children.length; childrenLoopCnt++) {
          IUPresentation pr = ((PresentationRef)children[childrenLoopCnt].getUserObject()).getPresentation();
          if (pr instanceof IMMTopicPresentation) {
            presentationList.add(pr);
          }
        }
        List childlen = part.getChildren();
        List ch = new ArrayList();
        ch.addAll(childlen);
        // Rebuild the topic children when their order differs from the model
        if (!presentationList.equals(ch)) {
          if (children != null) {
            for (int childrenLoopCnt = 0; childrenLoopCnt < children.length; childrenLoopCnt++) {
              if (((PresentationRef)children[childrenLoopCnt].getUserObject()).getPresentation() instanceof IMMTopicPresentation
                  && children[childrenLoopCnt].getParent() != null) {
                removeNodeFromParent(children[childrenLoopCnt]);
              }
            }
          }
          int cnt = 0;
          for (Iterator iter = childlen.iterator(); iter.hasNext();) {
            IUPresentation pre = (IUPresentation)iter.next();
            ConflictTreeNode childNode = findNode(pre);
            if (childNode != null) {
              insertNodeInto(childNode, expectedParentNode, cnt++);
            }
          }
        }

        nodeChanged(currentNode);
        reload(currentNode);
        if (expectedParentNode != null) {
          reload(expectedParentNode);
        }
      }
    }

    // Reparenting: the node is detached and, when a parent node is found, inserted under it. When
    // none is found, the node stays detached but remains in nodesByElement.
    if (currentParentNode != null && currentParentNode != expectedParentNode) {
      if (currentNode.getParent() != null) {
        removeNodeFromParent(currentNode);
      }
      // The insertion index is only known when a parent node is found for the presentation.
      int index = expectedParentNode != null ? expectedParentNode.getTopicCount() : 0;
      ConflictTreeNode expeParentNode = findParentNode(presentation);
      if (expeParentNode != null) {
        JTree tree = null;
        TreePath treePath = null;
        // Holds the expansion of the new parent path first and then of each ancestor up to the
        // root; the restore loop walks the path upward in the same order.
        List expandedState = new ArrayList();
        // Remember the expansion state of the new parent path
        DiagramViewPanel activePnel = AppContext.sessionManager.getDiagramWindow();
        if (activePnel != null) {
          tree = getTree(activePnel);
          index = expeParentNode.getTopicCount();
          treePath = new TreePath(expeParentNode.getPath());
          expandedState.add(Boolean.valueOf(tree.isExpanded(treePath)));

          TreePath pathTemp = treePath.getParentPath();
          while (pathTemp != null) {
            expandedState.add(Boolean.valueOf(tree.isExpanded(pathTemp)));
            pathTemp = pathTemp.getParentPath();
          }
        }
        insertNodeInto(currentNode, expectedParentNode, index);

        // Collapse again the paths that were collapsed before the insertion
        if (tree != null) {
          for (int i = 0; i < expandedState.size(); i++) {
            if (!(Boolean)expandedState.get(i)) {
              // Example: for the path root/A/B, recorded as [false, true, true], only B is
              // collapsed again; A and root keep whatever state they have after the insertion.
              tree.collapsePath(treePath);
            }
            treePath = treePath.getParentPath();
          }
        }
      }
    }
    else if (currentParentNode == null && expectedParentNode != null) {
      insertNodeInto(currentNode, expectedParentNode, expectedParentNode.getTopicCount());
      reload(currentNode);
      reload(expectedParentNode);
    }

    nodeChanged(currentNode);
  }

  /**
   * Returns true when presentation2 is a strict ancestor of presentation1, found by walking up the
   * parent chain with equals; it returns false once the chain reaches a topic without a parent.
   */
  private boolean isDescendantTopic(IMMTopicPresentation presentation1, IMMTopicPresentation presentation2) {
    IMMTopicPresentation parent1 = presentation1.getParent();
    if (parent1 == null) {
      return false;
    }

    if (parent1.equals(presentation2)) {
      return true;
    }

    return isDescendantTopic(parent1, presentation2);
  }

  /**
   * Returns the tree shown by the given panel.
   *
   * @param activePnel the panel
   * @return the tree of the panel
   */
  public JTree getTree(DiagramViewPanel activePnel) {
    // The panel's main view model must be a TreeHelper whose component is a JTree; otherwise the
    // casts throw ClassCastException.
    return (JTree)((TreeHelper)activePnel.getMainViewModel()).getComponent();
  }

  /**
   * Decides which changed objects refreshNodes queues for a node update.
   */
  public boolean isTreeElement(Object obj) {
    if (obj instanceof UClassifier || obj instanceof UPackage || obj instanceof UAttribute || obj instanceof UOperation || obj instanceof UDiagram
        || obj instanceof IMMTopicPresentation || obj instanceof UAssociationEnd) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Adds the element before recursing, so findContainerNode finds the parent's node when the
   * children are added. The current model gets no node of its own, though its contents do.
   * Diagrams follow the owned elements, and a mind map also gets its topic tree.
   */
  public void buildSubtree(UModelElement element) {
    if (element != ElementUtil.getCurrentModel()) {
      addElementNode(element);
    }
    for (UModelElement ownee : (List<UModelElement>)getOwnedElements(element)) {
      buildSubtree(ownee);
    }
    for (UDiagram diagram : (List<UDiagram>)getViewDiagrams(element)) {
      addElementNode(diagram);
    }
    if (element instanceof UDiagram && MindMapUtil.isMindMap((UDiagram)element)) {
      buildMindMap((UMindMapDiagram)element);
    }
  }

  /**
   * Owned elements that are not model elements are skipped. An owned association end is replaced
   * by its opposite end, which findContainerNode places under the node of that end's owner.
   */
  private List getOwnedElements(UModelElement element) {
    List result = new ArrayList();
    if (element instanceof UNamespace) {
      Iterator ownees = ((UNamespace)element).getAllOwnedElements().iterator();
      while (ownees.hasNext()) {
        Object ownee = ownees.next();
        if (!(ownee instanceof UModelElement)) {
          continue;
        }
        if (ownee instanceof UAssociationEnd) {
          result.add(SimpleAssociationEnd.getOppositeAssociationEnd((UAssociationEnd)ownee));
        }
        else {
          result.add(ownee);
        }
      }
    }
    return result;
  }

  public void buildMindMap(UMindMapDiagram diagram) {
    // The root topic goes under the diagram's node (see findParentNode), and its descendants
    // follow.
    IMMTopicPresentation root = diagram.getRoot();
    addTopicNode(root);
    buildTopicChildren(root);
  }

  /**
   * Depth-first and in list order, so each topic's node exists before its children look it up
   * through findParentNode. A null or empty child list ends the recursion.
   */
  public void buildTopicChildren(IMMTopicPresentation presentation) {
    List topicChildren = presentation.getChildren();
    if (topicChildren == null || topicChildren.size() == 0) {
      return;
    }

    for (int i = 0; i < topicChildren.size(); i++) {
      IMMTopicPresentation child = (IMMTopicPresentation)topicChildren.get(i);
      addTopicNode(child);
      buildTopicChildren(child);
    }
  }

  public void addTopicNode(IMMTopicPresentation presentation) {
    // Returns at once for edition "J", so no topic nodes are built then.
    if (ResourceManager.getEdition().equals("J")) {
      return;
    }
    // Already mapped topics are skipped, so building the same subtree again adds no duplicates.
    if (nodesByElement.containsKey(presentation)) {
      return;
    }

    ConflictTreeNode node = createPresentationNode(presentation);

    if (node == null) {
      return;
    }

    // When no parent node is found, the new node is neither inserted nor mapped, and a later call
    // will try again.
    ConflictTreeNode parentNode = findParentNode(presentation);
    if (parentNode != null) {
      JTree tree = null;
      TreePath treePath = null;
      List expandedState = null;

      DiagramViewPanel activePnel = AppContext.sessionManager.getDiagramWindow();
      // The expansion state is captured only when a panel is active and not updating; restoring it
      // below also requires that the panel is not filtering.
      if (activePnel != null && !activePnel.updating) {
        tree = getTree(activePnel);
        treePath = new TreePath(parentNode.getPath());
        expandedState = new ArrayList();
        expandedState.add(Boolean.valueOf(tree.isExpanded(treePath)));
        TreePath pathTemp = treePath.getParentPath();
        while (pathTemp != null) {
          expandedState.add(Boolean.valueOf(tree.isExpanded(pathTemp)));
          pathTemp = pathTemp.getParentPath();
        }
      }

      insertNodeInto(node, parentNode, parentNode.getTopicCount());

      // Mapped only after insertion, so findNode returns only nodes that are in the tree.
      nodesByElement.put(presentation, node);

      if (tree != null && expandedState != null && !activePnel.updating && !activePnel.isFiltering()) {
        for (int i = 0; i < expandedState.size(); i++) {
          if (!(Boolean)expandedState.get(i)) {
            tree.collapsePath(treePath);
          }
          treePath = treePath.getParentPath();
        }
      }
    }
  }

  /**
   * Topics without a parent topic hang under the node of their diagram.
   */
  private ConflictTreeNode findParentNode(IMMTopicPresentation presentation) {
    IMMTopicPresentation p = presentation.getParent();
    if (p != null) {
      return findNode(p);
    }
    else {
      return getNode(presentation.getDiagram());
    }
  }

  public ConflictTreeNode createTaggedValueNode(UTaggedValue taggedValue) {
    PresentationRef userObject = new PresentationRef(taggedValue);
    ConflictTreeNode node = new ConflictTreeNode(userObject);
    node.setLabel("usecase description");
    return node;
  }

  /**
   * Labels come first from the presentation kind and are then overwritten by the model element's
   * kind. For example, a topic whose model is a UPackage ends up labelled "package"; with no model
   * element only the first label applies. Returns null, which callers treat as "no node", for
   * UClassifierInState and for attributes without an owner.
   */
  public ConflictTreeNode createPresentationNode(IUPresentation key) {
    PresentationRef userObject = new PresentationRef(key);
    ConflictTreeNode node = new ConflictTreeNode(userObject);
    if (key instanceof IMMTopicPresentation) {
      node.setLabel("topic");
    }
    else if (key instanceof ISimpleStatePresentation || key instanceof ICompositeStatePresentation || key instanceof INotePresentation) {
      node.setLabel("other");
    }
    UModelElement element = key.getModel();

    if (element instanceof UPackage) {
      node.setLabel("package");
    }
    else if (element instanceof UModel) {
      node.setLabel("model");
    }
    else if (element instanceof UClassifier) {
      // The specific classifier kinds are tested before the generic "class" case, so artifacts,
      // components, nodes, subsystems and use cases keep their own labels.
      if (element instanceof UArtifact) {
        node.setLabel("artifact");
      }
      else if (element instanceof UComponent) {
        node.setLabel("component");
      }
      else if (element instanceof UNode) {
        node.setLabel("node");
      }
      else if (element instanceof USubsystem) {
        node.setLabel("subsystem");
      }
      else if (element instanceof UUseCase) {
        node.setLabel("usecase");
      }
      else if (element instanceof UClassifierInState) {
        return null;
      }
      else {
        node.setLabel("class");
        // Some stereotypes get their own category
        UStereotype stereotype = element.getStereotype();
        // Only an exact stereotype name of "actor" or "interface" changes the label; any other
        // stereotype leaves "class".
        if (stereotype != null) {
          String stereoName = stereotype.getNameString();
          if (stereoName.equals("actor")) {
            node.setLabel("actor");
          }
          else if (stereoName.equals("interface")) {
            node.setLabel("interface");
          }
        }

      }
    }
    else if (element instanceof UAttribute) {
      UModelElement owner = ((UAttribute)element).getOwner();
      if (owner == null) {
        return null;
      }
      node.setLabel("attribute");
    }
    else if (element instanceof UOperation) {
      node.setLabel("method");
    }
    else if (element instanceof UObject) {
      node.setLabel("object");
    }

    return node;
  }

  public ConflictTreeNode findNode(IUPresentation key) {
    // Returns null when the key has no node.
    return (ConflictTreeNode)nodesByElement.get(key);
  }

  public void removePresentationNode(IUPresentation mte) {
    ConflictTreeNode node = findNode(mte);
    if (node != null) {
      if (node.getParent() != null) {
        removeNodeFromParent(node);
      }
      // The map entry is removed even if the node was already detached, so a later add can build
      // it again.
      nodesByElement.remove(mte);
    }
  }

  public void removeDescriptionNode(UTaggedValue taggedValue) {
    ConflictTreeNode node = (ConflictTreeNode)nodesByElement.get(taggedValue);
    if (node != null) {
      if (node.getParent() != null) {
        removeNodeFromParent(node);
      }
      // Mirrors removePresentationNode for the use-case description node keyed by the tagged
      // value.
      nodesByElement.remove(taggedValue);
    }
  }

  /**
   * Collaboration diagrams come before state-machine diagrams, and buildSubtree adds them in that
   * order.
   */
  public List getViewDiagrams(UModelElement parent) {
    ArrayList result = new ArrayList();
    collectCollaborationDiagrams(parent, result);
    collectBehaviorDiagrams(parent, result);
    return result;
  }

  private void collectBehaviorDiagrams(UModelElement parent, List result) {
    // getBehavior must not return null, and each entry is expected to be a state machine;
    // behaviors without a diagram add nothing.
    List behaviors = parent.getBehavior();
    if (!behaviors.isEmpty()) {
      for (UStateMachine behavior : (List<UStateMachine>)behaviors) {
        if (behavior.getDiagram() != null) {
          result.add(behavior.getDiagram());
        }
      }
    }
  }

  private void collectCollaborationDiagrams(UModelElement parent, List result) {
    List collaborations = null;
    // Only classifiers and operations have represented collaborations; any other element
    // contributes none here.
    if (parent instanceof UClassifier) {
      collaborations = ((UClassifier)parent).getRepresentedClassifierInv();
    }
    else if (parent instanceof UOperation) {
      collaborations = ((UOperation)parent).getRepresentedOperationInv();
    }

    if (collaborations != null) {
      for (UCollaboration collaboration : (List<UCollaboration>)collaborations) {
        if (collaboration.getDiagram() != null) {
          result.add(collaboration.getDiagram());
        }
      }
    }
  }

  private void addDescriptionNode(UTaggedValue taggedValue) {
    // Description nodes are only shown when the use case description feature is enabled
    boolean showUseCaseDescription =
        AppContext.viewPreferences.getBooleanWithDefault("jude.usecaseDescritpion.support");
    if (!showUseCaseDescription) {
      return;
    }

    // Inserted at index 0, so the description is the first child of the use case. Nothing happens
    // when the use case has no node or a description node is already mapped.
    ConflictTreeNode newNode = createTaggedValueNode(taggedValue);
    UModelElement owner = taggedValue.getInvTaggedValue();
    ConflictTreeNode parent = getNode(owner);
    if (parent != null && !nodesByElement.containsKey(taggedValue)) {
      insertNodeInto(newNode, parent, 0);
      nodesByElement.put(taggedValue, newNode);
    }
  }

  /**
   * Creates, labels and inserts the node for an element under its container node at the index
   * typeCount gives for its label. An element with no container node or no label is neither
   * inserted nor mapped, so getNode returns null for it later.
   */
  public void addElementNode(UModelElement element) {
    // In edition "J", ER entities, ER attributes and ER domain models are left out; ER data types
    // and data-type models below are left out in every edition.
    if (ResourceManager.getEdition().equals("J")) {
      if (element instanceof EREntity || element instanceof ERAttribute) {
        return;
      }
      else if ((element instanceof UModel) && SimpleModel.isERDomainModel((UModel)element)) {
        return;
      }
    }
    if (element instanceof UClassifier && SimpleClassifier.isERDataType((UClassifier)element) || element instanceof UModel
        && SimpleModel.isERDataTypeModel((UModel)element)) {
      return;
    }

    UModelElement modelElement = element;
    ConflictTreeNode newNode = createNode(modelElement);
    if (newNode == null) {
      return;
    }

    // The filter is checked after the node is created but before anything is inserted or mapped,
    // so filtered elements leave no trace in the tree.
    if (!FilterManagerProvider.getFilterManager().accept(element)) {
      return;
    }

    if (element instanceof UDiagram) {
      ((PresentationRef)newNode.getUserObject()).setExtra(new DiagramViewInfo((UDiagram)element, new CoordinateMapper()));
    }
    String entryOrSortName = newNode.getLabel();
    ConflictTreeNode container = findContainerNode(modelElement);
    if (entryOrSortName != null && container != null) {
      insertNodeInto(newNode, container, container.typeCount(element, entryOrSortName));
      nodesByElement.put(element, newNode);

      // A use case added later picks up its existing description tagged value here.
      if (element instanceof UUseCase) { // a use case may carry a description node
        UTaggedValue taggedValue = SimpleModelElement.getTaggedValue((UUseCase)element, "create_description");
        if (taggedValue != null) {
          addDescriptionNode(taggedValue);
        }
      }
    }
  }

  /**
   * Updates the node of a changed element: it shows or hides association ends, rebuilds classifier
   * feature order, moves the node when its container changed, and re-sorts it among same-label
   * siblings after a rename.
   */
  private void updateElementNode(UModelElement element) {
    ConflictTreeNode currentNode = getNode(element);
    if (currentNode != null && element instanceof UAssociationEnd) {
      UAssociationEnd inBuffAssociation = (UAssociationEnd)element;
      // An existing association-end node that the preferences now hide is removed along with its
      // map entry.
      if (!isAssociationEndShown(inBuffAssociation)) {
        removeElementNode(inBuffAssociation);
        return;
      }
    }

    // An association end without a node may have to be shown now
    if (currentNode == null && element instanceof UAssociationEnd) {
      addElementNode(element);
      return;
    }

    if (currentNode == null) {
      return;
    }

    ConflictTreeNode currentParentNode = (ConflictTreeNode)currentNode.getParent();
    ConflictTreeNode expectedParentNode = findContainerNode(element);

    // Reorder the feature nodes of a classifier when they differ from the model
    if (element instanceof UClassifier) {
      // The children are snapshotted before removal for the same reason as in updateTopicNode.
      ConflictTreeNode[] children = new ConflictTreeNode[currentNode.getChildCount()];
      for (int childrenLoopCnt = 0; childrenLoopCnt < currentNode.getChildCount(); childrenLoopCnt++) {
        children[childrenLoopCnt] = (ConflictTreeNode)getChild(currentNode, childrenLoopCnt);
      }

      List eleList = collectFeatureNodes(children);
      // Model order is structural features, then behavioral features, then the visible association
      // ends.
      List ch = getFeatures((UClassifier)element);
      // ER entities list primary keys first, then other attributes, then the rest
      if(element instanceof EREntity){
        List list2 = new ArrayList(0);
        List pklist = new ArrayList (0);
        for(Iterator it = ch.iterator();it.hasNext();){
          Object mainEle = it.next();
          if(mainEle instanceof ERAttribute){
            if(((ERAttribute) mainEle).isPrimaryKey()){
              pklist.add(mainEle);
            } else {
              list2.add(mainEle);
            }
          }
        }
        List tmpCh = new ArrayList(ch);
        tmpCh.removeAll(pklist); 
        tmpCh.removeAll(list2);
        ch.removeAll(ch);
        ch.addAll(pklist);
        ch.addAll(list2);
        if (!tmpCh.isEmpty()) ch.addAll(tmpCh);
      }
      // On a mismatch all feature children are detached and reinserted in model order from index
      // 0, ahead of any non-feature children. Features without a node are skipped without leaving
      // a gap.
      if (!eleList.equals(ch)) {
        for (int childrenLoopCnt = 0; childrenLoopCnt < children.length; childrenLoopCnt++) {
          if (((PresentationRef)children[childrenLoopCnt].getUserObject()).getElement() instanceof UFeature
              && children[childrenLoopCnt].getParent() != null) {
            removeNodeFromParent(children[childrenLoopCnt]);
          }
        }
        int cnt = 0;
        for (Iterator iter = ch.iterator(); iter.hasNext();) {
          UModelElement ele = (UModelElement)iter.next();

          ConflictTreeNode childNode = getNode(ele);
          if (childNode != null) {
            insertNodeInto(childNode, currentNode, cnt++);
          }
        }
      }

      nodeChanged(currentNode);
      reload(currentNode);
    }

    // Move the node when its container changed
    if (currentParentNode != null && currentParentNode != expectedParentNode) {
      if (currentNode.getParent() != null) {
        removeNodeFromParent(currentNode);
      }

      if (expectedParentNode != null) {
        insertNodeInto(currentNode, expectedParentNode, expectedParentNode.typeCount(element, currentNode.getLabel()));
      }
    }
    else if (currentParentNode == null && expectedParentNode != null) {
      insertNodeInto(currentNode, expectedParentNode, expectedParentNode.typeCount(element, currentNode.getLabel()));
      reload(currentNode);
      reload(expectedParentNode);

    }
    else if (currentParentNode != null || expectedParentNode != null) {
      String entryOrSortName = currentNode.getLabel();
      // Re-sort the node when a rename broke the order among its siblings
      if (needsReorder(element, currentNode, expectedParentNode, entryOrSortName)) {
        // The child is removed directly, without a model event; the reload afterwards tells
        // listeners about the new order.
        expectedParentNode.remove(currentNode);
        insertNodeInto(currentNode, expectedParentNode, expectedParentNode.typeCount(element, entryOrSortName));
        reload(expectedParentNode);
      }
    }

    nodeChanged(currentNode);
  }

  /**
   * Ties visibility to preferences. ER relationship ends depend only on the ER preference. Other
   * ends need role icons enabled and, when the navigable-only preference is on, a navigable type
   * of exactly "navigable". Beyond that, the opposite end's type must be defined and the end must
   * have a container node.
   */
  private boolean isAssociationEndShown(UAssociationEnd inBuffAssociationEnd) {
    if (inBuffAssociationEnd instanceof ERRelationshipEnd) {
      return AppContext.viewPreferences.getBooleanWithDefault("basic.er_show_relation_on_tree");
    }
    if (!AppContext.viewPreferences.getBooleanWithDefault("basic.show_role_icons_on_the_tree")) {
      return false;
    }
    if (AppContext.viewPreferences.getBooleanWithDefault("basic.only_show_navigatable_associationend_on_the_tree")
        && !"navigable".equals(inBuffAssociationEnd.getNavigableType())) {
      return false;
    }
    final UModelElement owner2 = SimpleAssociationEnd.getOppositeAssociationEnd(inBuffAssociationEnd);
    SimpleUml simple = SimpleUmlUtil.getSimpleUml(owner2);
    // The opposite end's SimpleUml wrapper must be a SimpleAssociationEnd for this cast to
    // succeed.
    SimpleAssociationEnd simpleOwner2 = (SimpleAssociationEnd)simple;
    // Ends whose opposite type is undefined or that have no container are not shown
    if (!simpleOwner2.isTypeUndefined() && findContainerNode(inBuffAssociationEnd) != null) {
      return true;
    }

    return false;
  }

  /**
   * Returns the features in tree order and ignores non-feature children, matching the list
   * getFeatures builds from the model.
   */
  private List collectFeatureNodes(ConflictTreeNode[] children) {
    List eleList = new ArrayList();
    for (int childrenLoopCnt = 0; childrenLoopCnt < children.length; childrenLoopCnt++) {
      UElement ele = ((PresentationRef)children[childrenLoopCnt].getUserObject()).getElement();
      if (ele instanceof UFeature) {
        eleList.add(ele);
      }
    }
    return eleList;
  }

  private List getFeatures(UClassifier classifier) {
    List ch = new ArrayList();
    ch.addAll(classifier.getStructuralFeatures());
    ch.addAll(classifier.getBehavioralFeatures());
    // The same order that updateElementNode uses when it reinserts feature nodes.
    ch.addAll(getVisibleAssociationEnds(classifier));
    return ch;
  }

  /**
   * Returns the opposite ends of the classifier's association ends that are shown in the tree.
   *
   * @param _owner
   *            the owning classifier
   * @return the association ends to show under the classifier
   */
  private List getVisibleAssociationEnds(final UClassifier _owner) {
    final List _visibleAssociationEnds = new ArrayList();
    // Each end the classifier takes part in contributes its opposite end, but only when
    // isAssociationEndShown accepts that opposite end.
    for (Iterator i = _owner.getAssociationEnds().iterator(); i.hasNext();) {
      final UAssociationEnd _ownedAssociationEnd = (UAssociationEnd)i.next();
      final UAssociationEnd _opositAssociationEnd = SimpleAssociationEnd.getOppositeAssociationEnd(_ownedAssociationEnd);
      if (isAssociationEndShown(_opositAssociationEnd)) {
        _visibleAssociationEnds.add(_opositAssociationEnd);
      }
    }
    return _visibleAssociationEnds;
  }

  /**
   * Tells whether the node of the element is out of name order among its siblings of the same category.
   */
  public boolean needsReorder(UModelElement element, ConflictTreeNode currentNode, ConflictTreeNode expectedContainerNode, String entryOrSortName) {
    // Attributes and operations keep their model order
    if (element instanceof UAttribute || element instanceof UOperation) {
      return false;
    }
    // Compares the node's name against its neighbours with the same label, ignoring case. Example:
    // class siblings [Alpha, Zulu, Gamma] with Zulu the renamed node: the right neighbour Gamma
    // compares below Zulu, so this returns true.
    int insdex = expectedContainerNode.getIndex(currentNode);
    if (insdex > 0) {
      ConflictTreeNode left = (ConflictTreeNode)expectedContainerNode.getChildAt(insdex - 1);
      if (left.getLabel().equals(entryOrSortName) && left.toString().compareToIgnoreCase(element.getNameString()) > 0) {
        return true;
      }
    }
    if (insdex < expectedContainerNode.getChildCount() - 1) {
      ConflictTreeNode right = (ConflictTreeNode)expectedContainerNode.getChildAt(insdex + 1);
      // An ER model node to the right ends the check, so the right side is not compared then.
      if(isERModelNode(right)){
        return false;
      }
      if (right.getLabel().equals(entryOrSortName) && right.toString().compareToIgnoreCase(element.getNameString()) < 0) {
        return true;
      }
    }
    return false;
  }

  // Tells whether the node holds an ER model
  private boolean isERModelNode(final DefaultMutableTreeNode _node){
    // Only nodes holding a PresentationRef are checked; any other user object counts as not an ER
    // model.
    if(_node.getUserObject() instanceof PresentationRef){
      final PresentationRef _ref = (PresentationRef)_node.getUserObject();
      if((_ref.getElement() instanceof UModel) && SimpleModel.isERModel((UModel)_ref.getElement())){
        return true;
      }
    }
    return false;
  }
  
  public ConflictTreeNode findContainerNode(UModelElement element) {
    ConflictTreeNode parentNode = null;
    // An association end sits under the node of its owner.
    if (element instanceof UAssociationEnd) {
      return getNode(((UAssociationEnd)element).getOwner());
    }

    // ER diagrams in the default schema are shown under the schema's owner
    if (element instanceof UDiagram) {
      UDiagram erDiagram = (UDiagram)element;
      // Diagrams of type "ER Diagram" whose namespace is a default schema sit under the schema's
      // own namespace; that namespace's SimpleUml must be a SimplePackage.
      if ("ER Diagram".equals(((UDiagram)element).getDiagramType())) {
        UModelElement parent = erDiagram.getNamespace();
        SimpleUml simple = SimpleUmlUtil.getSimpleUml(parent);
        if (((SimplePackage)simple).isDefaultSchema()) {
          return getNode(parent.getNamespace());
        }
      }
    }

    // Of the elements without a namespace, only diagrams with a SimpleDiagram parent get a
    // container; all others return null.
    if (element.getNamespace() == null) {
      SimpleUml simple = SimpleUmlUtil.getSimpleUml(element);
      if (element instanceof UDiagram && ((SimpleDiagram)simple).getParent() != null) {
        parentNode = getNode(((SimpleDiagram)simple).getParent());
      }
    }
    else {
      // ER entities in a default schema skip the schema node as well, just as ER diagrams do
      // above.
      if (element instanceof EREntity) {
        // ER entities in the default schema are shown under the schema's owner
        UModelElement parent = element.getNamespace();
        if (((SimplePackage)SimpleUmlUtil.getSimpleUml(parent)).isDefaultSchema()) {
          parentNode = getNode(parent.getNamespace());
        }
        else {
          parentNode = getNode(element.getNamespace());
        }
      }
      else {
        parentNode = getNode(element.getNamespace());
      }
    }
    // Null when the container element has no node, and then callers leave the element out of the
    // tree.
    return parentNode;
  }

  /**
   * Removes the node of the given element from the tree.
   */
  public void removeElementNode(UModelElement element) {
    
    // Like removePresentationNode: the node is detached if attached, and its map entry is always
    // dropped so a later add can build it again.
    ConflictTreeNode node = getNode(element);
    if (node != null) {
      if (node.getParent() != null) {
        removeNodeFromParent(node);
      }
      nodesByElement.remove(element);
    }
  }

}
