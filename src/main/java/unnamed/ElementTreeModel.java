/*
 * Builds a Swing tree of a UML model so that two entity roots can be compared, with one node per
 * displayable element, each tagged with the compare item that touches it. The constructor fills
 * the tree from the root model's owned elements and diagrams. It then adds the right-side elements
 * named by the compare items, together with any ancestors that have no node yet. Next it indexes
 * which compare items fall on each displayed element and on each element's whole subtree. Those
 * indexes decide which branches are cut away and which nodes are marked as not in conflict. All
 * building runs from the constructor, and each later step reads maps filled by earlier ones.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultTreeModel;

public class ElementTreeModel extends DefaultTreeModel {

   /**
    * Maps each displayed model element to its tree node. An entry is added only when a node is
    * actually inserted, or for the root model. Pruning detaches nodes but never removes their
    * entries.
    */
   private Map elementNodes;

   /**
    * The compare items between the two roots. They are scanned in list order by several lookups,
    * so the first matching item wins in findLinkFor, findPeer and findParentNode.
    */
   private List items;
   /**
    * Maps ids to elements of the left root. It is used to find the left-side peer of a right-side
    * element that has the same id.
    */
   private Map idToElement;
   private EntityRoot leftRoot;
   private EntityRoot rightRoot;
   /**
    * Maps each displayed element to the set of compare items recorded directly on it by
    * buildElementLinks.
    */
   private Map elementLinks;
   /**
    * Maps each displayed element to the union of the items recorded on it and on every node below
    * it.
    */
   private Map relatedLinks;
   /**
    * The reverse index of elementLinks: each compare item maps to the elements it was recorded on.
    * It is created lazily by recordLink.
    */
   private Map linkTargets;
   /**
    * Maps each of the two entity roots to the list that ElementUtil.collectBehaviors returned for
    * it. resolveElement searches that list for an element's owning package.
    */
   private Map rootElements;

   /**
    * The root node's user object must be a PresentationRef holding a UModel. rootElements and
    * idToElement are filled before populate because building the tree reads them.
    */
   public ElementTreeModel(EntityRoot leftRoot, EntityRoot rightRoot,
                           ConflictTreeNode root, List items, boolean pruned) {
      super(root);
      elementNodes = new HashMap();
      rootElements = new HashMap();
      List leftModels = ElementUtil.collectBehaviors(leftRoot);
      List rightModels = ElementUtil.collectBehaviors(rightRoot);
      rootElements.put(leftRoot, leftModels);
      rootElements.put(rightRoot, rightModels);
      this.items = items;
      this.leftRoot = leftRoot;
      this.rightRoot = rightRoot;
      this.idToElement = ElementUtil.buildIdMap(leftRoot);

      populate(root, pruned);
   }

   /**
    * Returns the live map, not a copy, so changes made by a caller affect this model.
    */
   public Map getElementNodes() {
      return elementNodes;
   }

   /**
    * Collects the element of the given element's node and of all its descendants, in depth-first
    * pre-order starting with the element itself. An element with no node gives an empty list,
    * because collectNodes(null) returns nothing.
    */
   public List getElements(UModelElement element) {
      List elements = new ArrayList();
      ConflictTreeNode node = (ConflictTreeNode) elementNodes.get(element);
      List nodes = collectNodes(node);
      for (Iterator i = nodes.iterator(); i.hasNext();) {
         ConflictTreeNode next
            = (ConflictTreeNode) i.next();
         PresentationRef holder = (PresentationRef) next.getUserObject();
         elements.add(holder.getElement());
      }
      return elements;
   }

   /**
    * Recursive pre-order walk. A node comes before its children, and the children are visited in
    * index order.
    */
   private List collectNodes(ConflictTreeNode node) {
      List nodes = new ArrayList();
      if (node != null) {
         nodes.add(node);

         // Add all children
         for (int i = 0; i < node.getChildCount(); i++) {
            List childNodes = collectNodes(
               (ConflictTreeNode) node.getChildAt(i));
            nodes.addAll(childNodes);
         }
      }
      return nodes;
   }

   /**
    * The order matters. Link indexes can only be built after every node exists, and pruning reads
    * relatedLinks through hasLinks. Pruning runs only when the flag is false.
    */
   private void populate(ConflictTreeNode root, boolean pruned) {
      UModel model = (UModel) ((PresentationRef) root.getUserObject()).getElement();
      elementNodes.put(model, root);
      addSubtree(model);
      addLinkedNodes();
      this.elementLinks = buildElementLinks();
      relatedLinks = buildRelatedLinks();
      if (!pruned) {
         pruneTree(root);
      }
      // Marking runs last so that it sees the extra value findLinkFor set when each node was
      // created.
      markNotConflict();
   }
   /**
    * A node whose element has no recorded items, and whose extra was left null by findLinkFor,
    * gets the marker "NotConflictNode". An extra that is already set is kept. Pruned elements stay
    * in elementNodes, so they are marked too.
    */
   private void markNotConflict() {
      Set elements = elementNodes.keySet();
      for (Iterator i = elements.iterator(); i.hasNext();) {
         UModelElement element = (UModelElement) i.next();
         Collection elementSet = (Collection) elementLinks.get(element);
         if (elementSet == null || elementSet.isEmpty()) {
            ConflictTreeNode node = (ConflictTreeNode) elementNodes.get(element);
            PresentationRef userObj = (PresentationRef) node.getUserObject();
            Object label = userObj.getExtra();
            if (label == null) {
               userObj.setExtra("NotConflictNode");
            }
         }
      }
   }
   /**
    * Walks the children from the last index down, so removing child i does not shift the children
    * that are still to be visited. A child that has links is kept and pruned recursively;
    * otherwise the whole child subtree is dropped.
    */
   private void pruneTree(ConflictTreeNode node) {
      for (int i = node.getChildCount() - 1; i >= 0; i--) {
         ConflictTreeNode child = (ConflictTreeNode) node.getChildAt(i);
         if (hasLinks(child)) {
            pruneTree(child);
         } else {
            node.remove(i);
         }
      }
   }

   /**
    * Reports whether this node or any node below it is touched by a compare item. relatedLinks
    * already covers the whole subtree, so the later item scan and child recursion only catch items
    * that buildElementLinks did not record on a displayed element.
    */
   private boolean hasLinks(ConflictTreeNode node) {
      PresentationRef holder = (PresentationRef) node.getUserObject();

      Collection relatedItems
         = (Collection) getRelatedLinks().get(holder.getElement());
      if (relatedItems != null && !relatedItems.isEmpty()) {
         return true;
      }

      for (Iterator i = items.iterator(); i.hasNext();) {
         CompareItem item = (CompareItem) i.next();

         // A RelatedItem matches when either side is the element itself. An ElementLink holds
         // UElementOwnership objects on both sides and matches when their owned element is this
         // element.
         if (item instanceof RelatedItem) {
            if (item.getLeftObject() == holder.getElement()
               || item.getRightObject() == holder.getElement()) {
               return true;
            }
         } else if (item instanceof ElementLink) {
            UElementOwnership left
               = (UElementOwnership) item.getLeftObject();
            UElementOwnership right
               = (UElementOwnership) item.getRightObject();
            if (left.getOwnedElement() == holder.getElement() ||
                right.getOwnedElement() == holder.getElement()) {
               return true;
            }
         }
      }

      for (int i = 0; i < node.getChildCount(); i++) {
         if (hasLinks((ConflictTreeNode) node.getChildAt(i))) {
            return true;
         }
      }   return false;
   }

   /**
    * Adds the elements in the specified element's owned elements into this
    * tree model.  Adds nodes for the owned elements in order, and adds all
    * subtrees for the owned elements.
    *
    * @param element the element to descend into
    */
   private void addSubtree(UModelElement element) {
      // Top-level model shouldn't display as a node; we just want its
      // children
      if (element != ElementUtil.getCurrentModel()
         && isDisplayable(element)) {
         // addNode inserts only when the parent element already has a node. The recursion goes
         // parent-first, so each child finds its parent in place.
         addNode(element);
      }

      if (element instanceof UNamespace) {
         UNamespace namespace = (UNamespace) element;
         // Only displayable children are descended into. A non-displayable class therefore hides
         // its whole branch, even when deeper elements would display.
         List owned = namespace.getAllOwnedElements();
         for (int i = 0; i < owned.size(); i++) {
            Object child = owned.get(i);
            if (child instanceof UModelElement &&
                isDisplayable((UModelElement) child)) {
               addSubtree((UModelElement) child);
            }
         }
      }

      // Diagrams are added after the owned elements, so within one parent they come later in
      // insertion order, unless typeCount places them otherwise.
      List diagrams = getDiagrams(element);
      for (Iterator j = diagrams.iterator(); j.hasNext();) {
         UDiagram diagram = (UDiagram) j.next();
         addNode(diagram);
      }
   }

   /**
    * Creates, tags and inserts a node under the node of its namespace parent. Elements that
    * createNode rejects, or that end up with a null label, and elements whose parent has no node
    * are dropped silently and never enter elementNodes.
    */
   private void addNode(UModelElement element) {
      ConflictTreeNode node = createNode(element);
      if (node == null) return;

      // Set the item for the tree node
      PresentationRef holder = (PresentationRef) node.getUserObject();
      holder.setExtra(findLinkFor(element));

      // Insert the new node in the proper location
      String type = node.getLabel();
      ConflictTreeNode parentNode = findParentNode(element, true);

      if (type != null && parentNode != null) {
         // The insertion index comes from the parent's typeCount for this element and label, which
         // groups children by their label.
         insertNodeInto(node, parentNode, parentNode.typeCount(element, type));
         elementNodes.put(element, node);
      }
   }

   /**
    * With subtree true, only the direct parent's own node is accepted. With false, the search
    * falls back in turn to the node of the parent's left peer found by id, and then to the node of
    * the left object of a same-class SameNameElementLink whose right object is the parent. When
    * none of these exist it returns null.
    */
   private ConflictTreeNode findParentNode(UModelElement element, boolean subtree) {
      if (subtree) {
         return getNode(getParentElement(element));
      }

      UModelElement parent = getParentElement(element);

      if (parent == null) return null;

      // Parent exists as is; this is the easy case
      if (getNode(parent) != null) {
         return getNode(parent);
      }

      // Look if peer of the parent exists here, if so use that instead
      Object peer = lookupById(parent.getId());
      if (peer instanceof UModelElement) {
         UModelElement peerElement = (UModelElement) peer;
         // The id peer is used only when neither the parent nor the peer has an ownership change
         // anywhere up its chain. Otherwise the element could be placed under a container that
         // moved.
         if (!hasOwnershipInChain(peerElement) &&
             !hasOwnershipInChain(parent) &&
             getNode(peerElement) != null) {
            return getNode(peerElement);
         }
      }

      // Look for a same-typed left peer of the parent, if so use the node
      // of that instead
      for (int i = 0; i < items.size(); i++) {
         CompareItem item = (CompareItem) items.get(i);
         if (item instanceof SameNameElementLink) {
            if (item.getRightObject() == parent && item.getLeftObject().getClass().equals(item.getRightObject().getClass())) {
               return getNode((UModelElement) item.getLeftObject());
            }
         }
      }
      return null;
   }

   private Object lookupById(String id) {
      return idToElement.get(id);
   }

   /**
    * Walks from the element up through getParentElement and reports whether any element on the way
    * is the owned element of an ElementLink.
    */
   private boolean hasOwnershipInChain(UModelElement element) {
      UModelElement current = element;
      while (current != null) {
         if (hasOwnershipLink(current)) {
            return true;
         }
         current = getParentElement(current);
      } return false;
   }

   /**
    * Linear scan of all items for each call. hasOwnershipInChain multiplies this cost by the depth
    * of the chain.
    */
   private boolean hasOwnershipLink(UModelElement element) {
      for (int i = 0; i < items.size(); i++) {
         CompareItem item = (CompareItem) items.get(i);
         if (item instanceof ElementLink) {
            if (((UElementOwnership) item.getLeftObject()).getOwnedElement() == element ||
                ((UElementOwnership) item.getRightObject()).getOwnedElement() == element) {
               return true;
            }
         }
      }      return false;
   }

   private ConflictTreeNode getNode(UModelElement element) {
      return (ConflictTreeNode) elementNodes.get(element);
   }

   /**
    * Wraps the element in a PresentationRef and chooses a label by type. It returns null for
    * classifier-in-state elements and for attributes with no owner. Types not listed here, and
    * diagrams of an unknown kind, get a null label, so callers create the node but never insert
    * it.
    */
   private ConflictTreeNode createNode(UModelElement element) {
      PresentationRef holder = new PresentationRef(element);
      ConflictTreeNode node = new ConflictTreeNode(holder);

      if (element instanceof UPackage) {
         node.setLabel("package");
      } else if (element instanceof UModel) {
         node.setLabel("model");
      } else if (element instanceof UClassifier) {
         if (element instanceof UArtifact) {
            node.setLabel("artifact");
         } else if (element instanceof UComponent) {
            node.setLabel("component");
         } else if (element instanceof UNode) {
            node.setLabel("node");
         } else if (element instanceof USubsystem) {
            node.setLabel("subsystem");
         } else if (element instanceof UUseCase) {
            node.setLabel("usecase");
         } else if (element instanceof UClassifierInState) {
            return null;
         } else {
            node.setLabel("class");
            UStereotype stereo = element.getStereotype();
            if (stereo != null) {
               String name = stereo.getNameString();
               // The stereotype name is compared exactly, so "actor" and "interface" refine the
               // label, while any other stereotype keeps "class".
               if (name.equals("actor")) {
                  node.setLabel("actor");
               } else if (name.equals("interface")) {
                  node.setLabel("interface");
               }
            }
         }
      } else if (element instanceof UAttribute) {
         if (((UAttribute) element).getOwner() == null) {
            return null;
         }
         node.setLabel("attribute");
      } else if (element instanceof UOperation) {
         node.setLabel("method");
      } else if (element instanceof UDiagram) {
         String type
            = normalizeDiagramType(((UDiagram) element).getDiagramType());
         node.setLabel(type);
      }

      return node;
   }

   /**
    * Entry point to get all diagrams
    */
   private List getDiagrams(UModelElement element) {
      // Merges collaboration, state machine and ER diagrams, in that order, into a fresh list. An
      // element with none of them gives an empty list.
      List diagrams = new ArrayList();

      List collabDiagrams = getCollaborationDiagrams(element);
      List behaviorDiagrams = getBehaviorDiagrams(element);
      List erDiagrams = getERDiagrams(element);

      diagrams.addAll(collabDiagrams);
      diagrams.addAll(behaviorDiagrams);
      diagrams.addAll(erDiagrams);

      return diagrams;
   }

   /**
    * Only a UModel whose SimpleUml form is an ER model contributes diagrams, and those come from
    * its ER schema package. If that schema has no SimpleUml form, the list stays empty.
    */
   private List getERDiagrams(UModelElement element) {
      List erDiagrams = new ArrayList();
      if (element instanceof UModel) {
         SimpleModel simpleModel
            = (SimpleModel) SimpleUmlUtil.getSimpleUml(element);
         if (simpleModel.isERModel()) {
            SimplePackage erSchema = (SimplePackage) SimpleUmlUtil.getSimpleUml(
               simpleModel.getERSchema());
            if (erSchema != null) {
               List ers = erSchema.getDiagrams();
               erDiagrams.addAll(ers);
            }
         }
      }
      return erDiagrams;
   }

   private List getBehaviorDiagrams(UModelElement element) {
      List behaviorDiagrams = new ArrayList();
      // Each behavior is cast to UStateMachine, and only machines that have a diagram contribute
      // one.
      List behaviors = element.getBehavior();
      if (!behaviors.isEmpty()) {
         for (Iterator i = behaviors.iterator(); i.hasNext();) {
            UStateMachine behavior = (UStateMachine) i.next();
            if (behavior.getDiagram() != null) {
               behaviorDiagrams.add(behavior.getDiagram());
            }
         }
      }
      return behaviorDiagrams;
   }

   // Collects the diagrams of the collaborations that represent the
   // classifier or operation.
   private List getCollaborationDiagrams(UModelElement element) {
      List collabDiagrams = new ArrayList();

      List collaborations = null;

      // Classifiers use the collaborations that represent them and operations use the
      // collaborations that represent the operation. Any other element yields no collaboration
      // diagrams.
      if (element instanceof UClassifier) {
         UClassifier classifier = (UClassifier) element;
         collaborations = classifier.getRepresentedClassifierInv();
      } else if (element instanceof UOperation) {
         UOperation operation = (UOperation) element;
         collaborations = operation.getRepresentedOperationInv();
      }

      if (collaborations != null) {
         for (Iterator i = collaborations.iterator(); i.hasNext();) {
            UCollaboration collaboration = (UCollaboration) i.next();
            if (collaboration.getDiagram() != null) {
               collabDiagrams.add(collaboration.getDiagram());
            }
         }
      }
      return collabDiagrams;
   }

   /**
    * Packages are shown unless they are an ER data-type model or a default schema. Because &&
    * binds tighter than ||, the default-schema test applies to any package. Diagrams are always
    * shown, and classifiers and operations are shown only if they carry diagrams, behaviors or
    * collaborations somewhere. Attributes and all other kinds return false.
    */
   private boolean isDisplayable(UModelElement element) {
      if (element instanceof UPackage) {
         if (element instanceof UModel
            && SimpleModel.isERDataTypeModel((UModel) element)
            || SimplePackage.isDefaultSchema((UPackage) element)) {
            return false;
         }

         return true;
      }

      if (element instanceof UDiagram) {
         return true;
      }

      if (element instanceof UClassifier
         && hasContent((UClassifier) element)) {
         return true;
      }

      if (element instanceof UOperation
         && hasOperationContent((UOperation) element)) {
         return true;
      }

      return false;
   }

   /**
    * The checks run from cheapest to deepest: owned diagrams, own behaviors, representing
    * collaborations, and then a recursive search of nested classifiers and operations. For
    * example, a class with no diagram that owns an operation represented by a collaboration
    * returns true through the last loop.
    */
   private boolean hasContent(UClassifier element) {
      List ownedElements = element.getAllOwnedElements();
      for (Iterator i = ownedElements.iterator(); i.hasNext();) {
         Object owned = i.next();
         if (owned instanceof UDiagram) {
            return true;
         }
      }

      List behaviors = element.getBehavior();
      if (!behaviors.isEmpty()) {
         return true;
      }

      List collaborations = element.getRepresentedClassifierInv();
      if (!collaborations.isEmpty()) {
         return true;
      }

      // Check ownedElements to include operations
      for (Iterator i = ownedElements.iterator(); i.hasNext();) {
         Object owned = i.next();
         if (owned instanceof UClassifier) {
            if (hasContent((UClassifier) owned)) {
               return true;
            }
         } else if (owned instanceof UOperation) {
            if (hasOperationContent((UOperation) owned)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * An operation counts as having content when it has a behavior or is represented by a
    * collaboration.
    */
   private boolean hasOperationContent(UOperation element) {
      List behaviors = element.getBehavior();
      if (!behaviors.isEmpty()) {
         return true;
      }

      List collaborations = element.getRepresentedOperationInv();
      if (!collaborations.isEmpty()) {
         return true;
      }
      return false;
   }

   /**
    * Returns the type unchanged when it is one of the known diagram kinds, and null otherwise. A
    * null type gives null, which leaves the diagram node without a label so that it is not
    * inserted.
    */
   private String normalizeDiagramType(String type) {
      if (type != null &&
          (type.equals("UseCase Diagram") ||
           type.equals("Class Diagram") ||
           type.equals("Component Diagram") ||
           type.equals("Deployment Diagram") ||
           type.equals("StateChart Diagram") ||
           type.equals("Activity Diagram") ||
           type.equals("Sequence Diagram") ||
           type.equals("Collaboration Diagram") ||
           type.equals("MindMap") ||
           type.equals("CompositeStructure Diagram") ||
           type.equals("ER Diagram"))) {
         return type;
      }
      return null;
   }

   /**
    * Adds nodes for the right-side elements named by displayable items. An element that already
    * has a node is skipped, so an element named by several items is added once. Each added element
    * first gets any missing ancestors and then its displayable descendants.
    */
   private void addLinkedNodes() {
      for (int i = 0; i < items.size(); i++) {
         CompareItem item = (CompareItem) items.get(i);
         if (!isLinkDisplayable(item)) continue;

         UModelElement element = getLinkedElement(item);
         if (getNode(element) != null) continue;

         addParentChain(element);
         addChildNodes(element);
      }
   }

   private boolean isLinkDisplayable(CompareItem item) {
      // A RelatedItem counts only as an addition, meaning it has nothing on the left and a
      // displayable model element on the right.
      if (item instanceof RelatedItem) {
         // Only add addition
         if (item.getLeftObject() == null &&
             item.getRightObject() instanceof UModelElement) {
            if (isDisplayable((UModelElement) item.getRightObject())) {
               return true;
            }
         }
      } else if (item instanceof ElementLink) {
         UElementOwnership right = (UElementOwnership) item.getRightObject();
         if (right != null && isDisplayable(right.getOwnedElement())) {
            return true;
         }
      } else if (item instanceof SameNameElementLink) {
         // Only links between objects of different types
         if (!item.getLeftObject().getClass().equals(item.getRightObject().getClass()))
            return true;
      } else if (item instanceof ListCollector) {
         // ListCollector items hold a pair of diagrams. They count when the left diagram's owner
         // in the left root is not the same object as the left peer of the right diagram's owner
         // in the right root, that is, when the diagram seems to have a different owner on each
         // side.
         UDiagram leftRoot = (UDiagram) item.getLeftObject();
         UDiagram rightRoot = (UDiagram) item.getRightObject();
         if (getDiagramOwner(this.leftRoot, leftRoot)
            != findPeer(getDiagramOwner(this.rightRoot, rightRoot),
                        this.idToElement))
            return true;
      } return false;
   }

   /**
    * Temporarily points the current project's store at the given root so that SimpleUmlUtil
    * resolves the diagram within that root. The previous root is put back before returning. The
    * store is also handed to SimpleUmlUtil, which is left set afterwards.
    */
   private UModelElement getDiagramOwner(EntityRoot root, UDiagram element) {
      EntityStore store = AppContext.recentHistory.getCurrentProject().doc;
      EntityRoot tmp = store.getRoot();
      store.setRoot(root);
      SimpleUmlUtil.setEntityStore(store);
      SimpleDiagram diagram = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(
         element);
      UModelElement modelelement = diagram.getParent();
      store.setRoot(tmp);
      return modelelement;
   }

   /**
    * ElementLink items give the owned element of their right-side ownership. Other items give
    * their right object when it is a model element, and null otherwise.
    */
   private UModelElement getLinkedElement(CompareItem item) {
      if (item instanceof ElementLink) {
         UElementOwnership link = (UElementOwnership) item.getRightObject();
         return link.getOwnedElement();
      } else if (item.getRightObject() instanceof UModelElement) {
         return (UModelElement) item.getRightObject();
      } return null;
   }

   /**
    * Inserts the element and, when no parent node can be found, first inserts its ancestors
    * recursively. For example, for class C in package B in package A, where only A has a node, the
    * call adds B under A and then C under B. The element's extra is set before recursing, and the
    * parent search uses the peer-aware lookup.
    */
   private void addParentChain(UModelElement element) {
      UModelElement temp = element;
      ConflictTreeNode node = createNode(temp);
      if (node == null) {
         return;
      }
      // Set the item for the tree node
      PresentationRef holder = (PresentationRef) node.getUserObject();
      holder.setExtra(findLinkFor(element));

      if (findParentNode(temp, false) == null) {
         UModelElement grandparent = getParentElement(element);
         if (grandparent != null) {
            addParentChain(grandparent);
         } }

      // Insert the new node in the proper location
      String type = node.getLabel();
      ConflictTreeNode parentNode = findParentNode(temp, false);

      // If the chain still ends without a parent node, for example at a parent that createNode
      // rejects, the element is silently left out.
      if (type != null && parentNode != null) {
         insertNodeInto(node, parentNode, parentNode.typeCount(element, type));
         elementNodes.put(element, node);
      }
   }

   /**
    * Uses the namespace first. A diagram with no namespace falls back to its SimpleUml parent.
    * Default-schema packages and ER data-type models are skipped by recursing upward, so a class
    * in a default schema reports that schema's own parent.
    */
   private UModelElement getParentElement(UModelElement element) {
      UModelElement parent = element.getNamespace();
      if (parent == null) {
         SimpleUml uml = SimpleUmlUtil.getSimpleUml(element);
         if (element instanceof UDiagram) {
            return ((SimpleDiagram) uml).getParent();
         }
      }
      if (parent instanceof UPackage
         && SimplePackage.isDefaultSchema((UPackage) parent)
         || parent instanceof UModel
         && SimpleModel.isERDataTypeModel((UModel) parent)) {
         parent = getParentElement(parent);
      }

      return parent;
   }

   /**
    * Like addSubtree, but it does not add the element itself, because addParentChain already did.
    * Children use the direct-parent lookup, so each must come after its parent; the recursion
    * order ensures that.
    */
   private void addChildNodes(UModelElement element) {
      if (element instanceof UNamespace) {
         List children = ((UNamespace) element).getAllOwnedElements();
         for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);

            if (obj instanceof UModelElement) {
               if (isDisplayable((UModelElement) obj)) {
                  addDiagramNode((UModelElement) obj);
                  addChildNodes((UModelElement) obj);
               }
            }
         }
      }

      List diagrams = getDiagrams(element);
      for (Iterator j = diagrams.iterator(); j.hasNext();) {
         UDiagram diagram = (UDiagram) j.next();
         addDiagramNode(diagram);
      }
   }

   /**
    * The same steps as addNode, used for descendants added after a linked element. It is used for
    * any model element, not only for diagrams.
    */
   private void addDiagramNode(UModelElement element) {
      ConflictTreeNode node = createNode(element);
      if (node == null) {
         return;
      }
      PresentationRef holder = (PresentationRef) node.getUserObject();
      holder.setExtra(findLinkFor(element));

      String type = node.getLabel();
      ConflictTreeNode parentNode = findParentNode(element, true);

      if (type != null && parentNode != null) {
         insertNodeInto(node, parentNode, parentNode.typeCount(element, type));
         elementNodes.put(element, node);
      }
   }

   /**
    * Rolls item sets up the tree. Each displayed element gets the union of the items recorded on
    * itself and on all its descendants. For example, if class C in package P has item L, both P
    * and C map to {L}. Elements with no items in their subtree get no entry at all.
    */
   private Map buildRelatedLinks() {
      if (elementLinks == null) {
         elementLinks = buildElementLinks();
      }

      Map map = new HashMap();

      // getElements walks each element's whole subtree, so the cost grows with the nesting depth.
      Set displayedElements = elementNodes.keySet();
      for (Iterator i = displayedElements.iterator(); i.hasNext();) {
         UModelElement el = (UModelElement) i.next();

         List elements = getElements(el);
         for (Iterator j = elements.iterator(); j.hasNext();) {
            UModelElement element = (UModelElement) j.next();

            if (elementLinks.containsKey(element)) {
               Collection links = (Collection) elementLinks.get(element);
               if (!map.containsKey(el)) {
                  map.put(el, new HashSet());
               }
               ((Collection) map.get(el)).addAll(links);
            }
         }
      }
      return map;
   }

   /**
    * Records each item on the displayed elements it concerns. Packages and diagrams are recorded
    * directly, and package ownership links are recorded on the owned packages. Other objects are
    * first resolved to the package or diagram that holds them. One item can land on several
    * elements, and the per-element sets remove duplicates.
    */
   private Map buildElementLinks() {
      HashMap id2element = ElementUtil.buildIdMap(leftRoot);

      Map newelementLinks = new HashMap();
      for (int i = 0; i < items.size(); i++) {
         CompareItem item = (CompareItem) items.get(i);

         // Items that touch packages or diagrams are recorded on those nodes
         if (((item.getLeftObject() instanceof UPackage)
            || (item.getLeftObject() instanceof UDiagram)
            || (item.getRightObject() instanceof UPackage)
            || (item.getRightObject() instanceof UDiagram))) {
            if (elementNodes.containsKey(item.getLeftObject())) {
               recordLink(newelementLinks, item.getLeftObject(), item);
            }
            if (elementNodes.containsKey(item.getRightObject())) {
               recordLink(newelementLinks, item.getRightObject(), item);
            }
         }

         if (isPackageOwnership(item)) {
            UModelElement left
               = ((UElementOwnership) item.getLeftObject()).getOwnedElement();
            UModelElement right
               = ((UElementOwnership) item.getRightObject()).getOwnedElement();

            if (elementNodes.containsKey(left)) {
               recordLink(newelementLinks, left, item);
            }
            if (elementNodes.containsKey(right)) {
               recordLink(newelementLinks, right, item);
            }
         }

         // This step handles the left side. ElementLinks that do not involve a package reach this
         // point too, and are resolved from their ownership object.
         if (!(item.getLeftObject() instanceof UPackage)
            && !(item.getLeftObject() instanceof UDiagram)) {
            if (!isPackageOwnership(item)) {
               UModelElement element
                  = resolveElement(leftRoot, item.getLeftObject());
               if (elementNodes.containsKey(element)) {
                  recordLink(newelementLinks, element, item);
               }
            }

         }

         if (!(item.getRightObject() instanceof UPackage)
            && !(item.getRightObject() instanceof UDiagram)) {
            if (!isPackageOwnership(item)) {
               UModelElement element
                  = resolveElement(rightRoot, item.getRightObject());
               if (elementNodes.containsKey(element)) {
                  recordLink(newelementLinks, element, item);
               } else {
                  // A right-side element with no node of its own falls back to its left peer,
                  // found first by id and then through a SameNameElementLink pair.
                  Object peer = findPeer(element, id2element);
                  if (elementNodes.containsKey(peer)) {
                     recordLink(newelementLinks, peer, item);
                  }
               }
            }
         }
      }

      return newelementLinks;
   }

   private boolean isPackageOwnership(CompareItem item) {
      if (item instanceof ElementLink) {
         UModelElement left
            = ((UElementOwnership) item.getLeftObject()).getOwnedElement();
         UModelElement right
            = ((UElementOwnership) item.getRightObject()).getOwnedElement();
         if ((left instanceof UPackage) || (left instanceof UPackage
                                            && right instanceof UPackage)
            || (right instanceof UPackage)) {
            return true;
         }
      } return false;
   }

   /**
    * Maps a compared object to the container that displays it. Instances and comments map to the
    * diagram of their first presentation, presentations map to their diagram, and other elements
    * map to their owning package within the given root's list. An object of any other kind, or one
    * without a presentation, gives null.
    */
   private UModelElement resolveElement(EntityRoot root, Object element) {
      UModelElement parent = null;
      if (element instanceof UElement) {
         // Instances and comments resolve to the diagram of their first
         // presentation
         if (element instanceof UInstance
            || element instanceof UComment) {
            List presentationDiagramElements
               = ((UModelElement) element).getPresentations();
            if (presentationDiagramElements != null &&
                !presentationDiagramElements.isEmpty()) {
               IUPresentation diagramElement
                  = (IUPresentation)presentationDiagramElements.get(0);
               parent = diagramElement.getDiagram();
            }
         } else {
            parent = ElementUtil.findOwningPackageInList(
               (List) rootElements.get(root), (UElement) element);
         }
      } else if (element instanceof IUPresentation) {
         parent = ((IUPresentation) element).getDiagram();
      }

      // As in getParentElement, default schemas and ER data-type models are never used as targets,
      // so the search is repeated starting from that package.
      if (parent instanceof UPackage
         && SimplePackage.isDefaultSchema((UPackage) parent)
         || parent instanceof UModel
         && SimpleModel.isERDataTypeModel((UModel) parent)) {
         parent = resolveElement(root, parent);
      } return parent;
   }

   /**
    * The id lookup comes first; the SameNameElementLink pairs are only searched when the id has no match,
    * and the first pair containing the element wins.
    */
   private Object findPeer(UModelElement element, Map id2element) {
      // A null element or map gives null. A right element whose id also appears in the left root
      // gets that left element, which may be the same object.
      if (element == null || id2element == null) return null;

      if (id2element.get(element.getId()) != null) {
         return id2element.get(element.getId());
      }

      for (int i = 0; i < items.size(); i++) {
         CompareItem item = (CompareItem) items.get(i);
         if (item instanceof SameNameElementLink) {
            if (item.getLeftObject() == element) {
               return item.getRightObject();
            } else if (item.getRightObject() == element) {
               return item.getLeftObject();
            }
         }
      } return null;
   }

   /**
    * Null arguments are ignored, so an item whose side resolved to nothing is not recorded. Each
    * item is entered in both directions: in the given element map and in linkTargets.
    */
   private void recordLink(Map newElementLinks, Object element, CompareItem item) {
      if (newElementLinks == null || element == null || item == null) {
         return;
      }

      if (linkTargets == null) {
         linkTargets = new HashMap();
      }

      addToSet(newElementLinks, element, item);
      addToSet(linkTargets, item, element);
   }

   /**
    * Multimap helper that creates the HashSet on first use, so adding the same value twice under
    * one key keeps one copy.
    */
   private void addToSet(Map map, Object key, Object element) {
      if (!map.containsKey(key)) {
         map.put(key, new HashSet());
      }
      ((Collection) map.get(key)).add(element);
   }

   /**
    * Set once by populate during construction. It holds only elements that had items somewhere in
    * their subtree.
    */
   public Map getRelatedLinks() {
      return relatedLinks;
   }

   public Map getElementLinks() {
      return this.elementLinks;
   }

   /**
    * Returns the first item in list order that names the element directly, or through the owned
    * element of an ElementLink's ownership pair. The result becomes the node's extra. A null
    * result lets markNotConflict later mark the node as "NotConflictNode".
    */
   private CompareItem findLinkFor(UModelElement element) {
      for (int i = 0; i < items.size(); i++) {
         CompareItem item = (CompareItem) items.get(i);
         if (item instanceof RelatedItem ||
             item instanceof SameNameElementLink ||
             item instanceof ListCollector) {
            if (item.getLeftObject() == element ||
                item.getRightObject() == element) {
               return item;
            }
         } else if (item instanceof ElementLink) {
            UElementOwnership left
               = (UElementOwnership) item.getLeftObject();
            UElementOwnership right
               = (UElementOwnership) item.getRightObject();
            if (left.getOwnedElement() == element ||
                right.getOwnedElement() == element) {
               return item;
            }
         }
      } return null;
   }
}
