/*
 * Moves a set of selected diagram presentations by one offset and, where they change container,
 * re-homes their model elements, all inside one document transaction. Callers set the selection,
 * anchor point, movement, target container and optionally a primary classifier and subtype
 * relationships before calling execute. execute trims the selection to top-level items and records
 * which of them change container. It widens the set with notes, ports, usage-linked interface
 * classifiers and connected relations, then updates namespaces, drops connectors that no longer
 * fit, and moves everything. Finally it refreshes interface partners, label sizes, depths and
 * generalization groups and commits, rolling back on any exception.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.PresentationUtil;
import unnamed.PresentationUtils;
import unnamed.StereotypeUtils;

public class MoveCompositePatternCommand extends BaseCommand {
   /**
    * Passed to the namespace update for each re-homed presentation; execute does nothing while
    * this is null.
    */
   private Pnt2d anchorPoint;
   /**
    * Offset applied to every moved presentation, to subtype relationship rectangles and to
    * generalization groups; execute reads it without a null check.
    */
   private Vec2d movement;
   /**
    * Raw selection as given by the caller; execute works on filtered copies of it, but
    * isInvalidMoveTarget and containsModelPresentation scan it unfiltered.
    */
   private List selectedPresentations;
   /**
    * Destination rectangle; null means the presentations land directly on the diagram, whose
    * namespace isInvalidMoveTarget then checks.
    */
   private IRectPresentation targetContainer;
   /**
    * Scratch field shared by several methods: buildContainerMoveMap and the namespace loop in
    * execute overwrite it per item, and removeRedundantPortConnectors reads whatever value the
    * last of those writes left.
    */
   private IRectPresentation currentContainer;
   /**
    * Presentation to Boolean, true when the presentation's container differs from targetContainer;
    * rebuilt on each execute.
    */
   private Map containerMoveMap;
   /**
    * When set, every interface classifier in the moved set gets partners built from this
    * classifier and its own partners.
    */
   private IClassifierPresentation primaryClassifier;
   private UDiagram diagram;
   private EntityStore document;
   /**
    * Each rectangle in this list is shifted by the movement before anything else moves.
    */
   private List subtypeRelationships;

   public MoveCompositePatternCommand() {
      // Starting with an empty map lets isMarkedForMove answer false instead of failing if it runs
      // before execute builds the real map.
      this.containerMoveMap = new HashMap();
      this.primaryClassifier = null;
   }

   public void setSelectedPresentations(List selectedPresentations) {
      this.selectedPresentations = selectedPresentations;
   }

   public void setAnchorPoint(Pnt2d anchorPoint) {
      this.anchorPoint = anchorPoint;
   }

   public void setMovement(Vec2d movement) {
      this.movement = movement;
   }

   public void setTargetContainer(IRectPresentation targetContainer) {
      this.targetContainer = targetContainer;
   }

   public void execute() {
      // With no selection or no anchor point the command is a no-op: no transaction is opened and
      // no message is shown.
      if(this.selectedPresentations != null && !this.selectedPresentations.isEmpty() && this.anchorPoint != null) {
         this.diagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
         this.document = AppContext.recentHistory.getCurrentProject().doc;
         // Binds SimpleUmlUtil to this document before any getSimpleUml wrapper is created further
         // down.
         SimpleUmlUtil.setEntityStore(this.document);
         // If a package and a class inside it are both selected, only the package is kept, since
         // moving it carries the class along.
         List targets = this.filterTopLevelPresentations(this.selectedPresentations);
         // Built from the original containers, before any namespace changes, so later
         // isMarkedForMove checks still reflect where each item started.
         this.containerMoveMap = this.buildContainerMoveMap(targets);
         List models = PresentationUtil.collectMovableElements(targets);
         ArrayList allPresentations = new ArrayList();
         allPresentations.addAll(models);
         allPresentations.addAll(this.collectNotes(targets));
         // Ports are gathered after notes so ports attached to any movable element are included;
         // usage-linked classifiers are then gathered from that wider list, ports included.
         allPresentations.addAll(this.collectPorts(allPresentations));
         allPresentations.addAll(this.collectUsageLinkedClassifiers(allPresentations));
         List connectedPresentations = PresentationUtils.connectedRelationsOf(allPresentations);
         // Relations are widened, dangling ones dropped, and the result filtered again so ports
         // and connectors whose server is already moving are not moved twice.
         connectedPresentations = PresentationUtils.removeDanglingRelationsOf(connectedPresentations);
         connectedPresentations = this.filterTopLevelPresentations(connectedPresentations);

         // Selected rectangles and lines must move even when no relation lookup returned them, so
         // they are appended if absent.
         for(int i = 0; i < targets.size(); ++i) {
            IUPresentation target = (IUPresentation)targets.get(i);
            if((target instanceof IRectPresentation || target instanceof ILinePresentation) && !connectedPresentations.contains(target)) {
               connectedPresentations.add(target);
            }
         }

         // Interface classifiers that are partners of another entry in the list are dropped here
         // before anything moves.
         connectedPresentations = this.removePartnerDuplicates(connectedPresentations);
         // Validity is checked before the transaction starts, so an invalid target only shows an
         // error and leaves the model untouched.
         if(this.isInvalidMoveTarget()) {
            MessageView.showError("uml", "invalid_model.message");
         } else {
            try {
               this.document.startTransaction();
               if(this.subtypeRelationships != null && !this.subtypeRelationships.isEmpty()) {
                  Iterator subtypes = this.subtypeRelationships.iterator();

                  while(subtypes.hasNext()) {
                     IERSubtypeRelationshipPresentation subtype = (IERSubtypeRelationshipPresentation)subtypes.next();
                     // Example: a subtype rectangle at (10, 20) with movement (5, -3) is placed at
                     // (15, 17).
                     subtype.updateRectLoc(new Pnt2d(subtype.getRect().getLocation().x + this.movement.x, subtype.getRect().getLocation().y + this.movement.y));
                  }
               }

               // Walks backward because the body may remove the current element from targets;
               // earlier indices stay valid after the removal.
               for(int i = targets.size() - 1; i >= 0; --i) {
                  Object target = targets.get(i);
                  IJomtPresentation presentation = (IJomtPresentation)target;
                  this.currentContainer = ((IJomtPresentation)target).getContainer();
                  // Only packages, classifiers, instances and parts carry a namespace change, and
                  // only when the container actually changes or the target is a subsystem; a part
                  // also needs a non-null target.
                  if((presentation instanceof IPackagePresentation || presentation instanceof IClassifierPresentation || presentation instanceof IInstancePresentation || presentation instanceof IPartPresentation) && (this.targetContainer != this.currentContainer || this.targetContainer instanceof ISubsystemPresentation) && (!(presentation instanceof IPartPresentation) || this.targetContainer != null)) {
                     // A part moved to a container with the same owning model is rejected when the
                     // target cannot hold another property of that name; it is then dropped from
                     // both lists so it is neither re-homed nor moved.
                     if(presentation instanceof IPartPresentation && this.currentContainer.getModel().equals(this.targetContainer.getModel()) && !PresentationUtil.canNestInClassifier(presentation.getModel(), null, this.targetContainer)) {
                        MessageView.showError("uml", "samename_property_existed.message");
                        targets.remove(target);
                        connectedPresentations.remove(target);
                     } else {
                        PresentationUtil.updateNamespaceOnMove(this.document, this.diagram, this.currentContainer, this.targetContainer, presentation, this.anchorPoint);
                     }
                  }
               }

               // Runs after all namespace updates, when ownership is final, so connector ends are
               // judged against the new structure.
               this.removeRedundantPortConnectors(targets);
               Iterator iterator = connectedPresentations.iterator();

               while(iterator.hasNext()) {
                  IJomtPresentation presentation = (IJomtPresentation)iterator.next();
                  // Each presentation is moved first, then the association-end cleanup runs for
                  // it.
                  this.movePresentation(presentation, this.movement);
                  this.removeAssociationEndDiagramPresentations(presentation);
               }

               iterator = connectedPresentations.iterator();

               while(iterator.hasNext()) {
                  Object obj = iterator.next();
                  // Interface classifiers get their partner links rebuilt only after every
                  // presentation has reached its new place.
                  if(obj instanceof IClassifierPresentation && StereotypeUtils.isInterfaceClassifier(((IClassifierPresentation)obj).getModel())) {
                     IClassifierPresentation classifier = (IClassifierPresentation)obj;
                     if(this.primaryClassifier != null) {
                        this.createPartnerWithPrimary(classifier);
                     }

                     classifier.updatePartner();
                  }
               }

               iterator = connectedPresentations.iterator();

               while(iterator.hasNext()) {
                  IJomtPresentation presentation = (IJomtPresentation)iterator.next();
                  // Labels are resized to their new context; for an ER entity, both role labels of
                  // each attached relationship get their local offset reset to zero.
                  if(presentation instanceof ILabelPresentation) {
                     ((ILabelPresentation)presentation).resize();
                     if(presentation instanceof EREntityPresentation) {
                        Iterator clients = ((EREntityPresentation)presentation).getClients().iterator();

                        while(clients.hasNext()) {
                           JomtPresentation entity = (JomtPresentation)clients.next();
                           if(entity instanceof IERRelationshipPresentation) {
                              ((IERRelationshipPresentation)entity).getRoleAPresentation().setLocalMovement(new Vec2d(0.0D, 0.0D));
                              ((IERRelationshipPresentation)entity).getRoleBPresentation().setLocalMovement(new Vec2d(0.0D, 0.0D));
                           }
                        }
                     }
                  }

                  // For a component or node top container with auto depth on, setDepth is called
                  // with its own current depth; the top container is then read again and, if still
                  // a component or node, the call is repeated.
                  IJomtPresentation topContainer = presentation.getTopContainer();
                  if(topContainer != null && AppContext.modeManager.isAutoDepthEnabled() && (topContainer instanceof IComponentPresentation || topContainer instanceof INodePresentation)) {
                     topContainer.setDepth(topContainer.getDepth());
                     topContainer = presentation.getTopContainer();
                     if(topContainer != null && AppContext.modeManager.isAutoDepthEnabled() && (topContainer instanceof IComponentPresentation || topContainer instanceof INodePresentation)) {
                        topContainer.setDepth(topContainer.getDepth());
                     }
                  }
               }

               // Generalization groups are moved last, once the set of moved presentations is
               // settled.
               this.moveGeneralizationGroups(connectedPresentations);
               // A label-type target container is resized so it still fits the presentations now
               // inside it.
               if(this.targetContainer != null && this.targetContainer instanceof ILabelPresentation) {
                  ((ILabelPresentation)this.targetContainer).resize();
               }

               this.document.commitTransaction();
            } catch (UMLSemanticsException e) {
               MessageView.showError("uml", e.getMessage());
               this.document.rollbackTransaction();
            } catch (BadTransactionException e) {
               MessageView.reportException(e);
               this.document.rollbackTransaction();
            } catch (OutOfMemoryError e) {
               // On out-of-memory the rollback happens before any message is shown.
               this.document.rollbackTransaction();
               int messageResult = MessageView.countInfo("app", "out_of_memory.message");
               ErrorReporter.debugPrint("MoveCompositePatternCommand#execute() : exception = " + e + String.valueOf(messageResult));
            } catch (Exception e) {
               MessageView.reportException(e);
               this.document.rollbackTransaction();
            }

         }
      }
   }

   /**
    * For each port, part or non-interface classifier, follows its usage dependencies to the
    * opposite end and picks interface classifiers drawn in a non-zero notation. Each one is taken
    * at most once, only if it is not already moving, has no container, and canMoveTogether accepts
    * the presentation at the other end.
    */
   private List collectUsageLinkedClassifiers(List allMovable) {
      ArrayList result = new ArrayList(0);
      Iterator iterator = allMovable.iterator();

      // The outer loop never repeats: the inner loop drains the iterator and the method returns
      // after one pass.
      while(true) {
         while(iterator.hasNext()) {
            JomtPresentation presentation = (JomtPresentation)iterator.next();
            if(presentation instanceof IPortPresentation || presentation instanceof IPartPresentation || presentation instanceof IClassifierPresentation && !StereotypeUtils.isInterfaceClassifier(presentation.getModel())) {
               Iterator clients = presentation.getClients().iterator();

               while(clients.hasNext()) {
                  JomtPresentation client = (JomtPresentation)clients.next();
                  if(client instanceof IUsagePresentation) {
                     // A usage has two servers; whichever one is not the current presentation is
                     // the candidate classifier.
                     IUPresentation classifier = presentation == client.getServer(0)?client.getServer(1):client.getServer(0);
                     if(classifier instanceof IClassifierPresentation && StereotypeUtils.isInterfaceClassifier(classifier.getModel()) && ((IClassifierPresentation)classifier).getNotationType() != 0 && !result.contains(classifier) && !allMovable.contains(classifier)) {
                        boolean canMove = ((ClassifierPresentation)classifier).canMoveTogether(presentation);
                        if(canMove && ((ClassifierPresentation)classifier).getContainer() == null) {
                           result.add(classifier);
                        }
                     }
                  }
               }
            }
         }

         return result;
      }
   }

   /**
    * Returns port presentations that are clients of some item in the list but not in the list
    * themselves, so ports follow their owners.
    */
   private List collectPorts(List movable) {
      ArrayList ports = new ArrayList(0);
      Iterator iterator = movable.iterator();

      while(true) {
         while(iterator.hasNext()) {
            JomtPresentation p = (JomtPresentation)iterator.next();
            Iterator clients = p.getClients().iterator();

            while(clients.hasNext()) {
               JomtPresentation client = (JomtPresentation)clients.next();
               if(client instanceof IPortPresentation && !movable.contains(client)) {
                  ports.add(client);
               }
            }
         }

         return ports;
      }
   }

   /**
    * Delegates partner creation to a CreatePartnerCommand run as a sub-command on the same
    * diagram.
    */
   private void createPartner(IClassifierPresentation classifierPresentation, List partners) {
      CreatePartnerCommand command = new CreatePartnerCommand();
      command.setDiagram(this.diagram);
      command.setClassifierPresentation(classifierPresentation);
      command.setPartners(partners);
      this.executeCommand(command);
   }

   private List removePartnerDuplicates(List list) {
      ArrayList duplicates = new ArrayList();
      Object[] array = list.toArray();

      for(int i = 0; i < array.length; ++i) {
         if(array[i] != null && (!(array[i] instanceof IClassifierPresentation) || !StereotypeUtils.isInterfaceClassifier(((IClassifierPresentation)array[i]).getModel()) || ((IClassifierPresentation)array[i]).getInterfaceType() == 0)) {
            for(int j = 0; j < array.length; ++j) {
               if(array[j] != null && array[j] instanceof IClassifierPresentation && StereotypeUtils.isInterfaceClassifier(((IClassifierPresentation)array[j]).getModel()) && ((IClassifierPresentation)array[j]).getPartner().contains(array[i])) {
                  if(!duplicates.contains(array[j])) {
                     duplicates.add(array[j]);
                  }

                  array[j] = null;
               }
            }
         }
      }

      list.removeAll(duplicates);
      return list;
   }

   /**
    * The partner list always starts with the primary classifier, followed by the primary's own
    * partners.
    */
   private void createPartnerWithPrimary(IClassifierPresentation classifierPresentation) {
      ArrayList tmps = new ArrayList();
      tmps.add(this.primaryClassifier);
      tmps.addAll(this.primaryClassifier.getPartner());
      this.createPartner(classifierPresentation, tmps);
   }

   // Maps each presentation to whether it leaves its current container.
   private Map buildContainerMoveMap(List list) {
      // Leaves currentContainer set to the container of the last item as a side effect. Example:
      // an item whose container is null, moved with a null target, maps to false.
      HashMap map = new HashMap();
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         Object obj = iterator.next();
         this.currentContainer = ((IJomtPresentation)obj).getContainer();
         map.put(obj, Boolean.valueOf(this.currentContainer != this.targetContainer));
      }

      return map;
   }

   /**
    * First collects the targets plus the ports of every part that changes container, so a
    * connector whose two ends both belong to moving parts is recognized whichever part comes
    * first. Then, for each such part, every part or port connector end is checked: if its opposite
    * role is the model of a collected presentation the connector is kept, otherwise it is cut.
    */
   private void removeRedundantPortConnectors(List selectedPresentations) {
      ArrayList updatedPresentations = new ArrayList(0);
      updatedPresentations.addAll(selectedPresentations);
      Iterator iterator = selectedPresentations.iterator();

      IJomtPresentation presentation;
      Iterator clients;
      while(iterator.hasNext()) {
         presentation = (IJomtPresentation)iterator.next();
         if(presentation instanceof IPartPresentation && this.isMarkedForMove(presentation)) {
            clients = presentation.getClients().iterator();

            while(clients.hasNext()) {
               Object o = clients.next();
               if(o instanceof IPortPresentation) {
                  updatedPresentations.add(o);
               }
            }
         }
      }

      iterator = selectedPresentations.iterator();

      while(iterator.hasNext()) {
         presentation = (IJomtPresentation)iterator.next();
         if(presentation instanceof IPartPresentation && this.isMarkedForMove(presentation)) {
            clients = presentation.getClients().iterator();

            while(clients.hasNext()) {
               Object client = clients.next();
               if(client instanceof IPortPresentation) {
                  updatedPresentations.add(client);
               }
            }

            Object[] connectorEnds = ((SimpleProperty)SimpleUmlUtil.getSimpleUml(presentation.getModel())).getAllPartAndPortconnectorEnds().toArray();

            for(int i = 0; i < connectorEnds.length; ++i) {
               UConnectorEnd portPart = (UConnectorEnd)connectorEnds[i];
               UConnector connector = (UConnector)portPart.getAssociation();
               UConnectorEnd otherEnd = (UConnectorEnd)SimpleAssociationEnd.getOppositeAssociationEnd(portPart);
               UProperty otherPort = (UProperty)otherEnd.getRole();
               boolean isRedundant = false;
               Iterator updated = updatedPresentations.iterator();

               while(updated.hasNext()) {
                  IUPresentation updatedPresentation = (IUPresentation)updated.next();
                  // The loop does not break on a match; the flag simply stays true.
                  if(updatedPresentation.getModel() == otherPort) {
                     isRedundant = true;
                  }
               }

               // With no target container the part keeps its container and owner, so its
               // connectors stay.
               if(!isRedundant && this.targetContainer != null) {
                  // Uses currentContainer as last set in execute's namespace loop. If the part
                  // stays under the same owning model, only that connector's presentations among
                  // the part's clients are removed from the diagram; otherwise the connector model
                  // itself is removed.
                  if(presentation instanceof IPartPresentation && this.currentContainer.getModel().equals(this.targetContainer.getModel())) {
                     // Walks the client list from the end so earlier indices stay valid if a
                     // removal shortens it.
                     for(int j = presentation.getClients().size() - 1; j >= 0; --j) {
                        IUPresentation clientPresentation = (IUPresentation)presentation.getClients().get(j);
                        if(clientPresentation.getModel().equals(connector)) {
                           ((SimpleDiagram)SimpleUmlUtil.getSimpleUml(this.diagram)).removePresentation(clientPresentation);
                        }
                     }
                  } else {
                     ((SimpleConnector)SimpleUmlUtil.getSimpleUml(connector)).remove();
                  }
               }
            }
         }
      }

   }

   /**
    * Only notes that were directly in the given list are returned; nothing is looked up through
    * relations.
    */
   private List collectNotes(List selectedObjects) {
      ArrayList result = new ArrayList();

      for(int i = 0; i < selectedObjects.size(); ++i) {
         if(selectedObjects.get(i) instanceof INotePresentation) {
            result.add(selectedObjects.get(i));
         }
      }

      return result;
   }

   /**
    * A model or subsystem target always accepts the move; any other target rejects a selection
    * containing a model presentation. With no target, the diagram's namespace chain is climbed to
    * the first package: none found is invalid, a model or subsystem is valid, otherwise a selected
    * model presentation whose container is not also selected makes the move invalid.
    */
   private boolean isInvalidMoveTarget() {
      if(this.targetContainer != null) {
         if(this.targetContainer instanceof IModelPresentation || this.targetContainer instanceof ISubsystemPresentation) {
            return false;
         }

         if(this.containsModelPresentation()) {
            return true;
         }
      } else {
         UNamespace owner = (new SimpleDiagram(this.document, this.diagram)).getNamespace();
         if(owner == null) {
            return true;
         }

         while(!(owner instanceof UPackage)) {
            owner = owner.getNamespace();
            if(owner == null) {
               return true;
            }
         }

         if(owner instanceof UModel || owner instanceof USubsystem) {
            return false;
         }

         for(int i = 0; i < this.selectedPresentations.size(); ++i) {
            Object model = this.selectedPresentations.get(i);
            if(model instanceof IModelPresentation) {
               IModelPresentation modelPresentation = (IModelPresentation)model;
               if(modelPresentation.getContainer() != null && !this.selectedPresentations.contains(modelPresentation.getContainer())) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Scans the raw selection, not the filtered targets.
    */
   private boolean containsModelPresentation() {
      for(int i = 0; i < this.selectedPresentations.size(); ++i) {
         if(this.selectedPresentations.get(i) instanceof IModelPresentation) {
            return true;
         }
      }

      return false;
   }

   // Drops presentations whose container (or port/connector server) is moved along with them.
   private List filterTopLevelPresentations(List presentations) {
      // Works on a copy so entries can be removed while the original is iterated. Ports and
      // connectors count as contained through their first server, and other kinds besides
      // packages, classifiers, instances and parts are always kept. Example: a port whose owning
      // part sits inside a selected package is removed.
      ArrayList result = new ArrayList(presentations);
      Iterator iterator = presentations.iterator();

      while(true) {
         while(true) {
            Object obj;
            while(!iterator.hasNext()) {
               return result;
            }

            obj = iterator.next();
            if(!(obj instanceof IPackagePresentation) && !(obj instanceof IClassifierPresentation) && !(obj instanceof IInstancePresentation) && !(obj instanceof IPartPresentation)) {
               if(obj instanceof IPortPresentation) {
                  IPortPresentation port = (IPortPresentation)obj;
                  IJomtPresentation portServer = (IJomtPresentation)port.getServer(0);
                  if(presentations.contains(portServer) || this.isContainedInAny(portServer, presentations)) {
                     result.remove(port);
                  }
               } else if(obj instanceof IConnectorPresentation) {
                  IConnectorPresentation conn = (IConnectorPresentation)obj;
                  IJomtPresentation connectorServer = (IJomtPresentation)conn.getServer(0);
                  if(presentations.contains(connectorServer) || this.isContainedInAny(connectorServer, presentations)) {
                     result.remove(conn);
                  }
               }
            } else {
               IJomtPresentation presentation = (IJomtPresentation)obj;
               if(this.isContainedInAny(presentation, presentations)) {
                  result.remove(presentation);
               }
            }
         }
      }
   }

   private boolean isContainedInAny(IJomtPresentation presentation, List list) {
      // Walks the whole container chain upward, so nesting at any depth counts, not just the
      // direct parent.
      for(IRectPresentation container = presentation.getContainer(); container != null; container = container.getContainer()) {
         if(list.contains(container)) {
            return true;
         }
      }

      return false;
   }

   private void movePresentation(IJomtPresentation presentation, Vec2d movement) {
      presentation.move(movement);
   }

   /**
    * A group with any shared presentation in the moved set takes the full movement; other groups
    * shift only horizontally, so movement (12, 8) becomes (12, 0).
    */
   private void moveGeneralizationGroups(List presentations) {
      List groups = this.collectSharedGroups(presentations);

      for(int i = 0; i < groups.size(); ++i) {
         IGeneralizationGroupPresentation group = (IGeneralizationGroupPresentation)groups.get(i);
         if(containsAny(presentations, group.getSharedPresentations())) {
            group.move(this.movement);
         } else {
            group.move(new Vec2d(this.movement.x, 0.0D));
         }
      }

   }

   /**
    * Returns false for an empty group; stops at the first member found in the targets.
    */
   private static boolean containsAny(List targets, List group) {
      Iterator iterator = group.iterator();

      Object obj;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         obj = iterator.next();
      } while(!targets.contains(obj));

      return true;
   }

   /**
    * Collects each shared generalization group once, however many of its generalizations are in
    * the list.
    */
   private List collectSharedGroups(List presentations) {
      ArrayList result = new ArrayList();

      for(int i = 0; i < presentations.size(); ++i) {
         IUPresentation obj = (IUPresentation)presentations.get(i);
         if(obj instanceof IGeneralizationPresentation) {
            IGeneralizationPresentation gen = (IGeneralizationPresentation)obj;
            if(gen.isShared()) {
               IGeneralizationGroupPresentation group = gen.getSharedGroup();
               if(!result.contains(group)) {
                  result.add(group);
               }
            }
         }
      }

      return result;
   }

   /**
    * First removes the other presentations of a moving part's model. Then, if the part models an
    * association end and it changes container, every presentation of that association is removed
    * from each diagram that shows it.
    */
   private void removeAssociationEndDiagramPresentations(IJomtPresentation presentation) {
      // Used to wrap each diagram, since the association may be shown on diagrams other than the
      // active one.
      ModelDocument modelDocument = AppContext.recentHistory.getCurrentProject().doc;
      this.removeDuplicatePartPresentations(presentation);
      if(presentation instanceof IPartPresentation && presentation.getModel() instanceof UAssociationEnd && this.isMarkedForMove(presentation)) {
         UAssociationEnd end = (UAssociationEnd)presentation.getModel();
         UAssociation association = end.getAssociation();
         ArrayList diagrams = new ArrayList();
         Iterator iterator = association.getPresentations().iterator();

         while(iterator.hasNext()) {
            IUPresentation associationPresentation = (IUPresentation)iterator.next();
            if(!diagrams.contains(associationPresentation.getDiagram())) {
               diagrams.add(associationPresentation.getDiagram());
            }
         }

         iterator = diagrams.iterator();

         while(true) {
            UDiagram diagram;
            do {
               do {
                  if(!iterator.hasNext()) {
                     return;
                  }

                  diagram = (UDiagram)iterator.next();
               } while(diagram.getPresentations() == null);
            } while(diagram.getPresentations().size() == 0);

            // Iterates over a copy because removePresentation changes the diagram's own list.
            ArrayList presentations = new ArrayList(diagram.getPresentations());
            Iterator diagramPresentations = presentations.iterator();

            while(diagramPresentations.hasNext()) {
               IUPresentation iu = (IUPresentation)diagramPresentations.next();
               // Matches by identity with the association model, so presentations of other
               // associations on the same diagram stay.
               if(iu.getModel() == association) {
                  (new SimpleDiagram(modelDocument, diagram)).removePresentation(iu);
               }
            }
         }
      }
   }

   /**
    * Only for a part that changes container: every other presentation of the same model is
    * removed, leaving the one being moved. The array snapshot keeps removals from disturbing the
    * iteration.
    */
   private void removeDuplicatePartPresentations(IJomtPresentation presentation) {
      if(presentation instanceof IPartPresentation && this.isMarkedForMove(presentation)) {
         Object[] presentations = presentation.getModel().getPresentations().toArray();

         for(int i = 0; i < presentations.length; ++i) {
            IJomtPresentation pt = (IJomtPresentation)presentations[i];
            if(pt != presentation) {
               pt.remove();
            }
         }
      }

   }

   private boolean isMarkedForMove(IJomtPresentation presentation) {
      // Presentations absent from the map, such as relations or ports added after it was built,
      // count as not changing container.
      Object value = this.containerMoveMap.get(presentation);
      return value != null?((Boolean)value).booleanValue():false;
   }

   public void setPrimaryClassifier(IClassifierPresentation primaryClassifier) {
      this.primaryClassifier = primaryClassifier;
   }

   public void setSubtypeRelationships(List subtypeRelationships) {
      this.subtypeRelationships = subtypeRelationships;
   }
}
