/*
 * Copies a selection of diagram presentations, together with clones of their model elements, into
 * a UML diagram, and then reconnects the clones to each other and to that diagram.
 * filterPresentations first widens or narrows a selection according to the diagram kind.
 * copyPresentations then duplicates the presentations, drops those that cannot be copied, clones
 * each model through copyModel and finally runs copyDiagramElements. copyModel records every clone
 * in the shared copies map in both directions, and the later relinking steps look up counterparts
 * there, so models must be cloned before any relinking method runs. Swimlanes, interaction
 * fragments, messages, notes, dependencies and state vertices each get their own relinking
 * helpers, chosen by the diagram's type.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.CombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityGraph;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEndRole;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierRole;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCollaborationDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInstance;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionFragment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionUse;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds one map of counterparts that every copy step of an instance shares; getInstance hands out
 * a single lazily created instance, while the public constructor gives a separate instance with
 * its own map.
 */
public class DiagramCloner {
	private static DiagramCloner instance;
	/**
	 * Maps each cloned model element to its original and each original to its clone, as filled by
	 * copyModel, so a lookup returns the counterpart whichever side is passed. No method of this
	 * class removes entries, so mappings from earlier copies stay in the map.
	 */
	private Map copies;

	public static DiagramCloner getInstance() {
		if (instance == null) {
			instance = new DiagramCloner();
		}
		return instance;
	}

	public DiagramCloner() {
		copies = new HashMap();
	}

	/**
	 * Returns the presentations to copy for the given selection, depending on the diagram type.
	 */
	public IUPresentation[] filterPresentations(UDiagram diagram, IUPresentation[] allpres) {
		IUPresentation[] pres;
		// The selection is first reduced by PresentationUtils.withoutCompositeChildren, and the
		// collectors below then add nested elements back from the model: partition contents,
		// subvertices or sub-elements.
		pres = PresentationUtils.withoutCompositeChildren(allpres);
		// Activity diagrams pass the state-chart check as well, so the activity test has to stay
		// nested inside it and be tested first.
		if (diagram instanceof UStateChartDiagram) {
			if (diagram instanceof UActivityDiagram) {
				pres = collectActivityPresentations(pres);
			} else {
				pres = collectStateChartPresentations(pres);
			}
		} else if (diagram instanceof UCollaborationDiagram) {
			pres = collectCollaborationPresentations(pres);
		} else if (diagram instanceof USequenceDiagram) {
			pres = collectSequencePresentations(pres);
		} else {
            // Any other diagram kind adds the nested presentations of selected classifiers,
            // instances and packages.
            pres = collectClassifierPresentations(pres);
		}

		return pres;
	}

	/**
	 * Copies the given presentations and their models into the given diagram.
	 *
	 * @return the copied presentations
	 */
	public IUPresentation[] copyPresentations(EntityStore store,
                                              UDiagram diagram, IUPresentation[] pres) {

		// Duplicates the presentations first; every later step in this method works on the
		// returned duplicates.
		pres = PresentationUtils.copyDiagramPresentations(pres, false);

		// Filtering runs on the duplicates before any model is cloned, so presentations dropped
		// here get no model copy and are not added to the store by this method.
		pres = filterCopyablePresentations(diagram, pres, store);

		try {
			// Clones the models, adds the presentations to the diagram and the store, and then
			// relinks the clones through copyDiagramElements.
			copyPresentationModels(pres, new UPresentation[0], diagram, store);

		} catch (IllegalModelTypeException ex) {

			// A model type the copy cannot handle is logged and reported to the user, and the
			// partly processed presentations are still returned.
			ErrorReporter.debugPrint("CloneDiagram#execute() : exception = " + ex);

			MessageView.reportException(ex);
		} catch (Throwable e) {

			// Any other error or runtime exception reaches the caller unchanged.
			throw e;

		}
		// The returned presentations carry the cloned models wherever copyModel made a clone.
		return pres;
	}

	/**
	 * Widens an activity-diagram selection: a selected partition brings in its contents, and each
	 * vertex in the widened set brings in its outgoing transitions whose target is also in the
	 * set. Duplicates are removed at the end because a partition content may already be selected.
	 */
	private IUPresentation[] collectActivityPresentations(IUPresentation[] pres) {
		UModelElement model;
		List presentationModels = new ArrayList();
		List models = new ArrayList();
		List presentations = new ArrayList(Arrays.asList(pres));
		// models starts as the selected models and grows with partition contents, while
		// presentationModels stays the selection, so only selected partitions are expanded.
		for (int i = 0; i < pres.length; i++) {
			model = pres[i].getModel();
			if (model != null) {
				presentationModels.add(model);
				models.add(model);
			}
		}
		addPartitionContents(presentationModels, models, presentations);
		// Runs after the partition step so transitions between newly added contents are included;
		// e.g. selecting only a partition holding states A and B adds A, B and then the transition
		// A to B, although neither state was selected.
		for (int i = 0; i < models.size(); i++) {
			model = (UModelElement) models.get(i);
			if (model != null && model instanceof UStateVertex) {
				addOutgoingTransitions(models, presentations, model);
			}
		}
		pres = PresentationUtils.toPresentationArray(IconLoader.removeDuplicates(presentations));
		return pres;
	}

	/**
	 * For each selected partition, adds every content not already in models, together with the
	 * content's first presentation if it has one. A content without presentations still joins
	 * models, so transitions ending at it can still qualify.
	 */
	private void addPartitionContents(List presentationModels, List models,
			List presentations) {
		for (int i = 0; i < presentationModels.size(); i++) {
			UModelElement model = (UModelElement) presentationModels.get(i);
			if (model != null && model instanceof UPartition) {
				List contentCollection = ((UPartition) model).getContents();
				for (int j = 0; j < contentCollection.size(); j++) {
					model = (UModelElement) contentCollection.get(j);
					if (!models.contains(model)) {
						models.add(model);
						List modelPresentations = model.getPresentations();
						if (modelPresentations != null
								&& modelPresentations.size() > 0) {
							presentations.add(modelPresentations.get(0));
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the first presentation of each outgoing transition of model that has no
	 * internal-transition owner, whose target is in models and which is not itself in models. The
	 * transition is not put into models, and each qualifying transition must have at least one
	 * presentation.
	 */
	private void addOutgoingTransitions(List models, List presentations,
			UModelElement model) {
		List outgoings = ((UStateVertex) model).getOutgoings();
		for (int j = 0; j < outgoings.size(); j++) {
			UTransition trans = (UTransition) outgoings.get(j);
			if (trans.getInternalTransitionInv() == null
					&& models.contains(trans.getTarget())
					&& !models.contains(trans)) {
				presentations.add(trans.getPresentations().get(0));
			}
		}
	}

	/**
	 * Widens a state-chart selection like the activity version, except that selected composite
	 * states bring in all their nested subvertices and no duplicate removal is done at the end.
	 */
	private IUPresentation[] collectStateChartPresentations(IUPresentation[] pres) {
		UModelElement model;
		List presentationModels = new ArrayList();
		List models = new ArrayList();
		List presentations = new ArrayList(Arrays.asList(pres));
		for (int i = 0; i < pres.length; i++) {
			model = pres[i].getModel();
			if (model != null) {
				presentationModels.add(model);
				models.add(model);
			}
		}
		// Example: selecting composite state C that contains S1 with a transition to S2 adds S1
		// and S2 here, and then the transition, since both of its ends are now in models.
		addCompositeSubvertexes(presentationModels, models, presentations);
		for (int i = 0; i < models.size(); i++) {
			model = (UModelElement) models.get(i);
			if (model != null && model instanceof UStateVertex) {
				addOutgoingTransitions(models, presentations, model);
			}
		}
		pres = PresentationUtils.toPresentationArray(presentations);
		return pres;
	}

	/**
	 * Uses getAllSubSubvertexes on each selected composite state and adds each vertex not yet in
	 * models with its first presentation; unlike addPartitionContents there is no check, so every
	 * returned vertex must have a presentation.
	 */
	private void addCompositeSubvertexes(List presentationModels, List models,
			List presentations) {
		for (int i = 0; i < presentationModels.size(); i++) {
			UModelElement model = (UModelElement) presentationModels.get(i);
			if (model != null && model instanceof UCompositeState) {
				List subvertexCollection = ((UCompositeState) model)
						.getAllSubSubvertexes(new ArrayList());
				for (int j = 0; j < subvertexCollection.size(); j++) {
					UStateVertex contentModel = (UStateVertex) subvertexCollection.get(j);
					if (!models.contains(contentModel)) {
						models.add(contentModel);
						presentations.add(contentModel.getPresentations().get(0));
					}
				}
			}
		}
	}

	/**
	 * Drops links whose ends are not both selected and message presentations whose link
	 * presentation is not in the selection, so no copied connector refers to a figure outside the
	 * copy.
	 */
	private IUPresentation[] collectCollaborationPresentations(IUPresentation[] pres) {
		List presentations = new ArrayList(Arrays.asList(pres));
		List danglings = getDanglingPresentations(pres);
		presentations.removeAll(danglings);
		pres = PresentationUtils.toPresentationArray(presentations);
		return pres;
	}

	/**
	 * Both lists are computed from the same unreduced selection, independently of each other.
	 */
	private List getDanglingPresentations(IUPresentation[] pres) {
		List danglings = new ArrayList();
		danglings.addAll(getDanglingLinkPresentations(pres));
		danglings.addAll(getOrphanMessagePresentations(pres));
		return danglings;
	}

	/**
	 * Collects message presentations whose link presentation is absent from the selection given to
	 * this method.
	 */
	private List getOrphanMessagePresentations(IUPresentation[] pres) {
		List orphans = new ArrayList();
		List all = new ArrayList();
		all.addAll(Arrays.asList(pres));
		for (int i = 0; i < all.size(); i++) {
			IUPresentation pre = (IUPresentation) all.get(i);
			if (pre instanceof IMessageCLPresentation) {
				ILinkPresentation link = ((IMessageCLPresentation) pre)
						.getLinkPresentation();
				if (!all.contains(link) || orphans.contains(link)) {
					orphans.add(pre);
				}
			}
		}
		return orphans;
	}

	/**
	 * A link dangles when its source or target presentation is not selected; e.g. selecting A, B
	 * and a link between A and C keeps A and B but drops the link.
	 */
	private List getDanglingLinkPresentations(IUPresentation[] pres) {
		List danglings = new ArrayList();
		List all = new ArrayList();
		all.addAll(Arrays.asList(pres));
		for (int i = 0; i < all.size(); i++) {
			IUPresentation pre = (IUPresentation) all.get(i);
			if (pre instanceof ILinkPresentation) {
				ILinkPresentation link = (ILinkPresentation) pre;
				IUPresentation sourceFig = link.getSourcePresentation();
				IUPresentation destFig = link.getTargetPresentation();
				if (!all.contains(sourceFig) || !all.contains(destFig)) {
					danglings.add(pre);
				}
			}
		}
		return danglings;
	}

	/**
	 * Normalizes a sequence-diagram selection in three passes: drop every activation and each
	 * message or termination whose non-null sender or receiver model is unselected; drop return
	 * messages whose activator is unselected; then add the ends of the remaining messages and the
	 * figures tied to destroy messages. Activations therefore survive only as ends of kept
	 * messages.
	 */
	private IUPresentation[] collectSequencePresentations(IUPresentation[] pres) {
		List selecteds = new ArrayList(Arrays.asList(pres));

		List danglings = new ArrayList();
		List dependents = new ArrayList();
		// all holds the selected models and is not reduced by the removals below, so later checks
		// still see models of removed presentations, activations included.
		List all = collectModels(pres);
		// Every activation is queued for removal here; the ones still needed come back through
		// addMessageRelatedPresentations.
		addActivationPresentations(selecteds, danglings);
		addMessagesWithUnresolvedEnds(selecteds, danglings, all);
		for (int i = 0; i < danglings.size(); i++) {
			selecteds.remove(danglings.get(i));
		}
		// Recomputed from the same input array, so it holds the same models as the first list.
		all = collectModels(pres);
		danglings.clear();
		addReturnMessages(selecteds, danglings, all);

		for (int i = 0; i < danglings.size(); i++) {
			selecteds.remove(danglings.get(i));
		}

		// Scans the reduced selection and collects into dependents, so the list being scanned does
		// not grow during the loop.
		addMessageRelatedPresentations(selecteds, dependents);
		for (int i = 0; i < dependents.size(); i++) {
			selecteds.add(dependents.get(i));
		}
		// Duplicates are expected here because message ends are recorded without a membership
		// check.
		return PresentationUtils.toPresentationArray(IconLoader.removeDuplicates(selecteds));
	}

	private List collectModels(IUPresentation[] pres) {
		List all = new ArrayList();
		for (int i = 0; i < pres.length; i++) {
			UModelElement model = pres[i].getModel();
			if (model != null) {
				all.add(model);
			}
		}
		return all;
	}

	/**
	 * Puts every activation presentation of selecteds into the second list, which the caller then
	 * removes from the selection.
	 */
	private void addActivationPresentations(List selecteds,
			List isolatePresentations) {
		for (int i = 0; i < selecteds.size(); i++) {
			IUPresentation presentationFig = (IUPresentation) selecteds.get(i);
			if (presentationFig instanceof IActivationPresentation) {
				isolatePresentations.add(presentationFig);
			}
		}
	}

	/**
	 * Queues return-message presentations whose activator message is not among the models in the
	 * third list; e.g. a reply to call M is kept only when M's model is selected. Each message
	 * presentation must carry a UMessage model.
	 */
	private void addReturnMessages(List selecteds,
			List dangSequencePresentations, List dangSequence) {
		for (int i = 0; i < selecteds.size(); i++) {
			IUPresentation presentationFig = (IUPresentation) selecteds.get(i);
			if (presentationFig instanceof IMessagePresentation) {
				UMessage message = (UMessage) presentationFig.getModel();
				if (message.isReturnMsg()
						&& !dangSequence.contains(message.getActivator())) {
					dangSequencePresentations.add(presentationFig);
				}
			}
		}
	}

	/**
	 * Queues message and termination presentations whose sender or receiver model is set but not
	 * among the selected models; a null end counts as resolved. Termination presentations must
	 * carry a UMessage model, as the cast requires.
	 */
	private void addMessagesWithUnresolvedEnds(List selecteds,
			List dangSequencePresentations, List dangSequence) {
		for (int i = 0; i < selecteds.size(); i++) {
			IUPresentation presentationFig = (IUPresentation) selecteds.get(i);
			if ((presentationFig instanceof IMessagePresentation)
					|| (presentationFig instanceof ITerminationPresentation)) {
				UMessage message = (UMessage) presentationFig.getModel();
				UMessageEnd sender = message.getSender();
				UMessageEnd receiver = message.getReceiver();
				if (((sender != null) && !dangSequence.contains(sender))
						|| ((receiver != null) && !dangSequence
								.contains(receiver))) {
					dangSequencePresentations.add(presentationFig);
				}
			}
		}
	}

	/**
	 * Scans the kept selection and records in the second list the extra presentations that each
	 * kept message or termination depends on; only the second list changes.
	 */
	private void addMessageRelatedPresentations(List selecteds, List isolated) {
		for (int i = 0; i < selecteds.size(); i++) {
			IUPresentation presentationFigure = (IUPresentation) selecteds.get(i);
			if (presentationFigure instanceof IMessagePresentation) {
				addMessageEndPresentations(selecteds, isolated,
						presentationFigure);
			} else if (presentationFigure instanceof ITerminationPresentation) {
				addDestroyMessageRelations(selecteds, isolated,
						presentationFigure);
			}
		}
	}

	/**
	 * For a termination, pulls in the destroy message arriving at its related activation plus that
	 * message's source and target, skipping ends already selected or recorded. Nothing is added
	 * when the termination has no related activation or that activation has no destroy message.
	 */
	private void addDestroyMessageRelations(List selecteds, List isolated,
			IUPresentation presentationFigure) {
		IActivationPresentation apFigure;
		IMessagePresentation destroyMsgPresenatationFigure;
		apFigure = ((ITerminationPresentation) presentationFigure)
				.getRelatedAp();
		if (apFigure != null) {
			destroyMsgPresenatationFigure = apFigure
					.getDestroyIncomeMessage();
			if (destroyMsgPresenatationFigure != null) {
				isolated.add(destroyMsgPresenatationFigure);
				IUPresentation sender = destroyMsgPresenatationFigure
						.getSourcePresentation();
				if (!isolated.contains(sender)
						&& !selecteds.contains(sender)) {
					isolated.add(sender);
				}
				IUPresentation recipient = destroyMsgPresenatationFigure
						.getTargetPresentation();
				if (!isolated.contains(recipient)
						&& !selecteds.contains(recipient)) {
					isolated.add(recipient);
				}
			}
		}
	}

	/**
	 * Records a kept message's source and target without checking membership, relying on the
	 * caller's duplicate removal. The target must be an activation presentation; for a destroy
	 * message its related termination is also added unless already selected.
	 */
	private void addMessageEndPresentations(List selecteds, List isolated,
			IUPresentation presentationFigure) {
		IMessagePresentation messagePresentationFigure;
		IUPresentation sourceFigure;
		IActivationPresentation recipientFigure;
		messagePresentationFigure = (IMessagePresentation) presentationFigure;
		sourceFigure = messagePresentationFigure
				.getSourcePresentation();
		isolated.add(sourceFigure);
		recipientFigure = (IActivationPresentation) messagePresentationFigure
				.getTargetPresentation();
		isolated.add(recipientFigure);
		if (messagePresentationFigure.isDestroyMsgPresentation()) {
			if (!selecteds.contains(recipientFigure.getRelatedTp())) {
				isolated.add(recipientFigure.getRelatedTp());
			}
		}
	}

	/**
	 * Adds to the selection every nested presentation of the selected classifier, instance and
	 * package presentations that is not already in it.
	 */
	private IUPresentation[] collectClassifierPresentations(IUPresentation[] pres) {
		ArrayList presentations = new ArrayList(Arrays.asList(pres));
		List subCollection = collectSubElements(presentations);
		addMissingPresentations(presentations, subCollection);
		return PresentationUtils.toPresentationArray(presentations);
	}

	/**
	 * Sub-elements are gathered from the selection as passed in, before anything is added, so
	 * presentations added afterwards are not expanded again.
	 */
	private List collectSubElements(List presentations) {
		List subCollection = new ArrayList();
		for (Iterator iter = presentations.iterator(); iter.hasNext();) {
			IUPresentation presentationFigure = (IUPresentation) iter.next();
			if (presentationFigure instanceof IClassifierPresentation) {
				subCollection.addAll(((IClassifierPresentation) presentationFigure)
						.getAllSubSubElements(new ArrayList()));
			} else if (presentationFigure instanceof IInstancePresentation) {
				subCollection.addAll(((IInstancePresentation) presentationFigure)
						.getAllSubSubElements(new ArrayList()));
			} else if (presentationFigure instanceof IPackagePresentation) {
				subCollection.addAll(((IPackagePresentation) presentationFigure)
						.getAllSubSubElements());
			}
		}
		return subCollection;
	}

	private void addMissingPresentations(List presentations, List subCollection) {
		for (Iterator iter = subCollection.iterator(); iter.hasNext();) {
			IUPresentation presentationFigure = (IUPresentation) iter.next();
			if (!presentations.contains(presentationFigure)) {
				presentations.add(presentationFigure);
			}
		}
	}

	/**
	 * Clones models in two rounds: first every presentation except terminations of destroy
	 * messages, then those terminations, which take the clone of their message from copies. The
	 * deferral lets the destroy message's own presentation be processed first, so its clone is
	 * already in copies when a termination looks it up.
	 */
	private void copyPresentationModels(IUPresentation[] presentations,
			IUPresentation[] allPresentations, UDiagram diagram,
			EntityStore store) throws IllegalModelTypeException {
		IUPresentation figure;
		List destroyMsgPresentations = new ArrayList();

		collectModelCopies(presentations, destroyMsgPresentations,
				allPresentations, diagram, store);
		SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
		for (int i = 0; i < destroyMsgPresentations.size(); i++) {
			figure = (UPresentation) destroyMsgPresentations.get(i);
			if (figure instanceof ITerminationPresentation) {
				UMessage originalMsg = (UMessage) figure.getModel();
				UMessage clonedMsg = (UMessage) copies
						.get(originalMsg);
				figure.setModel(clonedMsg);
				store.addEntity(figure);
				simpleDiagram.addPresentation((UPresentation) figure,
						clonedMsg);
			}
		}

		// Runs only after every model is cloned, because the relinking reads counterparts from
		// copies.
		copyDiagramElements(diagram, presentations, store);
	}

	/**
	 * Walks the presentations in order, cloning each model and adding the presentation to the
	 * store and to the diagram; terminations of destroy messages are only collected into
	 * destroyMessages. For activity diagrams the swimlane hierarchy is rebuilt afterwards, once
	 * every partition has its clone.
	 */
	private void collectModelCopies(IUPresentation[] presentations,
			List destroyMessages, IUPresentation[] allPresentations,
			UDiagram diagram, EntityStore store)
			throws IllegalModelTypeException {
		IUPresentation figure;
		SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
		for (int i = 0; i < presentations.length; i++) {
			figure = presentations[i];
			if (figure instanceof ITerminationPresentation) {
				UMessage msg = (UMessage) figure.getModel();
				if (msg.isDestroyMsg()) {
					destroyMessages.add(figure);
					continue;
				}
			}
			copyPresentationModel(diagram, figure, store);
			store.addEntity(figure);
			// Called after copyPresentationModel, so the diagram is given the model now on the
			// presentation, which is the clone when one was made.
			simpleDiagram.addPresentation(figure,
					figure.getModel());
		}
		if (diagram instanceof UActivityDiagram) {
			copySwimlanes(presentations, (UActivityDiagram) diagram, copies,
					store, false);
		}
	}

	/**
	 * Rebuilds super- and sub-partition links for the copied swimlanes, vertical lanes first and
	 * horizontal lanes second, each sorted by ascending level so lower-level lanes are handled
	 * before deeper ones.
	 */
	public void copySwimlanes(IUPresentation[] presentations,
			UActivityDiagram diagram, Map copies, EntityStore store,
			boolean isForGroup) {

		List horizontalSwimLanes = new ArrayList();
		List verticalSwimLanes = new ArrayList();
		for (int i = 0; i < presentations.length; i++) {
			if (presentations[i] instanceof ISwimlanePresentation) {
				ISwimlanePresentation swimlane = (ISwimlanePresentation) presentations[i];
				if (swimlane.isHorizontal()) {
					horizontalSwimLanes.add(swimlane);
				} else {
					verticalSwimLanes.add(swimlane);
				}
			}
		}
		SwimlaneUtils.sortByLevelAscending(verticalSwimLanes);
		copySwimlaneGroups((IUPresentation[]) verticalSwimLanes
				.toArray(new IUPresentation[verticalSwimLanes.size()]), diagram,
				copies, store, isForGroup);
		SwimlaneUtils.sortByLevelAscending(horizontalSwimLanes);
		copySwimlaneGroups((IUPresentation[]) horizontalSwimLanes
				.toArray(new IUPresentation[horizontalSwimLanes.size()]), diagram,
				copies, store, isForGroup);
	}

	/**
	 * For each lane, attaches its partition to a super partition and prunes sub-partitions that
	 * are not keys of copies. A lane whose super partition is a root reuses the diagram's first
	 * partition of the same orientation, else the counterpart of that super partition, else a
	 * newly created one, and adds that choice to the activity graph only when the diagram had no
	 * first partition. A deeper lane prefers the counterpart of its super partition and falls back
	 * the same way.
	 */
	private void copySwimlaneGroups(IUPresentation[] presentations,
			UActivityDiagram diagram, Map copies, EntityStore store,
			boolean isForGroup) {
		for (int i = 0; i < presentations.length; i++) {
			if (presentations[i] instanceof ISwimlanePresentation) {
				// translation is set only on the paths that compute a new length and is tested at
				// the end to decide whether that length is applied.
				Vec2d translation = null;
				double length = 0;
				ISwimlanePresentation oriPre = (ISwimlanePresentation) presentations[i];
				UPartition originalPartition = (UPartition) oriPre.getModel();
				UPartition originalSappartition = originalPartition
						.getSuperPartition();
				UPartition superPartition;

				// A partition without a super partition gets no parent here; only its
				// sub-partitions are pruned.
				if (originalSappartition != null) {
					superPartition = null;
					if (originalSappartition.getSuperPartition() == null) {
						if (oriPre.isHorizontal()) {
							superPartition = SwimlaneUtils
									.firstHorizontalPartition(diagram);
						} else {
							superPartition = SwimlaneUtils
									.firstVerticalPartition(diagram);
						}
						if (superPartition == null) {
							superPartition = (UPartition) copies
									.get(originalSappartition);
							if (superPartition == null) {
								// Creates the super partition in the current project, gives its
								// lane the copied lane's name block height and places it at the
								// location of the original super partition's first presentation.
								superPartition = SwimlaneUtils.createPartition(
										AppContext.recentHistory.getCurrentProject(), store, diagram,
										oriPre.isHorizontal());
								ISwimlanePresentation pres = (ISwimlanePresentation) superPartition
										.getPresentations().get(0);
								pres.setNameBlockHeight(oriPre
										.getMyNameBlockHeight());
								pres
										.setLocation(((ISwimlanePresentation) originalSappartition
												.getPresentations().get(0))
												.getLocation());
								if (oriPre.isHorizontal()) {
									translation = new Vec2d(0, -oriPre
											.getLocation().y);
								} else {
									translation = new Vec2d(-oriPre
											.getLocation().x, 0);
								}
								// The lane grows by one name block per level above the first; e.g.
								// length 300, level 3 and name block height 20 give 300 + 2 * 20 =
								// 340.
								length = oriPre.getLength()
										+ (originalPartition.getLevel() - 1.0)
										* oriPre
												.getMyNameBlockHeight();
								oriPre
										.setNameBlockHeight(oriPre
												.getMyNameBlockHeight());
							}
							UActivityGraph partitionGraph = diagram
									.getActivityGraph();
							EntityStore.markActiveModified(partitionGraph);
							partitionGraph.addPartition(superPartition);
							EntityStore
									.markActiveModified(superPartition);
							superPartition.setActivityGraph(partitionGraph);
						}
					} else {
						// For a super partition that has its own parent, its counterpart in copies
						// is preferred over any partition already in the diagram.
						superPartition = (UPartition) copies
								.get(originalSappartition);
						if (superPartition == null) {
							if (oriPre.isHorizontal()) {
								superPartition = SwimlaneUtils
										.firstHorizontalPartition(diagram);
							} else {
								superPartition = SwimlaneUtils
										.firstVerticalPartition(diagram);
							}
							if (superPartition == null) {
								superPartition = SwimlaneUtils.createPartition(
										AppContext.recentHistory.getCurrentProject(), store, diagram,
										oriPre.isHorizontal());
								ISwimlanePresentation pres = (ISwimlanePresentation) superPartition
										.getPresentations().get(0);
								pres.setNameBlockHeight(oriPre
										.getMyNameBlockHeight());
								UActivityGraph partitionGraph = diagram
										.getActivityGraph();
								EntityStore.markActiveModified(partitionGraph);
								partitionGraph.addPartition(superPartition);
								EntityStore
										.markActiveModified(superPartition);
								superPartition
										.setActivityGraph(partitionGraph);

								// Example: level 3 and name block height 20 give an offset of -40
								// along the lane's length axis, together with the negated lane
								// location on the other axis.
								if (oriPre.isHorizontal()) {
									translation = new Vec2d(
											-(originalPartition.getLevel() - 1.0)
													* oriPre
															.getMyNameBlockHeight(),
											-oriPre.getLocation().y);
								} else {
									translation = new Vec2d(-oriPre
											.getLocation().x,
											-(originalPartition.getLevel() - 1.0)
													* oriPre
															.getMyNameBlockHeight());
								}
								length = (oriPre.getLength())
										+ (originalPartition.getLevel() - 1.0)
										* (oriPre
												.getMyNameBlockHeight());
								oriPre
										.setNameBlockHeight(oriPre
												.getMyNameBlockHeight());
							} else {
								// An existing first partition is reused here, so only the
								// level-based offset and the longer length are computed, with no
								// location term.
								if (oriPre.isHorizontal()) {
									translation = new Vec2d(
											-(originalPartition.getLevel() - 1.0)
													* oriPre
															.getMyNameBlockHeight(),
											0);
								} else {
									translation = new Vec2d(
											0,
											-(originalPartition.getLevel() - 1.0)
													* oriPre
															.getMyNameBlockHeight());
								}
								length = (oriPre.getLength())
										+ (originalPartition.getLevel() - 1.0)
										* (oriPre
												.getMyNameBlockHeight());
							}
						}
					}
					// Both sides of the parent-child link are set, and each partition is marked
					// modified before it changes.
					EntityStore.markActiveModified(superPartition);
					superPartition.addSubGroup(originalPartition);
					EntityStore.markActiveModified(originalPartition);
					originalPartition.setSuperPartition(superPartition);
				}
				// Walks a snapshot array while removeSubGroup changes the partition's sub-groups.
				List list = originalPartition
						.getSubGroup();
				UPartition[] copyCollection = (UPartition[]) list
						.toArray(new UPartition[list.size()]);
				if (copyCollection.length > 0) {
					EntityStore.markActiveModified(originalPartition);
					for (int j = 0; j < copyCollection.length; j++) {
						UPartition subPartition = copyCollection[j];
						// A sub-partition that is not a key of copies, either as a clone or as an
						// original, is removed from the group.
						if ((UPartition) copies.get(subPartition) == null) {
							originalPartition
									.removeSubGroup(subPartition);
						}
					}
				}
				if (translation != null) {
					oriPre.setLength(length);
				}
			}
		}
	}

	/**
	 * Note anchors and text presentations keep their model reference; every other presentation
	 * goes through copyModel.
	 */
	private void copyPresentationModel(UDiagram diagram,
			IUPresentation pres, EntityStore store)
			throws IllegalModelTypeException {
		if (!(pres instanceof INoteAnchorPresentation)
				&& !(pres instanceof ITextPresentation)) {
			copyModel(diagram, pres, store);
		}
	}

	/**
	 * Returns the non-null models in presentation order; presentations without a model are
	 * skipped, so indexes need not line up with the input.
	 */
	public List getModels(IUPresentation[] pres) {
		List models = new ArrayList();
		UModelElement model;
		for (int i = 0; i < pres.length; i++) {
			model = pres[i].getModel();
			if (model != null) {
				models.add(model);
			}
		}
		return models;
	}

	/**
	 * Only state-chart diagrams, activity diagrams among them, and sequence diagrams are filtered;
	 * any other kind gets the input array back as is.
	 */
	public IUPresentation[] filterCopyablePresentations(UDiagram diagram,
			IUPresentation[] pres, EntityStore store) {
		if (diagram instanceof UStateChartDiagram) {
			pres = filterStateChartPresentations(diagram, pres, store);
		} else if (diagram instanceof USequenceDiagram) {
			pres = filterSequencePresentations(diagram, pres);
		}
		return pres;
	}

	/**
	 * Removes activation presentations that have neither an incoming nor an outgoing message among
	 * the selected models, and isolates them. The result is built as UPresentation[], so every
	 * element must be a UPresentation.
	 */
	private IUPresentation[] filterSequencePresentations(UDiagram diagram,
			IUPresentation[] pres) {
		List presentations = new ArrayList(Arrays.asList(pres));
		List all = getModels(pres);
		List isolated = new ArrayList();

		collectIsolatedActivations(presentations, all, isolated);

		for (int i = 0; i < isolated.size(); i++) {
			presentations.remove(isolated.get(i));
		}

		return (UPresentation[]) presentations.toArray(new UPresentation[0]);
	}

	private void collectIsolatedActivations(List presentations, List all,
			List isolated) {
		// The incoming result is passed as the starting value of the outgoing check, so an
		// activation is kept when either direction has a selected message; e.g. one with only a
		// selected incoming call is kept, while one whose messages are all unselected is removed
		// and isolated.
		boolean hasOutMsg;
		boolean hasIncomeMsg;
		for (int i = 0; i < presentations.size(); i++) {
			UPresentation pre = (UPresentation) presentations.get(i);
			if (pre instanceof IActivationPresentation) {
				IActivationPresentation activation = (IActivationPresentation) pre;
				hasIncomeMsg = hasIncomeMessageIn(all, activation, false);
				hasOutMsg = hasOutMessageIn(all, activation,
						hasIncomeMsg);
				if (!hasOutMsg) {
					isolated.add(pre);
					activation.isolate();
				}
			}
		}
	}

	/**
	 * Returns true when some out message's model is in all, and otherwise the value passed in,
	 * which lets the caller combine it with the incoming check.
	 */
	private boolean hasOutMessageIn(List all, IActivationPresentation activation,
			boolean hasOutMsg) {
		List outMessages = activation
				.getAllOutMessages();
		for (int j = 0; j < outMessages.size(); j++) {
			IMessagePresentation msgPre = (IMessagePresentation) outMessages.get(j);
			UMessage message = (UMessage) msgPre.getModel();
			if (all.contains(message)) {
				hasOutMsg = true;
				break;
			}
		}
		return hasOutMsg;
	}

	/**
	 * Returns true when some incoming message's model is in all, and otherwise the value passed
	 * in; the caller passes false.
	 */
	private boolean hasIncomeMessageIn(List all, IActivationPresentation activation,
			boolean hasIncomeMsg) {
		List incomeMessages = activation
				.getAllIncomeMessages();
		for (int j = 0; j < incomeMessages.size(); j++) {
			IMessagePresentation msgPre = (IMessagePresentation) incomeMessages.get(j);
			UMessage message = (UMessage) msgPre.getModel();
			if (all.contains(message)) {
				hasIncomeMsg = true;
				break;
			}
		}
		return hasIncomeMsg;
	}

	/**
	 * Drops state-chart presentations the copy cannot keep, and transitions left without both
	 * ends, after reporting the first blocked case to the user. The result array has exactly the
	 * remaining presentations, so each must be a UPresentation.
	 */
	public UPresentation[] filterStateChartPresentations(UDiagram diagram,
			IUPresentation[] pres, EntityStore store) {
		ArrayList staleFigs = new ArrayList();

		List presentations = new ArrayList(Arrays.asList(pres));
		List all = getModels(pres);
		if (diagram instanceof UStateChartDiagram) {
			collectStateChartSpecials(diagram, pres, staleFigs, all, store);
		}
		removeDeletedPresentations(pres, staleFigs, presentations, all);
		UPresentation[] results = new UPresentation[presentations.size()];
		for (int i = 0; i < presentations.size(); i++) {
			results[i] = (UPresentation) presentations.get(i);
		}
		return results;
	}

	/**
	 * First removes stale presentations and their models from all, then drops, from the full input
	 * array, every transition whose source or target model is no longer in all and isolates it.
	 * Removing a stale vertex therefore also removes the transitions attached to it.
	 */
	private void removeDeletedPresentations(IUPresentation[] pres,
			ArrayList staleFigs, List presentations, List all) {
		for (int i = 0; i < staleFigs.size(); i++) {
			UPresentation staleFig = (UPresentation) staleFigs.get(i);
			presentations.remove(staleFig);
			all.remove(staleFig.getModel());
		}

		for (int i = 0; i < pres.length; i++) {
			IUPresentation transitionFig = pres[i];
			if (transitionFig.getModel() instanceof UTransition) {
				UTransition transition = (UTransition) transitionFig
						.getModel();
				UStateVertex source = transition.getSource();
				UStateVertex dest = transition.getTarget();
				if (!all.contains(source) || !all.contains(dest)) {
					presentations.remove(transitionFig);
					transitionFig.isolate();
				}
			}
		}
	}

	/**
	 * Marks pseudostates, stub states and submachine states the copy cannot keep by adding their
	 * presentations to staleFigs, then shows one error for the flags raised. History pseudostates
	 * are only checked when their container is not among the selected models.
	 */
	private void collectStateChartSpecials(UDiagram diagram,
			IUPresentation[] pres, ArrayList staleFigs, List all,
			EntityStore store) {
		boolean hasMultipleHistory = false;
		boolean hasInfiniteStubState = false;
		boolean hasSubMachineBindToSelf = false;

		UStateMachine oriSm = ((UStateChartDiagram) diagram)
				.getStateMachine();
		UCompositeState top = (UCompositeState) oriSm.getTop();
		SimpleCompositeState simpleCompState = new SimpleCompositeState(
				store, top);
		// Counts history pseudostates outside a selected container; from the second one on each is
		// marked stale, e.g. three such states mark the second and the third.
		int historyCount = 0;
		for (int i = 0; i < pres.length; i++) {
			if (pres[i].getModel() instanceof UPseudostate) {
				UPseudostate state = (UPseudostate) pres[i].getModel();
				UPseudostateKind kind = state.getKind();
				if (!all.contains(state.getContainer())) {

					if (kind.equals(UPseudostateKind.DEEP_HISTORY)
							|| kind.equals(UPseudostateKind.SHALLOW_HISTORY)) {
						historyCount++;
						if (historyCount > 1) {

							if (!staleFigs.contains(pres[i])) {
								staleFigs.add(pres[i]);
							}
						}
					}

					if (kind.equals(UPseudostateKind.DEEP_HISTORY)
							|| kind.equals(UPseudostateKind.SHALLOW_HISTORY)) {

						// A history pseudostate is also marked stale when the diagram's top state
						// already has a history and the pseudostate is not that top state's
						// initial state.
						if (simpleCompState.hasHistory(top)) {

							if (isNotInitialState(simpleCompState, state)) {
								if (!staleFigs.contains(pres[i])) {
									staleFigs.add(pres[i]);
								}
								hasMultipleHistory = true;
							}
						}
					}
				}
			} else if (pres[i].getModel() instanceof UStubState) {

				// A stub state is dropped when isStubStateCopyForbidden returns false, that is
				// when its submachine state is not selected or that state's submachine belongs to
				// this diagram.
				if (!this
						.isStubStateCopyForbidden(all, (UStubState) pres[i]
								.getModel(), diagram)) {
					staleFigs.add(pres[i]);
					hasInfiniteStubState = true;
				}

			} else if (pres[i].getModel() instanceof USubmachineState) {
				UStateMachine subSm = ((USubmachineState) pres[i].getModel())
						.getSubmachine();
				// A submachine state whose submachine's diagram is this diagram is dropped and
				// raises the bind-to-self error.
				if (subSm != null && subSm.getDiagram() == diagram) {
					staleFigs.add(pres[i]);
					hasSubMachineBindToSelf = true;
				}
			}
		}
		if (historyCount > 1) {
			hasMultipleHistory = true;
		}
		// No initial-state or partition check is made here, so those two flags are passed as
		// false.
		reportCopyForbidden(false, hasMultipleHistory, hasInfiniteStubState,
				hasSubMachineBindToSelf, false);
	}

	/**
	 * Returns true only when the stub's container is among the selected models and its submachine
	 * is null or belongs to another diagram. The container must be a USubmachineState, or the cast
	 * fails.
	 */
	private boolean isStubStateCopyForbidden(List all, UStubState stub,
			UDiagram diagram) {
		USubmachineState submachineState = (USubmachineState) stub
				.getContainer();
		if (!all.contains(submachineState)) {
			return false;
		}

		UStateMachine submachine = submachineState.getSubmachine();
		if (submachine != null && submachine.getDiagram() == diagram) {

			return false;
		}

		return true;
	}

	/**
	 * Shows at most one error, taking the first raised flag in the order initial state, history
	 * state, submachine bound to self, stub state, partition.
	 */
	public void reportCopyForbidden(boolean hasMultipleInitial,
			boolean hasMultipleHistory, boolean hasInfiniteStub,
			boolean hasSubMachineBindToSelf, boolean hasUnremoveablePartition) {
		if (hasMultipleInitial) {
			MessageView.showError("uml",
					"initialstate_copy_forbidden.message");
			return;
		}
		if (hasMultipleHistory) {
			MessageView.showError("uml",
					"historystate_copy_forbidden.message");
			return;
		}
		if (hasSubMachineBindToSelf) {
			MessageView.showError("uml",
					"submachinestate_forbid_to_self.message");
			return;
		}
		if (hasInfiniteStub) {
			MessageView.showError("uml", "stubstate_copy_forbidden.message");
			return;
		}
		if (hasUnremoveablePartition) {
			MessageView
					.showError("uml", "partition_copy_forbidden.message");
			return;
		}
	}

	/**
	 * True unless vertex is the enclosing state's initial state, compared by reference.
	 */
	public boolean isNotInitialState(SimpleCompositeState enclosingSimpleState,
			UStateVertex vertex) {
		boolean isNOtInitialState = true;
		if (enclosingSimpleState.getInitialState() == vertex) {
			isNOtInitialState = false;
		}
		return isNOtInitialState;
	}

	/**
	 * Prepares a freshly cloned model for its place in diagram: picks a new owner by diagram and
	 * model type, lets SimpleUmlUtil check references against that owner with the current
	 * project's document as entity store, and strips the clone's presentations. Returns the same
	 * object it was given. The owner stays null for combinations not listed, e.g. a state vertex
	 * or a dependency on a state chart.
	 */
	public UModelElement resolveCopyOwner(UDiagram diagram, UModelElement model) {

		ModelDocument entityStore = AppContext.recentHistory.getCurrentProject().doc;

		UModelElement newOwner = null;
		if (diagram instanceof UStateChartDiagram) {
			newOwner = resolveStateChartOwner(diagram, model, newOwner);
		} else if (diagram instanceof UInteractionDiagram) {
			newOwner = resolveInteractionOwner(diagram, model, newOwner);
		} else if (model instanceof UInstance) {
			newOwner = diagram.getNamespace();
		} else if (model instanceof UDependency) {
			newOwner = model.getNamespace();
		}
		SimpleUmlUtil.setEntityStore(entityStore);
		SimpleUmlUtil.validReferenceModel(model, newOwner);

		model.removeAllPresentations();
		return model;
	}

	/**
	 * Classifier roles and association roles go to the diagram's collaboration and messages to its
	 * first interaction; other models keep the owner passed in. For messages the collaboration
	 * must have at least one interaction.
	 */
	private UModelElement resolveInteractionOwner(UDiagram diagram,
			UModelElement model, UModelElement newOwner) {
		if (model instanceof UClassifierRole
				|| model instanceof UAssociationRole) {
			newOwner = ((UInteractionDiagram) diagram).getCollaboration();
		} else if (model instanceof UMessage) {
			newOwner = (UModelElement) ((UInteractionDiagram) diagram)
					.getCollaboration().getInteractions().get(0);
		}
		return newOwner;
	}

	/**
	 * Only transitions get an owner: the activity graph on an activity diagram and the state
	 * machine on any other state chart.
	 */
	private UModelElement resolveStateChartOwner(UDiagram diagram,
			UModelElement model, UModelElement newOwner) {
		if (diagram instanceof UActivityDiagram) {
			if (model instanceof UTransition) {
				newOwner = ((UActivityDiagram) diagram)
						.getActivityGraph();
			}
		} else if (model instanceof UTransition) {
			newOwner = ((UStateChartDiagram) diagram)
					.getStateMachine();
		}
		return newOwner;
	}

	/**
	 * Clones the presentation's model when SimpleUmlUtil.doCopyModel allows it, records the pair
	 * in copies and puts the clone on the presentation. Presentations without a model, or whose
	 * model is not copied, keep their current model. Dependencies are rebuilt by copyDependency
	 * instead of clone, so their client and supplier are set up.
	 */
	private void copyModel(UDiagram diagram, IUPresentation pre,
			EntityStore store) throws IllegalModelTypeException {
		final UModelElement model = pre.getModel();
		if (model == null) {
			return;
		}
		if (SimpleUmlUtil.doCopyModel(diagram, pre)) {

			UModelElement newModel = null;
			if (pre.getModel() instanceof UDependency) {
				newModel = copyDependency((UDependency) pre
						.getModel());
			} else {
				newModel = (UModelElement) pre.getModel()
						.clone();
			}
			// maps the copy to its original and the original to its copy
			copies.put(newModel, pre.getModel());
			copies.put(pre.getModel(), newModel);
			// Owner resolution runs after the pair is recorded and acts on the clone only.
			newModel = resolveCopyOwner(diagram, newModel);
			pre.setModel(newModel);
			// The clone may already be in the store, so it is added only when absent.
			if (!store.containsEntity(newModel)) {
				store.addEntity(newModel);
			}
		}
	}

	/**
	 * Builds a new dependency between the first client and the first supplier of the given one;
	 * both lists must be non-empty. Classifier ends are reused and other ends are cloned, so a
	 * classifier client with a non-classifier supplier keeps the same client and gets a cloned
	 * supplier. Usages with the use stereotype become usages and other usages realizations, any
	 * other dependency a plain dependency; name and details come from the source.
	 */
	public static UModelElement copyDependency(UDependency dependency) {
		ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
		UModelElement clientElement = (UModelElement) dependency
				.getClient().get(0);
		UModelElement supplier = (UModelElement) dependency.getSupplier()
				.get(0);
		UModelElement client = null;
		UModelElement supplierAsClone = null;
		if (!(clientElement instanceof UClassifier)) {
			client = (UModelElement) clientElement.clone();
		} else {
			client = clientElement;
		}
		if (!(supplier instanceof UClassifier)) {
			supplierAsClone = (UModelElement) supplier.clone();
		} else {
			supplierAsClone = supplier;
		}
		UDependency newClone = null;
		if (dependency instanceof UUsage) {
			SimpleUsage simpleUml = new SimpleUsage(doc);
			if (StereotypeUtils.isUseStereotype(dependency)) {
				newClone = simpleUml.createUsage(client, supplierAsClone);
			} else {
				newClone = simpleUml.createRealization(client,
						supplierAsClone);
			}
		} else {
			newClone = (new SimpleDependency(doc)).createDependency(client,
					supplierAsClone);
		}
		newClone.setNameString(dependency.getNameString());
		ModelCopier.copyModelElementDetails(newClone, dependency);
		return newClone;
	}

	/**
	 * Runs the type-specific relinking of cloned models, then the steps shared by all diagram
	 * kinds: note anchors, tagged-value owners, and adding the diagram's parent to each copied
	 * note's annotated elements. Message numbers are recomputed last for collaboration and
	 * sequence diagrams, once messages have their final ends and order.
	 */
	public void copyDiagramElements(UDiagram diagram, IUPresentation[] presentations,
			EntityStore store) {
		if (diagram instanceof UStateChartDiagram) {
			if (diagram instanceof UActivityDiagram) {
				// Activity diagrams also reach copyDependencyEnds below, like other state charts.
				copyStructure(diagram, presentations, copies, store);
			} else {
				copyStateMachineElements(diagram, presentations, copies, store);
			}
			copyDependencyEnds(presentations, copies, store);
		} else if (diagram instanceof UCollaborationDiagram) {
			copyCollaborationElements(diagram, presentations, copies, store);
		} else if (diagram instanceof USequenceDiagram) {
			// isActivationAlign is false on this path, so copied activations keep their message
			// lists.
			copyInteractionPresentations(diagram, presentations, copies, store,
					false);
		} else {
			copyInstances(diagram, presentations, copies, store);
		}
		copyNoteAnchors(diagram, presentations, copies, store);

		resetModelReferences(presentations);

		for (int i = 0; i < presentations.length; i++) {
			// Each note's model must be a UComment wrapped by a SimpleComment, and the diagram
			// must be wrapped by a SimpleDiagram, for these casts.
			if (presentations[i] instanceof INotePresentation) {
				SimpleComment simpleCopy = (SimpleComment) SimpleUmlUtil
						.getSimpleUml((UComment) presentations[i].getModel());
				SimpleDiagram dia = (SimpleDiagram) SimpleUmlUtil
						.getSimpleUml(diagram);
				simpleCopy.addAnnotatedElement(dia.getParent());
			}
		}

		if (diagram instanceof UCollaborationDiagram) {
			SimpleCollaborationDiagram simpleCol = new SimpleCollaborationDiagram(
					store, diagram);
			simpleCol.setAllMessageIndex();
		} else if (diagram instanceof USequenceDiagram) {
			SequenceMessages.assignMessageIndexes((USequenceDiagram) diagram);
		}

	}

	/**
	 * Points every tagged value of each presentation's model, and of each end of a link model,
	 * back at that model, so tagged values reached through a clone name the clone as their owner.
	 * Presentations without a model are skipped.
	 */
	public static void resetModelReferences(IUPresentation[] presentations) {
		for (int count = 0; count < presentations.length; count++) {
			UModelElement model = presentations[count].getModel();
			if (model == null) {
				continue;
			}
			if (model instanceof ULink) {
				ULink link = (ULink) model;
				for (Iterator it = link.getConnections().iterator(); it
						.hasNext();) {
					ULinkEnd linkEnd = (ULinkEnd) it.next();
					resetTaggedValueOwners(linkEnd);
				}
			}
			resetTaggedValueOwners(model);
		}
	}

	private static void resetTaggedValueOwners(UModelElement model) {
		for (Iterator iterator = model.getTaggedValue().iterator(); iterator
				.hasNext();) {
			UTaggedValue value = (UTaggedValue) iterator.next();
			if (value.getInvTaggedValue() != model) {
				value.setInvTaggedValue(model);
			}
		}
	}

	/**
	 * For each end role of the association role, sets the type to the counterpart that copies
	 * holds for its current classifier role; ends whose type has no entry keep it. Each end's type
	 * must be a classifier role.
	 */
	private void copyAssociationRoleEnds(UInteractionDiagram diagram,
			UModelElement model, Map copies, EntityStore store) {
		List associationEnds = ((UAssociationRole) model).getConnections();
		for (int i = 0; i < associationEnds.size(); i++) {
			UAssociationEndRole ross = (UAssociationEndRole) associationEnds.get(i);
			SimpleAssociationEndRole simpleRoss = new SimpleAssociationEndRole(
					store, ross);
			UClassifierRole cloneClassifierRole = (UClassifierRole) copies
					.get((UClassifierRole) ross.getType());
			if (cloneClassifierRole != null) {
				simpleRoss.setType(cloneClassifierRole);
			}
		}
	}

	/**
	 * Component instances get the counterpart of their node instance, instances and links get the
	 * counterpart of their owner, and links get their ends attached to counterpart instances.
	 * Dependencies between instances are handled last.
	 */
	public void copyInstances(UDiagram diagram, IUPresentation[] presentations,
			Map allCopies, EntityStore store) {
		List models = this.getModels(presentations);
		for (int i = 0; i < models.size(); i++) {
			Object model = models.get(i);
			if (model instanceof UInstance) {
				if (model instanceof UComponentInstance) {
					copyNodeInstance((UComponentInstance) model, allCopies);
				}
				copyInstanceOwner((UInstance) model, allCopies);
			} else if (model instanceof ULink) {
				copyLink((ULink) model, allCopies, store);
			}
		}
		copyDependencyEnds(presentations, allCopies, store);
	}

	/**
	 * Replaces the node instance with its counterpart, which is null when the node has no entry. A
	 * non-null counterpart gets the component as resident and loses the component's own
	 * counterpart, so of the pair only this component stays a resident there.
	 */
	private void copyNodeInstance(UComponentInstance component, Map allCopies) {

		UNodeInstance nodeInstance = component.getNodeInstance();
		if (nodeInstance != null) {
			UNodeInstance newMachine = (UNodeInstance) allCopies
					.get(nodeInstance);
			EntityStore.markActiveModified(component);
			component.setNodeInstance(newMachine);
			UComponentInstance copy = (UComponentInstance) allCopies
					.get(component);
			if (newMachine != null) {
				EntityStore.markActiveModified(newMachine);
				newMachine.addResident(component);
				if (copy != null) {

					newMachine.removeResident(copy);
				}
			}
		}
	}

	private void copyLink(ULink link, Map allCopies, EntityStore store) {
		copyLinkOwner(link, allCopies);
		copyLinkEnds(link, allCopies, store);

	}

	/**
	 * Each end is attached to the counterpart of its instance through SimpleInstance; ends whose
	 * instance has no counterpart are left alone.
	 */
	private void copyLinkEnds(ULink link, Map allCopies, EntityStore store) {
		List ends = link.getConnections();
		for (int i = 0; i < ends.size(); i++) {

			ULinkEnd end = (ULinkEnd) ends.get(i);
			UInstance instance = (UInstance) allCopies.get(end.getInstance());

			if (instance != null) {
				new SimpleInstance(store, instance).addLinkEnd(end);
			}
		}
	}

	/**
	 * Sets the link's owner to the owner's counterpart, or null when the owner has none; a link
	 * without an owner is unchanged. A non-null counterpart also records the link as owned.
	 */
	private void copyLinkOwner(ULink link, Map allCopies) {

		UInstance linkOwner = link.getOwner();
		if (linkOwner != null) {
			UInstance linkOwnerCopy = (UInstance) allCopies
					.get(linkOwner);
			EntityStore.markActiveModified(link);
			link.setOwner(linkOwnerCopy);
			if (linkOwnerCopy != null) {
				EntityStore.markActiveModified(linkOwnerCopy);
				linkOwnerCopy.addOwnedLink(link);
			}
		}
	}

	/**
	 * Same as copyLinkOwner for an instance: the owner becomes its counterpart or null, and a
	 * non-null counterpart records the instance as owned.
	 */
	private void copyInstanceOwner(UInstance original, Map allCopies) {
		UInstance owner = original.getOwner();
		if (owner != null) {
			UInstance ownerCopy = (UInstance) allCopies.get(owner);
			EntityStore.markActiveModified(original);
			original.setOwner(ownerCopy);

			if (ownerCopy != null) {
				EntityStore.markActiveModified(ownerCopy);
				ownerCopy.addOwnedInstance(original);

			}
		}
	}

	/**
	 * For each dependency between instances, reads the ends of its counterpart and connects the
	 * dependency on the presentation. An end with a counterpart becomes the end unless that
	 * element already lists the dependency; an unmapped end is set only if it lists the dependency
	 * while the dependency does not list it. Each such dependency must have an entry in allCopies.
	 */
	public void copyDependencyEnds(IUPresentation[] presentations, Map allCopies,
			EntityStore store) {
		for (int i = 0; i < presentations.length; i++) {
			if (SimpleUmlUtil.isDependencyBetweenInstance(presentations[i])) {
				UDependency dependency = (UDependency) presentations[i]
						.getModel();
				UDependency copy = (UDependency) allCopies.get(dependency);

				UModelElement supplier = (UModelElement) copy
						.getSupplier().get(0);
				UModelElement client = (UModelElement) copy.getClient()
						.get(0);

				UModelElement copySupplier = (UModelElement) allCopies
						.get(supplier);
				UModelElement copyClient = (UModelElement) allCopies.get(client);

				SimpleDependency simpleDependency = new SimpleDependency(store,
						dependency);
				if (copySupplier != null) {
					if (!copySupplier.getSupplierDependencys().contains(dependency)) {
						simpleDependency.setSupplier(copySupplier);
					}
				} else {
					if (supplier.getSupplierDependencys().contains(dependency)) {
						if (!dependency.getSupplier().contains(supplier)) {
							simpleDependency.setSupplier(supplier);
						}
					}
				}
				if (copyClient != null) {
					if (!copyClient.getClientDependencys().contains(dependency)) {
						simpleDependency.setClient(copyClient);
					}
				} else {
					if (client.getClientDependencys().contains(dependency)) {
						if (!dependency.getClient().contains(client)) {
							simpleDependency.setClient(client);

						}
					}
				}
			}
		}
	}

	/**
	 * Only anchors whose both ends are in the copied set are processed; copyNoteAnnotations acts
	 * only when its first figure is a note, so calling it both ways handles a note at either end.
	 */
	public void copyNoteAnchors(UDiagram diagram, IUPresentation[] presentations,
			Map allCopies, EntityStore store) {
		List pres = new ArrayList(Arrays.asList(presentations));
		IUPresentation sourceFigure;
		IUPresentation targetFigure;
		for (int i = 0; i < presentations.length; i++) {
			if (presentations[i] instanceof INoteAnchorPresentation) {
				INoteAnchorPresentation link = (INoteAnchorPresentation) presentations[i];
				sourceFigure = link.getSourcePresentation();
				targetFigure = link.getTargetPresentation();
				if (pres.contains(sourceFigure) && pres.contains(targetFigure)) {

					copyNoteAnnotations(sourceFigure, targetFigure, allCopies,
							store);
					copyNoteAnnotations(targetFigure, sourceFigure, allCopies,
							store);
				}
			}
		}
	}

	/**
	 * Walks the annotated elements of the note's counterpart and adds to this note the first one
	 * whose counterpart, or failing that the element itself, is the model of the other figure,
	 * then stops; e.g. if the counterpart annotates X and Y and the target shows Y's counterpart,
	 * only that is added.
	 */
	private void copyNoteAnnotations(IUPresentation sourceFigure,
			IUPresentation targetFigure, Map allCopies, EntityStore store) {
		if (sourceFigure instanceof INotePresentation) {
			UComment noteElem = (UComment) sourceFigure.getModel();
			UComment noteElemCopy = (UComment) allCopies.get(noteElem);
			if (noteElemCopy != null) {
				List annotatedList = noteElemCopy.getAnnotatedElement();
				for (int j = 0; j < annotatedList.size(); j++) {
					UModelElement annotatedElem = (UModelElement) annotatedList.get(j);
					UModelElement annotatedElemCopy = (UModelElement) allCopies
							.get(annotatedElem);
					SimpleComment simpleNote = new SimpleComment(store, noteElem);
					if ((annotatedElemCopy != null)
							&& (targetFigure.getModel() == annotatedElemCopy)) {
						simpleNote.addAnnotatedElement(annotatedElemCopy);
						break;
					} else if (targetFigure.getModel() == annotatedElem) {
						simpleNote.addAnnotatedElement(annotatedElem);
						break;
					}
				}
			}
		}
	}

	/**
	 * Relinks a copied sequence diagram presentation by presentation, then aligns classifier
	 * roles, rebuilds branch links and finally sets predecessors and successors. The last step
	 * reads each message's activator, so it has to follow copyMessageEnds, which sets it.
	 */
	public void copyInteractionPresentations(UDiagram diagram,
			IUPresentation[] presentations, Map allCopies, EntityStore store,
			boolean isActivationAlign) {
		List pres = new ArrayList(Arrays.asList(presentations));
		List all = getModels(presentations);
		UInteractionDiagram dia = (UInteractionDiagram) diagram;
		for (int i = 0; i < pres.size(); i++) {
			UPresentation presentation = (UPresentation) pres.get(i);

			if (presentation instanceof IActivationPresentation) {
				copyActivation(all, presentation, allCopies, isActivationAlign);
			} else if (presentation instanceof IMessagePresentation) {
				copyMessageEnds(presentation, allCopies, store);
			} else if (presentation instanceof IClassifierRolePresentation) {
				UModelElement classiferRoleCopy = presentation.getModel();
				copyClassifierRole(dia, classiferRoleCopy, store);
			} else if (presentation.getModel() instanceof UInteractionFragment) {
				// Every fragment first gets its coverage and enclosing links; combined fragments
				// and interaction uses then get their own relinking.
				copyInteractionFragment(dia, allCopies, (UInteractionFragment) presentation
						.getModel());
				if (presentation instanceof ICombinedFragmentPresentation) {
					copyCombinedFragment(dia, allCopies, presentation);
				} else if (presentation instanceof IInteractionUsePresentation) {
					copyInteractionUse(dia, allCopies, (UInteractionUse) presentation
							.getModel());
				}
			}
		}
		alignClassifierRoles(presentations);
		copyBranchMessages(pres, allCopies);
		copyMessageActivators(pres, store);
	}

	/**
	 * Pairs operands by index between the fragment on the presentation and its counterpart: for
	 * each index the presentation records the operand, and each message of the counterpart's
	 * operand that has a counterpart joins this fragment's operand at that index. Both fragments
	 * must have the same operands in the same order.
	 */
	private void copyCombinedFragment(UInteractionDiagram dia, Map allCopies,
			UPresentation presentation) {
		UCombinedFragment original = (UCombinedFragment) presentation
				.getModel();
		UCombinedFragment copy = (UCombinedFragment) allCopies
				.get(original);
		for (int i = 0; i < original.getOperands().size(); i++) {
			UInteractionOperand originalOperand = (UInteractionOperand) original
					.getOperands().get(i);
			((CombinedFragmentPresentation) presentation)
					.addOperandIndex(originalOperand);
			List messages = ((UInteractionOperand) copy.getOperands()
					.get(i)).getMessages();
			for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
				UMessage message = (UMessage) iterator.next();
				UMessage copyMessage = (UMessage) allCopies.get(message);
				SimpleInteractionOperand simpleOperand = (SimpleInteractionOperand) SimpleUmlUtil
						.getSimpleUml(originalOperand);
				if (copyMessage != null) {
					simpleOperand.addMessage(copyMessage);
				}
			}
		}
	}

	/**
	 * Gives the interaction use on the presentation the interaction its counterpart refers to and
	 * the counterparts of that counterpart's actual gates.
	 */
	private void copyInteractionUse(UInteractionDiagram dia, Map allCopies,
			UInteractionUse original) {
		UInteractionUse copy = (UInteractionUse) allCopies.get(original);
		UInteraction refTo = copy.getRefersTo();
		SimpleInteractionUse simpleUse = (SimpleInteractionUse) SimpleUmlUtil
				.getSimpleUml(original);
		simpleUse.setRefersto(refTo);
		for (Iterator iterator = copy.getAllActualGates().iterator(); iterator
				.hasNext();) {
			simpleUse.addActualGate((UGate) allCopies.get(iterator.next()));
		}
	}

	/**
	 * Sets covered elements to the counterparts of the counterpart fragment's covereds, keeping
	 * null for unmapped ones, encloses the fragment in the diagram's first interaction, and maps
	 * its enclosing operand, if any, by position.
	 */
	private void copyInteractionFragment(UInteractionDiagram dia, Map allCopies,
			UInteractionFragment fragment) {
		UInteractionFragment copy = (UInteractionFragment) allCopies
				.get(fragment);
		List covereds = copy.getCovereds();
		List newConvereds = new ArrayList();
		for (Iterator iterator = covereds.iterator(); iterator.hasNext();) {
			newConvereds.add(allCopies.get(iterator.next()));
		}
		SimpleInteractionFragment simpleFragment = (SimpleInteractionFragment) SimpleUmlUtil
				.getSimpleUml(fragment);
		simpleFragment.setNewCovered(newConvereds);
		simpleFragment.setEnclosingInteraction((UInteraction) dia
				.getCollaboration().getInteractions().get(0));
		UInteractionOperand enclosingOperand = copy.getEnclosingOperand();
		if (enclosingOperand != null) {
			simpleFragment.setEnclosingOperand(mapOperand(enclosingOperand,
					allCopies));
		}
	}

	/**
	 * Finds the operand at the same index in the enclosing fragment's counterpart; e.g. the second
	 * operand (index 1) of fragment F maps to the second operand of F's counterpart, which must
	 * exist and have that many operands.
	 */
	private UInteractionOperand mapOperand(UInteractionOperand enclosingOperand,
			Map allCopies) {
		UCombinedFragment originalFragment = enclosingOperand
				.getEnclosingFragment();
		UCombinedFragment copiedFragment = (UCombinedFragment) allCopies
				.get(originalFragment);
		int opIndex = originalFragment.getOperands().indexOf(enclosingOperand);
		return (UInteractionOperand) copiedFragment.getOperands().get(
				opIndex);
	}

	/**
	 * Only messages with an activator get a predecessor and successor.
	 */
	private void copyMessageActivators(List all, EntityStore store) {
		for (int i = 0; i < all.size(); i++) {
			UPresentation pre = (UPresentation) all.get(i);
			if (pre instanceof IMessagePresentation) {
				IMessagePresentation msgFig = (IMessagePresentation) pre;
				UMessage msg = (UMessage) msgFig.getModel();
				if (msg != null && msg.getActivator() != null) {
					this.linkPredecessorAndSuccessor(msg, msgFig, store);
				}
			}
		}
	}

	/**
	 * Collects each distinct first branch parent among the copied branch messages, then relinks
	 * that parent's branches.
	 */
	private void copyBranchMessages(List all, Map copies) {

		List parentFigs = new ArrayList();
		collectBranchParents(all, parentFigs);
		for (int i = 0; i < parentFigs.size(); i++) {

			copyBranchMessage(parentFigs, i, copies);
		}
	}

	/**
	 * Takes the first presentation of the parent's counterpart; for each branch with a
	 * counterpart, clears the counterpart figure's branch parents and links it to the parent copy
	 * both ways. When the parent has no counterpart, the first copied branch becomes the parent
	 * for the rest; e.g. unmapped parent P with mapped branches B1 and B2 gives B1' as parent of
	 * B2'.
	 */
	private void copyBranchMessage(List parentFigs, int i, Map copies) {
		IMessagePresentation parentFigure = (IMessagePresentation) parentFigs.get(i);
		List branches = parentFigure.getAllBrachMessage();
		UMessage parentMsg = (UMessage) copies.get((UMessage) parentFigure
				.getModel());
		IMessagePresentation parentCopy = null;
		if (parentMsg != null) {
			parentCopy = (IMessagePresentation) parentMsg.getPresentations()
					.get(0);
		}
		for (int j = 0; j < branches.size(); j++) {
			IMessagePresentation branchPre = (IMessagePresentation) branches.get(j);
			UMessage branch = (UMessage) branchPre.getModel();
			UMessage newBranch = (UMessage) copies.get(branch);
			if (newBranch != null) {
				IMessagePresentation newBranchFigure = (IMessagePresentation) newBranch
						.getPresentations().get(0);

				newBranchFigure.removeAllBrachParentMessage();
				if (parentCopy != null) {
					newBranchFigure.addBrachParentMessage(parentCopy);
					parentCopy.addBrachMessage(newBranchFigure);
				} else {
					parentCopy = newBranchFigure;
				}
			}
		}
	}

	/**
	 * Only the first branch parent of each branch message is taken, and each parent is recorded
	 * once.
	 */
	private void collectBranchParents(List all, List parentFigs) {
		for (int i = 0; i < all.size(); i++) {
			UPresentation pre = (UPresentation) all.get(i);
			if (pre instanceof IMessagePresentation) {
				IMessagePresentation msgFig = (IMessagePresentation) pre;
				if (msgFig.isBranchMessage()) {
					if (msgFig.getAllBrachParentMessage().size() > 0) {
						IMessagePresentation parentFigure = (IMessagePresentation) msgFig
								.getAllBrachParentMessage().get(0);
						if (!parentFigs.contains(parentFigure)) {
							parentFigs.add(parentFigure);
						}
					}
				}
			}
		}
	}

	/**
	 * Calls alignToTop on classifier roles that have no create activation; roles with one keep
	 * their position.
	 */
	private void alignClassifierRoles(IUPresentation[] presentations) {
		for (int i = 0; i < presentations.length; i++) {
			UPresentation pre = (UPresentation) presentations[i];
			if (pre instanceof IClassifierRolePresentation) {
				IClassifierRolePresentation classifierRole = (IClassifierRolePresentation) pre;
				if (classifierRole.getCreateActivation() == null) {
					classifierRole.alignToTop();
				}
			}
		}
	}

	/**
	 * Looks up the counterpart of the presentation's message and gives the message the
	 * counterparts of that counterpart's sender, receiver and activator. An unmapped sender or
	 * receiver is set as null, while the activator is changed only when the counterpart has one.
	 */
	private void copyMessageEnds(UPresentation newMessage, Map allCopies,
			EntityStore store) {
		UMessage mess = ((IMessagePresentation) newMessage).getMessage();
		SimpleMessage simpleMessage = new SimpleMessage(store, mess);
		UMessage oldMessage = (UMessage) allCopies.get(mess);
		UMessageEnd oldSender = oldMessage.getSender();
		UMessageEnd oldReceiver = oldMessage.getReceiver();
		UMessageEnd newSender = (UMessageEnd) allCopies.get(oldSender);
		UMessageEnd newRecipient = (UMessageEnd) allCopies.get(oldReceiver);
		simpleMessage.setSender(newSender);
		simpleMessage.setReceiver(newRecipient);
		UMessage activator = oldMessage.getActivator();
		if (activator != null) {
			simpleMessage.setActivator((UMessage) allCopies.get(activator));
		}
	}

	/**
	 * For a gate whose counterpart belongs to an interaction, moves the gate into the first
	 * interaction of this diagram's collaboration. The activator becomes its counterpart, and with
	 * isActivationAlign set, messages without a counterpart leave both message lists.
	 */
	private void copyActivation(List allCopyPresentations, UPresentation newAp,
			Map allCopies, boolean isActivationAlign) {
		IActivationPresentation newActivation = (IActivationPresentation) newAp;
		if (newActivation.getModel() instanceof UGate) {
			UGate model = (UGate) newActivation.getModel();
			UGate copy = (UGate) allCopies.get(model);
			if (copy != null && copy.getInteraction() != null) {
				UInteraction interaction = (UInteraction) ((UInteractionDiagram) newActivation
						.getDiagram()).getCollaboration()
						.getInteractions().get(0);
				SimpleGate simpleGate = (SimpleGate) SimpleUmlUtil
						.getSimpleUml(model);
				simpleGate.setInteraction(interaction);
			}
		}
		UMessage oriActivator = newActivation.getActivator();
		if (oriActivator != null) {
			newActivation.setActivator((UMessage) allCopies.get(oriActivator));
		}
		removeStaleOutMessages(allCopyPresentations, newActivation, allCopies,
				isActivationAlign);
		removeStaleIncomeMessages(allCopyPresentations, newActivation,
				allCopies, isActivationAlign);
	}

	private void removeStaleIncomeMessages(List allCopyPresentations,
			IActivationPresentation newAp, Map allCopies,
			boolean isActivationAlign) {
		if (isActivationAlign) {
			// Iterates a snapshot so removals from the activation do not shift the walk.
			List incomeMessages = new ArrayList(newAp
					.getAllIncomeMessages());
			for (int i = 0; i < incomeMessages.size(); i++) {
				IMessagePresentation copy = (IMessagePresentation) incomeMessages
						.get(i);
				UMessage newCall = (UMessage) allCopies.get((UMessage) copy.getModel());
				if (newCall == null) {
					newAp.removeIncomeMessage(copy);
				}
			}
		}
	}

	private void removeStaleOutMessages(List allCopyPresentations,
			IActivationPresentation newAp, Map allCopies,
			boolean isActivationAlign) {
		if (isActivationAlign) {
			List outMessages = new ArrayList(newAp
					.getAllOutMessages());
			for (int i = 0; i < outMessages.size(); i++) {
				IMessagePresentation copy = (IMessagePresentation) outMessages
						.get(i);
				UMessage newCall = (UMessage) allCopies.get((UMessage) copy.getModel());
				if (newCall == null) {
					newAp.removeOutMessage(copy);
				}
			}
		}
	}

	/**
	 * Uses the y of the message's first point to look up, on its source activation, the out
	 * messages from getTopOutMessage and getBottomOutMessage, and sets their models as predecessor
	 * and successor, passing null for a missing one. The source presentation must be an
	 * activation.
	 */
	public void linkPredecessorAndSuccessor(UMessage cloneMessage,
			IMessagePresentation messagePresentationFigure, EntityStore store) {
		double y = messagePresentationFigure.getAllPoints()[0].y;
		IActivationPresentation source = (IActivationPresentation) messagePresentationFigure
				.getSourcePresentation();
		IMessagePresentation preTailMsgFig = source.getTopOutMessage(y);
		IMessagePresentation sucHeadMsgFig = source
				.getBottomOutMessage(y);
		SimpleMessage simpleCloneMessage = new SimpleMessage(store,
				cloneMessage);
		UMessage preTail = null;
		UMessage sucHead = null;
		if (preTailMsgFig != null) {
			preTail = (UMessage) preTailMsgFig.getModel();
		}
		if (sucHeadMsgFig != null) {
			sucHead = (UMessage) sucHeadMsgFig.getModel();
		}
		simpleCloneMessage.setPredecessorAndSuccessor(preTail, sucHead);
	}

	/**
	 * Association roles get counterpart end types, and messages get the counterparts of their
	 * connection, ends, activator and successor; classifier roles need no relinking here.
	 */
	public void copyCollaborationElements(UDiagram diagram,
			IUPresentation[] presentations, Map allCopies, EntityStore store) {
		List all = getModels(presentations);
		UInteractionDiagram dia = (UInteractionDiagram) diagram;
		for (int i = 0; i < all.size(); i++) {
			UModelElement model = (UModelElement) all.get(i);
			if (model instanceof UAssociationRole) {
				copyAssociationRoleEnds(dia, model, allCopies, store);
			} else if (!(model instanceof UClassifierRole)
					&& model instanceof UMessage) {
				copyMessage(model, allCopies, store);
			}
		}
	}

	/**
	 * copyMessageEndsFrom returns the counterpart message that linkActivator and linkSuccessor
	 * then read.
	 */
	private void copyMessage(UModelElement model, Map allCopies, EntityStore store) {
		UMessage originalMsg = (UMessage) model;
		SimpleMessage simpleMessage = new SimpleMessage(store, originalMsg);
		linkCommunicationConnection(originalMsg, simpleMessage, allCopies);
		UMessage copyMsg = copyMessageEndsFrom(originalMsg, simpleMessage,
				allCopies);
		linkActivator(simpleMessage, copyMsg, allCopies);
		linkSuccessor(simpleMessage, copyMsg, allCopies);
	}

	/**
	 * Starts at the counterpart's first successor and follows first successors until one has an
	 * entry in allCopies, which becomes the successor; if the chain ends first nothing is set.
	 * Example: chain M, A, B with only B mapped sets B's counterpart.
	 */
	private void linkSuccessor(SimpleMessage simpleMessage, UMessage copy,
			Map allCopies) {
		List sucs = copy.getSuccessors();
		if (sucs.size() > 0) {
			UMessage suc = (UMessage) sucs.get(0);
			boolean hasLinked = false;
			while (!hasLinked) {
				UMessage linkedSuc = (UMessage) allCopies.get(suc);
				if (linkedSuc != null) {
					simpleMessage.setSuccessor(linkedSuc);
					hasLinked = true;
				} else {
					if (suc.getSuccessors().size() > 0) {
						suc = (UMessage) suc.getSuccessors().get(0);
					} else {
						hasLinked = true;
					}
				}
			}
		}
	}

	private void linkActivator(SimpleMessage simpleMessage, UMessage copy,
			Map allCopies) {
		UMessage aty = copy.getActivator();
		if (aty != null) {
			simpleMessage.setActivator((UMessage) allCopies.get(aty));
		}
	}

	/**
	 * Sets the sender and receiver to the counterparts of the counterpart message's ends and
	 * returns that counterpart message.
	 */
	private UMessage copyMessageEndsFrom(UMessage originalMsg,
			SimpleMessage simpleMessage, Map allCopies) {
		UMessage copy = (UMessage) allCopies.get(originalMsg);
		simpleMessage.setSender((UMessageEnd) allCopies.get(copy.getSender()));
		simpleMessage.setReceiver((UMessageEnd) allCopies
				.get(copy.getReceiver()));
		return copy;
	}

	/**
	 * When the message's connection has a counterpart, sets it as the connection and points the
	 * message's first presentation at that counterpart's first link presentation, so model and
	 * figure agree.
	 */
	private void linkCommunicationConnection(UMessage originalMsg,
			SimpleMessage simpleMessage, Map allCopies) {
		UAssociationRole oriLink = originalMsg
				.getCommunicationConnection();
		UAssociationRole copyLink = (UAssociationRole) allCopies.get(oriLink);
		if (copyLink != null) {
			simpleMessage.setCommunicationConnection(copyLink);
			((IMessageCLPresentation) originalMsg.getPresentations().get(0))
					.setLinkPresentation((ILinkPresentation) copyLink
							.getPresentations().get(0));
		}
	}

	/**
	 * Moves the classifier role into the diagram's collaboration through SimpleClassifierRole.
	 */
	private void copyClassifierRole(UInteractionDiagram dia,
			UModelElement model, EntityStore store) {
		UClassifierRole originalClassifierRole = (UClassifierRole) model;
		SimpleClassifierRole simpleClassifierRole = new SimpleClassifierRole(
				store, originalClassifierRole);
		simpleClassifierRole.setNamespace(dia.getCollaboration(),
				originalClassifierRole);
	}

	public void copyStructure(UDiagram diagram, IUPresentation[] presentations,
			Map allCopies, EntityStore store) {
		copyActivityDiagram(diagram, presentations, allCopies, store);
	}

	/**
	 * Puts the copied vertices under the graph's top state; when a partition was copied, places
	 * the copied lanes after the diagram's other lanes for each orientation and assigns vertices
	 * to partitions. Without a copied partition, vertices are only assigned by location when the
	 * diagram already has top partitions. Transition ends are reconnected last.
	 */
	public void copyActivityDiagram(UDiagram diagram,
			IUPresentation[] presentations, Map allCopies, EntityStore store) {
		List allModels = new ArrayList();
		List verticalPartitions = new ArrayList();
		List horizontalPartitions = new ArrayList();
		List allSwimlanePresentations = new ArrayList();
		List verticalSwimlanes = new ArrayList();
		List horizontalSwimlanes = new ArrayList();
		List allCopySubVertices = new ArrayList();
		List vertexPresentations = new ArrayList();
		boolean hasVerticalLanes = false;
		boolean hasHorizontalLanes = false;
		collectSwimlanesAndVertices(presentations, allModels,
				allSwimlanePresentations, vertexPresentations);
		for (int i = 0; i < allSwimlanePresentations.size(); i++) {
			Object pres = allSwimlanePresentations.get(i);
			if (pres instanceof ISwimlanePresentation) {
				ISwimlanePresentation swimLane = (ISwimlanePresentation) pres;
				if (swimLane.isHorizontal()) {
					horizontalSwimlanes.add(swimLane);
				} else {
					verticalSwimlanes.add(swimLane);
				}
			}
		}
		// Both orientation passes sort the full lane list by level and then by position, not just the
		// lanes of that orientation.
		if (verticalSwimlanes.size() > 0) {
			hasVerticalLanes = true;
			SwimlaneUtils.sortByLevelAscending(allSwimlanePresentations);
			SwimlaneUtils.sortByMinX(allSwimlanePresentations);
		}
		if (horizontalSwimlanes.size() > 0) {
			hasHorizontalLanes = true;
			SwimlaneUtils.sortByLevelAscending(allSwimlanePresentations);
			SwimlaneUtils.sortByMinY(allSwimlanePresentations);
		}
		for (int i = 0; i < verticalSwimlanes.size(); i++) {
			verticalPartitions.add(((UPresentation) verticalSwimlanes.get(i))
					.getModel());
		}
		for (int i = 0; i < horizontalSwimlanes.size(); i++) {
			horizontalPartitions.add(((UPresentation) horizontalSwimlanes.get(i))
					.getModel());
		}
		for (int i = 0; i < vertexPresentations.size(); i++) {
			UPresentation vertexFig = (UPresentation) vertexPresentations.get(i);
			if (vertexFig.getModel() != null) {
				allCopySubVertices.add(vertexFig.getModel());
			}
		}
		UActivityGraph activityGraph = ((UActivityDiagram) diagram)
				.getActivityGraph();
		// addVerticesToPartition reads the subvertices of this graph's top state.
		SimpleActivityGraph simpleActivityGraph = new SimpleActivityGraph(
				store, activityGraph);

		// Vertices go under the top state before any partition handling, which reads the top
		// state's subvertices.
		addSubvertexesToTop(diagram, allModels, store);
		List oriPartitionsWithoutParent = SwimlaneUtils
				.topPartitions((UActivityDiagram) diagram);
		// The lane branches run only when a partition is among the copied models, the vertical
		// pass before the horizontal one.
		if (containsPartition(allModels)) {
			if (hasVerticalLanes) {
				List oriPartitions = SwimlaneUtils
						.verticalLanePresentations((UActivityDiagram) diagram);

				// oriPartitions is left with the vertical lanes other than the copied ones.
				for (int i = 0; i < presentations.length; i++) {
					oriPartitions.remove(presentations[i]);
				}
				ISwimlanePresentation lastSwimlanePreWithNoParent = null;
				// Searches from the end for the last remaining lane whose super partition is a
				// root; the copied lanes are appended after it.
				for (int i = oriPartitions.size() - 1; i > -1; i--) {
					ISwimlanePresentation partPre = (ISwimlanePresentation) oriPartitions
							.get(i);
					UPartition partition = (UPartition) partPre
							.getModel();
					UPartition sup = partition.getSuperPartition();
					if ((sup != null) && (sup.getSuperPartition() == null)) {
						lastSwimlanePreWithNoParent = partPre;
						break;
					}
				}
				placeSwimlanes(allCopies, store, presentations, verticalPartitions,
						allSwimlanePresentations, allCopySubVertices,
						activityGraph, lastSwimlanePreWithNoParent, false);

				// The first remaining lane is moved to x = 0 and the copied rectangles shift by
				// the same amount; e.g. a lane starting at x = 120 gives a shift of -120.
				if (oriPartitions.size() > 0) {
					ISwimlanePresentation copyFig = (ISwimlanePresentation) oriPartitions
							.get(0);
					Vec2d translation = new Vec2d(-copyFig.getMinX(), 0);
					copyFig.move(translation);
					moveRectPresentations(presentations, translation);
				}
				// Without top partitions in the diagram, vertices outside the copied partitions go
				// into the first copied partition.
				if (oriPartitionsWithoutParent.size() == 0) {
					this
							.addVerticesToPartition(verticalPartitions,
									simpleActivityGraph, store);
				}
			}
			if (hasHorizontalLanes) {
				List oriSwimlanes = SwimlaneUtils
						.horizontalLanePresentations((UActivityDiagram) diagram);

				for (int i = 0; i < presentations.length; i++) {
					oriSwimlanes.remove(presentations[i]);
				}
				ISwimlanePresentation lastSwimlanePreWithNoParent = null;
				for (int i = oriSwimlanes.size() - 1; i > -1; i--) {
					ISwimlanePresentation partPre = (ISwimlanePresentation) oriSwimlanes
							.get(i);
					UPartition partition = (UPartition) partPre
							.getModel();
					UPartition sup = partition.getSuperPartition();
					if ((sup != null) && (sup.getSuperPartition() == null)) {
						lastSwimlanePreWithNoParent = partPre;
						break;
					}
				}

				placeSwimlanes(allCopies, store, presentations, horizontalPartitions,
						allSwimlanePresentations, allCopySubVertices,
						activityGraph, lastSwimlanePreWithNoParent, true);

				// Same as the vertical case, on the y axis.
				if (oriSwimlanes.size() > 0) {
					ISwimlanePresentation copyFig = (ISwimlanePresentation) oriSwimlanes
							.get(0);
					Vec2d translation = new Vec2d(0, -copyFig.getMinY());
					copyFig.move(translation);
					moveRectPresentations(presentations, translation);
				}

				if (oriPartitionsWithoutParent.size() == 0) {
					this.addVerticesToPartition(horizontalPartitions, simpleActivityGraph,
							store);
				}
			}
		} else {
			// No partition was copied, so vertices are put into existing lanes by their location,
			// and only when the diagram has a top partition.
			if (oriPartitionsWithoutParent.size() > 0) {
				assignVerticesToPartitions(diagram, allModels, store);
			}
		}
		copyTransitionEnds(presentations, allCopies, store);
	}

	/**
	 * Moves rectangle presentations that are neither vertices nor swimlanes, plus swimlane
	 * elements marked swimlane independent; since && binds tighter than ||, the independence test
	 * is an alternative to both exclusions.
	 */
	private void moveRectPresentations(IUPresentation[] presentations, Vec2d translation) {
		for (int i = 0; i < presentations.length; i++) {
			if (presentations[i] instanceof IRectPresentation) {
				if (!(presentations[i] instanceof IStateVertexPresentation)
						&& !(presentations[i] instanceof ISwimlanePresentation)
						|| ((presentations[i] instanceof SwimlaneElement) && ((SwimlaneElement) presentations[i])
								.isSwimlaneIndependent())) {
					((IRectPresentation) presentations[i]).move(translation);
				}
			}
		}
	}

	/**
	 * For each subvertex of the top state that is no content of the given partitions, adds it to
	 * the first partition unless its presentation is swimlane independent, and shifts it right
	 * when it starts left of that lane; e.g. vertex minX 10 and lane minX 50 move it by (40, 0).
	 * The list must not be empty.
	 */
	private void addVerticesToPartition(List allCopyPartitions,
			SimpleActivityGraph simpleActivityGraph, EntityStore store) {
		UPartition firstPartition = (UPartition) allCopyPartitions.get(0);
		for (Iterator iterator = ((UCompositeState) simpleActivityGraph
				.getTop()).getSubvertexes().iterator(); iterator.hasNext();) {
			List modelsWithPartition = new ArrayList();
			UStateVertex stateVertex = (UStateVertex) iterator.next();
			for (Iterator iterator2 = allCopyPartitions.iterator(); iterator2
					.hasNext();) {
				UPartition paratition = (UPartition) iterator2
						.next();
				List contents2 = paratition.getContents();
				for (Iterator iterator3 = contents2.iterator(); iterator3
						.hasNext();) {
					Object partitionContent = iterator3
							.next();
					if (stateVertex == partitionContent) {
						modelsWithPartition.add(stateVertex);
					}
				}
			}
			if (modelsWithPartition.contains(stateVertex)) {
				continue;
			}

			IRectPresentation pre = (IRectPresentation) stateVertex
					.getPresentations().get(0);
			if (!(pre instanceof SwimlaneElement)
					|| !((SwimlaneElement) pre).isSwimlaneIndependent()) {
				ISwimlanePresentation partition = (ISwimlanePresentation) (firstPartition
						.getPresentations()).get(0);
				new SimplePartition(store, firstPartition)
						.addContent(stateVertex);
				if (pre.getMinX() < partition.getMinX()) {
					pre
							.move(new Vec2d(partition.getMinX()
									- pre.getMinX(), 0));
				}
			}
		}
	}

	/**
	 * Adds every state vertex among the given models to the activity graph's top state; other
	 * models are ignored.
	 */
	private void addSubvertexesToTop(UDiagram diagram, List subvertexes,
			EntityStore store) {
		UCompositeState topState = (UCompositeState) ((UActivityDiagram) diagram)
				.getActivityGraph().getTop();
		SimpleCompositeState simpleTopState = new SimpleCompositeState(store,
				topState);
		for (int i = 0; i < subvertexes.size(); i++) {
			UModelElement element = (UModelElement) subvertexes.get(i);
			if (element instanceof UStateVertex) {
				simpleTopState.addSubvertex((UStateVertex) element);
			}
		}
	}

	/**
	 * Skipping swimlane-independent figures, adds each state vertex to the vertical lane below the
	 * header at its location and to the horizontal lane at that location, whichever exist. Every
	 * model in the list, vertex or not, must have a presentation, since get(0) comes first.
	 */
	private void assignVerticesToPartitions(UDiagram diagram,
			List allCopySubVertices, EntityStore store) {
		for (int j = 0; j < allCopySubVertices.size(); j++) {
			UModelElement model = (UModelElement) allCopySubVertices.get(j);
			UPresentation pre = (UPresentation) model.getPresentations().get(0);
			if ((pre instanceof SwimlaneElement)
					&& ((SwimlaneElement) pre).isSwimlaneIndependent()) {
				continue;
			}
			if (model instanceof UStateVertex) {
				IJomtPresentation presentation = (IJomtPresentation) model
						.getPresentations().get(0);
				ISwimlanePresentation p1 = SwimlaneUtils.verticalLaneBelowHeader(
						(UActivityDiagram) diagram,
						new Pnt2d(presentation.getLocation().x, presentation
								.getLocation().y));
				if (p1 != null) {
					UPartition partition2 = (UPartition) p1.getModel();
					new SimplePartition(store, partition2).addContent(model);
				}
				ISwimlanePresentation p2 = SwimlaneUtils.horizontalLaneAtPoint(
						(UActivityDiagram) diagram,
						new Pnt2d(presentation.getLocation().x, presentation
								.getLocation().y));
				if (p2 != null) {
					UPartition partition1 = (UPartition) p2.getModel();
					new SimplePartition(store, partition1).addContent(model);
				}
			}
		}
	}

	/**
	 * Attaches the copied partitions to the activity graph, distributes vertices among them and
	 * relinks lanes level by level, then moves the first copied lane after lastSwimlane, or to the
	 * origin when there is none. Rectangles in the copy move by the same translation, and sibling
	 * lanes are synchronized afterwards.
	 */
	private void placeSwimlanes(Map allCopies, EntityStore store,
			IUPresentation[] presentations, List allCopyParitions,
			List allCopySwimlanePresentations, List allCopySubVertices,
			UActivityGraph copyActivityGraph, ISwimlanePresentation lastSwimlane,
			boolean isHorizontal) {
		UPartition partition = null;
		for (int j = 0; j < allCopyParitions.size(); j++) {
			partition = (UPartition) allCopyParitions.get(j);
			EntityStore.markActiveModified(partition);
			partition.setActivityGraph(copyActivityGraph);
		}
		assignPartitionContents(allCopyParitions, allCopySubVertices, allCopies, store);

		Map collection = null;
		if (isHorizontal) {
			collection = SwimlaneUtils.groupByLevel(presentations, true);
			relinkSwimlanes(collection, allCopies, true);
		} else {
			collection = SwimlaneUtils.groupByLevel(presentations, false);
			relinkSwimlanes(collection, allCopies, false);
		}

		// The first lane of the list sorted in copyActivityDiagram is attached; e.g. lastSwimlane
		// maxX 400 and that lane's minX 150 give (250, 0), so it starts where the last lane ends.
		if (lastSwimlane != null) {
			ISwimlanePresentation fig = (ISwimlanePresentation) allCopySwimlanePresentations
					.get(0);
			lastSwimlane.setNextLane(fig);
			fig.setPreviousLane(lastSwimlane);
			Vec2d translation;
			if (isHorizontal) {
				translation = new Vec2d(0, lastSwimlane.getMaxY()
						- fig.getMinY());
			} else {
				translation = new Vec2d(lastSwimlane.getMaxX() - fig.getMinX(),
						0);
			}
			fig.move(translation);

			moveRectPresentations(presentations, translation);

			SwimlaneUtils.syncSiblingLanes((UActivityDiagram) lastSwimlane
					.getDiagram(), lastSwimlane);
		} else {
			ISwimlanePresentation fig = (ISwimlanePresentation) allCopySwimlanePresentations
					.get(0);
			fig.setPreviousLane(null);
			Vec2d translation;
			if (isHorizontal) {
				translation = new Vec2d(0, -fig.getMinY());
			} else {
				translation = new Vec2d(-fig.getMinX(), 0);
			}
			fig.move(translation);

			moveRectPresentations(presentations, translation);

			SwimlaneUtils.syncSiblingLanes((UActivityDiagram) fig.getDiagram(),
					fig);
		}
	}

	/**
	 * For each level group, sorted by level, chains level-1 lanes in list order with
	 * insertNextLane, then links each lane both ways to the presentations of the counterparts of
	 * its counterpart's previous and next lanes. Every lane's partition must have a counterpart
	 * with a presentation.
	 */
	private void relinkSwimlanes(Map parentLinkedCollection, Map copies,
			boolean isHorizontal) {
		for (Iterator iterator = parentLinkedCollection.keySet().iterator(); iterator
				.hasNext();) {
			Integer key = (Integer) iterator.next();
			List colllection = (List) parentLinkedCollection.get(key);
			SwimlaneUtils.sortByLevelAscending(colllection);
			if (key.intValue() == 1) {
				for (int i = 0; i < colllection.size() - 1; i++) {
					((SwimlanePresentation) colllection.get(i))
							.insertNextLane((SwimlanePresentation) colllection
									.get(i + 1));
				}
			}
			for (int i = 0; i < colllection.size(); i++) {
				ISwimlanePresentation fig = (ISwimlanePresentation) colllection.get(i);
				UPartition oriPat = (UPartition) fig.getModel();
				UPartition copiedPartition = (UPartition) copies.get(oriPat);
				ISwimlanePresentation copiedSwimLane = (ISwimlanePresentation) copiedPartition
						.getPresentations().get(0);
				ISwimlanePresentation oriPreviousLane = copiedSwimLane
						.getPreviousLane();
				ISwimlanePresentation oriNextLane = copiedSwimLane.getNextLane();

				if (oriPreviousLane != null) {
					UPartition original = (UPartition) oriPreviousLane
							.getModel();
					copiedPartition = (UPartition) copies.get(original);
					if (copiedPartition != null) {
						ISwimlanePresentation copiedLane = (ISwimlanePresentation) copiedPartition
								.getPresentations().get(0);
						fig.setPreviousLane(copiedLane);

						copiedLane.setNextLane(fig);
					}
				}
				if (oriNextLane != null) {
					UPartition original = (UPartition) oriNextLane
							.getModel();
					copiedPartition = (UPartition) copies.get(original);
					if (copiedPartition != null) {
						ISwimlanePresentation copiedLane = (ISwimlanePresentation) copiedPartition
								.getPresentations().get(0);
						fig.setNextLane(copiedLane);

						copiedLane.setPreviousLane(fig);
					}
				}
			}
		}
	}

	/**
	 * Puts each copied vertex into the partition whose counterpart held the vertex's counterpart,
	 * and passes unclaimed vertices to addContentsToPartition; e.g. partitions whose counterparts
	 * hold A and B receive A' and B', and an unclaimed C' goes to the first partition.
	 */
	private void assignPartitionContents(List newPartitions,
			List allCopyStateVertices, Map allCopies, EntityStore store) {

		List retainedContents = new ArrayList();
		retainedContents.addAll(allCopyStateVertices);
		for (int i = 0; i < newPartitions.size(); i++) {
			UPartition copy = (UPartition) newPartitions.get(i);
			UPartition original = (UPartition) allCopies.get(copy);
			List contents = original.getContents();
			for (Iterator iterator = contents.iterator(); iterator.hasNext();) {
				UModelElement element = (UModelElement) iterator.next();
				UModelElement elementCopy = (UModelElement) allCopies.get(element);
				if (allCopyStateVertices.contains(elementCopy)) {
					new SimplePartition(store, copy).addContent(elementCopy);
					retainedContents.remove(elementCopy);
				}
			}
		}
		if (retainedContents.size() > 0) {
			addContentsToPartition(newPartitions, retainedContents, store);
		}
	}

	/**
	 * Adds each leftover vertex to the first partition, skipping swimlane-independent figures on
	 * activity diagrams, and shifts rectangles right to the lane's left edge when they start
	 * before it.
	 */
	private void addContentsToPartition(List copiedPartitions,
			List allCopyStateVertices, EntityStore store) {
		UPartition partition1 = (UPartition) copiedPartitions.get(0);
		SimplePartition contentable = new SimplePartition(store, partition1);
		for (int j = 0; j < allCopyStateVertices.size(); j++) {
			UModelElement model = (UModelElement) allCopyStateVertices
					.get(j);
			UPresentation pre = (UPresentation) model.getPresentations().get(0);
			SwimlanePresentation swimlane = (SwimlanePresentation) partition1
					.getPresentations().get(0);
			if ((pre.getDiagram() instanceof UActivityDiagram)
					&& (pre instanceof SwimlaneElement)
					&& ((SwimlaneElement) pre).isSwimlaneIndependent()) {
				continue;
			}
			contentable.addContent(model);
			if (pre instanceof IRectPresentation) {
				IRectPresentation rectPresentation = (IRectPresentation) pre;
				if (rectPresentation.getMinX() < swimlane.getMinX()) {
					rectPresentation.move(new Vec2d(swimlane.getMinX()
							- rectPresentation.getMinX(), 0));
				}
			}
		}
	}

	/**
	 * Sorts presentations into swimlanes and vertices, counting object flow states as vertices,
	 * and collects the non-null model of every presentation whatever its kind.
	 */
	private void collectSwimlanesAndVertices(IUPresentation[] presentations,
			List allModels, List allSwimlanePresentations, List allSubVertexes) {
		for (int i = 0; i < presentations.length; i++) {
			if (presentations[i] instanceof ISwimlanePresentation) {
				allSwimlanePresentations.add(presentations[i]);
			} else if (presentations[i] instanceof IStateVertexPresentation) {
				allSubVertexes.add(presentations[i]);
			} else if (presentations[i] instanceof IObjectFlowStatePresentation) {
				allSubVertexes.add(presentations[i]);
			}
			UModelElement model = presentations[i].getModel();
			if (model != null) {
				allModels.add(model);
			}
		}
	}

	/**
	 * Returns true if any element of the list, which holds models, is a partition.
	 */
	private boolean containsPartition(List presentations) {
		for (Iterator iter = presentations.iterator(); iter.hasNext();) {
			Object pre = iter.next();
			if (pre instanceof UPartition) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Containers first, then transitions; both read counterparts from allCopies.
	 */
	public void copyStateMachineElements(UDiagram diagram,
			IUPresentation[] presentations, Map allCopies, EntityStore store) {
		copyStateVertexContainers(diagram, presentations, allCopies, store);
		copyTransitionEnds(presentations, allCopies, store);
	}

	/**
	 * For each transition, reads source and target from its counterpart and sets their
	 * counterparts on the transition on the presentation; an unmapped end is set as null. Each
	 * transition must have an entry in allCopies.
	 */
	private void copyTransitionEnds(IUPresentation[] presentations,
			Map allCopies, EntityStore store) {
		for (int i = 0; i < presentations.length; i++) {
			if (presentations[i].getModel() instanceof UTransition) {
				UTransition origenalTransition = (UTransition) presentations[i]
						.getModel();
				UTransition clonedTransition = (UTransition) allCopies
						.get(origenalTransition);
				UStateVertex source = clonedTransition.getSource();
				UStateVertex target = clonedTransition.getTarget();
				UStateVertex copySource = (UStateVertex) allCopies
						.get(source);
				UStateVertex copyTarget = (UStateVertex) allCopies
						.get(target);
				SimpleTransition links = new SimpleTransition(store,
						origenalTransition);

				links.setSource(copySource);

				links.setTarget(copyTarget);

			}
		}
	}

	/**
	 * Places each copied vertex in the counterpart of its counterpart's container when there is
	 * one, otherwise in the diagram's top state; e.g. a state copied with its composite parent
	 * lands in the copied parent, one copied alone lands at the top. Every vertex must have an
	 * entry in copies.
	 */
	private void copyStateVertexContainers(UDiagram diagram,
			IUPresentation[] presentations, Map copies, EntityStore store) {
		List all = getModels(presentations);
		UStateMachine oldStateMachine = ((UStateChartDiagram) diagram)
				.getStateMachine();
		UCompositeState oldTopState = (UCompositeState) oldStateMachine
				.getTop();
		SimpleCompositeState simpleTopState = new SimpleCompositeState(store,
				oldTopState);
		for (int i = 0; i < all.size(); i++) {
			UModelElement source = (UModelElement) all.get(i);
			if (source instanceof UStateVertex) {
				UStateVertex original = (UStateVertex) source;
				UStateVertex dest = (UStateVertex) copies.get(original);
				UCompositeState copy = (UCompositeState) copies.get(dest.getContainer());
				if (copy != null) {
					SimpleCompositeState simpleCompositeState = new SimpleCompositeState(
							store, copy);
					simpleCompositeState.addSubvertex(original);
				} else {
					simpleTopState.addSubvertex(original);

				}
			}
		}
	}
}
