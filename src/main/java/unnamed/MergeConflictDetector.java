/*
 * Compares two loaded projects, a base side and a merge side, and turns their differences into a
 * list of CompareItem entries, then applies the side chosen for each entry. buildMergeList runs
 * one finder per kind of difference over the two EntityRoot graphs and the id maps passed in. The
 * kinds are renamed elements, changed attributes or presentations, moved ownership, elements
 * present on one side only, same-named elements with different ids, relations with changed ends,
 * and behaviour diagrams present on both sides. processEntities later walks that same list and
 * edits the models through an EntityStore; the store's root is switched to the merge project for
 * edits there and switched back afterwards. Throughout, an item's left object is the base side and
 * its right object the merge side, and a selected item keeps the base side. Further public helpers
 * move presentations between matched elements, reorder owned features and rewrite model hyperlinks
 * for the merged result.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteFromDgmCommand;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UEvent;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.undo.StateEditable;

/**
 * Holds no fields; every method works only on its arguments plus the inherited helpers
 * lookupMapped, findEquivalent, isFlaggedInMap, findMatch, copyElement and isIncompatiblePair.
 */
public class MergeConflictDetector extends ModelMergeBase {

  /**
   * Pairs elements that have the same name and kind but different ids, walking both model trees
   * down from their root models. rootMap and newKeyChangeElements veto ids already accounted for,
   * and merge_target_map must flag the merge element. The result holds every direct pair found by
   * matchElements, followed by the ER attribute pairs that only qualify once the pairs for their
   * referenced primary keys are known.
   */
  public List findConflicts(
    EntityRoot uprj_base,
    EntityRoot uprj_merge,
    java.util.HashMap rootMap,
    java.util.HashMap newKeyChangeElements,
    java.util.HashMap merge_Target_map) {
    UModel base_model = ElementUtil.getModelFromRoot(uprj_base);
    UModel merge_model = ElementUtil.getModelFromRoot(uprj_merge);
    // Collects the direct same-name, different-id pairs.
    List matchedPairs = new ArrayList();
    // Collects ER attribute pairs put aside because their referenced primary keys differ by id but
    // share a name.
    List intermediate = new ArrayList();
    matchElements(
        matchedPairs,
        rootMap,
        newKeyChangeElements,
        base_model,
        merge_model,
        merge_Target_map,
        intermediate);
    // This pass must run after the whole walk: a deferred pair is kept only if its two referenced
    // keys were themselves paired, and that pair may be found anywhere in the tree, later than the
    // attribute pair.
    List depPairs = filterByReferencedKeys(intermediate, matchedPairs);
    matchedPairs.addAll(depPairs);
    return matchedPairs;
  }

  /**
   * Keeps a deferred attribute pair when matchedPairs holds an item labelled
   * sameNameDifferentIdLabel whose left and right objects are, by identity, the two attributes'
   * referenced primary keys. Example: base attribute a refers to key K1 and merge attribute b to
   * key K2. The pair (a, b) survives only if (K1, K2) was paired in that order, not if only (K2,
   * K1) or some other key pair was.
   */
  private List filterByReferencedKeys(List intermediate, List matchedPairs) {
    List depPairs = new ArrayList();
    for (Iterator iter = intermediate.iterator(); iter.hasNext();) {
      CompareItem item = (CompareItem) iter.next();
      // The casts hold because matchElements adds to the deferred list only inside its ERAttribute
      // branch.
      ERAttribute baseAttr = (ERAttribute) item.getLeftObject();
      ERAttribute mergeAttr = (ERAttribute) item.getRightObject();
      ERAttribute baseRef = baseAttr.getReferencedPrimaryKey();
      ERAttribute mergeRef = mergeAttr.getReferencedPrimaryKey();
      if (findActionByKind(
          matchedPairs,
          CompareItem.sameNameDifferentIdLabel,
          baseRef,
          mergeRef)
        != null) {
        depPairs.add(item);
      }
    }
    return depPairs;
  }

  /**
   * Compares the comparable children of base_element with those of merge_element in a nested loop
   * and recurses into child pairs. A base child and a merge child with the same id are descended
   * into without recording a pair. With different ids they are recorded in elementLinks as a
   * SameNameElementLink only if isSameKind holds and the map checks pass. Descent goes only
   * through packages and classifiers, since getComparableChildren returns nothing for other
   * parents.
   */
  private void matchElements(
    List elementLinks,
    HashMap rootMap,
    HashMap newKeyChangeElements,
    UModelElement base_element,
    UModelElement merge_element,
    HashMap merge_target_map,
    List xmlWeakItems) {
    // An empty side ends this branch; the base side is checked first so the merge children are not
    // gathered for nothing.
    List base_children = getComparableChildren(base_element);
    if (base_children.isEmpty()) {
      return;
    }
    List merge_children = getComparableChildren(merge_element);
    if (merge_children.isEmpty()) {
      return;
    }
    for (Iterator iter = base_children.iterator(); iter.hasNext();) {
      UModelElement base_child = (UModelElement) iter.next();
      String baseId = base_child.getId();
      for (Iterator iter1 = merge_children.iterator(); iter1.hasNext();) {
        UModelElement merge_child = (UModelElement) iter1.next();
        String mergeId = merge_child.getId();
        boolean merge_is_null = true;
        // Equal ids mean the same element on both sides: no pair is recorded, but the children are
        // still compared below and the search for this base child stops after that.
        if (baseId.equals(mergeId)) {
          merge_is_null = false;
        } else {
          // Children with a different name or an incompatible kind are skipped without descending
          // into them.
          if (!isSameKind(base_child, merge_child)) {
            continue;
          }
          // The pair is only considered when the merge id is not already in rootMap, the base id
          // is not in newKeyChangeElements, and merge_target_map maps the merge id to Boolean
          // TRUE.
          if (!rootMap.containsKey(mergeId)
            && !newKeyChangeElements.containsKey(baseId)
            && isFlagged(mergeId, merge_target_map)) {
            // For ER attributes a matching name is not enough: the relationships and primary keys
            // they reference must also correspond.
            if (base_child instanceof ERAttribute
              && merge_child instanceof ERAttribute) {
              ERAttribute baseAttr = (ERAttribute) base_child;
              ERAttribute mergeAttr = (ERAttribute) merge_child;
              ERRelationship baseRel = baseAttr.getReferencedRelationship();
              ERRelationship mergeRel = mergeAttr.getReferencedRelationship();
              // When both attributes reference a relationship and those relationships are not
              // equivalent by id, the pair is rejected outright and not descended into.
              if (baseRel != null
                && mergeRel != null
                && !matches(baseRel, mergeRel)) {
                continue;
              }
              ERAttribute baseRef = baseAttr.getReferencedPrimaryKey();
              ERAttribute mergeRef = mergeAttr.getReferencedPrimaryKey();
              // Referenced keys that differ by id but have equal names cannot be judged yet, so
              // the pair goes to xmlWeakItems for filterByReferencedKeys. Keys with different
              // names reject the pair. If either side has no referenced key, the check is skipped
              // and the pair is accepted below.
              if (baseRef != null
                && mergeRef != null
                && !matches(baseRef, mergeRef)) {
                if (baseRef.getNameString().equals(mergeRef.getNameString())) {
                  xmlWeakItems.add(new SameNameElementLink(base_child, merge_child, true));
                }
                continue;
              }
            }
            // Accepted pair; setting merge_is_null to false ends the search for this base child
            // after the descent below.
            elementLinks.add(new SameNameElementLink(base_child, merge_child, true));
            merge_is_null = false;
          }
        }
        // Reached for same-id pairs, accepted pairs and same-kind pairs rejected by the map
        // checks. In the last case merge_is_null stays true, so the descendants are compared and
        // the scan then goes on to the next merge child.
        matchElements(
            elementLinks,
            rootMap,
            newKeyChangeElements,
            base_child,
            merge_child,
            merge_target_map,
            xmlWeakItems);
        // Each base child is paired with at most one merge child; when several merge children
        // qualify, the first in merge order wins.
        if (!merge_is_null)
          break;
      }
    }
  }

  /**
   * Only a Boolean TRUE value counts; an absent key, a null value or any non-Boolean value yields
   * false.
   */
  private boolean isFlagged(String mergeId, HashMap merge_target_map) {
    Object val = merge_target_map.get(mergeId);
    return val instanceof Boolean && ((Boolean) val).booleanValue();
  }

  /**
   * First requires equal names (exact String.equals), then checks that the kinds are compatible. A
   * UModel matches any UPackage except a USubsystem; a USubsystem matches a package or a
   * classifier; any other package matches any UPackage. Classifiers must agree on being a
   * UComponent, then match another classifier or a USubsystem. Diagrams match when their
   * getDiagramType values are equal, and structural features other than association ends match
   * each other. Example: base UModel "M" against merge USubsystem "M" gives false; against a merge
   * UPackage "M" it gives true.
   */
  private boolean isSameKind(UModelElement base_child, UModelElement merge_child) {
    if (!base_child
      .getNameString()
      .equals(merge_child.getNameString())) {
      return false;
    }
    boolean result = false;
    if (base_child instanceof UPackage) {
      if (base_child instanceof UModel) {
        if (merge_child instanceof UPackage && !(merge_child instanceof USubsystem)) {
          result = true;
        }
      } else if (base_child instanceof USubsystem) {
        if (merge_child instanceof UPackage || merge_child instanceof UClassifier) {
          result = true;
        }
      } else {
        if (merge_child instanceof UPackage) {
          result = true;
        }
      }
    } else if (base_child instanceof UClassifier) {
      if ((base_child instanceof UComponent && !(merge_child instanceof UComponent))
        || (!(base_child instanceof UComponent) && (merge_child instanceof UComponent))) {
        return false;
      }
      if (merge_child instanceof UClassifier) {
        result = true;
      } else if (
        merge_child instanceof USubsystem) {
        result = true;
      }
    } else if (base_child instanceof UDiagram) {
      if (merge_child instanceof UDiagram) {
        UDiagram dgm1 = (UDiagram) base_child;
        UDiagram dgm2 = (UDiagram) merge_child;
        if (dgm1.getDiagramType().equals(dgm2.getDiagramType())) {
          result = true;
        }
      }
    } else if (
      base_child instanceof UStructuralFeature
        && !(base_child instanceof UAssociationEnd)) {
      if (merge_child instanceof UStructuralFeature
        && !(merge_child instanceof UAssociationEnd)) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Only packages and classifiers yield children, and the cast relies on both being UNamespace.
   * Owned elements are filtered through isComparableElement, so matchElements only ever sees
   * packages, classifiers, diagrams and structural features.
   */
  private List getComparableChildren(UModelElement parent) {

    List children = new ArrayList();
    if (parent instanceof UPackage || parent instanceof UClassifier) {
      UNamespace ns = (UNamespace) parent;
      for (Object elm : ns.getAllOwnedElements()) {
        if (elm instanceof UModelElement) {
          if (isComparableElement((UModelElement) elm)) {
            children.add(elm);
          }
        }
      }
    }
    return children;
  }

  /**
   * Accepts packages; classifiers except classifier-in-state, classifier roles, data types and
   * signals; diagrams except state chart and interaction diagrams; and structural features other
   * than association ends. Every other kind is left out of same-name matching.
   */
  private boolean isComparableElement(UModelElement elm) {
    if (elm instanceof UPackage) {
      return true;
    } else if (
      elm instanceof UClassifier
        && !(elm instanceof UClassifierInState)
        && !(elm instanceof UClassifierRole)
        && !(elm instanceof UDataType)
        && !(elm instanceof USignal)) {
      return true;
    } else if (
      elm instanceof UDiagram
        && !(elm instanceof UStateChartDiagram)
        && !(elm instanceof UInteractionDiagram)) {
      return true;
    } else if (
      elm instanceof UStructuralFeature && !(elm instanceof UAssociationEnd)) {
      return true;
    }
    return false;
  }

  /**
   * Runs the finders in a fixed order and concatenates their results. The same-name, different-id
   * pairs are computed first because later finders receive them. They are appended to the result
   * only after the only-in-merge items, and relation and diagram conflicts come last. Each stage
   * writes a label through Log.log.
   */
  public List buildMergeList(
    EntityRoot uprj_base,
    EntityRoot uprj_merge,
    HashMap rootMap,
    HashMap heavyIdMap,
    HashMap idMap,
    HashMap merge_target_map) {

    String tmp;
    List conflictList = new ArrayList();

    List conflictsFromDuplicateId =
        findConflicts(uprj_base, uprj_merge, rootMap, heavyIdMap, merge_target_map);

    tmp = "SameNameDifferenIDConflict";
    Log.log(tmp);
    // rootMap serves as the id map for both the name finder and the presentation finder.
    List differentNameConflictsDiffIds = this.findNameConflicts(rootMap, uprj_merge, merge_target_map);
    conflictList.addAll(differentNameConflictsDiffIds);
    
    tmp = "NameConflict";
    Log.log(tmp);
    List differentNameConflicts = this.findPresentationConflicts(rootMap, uprj_merge, merge_target_map, conflictsFromDuplicateId);
    conflictList.addAll(differentNameConflicts);
    
    tmp = "AttributeConflict";
    Log.log(tmp);
    // Arguments are positional: inside findOwnershipConflicts the parameter named idMap receives
    // merge_target_map, and the one named merge_target_map receives heavyIdMap.
    List differentAttributeConflicts = this.findOwnershipConflicts(uprj_base, uprj_merge, merge_target_map, heavyIdMap, conflictsFromDuplicateId);
    conflictList.addAll(differentAttributeConflicts);
    
    tmp = "NamespaceConflict";
    Log.log(tmp);
    List existBaseConflicts = this.findOnlyInBaseElements(uprj_base, uprj_merge, idMap, merge_target_map, heavyIdMap, conflictsFromDuplicateId);
    conflictList.addAll(existBaseConflicts);
    
    tmp = "OnlyExistInBaseConflict";
    Log.log(tmp);
    // Likewise positional: findOnlyInRefElements gets merge_target_map in its heavyIdMap parameter
    // and rootMap in its merge_target_map parameter.
    List existRefConflicts = this.findOnlyInRefElements(uprj_base, uprj_merge, idMap, merge_target_map, rootMap, conflictsFromDuplicateId);
    conflictList.addAll(existRefConflicts);
    
    tmp = "OnlyExistInRefConflict";
    Log.log(tmp);
    // Appending here places the duplicate-id pairs after the only-in-project items, so
    // processEntities, which walks the list in order, meets them later.
    conflictList.addAll(conflictsFromDuplicateId);
    
    List differentRelConflicts = findRelationConflicts(rootMap, uprj_merge, merge_target_map);
    conflictList.addAll(differentRelConflicts);
    tmp = "DifferentRelationsConflict";
    Log.log(tmp);
    
    List differentDiagConflicts = findDiagramConflicts(uprj_base, uprj_merge, merge_target_map);
    conflictList.addAll(differentDiagConflicts);
    tmp = "SameIdDiagramsConflict";
    Log.log(tmp);
    
    return conflictList;
  }

  /**
   * Handles only the diagrams that isDisplayableDiagram rejects, namely interaction, state chart
   * and mind map diagrams, since every entity here is a non-null UDiagram. For each one
   * findEquivalent looks for a counterpart among the merge entities, and a found pair becomes a
   * ListCollector. When merge_target_map does not flag the merge diagram, the item starts inactive
   * and selected, so the base diagram is kept.
   */
  private List findDiagramConflicts(EntityRoot uprj_base, EntityRoot uprj_merge, HashMap merge_target_map) {
    List diagramConflicts = new ArrayList();
    for (Iterator iter = uprj_base.entityIterator(); iter.hasNext();) {
        Object entity = iter.next();
        if (entity instanceof UDiagram) {
            if (isDisplayableDiagram((UDiagram)entity))
                continue;

            UDiagram elm1 = (UDiagram) entity;
            UDiagram elm2 = (UDiagram) this.findEquivalent(entity, uprj_merge.entityIterator());
            if (elm2 != null) {
                ListCollector collector = new ListCollector(elm1, elm2, true);
                if (!isFlaggedInMap(elm2, merge_target_map)) {
                    collector.setActive(false);
                    collector.setSelected(true);
                }
                diagramConflicts.add(collector);
            }
        }
    }
    return diagramConflicts;
  }

  /**
   * Looks in the merge project at relationships, links and note anchors; association roles pass
   * only when they are connectors. Each one's base counterpart is found through idMap, and the
   * pair is reported as an ObjectLink when isEquivalentRelation says their ends differ. Pairs the
   * merge side does not flag start inactive and selected, keeping the base relation.
   */
  public List findRelationConflicts(HashMap idMap, EntityRoot uprj_merge, HashMap merge_target_map) {
    List relConflicts = new ArrayList();
    for (Iterator iter = uprj_merge.entityIterator(); iter.hasNext();) {
      Object entity = iter.next();
      if (!(entity instanceof UAssociationRole && !(entity instanceof UConnector))
    	&& (entity instanceof URelationship || entity instanceof ULink || entity instanceof INoteAnchorPresentation)) {
          Object merge_rel = entity;
          Object base_rel = this.lookupMapped(merge_rel, idMap);
          if (base_rel != null) {
              if (!isEquivalentRelation(merge_rel, base_rel)) {
                  ObjectLink ol = new ObjectLink(base_rel, merge_rel, true);
                  if (!isFlaggedInMap(merge_rel, merge_target_map)) {
                      ol.setSelected(true);
                      ol.setActive(false);
                  }
                  relConflicts.add(ol);
              }
          }
      }
    }
    return relConflicts;
  }

  /**
   * Returns true only when both objects are the same relation kind and connect equivalent
   * elements, compared with equivalentByID. Associations and links accept the ends in either
   * order, and dependencies compare only the first client and the first supplier. Generalizations,
   * extends and includes compare their two named roles, and note anchors compare note and target
   * presentations through matches. Example: association A–B against association B–A gives true,
   * but dependency A→B against B→A gives false.
   */
  private boolean isEquivalentRelation(Object base_rel2, Object merge_rel2) {
    UGeneralization ge1;
    UGeneralization ge2;
    UDependency de1;
    UDependency de2;
    UAssociation as1;
    UAssociation as2;
    UExtend ext1;
    UExtend ext2;
    UInclude inc1;
    UInclude inc2;
    UModelElement a1;
    UModelElement a2;
    UModelElement b1;
    UModelElement b2;

    boolean result = false;
    if (base_rel2 instanceof UAssociation && merge_rel2 instanceof UAssociation) {
        as1 = (UAssociation) base_rel2;
        as2 = (UAssociation) merge_rel2;
        // Ends are resolved through getEndElement, so connector ends compare by their role rather
        // than their type.
        a1 = getEndElement(as1.getConnection(0));
        b1 = getEndElement(as1.getConnection(1));
        a2 = getEndElement(as2.getConnection(0));
        b2 = getEndElement(as2.getConnection(1));
        if ((a1.equivalentByID(a2) && b1.equivalentByID(b2))
                || a1.equivalentByID(b2) && b1.equivalentByID(a2)) {
            result = true;
        }
    } else if (base_rel2 instanceof UDependency && merge_rel2 instanceof UDependency) {
        de1 = (UDependency) base_rel2;
        de2 = (UDependency) merge_rel2;
        a1 = (UModelElement) de1.getClient().get(0);
        a2 = (UModelElement) de2.getClient().get(0);
        b1 = (UModelElement) de1.getSupplier().get(0);
        b2 = (UModelElement) de2.getSupplier().get(0);
        if (a1.equivalentByID(a2) && b1.equivalentByID(b2)) {
            result = true;
        }
    } else if (base_rel2 instanceof UGeneralization && merge_rel2 instanceof UGeneralization) {
        ge1 = (UGeneralization) base_rel2;
        ge2 = (UGeneralization) merge_rel2;
        if (ge1.getSupertype().equivalentByID(ge2.getSupertype())
                && ge1.getSubtype().equivalentByID(ge2.getSubtype())) {
            result = true;
        }
    } else if (base_rel2 instanceof UExtend && merge_rel2 instanceof UExtend) {
        ext1 = (UExtend) base_rel2;
        ext2 = (UExtend) merge_rel2;
        if (ext1.getBase().equivalentByID(ext2.getBase())
                && ext1.getExtension().equivalentByID(ext2.getExtension())) {
            result = true;
        }
    } else if (base_rel2 instanceof UInclude && merge_rel2 instanceof UInclude) {
        inc1 = (UInclude) base_rel2;
        inc2 = (UInclude) merge_rel2;
        if (inc1.getBase().equivalentByID(inc2.getBase())
                && inc1.getAddition().equivalentByID(inc2.getAddition())) {
            result = true;
        }
    } else if (base_rel2 instanceof ULink && merge_rel2 instanceof ULink) {
        ULink lin1 = (ULink) base_rel2;
        ULink lin2 = (ULink) merge_rel2;
        UInstance a11 = lin1.getConnection(0).getInstance();
        UInstance b11 = lin1.getConnection(1).getInstance();
        UInstance a12 = lin2.getConnection(0).getInstance();
        UInstance b12 = lin2.getConnection(1).getInstance();
        if ((a11.equivalentByID(a12) && b11.equivalentByID(b12))
                || a11.equivalentByID(b12) && b11.equivalentByID(a12)) {
            result = true;
        }
    } else if (base_rel2 instanceof INoteAnchorPresentation && merge_rel2 instanceof INoteAnchorPresentation) {
        INoteAnchorPresentation base = (INoteAnchorPresentation) base_rel2;
        INoteAnchorPresentation merge = (INoteAnchorPresentation) merge_rel2;
        if (matches(base.getNotePresentation(), merge.getNotePresentation())
                && matches(base.getTargetPresentation(), merge.getTargetPresentation())) {
            return true;
        }
    }
    return result;
  }

  /**
   * A connector end stands for its role; any other association end stands for its type.
   */
  private UModelElement getEndElement(UAssociationEnd ae) {
    if (ae instanceof UConnectorEnd) {
        return ((UConnectorEnd) ae).getRole();
    } else {
        return (UModelElement) ae.getType();
    }
  }

  /**
   * Walks the merge project and reports renames as DiagramItem entries. A model element counts
   * when isMergeTarget accepts it and it is not the root model, a constraint or a stereotype. It
   * must also have a base counterpart in idMap with a different name and be flagged in
   * merge_target_map. A text presentation on a displayable diagram counts whenever its base
   * counterpart's text differs, with no flag check.
   */
  private List findNameConflicts(HashMap idMap, EntityRoot uprj_merge, HashMap merge_target_map) {
    List nameConflicts = new ArrayList();
    for (Iterator iter = uprj_merge.entityIterator(); iter.hasNext();) {
        Object entity = iter.next();
        if ((entity instanceof UModelElement && isMergeTarget(entity))
                && (entity != ElementUtil.getModelFromRoot(uprj_merge))
                && !(entity instanceof UConstraint)//No need to check UConstraint
                && !(entity instanceof UStereotype)//No need to check UStereotype
                ) {
            UModelElement merge_um_ele = (UModelElement) entity;
            UModelElement base_um_ele = (UModelElement) lookupMapped(merge_um_ele, idMap);

            // Name comparison is exact String.equals, so a change in letter case alone is
            // reported.
            if (base_um_ele != null && !merge_um_ele.getNameString().equals(base_um_ele.getNameString())) {
                if (isFlaggedInMap(merge_um_ele, merge_target_map)) {
                    DiagramItem ele_link = new DiagramItem(base_um_ele, merge_um_ele);
                    nameConflicts.add(ele_link);
                }
            }
        } else if (entity instanceof ITextPresentation) {
            ITextPresentation merge_text = (ITextPresentation) entity; 
            if (isOutsideDiagram(merge_text)) {
                continue;
            }
            ITextPresentation base_text = (ITextPresentation) lookupMapped(merge_text, idMap);
            if (base_text != null && !merge_text.getText().equals(base_text.getText())) {
                DiagramItem ele_link = new DiagramItem(base_text, merge_text);
                nameConflicts.add(ele_link);
            }
        }
    }
    return nameConflicts;
  }

  /**
   * Walks the base project and reports elements whose owning namespace differs from their
   * counterpart's, as ElementLink entries holding the two UElementOwnership objects. The
   * counterpart comes from the merge_target_map parameter and the active flag from the idMap
   * parameter; buildMergeList fills these with its heavyIdMap and its merge_target_map
   * respectively.
   */
  private List findOwnershipConflicts(EntityRoot uprj_base, EntityRoot uprj_merge, HashMap idMap, HashMap merge_target_map, List conflictsFromDuplicateId) {
    List attributeConflicts = new ArrayList();
    for (Iterator iter = uprj_base.entityIterator(); iter.hasNext();) {
        Object entity = iter.next();
        if (entity instanceof UModelElement && isMergeTarget(entity)) {
            UModelElement base_um_ele = (UModelElement) entity;
            UModelElement merge_um_ele = (UModelElement) lookupMapped(base_um_ele, merge_target_map);
            // With no counterpart, or with a counterpart that is a diagram of a non-displayable
            // kind, there is no ownership to compare.
            if (merge_um_ele == null
                    || (merge_um_ele instanceof UDiagram && !isDisplayableDiagram((UDiagram) merge_um_ele))) {
                continue;
            }
            boolean active = isFlaggedInMap(merge_um_ele, idMap);
            // Parameters, dependencies, generalizations, includes, extends, and associations that
            // are not association classes are skipped; association classes go on to the ownership
            // check.
            if (merge_um_ele instanceof UParameter
                            || merge_um_ele instanceof UDependency
                            || merge_um_ele instanceof UGeneralization
                            || merge_um_ele instanceof UInclude
                            || merge_um_ele instanceof UExtend
                            || (merge_um_ele instanceof UAssociation && !(merge_um_ele instanceof UAssociationClass)
                                    && !(merge_um_ele instanceof UAssociationEnd)
                                    && !(entity instanceof UConstraint)
                                    && !(merge_um_ele instanceof UStereotype))) {
                continue;
            }
            UElementOwnership base_ero = base_um_ele.getNamespaceOwnership();
            UElementOwnership merge_ero = merge_um_ele.getNamespaceOwnership();
            // matches compares the two ownership objects by id when both are UElements and by
            // identity otherwise, so two missing ownerships count as equal.
            if (!matches(base_ero, merge_ero)) {
                // Owners already paired as same-name, different-id elements are treated as the
                // same namespace, so no ownership item is added.
                if (base_ero != null && merge_ero != null && isSameOwnerPair(base_ero.getNamespace(), merge_ero.getNamespace(), conflictsFromDuplicateId)) {
                    continue;
                }
                ElementLink ele_link = new ElementLink(base_ero, merge_ero);
                // Unflagged items start inactive and selected, keeping the base ownership.
                if (!active) {
                    ele_link.setActive(false);
                    ele_link.setSelected(true);
                }
                attributeConflicts.add(ele_link);
            }
        }
    }
    return attributeConflicts;
  }

  /**
   * True only when both owners are non-null and of the same runtime class, and some CompareItem in
   * the list has exactly these two objects, by identity, as its left and right objects in that
   * order.
   */
  private boolean isSameOwnerPair(UModelElement base_ns, UModelElement merge_ns, List conflictsFromDuplicateId) {
      if (base_ns == null || merge_ns == null || conflictsFromDuplicateId == null || !base_ns.getClass().equals(merge_ns.getClass())) {
          return false;
      }
      for (Iterator iter = conflictsFromDuplicateId.iterator(); iter.hasNext();) {
          Object obj = iter.next();
          if (obj instanceof CompareItem) {
              CompareItem item = (CompareItem) obj;
              if (item.getLeftObject() == base_ns && item.getRightObject() == merge_ns) {
                  return true;
              }
          }
      }
      return false;
  }

  /**
   * Walks the merge project and reports attribute differences as ModelLinkItem entries in three
   * cases. The merge root model is compared with its base counterpart by stereotype profile only.
   * Other elements accepted by isMergeTarget, apart from ownerships, constraints, stereotypes,
   * parameters and orphan comments, are compared with isSameElement. Presentations on displayable
   * diagrams are compared with attributesEqual. The second and third cases report only pairs that
   * merge_target_map flags on the merge side.
   */
  private List findPresentationConflicts(HashMap idMap, EntityRoot uprj_merge, HashMap merge_target_map,
      List conflictsFromDuplicateId) {
    List avPresentationList = new ArrayList();
    for (Iterator iter = uprj_merge.entityIterator(); iter.hasNext();) {
        Object element = iter.next();
        if (element == ElementUtil.getModelFromRoot(uprj_merge)) {
            UModel mmodel = (UModel) lookupMapped(element, idMap);

            // A profile mismatch is reported without consulting merge_target_map, and the item
            // puts the looked-up model on the left.
            if (!isProfilesMatchOrNone(mmodel, (UModel) element)) {
                ModelLinkItem comp = new ModelLinkItem(mmodel, element);
                avPresentationList.add(comp);
            }
        } else if (    element instanceof UElement 
                    && isMergeTarget(element)
                    && !(element instanceof UElementOwnership)
                    && !(element instanceof UConstraint)
                    && !(element instanceof UStereotype)
                    && !(element instanceof UParameter)) {
            UElement merge_entity = (UElement) element;
            if (isOrphanComment(merge_entity)) {
            	continue;
            }
            UElement base_refity = (UElement) lookupMapped(merge_entity, idMap);
            if (base_refity != null && !isSameElement(merge_entity, base_refity)) {
                if (isFlaggedInMap(merge_entity, merge_target_map)) {
                    ModelLinkItem comp = new ModelLinkItem(base_refity, merge_entity);
                    avPresentationList.add(comp);
                }
            }
        } else if (element instanceof UPresentation) {
            UPresentation merge_entity = (UPresentation) element;
            if (isOutsideDiagram(merge_entity)) {
            	continue;
            }
            Object presentation = lookupMapped(merge_entity, idMap);
            if (presentation != null && !(presentation instanceof UPresentation)) {
                System.out.println("ng");
            }
            UPresentation base_refity = (UPresentation) lookupMapped(merge_entity, idMap);
            // attributesEqual is invoked on the base presentation with the merge presentation as
            // argument.
            if (base_refity != null && !base_refity.attributesEqual(merge_entity)) {
                if (isFlaggedInMap(merge_entity, merge_target_map)) {
                    ModelLinkItem comp = new ModelLinkItem(base_refity, merge_entity);
                    avPresentationList.add(comp);
                }
            }
        }
    }        
    return avPresentationList;
  }

  /**
   * Identical references are equal and a missing base is unequal; otherwise the base side's
   * attributesEqual decides, including when merge_entity is null.
   */
  public boolean isSameElement(UElement merge_entity, UElement base_refity) {
	  if (merge_entity == base_refity) 
		  return true;
	  if (base_refity == null)
		  return false;
	  return base_refity.attributesEqual((merge_entity));
	} 

  /**
   * True when neither model has a profile and false when only one does. With both present, the
   * stereotype definition counts must agree, and each merge definition must equal the base
   * definition fetched by its uuid. Example: base {a, b} and merge {a, c} have equal counts, but
   * the lookup by c's uuid yields nothing equal to c, so the result is false.
   */
  private boolean isProfilesMatchOrNone(UModel base, UModel merge) {
    UMLProfile umProf1 = getProfile2(base);
    UMLProfile umProf2 = getProfile2(merge);
    if (umProf1 == null && umProf2 == null) {
        return true;
    }
    if (umProf1 == null || umProf2 == null) {
        return false;
    }
    if (umProf1.getAllStereotypeDefinitions().size() != umProf2.getAllStereotypeDefinitions().size()) {
        return false;
    }
    for (Iterator iter = umProf2.getAllStereotypeDefinitions().iterator(); iter.hasNext();) {
        StereotypeDefinition element = (StereotypeDefinition) iter.next();
        if (!element.equals(umProf1.getStereotypeDefinition(element.getUuid()))) {
            return false;
        }
    }
    return true;
  }

  /**
   * Turns every base element without a merge counterpart, as gathered by collectCandidates, into a
   * RelatedItem with an empty merge side. Elements already on either side of a duplicate-id pair
   * are left out, since that pair already covers them. For a presentation the flag is read for its
   * diagram, and for an element for the element itself. Unflagged items start inactive and
   * selected, which keeps the base element.
   */
  public List findOnlyInBaseElements(
      EntityRoot uprj_base,
      EntityRoot uprj_merge,
      HashMap idMap,
      HashMap merge_target_map,
      HashMap heavyIdMap,
      List conflictsFromDuplicateId) {
          
    List baseOnlyComps = new ArrayList();
    
    // Check isolated elements
    Collection baseIsolatedElements = collectCandidates(uprj_base, uprj_merge, idMap,
        merge_target_map, heavyIdMap);
    
    Set excluded = collectConflictTargets(conflictsFromDuplicateId);
    
    for (Iterator iter = baseIsolatedElements.iterator(); iter.hasNext();) {
        Object element = iter.next();
        
        // Skip elements that already take part in a duplicate-id conflict
        if (element instanceof UElement && excluded.contains(element)) {
        	continue;
        }
        // The null right side marks the item as base-only; applyOrphanAction deletes the base
        // object when such an item ends up unselected.
        RelatedItem item = new RelatedItem(element, null);
        Object diagram = element instanceof IUPresentation ? ((IUPresentation) element).getDiagram() : element;
        if (!isFlaggedInMap(diagram, idMap)) {
            item.setSelected(true);
            item.setActive(false);
        }
        baseOnlyComps.add(item);
    }
    return baseOnlyComps;
  }

  /**
   * Gathers both sides of every CompareItem in the list, skipping null sides and entries of other
   * types; membership tests then rely on the elements' equals and hashCode through HashSet.
   */
  private Set collectConflictTargets(List conflictsFromDuplicateId) {
      Set targets = new HashSet();
      for (Iterator iter = conflictsFromDuplicateId.iterator(); iter.hasNext();) {
          Object obj = iter.next();
          if (!(obj instanceof CompareItem))
              continue;
          CompareItem item = (CompareItem) obj;
          Object left = item.getLeftObject();
          if (left != null) {
              targets.add(left);
          }
          Object right = item.getRightObject();
          if (right != null) {
              targets.add(right);
          }
      }
      return targets;
  }

  /**
   * Walks the first root and collects, without repeats, the presentations and model elements for
   * which lookupMapped finds no entry in heavyIdMap. Presentations count only when on a
   * displayable diagram and not instance, link, note or frame presentations. Model elements must
   * pass isMergeTarget. They must also not be ownerships, parameters, constraints, stereotypes or
   * the root model. States among this root's state-machine tops, orphan comments, hidden
   * dependencies and built-in ER data types are left out as well.
   */
  private Collection collectCandidates(EntityRoot uprj_base, EntityRoot uprj_merge, HashMap idMap, HashMap merge_target_map,
          HashMap heavyIdMap) {
    // Computed once before the loop and tested only for UState entities.
    Collection submachineState = ElementUtil.getStateMachineTops(uprj_base);
    Collection baseIsolatedElements = new HashSet();
      for (Iterator iter = uprj_base.entityIterator(); iter.hasNext();) {
          Object element = iter.next();
          if (element instanceof IUPresentation) {
              if (isOutsideDiagram((IUPresentation)element)) {
                  continue;
              }
              if (element instanceof IInstancePresentation
                      || element instanceof ILinkPresentation
                      || element instanceof INotePresentation
                      || element instanceof IFramePresentation
                      || baseIsolatedElements.contains(element)) {
                  continue;
              } else {
                  if (lookupMapped(element, heavyIdMap) == null) {
                    baseIsolatedElements.add(element);
                  }
              }

          } else if (element instanceof UElement
            && isMergeTarget(element)
            && !(element instanceof UElementOwnership)
            && !(element instanceof UParameter)
            && !(element instanceof UConstraint)
            && !(element instanceof UStereotype)
            && ElementUtil.getModelFromRoot(uprj_base) != element
            && (!(element instanceof UState) || !submachineState.contains(element))) {
                if (isOrphanComment((UElement)element)) {
                    continue;
                }
                // && binds tighter than ||: the first pair of tests catches hidden dependencies,
                // and the second triple catches ER data-type classifiers whose name is a built-in
                // ER data type.
                if (element instanceof UDependency
                        && SimpleDependency.isHideDependency((UDependency) element)
                        || element instanceof UClassifier
                        && SimpleClassifier.isERDataType((UClassifier) element)
                        && ERUtilities.isBuiltInDataType(((UClassifier) element).getNameString())) {
                    continue;
                }
                // The set already removes repeats; this check only saves the map lookup for an
                // element seen before.
                if (baseIsolatedElements.contains(element)) {
                  continue;
                } else {
                  if (lookupMapped(element, heavyIdMap) == null) {
                    baseIsolatedElements.add(element);
                  }
                }
            }
      }
    return baseIsolatedElements;
  }

  /**
   * Only comments are examined. A comment with no presentations is kept; otherwise its first
   * presentation alone decides whether it lies outside a displayable diagram.
   */
  private boolean isOrphanComment(UElement base) {
    if (!(base instanceof UComment)) {
        return false;
    }
    List presentations = ((UModelElement) base).getPresentations();
    if (presentations == null || presentations.isEmpty()) {
        return false;
    }
    return isOutsideDiagram((IUPresentation) presentations.get(0));
  }

  /**
   * Treats a presentation with no diagram the same as one on an interaction, state chart or mind
   * map diagram.
   */
  private boolean isOutsideDiagram(IUPresentation base_entity) {
      return !isDisplayableDiagram(base_entity.getDiagram());
  }

  /**
   * Null counts as not displayable, which is what makes isOutsideDiagram skip presentations with
   * no diagram.
   */
  private boolean isDisplayableDiagram(UDiagram diagram) {
      return diagram != null
              && !(diagram instanceof UInteractionDiagram)
              && !(diagram instanceof UStateChartDiagram)
              && !(diagram instanceof UMindMapDiagram);
  }

  /**
   * Decides whether base, which has no counterpart, lies inside a package listed in
   * conflictsFromDuplicateId. That list is searched with package ids through contains, so only
   * entries equal to an id string can match. If base itself is not under such an owner, the
   * nearest enclosing namespace with a counterpart in idMap is found. The question is then asked
   * of that counterpart: directly by id for a package, or through isUnderExcludedOwner in the
   * merge project otherwise.
   */
  private boolean isElementIncluded(EntityRoot uprj_base, EntityRoot uprj_merge, List base_subsystemStateMahs, List merge_subsystemStateMahs,
              HashMap idMap, List conflictsFromDuplicateId, UElement base) {
      boolean affected = isUnderExcludedOwner(base, conflictsFromDuplicateId, uprj_base, base_subsystemStateMahs);
      if (!affected) {
          // find the nearest namespace that has a counterpart in the other project
          UElement nsElm = (base instanceof UDiagram) ? (UDiagram) base : base.getXMINamespace();
          // The climb starts at a diagram itself, or at any other element's namespace.
          UElement mergePackage = (UElement) lookupMapped(nsElm, idMap);
          // Climbs one namespace at a time; the loop ends at the first namespace with a
          // counterpart or once the chain runs out, leaving affected false in the latter case.
          while (nsElm != null && mergePackage == null) {
              nsElm = nsElm.getXMINamespace();
              mergePackage = (UElement) lookupMapped(nsElm, idMap);
          }
          
          if (mergePackage != null) {
              if (mergePackage instanceof UPackage) {
                  affected = conflictsFromDuplicateId.contains(mergePackage.getId());
              } else {
                  affected = isUnderExcludedOwner(mergePackage, conflictsFromDuplicateId, uprj_merge, merge_subsystemStateMahs);
              }
          }
      }
      return affected;
  }

  /**
   * Returns false for a fixed list of element kinds, which the finders then skip. Association
   * roles and association end roles pass only when they are connectors or connector ends.
   * Instances pass only as objects, component instances or node instances. A UModel is rejected
   * only when it has no namespace, that is, when it is the project root.
   */
  public boolean isMergeTarget(Object Element) {
    return !(Element instanceof UParameter)
        && !(Element instanceof UTaggedValue)
        && !(Element instanceof UAction)
        && !(Element instanceof UClassifierInState)
        && !(Element instanceof UGuard)
        && !(Element instanceof UEvent)
        && !(Element instanceof UArgument)
        && !(Element instanceof UClassifierRole)
        && !(Element instanceof UMessage)
        && !(Element instanceof ERRelationshipEnd)
        && !(Element instanceof UAssociationRole && !(Element instanceof UConnector))
        && !(Element instanceof UAssociationEndRole && !(Element instanceof UConnectorEnd))
        && !(Element instanceof UCollaboration)
        && !(Element instanceof UStateVertex)
        && !(Element instanceof UStateMachine)
        && !(Element instanceof UPartition)
        && !(Element instanceof UAttributeLink)
        && !(Element instanceof UInstance && !(Element instanceof UObject) && !(Element instanceof UComponentInstance)
                && !(Element instanceof UNodeInstance))
        && !(Element instanceof UTransition)
        && !(Element instanceof UInteraction)
        && !(Element instanceof UInteractionFragment)
        && !(Element instanceof UModel && ((UModel) Element).getNamespace() == null);
  }

  /**
   * @return a list of items that exist only in the merged project
   */
  private List findOnlyInRefElements(
      EntityRoot uprj_base,
      EntityRoot uprj_merge,
      HashMap idMap,
      HashMap heavyIdMap,
      HashMap merge_target_map,
      List conflictsFromDuplicateId) {
    // Mirrors findOnlyInBaseElements for the merge side: candidates come from walking uprj_merge,
    // and each becomes a RelatedItem with an empty base side.
    List refOnlyComps = new ArrayList();
    
    // The roots and maps go in a different order than in findOnlyInBaseElements: the merge root is
    // walked, and this method's merge_target_map is the map collectCandidates searches for
    // counterparts.
    Collection mergeIsolatedElements = collectCandidates(uprj_merge, uprj_base, heavyIdMap, idMap, merge_target_map);
    
    Set excluded = collectConflictTargets(conflictsFromDuplicateId);
    
    for (Iterator iter = mergeIsolatedElements.iterator(); iter.hasNext();) {
        Object element = iter.next();
        // Skip elements that already take part in a duplicate-id conflict
        if (element instanceof UElement && excluded.contains(element)) {
        	continue;
        }
        // Unflagged items start inactive and unselected; for a merge-only item that keeps the
        // merge element, because applyOrphanAction deletes it only when selected.
        RelatedItem item = new RelatedItem(null, element, true);
        Object diagram = element instanceof IUPresentation ? ((IUPresentation) element).getDiagram() : element;
        // The flag is read from this method's heavyIdMap parameter.
        if (!isFlaggedInMap(diagram, heavyIdMap)) {
            item.setSelected(false);
            item.setActive(false);
        }
        refOnlyComps.add(item);
    }
    return refOnlyComps;
  }

  /**
   * UElements are compared with equivalentByID and presentations by equal id strings. Anything
   * else, including null, falls back to identity, so two nulls match and null never matches an
   * object. The UElement test comes first, so it decides for an object that is both.
   */
  public boolean matches(Object A, Object B) {
    if (A instanceof UElement && B instanceof UElement) {
        return ((UElement) A).equivalentByID((UElement) B);
    } else if (A instanceof IUPresentation && B instanceof IUPresentation) {
        return ((IUPresentation) A).getId().equals(((IUPresentation) B).getId());
    }
    return A == B;
  }

  /**
   * Applies the chosen side of each conflict item in two passes. The first pass dispatches on the
   * item's class: the first matching branch wins, and ListCursor items are left untouched. The
   * second pass rebuilds id maps from both roots after those edits. It then checks ObjectLink and
   * RelatedItem entries whose relation is a generalization, usage or identifying ER relationship
   * that still exists. Such a relation is deleted when it would close an inheritance loop against
   * the other project.
   */
  public List processEntities(EntityStore bu, EntityRoot uprj_merge, List conflicts) {
      List derivedComps = new ArrayList();
      // A null or empty list returns an empty result before any id maps are built.
      if (conflicts == null || conflicts.isEmpty()) {
          return derivedComps;
      }

      for (Iterator iter = conflicts.iterator(); iter.hasNext();) {
          CompareItem item = (CompareItem) iter.next();
          if (item instanceof DiagramItem) {
              applyNameChange(bu, uprj_merge, item);
          } else if (item instanceof ModelLinkItem) {
              List newItems = applyPresentationChange(bu, uprj_merge, item, conflicts);
              derivedComps.addAll(newItems);
          } else if (item instanceof ElementLink) {
              // An ownership change is skipped when its new owner is the subject of a RelatedItem
              // chosen the other way, meaning that the namespace the element would move into is
              // being deleted.
              if (canRemoveOwnership(conflicts, item))
                  applyOwnershipChange(bu, uprj_merge, item, conflicts);
          } else if (item instanceof RelatedItem) {
              applyOrphanAction(bu, uprj_merge, item, conflicts);
          } else if (item instanceof ListCollector) {
              applyDiagramChange(bu, uprj_merge, item, conflicts);
          } else if (item instanceof ListCursor) {
          } else if (item instanceof ObjectLink) {
            applyNoteOrLinkAction(bu, uprj_merge, item, conflicts);
          } else if (item instanceof SameNameElementLink) {
              applyMergeEntry(bu, uprj_merge, item);
          }
      }
      // Both maps are built after the first pass, so they reflect the deletions and moves already
      // made.
      HashMap heavyIdMap = ElementUtil.buildIdMap(bu.getRoot());
      HashMap idMap = ElementUtil.buildIdMap(uprj_merge);
      for (Iterator iter = conflicts.iterator(); iter.hasNext();) {
          CompareItem item = (CompareItem) iter.next();
          if (!(item instanceof ObjectLink) && !(item instanceof RelatedItem))
              continue;
          Object entry;
          // The left object is tried first; if it is a structural relation, the right object is
          // not examined for this item.
          if (isStructuralRelation(item.getLeftObject())) {
              entry = item.getLeftObject();
              // The base-side relation is checked for existence because the first pass may have
              // deleted it; its loop test then runs against the merge project's id map.
              if (bu.containsEntity((StateEditable) entry)) {
                  // check if there is a loop
                  if (isLoopingRelation(idMap, (URelationship) entry, conflicts)) {
                      deleteObject(bu, entry);
                  }
              }
          } else if (isStructuralRelation(item.getRightObject())) {
              entry = item.getRightObject();
              if (uprj_merge.contains((StateEditable) entry)) {
                  // check if there is a loop
                  if (isLoopingRelation(heavyIdMap, (URelationship) entry, conflicts)) {
                      // The merge-side relation, tested against the base root's id map, is deleted
                      // with the store's root switched to the merge project and then restored.
                      EntityRoot base = bu.getRoot();
                      bu.setRoot(uprj_merge);
                      deleteObject(bu, entry);
                      bu.setRoot(base);
                  }
              }
          }
      }
      return derivedComps;
  }

  /**
   * Counts generalizations, usages and identifying ER relationships, the same relations
   * collectAncestors follows upward.
   */
  private boolean isStructuralRelation(Object elm) {
    return elm instanceof UGeneralization
        || elm instanceof UUsage
        || (elm instanceof ERRelationship && ((ERRelationship) elm).isIdentifying());
  }

  /**
   * Resolves a one-sided RelatedItem. A base-only item left unselected deletes the base object
   * from the store's current root. A merge-only item that ends selected deletes the merge object,
   * with the root switched to uprolproj_ref and then restored. The other two combinations keep the
   * object as it is.
   */
  private void applyOrphanAction(EntityStore bu, EntityRoot uprolproj_ref, CompareItem item,
          List conflicts) {
    Object baseObj = item.getLeftObject();
    Object mergeObj = item.getRightObject();
    if (baseObj != null && mergeObj == null && !item.isSelected()) {
        deleteObject(bu, baseObj);
    } else if (baseObj == null && mergeObj != null && item.isSelected()) {
        // Switching the root makes the deletion act on the merge project; the previous root is put
        // back afterwards so later items act on it again.
        EntityRoot base = bu.getRoot();
        bu.setRoot(uprolproj_ref);
        deleteObject(bu, mergeObj);
        bu.setRoot(base);
    }
}

/**
 * Maps the relation's subtype to its counterpart in the other project, then maps each ancestor of
 * the subtype in its own project likewise. The relation loops when the counterpart's isLoop
 * reports true for any mapped ancestor. Without a counterpart for the subtype the answer is false,
 * and ancestors without a counterpart are skipped.
 */
private boolean isLoopingRelation(HashMap idMap, URelationship entry, List conflicts) {
    UGeneralizableElement subtype = getSubElement(entry);
    UGeneralizableElement looped = (UGeneralizableElement) resolveCounterpart(subtype, idMap, conflicts);
    if (looped == null) {
        return false;
    }
    Collection supertypes = collectAncestors(subtype);
    for (Iterator iter = supertypes.iterator(); iter.hasNext();) {
        Object elm = iter.next();
        if (!(elm instanceof UGeneralizableElement)) {
            continue;
        }
        UGeneralizableElement sup = (UGeneralizableElement) elm;
        sup = (UGeneralizableElement) resolveCounterpart(sup, idMap, conflicts);
        if (sup != null && looped.isLoop(sup)) {
            return true;
        }
    }
    return false;
}

/**
 * Gathers ancestors at every depth. These are the supertypes of generalizations, the first
 * supplier of each usage among the client dependencies, and, for ER entities, the parent of each
 * identifying relationship in which this entity is the child end. Each parent found is added and
 * then expanded recursively.
 */
private Collection collectAncestors(UGeneralizableElement elm) {
    Collection supers = new HashSet();
    for (Iterator jter = elm.getGeneralizations().iterator(); jter.hasNext();) {
        UGeneralization gen = (UGeneralization) jter.next();
        UGeneralizableElement sup = getSuperElement(gen);
        supers.add(sup);
        supers.addAll(collectAncestors(sup));
    }
    for (Iterator jter = elm.getClientDependencys().iterator(); jter.hasNext();) {
        UDependency dep = (UDependency) jter.next();
        if (!(dep instanceof UUsage)) {
            continue;
        }
        UGeneralizableElement sup = getSuperElement(dep);
        supers.add(sup);
        supers.addAll(collectAncestors(sup));
    }
    if (elm instanceof EREntity) {
        EREntity er = (EREntity) elm;
        List assocs = er.getAssociationEnds();
        for (Iterator jter = assocs.iterator(); jter.hasNext();) {
            ERRelationshipEnd end = (ERRelationshipEnd) jter.next();
            ERRelationship rel = (ERRelationship) end.getAssociation();
            if (!rel.isIdentifying() || end != rel.getChildRelationshipEnd()) {
                continue;
            }
            supers.add(rel.getParent());
            supers.addAll(collectAncestors(rel.getParent()));
        }
    }
    return supers;
}

/**
 * Looks up the counterpart in idMap first. Failing that, a SameNameElementLink holding sup on
 * either side, compared by identity, supplies the other side. Returns null when neither finds one.
 */
private Object resolveCounterpart(UGeneralizableElement sup, HashMap idMap, List conflicts) {
    Object supKey = lookupMapped(sup, idMap);
    if (supKey != null) {
        return supKey;
    }
    for (Iterator iter = conflicts.iterator(); iter.hasNext();) {
        Object obj = iter.next();
        if (!(obj instanceof SameNameElementLink)) {
            continue;
        }
        SameNameElementLink el = (SameNameElementLink) obj;
        Object left = el.getLeftObject();
        Object right = el.getRightObject();
        if (left == sup) {
            return right;
        } else if (right == sup) {
            return left;
        }
    }
    return null;
}

  /**
   * Returns the parent side of a generalization, a usage (its first supplier) or an ER
   * relationship, and null for any other relation kind.
   */
  private UGeneralizableElement getSuperElement(URelationship ent) {
    UGeneralizableElement superType = null;
    if (ent instanceof UGeneralization) {
        superType = ((UGeneralization) ent).getSupertype();
    } else if (ent instanceof UUsage) {
        superType = (UGeneralizableElement) ((UUsage) ent).getSupplier().get(0);
    } else if (ent instanceof ERRelationship) {
        superType = ((ERRelationship) ent).getParent();
    }
    return superType;
  }

  /**
   * Returns the child side; for a usage only a first client that is a UGeneralizableElement
   * counts, otherwise null.
   */
  private UGeneralizableElement getSubElement(URelationship ent) {
    UGeneralizableElement subType = null;
    if (ent instanceof UGeneralization) {
        subType = ((UGeneralization) ent).getSubtype();
    } else if (ent instanceof UUsage) {
        Object obj = ((UUsage) ent).getClient().get(0);
        if (obj instanceof UGeneralizableElement) {
            subType = (UGeneralizableElement) obj;
        }
    } else if (ent instanceof ERRelationship) {
        subType = ((ERRelationship) ent).getChild();
    }
    return subType;
  }

  /**
   * When isIncompatiblePair flags a same-name pair, the losing element is removed outright through
   * its SimpleUml wrapper: the merge element, in the merge project, when the item is selected, and
   * otherwise the base element. Compatible pairs keep both elements; when they are diagrams, only
   * the losing diagram's frame presentation is removed.
   */
  public void applyMergeEntry(EntityStore bu, EntityRoot uprj_merge, CompareItem item) {
    if (item instanceof SameNameElementLink) {
        if (isIncompatiblePair(item)) {
            if (item.isSelected()) {
                EntityRoot base = bu.getRoot();
                // The merge element is removed with the store pointed at the merge project, and
                // the store's root is restored afterwards.
                bu.setRoot(uprj_merge);
                UElement nodeVersion = (UElement) item.getRightObject();
                SimpleUml sUml = SimpleUmlUtil.getSimpleUml(nodeVersion);
                if (sUml != null) {
                    sUml.remove();
                }
                bu.setRoot(base);
            } else {
                UElement base = (UElement) item.getLeftObject();
                SimpleUml sUml = SimpleUmlUtil.getSimpleUml(base);
                if (sUml != null) {
                    sUml.remove();
                }
            }
        } else {
            skipAction(bu, uprj_merge, item);
            removeFramePresentation(bu, uprj_merge, item);
        }
    }
  }

  /**
   * Affects only diagram pairs. The losing diagram is the merge one when the item is selected and
   * the base one otherwise. Its frame presentation, if it has one, is removed, with the store's
   * root switched to the merge project only for the merge diagram.
   */
  private void removeFramePresentation(EntityStore bu, EntityRoot uprj_merge, CompareItem item) {
      Object base = item.getLeftObject();
      Object merge = item.getRightObject();
      if (base instanceof UDiagram && merge instanceof UDiagram) {
          UDiagram baseDgm = (UDiagram) base;
          UDiagram mergeDgm = (UDiagram) merge;
          UDiagram dgmToRemove = item.isSelected() ? mergeDgm : baseDgm;
          IFramePresentation frame = SimpleDiagram.getFramePresentation(dgmToRemove);
          if (frame == null) {
              return;
          }
          EntityRoot oldRoot = bu.getRoot();
          if (item.isSelected()) {
              bu.setRoot(uprj_merge);
          }
          // The cast relies on SimpleUmlUtil returning a SimpleDiagram wrapper for a diagram.
          SimpleDiagram diag = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(dgmToRemove);
          diag.removePresentation(frame);
          if (item.isSelected()) {
              bu.setRoot(oldRoot);
          }
      }
  }

  /**
   * Takes the same arguments as the apply methods and performs no action.
   */
  private void skipAction(EntityStore bu, EntityRoot uprolproj_ref, CompareItem item) {
  }

  /**
   * Resolves a relation pair held in an ObjectLink. For note anchors, the losing presentation is
   * deleted, in the merge project when the item is selected. For associations, links and other
   * relations, attribute items on the relation and on each of its ends are applied first. The
   * losing relation is then removed through its SimpleUml wrapper.
   */
  private void applyNoteOrLinkAction(EntityStore bu, EntityRoot uprj_merge, CompareItem item, List conflicts) {
    Object base = item.getLeftObject();
    Object merge = item.getRightObject();
    if (base instanceof INoteAnchorPresentation) {
        if (item.isSelected()) {
            EntityRoot oldRoot = bu.getRoot();
            bu.setRoot(uprj_merge);
            deletePresentation(bu, merge);
            bu.setRoot(oldRoot);
        } else {
            deletePresentation(bu, base);
        }
    } else {
        // Each list holds the relation followed by its connections, so the relations themselves
        // are paired first and their ends after them.
        List baseEnds = getLinkEnds(base);
        List mergeEnds = getLinkEnds(merge);
        for (int i = 0; i < baseEnds.size(); i++) {
            UModelElement elmBase = (UModelElement) baseEnds.get(i);
            // The merge-side counterpart of each base end is located with findMatch rather than by
            // index.
            UModelElement elmMerge = (UModelElement) findMatch(elmBase, mergeEnds);
            // Looks for a differentAttributesLabel item on exactly this pair whose selection is
            // opposite to the relation item's. Only then is one end's data copied onto the other,
            // in the direction that item's own selection gives.
            CompareItem item01 = findActionExact(conflicts, CompareItem.differentAttributesLabel, elmBase,
                    elmMerge, !item.isSelected());
            if (item01 != null) {
                if (item01.isSelected()) {
                    copyElement(bu, elmMerge, elmBase);
                } else {
                    copyElement(bu, elmBase, elmMerge);
                }
            }
        }
        if (item.isSelected()) {
            EntityRoot oldRoot = bu.getRoot();
            bu.setRoot(uprj_merge);
            SimpleUml adjustUml = SimpleUmlUtil.getSimpleUml((UElement) merge);
            adjustUml.remove();
            bu.setRoot(oldRoot);
        } else {
            SimpleUml adjustUml = SimpleUmlUtil.getSimpleUml((UElement) base);
            adjustUml.remove();
        }
    }
  }

  /**
   * Returns the object itself followed by the connections of a link or association; any other
   * object yields a one-element list.
   */
  private List getLinkEnds(Object obj) {
    List ends = new ArrayList();
    ends.add(obj);
    if (obj instanceof ULink) {
        ends.addAll(((ULink) obj).getConnections());
    } else if (obj instanceof UAssociation) {
        ends.addAll(((UAssociation) obj).getConnections());
    }
    return ends;
  }

  /**
   * Allows the ownership change unless some RelatedItem has the target namespace on either side
   * and a selection opposite to current's. Example: current is selected, so the base namespace N
   * becomes the new owner. A base-only RelatedItem for N left unselected would delete N, so false
   * is returned.
   */
  private boolean canRemoveOwnership(List conflicts, CompareItem current) {
    UModelElement parentElm = getNewNamespace(current);
    for (Iterator iter = conflicts.iterator(); iter.hasNext();) {
        CompareItem item = (CompareItem) iter.next();
        if (item instanceof RelatedItem
                && (item.getLeftObject() == parentElm || item.getRightObject() == parentElm)
                && current.isSelected() != item.isSelected()) {
            return false;
        }
    }
    return true;
  }

  /**
   * Finds the first item whose label equals label, whose left and right objects are these very
   * objects by identity, and whose selection equals selected; returns null when there is none.
   */
  private CompareItem findActionExact(
      List conflicts,
      String label,
      Object baseElement,
      Object mergeElement,
      boolean selected) {
    CompareItem item;
    for (Iterator iter = conflicts.iterator(); iter.hasNext();) {
        Object obj = iter.next();
        item = (CompareItem) obj;
        if (item.getLabel().equals(label)
                && item.getLeftObject() == baseElement
                && item.getRightObject() == mergeElement
                && item.isSelected() == selected) {
            return item;
        }
    }
    return null;
  }

  /**
   * Same search as findActionExact, without the selection condition.
   */
  private CompareItem findActionByKind(List conflicts, String label, Object baseElement,
          Object mergeElement) {
    CompareItem item;
    for (Iterator iter = conflicts.iterator(); iter.hasNext();) {
        Object obj = iter.next();
        item = (CompareItem) obj;
        if (item.getLabel().equals(label)
                && item.getLeftObject() == baseElement
                && item.getRightObject() == mergeElement) {
            return item;
        }
    }
    return null;
  }

  /**
   * Applies a ModelLinkItem: first any classifier-kind change, then, for presentations, a full
   * attribute copy toward the losing side. A selected item copies the base attributes into the
   * merge presentation. Otherwise the base is marked modified and then takes the merge attributes.
   * Model elements get no copy here.
   */
  public List applyPresentationChange(EntityStore bu, EntityRoot uprj_merge, CompareItem item, List conflicts) {
    applyClassifierTypeChange(bu, uprj_merge, item, conflicts);
    Object merge = item.getRightObject();
    if (merge instanceof UPresentation) {
        UPresentation base = (UPresentation) item.getLeftObject();
        UPresentation mergePresent = (UPresentation) merge;
        if (item.isSelected()) {
            mergePresent.attributesCopy(base);
        } else {
            EntityStore.markActiveModified(base);
            base.attributesCopy(mergePresent);
        }
    }
    skipAction(bu, uprj_merge, item);
    return new ArrayList();
  }

  /**
   * Acts only on ModelLinkItem pairs of classifier presentations whose getClassType values differ.
   * When the kept side has class type 0, the port presentations of the losing side are removed.
   * Part presentations that another RelatedItem keeps on the losing side, but whose container is
   * the losing classifier presentation, are then deleted too.
   */
  private void applyClassifierTypeChange(EntityStore bu, EntityRoot uprj_merge, CompareItem item, List conflicts) {
    if (!(item instanceof ModelLinkItem)) {
        return;
    }
    if (!(item.getLeftObject() instanceof IClassifierPresentation)
        || !(item.getRightObject() instanceof IClassifierPresentation)) {
      return;
    }
    IClassifierPresentation base = (IClassifierPresentation)item.getLeftObject();
    IClassifierPresentation merge = (IClassifierPresentation)item.getRightObject();
    if (base.getClassType() == merge.getClassType()) {
        return;
    }
    if (item.isSelected() && base.getClassType() == 0) {
        EntityRoot oldRoot = bu.getRoot();
        bu.setRoot(uprj_merge);
        removePortPresentations(bu, merge);
        bu.setRoot(oldRoot);
    } else if (!item.isSelected() && merge.getClassType() == 0) {
        removePortPresentations(bu, base);
    }
    Object[] conflictArray = conflicts.toArray();
    for (int i = 0; i < conflictArray.length; i++) {
        CompareItem cItem = (CompareItem) conflictArray[i];
        // The other item must be chosen the other way from this one and must keep its own object:
        // a selected RelatedItem needs a base object, an unselected one a merge object. Example:
        // this item is selected, so the base classifier is kept, and a merge-only part item is
        // unselected. Because the part's container is the merge classifier presentation, the part
        // is deleted in the merge project.
        if (cItem instanceof RelatedItem
                && cItem.isSelected() != item.isSelected()
                && (!cItem.isSelected() || cItem.getLeftObject() != null)
                && (cItem.isSelected() || cItem.getRightObject() != null)) {
            if (cItem.getLeftObject() instanceof IPartPresentation
                    && ((IPartPresentation) cItem.getLeftObject()).getContainer() == item
                            .getLeftObject()) {
                deleteObject(bu, cItem.getLeftObject());
            } else if (cItem.getRightObject() instanceof IPartPresentation
                    && ((IPartPresentation) cItem.getRightObject()).getContainer() == item
                            .getRightObject()) {
                EntityRoot oldRoot = bu.getRoot();
                bu.setRoot(uprj_merge);
                deleteObject(bu, cItem.getRightObject());
                bu.setRoot(oldRoot);
            }
        }
    }
  }

  /**
   * Works on an array copy of the clients, so the deletions made in the loop do not disturb the
   * iteration.
   */
  private void removePortPresentations(EntityStore bu,
          IClassifierPresentation classifierPresent) {
    Object[] clients = classifierPresent.getClients().toArray();
    for (int i = 0; i < clients.length; i++) {
        if (clients[i] instanceof IPortPresentation) {
          deleteObject(bu, clients[i]);
        }
    }
  }

  /**
   * Acts only when the item is unselected, that is, when the merge side wins: the base element's
   * lists are reordered to follow the merge element's order. Use cases reorder their addition
   * references, and classifiers their structural and behavioural features. Subsystems reorder
   * owned-element ownerships and behavioural features, and packages owned-element ownerships. The
   * first matching instanceof branch decides.
   */
  private void mergeOwnedFeatures(EntityStore bu, CompareItem elmlink) {
    Object baseObj = elmlink.getLeftObject();
    Object mergeObj = elmlink.getRightObject();
    if (mergeObj instanceof UUseCase) {
        UUseCase base = (UUseCase) baseObj;
        UUseCase merge = (UUseCase) mergeObj;
        if (!elmlink.isSelected()) {
            reorderList(base.getAdditionInvs(), merge.getAdditionInvs());
        }
    } else if (mergeObj instanceof UClassifier) {
        UClassifier base = (UClassifier) baseObj;
        UClassifier merge = (UClassifier) mergeObj;
        if (!elmlink.isSelected()) {
            reorderList(base.getStructuralFeatures(), merge.getStructuralFeatures());
            reorderList(base.getBehavioralFeatures(), merge.getBehavioralFeatures());
        }
    } else if (mergeObj instanceof USubsystem) {
        USubsystem base = (USubsystem) baseObj;
        USubsystem merge = (USubsystem) mergeObj;
        if (!elmlink.isSelected()) {
            reorderList(base.getOwnedElementOwnerships(), merge.getOwnedElementOwnerships());
            reorderList(base.getBehavioralFeatures(), merge.getBehavioralFeatures());
        }
    } else if (mergeObj instanceof UPackage) {
        UPackage base = (UPackage) baseObj;
        UPackage merge = (UPackage) mergeObj;
        if (!elmlink.isSelected()) {
            reorderList(base.getOwnedElementOwnerships(), merge.getOwnedElementOwnerships());
        }
    }
  }

  /**
   * Walks the merge list in order and places each element's match at the next position of the base
   * list; the position advances only on success. Example: base [C, A, B] and merge [A, B, C]. A is
   * swapped into 0, giving [A, C, B], then B into 1, giving [A, B, C]. Finally C at index 2 swaps
   * with itself.
   */
  private void reorderList(List base, List mergeObj) {
      Iterator merge = mergeObj.iterator();
      for (int i = 0; merge.hasNext(); ) {
          UElement obj = (UElement) merge.next();
          if (swapIntoPosition(base, i, obj)) {
              ++i;
          }
      }
  }

  /**
   * Swaps the entry at pos with the first entry matching element. Returns false, leaving the list
   * untouched, when pos is past the end or nothing matches.
   */
  private boolean swapIntoPosition(List list, int pos, UElement element) {
      if (pos >= list.size()) {
          return false;
      }
      UElement old = (UElement) list.get(pos);
      int iter = indexOfMatch(list, element);
      if (iter == -1) {
          return false;
      }
      list.set(pos, list.get(iter));
      list.set(iter, old);
      return true;
  }

  /**
   * Ownership lists are compared by the elements they own, and the list entries are then taken to
   * be ownerships too; other lists compare entries directly. Returns the first matching index, or
   * -1.
   */
  private int indexOfMatch(List list, UElement element) {
      for (int i = 0; i < list.size(); ++i) {
          if (element instanceof UElementOwnership) {
              UElement obj1 = (UElement) ((UElementOwnership) element).getOwnedElement();
              UElement obj2 = (UElement) ((UElementOwnership) list.get(i))
                      .getOwnedElement();
              if (isMatchingElement(obj1, obj2)) {
                  return i;
              }
          } else if (isMatchingElement(element, (UElement) list.get(i))) {
              return i;
          }
      }
      return -1;
  }

  /**
   * Elements match when their ids are equal, or when they share a runtime class and isSameKind
   * accepts them by name and kind; a null on either side never matches.
   */
  private boolean isMatchingElement(UElement obj1, UElement obj2) {
      if (obj1 == null || obj2 == null) {
          return false;
      }
      if (obj1.getId().equals(obj2.getId())) {
          return true;
      } else if (obj1 instanceof UModelElement
              && obj2 instanceof UModelElement
              && obj1.getClass().equals(obj2.getClass())
              && isSameKind((UModelElement) obj1, (UModelElement) obj2)) {
          return true;
      }
      return false;
  }

  /**
   * Before the losing diagram is removed, submachine states referring to the losing state chart's
   * machine are moved to the kept machine. For sequence diagrams, interaction uses of the losing
   * interaction are moved to the kept one in the same way. A selected item keeps the base diagram
   * and removes the merge one in the merge project; an unselected item removes the base one.
   */
  public void applyDiagramChange(
      EntityStore bu,
      EntityRoot uprj_merge,
      CompareItem item,
      List conflicts) {
        Object baseDgm = item.getLeftObject();
        Object mergeDgm = item.getRightObject();
        if (baseDgm instanceof UStateChartDiagram) {
            if (item.isSelected()) {
                // This argument order makes the fourth argument's state machine the source and the
                // third's the destination, with the second argument as the store root during the
                // move.
                moveSubmachineStates(bu, bu.getRoot(), (UStateChartDiagram) baseDgm, (UStateChartDiagram) mergeDgm,
                        conflicts);
            } else {
                moveSubmachineStates(bu, uprj_merge, (UStateChartDiagram) mergeDgm, (UStateChartDiagram) baseDgm, conflicts);
            }
        } else if (baseDgm instanceof USequenceDiagram) {
          if (item.isSelected()) {
            moveInteractionUses(bu, bu.getRoot(), (USequenceDiagram) baseDgm, (USequenceDiagram) mergeDgm,
                    conflicts);
        } else {
            moveInteractionUses(bu, uprj_merge, (USequenceDiagram) mergeDgm, (USequenceDiagram) baseDgm, conflicts);
        }
      }
      if (item.isSelected()) {
        EntityRoot oldRoot = bu.getRoot();
        bu.setRoot(uprj_merge);
        SimpleUml adjustUml = SimpleUmlUtil.getSimpleUml((UElement) mergeDgm);
        if (adjustUml != null) {
            adjustUml.remove();
        }
        bu.setRoot(oldRoot);
    } else {
        SimpleUml adjustUml = SimpleUmlUtil.getSimpleUml((UElement) baseDgm);
        if (adjustUml != null) {
            adjustUml.remove();
        }
    }
  }

  /**
   * Moves submachine states from the state machine of mergeDgm, held in local base, to that of
   * baseDgm, held in local merge. A state moves when it has no presentation, or when
   * isDiagramUnresolved holds for the diagram of its first presentation. A moved state is
   * re-pointed and added to the store under the given root, and the previous root is restored
   * afterwards. A missing state machine or an empty reference list ends the method before the root
   * is touched.
   */
  private void moveSubmachineStates(
      EntityStore bu,
      EntityRoot uprj_merge,
      UStateChartDiagram baseDgm,
      UStateChartDiagram mergeDgm,
      List conflicts) {
        UStateMachine base = mergeDgm.getStateMachine();
        if (base == null) {
            return;
        }
        List baseStateMahs = base.getSubmahinceInvs();
        if (baseStateMahs == null || baseStateMahs.isEmpty()) {
            return;
        }
        EntityRoot oldRoot = bu.getRoot();
        UStateMachine merge = baseDgm.getStateMachine();
        if (merge == null) {
          return;
        }
        bu.setRoot(uprj_merge);
        // An array copy keeps the iteration independent of the removals made inside the loop.
        Object[] substateArray = baseStateMahs.toArray();
        for (int i = 0; i < substateArray.length; i++) {
          USubmachineState subState = (USubmachineState) substateArray[i];
          if (subState.getPresentations() == null
              || subState.getPresentations().isEmpty()
              || isDiagramUnresolved(((IUPresentation)subState.getPresentations().get(0)).getDiagram(), conflicts)) {
            merge.addSubmahinceInv(subState);
            base.removeSubmahinceInv(subState);
            subState.setSubmachine(merge);
            bu.addEntity(subState);
          }
        }
        bu.setRoot(oldRoot);
  }

  /**
   * Follows the same scheme as moveSubmachineStates for interaction uses. Uses that refer to the
   * first interaction of mergeDgm move to the first interaction of baseDgm, under the same
   * presentation and diagram condition.
   */
  private void moveInteractionUses(
      EntityStore bu,
      EntityRoot uprj_merge,
      USequenceDiagram baseDgm,
      USequenceDiagram mergeDgm,
      List comps) {
        UInteraction base = getFirstInteraction(mergeDgm);
        if (base == null) {
            return;
        }
        List baseUses = base.getRefersToInv();
        if (baseUses == null || baseUses.isEmpty()) {
            return;
        }
        EntityRoot oldRoot = bu.getRoot();
        UInteraction merge = getFirstInteraction(baseDgm);
        if (merge == null) {
          return;
        }
        bu.setRoot(uprj_merge);
        Object[] substateArray = baseUses.toArray();
        for (int i = 0; i < substateArray.length; i++) {
          UInteractionUse subUse = (UInteractionUse) substateArray[i];
          if (subUse.getPresentations() == null
              || subUse.getPresentations().isEmpty()
              || isDiagramUnresolved(((IUPresentation)subUse.getPresentations().get(0)).getDiagram(), comps)) {
            merge.addRefersToInv(subUse);
            base.removeRefersToInv(subUse);
            subUse.setRefersTo(merge);
            bu.addEntity(subUse);
          }
        }
        bu.setRoot(oldRoot);
  }

  /**
   * Only the first interaction of the diagram's collaboration is used; returns null when the
   * diagram or its collaboration is missing, or the interaction list is missing or empty.
   */
  private UInteraction getFirstInteraction(UInteractionDiagram dgm) {
      if (dgm == null || dgm.getCollaboration() == null) {
          return null;
      }
      List interactions = dgm.getCollaboration().getInteractions();
      if (interactions == null || interactions.isEmpty()) {
          return null;
      }
      return (UInteraction) interactions.get(0);
  }

  /**
   * False as soon as a RelatedItem or ListCollector names dgm on either side while its active
   * object is something other than dgm; true otherwise, including when no item mentions dgm.
   */
  private boolean isDiagramUnresolved(UDiagram dgm, List comps) {
    for (Iterator iter = comps.iterator(); iter.hasNext();) {
        CompareItem item = (CompareItem) iter.next();
        if ((item instanceof RelatedItem || item instanceof ListCollector)
                && (item.getLeftObject() == dgm || item.getRightObject() == dgm)
                && item.getActiveObject() != dgm) {
            return false;
        }
    }
    return true;
}

  /**
   * Applies a rename found by findNameConflicts. For model elements the losing side takes the
   * other side's name, and a base element is marked modified before it changes. For text
   * presentations nothing is copied: the losing text presentation is removed from its diagram, in
   * the merge project when the item is selected. A text presentation without a diagram is left as
   * is.
   */
  private void applyNameChange(EntityStore bu, EntityRoot uprj_merge, CompareItem item) {
    Object baseName = item.getLeftObject();
    Object mergeName = item.getRightObject();
    if (baseName instanceof UModelElement) {
        UModelElement base = (UModelElement) baseName;
        UModelElement merge = (UModelElement) mergeName;
        if (item.isSelected()) {
            merge.setNameString(base.getNameString());
        } else {
            EntityStore.markActiveModified(base);
            base.setNameString(merge.getNameString());
        }          
    } else if (baseName instanceof ITextPresentation) {
        ITextPresentation base = (ITextPresentation) baseName;
        ITextPresentation merge = (ITextPresentation) mergeName;
        if (item.isSelected()) {
            if (merge.getDiagram() != null) {
                EntityRoot oldRoot = bu.getRoot();
                bu.setRoot(uprj_merge);
                DeleteFromDgmCommand.removePresentationsFromDiagram(bu, merge.getDiagram(), new IUPresentation[] { merge });
                bu.setRoot(oldRoot);
            }
        } else {
            if (base.getDiagram() != null) {
                DeleteFromDgmCommand.removePresentationsFromDiagram(bu, base.getDiagram(), new IUPresentation[] { base });
            }
        }
    }
  }

  /**
   * Deletes within whichever project the store's root currently points at: presentations through
   * deletePresentation, elements through their SimpleUml wrapper. Other objects, and elements
   * without a wrapper, are left alone.
   */
  private void deleteObject(EntityStore bu, Object base) {
    if (base instanceof IUPresentation) {
        deletePresentation(bu, base);
    } else if (base instanceof UElement) {
        SimpleUml sUml = SimpleUmlUtil.getSimpleUml((UElement) base);
        if (sUml != null) {
          sUml.remove();
        }
    }
  }

  /**
   * A presentation not on a diagram is left alone; otherwise it is removed together with the
   * presentations collectPresentationGroup ties to it.
   */
  private void deletePresentation(EntityStore bu, Object base) {
    IUPresentation present = (IUPresentation) base;
    if (present.getDiagram() != null) {
      IUPresentation[] presents = collectPresentationGroup(present);
      DeleteFromDgmCommand.removePresentationsFromDiagram(bu, present.getDiagram(), presents);
    }
  }

  /**
   * Starts with the presentation itself and adds the presentations tied to it. For an association
   * class presentation these are its anchors and each anchored path that has no other anchor. For
   * an association path they are its anchors and the association class presentations anchored only
   * to it. For a classifier, the same is done for each association path among its clients.
   * Example: classifier C with client path P, whose single anchor A1 leads to AC, collects [C, AC,
   * A1].
   */
  private IUPresentation[] collectPresentationGroup(IUPresentation present) {
    List presents = new ArrayList();
    presents.add(present);
    if (present instanceof IAssociationClassPresentation) {
        IAssociationClassPresentation acp = (IAssociationClassPresentation) present;
        List anchors = acp.getAssociationClassAnchorPresentations();
        for (int i = 0; i < anchors.size(); i++) {
            IAssociationClassAnchorPresentation aacap = (IAssociationClassAnchorPresentation) anchors.get(i);
            IAssociationPathPresentation startPath = (IAssociationPathPresentation) aacap.getAssociationPathPresentation();
            if (startPath.getAssociationClassAnchorPresentations().size() == 1) {
                presents.add(startPath);
            }
        }
        presents.addAll(anchors);
    } else if (present instanceof IAssociationPathPresentation) {
        collectAssociationClassPresentations(presents, (IAssociationPathPresentation) present);
    } else if (present instanceof IClassifierPresentation) {
        List clients = present.getClients();
        for (int i = 0; i < clients.size(); i++) {
            if (clients.get(i) instanceof IAssociationPathPresentation) {
                collectAssociationClassPresentations(presents, (IAssociationPathPresentation) clients.get(i));
            }
        }
    }
    return (IUPresentation[]) presents.toArray(new IUPresentation[0]);
  }

  /**
   * An association class presentation joins the group only when this anchor is its single one; all
   * anchors of the path are added regardless.
   */
  private void collectAssociationClassPresentations(List presents, IAssociationPathPresentation path) {
      List anchors = path.getAssociationClassAnchorPresentations();
      for (int i = 0; i < anchors.size(); i++) {
          IAssociationClassAnchorPresentation aacAchor = (IAssociationClassAnchorPresentation)anchors.get(i);
          IAssociationClassPresentation aacPresent = (IAssociationClassPresentation) aacAchor.getAssociationClassPresentation();
          if (aacPresent.getAssociationClassAnchorPresentations().size() == 1) {
              presents.add(aacPresent);
          }
      }
      presents.addAll(anchors);
  }

  /**
   * True when base lies under a package whose id is in conflicts, and also whenever conflicts is
   * null or empty. Relationships other than association classes count through either end element.
   * A package counts directly by id, and an ER sub-package through its namespace. Otherwise the
   * owning package that ElementUtil.findOwningPackageIn finds among excludedOwners is checked in
   * turn; with none found the answer is false.
   */
  private boolean isUnderExcludedOwner(UElement base, List conflicts, EntityRoot root, List excludedOwners) {
      if (conflicts == null || conflicts.isEmpty()) {
          return true;
      }
      if (base instanceof URelationship && !(base instanceof UAssociationClass)) {
          List related = getRelatedElements((URelationship) base);
          for (Iterator iter = related.iterator(); iter.hasNext();) {
              UElement elm = (UElement) iter.next();
              if (isUnderExcludedOwner(elm, conflicts, root, excludedOwners)) {
                  return true;
              }
          }
      }
      if (base instanceof UPackage) {
          if (conflicts.contains(((UPackage) base).getId())) {
              return true;
          }
          if (SimplePackage.isERSubPackage((UPackage) base)) {
              return isUnderExcludedOwner(((UPackage) base).getNamespace(), conflicts, root, excludedOwners);
          }
      }
      UPackage parent = ElementUtil.findOwningPackageIn(root, excludedOwners, base);
      if (parent != null) {
          return isUnderExcludedOwner(parent, conflicts, root, excludedOwners);
      }
      return false;
  }

  /**
   * Collects the two ends of an association (by end type), a dependency (first client and first
   * supplier), a generalization, an extend or an include. Nulls and a repeated end are dropped,
   * and other relations yield an empty list.
   */
  private List getRelatedElements(URelationship rel) {
      List elements = new ArrayList();
      UElement from = null;
      UElement to = null;
      if (rel instanceof UAssociation) {
          UAssociation as = (UAssociation) rel;
          from = (UElement) as.getConnection(0).getType();
          to = (UElement) as.getConnection(1).getType();
      } else if (rel instanceof UDependency) {
          UDependency de = (UDependency) rel;
          from = (UElement) de.getClient().get(0);
          to = (UElement) de.getSupplier().get(0);
      } else if (rel instanceof UGeneralization) {
          UGeneralization ge = (UGeneralization) rel;
          from = ge.getSupertype();
          to = ge.getSubtype();
      } else if (rel instanceof UExtend) {
          UExtend ex = (UExtend) rel;
          from = ex.getBase();
          to = ex.getExtension();
      } else if (rel instanceof UInclude) {
          UInclude in = (UInclude) rel;
          from = in.getBase();
          to = in.getAddition();
      }
      if (from != null && !elements.contains(from)) {
          elements.add(from);
      }
      if (to != null && !elements.contains(to)) {
          elements.add(to);
      }
      return elements;
  }

  /**
   * Moves the losing side's element under the winning side's namespace. getNewNamespace reads the
   * winning ownership and getOwnedTarget the losing element. mergeNamespaceChain runs in the
   * losing project, so the store root is switched to the merge project when the item is selected.
   */
  private void applyOwnershipChange(
      EntityStore bu,
      EntityRoot uprj_merge,
      CompareItem item,
      List conflicts) {
    UModelElement baseNs = getNewNamespace(item);
    UModelElement target = getOwnedTarget(item);
    if (target == null) {
      return;
    }
    if (item.isSelected()) {
      EntityRoot oldRoot = bu.getRoot();
      bu.setRoot(uprj_merge);
      mergeNamespaceChain(bu, baseNs, target, conflicts);
      bu.setRoot(oldRoot);
    } else {
      mergeNamespaceChain(bu, baseNs, target, conflicts);
    }
  }

  /**
   * A selected item takes the base ownership's namespace and an unselected one the merge
   * ownership's; the result is null when that side is not a UElementOwnership.
   */
  private UModelElement getNewNamespace(CompareItem item) {
    UNamespace baseNs = null;
    if (item.isSelected() && item.getLeftObject() instanceof UElementOwnership) {
      baseNs = ((UElementOwnership) item.getLeftObject()).getNamespace();
    } else if (!item.isSelected() && item.getRightObject() instanceof UElementOwnership) {
      baseNs = ((UElementOwnership) item.getRightObject()).getNamespace();
    }
    return baseNs;
  }

  /**
   * Takes the losing side: the merge object when selected, the base object otherwise. An ownership
   * gives its owned element, any other object is cast and returned as is, and a null side gives
   * null.
   */
  private UModelElement getOwnedTarget(CompareItem item) {
    UModelElement target = null;
    if (item.isSelected()) {
      Object elm = item.getRightObject();
      if (elm instanceof UElementOwnership) {
        target = ((UElementOwnership) elm).getOwnedElement();
      } else if (!(elm instanceof UElementOwnership)) {
        target = (UModelElement) elm;
      }
    } else {
      Object elm = item.getLeftObject();
      if (elm instanceof UElementOwnership) {
        target = ((UElementOwnership) elm).getOwnedElement();
      } else if (!(elm instanceof UElementOwnership)) {
        target = (UModelElement) elm;
      }
    }
    return target;
  }

  /**
   * Re-parents target under namespace's counterpart in the store's current root, cloning
   * namespaces that have none. Climbing from namespace: when findMergeCounterpart finds a
   * counterpart, target moves under it and the walk stops. Otherwise namespace is cloned with
   * mergeClone and added to the store, target moves under the clone, and the clone becomes the
   * target one level up. Example: T in P1 in P0, where only P0 has counterpart Q0, moves T under
   * clone P1', then P1' under Q0.
   */
  public void mergeNamespaceChain(EntityStore bu, UModelElement namespace, UModelElement target, List conflicts) {
    UModelElement topNs = namespace;
    if (namespace != null) {
      while (namespace != null) {
        UModelElement mergeNS = findMergeCounterpart(namespace, bu, conflicts);
        if (mergeNS != null) {
            reparentPresentations(target, mergeNS);
            return;
        }
        UModelElement dupNs = (UModelElement) namespace.mergeClone();
        bu.addEntity(dupNs);
        reparentPresentations(target, dupNs);
        namespace = (UModelElement) namespace.getXMINamespace();
        target = dupNs;
      }
      return;
    }
    reparentPresentations(target, topNs);
  }

  /**
   * findEquivalent searches the store's current entities first. Only when that fails and base is a
   * comparable kind are same-name pairs consulted, returning the other side of the pair that holds
   * base by identity.
   */
  private UModelElement findMergeCounterpart(UModelElement base, EntityStore bu, List conflicts) {
    UModelElement elm = (UModelElement) findEquivalent(base, bu.entityIterator());
    if (elm == null && isComparableElement(base)) {
      for (Iterator iter = conflicts.iterator(); iter.hasNext();) {
        Object obj = iter.next();
        if (!(obj instanceof SameNameElementLink)) {
            continue;
        }
        SameNameElementLink el = (SameNameElementLink) obj;
        Object left = el.getLeftObject();
        Object right = el.getRightObject();
        if (left == base) {
            return (UModelElement) right;
        } else if (right == base) {
            return (UModelElement) left;
        }
      }
    }
    return elm;
  }

  /**
   * Re-parents through the element's SimpleUml wrapper, and a diagram also moves its comments
   * first. Without a wrapper nothing moves and a message is printed.
   */
  private void reparentPresentations(UModelElement srcElement, UModelElement dupElement) {
      SimpleUml sourceUml = SimpleUmlUtil.getSimpleUml(srcElement);
      if (sourceUml != null) {
        if (sourceUml instanceof SimpleDiagram) {
            ((SimpleDiagram) sourceUml).changeCommentParent(dupElement);
        }
        sourceUml.changeMergeParent(dupElement);
      } else {
        System.out.println("Null Pointer in preResetNamespace1" + srcElement);
      }
  }

  /**
   * Delegates to the base element's wrapper, always passing false as the second argument.
   */
  public void applyMerge(UElement base, UElement merge, boolean base2merge) {
    SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(base);
    simpleUml.resetMergeRelation(merge, false, base2merge);
  }

  /**
   * False only when element is flagged in merge_target_map and isAffectedByAction does not report
   * it; the root model and every unflagged element count as merged. Example: a flagged element
   * whose first matching item is unselected gives false.
   */
  public boolean isMerged(UElement element, HashMap merge_target_map, List conflicts) {
      if (element instanceof UModel && ((UModel) element).getNamespace() == null) {
          return true;
      }
      if (isAffectedByAction(element, conflicts))
          return true;
      if (isFlaggedInMap(element, merge_target_map)) {
          return false;
      }
      return true;
  }
  /**
   * Scans conflicts in order and lets the first matching item decide, returning that item's
   * selection. ModelLinkItem entries match on their base object after element is normalized. An
   * action becomes its namespace, a classifier-in-state its first type, an ER relationship end its
   * association, and a constraint its first constrained element. SameNameElementLink entries match
   * element itself against the base object. No match gives false.
   */
  public boolean isAffectedByAction(Object element, List conflicts) {
      for (int i = 0; i < conflicts.size(); i++) {
          CompareItem item = (CompareItem) conflicts.get(i);
          if (item instanceof ModelLinkItem) {
              Object entity = element;
              if (element instanceof UAction) {
                  entity = ((UAction) element).getXMINamespace();
              } else if (element instanceof UClassifierInState) {
                  entity = ((UClassifierInState) element).getTypeInv().get(0);
              } else if (element instanceof ERRelationshipEnd) {
                  entity = ((ERRelationshipEnd) element).getAssociation();
              } else if (element instanceof UConstraint) {
                  entity = (UModelElement) ((UConstraint) element).getConstrainedElements().get(0);
              }
              if (matches(entity, item.getLeftObject())) {
                  return item.isSelected() ? true : false;
              }
              continue;
          }
          if (!(item instanceof SameNameElementLink)) {
        	  continue;
          }
          if (matches(element, item.getLeftObject())) {
              return item.isSelected() ? true : false;
          }
      }
      return false;
  }

  /**
   * Maps the id of every base presentation and element to a Boolean status, deciding for a
   * presentation by its diagram. Entities without a counterpart in idMap are decided by
   * isElementIncluded, and those with one by isUnderExcludedOwner. Presentations without a diagram
   * are left out of the map.
   */
  public HashMap createIdMap(EntityRoot uprj_base, EntityRoot uprj_merge, HashMap idMap, List conflicts) {
    HashMap rootElementMap = new HashMap();
    List base_subsystemStateMahs = ElementUtil.collectBehaviors(uprj_base);
    List merge_subsystemStateMahs = ElementUtil.collectBehaviors(uprj_merge);
    for (Iterator iter = uprj_base.entityIterator(); iter.hasNext();) {
        UElement baseDgm = null;
        String id = null;
        Object element = iter.next();
        if (element instanceof IUPresentation) {
            baseDgm = ((IUPresentation) element).getDiagram();
            id = ((IUPresentation) element).getId();
        } else if (element instanceof UElement) {
            baseDgm = (UElement) element;
            id = ((UElement) element).getId();
        }
        if (baseDgm != null && id != null) {
            boolean accept = lookupMapped(element, idMap) == null ? isElementIncluded(uprj_base,
                    uprj_merge, base_subsystemStateMahs, merge_subsystemStateMahs, idMap, conflicts, baseDgm)
                    : isUnderExcludedOwner(baseDgm, conflicts, uprj_base, base_subsystemStateMahs);
            // put(Id, Status)
            rootElementMap.put(id, accept);
        }
    }
    return rootElementMap;
  }

  /**
   * Moves every presentation of the merge element dglHOwner onto the base element dglHContainer.
   * If the base element already has a matching presentation, that redundant one hands its
   * sub-elements, container and client links to the incoming presentation. It is then detached
   * from its diagram and model and removed from the store. Nothing happens unless both arguments
   * are model elements and the merge element has presentations.
   */
  public void transferPresentations(
      EntityStore bu,
      HashMap rootElementMap,
      List conflicts,
      UElement dglHContainer,
      UElement dglHOwner) {
        if (!(dglHOwner instanceof UModelElement) || !(dglHContainer instanceof UModelElement)) {
            return;
        }
        UModelElement mergeRoot = (UModelElement) dglHOwner;
        UModelElement baseRoot = (UModelElement) dglHContainer;
        List mergePresents = mergeRoot.getPresentations();
        if (mergePresents == null || mergePresents.isEmpty()) {
            return;
        }
        EntityStore.markActiveModified(baseRoot);
        // Counting down keeps the indices valid if mergeRoot.removePresentation shrinks this list.
        for (int i = mergePresents.size() - 1; i >= 0; i--) {
          IJomtPresentation mergePresent = (IJomtPresentation) mergePresents.get(i);

          // check redundancy
          IJomtPresentation redundant = (IJomtPresentation) findMatch(mergePresent, baseRoot
              .getPresentations());
          if (redundant != null) {
            EntityStore.markActiveModified(redundant);
            moveSubElements(rootElementMap, mergePresent, redundant);
            moveContainerPresentation(rootElementMap, conflicts, mergePresent, redundant);
            moveClientPresentations(mergePresent, redundant, conflicts);
            if (redundant.getDiagram() != null) {
              EntityStore.markActiveModified(redundant.getDiagram());
              redundant.getDiagram().removePresentation(redundant);
              redundant.setDiagram(null);
            } else {
              System.out.println("********" + redundant.getModel() + "  's diagram = null ********");
            }
            if (redundant.getModel() != null) {
              redundant.getModel().removePresentation(redundant);
              redundant.unsetModel();
            }
            bu.removeEntity(redundant);
          }
          // A diagram receives the presentation as its diagram, and any other element as its
          // model. If that throws IllegalModelTypeException, the stack trace is printed and the
          // presentation stays with the merge element.
          try {
            if (baseRoot instanceof UDiagram) {
              mergePresent.setDiagram((UDiagram) baseRoot);
            } else {
              mergePresent.setModel(baseRoot);
            }
            mergeRoot.removePresentation(mergePresent);
            baseRoot.addPresentation(mergePresent);
          } catch (IllegalModelTypeException ex) {
            ex.printStackTrace();
          }
        }
  }

  /**
   * Handles each client of the redundant presentation that has no match among the incoming
   * presentation's clients. Every occurrence of the redundant presentation in that client's server
   * list is replaced by the incoming one at the same index, repeating until indexOf no longer
   * finds it.
   */
  private void moveClientPresentations(
      IJomtPresentation mergePresent,
      IJomtPresentation redundant,
      List conflicts) {
    if (!redundant.getClients().isEmpty()) {
      Object[] assoPresentArray = redundant.getClients().toArray();
      for (int k = 0; k < assoPresentArray.length; k++) {
        IUPresentation assoPresent = (IUPresentation) assoPresentArray[k];
        if (findMatch(assoPresent, mergePresent.getClients()) == null) {
          int index = assoPresent.getServers().indexOf(redundant);
          while (index != -1) {
            EntityStore.markActiveModified(assoPresent);
            redundant.removeClient(assoPresent);
            assoPresent.addServer(mergePresent, index);
            index = assoPresent.getServers().indexOf(redundant);
          }
        }
      }
    }
  }

  /**
   * Acts only when the two presentations sit in different containers. If a selected item covers
   * the incoming presentation, it moves into the container mapped from the redundant one's
   * container. When that mapping yields no ContainerPresentation, it moves directly into the
   * redundant one's container, taking its place. Otherwise the redundant presentation just leaves
   * its container, including any subsystem specification and realization lists.
   */
  private void moveContainerPresentation(
      HashMap rootElementMap,
      List conflicts,
      IJomtPresentation mergePresent,
      IJomtPresentation redundant) {
    if (!matches(redundant.getContainer(), mergePresent
        .getContainer())) {
      if (isAffectedByAction(mergePresent, conflicts)) {
        IRectPresentation mContainer =
            (IRectPresentation) lookupMapped(redundant.getContainer(), rootElementMap);
        if (!(mContainer instanceof ContainerPresentation)) {
          moveSubsystemElement(mergePresent.getContainer(), redundant.getContainer(), mergePresent);
          if (mergePresent.getContainer() instanceof ContainerPresentation) {
            ((ContainerPresentation) mergePresent.getContainer()).removeSubElement(mergePresent);
          }
          mergePresent.setContainer(redundant.getContainer());
          if (redundant.getContainer() instanceof ContainerPresentation) {
            ((ContainerPresentation) redundant.getContainer()).addSubElement(mergePresent);
            ((ContainerPresentation) redundant.getContainer()).removeSubElement(redundant);
          }
          redundant.setContainer(null);
        } else {
          moveSubsystemElement(mergePresent.getContainer(), mContainer, mergePresent);
          if (mergePresent.getContainer() instanceof ContainerPresentation) {
            ((ContainerPresentation) mergePresent.getContainer()).removeSubElement(mergePresent);
          }
          mergePresent.setContainer(mContainer);
          ((ContainerPresentation) mContainer).addSubElement(mergePresent);
        }
      } else {
        if (redundant.getContainer() instanceof ISubsystemPresentation) {
          ((ISubsystemPresentation) redundant.getContainer())
              .removeSpecificationElement(redundant);
          ((ISubsystemPresentation) redundant.getContainer()).removeRealizationElement(redundant);
        }
        if (redundant.getContainer() instanceof ContainerPresentation) {
          ((ContainerPresentation) redundant.getContainer()).removeSubElement(redundant);
        }
        redundant.setContainer(null);
      }
    }
  }

  /**
   * Moves each sub-element of the redundant container that has no entry in rootElementMap into the
   * incoming presentation, keeping its specification or realization role. The cast of the incoming
   * presentation requires it to be a container whenever the redundant one is. Sub-elements with an
   * entry stay where they are.
   */
  private void moveSubElements(HashMap rootElementMap, IJomtPresentation mergePresent, IJomtPresentation redundant) {
    if (redundant instanceof ContainerPresentation) {
        Object[] subArray = ((ContainerPresentation) redundant).getAllSubElements().toArray();
        for (int i = 0; i < subArray.length; i++) {
          IJomtPresentation subElement = (IJomtPresentation) subArray[i];
          IJomtPresentation base = (IJomtPresentation) lookupMapped(subElement, rootElementMap);
          if (base == null) {
            moveSubsystemElement(redundant, mergePresent, subElement);
            ((ContainerPresentation) redundant).removeSubElement(subElement);
            subElement.setContainer((IRectPresentation) mergePresent);
            ((ContainerPresentation) mergePresent).addSubElement(subElement);
          } else if (!matches((base).getContainer(), subElement.getContainer())) {
          }
        }
    }
  }

  /**
   * Keeps a sub-element's role: it is removed from the old subsystem's specification or
   * realization list and added to the same list of the new one. When the old container is not a
   * subsystem, or holds the sub-element in neither list, it is added as a specification element of
   * a new subsystem container.
   */
  private void moveSubsystemElement(IJomtPresentation container, IJomtPresentation newContainer, IJomtPresentation subElement) {
      if (container instanceof ISubsystemPresentation) {
          if (((ISubsystemPresentation) container)
                  .getAllSpecificationElements().contains(subElement)) {
              ((ISubsystemPresentation) container).removeSpecificationElement(subElement);
              if (newContainer instanceof ISubsystemPresentation) {
                  ((ISubsystemPresentation) newContainer).addSpecificationElement(subElement);
              }
              return;
          } else if (((ISubsystemPresentation) container).getAllRealizationElements().contains(
                  subElement)) {
              ((ISubsystemPresentation) container).removeRealizationElement(subElement);
              if (newContainer instanceof ISubsystemPresentation) {
                  ((ISubsystemPresentation) newContainer).addRealizationElement(subElement);
              }
              return;
          }
      }
      if (newContainer instanceof ISubsystemPresentation) {
          ((ISubsystemPresentation) newContainer).addSpecificationElement(subElement);
      }
  }

  /**
   * Reorders owned features for every ModelLinkItem, and for same-name pairs of identical runtime
   * class, in conflicts02. It then calls the inherited updateElements with both lists, so the
   * reordering happens first.
   */
  public void updateElements(EntityStore bu, List conflicts01, List conflicts02) {
    for (Iterator iter = conflicts02.iterator(); iter.hasNext();) {
        CompareItem item = (CompareItem) iter.next();
        if (item instanceof ModelLinkItem) {
          mergeOwnedFeatures(bu, item);
        } else if (item instanceof SameNameElementLink
            && item.getLeftObject().getClass().equals(item.getRightObject().getClass())) {
          mergeOwnedFeatures(bu, item);
        }
    }

    super.updateElements(bu, conflicts01, conflicts02);
  }

  /**
   * Rewrites model hyperlinks stored on the values of updateHRefMap, with keyList and hrefList as
   * parallel lists of old and new link targets. A tagged value with the hyperlink tag, whose body
   * contains "type=model", has the first key found in it replaced throughout by the matching new
   * value. A presentation hyperlink of type "model" whose name equals a key takes the new value.
   * Values of other types are ignored.
   */
  public void prepareMerge(HashMap updateHRefMap, List keyList, List hrefList) {
      for (Iterator iter = updateHRefMap.keySet().iterator(); iter.hasNext();) {
          Object obj = iter.next();
          obj = updateHRefMap.get(obj);
          if (obj instanceof UTaggedValue) {
              UTaggedValue ate = (UTaggedValue) obj;
              if (ate.getTag().getName().equals("jude.hyperlink")) {
                  String href = ate.getValue().getBody();
                  if (href.indexOf("type=model") != -1) {
                      for (int i = 0; i < keyList.size(); i++) {
                          String key = (String) keyList.get(i);
                          if (href.indexOf(key) != -1) {
                              // replaceAll reads the key as a regular expression and the new value
                              // as a replacement pattern, so a dot in a key matches any character,
                              // and dollar signs or backslashes in hrefList are treated specially.
                              String newData = href.replaceAll(key, (String) hrefList.get(i));
                              ate.getValue().setBody(newData);
                              // Only the first key found in the body is applied to each tagged
                              // value.
                              break;
                          }
                      }
                  }
              }

          } else if (obj instanceof IUPresentation) {
              List hrefs = ((IUPresentation) obj).getHyperlinks();
              for (Iterator iter1 = hrefs.iterator(); iter1.hasNext();) {
                  Hyperlink link = (Hyperlink) iter1.next();
                  if (link.getType().equals("model")) {
                      String key = link.getName();
                      // Presentation hyperlinks need an exact name match, unlike tagged values,
                      // which match any key contained in the body.
                      int ind = keyList.indexOf(key);
                      if (ind != -1) {
                          link.setName((String) hrefList.get(ind));
                      }

                  }
              }
          }
      }

  }
}
