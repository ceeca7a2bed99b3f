/*
 * Draws the relationship edges of one model element (the owner) on a diagram where its node (the
 * focus) already sits, by joining focus to the on-diagram nodes of each related element. create()
 * runs buildPresentations, which covers associations, ER relationships or association-class paths,
 * use-case includes and extends, supertype generalizations and client dependencies, and then adds
 * subtype generalizations and supplier dependencies. Each new edge goes through
 * registerPresentation, which stores it in the current project, may reroute it, puts it on the
 * diagram and appends it to the shared created list. Before drawing, candidates are dropped when
 * off the diagram, excluded by the optional filter, or already joined to focus by a presentation
 * of the same model element. Newly drawn association-class nodes get their own edges through a
 * nested RelationPresenter.
 */
package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERRelationshipImp;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationshipEnd;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ExtendPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IExtendPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RelationPresenter{

    /**
     * Target diagram; a related node is linked only if it is already in this diagram's
     * presentation list.
     */
    private UDiagram diagram;
    /**
     * Element whose relations are drawn; create and buildPresentations return null unless it is a
     * UClassifier or UPackage, and its exact subtype picks which relation kinds are handled.
     */
    private UGeneralizableElement owner;
    /**
     * Owner's node on the diagram and one end of every edge created here; depending on owner kind
     * it is cast to IClassifierPresentation, IUseCasePresentation or
     * IAssociationClassPresentation, so it must match that kind.
     */
    private IUPresentation focus;
    /**
     * Collects every presentation passed to registerPresentation, in creation order; it is the
     * list handed back by create and buildPresentations.
     */
    private List created;
    /**
     * Shared by the client and supplier dependency passes: a dependency whose other end is the
     * owner itself is recorded here by whichever pass reaches it first, so the later pass skips it
     * and a self-dependency gets one loop, not two.
     */
    private List visitedDependencies;

    /**
     * Null means draw everything; otherwise a list of DiagramNodeInfo, and only relations whose
     * model element is the identical object returned by some entry's getModelElement are drawn.
     */
    private List filter = null;


    /**
     * Only stores the arguments and starts with empty lists; no drawing happens until create or
     * buildPresentations is called.
     */
    public RelationPresenter(
            UDiagram diagram, UGeneralizableElement owner, IUPresentation focus) {
        this.diagram = diagram;
        this.owner = owner;
        this.focus = focus;
        created = new ArrayList();
        visitedDependencies = new ArrayList();
    }

    /**
     * Runs the inbound relation kinds (subtypes, supplier dependencies) after buildPresentations
     * has drawn the outbound ones, so the self-dependency bookkeeping in visitedDependencies is
     * filled by the client pass first.
     */
    public List create() throws IllegalModelTypeException {
    	created = buildPresentations();
		// For any other owner kind buildPresentations has returned null and created is now null,
		// so continuing would fail when registerPresentation appends to it.
		if (!(owner instanceof UClassifier) && !(owner instanceof UPackage)) {
			return null;
		}
        addSubtypePresentations();
        addSupplierDependencies();
        return created;
    }


    /**
     * Public so a caller can draw only this half of the relations; it reuses and returns the same
     * created list that registerPresentation fills.
     */
    public List buildPresentations() throws IllegalModelTypeException {
		if (!(owner instanceof UClassifier) && !(owner instanceof UPackage)) {
			return null;
		}
    	// Checked before the general UClassifier branch so an association class gets the
    	// path-and-anchor handling instead of plain associations; packages skip association
    	// handling but still get generalizations and client dependencies below.
    	if (owner instanceof UAssociationClass) {
    		addAssociationClassPresentations();
    	} else if (owner instanceof UClassifier) {
			if (owner instanceof EREntity) {
				addErRelationships();
			} else {
				addAssociationPresentations();
			}
    	}
		if (owner instanceof UUseCase) {
			addIncludes();
			addExtends();
		}
		addSupertypePresentations();
		addClientDependencies();
		return created;
    }

	/**
	 * Draws one ERRelationshipPresentation from focus to every on-diagram label node of the entity
	 * at the opposite end of each of the owner's relationship ends.
	 */
	private void addErRelationships() throws IllegalModelTypeException {
		List processed = new ArrayList();
		// Casts owner to EREntity and each end to ERRelationshipEnd, so every association end of
		// an ER entity must be an ER relationship end.
		List ends = ((EREntity)owner).getAssociationEnds();
		for (Iterator it = ends.iterator(); it.hasNext();) {
			ERRelationshipEnd end = (ERRelationshipEnd) it.next();
			SimpleERRelationshipEnd sEnd =
				(SimpleERRelationshipEnd) SimpleUmlUtil.getSimpleUml(end);
			ERRelationshipImp relaImp = (ERRelationshipImp) end.getAssociation();
			// With a filter set, relationships not listed in it are skipped before any work is
			// done on them.
			if (filter != null && !isInFilter(relaImp)) {
				continue;
			}
			List allEnds = relaImp.getConnections();

			// A relationship with no second end object yields null here and draws nothing.
			UAssociationEnd theOtherEnd = otherEnd(end, allEnds);
			if (theOtherEnd == null) {
				continue;
			}

			SimpleProperty theOtherSProperty =
				(SimpleProperty) SimpleUmlUtil.getSimpleUml(theOtherEnd);
			UClassifier theOtherType = theOtherEnd.getType();

			// For a self-relationship with ends a (first) and b, visiting a draws one loop and
			// stores b; when the loop reaches b it is found here and skipped, so the relationship
			// is drawn once.
			if (processed.contains(end)) {
			    continue;
			}

			if (owner == theOtherType) {
			    processed.add(theOtherEnd);
			}
			List otherServPresentations = theOtherType.getPresentations();
			boolean depFound = false;
			for (Iterator it2 = otherServPresentations.iterator(); it2.hasNext();) {
				IUPresentation pe = (IUPresentation) it2.next();
				// Only label presentations can serve as edge ends; other presentations of the
				// other entity are ignored.
				if (!(pe instanceof ILabelPresentation)) {
					continue;
				}
				ILabelPresentation other = (ILabelPresentation) pe;

				if (!diagram.getPresentations().contains(other)) {
				    continue;
				}

				// A self-relationship loops back to focus only, never to a second node of the same
				// entity on this diagram.
				if (owner == theOtherType && focus != other) {
				    continue;
				}

				// リレーションが重複する場合はスキップ
				if (hasSharedServer(relaImp, focus, other)) {
				    continue;
				}

				IERRelationshipPresentation aes = new ERRelationshipPresentation();
				registerPresentation(relaImp, aes);
				// The owner's end being the first connection decides direction: first end means
				// focus is source; otherwise the other node is source and focus is target.
				if (end == allEnds.get(0)) {
				    aes.setSourcePresentation(focus);
				    aes.setTargetPresentation(other);
				} else {
				    aes.setSourcePresentation(other);
				    aes.setTargetPresentation(focus);
				}
			}
		}
	}

    /**
     * Every edge and node created here passes through this method, which also makes it part of the
     * returned created list.
     */
    private void registerPresentation(UModelElement relaImp, IUPresentation relaPre)
        throws IllegalModelTypeException {

        // Needs a current project to be open, since the entity store comes from it.
        EntityStore store = AppContext.recentHistory.getCurrentProject().doc;
		SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);

		// The presentation is added to the store before routing and before being placed on the
		// diagram.
		store.addEntity(relaPre);
    	// Anchors are excluded from routing even though they are binary relations; every other
    	// binary edge goes to adjustRelation, which depends on the routing mode.
    	if (relaPre instanceof IBinaryRelationPresentation
    	        && !(relaPre instanceof IAssociationClassAnchorPresentation)) {
    		adjustRelation((IBinaryRelationPresentation)relaPre);
    	}
		simpleDiagram.addPresentation(relaPre, relaImp);
		created.add(relaPre);
    }

	/**
	 * Two passes: first the includes where owner is the base, then those where owner is the
	 * addition; each draws an IncludePresentation to every on-diagram node of the other use case.
	 */
	private void addIncludes() throws IllegalModelTypeException {
		List processIncs= new ArrayList();
		// Each presentation of the other use case is cast to IUseCasePresentation below, so use
		// cases are expected to have only use-case nodes.
		List incs = ((UUseCase)owner).getInclude();
		for (Iterator it = incs.iterator(); it.hasNext();) {
			UInclude inc = (UInclude) it.next();
			UUseCase theOtherUc = inc.getAddition();

			if (filter != null && !isInFilter(inc)) {
				continue;
			}
			// processIncs is shared by both passes, so a self-include recorded in the first pass
			// is skipped in the second.
			if (processIncs.contains(inc)) {
				continue;
			}
			// Self-include: remembered so it is not drawn again from the other side.
			if (owner == theOtherUc) {
				processIncs.add(inc);
			}
			List otherSemPres =  theOtherUc.getPresentations();
			for (Iterator it2 = otherSemPres.iterator(); it2.hasNext();) {
			    IUseCasePresentation other =
			        (IUseCasePresentation) it2.next();

				if (!diagram.getPresentations().contains(other)) {
				    continue;
				}

				if (owner == theOtherUc && focus != other) {
				    continue;
				}

				// リレーションが重複する場合はスキップ
				if (hasSharedServer(inc, focus, other)) {
				    continue;
				}

				IIncludePresentation pIncs =
				    new IncludePresentation();
				registerPresentation(inc, pIncs);
				// Focus is cast to IUseCasePresentation, so the owner's node must be a use-case
				// node when the owner is a use case.
				pIncs.setBase((IUseCasePresentation)focus);
				pIncs.setAddition(other);
			}
		}

		 // Reverse direction: includes that add the owner to another base; focus becomes the
		 // addition and the other node the base.
		 incs = ((UUseCase)owner).getAdditionInvs();
		for (Iterator it = incs.iterator(); it.hasNext();) {
		    UInclude inc = (UInclude) it.next();
		    UUseCase theOtherUc = inc.getBase();

			if (processIncs.contains(inc)) {
				continue;
			}
			if (owner == theOtherUc) {
				processIncs.add(inc);
			}
			List otherSemPres = theOtherUc.getPresentations();
			for (Iterator it2 = otherSemPres.iterator(); it2.hasNext();) {
			    IUseCasePresentation theOtherSem =
			        (IUseCasePresentation) it2.next();

				if (!diagram.getPresentations().contains(theOtherSem)) {
				    continue;
				}

				if (owner == theOtherUc && focus != theOtherSem) {
				    continue;
				}

				// リレーションが重複する場合はスキップ
				if (hasSharedServer(inc, focus, theOtherSem)) {
				    continue;
				}

				IIncludePresentation pIncs =
				    new IncludePresentation();
				registerPresentation(inc, pIncs);
				pIncs.setAddition((IUseCasePresentation)focus);
				pIncs.setBase(theOtherSem);
			}
		}
	}

	/**
	 * Same two-pass pattern as addIncludes: first extends where owner is the extension, then those
	 * where owner is the base.
	 */
	private void addExtends() throws IllegalModelTypeException {

		List processExts= new ArrayList();
		List exts = ((UUseCase)owner).getExtend();
		for (Iterator it = exts.iterator(); it.hasNext();) {
			UExtend ext = (UExtend) it.next();
			// Owner extends theOtherUc, so focus is later set as the extension and the other node
			// as the base.
			UUseCase theOtherUc = ext.getBase();

			if (filter != null && !isInFilter(ext)) {
				continue;
			}
			// processExts is shared by both passes; a self-extend stored in the first pass is
			// skipped in the second.
			if (processExts.contains(ext)) {
				continue;
			}
			if (owner == theOtherUc) {
				processExts.add(ext);
			}
			List otherSemPres =  theOtherUc.getPresentations();
			for (Iterator it2 = otherSemPres.iterator(); it2.hasNext();) {
				IUseCasePresentation other = (IUseCasePresentation) it2.next();

				if (!diagram.getPresentations().contains(other)) {
				    continue;
				}

				if (owner == theOtherUc && focus != other) {
				    continue;
				}

				// リレーションが重複する場合はスキップ
				if (hasSharedServer(ext, focus, other)) {
				    continue;
				}

				IExtendPresentation pExts =
				    new ExtendPresentation();
				registerPresentation(ext, pExts);
				pExts.setExtension((IUseCasePresentation)focus);
				pExts.setBase(other);
			}
		}
		// Reverse direction: extends whose base is the owner; focus becomes the base and the other
		// node the extension.
		exts = ((UUseCase)owner).getExtendBaseInv();
		for (Iterator it = exts.iterator(); it.hasNext();) {
			UExtend ext = (UExtend) it.next();
		    UUseCase theOtherUc = ext.getExtension();

			if (processExts.contains(ext)) {
				continue;
			}
			if (owner == theOtherUc) {
				processExts.add(ext);
			}
			List otherSemPres = theOtherUc.getPresentations();
			for (Iterator it2 = otherSemPres.iterator(); it2.hasNext();) {
			    IUseCasePresentation theOtherSem =
			        (IUseCasePresentation) it2.next();

				if (!diagram.getPresentations().contains(theOtherSem)) {
				    continue;
				}

				if (owner == theOtherUc && focus != theOtherSem) {
				    continue;
				}

				// リレーションが重複する場合はスキップ
				if (hasSharedServer(ext, focus, theOtherSem)) {
				    continue;
				}

				IExtendPresentation pExts =
				    new ExtendPresentation();
				registerPresentation(ext, pExts);
				pExts.setBase((IUseCasePresentation)focus);
				pExts.setExtension(theOtherSem);
			}
		}
	}


    /*
     * specializationに関わるPresentationを作成する。
     */
    private void addSubtypePresentations() throws IllegalModelTypeException {
        // Owner is the supertype here, so focus is always the super end and each on-diagram node
        // of the subtype the sub end.
        List specializations = owner.getSpecializations();
        for (Iterator it = specializations.iterator(); it.hasNext();) {
            UGeneralization gen = (UGeneralization) it.next();
            UGeneralizableElement theOtherSubType = gen.getSubtype();

            if (filter != null && !isInFilter(gen)) {
            	continue;
            }
            List otherSubPres = theOtherSubType.getPresentations();
            for (Iterator it2 = otherSubPres.iterator(); it2.hasNext();) {
                IUPresentation other = (IUPresentation) it2.next();
				// Paths and anchors of an association class are registered against the association
				// class itself (see the registerPresentation calls with assoc), so they appear
				// among its presentations; they are skipped so the generalization only attaches to
				// its class node.
				if (other instanceof AssociationClassAnchorPresentation) {
					continue;
				}
				if (other instanceof AssociationPathPresentation) {
					continue;
				}

                if (!diagram.getPresentations().contains(other)) {
                    continue;
                }

                // リレーションが重複する場合はスキップ
                if (hasSharedServer(gen, focus, other)) {
                    continue;
                }

                IGeneralizationPresentation presentation = null;
                // ER subtype relationships get their own presentation class; everything else uses
                // the plain generalization presentation.
                if (gen instanceof ERSubtypeRelationship){
                	presentation =
	                    new ERSubtypeRelationshipPresentation();
                } else{
	                presentation =
	                    new GeneralizationPresentation();
                }
                registerPresentation(gen, presentation);
                presentation.setSuperPresentation(focus);
                presentation.setSubPresentation(other);
                // Called after both ends are set, as the ER subtype shape depends on them.
                if (gen instanceof ERSubtypeRelationship){
                	((IERSubtypeRelationshipPresentation)presentation)
                		.setRectForErSubType();
                }
            }
        }
    }

    /*
     * generalizationに関わるPresentationを作成する。
     */
    private void addSupertypePresentations() throws IllegalModelTypeException {
        // Mirror of addSubtypePresentations: owner is the subtype, so focus is the sub end and
        // each on-diagram supertype node the super end.
        List generalizations = owner.getGeneralizations();
        for (Iterator it = generalizations.iterator(); it.hasNext();) {
            UGeneralization gen = (UGeneralization) it.next();
            UGeneralizableElement theOtherSuperType = gen.getSupertype();
            if (filter != null && !isInFilter(gen)) {
                continue;
            }
            List otherSuperPres = theOtherSuperType.getPresentations();
            for (Iterator it2 = otherSuperPres.iterator(); it2.hasNext();) {
                IUPresentation other = (IUPresentation) it2.next();
				if (other instanceof AssociationClassAnchorPresentation) {
					continue;
				}
				if (other instanceof AssociationPathPresentation) {
					continue;
				}

                if (!diagram.getPresentations().contains(other)) {
                    continue;
                }

                // リレーションが重複する場合はスキップ
                if (hasSharedServer(gen, focus, other)) {
                    continue;
                }

                IGeneralizationPresentation presentation = null;
                if (gen instanceof ERSubtypeRelationship){
                	presentation =
                		new ERSubtypeRelationshipPresentation();
                }else{
	                presentation =
	                    new GeneralizationPresentation();
                }

                registerPresentation(gen, presentation);

                presentation.setSuperPresentation(other);
                presentation.setSubPresentation(focus);

                if (gen instanceof ERSubtypeRelationship){
                	((IERSubtypeRelationshipPresentation)presentation).setRectForErSubType();
                }
            }
        }
    }

    /*
     * associationに関わるPresentaionを作成する。
     */
    private void addAssociationPresentations() throws IllegalModelTypeException {
        // Draws association edges from focus to each on-diagram node of the opposite type;
        // association-class associations get a path plus a class node and anchor.
        List associationEnds = ((UClassifier) owner).getAssociationEnds();
        List processed= new ArrayList();
        for (Iterator it = associationEnds.iterator(); it.hasNext();) {
            UAssociationEnd theAssocEnd = (UAssociationEnd) it.next();
            SimpleProperty sProperty = (SimpleProperty) SimpleUmlUtil.getSimpleUml(theAssocEnd);
            // Ends whose type is undefined on either side are skipped, as there is no classifier
            // to link to.
            if (sProperty.isTypeUndefined()) {
                continue;
            }
            UAssociation assoc = theAssocEnd.getAssociation();
            if (filter != null && !isInFilter(assoc)) {
            	continue;
            }
			List allEnds = assoc.getConnections();
			UAssociationEnd theOtherEnd = otherEnd(theAssocEnd, allEnds);
            if(theOtherEnd == null) {
                continue;
            }
            SimpleProperty theOtherSProperty =(SimpleProperty) SimpleUmlUtil.getSimpleUml(theOtherEnd);
            if (theOtherSProperty.isTypeUndefined()) {
                continue;
            }
            UClassifier theOtherType = theOtherEnd.getType();
            // Same self-association guard as in addErRelationships: the opposite end of a
            // self-association is stored so it is skipped when the loop reaches it.
            if (processed.contains(theAssocEnd)) {
                continue;
            }

            if (owner == theOtherType) {
                processed.add(theOtherEnd);
            }
            List otherServPresentations = theOtherType.getPresentations();
            //set once an association class presentation without anchors is found on the diagram;
            //stays set for the remaining presentations of this end
            boolean multiClassPresentationFlag = false;

            for (Iterator it2 = otherServPresentations.iterator(); it2.hasNext();) {
                IUPresentation pe = (IUPresentation) it2.next();
                if (!(pe instanceof ILabelPresentation)) {
                    continue;
                }
                ILabelPresentation other = (ILabelPresentation) pe;

                if (!diagram.getPresentations().contains(other)) {
                    continue;
                }

                if (owner == theOtherType && focus != other) {
                    continue;
                }

                // リレーションが重複する場合はスキップ
                if (hasSharedServer(assoc, focus, other)) {
                    continue;
                }

				// For an association class, on-diagram AssociationClassPresentations that have
				// anchors are collected into sameClassPaths until one without anchors is met;
				// after that the flag stays set and nothing more is collected.
				if (assoc instanceof UAssociationClass) {
					List paths = assoc.getPresentations();
					List sameClassPaths = new ArrayList(0);
					for (int i = 0; i < paths.size(); i++ ) {
						Object o = paths.get(i);
						if(!diagram.getPresentations().contains(o)){
							//only consider presentations on the diagram
							continue;
						}
						if (o instanceof AssociationClassPresentation) {
							if (((AssociationClassPresentation)o).getAssociationClassAnchorPresentations().isEmpty()) {
								multiClassPresentationFlag = true;
							}
							if (!multiClassPresentationFlag) {
								sameClassPaths.add(o);
							}
						}
					}
					// Path direction follows the same first-end rule as plain associations.
					IAssociationPathPresentation aes;
					aes = new AssociationPathPresentation();
					registerPresentation(assoc, aes);
					if (theAssocEnd == allEnds.get(0)) {
						aes.setSourcePresentation(focus);
						aes.setTargetPresentation(other);
					} else {
						aes.setSourcePresentation(other);
						aes.setTargetPresentation(focus);
					}

					// A new class node is drawn only when the association class has no on-diagram
					// node at all; an anchorless node blocks creation, and anchored nodes are
					// reused through the loop below.
					if(sameClassPaths.isEmpty() && !multiClassPresentationFlag){
						IAssociationClassPresentation ac;
						AssociationClassAnchorPresentation ancc;
						ac = new AssociationClassPresentation();
						// The node goes 80 units below the midpoint of the two ends: focus at
						// (100,40) and other at (300,120) give midpoint (200,80), so the node
						// lands at (200,160).
						Pnt2d midPoint = new Pnt2d(
						(((IClassifierPresentation)focus).getLocation().x + other.getLocation().x)/2.0,
						(((IClassifierPresentation)focus).getLocation().y + other.getLocation().y)/2.0
						);

						ac.setLocation(new Pnt2d(midPoint.x, midPoint.y + 80));

						ancc = new AssociationClassAnchorPresentation();
						// Anchor is registered before the class node; anchors are never rerouted
						// by registerPresentation.
						registerPresentation(assoc, ancc);
						registerPresentation(assoc, ac);
						ac.setWidth(ac.getMinWidth());
						ac.setHeight(ac.getHeight());
						ac.setBodyColorWithDefault();
						ancc.setSourcePresentation(ac);
						ancc.setTargetPresentation(aes);
						// The nested presenter treats the association class as owner and the new
						// node as focus, so the class node's own relations are drawn too; its
						// created edges go into that presenter's list, not this one.
						new RelationPresenter(
							 	  diagram,
							 	  (UGeneralizableElement) assoc,
							 	  (IUPresentation)ac).create();
					}
					// Each reused class node that lacks an anchor to this path gets a new anchor
					// linking it to the path.
					for (int i = 0; i < sameClassPaths.size(); i++) {
						if(!hasAnchor((IAssociationClassPresentation)sameClassPaths.get(i),aes)){
							IAssociationClassAnchorPresentation ancc;
							ancc = new AssociationClassAnchorPresentation();
							registerPresentation(assoc, ancc);
							ancc.setSourcePresentation((AssociationClassPresentation)sameClassPaths.get(i));
							ancc.setTargetPresentation(aes);
						}
					}
					
                } else {
                    IAssociationPresentation aes = new AssociationPresentation();
                    registerPresentation(assoc, aes);
                    if (theAssocEnd == allEnds.get(0)) {
                        aes.setSourcePresentation(focus);
                        aes.setTargetPresentation(other);
                    } else {
                        aes.setSourcePresentation(other);
                        aes.setTargetPresentation(focus);
                    }
                }
            }
        }
    }
    
    /*
     * Returns true if IAssociationClassPresentation ac has 
     * an anchor to IAssociationPathPresentation aes
     */
    private boolean hasAnchor(IAssociationClassPresentation ac, IAssociationPathPresentation aes) {
		// Compares each anchor's path with aes via equals; a node with no anchors yields false.
		// Each entry is cast to AssociationClassAnchorPresentation.
		List anchorPresentations = ac.getAssociationClassAnchorPresentations();
		for (int i = 0; i < anchorPresentations.size(); i++) {
			if (((AssociationClassAnchorPresentation)anchorPresentations.get(i)).
			 	getAssociationPathPresentation().equals(aes)
			 	) {
				return true;
			}
		}
         	return false;
    }

    /*
     * associationClassに関わるPresentaionを作成する。
     */
    private void addAssociationClassPresentations() throws IllegalModelTypeException {
		// Runs when the owner is an association class and focus is its class node, in three
		// phases: make sure each end type has a node, draw paths and anchors between those nodes,
		// then draw the class's own associations.
		List diagPres = diagram.getPresentations();
		IUPresentation pacc;
		IClassifierPresentation pc;
		ILabelPresentation pcc;
		ILabelPresentation pcc2;
		// Holds every on-diagram node of every end type, so one type may contribute several nodes,
		// and the same node twice when two ends share a type.
		List prcc = new ArrayList(0);
		List acEnds = ((UAssociationClass)owner).getConnections();
        //draw all Classifier on diagram
		for (int i = 0; i < acEnds.size(); i++) {
			UClassifier ccType = ((UAssociationEnd)acEnds.get(i)).getType();
			List mccForTypePres = ccType.getPresentations();
			boolean diacc = false;
			int k;
			for ( k = 0; k < mccForTypePres.size(); k++) {
				if (diagPres.contains(mccForTypePres.get(k))) {
					diacc = true;
					prcc.add(mccForTypePres.get(k));
				}
			}
			// An end type with no node on the diagram gets a new one at x = 10 + 200*(i+1), y =
			// 10: end 0 at (210,10), end 1 at (410,10).
			if (!diacc) {
				if (ccType instanceof UAssociationClass) { 
					pc = new AssociationClassPresentation();
					pc.setLocation(new Pnt2d(10+200*(i+1),10));
					registerPresentation(ccType, pc);
					prcc.add(pc);
				 	// A new association-class node at an end gets its own relations through a
				 	// nested presenter.
				 	new RelationPresenter(
									diagram,
									ccType,
									pc).create();
				} else {
                    pc = new ClassifierPresentation();
					pc.setLocation(new Pnt2d(10+200*(i+1),10));
					registerPresentation(ccType, pc);
					pc.resize();
					prcc.add(pc);
				}
			}
		}

        //draw AssociationPaths and AssociationClassAnchors for all pairs of Classifier and 
        //AssociationClass on diagram
		for (int i = 0; i < prcc.size(); i++) {
			pacc = (IUPresentation)prcc.get(i);
			if (pacc instanceof IClassifierPresentation || pacc instanceof ISubsystemPresentation) {
				pcc = (ILabelPresentation)pacc;
				for (int j = i+1; j < prcc.size(); j++) {
					pacc = (IUPresentation)prcc.get(j);
					if (pacc instanceof IClassifierPresentation || pacc instanceof ISubsystemPresentation) {
						pcc2 = (ILabelPresentation)pacc;
						// Two distinct nodes of the same model are not joined; the same node
						// listed twice is. With both ends of type C and one node n for C, prcc is
						// [n, n] and pair (0,1) draws a path from n to itself.
						if (pcc.getModel() != pcc2.getModel() || pcc == pcc2) {
						 	// Reuses an existing path of this association class between the two
						 	// nodes; a new path is drawn only if none exists.
						 	List associationPaths = findAssociationPaths(pcc, pcc2);
						 	if (associationPaths.isEmpty()) {
								// no path between Classifier pcc and Classifier pcc2 exists,
                                // so draw one
								IAssociationPathPresentation ap;
								ap = new AssociationPathPresentation();
								registerPresentation(owner, ap);
								ap.setSourcePresentation(pcc);
								ap.setTargetPresentation(pcc2);
								associationPaths.add(ap);
							}
						 	for (int k = 0; k < associationPaths.size(); k++) {
								// Focus is anchored to each path once; paths already anchored to
								// focus are left alone.
								if(!hasAnchor((IAssociationClassPresentation)focus,(IAssociationPathPresentation)associationPaths.get(k))){
									// there is no anchor, so we draw one
									AssociationClassAnchorPresentation ancc;
									ancc = new AssociationClassAnchorPresentation();
									registerPresentation(owner, ancc);
									ancc.setAssociationPathPresentation((IAssociationPathPresentation)associationPaths.get(k));
									ancc.setAssociationClassPresentation((IAssociationClassPresentation)focus);
								}
							}
						}
					}
				}
			}
		}

        //draw AssociationPaths for every pair of Classififier x and AssociationClass,
        //such that there is an association between x and AssociationClass, and the class 
        //that is the other end of the association and x are both on the diagram.
		List ac = ((UClassifier)owner).getAssociationEnds();
		List processed= new ArrayList();
		for (Iterator it = ac.iterator(); it.hasNext();) {
		    UAssociationEnd theAssocEnd = (UAssociationEnd) it.next();
		    UAssociation assc = theAssocEnd.getAssociation();
		    if (filter != null && !isInFilter(assc)) {
		        continue;
		    }
		    List allEnds = assc.getConnections();
		    UAssociationEnd theOtherEnd = otherEnd(theAssocEnd, allEnds);
		    if(theOtherEnd == null) {
		        continue;
		    }
		    UClassifier theOtherType = theOtherEnd.getType();

		    if (processed.contains(theAssocEnd)) {
		        continue;
		    }

		    if (owner == theOtherType) {
		        processed.add(theOtherEnd);
		    }
		    List otherServPresentations = theOtherType.getPresentations();

		    for (Iterator it2 = otherServPresentations.iterator(); it2.hasNext();) {
		        IUPresentation pe = (IUPresentation) it2.next();
		        if (!(pe instanceof ILabelPresentation)) {
		            continue;
		        }
		        ILabelPresentation other = (ILabelPresentation) pe;

		        if (!diagram.getPresentations().contains(other)) {
		            continue;
		        }

		        if (owner == theOtherType && focus != other) {
		            continue;
		        }

		        // リレーションが重複する場合はスキップ
		        if (hasSharedServer(assc, focus, other)) {
		            continue;
		        }

				// Plain associations get a simple edge; association-class associations get a path
				// plus a class node below.
				if (!(assc instanceof UAssociationClass)) {
					IAssociationPresentation aes = new AssociationPresentation();
					registerPresentation(assc, aes);
					if (theAssocEnd == allEnds.get(0)) {
						aes.setSourcePresentation(focus);
						aes.setTargetPresentation(other);
					} else {
						aes.setSourcePresentation(other);
						aes.setTargetPresentation(focus);
					}
		        } else {
				     IAssociationPathPresentation aes;
					 aes = new AssociationPathPresentation();
					 registerPresentation(assc, aes);
					 if (theAssocEnd == allEnds.get(0)) {
						aes.setSourcePresentation(focus);
					 	aes.setTargetPresentation(other);
					 } else {
						aes.setSourcePresentation(other);
						aes.setTargetPresentation(focus);
				     }

                //also draw AssociationClass
						IAssociationClassPresentation ac2;
						AssociationClassAnchorPresentation ancc;
						ac2 = new AssociationClassPresentation();
						ac2.setWidth(ac2.getMinWidth());
						ac2.setHeight(ac2.getHeight());
						ancc = new AssociationClassAnchorPresentation();
						Pnt2d midPoint = new Pnt2d(
									  (((IClassifierPresentation)focus).getLocation().x + other.getLocation().x)/2.0,
			    	                  (((IClassifierPresentation)focus).getLocation().y + other.getLocation().y)/2.0
								  );

						// Placed 80 units below the midpoint of focus and other, like the node
						// drawn in addAssociationPresentations.
						ac2.setLocation(new Pnt2d(midPoint.x, midPoint.y + 80));

						registerPresentation(assc, ancc);
						registerPresentation(assc, ac2);
						ancc.setSourcePresentation(ac2);
						ancc.setTargetPresentation(aes);
						// The new class node's own relations are drawn by a nested presenter, as
						// elsewhere.
						new RelationPresenter(
										  		diagram,
										  		(UGeneralizableElement) assc,
												(IUPresentation)ac2).create();
		        }
		    }
		}
	}

    /**
     * Returns the on-diagram path of the owner joining the two nodes in either order, matched by
     * identity; it stops at the first match, so the list holds zero or one entry and callers may
     * append to it.
     */
    private List findAssociationPaths(ILabelPresentation ilp, ILabelPresentation ilp2) {
    	List result = new ArrayList(0);
    	List presentations = diagram.getPresentations();
    	IAssociationPathPresentation ap;
    	for (int i = 0; i < presentations.size(); i++) {
    		if (presentations.get(i) instanceof IAssociationPathPresentation) {
    			ap = (IAssociationPathPresentation)presentations.get(i);
    			if((ap.getServer(0) == ilp && ap.getServer(1) == ilp2) ||
    			   (ap.getServer(0) == ilp2 && ap.getServer(1) == ilp)){
    				if (ap.getModel() == owner) {
    					result.add(ap);
    					break;
    				}
    			}
    		}
    	}
    	return result;
    }

    /**
     * True when some existing presentation of model already has both nodes among its servers,
     * which stops a second identical edge when relations are drawn again. With presentation and
     * other being the same node, any presentation of model attached to it counts.
     */
    private boolean hasSharedServer(UModelElement model,
                                    IUPresentation presentation,
                                    IUPresentation other)
    {
        for (Iterator it = model.getPresentations().iterator(); it.hasNext();) {
            IUPresentation relationPresentation = (IUPresentation) it.next();
            List servers = relationPresentation.getServers();
            if (servers.contains(presentation) && servers.contains(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Identity match against each filter entry's model element; only called when filter is not
     * null, and every entry must be a DiagramNodeInfo.
     */
    private boolean isInFilter(UModelElement element) {
        for (Iterator it = filter.iterator(); it.hasNext();) {
            DiagramNodeInfo main = (DiagramNodeInfo) it.next();
            if (main.getModelElement() == element) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first end not identical to one; for a two-end association that is the opposite
     * end, for more ends only the first other one is used, and null when the list has no other
     * end.
     */
    private UAssociationEnd otherEnd(
            UAssociationEnd one, List otherEnds) {
        for (Iterator it = otherEnds.iterator(); it.hasNext();) {
        	UAssociationEnd other = (UAssociationEnd) it.next();
            if (one != other) {
                return other;
            }
        }
        // if not found, return null
        return null;
    }

    /*
     * SupplierDependencyに関わるPresentationを作成する。
     */
    private void addSupplierDependencies() throws IllegalModelTypeException {
        // Owner is the supplier here, so focus becomes the supplier end and nodes of the
        // dependency's first client the client end; later clients are not drawn.
        List dependencies = owner.getSupplierDependencys();
        List diagPres = diagram.getPresentations();
        for (Iterator it = dependencies.iterator(); it.hasNext();) {
            UDependency dependency = (UDependency) it.next();
			SimpleDependency sDependency = (SimpleDependency)
			    SimpleUmlUtil.getSimpleUml(dependency);
			// Any value under the hiddenDependency tag hides the dependency, whatever it holds.
			if(sDependency.getTaggedValue("hiddenDependency") != null){
				//hiddenDependency タグ付きの依存は表示しない
				continue;
			}

            UModelElement theOtherEnd =
                (UModelElement) dependency.getClient().get(0);

            if (filter != null && !isInFilter(dependency)) {
                continue;
            }

            // Skips self-dependencies already drawn by addClientDependencies, which runs earlier
            // through buildPresentations.
            if (visitedDependencies.contains(dependency)) {
                continue;
            }

            if (owner == theOtherEnd) {
                visitedDependencies.add(dependency);
            }

            List otherServPresentations = theOtherEnd.getPresentations();
            for (Iterator it2 = otherServPresentations.iterator(); it2.hasNext();) {
                IUPresentation other = (IUPresentation) it2.next();

				if (other instanceof AssociationClassAnchorPresentation) {
					continue;
				}
				if (other instanceof AssociationPathPresentation) {
					continue;
				}
				// Remaining presentations are cast to LabelPresentation, and hidden ones get no
				// edge.
				if (((LabelPresentation)other).getVisibility() == false){
					continue;
				}
                if (!diagPres.contains(other)) {
                    continue;
                }
                if (owner == theOtherEnd && focus != other) {
                    continue;
                }

                // リレーションが重複する場合はスキップ
                if (hasSharedServer(dependency, focus, other)) {
                    continue;
                }

				// Usages get their own presentation class; all other dependencies use the plain
				// one, both with the same supplier and client roles.
				if (dependency instanceof UUsage) {
					IUsagePresentation dep;
					dep = new UsagePresentation();
					registerPresentation(dependency, dep);
					dep.setSupplierPresentation(focus);
				 	dep.setClientPresentation(other);
				} else {
					IDependencyPresentation dep;
					dep = new DependencyPresentation();
					registerPresentation(dependency, dep);
	                dep.setSupplierPresentation(focus);
		            dep.setClientPresentation(other);
			    }
            }
        }
    }

    /*
     * ClientDependencyに関わるPresentaionを作成する。
     */
    private void addClientDependencies() throws IllegalModelTypeException {
        // Owner is the client here, so focus becomes the client end and nodes of the dependency's
        // first supplier the supplier end; later suppliers are not drawn.
        List dependencies = owner.getClientDependencys();
        List diagPres = diagram.getPresentations();
        for (Iterator it = dependencies.iterator(); it.hasNext();) {
            UDependency dependency = (UDependency)it.next();
			SimpleDependency sDependency = (SimpleDependency)
			    SimpleUmlUtil.getSimpleUml(dependency);
			if(sDependency.getTaggedValue("hiddenDependency") != null){
				//hiddenDependency タグ付きの依存は表示しない
				continue;
			}
            UModelElement theOtherEnd = (UModelElement) dependency.getSupplier().get(0);
            if (filter != null && !isInFilter(dependency)) {
                continue;
            }

            if (visitedDependencies.contains(dependency)) {
                continue;
            }

            // A self-dependency is recorded here first, which makes addSupplierDependencies skip
            // it afterwards.
            if (owner == theOtherEnd) {
                visitedDependencies.add(dependency);
            }

            List otherServPresentations = theOtherEnd.getPresentations();
            for (Iterator it2 = otherServPresentations.iterator(); it2.hasNext();) {
                IUPresentation other = (IUPresentation) it2.next();

				if (other instanceof AssociationClassAnchorPresentation) {
					continue;
				}
				if (other instanceof AssociationPathPresentation) {
					continue;
				}
                if (!diagPres.contains(other)) {
                    continue;
                }
                if (owner == theOtherEnd && focus != other) {
                    continue;
                }

                // リレーションが重複する場合はスキップ
                if (hasSharedServer(dependency, focus, other)) {
                    continue;
                }

				if (dependency instanceof UUsage) {
					IUsagePresentation dep;
					dep = new UsagePresentation();
					registerPresentation(dependency, dep);
					dep.setSupplierPresentation(other);
				 	dep.setClientPresentation(focus);
				} else {
                	IDependencyPresentation dep;
					dep = new DependencyPresentation();
					registerPresentation(dependency, dep);
	                dep.setSupplierPresentation(other);
		            dep.setClientPresentation(focus);
			    }
            }
        }
    }

    /**
     * Must be set before create or buildPresentations to take effect; null turns filtering off.
     */
    public void setFilter(List filter) {
        this.filter = filter;
    }

	/**
	 * ER subtype edges are always routed with a midpoint elbow; other edges get an elbow only when
	 * rectilinear routing is on, and are otherwise left unchanged.
	 */
	private void adjustRelation(IBinaryRelationPresentation pre) {
	    boolean b = AppContext.modeManager.isRectilinearRouting();

	    if(pre instanceof IERSubtypeRelationshipPresentation){
	      RectEdgeGeometry.routeMidpointElbow(pre);
	    }else if(b){
	    	RectEdgeGeometry.routeElbow(pre);
	    }
	}
}
