/*
 * Static helpers that copy, prune, measure and label diagram presentations.
 * copyDiagramPresentations runs the copy path: withTopicDependencies widens the selection with
 * topic trees, clonePresentations clones the elements and relinks containment and topic references
 * by matching array positions, closeOverServers drops copies whose servers were not copied, and
 * relinkActivations reconnects activation chains among the clones. removeInvalidPresentations uses
 * the same closeOverServers pass with note handling turned on, to isolate presentations whose
 * model has left the entity store and whatever depends on them. The other methods filter or extend
 * presentation arrays, compute union bounds that account for folding and hyperlink icons, and
 * build visibility, stereotype and constraint text.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * All members are static and the only shared state is the reservedNames table, so no call depends
 * on an earlier one except through the presentations passed in.
 */
public class PresentationUtils {
    /**
     * Matched case-sensitively and in full by isReservedName; prefix matches there are handled
     * separately and ignore case.
     */
    private static final String[] reservedNames = {"create_description", "load-policy", "alias", "derive", "biz_flow_chart", "uuid", "jude.hyperlink"};
    
    /**
     * Clones every presentation, then repairs the references among the clones so that they point
     * at other clones rather than at originals. The result is index-aligned with orgPs: clonePs[i]
     * is the copy of orgPs[i], and every linking step below depends on that alignment.
     */
    public static IUPresentation[] clonePresentations(IUPresentation[] orgPs, boolean cloneModel) {
        // The array is typed UPresentation, so storing a clone of any other class throws
        // ArrayStoreException, which the catch below treats like a failed clone.
        IUPresentation[] clonePs = new UPresentation[orgPs.length];
        IExObservable elem = null;
        for (int i=0; i < orgPs.length; i++) {
            elem = orgPs[i];
            // A null original leaves a null slot at the same index, keeping the alignment that the
            // linking methods need.
            if (elem == null) {
                System.out.println("orgPs==null  " + i);
            } else {
                try {
                    // A RuntimeException from clone or from the array store is printed and
                    // skipped; the slot stays null and the rest of the copy goes on.
                    clonePs[i] = (IUPresentation)elem.clone();
                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        // Containment and topic links are rebuilt first, so the later resetPReference pass works
        // on clones that already have their structural links.
        linkClonedPresentations(orgPs, clonePs);

        // Every clone is given every original/clone pair, so n presentations give up to n times n
        // calls; for three elements each clone sees all three pairs, including its own. Pairs with
        // a null clone or null original are skipped.
        for (int i=0; i < clonePs.length; i++) {
            for (int j=0; j < clonePs.length; j++) {
                if (clonePs[i] != null && clonePs[j] != null &&
                    orgPs[j] != null) {
                    clonePs[i].resetPReference(
                        orgPs[j], clonePs[j]);
                }
            }
        }
        return clonePs;
    }
    
    /**
     * Dispatches each original to the linker for its kind, passing its index so the linker can
     * find its clone at the same position in clones.
     */
    private static void linkClonedPresentations(IUPresentation[] originals, IUPresentation[] clones) {
        // Positions in this list equal positions in clones, so originals.indexOf(x) turns any
        // original reference x into the index of its clone, or -1 when x was not part of the copy.
        List origList = new ArrayList(Arrays.asList(originals));
        for (int i = 0; i < origList.size(); i++) {
            // Each entry is cast to IJomtPresentation, and only the first matching branch runs, so
            // a presentation that implements several of these interfaces is linked as the earliest
            // one listed; a null entry matches no branch and is skipped.
            IJomtPresentation orig = (IJomtPresentation) origList.get(i);
            if (orig instanceof IPackagePresentation) {
                linkPackageSubs(clones, origList, i);
            } else if (orig instanceof IComponentPresentation) {
                linkComponentSubs(clones, origList, i);
            } else if (orig instanceof INodePresentation) {
                linkNodeSubs(clones, origList, i);
            } else if (orig instanceof INodeInstancePresentation) {
                linkNodeInstanceSubs(clones, origList, i);
            } else if (orig instanceof IComponentInstancePresentation) {
                linkComponentInstanceSubs(clones, origList, i);
            } else if (orig instanceof IMMTopicPresentation) {
                linkTopicRefs(clones, origList, i);
            } else if (orig instanceof IMMEdgePresentation) {
                linkEdgeParentTopic(clones, origList, i);
            } else if (orig instanceof IMMBoundaryPresentation) {
                linkBoundaryTopic(clones, origList, i);
            } else if (orig instanceof ICombinedFragmentPresentation) {
                linkCombinedFragmentSubs(clones, origList, i);
            } else if (orig instanceof IClassifierPresentation) {
                linkClassifierSubs(clones, origList, i);
            }
        }
    }

    /**
     * Unlike the other container linkers it only adds sub elements to the cloned fragment, without
     * setting the container of each cloned sub, and it tolerates a null clone on either side.
     */
    private static void linkCombinedFragmentSubs(IUPresentation[] clones, List originals, int i) {
        ICombinedFragmentPresentation origParent = (ICombinedFragmentPresentation) originals.get(i);
        ICombinedFragmentPresentation cloneParent = (ICombinedFragmentPresentation) clones[i];
        List origSubs = origParent.getAllSubElements();
        for (int j = 0; j < origSubs.size(); j++) {
            // A sub element that was not copied gives -1 and is left out, so the cloned fragment
            // only holds copies that exist in clones.
            int index = originals.indexOf(origSubs.get(j));
            if ((index != -1) && (index <= clones.length-1)) {
                IJomtPresentation cloneSub = (IJomtPresentation) clones[index];
                if ((cloneSub != null) && (cloneParent != null)) {
                    cloneParent.addSubElement(cloneSub);
                }
            }
        }
    }

    /**
     * Reads the topic reference from the boundary stored in clones, finds that topic's position
     * among the originals and points the boundary at the clone there; a topic outside the copied
     * set leaves the boundary with no topic.
     */
    private static void linkBoundaryTopic(IUPresentation[] clones, List originals, int origIndex) {
        IMMBoundaryPresentation origBoundary = (IMMBoundaryPresentation) clones[origIndex];
        int refIndex = originals.indexOf(origBoundary.getTopic());
        if (refIndex >= 0 && refIndex < clones.length) {
            origBoundary.setTopic((IMMTopicPresentation) clones[refIndex]);
        } else {
            origBoundary.setTopic(null);
        }
    }

    /**
     * Resolves the parent, edge, boundary and children of the topic stored in clones through their
     * positions in originals, so each reference ends on a clone; parent and edge become null when
     * their target was not copied.
     */
    private static void linkTopicRefs(IUPresentation[] clones, List originals, int origIndex) {
        IMMTopicPresentation origTopic = (IMMTopicPresentation) clones[origIndex];

        int parentIndex = originals.indexOf(origTopic.getParent());
        if (parentIndex >= 0 && parentIndex < clones.length) {
            origTopic.setParent((IMMTopicPresentation) clones[parentIndex]);
        } else {
            origTopic.setParent(null);
        }

        int edgeIndex = originals.indexOf(origTopic.getEdge());
        if (edgeIndex >= 0 && edgeIndex < clones.length) {
            origTopic.setEdge((IMMEdgePresentation) clones[edgeIndex]);
        } else {
            origTopic.setEdge(null);
        }

        // The boundary is only rewritten when one is set; a boundary that was not copied is
        // cleared.
        if (origTopic.getBoundary() != null) {
            int boundaryIndex = originals.indexOf(origTopic.getBoundary());
            if (boundaryIndex >= 0 && boundaryIndex < clones.length) {
                origTopic.setBoundary((IMMBoundaryPresentation) clones[boundaryIndex]);
            } else {
                origTopic.setBoundary(null);
            }
        }

        // Children are rebuilt in their original order, keeping only those that were copied; a
        // topic whose children were all left out gets an empty list.
        List clonedKids = new ArrayList();
        for (IMMTopicPresentation origKid : (List<IMMTopicPresentation>)origTopic.getChildren()) {
            int kidIndex = originals.indexOf(origKid);
            if (kidIndex >= 0 && kidIndex < clones.length) {
                clonedKids.add(clones[kidIndex]);
            }
        }
        origTopic.setChildren(clonedKids);
    }

    /**
     * Points the edge stored in clones at the clone of its parent topic, or at null when the
     * parent was not copied.
     */
    private static void linkEdgeParentTopic(IUPresentation[] clones, List originals, int origIndex) {
        IMMEdgePresentation origEdge = (IMMEdgePresentation) clones[origIndex];

        int refIndex = originals.indexOf(origEdge.getParentTopic());
        if (refIndex >= 0 && refIndex < clones.length) {
            // The style map is copied before setParentTopic and applied again after it, so the
            // edge keeps the styles it had before the parent changed; without a style map the
            // parent is simply set.
            if(origEdge.getStyleMap() != null) {
                HashMap tmpMap = new HashMap(origEdge.getStyleMap());
                origEdge.setParentTopic((IMMTopicPresentation) clones[refIndex]);
                origEdge.setStyles(tmpMap);
            }
            else {
                origEdge.setParentTopic((IMMTopicPresentation) clones[refIndex]);
            }
        } else {
            origEdge.setParentTopic(null);
        }
    }

    /**
     * Sets the clone parent as container of each copied sub element and adds the sub to it; the
     * node, node instance, component, package and classifier linkers below follow the same
     * pattern.
     */
    private static void linkComponentInstanceSubs(IUPresentation[] clones, List originals, int i) {
        IComponentInstancePresentation origParent = (IComponentInstancePresentation) originals.get(i);
        IComponentInstancePresentation cloneParent = (IComponentInstancePresentation) clones[i];
        List origSubs = origParent.getAllSubElements();
        for (int j = 0; j < origSubs.size(); j++) {
            int index = originals.indexOf(origSubs.get(j));
            if ((index != -1) && (index <= clones.length-1)) {
                IJomtPresentation cloneSub = (IJomtPresentation) clones[index];
                cloneSub.setContainer(cloneParent);
                cloneParent.addSubElement(cloneSub);
            }
        }
    }

    /**
     * Same container relinking as the component instance case, for node instances.
     */
    private static void linkNodeInstanceSubs(IUPresentation[] clones, List originals, int i) {
        INodeInstancePresentation origParent = (INodeInstancePresentation) originals.get(i);
        INodeInstancePresentation cloneParent = (INodeInstancePresentation) clones[i];
        List origSubs = origParent.getAllSubElements();
        for (int j = 0; j < origSubs.size(); j++) {
            int index = originals.indexOf(origSubs.get(j));
            if ((index != -1) && (index <= clones.length-1)) {
                IJomtPresentation cloneSub = (IJomtPresentation) clones[index];
                cloneSub.setContainer(cloneParent);
                cloneParent.addSubElement(cloneSub);
            }
        }
    }

    /**
     * Same container relinking, for nodes.
     */
    private static void linkNodeSubs(IUPresentation[] clones, List originals, int i) {
        INodePresentation origParent = (INodePresentation) originals.get(i);
        INodePresentation cloneParent = (INodePresentation) clones[i];
        List origSubs = origParent.getAllSubElements();
        for (int j = 0; j < origSubs.size(); j++) {
            int index = originals.indexOf(origSubs.get(j));
            if ((index != -1) && (index <= clones.length-1)) {
                IJomtPresentation cloneSub = (IJomtPresentation) clones[index];
                cloneSub.setContainer(cloneParent);
                cloneParent.addSubElement(cloneSub);
            }
        }
    }

    /**
     * Same container relinking, for components.
     */
    private static void linkComponentSubs(IUPresentation[] clones, List originals, int i) {
        IComponentPresentation origParent = (IComponentPresentation) originals.get(i);
        IComponentPresentation cloneParent = (IComponentPresentation) clones[i];
        List origSubs = origParent.getAllSubElements();
        for (int j = 0; j < origSubs.size(); j++) {
            int index = originals.indexOf(origSubs.get(j));
            if ((index != -1) && (index <= clones.length-1)) {
                IJomtPresentation cloneSub = (IJomtPresentation) clones[index];
                cloneSub.setContainer(cloneParent);
                cloneParent.addSubElement(cloneSub);
            }
        }
    }

    /**
     * Same container relinking for packages, and for subsystems also sorts each copied sub into
     * the specification or realization part of the clone.
     */
    private static void linkPackageSubs(IUPresentation[] clones, List originals, int i) {
        IPackagePresentation origParent = (IPackagePresentation) originals.get(i);
        IPackagePresentation cloneParent = (IPackagePresentation) clones[i];
        List origSubs = origParent.getAllSubElements();
        for (int j = 0; j < origSubs.size(); j++) {
            int index = originals.indexOf(origSubs.get(j));
            if ((index != -1) && (index <= clones.length-1)) {
                IJomtPresentation cloneSub = (IJomtPresentation) clones[index];
                cloneSub.setContainer(cloneParent);
                cloneParent.addSubElement(cloneSub);
                // The part is chosen by the original subsystem: a sub listed among its
                // specification elements goes to the clone's specification, and any other copied
                // sub goes to its realization.
                if (origParent instanceof ISubsystemPresentation) {
                    ISubsystemPresentation origSubsystem = (ISubsystemPresentation) origParent;
                    ISubsystemPresentation cloneSubsystem = (ISubsystemPresentation) cloneParent;
                    if (origSubsystem.getAllSpecificationElements().
                        contains(origSubs.get(j))) {
                        cloneSubsystem.addSpecificationElement(cloneSub);
                    } else {
                        cloneSubsystem.addRealizationElement(cloneSub);
                    }
                }
            }
        }
    }

    /**
     * Same container relinking, for classifiers; it is reached only when no earlier branch in
     * linkClonedPresentations matched.
     */
    private static void linkClassifierSubs(IUPresentation[] clones, List originals, int i) {
        IClassifierPresentation origParent = (IClassifierPresentation) originals.get(i);
        IClassifierPresentation cloneParent = (IClassifierPresentation) clones[i];
        List origSubs = origParent.getAllSubElements();
        for (int j = 0; j < origSubs.size(); j++) {
            int index = originals.indexOf(origSubs.get(j));
            if ((index != -1) && (index <= clones.length-1)) {
                IJomtPresentation cloneSub = (IJomtPresentation) clones[index];
                cloneSub.setContainer(cloneParent);
                cloneParent.addSubElement(cloneSub);
            }
        }
    }

    /**
     * Copies left-activation links and activation/termination links from the originals onto the
     * clones, using matching positions in the two lists. A left activation that was not copied is
     * skipped over: the walk follows first left activations until it finds one that was copied.
     */
    public static void relinkActivations(List origList, List clonedList) {
        for (int i = 0; i < origList.size(); i++) {
            IUPresentation origEl = (IUPresentation) origList.get(i);
            if (origEl instanceof IActivationPresentation) {
                IActivationPresentation clonedEl = (IActivationPresentation) clonedList.get(i);

                IActivationPresentation origWalkerEl = (IActivationPresentation) origEl;
                IActivationPresentation origMaster = null;
                boolean done = false;
                // Example: A's first left activation B was not copied but B's first left
                // activation C was, so the loop steps to B, finds C in origList and stops; the
                // clone of A is then linked to the clone of C. If the chain runs out first,
                // origMaster is null and no left link is made.
                while (!done) {
                    List origLeftActivations = origWalkerEl.getAllLeftActivation();
                    if (origLeftActivations.size() > 0) {
                        origMaster = (IActivationPresentation) origLeftActivations.get(0);
                        // Only the first left activation is followed at each step; any others are
                        // ignored.
                        if (origList.contains(origMaster)) {
                            done = true;
                        } else {
                            origWalkerEl = origMaster;
                        }
                    } else {
                        origMaster = null;
                        done = true;
                    }
                }

                // The link is set from both sides, left on the clone and right on its new master,
                // so either end can find the other.
                if (origMaster != null) {
                    IActivationPresentation clonedMaster = (IActivationPresentation) clonedList.get(origList.indexOf(origMaster));
                    clonedEl.addLeftActivation(clonedMaster);
                    clonedMaster.addRightActivation(clonedEl);
                }
                // The termination is read from the last activation the walk reached, which is
                // origEl itself when its first left activation was copied or absent, and an
                // ancestor in the chain otherwise; it is relinked only when that termination was
                // copied too.
                ITerminationPresentation orig_tp = origWalkerEl.getRelatedTp();
                if (orig_tp != null && origList.contains(orig_tp)) {
                    ITerminationPresentation cloned_tp =
                        (ITerminationPresentation) clonedList.get(origList.indexOf(orig_tp));
                    clonedEl.setRelatedTp(cloned_tp);
                    cloned_tp.setRelatedAp(clonedEl);
                }
            }
        }
        // Once links are restored, the clones are repositioned so each left activation touches the
        // activation that follows it.
        alignActivations(clonedList);
    }

    /**
     * For each activation with a left activation, moves the first one horizontally so that its
     * right edge lands on this activation's left edge. Example: this activation at x 100 and the
     * left one ending at 90 give a move of 10 to the right; an overlap gives a negative move to
     * the left.
     */
    public static void alignActivations(List list) {
        for (int i = 0; i < list.size(); i++) {
            IUPresentation el = (IUPresentation) list.get(i);
            if (el instanceof IActivationPresentation) {
                IActivationPresentation curEl = (IActivationPresentation) el;
                List aps = curEl.getAllLeftActivation();
                if (aps.size() > 0) {
                    // move the left activation so that its right edge meets this activation
                    IActivationPresentation parentAp = (IActivationPresentation) aps.get(0);
                    double apDx = curEl.getLocation().x - parentAp.getMaxX();
                    Vec2d dv = new Vec2d(apDx, 0.0);
                    parentAp.move(dv);
                }
            }
        }
    }

    /**
     * Runs the whole copy path: the input is widened with topic trees, cloned, pruned of copies
     * whose servers were not copied, cut loose from any diagram and relinked for activations. The
     * returned array holds only the copies that survived pruning. cloneModel is passed on to
     * clonePresentations.
     */
    public static IUPresentation[] copyDiagramPresentations(IUPresentation[] orgPs, boolean cloneModel) {
        // Widening first lets topic edges, boundaries and descendants be cloned with their topics,
        // so linkTopicRefs can resolve them instead of clearing them.
        orgPs = withTopicDependencies(orgPs);

        // Arrays.asList gives a fixed-size view; closeOverServers builds its own lists, so the
        // view is not changed.
        List clonedList = Arrays.asList(clonePresentations(orgPs, cloneModel));
        // With false, pruning isolates copies but does not touch note annotations on the model.
        List copiedList = closeOverServers(clonedList, false);

        // Only the copies that survived pruning lose their diagram.
        for (int i = 0; i < copiedList.size(); i++) {
            ((IUPresentation) copiedList.get(i)).setDiagram(null);
        }

        // relinking needs the full clone list, whose indices match the originals
        relinkActivations(Arrays.asList(orgPs), clonedList);
        return (IUPresentation[]) copiedList.toArray(new UPresentation[copiedList.size()]);
    }
    
    /**
     * Returns the input presentations with duplicates removed and their first order kept, followed
     * by any edges, boundaries and descendant topics of the topics among them that were not
     * already present.
     */
    public static IUPresentation[] withTopicDependencies(IUPresentation[] ps) {
        Set ts = new HashSet();
        ts.addAll(Arrays.asList(ps));
        for (int i=0; i < ps.length; i++) {
            if (ps[i] instanceof IMMTopicPresentation) {
                ts.addAll(collectTopicTree((IMMTopicPresentation) ps[i], new HashSet()));
            }
        }
        
        // The extra elements come from a HashSet, so their order among themselves is not fixed;
        // only the input part keeps its order.
        List presentations = new ArrayList();
        for (int i=0; i < ps.length; i++) {
            if (!presentations.contains(ps[i])) {
                presentations.add(ps[i]);
            }
        }
        for (Iterator t=ts.iterator(); t.hasNext(); ) {
            IUPresentation p = (IUPresentation) t.next();
            if (!presentations.contains(p)) {
                presentations.add(p);
            }
        }
        return (IUPresentation[]) presentations.toArray(new IUPresentation[0]);
    }

    /**
     * Adds the topic, its edge and boundary when set, then recurses into each child depth first,
     * all into the same set, which is also returned so callers can pass a fresh set and take the
     * result directly.
     */
    public static Collection collectTopicTree(IMMTopicPresentation topic, Set allTopics) {
        allTopics.add(topic);
        if (topic.getEdge() != null) {
            allTopics.add(topic.getEdge());
        }
        if (topic.getBoundary() != null) {
            allTopics.add(topic.getBoundary());
        }
        for (IMMTopicPresentation subTopic : (List<IMMTopicPresentation>)topic.getChildren()) {
            collectTopicTree(subTopic, allTopics);
        }
        return allTopics;
    }

    /**
     * Keeps the presentations whose servers all came along and then prunes the rest until nothing
     * more drops out. With removeServerNotes true the pruning also edits note annotations on the
     * model and isolates presentations cut off from their servers.
     */
    public static List closeOverServers(List presentations, boolean removeServerNotes) {
        List baseList = new ArrayList(0);
        Object[] orgList = presentations.toArray();

        for (int i = 0; i < orgList.length; i++) {
            Object pres = orgList[i];
        
            // Anything that is not a UPresentation is dropped here and never reaches the pruning.
            if (pres instanceof UPresentation) {
                List serverPresentations = ((UPresentation) pres).getServers();
                boolean addFlg = true;
                for (Iterator j=serverPresentations.iterator(); j.hasNext(); ) {
                    Object serverPresentation = j.next();
                    if (serverPresentation == null) {
                        continue;
                    }
                    // Servers are checked against the whole input list, not against baseList, so
                    // this first pass does not cascade; the loop below handles chains.
                    if (!presentations.contains(serverPresentation)) {
                        addFlg = false;
                    }
                }
                if (addFlg) {
                    baseList.add(orgList[i]);
                }
            }
        }

        List returnList = baseList;
        // prune until the list no longer shrinks
        int returnListSize = 0;
        // returnListSize starts at 0, so pruning runs at least once unless baseList is empty.
        // Example: sizes 10, then 8, then 7, then 7 stop the loop at the first pass that removes
        // nothing.
        while (returnList.size() != returnListSize) {
            returnListSize = returnList.size();
            returnList = pruneDependents(returnList, removeServerNotes);
        }
        return returnList;
    }

    /**
     * Runs one pruning pass over presentations and returns a new list without the presentations
     * that lost a server, the clients whose servers were dropped, and orphaned relation-like
     * elements; the list passed in is not changed. Removed presentations are isolated along the
     * way.
     */
    public static List pruneDependents(List presentations, boolean removeServerNotes) {
        List isolationPresentations = new ArrayList(0);
        // elmList is the working result; checks below look at it rather than at presentations, so
        // removals made earlier in this pass affect later checks.
        List elmList = new ArrayList(presentations);
        for (int i = 0; i < presentations.size(); i++) {
            IUPresentation pres = (IUPresentation) presentations.get(i);
            // First phase: each client of pres that is not in the working list is detached from
            // pres, with note annotations and isolation handled when removeServerNotes is set.
            if ((pres.hasClient())) {
                ListIterator clients = pres.getClients().listIterator();
                List clientsToRemove = new ArrayList();
                while (clients.hasNext()) {
                    IUPresentation client = (IUPresentation) clients.next();
                    if ((client != null) && (!elmList.contains(client))) {
                        clientsToRemove.add(client);
                    }
                }

                for (int j = 0; j < clientsToRemove.size(); j++) {
                    IUPresentation client = (IUPresentation) clientsToRemove.get(j);
                    // For a note anchor, the model link is removed too: when the server's model is
                    // a comment, an anchor pointing at pres removes the note from the server's
                    // annotations and one pointing elsewhere removes its target from the comment's
                    // annotated elements; a server with any other model gets the note removed from
                    // its annotations.
                    if(removeServerNotes && client instanceof INoteAnchorPresentation) {
                        UModelElement serverModel = pres.getModel();
                        if(serverModel instanceof UComment) {
                            IUPresentation targetPre = ((INoteAnchorPresentation) client).getTargetPresentation();
                            if(targetPre != null){
                                if(targetPre == pres) {
                                    removeNoteAnnotation(client, serverModel);
                                } else {
                                    removeTargetAnnotation(client, serverModel);
                                }
                            }
                        } else {
                                removeNoteAnnotation(client, serverModel);
                        }
                    } 
                    // The client is detached from pres even when removeServerNotes is false.
                    client.removeServer(pres);
                    // With note handling on, ports and binary relations other than note anchors
                    // are not isolated at once but kept for a later pass, after the server checks
                    // below; every other client is isolated here.
                    if(removeServerNotes) {
                        if(shouldIsolate(client)) {
                            client.isolate();
                         }
                        else {
                            isolationPresentations.add(client);
                        }
                    }
                    if (elmList.contains(client)) {
                        elmList.remove(client);
                    }
                }
            }
            // A generalization group with no clients left has nothing to group and is dropped from
            // the result without being isolated here.
            if(pres instanceof IGeneralizationGroupPresentation && ! pres.hasClient()) {
                elmList.remove(pres);
            }
        }
    
        // Remove presentations with any servers missing from list.
        for (int i = 0; i < presentations.size(); i++) {
            IUPresentation pres = (IUPresentation) presentations.get(i);
            // Second phase: a presentation with a non-null server missing from the working list is
            // removed and isolated. Because elmList shrinks while this loop runs, a removal can
            // make a later entry lose its server in the same pass but an earlier entry only on the
            // next pass, which is why closeOverServers repeats until the size settles.
            if (pres.hasServer()) {
                ListIterator servers = pres.getServers().listIterator();
                List serversToRemove = new ArrayList();
                while (servers.hasNext()) {
                    IUPresentation server = (IUPresentation) servers.next();
                    if ((server != null) && (!elmList.contains(server))) {
                        elmList.remove(pres);
                        serversToRemove.add(server);
                    }
                }
                if (serversToRemove.size() > 0) {
                    // Before a note anchor is isolated with note handling on, the note's comment
                    // is removed from the annotations of the anchor's target model.
                    if(removeServerNotes && pres instanceof INoteAnchorPresentation) {
                        IUPresentation targetPre = ((INoteAnchorPresentation) pres).getTargetPresentation();
                        UModelElement targetModel = targetPre.getModel();
                        UComment modelComment = (UComment)((INoteAnchorPresentation)pres).getNotePresentation().getModel();
                        SimpleModelElement smel = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(targetModel);
                        smel.removeAnnotatedElementInv(modelComment);
                    }
                    pres.isolate();
                }
            }
        }
        // Deferred clients from the first phase are isolated only now, after the server checks
        // have used their links.
        for (Iterator i = isolationPresentations.iterator();i.hasNext();) {
             JomtPresentation isolationPresentation = (JomtPresentation) i.next();
             isolationPresentation.isolate();
        }
        // A binary relation that lost either end is isolated and dropped, even if it still has
        // servers.
        for (int i = 0; i < presentations.size(); i++) {
            IUPresentation pres = (IUPresentation) presentations.get(i);
            if (pres instanceof IBinaryRelationPresentation) {
                IBinaryRelationPresentation relPres = (IBinaryRelationPresentation) pres;
                if (relPres.getSourcePresentation() == null ||
                    relPres.getTargetPresentation() == null) {
                    pres.isolate();
                    elmList.remove(pres);
                }
            }
        }
        // isolate activations that have no clients left
        for (int i = 0; i < presentations.size(); i++) {
            IUPresentation pres = (IUPresentation) presentations.get(i);
            if (pres instanceof IActivationPresentation &&
                (pres.getClients() == null || pres.getClients().isEmpty())) {
                pres.isolate();
                elmList.remove(pres);
            }
        }
        // isolate association classes that are left without an association class anchor
        for (int i = 0; i < presentations.size(); i++) {
            IUPresentation pres = (IUPresentation) presentations.get(i);
            if (pres instanceof IAssociationClassPresentation) {
                // The client iterator is passed on as is; hasNext does not advance it, so
                // hasNoAssociationAnchor still sees the first client.
                ListIterator iter = pres.getClients().listIterator();
                if (iter == null || !iter.hasNext()) {
                    pres.isolate();
                    elmList.remove(pres);
                } else {
                    boolean needToRemove = hasNoAssociationAnchor(iter);
                    if (needToRemove) {
                        pres.isolate();
                        elmList.remove(pres);
                    }
                }
            }
        }
        // The returned list is the working copy, so presentations removed in any phase are absent
        // from it.
        return elmList;
    }

    /**
     * Returns false only for ports and binary relations that are not note anchors; pruneDependents
     * defers those instead of isolating them at once.
     */
    private static boolean shouldIsolate(IUPresentation client) {
        if ((client instanceof IPortPresentation || client instanceof BinaryRelationPresentation) && 
            !(client instanceof NoteAnchorPresentation)) {
            return false;
        }
        return true;
    }
    
    /**
     * Consumes the iterator from its current position and returns false as soon as an association
     * class anchor appears; an iterator with nothing left gives true.
     */
    private static boolean hasNoAssociationAnchor(ListIterator iter) {
        while (iter.hasNext()) {
            Object client = iter.next();
            if (client instanceof IAssociationClassAnchorPresentation) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the anchor's target model from the annotated elements of the comment behind
     * serverModel, which must map to a SimpleComment for the cast to succeed.
     */
    private static void removeTargetAnnotation(IUPresentation chainBreakerNote, UModelElement serverModel) {
        IUPresentation targetPre = ((INoteAnchorPresentation) chainBreakerNote).getTargetPresentation();
        UModelElement targetModel = targetPre.getModel();

        SimpleComment smCom = (SimpleComment) SimpleUmlUtil.getSimpleUml(serverModel);
        smCom.removeAnnotatedElement(targetModel);
    }
    
    /**
     * Removes the anchor's note comment from the inverse annotation list of serverModel; an anchor
     * without a note presentation is left alone.
     */
    private static void removeNoteAnnotation(IUPresentation chainBreakerNote, UModelElement serverModel) {
        IUPresentation notePre = ((INoteAnchorPresentation) chainBreakerNote).getNotePresentation();
        if(notePre != null) {
            UComment modelComment = (UComment) notePre.getModel();
            SimpleModelElement smel = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(serverModel);
            smel.removeAnnotatedElementInv(modelComment);
        }
    }

     /**
      * Takes every IUPresentation that the container's iterator yields, in iteration order, and
      * skips anything else.
      */
     public static IUPresentation[] collectPresentations(PresentationContainer tartget) {
    	List presList = new ArrayList();
    	for (Iterator i = tartget.iterator(); i.hasNext(); ) {
    		Object elem = i.next();
        	if (elem instanceof IUPresentation) {
        		presList.add((IUPresentation) elem);
        	}
    	}
        return (IUPresentation[])presList.toArray(new UPresentation[presList.size()]);
    }

    /**
     * Isolates every presentation whose model is missing from context or that reports itself
     * invalid, plus everything that depends on it through servers, then notifies the diagram once
     * if anything was removed.
     */
    public static void removeInvalidPresentations(PresentationContainer diagram, EntityStore context) {
        IUPresentation presentations[] = collectPresentations(diagram);
    
        List originalPresentations = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            IUPresentation current = presentations[i];
            // A presentation with a null model is not caught by the store check and is collected
            // only when isValid is false.
            if (((current.getModel() != null &&
                !context.containsEntity(current.getModel())) ||
                (!current.isValid())) &&
                (!originalPresentations.contains(current))) {
                originalPresentations.add(current);
            }
        }
        // With nothing invalid the diagram is left untouched and no events are sent.
        if (originalPresentations.size() == 0) {
            return;
        }
        // The diagram is read again here and twice more below; the last read comes after
        // closeOverServers, which may already have isolated some presentations, so the set removed
        // is measured against the diagram as it then stands.
        List validPresentations = new ArrayList(Arrays.asList(collectPresentations(diagram)));
        validPresentations.removeAll(originalPresentations);
    
        // With true, pruning also removes note annotations that point across the removed
        // presentations.
        List remainingPresentations = closeOverServers(validPresentations, true);
        // Whatever is on the diagram but not kept by pruning, including the invalid ones, is
        // isolated below.
        List presentationsToRemove = new ArrayList(Arrays.asList(collectPresentations(diagram)));
        presentationsToRemove.removeAll(remainingPresentations);
    
        //Remove from Diagram
        for (int i = 0; i < presentationsToRemove.size(); i++) {
            IUPresentation current = (IUPresentation) presentationsToRemove.get(i);
            current.isolate();
        }

        // The property change is fired with false as the new value after the diagram is changed,
        // followed by notifyObservers.
        if(0 < presentationsToRemove.size()) {
    		diagram.firePropertyChange("isEntity", !diagram.isEntity(), false);
    		diagram.notifyObservers();	
        }
    }

    public static int countPresentations(UDiagram diagram) {
        return CollectionUtils.minDepth((Collection) diagram.getPresentations());
    }

    /**
     * Returns the same array when nothing dangles, otherwise a new array without the association
     * paths and association classes that findDanglingPaths reports. List.remove drops only the
     * first occurrence of each, so a duplicate in the input keeps later copies.
     */
    public static IUPresentation[] excludeDanglingPaths(IUPresentation[] originalPresentations) {
        IUPresentation[] updatedPresentations = null;
        List<IUPresentation> toRemove = findDanglingPaths(originalPresentations);
        if (toRemove.size() > 0) {
            List validPresentations = new ArrayList(Arrays.asList(originalPresentations));
            for (int i=0; i < toRemove.size(); i++) {
                validPresentations.remove(toRemove.get(i));
            }
            updatedPresentations = (IUPresentation[])validPresentations.toArray(new IUPresentation[0]);
        }
        else {
            updatedPresentations = originalPresentations;
        }
        return updatedPresentations;
    }
    
    /**
     * Reports association paths whose source or target is missing from the array, and association
     * classes none of whose anchors lead to a path with both ends in the array.
     */
    private static List findDanglingPaths(IUPresentation[] originalPresentations) {
        List originalList = Arrays.asList(originalPresentations);
        List toRemove = new ArrayList();
        for (int i = 0; i < originalList.size(); i++) {
            if (originalPresentations[i] instanceof IAssociationPathPresentation) {
                IAssociationPathPresentation associationPathPresentation =
                    (IAssociationPathPresentation) originalPresentations[i];
                IUPresentation sourcePresentation = associationPathPresentation.getSourcePresentation();
                IUPresentation targetPresentation = associationPathPresentation.getTargetPresentation();
                // A null end and an end outside the array are treated the same way.
                if ((sourcePresentation == null || targetPresentation == null) ||
                     (!originalList.contains(sourcePresentation) || !originalList.contains(targetPresentation))) {
                         if (!toRemove.contains(associationPathPresentation)) {
                             toRemove.add(associationPathPresentation);
                         }
                }
            } else if (originalPresentations[i] instanceof IAssociationClassPresentation) {
                IAssociationClassPresentation associationClassPresentation =
                    (IAssociationClassPresentation) originalPresentations[i];
                List anchors = associationClassPresentation.getAssociationClassAnchorPresentations();
                
                // Example: a class with two anchors is kept when either anchor's path has both
                // ends present, and reported only when both paths lack an end.
                if(anchors != null && anchors.size() > 0) {
                    boolean isDonderingAssociationClass = true;
                    for (int j = 0; j < anchors.size(); j++) {
                    	IAssociationClassAnchorPresentation anchor = (IAssociationClassAnchorPresentation) anchors.get(j);
                    	IAssociationPathPresentation pathPresentation = (IAssociationPathPresentation) anchor.getAssociationPathPresentation();
                    	IUPresentation sourcePresentation = pathPresentation.getSourcePresentation();
                    	IUPresentation targetPresentation = pathPresentation.getTargetPresentation();
                    	if (sourcePresentation != null && targetPresentation != null &&
                    			originalList.contains(sourcePresentation) && originalList.contains(targetPresentation)) {
                    		isDonderingAssociationClass = false;
                        	break;
                    	}
                    }
                    if(isDonderingAssociationClass) {
                        if (!toRemove.contains(associationClassPresentation)) {
                            toRemove.add(associationClassPresentation);
                        }
                    }
                } else {
                    if (!toRemove.contains(associationClassPresentation)) {
                        toRemove.add(associationClassPresentation);
                    }
                    return toRemove;
                }
            }
        }
    
        return toRemove;
    }
    
    /**
     * Returns the same array when nothing is missing, otherwise a new UPresentation-typed array
     * with the input first and the missing association class parts appended in the order
     * collectAssociationClassParts found them.
     */
    public static IUPresentation[] withAssociationClassParts(IUPresentation[] presentations) {
        IUPresentation[] addedPresentations = null;
        List<IUPresentation> toAdd = collectAssociationClassParts(presentations);

        if (toAdd.size() > 0) {
            addedPresentations = new UPresentation[presentations.length+toAdd.size()];
            System.arraycopy(presentations, 0, addedPresentations, 0, presentations.length);
            for (int i=0; i < toAdd.size(); i++) {
                addedPresentations[i+presentations.length] = toAdd.get(i);
            }
        }
        else {
            addedPresentations = presentations;
        }
        return addedPresentations;
    }
    
    /**
     * For each association path it adds the anchors and association classes that hang off it, and
     * for each association class the anchors and paths it is tied to, when they are not in the
     * input; each is added once.
     */
    private static List collectAssociationClassParts(IUPresentation[] originalPresentations) {
        List originalList = Arrays.asList(originalPresentations);
        List toAdd = new ArrayList();

        for (int i = 0; i < originalList.size(); i++) {
            if (originalPresentations[i] instanceof IAssociationPathPresentation) {
                IAssociationPathPresentation associationPathPresentation =
                    (IAssociationPathPresentation) originalPresentations[i];

                List assLsitocacs = associationPathPresentation.getAssociationClassAnchorPresentations();
                if (assLsitocacs == null || assLsitocacs.size() <= 0) {
                    continue;
                } else {
                    for (int j=0; j < assLsitocacs.size(); j++) {
                        IAssociationClassAnchorPresentation associationClassAnchorPresentation = (IAssociationClassAnchorPresentation) assLsitocacs.get(j);
                        // From a path, the anchor leads to the association class; in the branch
                        // for classes below, the anchor leads to the path instead.
                        IUPresentation pOACP = associationClassAnchorPresentation.getAssociationClassPresentation();
                        if (!originalList.contains(associationClassAnchorPresentation)) {
                            if (!toAdd.contains(associationClassAnchorPresentation)) {
                                toAdd.add(associationClassAnchorPresentation);
                            }
                        }
                        if (!originalList.contains(pOACP)) {
                            if (!toAdd.contains(pOACP)) {
                                toAdd.add(pOACP);
                            }
                        }
                    }
                }
            } else if (originalPresentations[i] instanceof IAssociationClassPresentation) {
                // The mirror case: starting from an association class, its anchors and their paths
                // are collected.
                IAssociationClassPresentation associationClassPresentation = (IAssociationClassPresentation) originalPresentations[i];
                List assLsitocacs = associationClassPresentation.getAssociationClassAnchorPresentations();
                if (assLsitocacs == null || assLsitocacs.size() <= 0) {
                    return toAdd;
                } else {
                    for (int j=0; j < assLsitocacs.size(); j++) {
                        IAssociationClassAnchorPresentation associationClassAnchorPresentation = (IAssociationClassAnchorPresentation) assLsitocacs.get(j);
                        IUPresentation pOACP = associationClassAnchorPresentation.getAssociationPathPresentation();
                        if (!originalList.contains(associationClassAnchorPresentation)) {
                            if (!toAdd.contains(associationClassAnchorPresentation)) {
                                toAdd.add(associationClassAnchorPresentation);
                            }
                        }
                        if (!originalList.contains(pOACP)) {
                            if (!toAdd.contains(pOACP)) {
                                toAdd.add(pOACP);
                            }
                        }
                    }
                }
            }
        }
    
        return toAdd;
    }
    
    /**
     * Same shape as withAssociationClassParts: the input array is returned when no group is found,
     * otherwise a new array with the groups appended after it.
     */
    public static IUPresentation[] withGeneralizationGroups(IUPresentation[] presentations) {
        IUPresentation[] addedPresentations = null;
        List<IUPresentation> toAdd = collectGeneralizationGroups(presentations);
        
        if (toAdd.size() > 0) {
            addedPresentations = new UPresentation[presentations.length+toAdd.size()];
            System.arraycopy(presentations, 0, addedPresentations, 0, presentations.length);
            for (int i=0; i < toAdd.size(); i++) {
                addedPresentations[i+presentations.length] = toAdd.get(i);
            }
        }
        else {
            addedPresentations = presentations;
        }
        return addedPresentations;
    }
    
    /**
     * Collects the shared group of each shared generalization, once each in the returned list; it
     * only checks for repeats within that list, not against the input.
     */
    private static List collectGeneralizationGroups(IUPresentation[] presentations) {
        List toAdd = new ArrayList();
        for (int i=0; i < presentations.length; i++) {
            if (presentations[i] instanceof IGeneralizationPresentation) {
                IGeneralizationPresentation masterGenPres = (IGeneralizationPresentation)presentations[i];
                if (masterGenPres.isShared()) {
                    IGeneralizationGroupPresentation sharedGroupPres = masterGenPres.getSharedGroup();
                    if (!toAdd.contains(sharedGroupPres)) {
                        toAdd.add(sharedGroupPres);
                    }
                }
            }
        }
        return toAdd;
    }

    /**
     * Bounds of the presentations that are drawn, with folding checked when checkFold is true.
     */
    public static Rectangle2D unionBounds(IUPresentation[] presentations, boolean checkFold) {
        List realItems = Arrays.asList(presentations);
        return unionVisibleBounds(realItems, checkFold);
    }
    /**
     * Bounds of every presentation, widened where a hyperlink icon is shown.
     */
    public static Rectangle2D unionAllBounds(IUPresentation[] presentations) {
        return unionBoundsWithIcons(Arrays.asList(presentations));
    }

    /**
     * Unions the bounds of the drawn items. The first kept non-empty rectangle seeds the box and
     * the rest are added, so an input with nothing kept returns a new empty Rectangle2d.
     */
    public static Rectangle2d unionVisibleBounds(List items, boolean checkFold) {
        Rectangle2d boundingBox = new Rectangle2d();
        boolean first = true;
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof IJomtPresentation)) {
                ErrorReporter.reportImpossibleAction();
            }
            IJomtPresentation curEl = (IJomtPresentation) items.get(i);
            // Frames are left out under edition J and when the frame is not visible.
            if (curEl instanceof IFramePresentation) {
                if (ResourceManager.getEdition().equals("J") || !((IFramePresentation) curEl).getVisibility()) {
                    continue;
                }
            }
            // A top swimlane is left out unless its partition model is a dimension; its model is
            // cast to UPartition.
            if (curEl instanceof SwimlanePresentation &&
            	((SwimlanePresentation)curEl).isTop() &&
            	!((UPartition)curEl.getModel()).isDimension()) {
            	continue;
            }
			// Folding is checked only when the caller asks for it; otherwise folded elements still
			// count.
			if(isHiddenByFolding(curEl) && checkFold) {
				continue;
			}
            Rectangle2d innerBounds = curEl.getBoundsRect();
            // Empty bounds are skipped so they cannot stretch the union toward the origin.
            if (innerBounds.isEmpty()) continue;
            if (first) {
                boundingBox.setRect(innerBounds);
                first = false;
            } else {
                boundingBox.add(innerBounds);
            }
        }
        return boundingBox;
    }
    
    /**
     * Decides whether folding hides an element. Topics are hidden unless shown with folding; edges
     * are visible when they have no parent topic or the parent is shown and not folded; boundaries
     * are visible when they have no topic or the topic is shown; gates and messages other than
     * self, lost and found messages are always treated as hidden; anything else is visible.
     */
    private static boolean isHiddenByFolding(IJomtPresentation imageObject) {
    	if(imageObject instanceof IMMTopicPresentation ) {
    		if(((IMMTopicPresentation)imageObject).isShowWithFolded()) {
    			return false;
    		}
    		return true;
    	} else if(imageObject instanceof IMMEdgePresentation ) {
    		// An edge needs its parent both shown with folding and not itself folded to be
    		// visible; a folded parent hides it.
    		IMMEdgePresentation edgePresentation = (IMMEdgePresentation)imageObject;
			if(edgePresentation.getParentTopic() == null) {
					return false;
			}
			if(edgePresentation.getParentTopic().isShowWithFolded() && !edgePresentation.getParentTopic().isFolded()) {
				return false;
			} else {
				return true;
    		}
    	} else if(imageObject instanceof IMMBoundaryPresentation ) {
			IMMBoundaryPresentation boundaryPresentation = (IMMBoundaryPresentation)imageObject;
			if(boundaryPresentation.getTopic() == null) {
				return false;
			}
			if(boundaryPresentation.getTopic().isShowWithFolded()) {
				return false;
			}
    		return true;
    	} else if (imageObject instanceof IMMLinkPresentation) {
    		// A link stays visible only when each end is either absent or shown with folding; one
    		// hidden end hides it.
    		IMMLinkPresentation linkPresentation = (IMMLinkPresentation) imageObject;
    		if((linkPresentation.getTargetTopic() == null || linkPresentation.getTargetTopic().isShowWithFolded()) &&  
    		   (linkPresentation.getSourceTopic() == null || linkPresentation.getSourceTopic().isShowWithFolded())) {
    			return false;
    		}
    		return true;
    	} else if(imageObject.getModel() instanceof UGate) {
    		return true;
    	}
    	else if( imageObject instanceof IMessagePresentation &&
    		! ((IMessagePresentation)imageObject).isSelfMsgPresentation() &&
    		! ((IMessagePresentation)imageObject).isLostMsgPresentation() &&
    		! ((IMessagePresentation)imageObject).isFoundMsgPresentation()) {
    		// Messages between two lifelines are left out, while self, lost and found messages
    		// still count.
    		return true;
    	}
    	return false;
    }

    /**
     * Unions all non-empty bounds with no visibility or folding checks, enlarging an element's
     * rectangle where a hyperlink icon is shown.
     */
    public static Rectangle2d unionBoundsWithIcons(List items) {
        Rectangle2d boundingBox = new Rectangle2d();
        boolean first = true;
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof IJomtPresentation)) {
                ErrorReporter.reportImpossibleAction();
            }
            IJomtPresentation curEl = (IJomtPresentation) items.get(i);
            Rectangle2d innerBounds = curEl.getBoundsRect();
            if (innerBounds.isEmpty()) continue;
        
            // leave room for the hyperlink icon
            if (hasHyperlinkIcon(curEl)) {
                // The rectangle grows 15 upward and 15 to the right. Example: x 10, y 20, width
                // 100, height 50 becomes x 10, y 5, width 115, height 65.
                innerBounds.setRect(innerBounds.getX(),
                        innerBounds.getY() -
                        15,
                        innerBounds.getWidth() +
                        15,
                        innerBounds.getHeight() +
                        15);
            }

            if (first) {
                boundingBox.setRect(innerBounds);
                first = false;
            } else {
                boundingBox.add(innerBounds);
            }
        }
        return boundingBox;
    }

    /**
     * True only when the diagram icon preference is on and the element has at least one hyperlink;
     * with the preference off, hyperlinks are not looked up.
     */
    private static boolean hasHyperlinkIcon(IJomtPresentation curEl) {
        boolean visible = AppContext.viewPreferences.getBooleanWithDefault("hyperlink.diagram_icon_visibility");
        if (!visible) return false;
        
        List hyperlinks = HyperlinkUtil.getHyperlinks(curEl);
        if (hyperlinks.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the input followed by binary relations attached to its rectangular presentations
     * whose source and target are both already in the growing list; each relation is added once.
     */
    public static List collectConnectedRelations(IUPresentation[] presentations) {
        List finalList = new ArrayList();
        finalList.addAll(Arrays.asList(presentations));
        
        for (int i = 0; i < presentations.length; i++) {
            IUPresentation presentation = presentations[i];
            if (presentation instanceof IRectPresentation) {
                for (Iterator iter = presentation.getClients().iterator(); iter.hasNext(); ) {
                    Object client = iter.next();
                    if (client instanceof IBinaryRelationPresentation) {
                        IBinaryRelationPresentation relPres = (IBinaryRelationPresentation)client;
                        if (!finalList.contains(relPres)) {
                            if (finalList.contains(relPres.getSourcePresentation()) &&
                                finalList.contains(relPres.getTargetPresentation())) {
                                finalList.add(client);
                            }
                        }
                    }
                }
            }
        }
        return finalList;
    }
    
    public static List connectedRelationsOf(List relations) {
        return collectConnectedRelations((IUPresentation[])relations.toArray(new UPresentation[0]));
    }
    
    public static List removeDanglingRelationsOf(List diagramElements) {
        return removeDanglingRelations((IUPresentation[])diagramElements.toArray(new UPresentation[0]));
    }
    
    /**
     * Returns the input without binary relations whose source or target is missing. Relations are
     * checked in input order against a list that shrinks as they go, so a relation ending on
     * another relation drops only if that one was removed earlier in the loop.
     */
    public static List removeDanglingRelations(IUPresentation[] diagramElements) {
        List finalList = new ArrayList();
        finalList.addAll(Arrays.asList(diagramElements));
        
        for (int i = 0; i < diagramElements.length; i++) {
            IUPresentation presentation = diagramElements[i];
            if (presentation instanceof IBinaryRelationPresentation) {
                IBinaryRelationPresentation relPres = (IBinaryRelationPresentation)presentation;
                if ((finalList.contains(relPres) && !finalList.contains(relPres.getSourcePresentation())) ||
                    (finalList.contains(relPres) && !finalList.contains(relPres.getTargetPresentation()))) {
                    finalList.remove(presentation);
                }
            }
        }
        return finalList;
    }
    
    /**
     * Maps package, private, protected and public visibility to ~, -, # and +; null or any other
     * kind gives an empty string.
     */
    public static String visibilitySymbol(UVisibilityKind uVisibilityKind) {
        String vs = "";
        if (uVisibilityKind != null) {
            if (uVisibilityKind.equals(UVisibilityKind.PACKAGE)) {
                vs = "~";
            } else if (uVisibilityKind.equals(UVisibilityKind.PRIVATE)) {
                vs = "-";
            } else if (uVisibilityKind.equals(UVisibilityKind.PROTECTED)) {
                vs = "#";
            } else if (uVisibilityKind.equals(UVisibilityKind.PUBLIC)) {
                vs = "+";
            }
        }
        return vs;
    }

    /**
     * Concatenates each stereotype name in guillemet-style brackets with no separator, so two
     * stereotypes a and b give <<a>><<b>>, and an empty list gives an empty string.
     */
    public static String stereotypeText(List stereotypes) {
        String sterText = "";
        for (int i=0; i < stereotypes.size(); i++) {
            UStereotype sterotype = (UStereotype)stereotypes.get(i);
        
            String nextSter = "<<" + sterotype.getName().getName() + ">>";
            sterText += nextSter;
        }
        return sterText;
    }

    /**
     * Builds text such as {x}{y}, with newlines inside each constraint name written as a backslash
     * and n.
     */
    public static String constraintText(List constraints) {
        String constraintText = "";
        for (int i=0; i < constraints.size(); i++) {
            UConstraint constraint = (UConstraint)constraints.get(i);
            String nextConstraint = "{" + escapeNewlines(constraint.getName().getName()) + "}";
            constraintText += nextConstraint;
        }
        return constraintText;
    }

    /**
     * Joins the segments that split leaves with a literal backslash-n between them. Example: x,
     * newline, y becomes x, backslash, n, y; text without a newline comes back unchanged.
     */
    public static String escapeNewlines(String text) {
        StringBuffer buffer = new StringBuffer();
        String[] lineSegments = text.split("\n");
        int i = 0;
        for (i=0; i < lineSegments.length-1; i++) {
            buffer.append(lineSegments[i]+"\\n");
        }
        buffer.append(lineSegments[i]);
        return buffer.toString();
    }
    
    public static IUPresentation[] toPresentationArray(List presentations) {
        return (IUPresentation[])presentations.toArray(new UPresentation[presentations.size()]);
    }
    
    /**
     * Drops every presentation that has a composite parent and keeps the rest in order, so the
     * remaining parents stand for their children.
     */
    public static IUPresentation[] withoutCompositeChildren(IUPresentation[] presentations) {
        List filteredPresentations = new ArrayList(Arrays.asList(presentations));
        List childPresentations = new ArrayList();
        for (Iterator presIter=filteredPresentations.iterator(); presIter.hasNext(); ) {
            IUPresentation presentation = (IUPresentation)presIter.next();
            if (presentation instanceof IJomtPresentation) {
                IJomtPresentation jomtPres = (IJomtPresentation)presentation;
                if (jomtPres.getCompositeParent() != null) {
                    childPresentations.add(jomtPres);
                }
            }
        }
        filteredPresentations.removeAll(childPresentations);
        return toPresentationArray(filteredPresentations);
    }

    /**
     * Drops frame presentations and keeps the rest in order.
     */
    public static IUPresentation[] withoutFrames(IUPresentation[] presentations) {
        List filteredPresentations = new ArrayList(Arrays.asList(presentations));
        for (int i=0; i < presentations.length; i++) {
            if (presentations[i] instanceof IFramePresentation) {
                filteredPresentations.remove(presentations[i]);
            }
        }
        return toPresentationArray(filteredPresentations);
    }

    /**
     * Drops presentations whose model is one of the two lanes returned by SwimlaneUtils.findLane
     * for this diagram, with true and with false; presentations without a model are kept. findLane
     * is called again for each presentation.
     */
    public static IUPresentation[] withoutDiagramElements(IUPresentation[] presentations, UActivityDiagram diagram) {
        List filteredPresentations = new ArrayList(Arrays.asList(presentations));
        for (int i=0; i < presentations.length; i++) {
            if (presentations[i].getModel() != null) {
                if ((SwimlaneUtils.findLane(diagram, true) == presentations[i].getModel())
                    || (SwimlaneUtils.findLane(diagram, false) == presentations[i].getModel())) {
                    filteredPresentations.remove(presentations[i]);
                }
            }
        }
        return toPresentationArray(filteredPresentations);
    }

	/**
	 * Returns the classifier role under the point with the smallest depth, or null when none
	 * contains it. Example: two roles at depth 2 and 1 both under the point give the one at depth
	 * 1.
	 */
	public static IClassifierRolePresentation findClassifierRoleAt(List presentations, Pnt2d point) {
	    List matches = new ArrayList();
    
	    for (Iterator i=presentations.iterator(); i.hasNext(); ) {
	        IJomtPresentation presentation = (IJomtPresentation)i.next();
	        if (presentation instanceof IClassifierRolePresentation) {
	            if (presentation.getBoundsRect().contains(point)) {
	                matches.add(presentation);
	            }
	        }
	    }
    
	    if (shallowestPresentation(matches) != null) {
	        return (IClassifierRolePresentation)shallowestPresentation(matches);
	    } else {
	        return null;
	    }
	}
    
	/**
	 * Picks the presentation with the smallest getDepth, skipping non-IJomtPresentation entries.
	 * The comparison is strict, so on a tie the first one found wins; an empty or non-matching
	 * collection gives null.
	 */
	public static IJomtPresentation shallowestPresentation(Collection presentations) {
	    IJomtPresentation topPresentation = null;
	    for (Iterator i=presentations.iterator(); i.hasNext(); ) {
	        Object next = i.next();
	        if (!(next instanceof IJomtPresentation)) {
	            continue;
	        }

	        IJomtPresentation jomtPresentation = (IJomtPresentation)next;
	        if (topPresentation == null) {
	            topPresentation = jomtPresentation;
	            continue;
	        }
            
	        if (jomtPresentation.getDepth() < topPresentation.getDepth()) {
	            topPresentation = jomtPresentation;
	        }
	    }
	    return topPresentation;
	}

    /**
     * Reads a view preference as a double and clamps it to 0 through 20. Example: 25 gives 20, -3
     * gives 0, and text that does not parse, or a null value, gives 10 through the catch.
     */
    public static double getClampedDoubleSetting(String key) {
        double doubleValue = 10;
        String doubleString = AppContext.viewPreferences.getString(key);
        try {
            doubleValue = Double.parseDouble(doubleString);
            if (doubleValue < 0.0) {
                doubleValue = 0.0;
            } else if (doubleValue > 20.0) {
                doubleValue = 20.0;
            }
            return doubleValue;
        }
        catch (Exception e) {
            return 10.0;
        }
    }

    /**
     * Returns the view preference that turns on the tagged value function in the editor.
     */
    public static boolean showTaggedValueFunction() {
        return AppContext.viewPreferences.getBooleanWithDefault("ui.editor.show_tagged_value_function");
    }

    /**
     * True for an exact, case-sensitive match in reservedNames, for any name whose lower-case form
     * starts with either fixed prefix, or for one further exact name. Example: Alias matches none
     * of the exact entries, while CREATE_DESCRIPTION_X matches by prefix.
     */
    public static boolean isReservedName(String name) {
        String lowerCaseName = name.toLowerCase();
        if(Arrays.asList(reservedNames).contains(name)
           || lowerCaseName.startsWith("jude.")
           || lowerCaseName.startsWith("create_description")
           || name.equals("_jude.profiles_obfuscated")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when the presentation is shown as a stereotype icon instead of its usual figure.
     */
    public static boolean isDrawable(IJomtPresentation jomtolved) {
		// && binds tighter than ||, so this reads as notation 1 with an iconic classifier role, or
		// notation 2 with a valid stereotype icon. Under notation 1 the model is cast to
		// UClassifierRole.
		if ((jomtolved.getNotationType() == 1) &&
				(StereotypeUtils.isIconicClassifierRole((UClassifierRole)jomtolved.getModel()))	||
				(jomtolved.getNotationType() == 2) &&
				(hasValidStereotypeIcon(jomtolved))) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * False for null; otherwise looks up the stereotype definition by the presentation's icon ID
	 * and asks it whether the icon applies to the presentation's model, diagram and stereotype. A
	 * missing definition gives false.
	 */
	public static boolean hasValidStereotypeIcon(IJomtPresentation jomtolved) {
		StereotypeDefinition stereoDef = null;
		if(jomtolved != null) {
			stereoDef = UMLProfileManager.instance().getStereotypeDefinition(jomtolved.getIconID());
		}
		else {
			return false;
		}
		return stereoDef != null && stereoDef.isValidIcon(jomtolved.getModel(),jomtolved.getDiagram(),jomtolved.getStereotype());
	
	}

    /**
     * Keeps the presentations that are valid (isValid), in their original order.
     */
    public static IUPresentation[] getEssentialPresentations(IUPresentation[] presentations) {
        List essentials = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i].isValid()) {
                essentials.add(presentations[i]);
            }
        }
        return toPresentationArray(essentials);
    }

    /**
     * Keeps the presentations that have no container, in their original order. Presentations
     * nested in a container are reached again through getOwnedPresentations.
     */
    public static IUPresentation[] getTopLevelPresentations(IUPresentation[] presentations) {
        // Presentations that are not IJomtPresentation have no container to check and are always
        // kept.
        List topLevels = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            if (!(presentations[i] instanceof IJomtPresentation)
                || ((IJomtPresentation) presentations[i]).getContainer() == null) {
                topLevels.add(presentations[i]);
            }
        }
        return toPresentationArray(topLevels);
    }

    /**
     * Returns the given presentations, each followed by the presentations of its diagram whose
     * container it is. With recursive set, the contents of those are added too, at any depth.
     * Every presentation appears once, and a container always comes before its contents.
     */
    public static IUPresentation[] getOwnedPresentations(IUPresentation[] presentations, boolean recursive) {
        List owned = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            addOwnedPresentations(presentations[i], owned, recursive);
        }
        return toPresentationArray(owned);
    }

    /**
     * Adds presentation, then scans its diagram for presentations whose container is it. Recursive
     * mode descends into each; otherwise only direct contents are added.
     */
    private static void addOwnedPresentations(IUPresentation presentation, List owned, boolean recursive) {
        // The check keeps each presentation once and stops the recursion when containment leads
        // back to one already added.
        if (owned.contains(presentation)) {
            return;
        }
        owned.add(presentation);
        UDiagram diagram = presentation.getDiagram();
        if (diagram == null) {
            return;
        }
        // The diagram's presentations are copied to an array before the scan, and a presentation
        // with no diagram contributes only itself.
        Object[] diagramPresentations = diagram.getPresentations().toArray();
        for (int i = 0; i < diagramPresentations.length; i++) {
            if (!(diagramPresentations[i] instanceof IJomtPresentation)) {
                continue;
            }
            IJomtPresentation sub = (IJomtPresentation) diagramPresentations[i];
            if (sub.getContainer() != presentation) {
                continue;
            }
            // Example: package P holds class C, which holds port Q. Recursive mode gives P, C, Q;
            // the other mode gives P, C.
            if (recursive) {
                addOwnedPresentations(sub, owned, true);
            } else if (!owned.contains(sub)) {
                owned.add(sub);
            }
        }
    }

    /**
     * Returns the presentations that a copy of getOwnedPresentations(presentations, true) keeps:
     * those whose non-null servers are all among them, in the same order. It changes nothing,
     * unlike closeOverServers, which prunes and isolates the copies.
     */
    public static IUPresentation[] getDependentPresentations(IUPresentation[] presentations) {
        // The check runs once against the full owned list, so a presentation whose server is
        // dropped here is still kept itself; there is no repeat pass.
        List all = Arrays.asList(getOwnedPresentations(presentations, true));
        List dependents = new ArrayList();
        for (int i = 0; i < all.size(); i++) {
            IUPresentation presentation = (IUPresentation) all.get(i);
            // Null servers are ignored, and a single missing server is enough to leave the
            // presentation out.
            boolean serversKept = true;
            for (Iterator j = presentation.getServers().iterator(); j.hasNext(); ) {
                Object server = j.next();
                if (server != null && !all.contains(server)) {
                    serversKept = false;
                }
            }
            if (serversKept) {
                dependents.add(presentation);
            }
        }
        return toPresentationArray(dependents);
    }
}
