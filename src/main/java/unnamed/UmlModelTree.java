/*
 * Builds a Swing tree of the current UML model for display: each entity from an entity store
 * becomes a top-level node under the root, with the elements it relates to hung beneath it one or
 * two levels deep. Entities are first grouped by kind in a fixed order, then each is sent by its
 * runtime type to a builder that adds the children for that kind on top of the children common to
 * every model element. Each related object is wrapped by objectNode, which consults the current
 * project's document through AppContext. An object outside that document becomes an empty
 * placeholder node. refreshNodes rebuilds everything from that same document after clearing the
 * root.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.undo.StateEditable;

public class UmlModelTree extends BaseTreeModel {
    public UmlModelTree(TreeNode treeNode) {
        super(treeNode);
    }


    /**
     * Copies the store's iterator into a list, because the filters below walk the candidates
     * several times by index. New nodes are appended to the root without clearing it first, so
     * calling this twice without refreshNodes would add every entity a second time.
     */
    public void onEntityStoreEdit(final EntityStore store) {
        List allElements = new ArrayList();
        for (Iterator i = store.entityIterator(); i.hasNext(); ) {
            allElements.add(i.next());
        }
        addNodes(allElements);
    }


    /**
     * The edit records are not consulted; the whole tree is rebuilt. Clearing comes first so the
     * rebuild does not duplicate existing nodes, and reload(root) runs last so the rebuilt
     * children are what gets shown.
     */
    public void refreshNodes(final EditRecord[] editRecords) {
        ((ConflictTreeNode) root).removeAllChildren();
        onEntityStoreEdit(AppContext.recentHistory.getCurrentProject().doc);
        reload(root);
    }

    /**
     * Builds one node per candidate in candidate order. A candidate for which createNode yields
     * null, such as a relationship kind that relationshipNode does not handle, is skipped and gets
     * no root entry.
     */
    private void addNodes(List targetElements) {
        List<Object> base = collectCandidates(targetElements);
        if (base != null) {
            for (int i = 0; i < base.size(); i++) {
                ConflictTreeNode node = createNode(base.get(i));
                if (node != null) {
                    ((ConflictTreeNode) root).add(node);
                }
            }
        }
    }

    /**
     * Fixes the order of the root's children: diagrams, then plain model elements, then
     * relationships, links and transitions, then association and link ends, then ownerships.
     * Within each group, the store's iteration order is kept.
     */
    private List collectCandidates(final List targetElements) {
        List<Object> base = new ArrayList<Object>();
        base.addAll(filterDiagrams(targetElements));
        base.addAll(filterModelElements(targetElements));
        base.addAll(filterRelations(targetElements));
        base.addAll(filterLinkEnds(targetElements));
        base.addAll(filterOwnerships(targetElements));
        return base;
    }

    private List filterDiagrams(List targetElements) {
        List<Object> diagrams = new ArrayList<Object>();
        if (targetElements != null) {
            for (int i = 0; i < targetElements.size(); i++) {
                if (targetElements.get(i) instanceof UDiagram) {
                    diagrams.add(targetElements.get(i));
                }
            }
        }
        return diagrams;
    }

    /**
     * Model elements that the other filters pick up are excluded here, so each is grouped only
     * under its own kind. UFeature, UParameter and UExtensionPoint objects are dropped here too,
     * so they reach the tree only if another filter accepts them or when they appear as children
     * of other nodes.
     */
    private List filterModelElements(final List targetElements) {
        List<Object> me = new ArrayList<Object>();
        if (targetElements != null) {
            for (int i = 0; i < targetElements.size(); i++) {
                Object o = targetElements.get(i);
                if (o instanceof UModelElement &&
                    !(o instanceof UAssociationEnd) &&
                    !(o instanceof UDiagram) &&
                    !(o instanceof UExtensionPoint) &&
                    !(o instanceof UFeature) &&
                    !(o instanceof ULink) &&
                    !(o instanceof ULinkEnd) &&
                    !(o instanceof UParameter) &&
                    !(o instanceof URelationship) &&
                    !(o instanceof UTransition)) {

                    me.add(targetElements.get(i));
                }
            }
        }
        return me;
    }

    private List filterOwnerships(final List targetElements) {
        List<Object> oes = new ArrayList<Object>();
        if (targetElements != null) {
            for (int i = 0; i < targetElements.size(); i++) {
                if (targetElements.get(i) instanceof UElementOwnership) {
                    oes.add(targetElements.get(i));
                }
            }
        }
        return oes;
    }


    /**
     * Links and transitions are grouped together with relationships, which places them after all
     * plain model elements at the root.
     */
    private List filterRelations(final List targetElements) {
        List<Object> es = new ArrayList<Object>();
        if (targetElements != null) {
            for (int i = 0; i < targetElements.size(); i++) {
                if (targetElements.get(i) instanceof URelationship ||
                    targetElements.get(i) instanceof ULink ||
                    targetElements.get(i) instanceof UTransition) {
                    es.add(targetElements.get(i));
                }
            }
        }
        return es;
    }

    private List filterLinkEnds(final List targetElements) {
        List<Object> es = new ArrayList<Object>();
        if (targetElements != null) {
            for (int i = 0; i < targetElements.size(); i++) {
                if (targetElements.get(i) instanceof UAssociationEnd ||
                    targetElements.get(i) instanceof ULinkEnd) {
                    es.add(targetElements.get(i));
                }
            }
        }
        return es;
    }

    /**
     * The ownership test must come first: if an ownership were also a model element, testing
     * UModelElement first would send it to elementNode instead of ownershipNode. Any other object
     * yields null.
     */
    private ConflictTreeNode createNode(Object o) {
        ConflictTreeNode treeNode = null;
        if (o instanceof UElementOwnership) {
            treeNode = ownershipNode((UElementOwnership) o);
        } else if (o instanceof UModelElement) {
            treeNode = elementNode((UModelElement) o);
        }
        return treeNode;
    }

    /**
     * Produces a node with the namespace as its first child and the owned element as its second.
     * If objectNode returns null for the ownership, the addChild calls do nothing and null is
     * returned.
     */
    private ConflictTreeNode ownershipNode(UElementOwnership o) {
        if (o == null) {
            return null;
        }
        ConflictTreeNode node = objectNode(o);
        addChild(node, o.getNamespace());
        addChild(node, o.getOwnedElement());
        return node;
    }

    /**
     * Dispatches on the first matching type, so the order of the tests decides the builder when a
     * type satisfies more than one test. Only the final branch falls back to the common children
     * alone; generalizableNode and relationshipNode can return null for kinds they do not handle.
     */
    private ConflictTreeNode elementNode(UModelElement me) {
        ConflictTreeNode treeNode = null;
        if (me instanceof UAssociationEnd) {
            treeNode = associationEndNode((UAssociationEnd) me);
        } else if (me instanceof UDiagram) {
            treeNode = diagramNode((UDiagram) me);
        } else if (me instanceof UGeneralizableElement) {
            treeNode = generalizableNode((UGeneralizableElement) me);
        } else if (me instanceof UInstance) {
            treeNode = instanceNode((UInstance) me);
        } else if (me instanceof ULink) {
            treeNode = linkNode((ULink) me);
        } else if (me instanceof ULinkEnd) {
            treeNode = linkEndNode((ULinkEnd) me);
        } else if (me instanceof UMessage) {
            treeNode = messageNode((UMessage) me);
        } else if (me instanceof URelationship) {
            treeNode = relationshipNode((URelationship) me);
        } else if (me instanceof UStateVertex) {
            treeNode = stateVertexNode((UStateVertex) me);
        } else if (me instanceof UTransition) {
            treeNode = transitionNode((UTransition) me);
        } else {
            treeNode = baseElementNode(me);
        }

        return treeNode;
    }

    /**
     * Adds the children shared by all kinds in this order: namespace ownership, presentations,
     * client dependencies, then supplier dependencies. Every per-kind builder calls this first and
     * appends its own children afterwards. When the node is null, all the add helpers do nothing,
     * so callers need no extra check.
     */
    private ConflictTreeNode baseElementNode(UModelElement me) {
        if (me == null) {
            return null;
        }
        ConflictTreeNode node = objectNode(me);
        addNamespaceOwnership(node, me);
        addChildren(node, me.getPresentations());
        addChildren(node, me.getClientDependencys());
        addChildren(node, me.getSupplierDependencys());
        return node;
    }

    /**
     * For each owned-element ownership, nests the owned element beneath the ownership node rather
     * than directly under the classifier. Association ends, specializations and generalizations
     * come next. Role and use-case children are added only for those subtypes.
     */
    private ConflictTreeNode classifierNode(UClassifier c) {
        if (c == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(c);
        List list = c.getOwnedElementOwnerships();
        for (int i = 0; i < list.size(); i++) {
            addOwnershipChild(node, (UElementOwnership) list.get(i));
        }
        addChildren(node, c.getAssociationEnds());
        addChildren(node, c.getSpecializations());
        addChildren(node, c.getGeneralizations());
        addRoleChildren(c, node);
        addUseCaseChildren(c, node);

        return node;
    }

    /**
     * Adds extend and include relationships, both those where this use case is the base and those
     * where it is the addition or extension side. The order is extend-base, extend, include, then
     * addition.
     */
    private void addUseCaseChildren(UClassifier c, ConflictTreeNode node) {
        if (c instanceof UUseCase) {
            UUseCase uc = (UUseCase) c;
            addChildren(node, uc.getExtendBaseInv());
            addChildren(node, uc.getExtend());
            addChildren(node, uc.getInclude());
            addChildren(node, uc.getAdditionInvs());
        }

    }

    /**
     * Adds the messages this role sends, then the messages it receives.
     */
    private void addRoleChildren(UClassifier c, ConflictTreeNode node) {
        if (c instanceof UClassifierRole) {
            UClassifierRole role = (UClassifierRole) c;
            addChildren(node, role.getSenderInvs());
            addChildren(node, role.getReceiverInvs());
        }
    }

    /**
     * Both wrappers are created before the null checks. A null node or owner adds nothing, while a
     * null owned-element node still leaves the ownership node attached with no child.
     */
    private void addOwnershipChild(ConflictTreeNode node, UElementOwnership uElementOwnership) {
        ConflictTreeNode owner = objectNode(uElementOwnership);
        ConflictTreeNode ownedChild = objectNode(uElementOwnership.getOwnedElement());
        if (node != null && owner != null) {
            node.add(owner);
            if (ownedChild != null) {
                owner.add(ownedChild);
            }
        }

    }

    /**
     * A null list adds nothing. Each entry goes through addChild, so entries outside the document
     * become empty placeholders rather than being skipped.
     */
    private void addChildren(ConflictTreeNode node, List lst) {
        if (lst != null) {
            for (int i = 0; i < lst.size(); i++) {
                addChild(node, lst.get(i));
            }
        }
    }

    /**
     * Because objectNode returns a placeholder for null and for objects outside the document, a
     * null reference such as a missing transition target still adds an empty child. Only objects
     * that are in the document but are neither UElement nor IUPresentation are skipped.
     */
    private void addChild(ConflictTreeNode node, Object o) {
        if (node != null) {
            ConflictTreeNode child = objectNode(o);
            if (child != null) {
                node.add(child);
            }
        }
    }


    /**
     * Builds the chain element → ownership → namespace, so the owning namespace appears one level
     * below its ownership rather than directly under the element. Nothing is added if the element
     * has no namespace ownership.
     */
    private void addNamespaceOwnership(ConflictTreeNode node, UModelElement me) {
        if (me == null || node == null) {
            return;
        }
        UElementOwnership o = me.getNamespaceOwnership();
        if (o != null) {
            ConflictTreeNode ownershipNode = objectNode(o);
            ConflictTreeNode namespaceNode = objectNode(o.getNamespace());
            if (ownershipNode != null) {
                node.add(ownershipNode);
                if (namespaceNode != null) {
                    ownershipNode.add(namespaceNode);
                }
            }
        }
    }

    /**
     * Only the first classifier is shown. The marker string is compared explicitly because a
     * String is not StateEditable: without this check, it would reach objectNode and appear as an
     * empty placeholder child.
     */
    private ConflictTreeNode instanceNode(UInstance i) {
        if (i == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(i);
        List classifiers = i.getAllClassifiers();
        if (classifiers != null && !classifiers.isEmpty()) {
            Object o = classifiers.get(0);
            if (!"<<Unspecified>>".equals(o)) {
                addChild(node, classifiers.get(0));
            }
        }
        addChildren(node, i.getAllLinkEnds());
        return node;
    }

    private ConflictTreeNode packageNode(UPackage p) {
        if (p == null) {
            return null;
        }
        return baseElementNode(p);
    }

    /**
     * Children are added in order: sender, then receiver.
     */
    private ConflictTreeNode messageNode(UMessage m) {
        if (m == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(m);
        addChild(node, m.getSender());
        addChild(node, m.getReceiver());
        return node;
    }

    /**
     * Incoming transitions are added before outgoing ones.
     */
    private ConflictTreeNode stateVertexNode(UStateVertex v) {
        if (v == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(v);
        addChildren(node, v.getIncomings());
        addChildren(node, v.getOutgoings());
        return node;
    }

    /**
     * Source is added before target; a null source or target still yields a placeholder child.
     */
    private ConflictTreeNode transitionNode(UTransition t) {
        if (t == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(t);
        addChild(node, t.getSource());
        addChild(node, t.getTarget());
        return node;
    }

    /**
     * Returns null for a generalizable element that is neither a classifier nor a package, so
     * addNodes leaves it out of the tree.
     */
    private ConflictTreeNode generalizableNode(UGeneralizableElement ge) {
        ConflictTreeNode treeNode = null;
        if (ge instanceof UClassifier) {
            treeNode = classifierNode((UClassifier) ge);
        } else if (ge instanceof UPackage) {
            treeNode = packageNode((UPackage) ge);
        }
        return treeNode;
    }


    // Objects not contained in the current document get an empty placeholder node.
    private ConflictTreeNode objectNode(Object o) {
        // Example: an element held in the current document gets a node wrapping a PresentationRef.
        // A null argument, or an object from another store, fails isInDocument and gets a
        // ModelTreeNode built with null. An in-document object of any other type leaves node null.
        ConflictTreeNode node = null;
        if (isInDocument(o)) {
            if (o instanceof UElement) {
                UElement element = (UElement) o;
                PresentationRef eRef = new PresentationRef(element);
                node = new ModelTreeNode(eRef);
            } else if (o instanceof IUPresentation) {
                IUPresentation p = (IUPresentation) o;
                PresentationRef gRef = new PresentationRef(p);
                node = new ModelTreeNode(gRef);
            }
        } else {
            node = new ModelTreeNode(null);
        }
        if (node != null) {
            // Every node gets an empty label, including placeholders.
            node.setLabel("");
        }
        return node;
    }

    /**
     * Looks up the current project's document on every call, so membership reflects whichever
     * project is current at build time. Objects that are not StateEditable, including null, always
     * count as outside.
     */
    private boolean isInDocument(Object o) {
        EntityStore store = AppContext.recentHistory.getCurrentProject().doc;
        if (o instanceof StateEditable) {
            return store.containsEntity((StateEditable) o);
        }
        return false;
    }


    private ConflictTreeNode diagramNode(UDiagram d) {
        if (d == null) {
            return null;
        }
        return baseElementNode(d);
    }

    /**
     * Handles five relationship kinds, tested in order; any other relationship yields null and is
     * therefore absent from the root.
     */
    private ConflictTreeNode relationshipNode(URelationship r) {
        ConflictTreeNode treeNode = null;
        if (r instanceof UAssociation) {
            treeNode = associationNode((UAssociation) r);
        } else if (r instanceof UGeneralization) {
            treeNode = generalizationNode((UGeneralization) r);
        } else if (r instanceof UDependency) {
            treeNode = dependencyNode((UDependency) r);
        } else if (r instanceof UExtend) {
            treeNode = extendNode((UExtend) r);
        } else if (r instanceof UInclude) {
            treeNode = includeNode((UInclude) r);
        }
        return treeNode;
    }

    /**
     * Adds the addition side before the base.
     */
    private ConflictTreeNode includeNode(UInclude i) {
        if (i == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(i);
        addChild(node, i.getAddition());
        addChild(node, i.getBase());
        return node;
    }

    /**
     * Adds the base before the extension, the reverse of the order in includeNode.
     */
    private ConflictTreeNode extendNode(UExtend e) {
        if (e == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(e);
        addChild(node, e.getBase());
        addChild(node, e.getExtension());
        return node;
    }

    /**
     * Only the first supplier and the first client are shown, with the supplier first. Null or
     * empty lists add nothing here, unlike a null single reference, which would become a
     * placeholder.
     */
    private ConflictTreeNode dependencyNode(UDependency d) {
        if (d == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(d);
        if (d.getSupplier() != null && !d.getSupplier().isEmpty()) {
            addChild(node, d.getSupplier().get(0));
        }
        if (d.getClient() != null && !d.getClient().isEmpty()) {
            addChild(node, d.getClient().get(0));
        }
        return node;
    }

    /**
     * Adds the supertype before the subtype.
     */
    private ConflictTreeNode generalizationNode(UGeneralization g) {
        if (g == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(g);
        addChild(node, g.getSupertype());
        addChild(node, g.getSubtype());
        return node;
    }

    /**
     * Adds every connection, that is each association end, in list order.
     */
    private ConflictTreeNode associationNode(UAssociation a) {
        if (a == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(a);
        addChildren(node, a.getConnections());
        return node;
    }

    /**
     * Adds the owning association, then the end's type, then every qualifier.
     */
    private ConflictTreeNode associationEndNode(UAssociationEnd ae) {
        if (ae == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(ae);
        addChild(node, ae.getAssociation());
        addChild(node, ae.getType());
        addChildren(node, ae.getQualifiers());
        return node;
    }

    /**
     * Adds the owning link before the instance at this end.
     */
    private ConflictTreeNode linkEndNode(ULinkEnd le) {
        if (le == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(le);
        addChild(node, le.getLink());
        addChild(node, le.getInstance());
        return node;
    }

    /**
     * Adds every connection of the link, in list order.
     */
    private ConflictTreeNode linkNode(ULink l) {
        if (l == null) {
            return null;
        }
        ConflictTreeNode node = baseElementNode(l);
        addChildren(node, l.getConnections());

        return node;
    }

}
