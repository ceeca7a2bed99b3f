/*
 * Switches diagram presentations between the notation modes 0, 1 and 2, plus 3 for one interface
 * icon form. setParameter chooses the mode and flags. execute takes the explicit array or the
 * active editor's selection and drops interface partners via extractPartners. It then finds the
 * model element whose stereotype decides each icon, asks isIconValid whether the mode is allowed,
 * and passes the presentation to a type-specific apply method. The apply methods set the notation
 * and keep the shape centered through the shift and width helpers; for interfaces they also create
 * or delete partner presentations and re-point relations. iconMode, selectCustomedIcon and
 * presentations are instance state that all these steps share.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;
import unnamed.StereotypeUtils;
import unnamed.SwimlaneUtils;

/**
 * Command that switches presentations between normal and icon notation.
 */
public class ModIconCommand extends BaseCommand {

    //////////////////////////////////////////////////////////////////
    /// fields.
    //////////////////////////////////////////////////////////////////

    private boolean selectCustomedIcon = false;

    /**
     * When true, execute sets iconMode from each presentation's current notation: 1 gives 0 and 0
     * gives 1, while other notation types leave iconMode as it was.
     */
    private boolean alwaysChange = false;

    // 0: normal, 1: icon, 2: customized icon
    private int iconMode = 0;

    //================================================================
    /**
     * Presentations to update.
     * When null, the current selection is used.
     */
    //================================================================
    private IUPresentation[] presentations;

    //================================================================
    /**
     * Presentation classes, loaded lazily by name.
     */
    //================================================================
    public static Class classifierPresentationClass = null;

    /**
     * Like classifierPresentationClass, each of these static fields stays null until isIconValid
     * or isSupportedPresentation first needs it and then caches the loaded Class for every
     * instance.
     */
    public static Class associationClassPresentationClass = null;

    public static Class objectClassPresentationClass = null;

    public static Class objectPresentationClass = null;

    public static Class classifierRolePresentationClass = null;

    public static Class actionStatePresentationClass = null;

    public static Class objectFlowStatePresentationClass = null;

    public static Class useCasePresentationClass = null;

    public static Class artifactPresentationClass = null;

    public static Class componentPresentationClass = null;

    public static Class nodePresentationClass = null;

    /**
     * Sets the presentations to update.
     * @param presentations
     */
    public void setPresentations(IUPresentation[] presentations) {
        // The array is used as given, and extractPartners writes null into its partner slots
        // during execute, so the caller's array is changed.
        this.presentations = presentations;
    }


    //////////////////////////////////////////////////////////////////
    /// methods.
    //////////////////////////////////////////////////////////////////

    //================================================================
    /**
     * Sets the notation mode from an option string.
     */
    //================================================================
    public void setParameter(String val) {
        // toggle between normal and icon

        if (val != null && val.equalsIgnoreCase("alwaysChange")) {
            // Each call resets this flag, so only the value "alwaysChange" turns it on; a null
            // value clears both flags and leaves iconMode unchanged.
            alwaysChange = true;
        } else {
            alwaysChange = false;
        }


        // true/false selects icon/normal
        if (val != null && val.equalsIgnoreCase("true")) {
            // The checks are separate ifs, so a value that matches no word, for example
            // "alwaysChange" or "foo", keeps the previous iconMode.
            iconMode = 1;
        } else if (val != null && val.equalsIgnoreCase("false")) {
            iconMode = 0;
        }

        // normal/icon/customedIcon
        if (val != null && val.equalsIgnoreCase("normal")) {
            iconMode = 0;
        } else if (val != null && val.equalsIgnoreCase("icon")) {
            iconMode = 1;
        } else if (val != null && val.equalsIgnoreCase("customedIcon")) {
            iconMode = 2;
		}

        // This value forces mode 2 and also makes the apply methods rewrite the notation even when
        // it is already 2.
        if (val != null && val.equalsIgnoreCase("selectCustomedIcon")) {
            selectCustomedIcon = true;
            iconMode = 2;
		} else {
        	selectCustomedIcon = false;
		}

    }

    //================================================================
    /**
     * Changes the notation of the presentations.
     */
    //================================================================
    public void execute(){
    	try{
	        // doc and v are looked up on every call; v is only read when no presentations were
	        // set.
	        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
	        DiagramEditorView v = AppContext.sessionManager.getActiveDiagramEditor();

	        // With no explicit array, the active editor's selection is used, and the built array
	        // is stored in the field, so a later execute on this instance reuses it.
	        if(presentations == null){

	            // collect the presentations of the current selection
	            List presentations0 = new ArrayList();
	            Object[] objects = v.getSelectedObjects();

	            for(int i = 0; i < objects.length; i++){
	                // Only selected PresentationRef objects carry a presentation; any other
	                // selected object is ignored.
	                if(objects[i] instanceof PresentationRef){
	                    presentations0.add(((PresentationRef)objects[i]).getPresentation());
	                }
	            }

	            presentations = (IUPresentation[])presentations0.toArray(new IUPresentation[0]);
	        }

	        if(presentations == null) return;
	        if(presentations.length == 0) return;

	        // This must run before the loop: it nulls partner slots in presentations, and the
	        // returned list lets the loop skip those partners.
	        List partner = extractPartners();

	        try{
	    		// useTransaction comes from BaseCommand; when it is false, this command does not
	    		// start, commit or roll back a transaction, so the caller's transaction holds the
	    		// changes.
	    		if( useTransaction ){
	                doc.startTransaction();
	    		}
	            for(int i = 0; i < presentations.length; i++){
	                IUPresentation presentation = presentations[i];

	                if(partner.contains(presentation)) continue;

	                if(presentation == null) continue;
	                // Classifier presentations whose class type is 1 are not switched into mode 1.
	                if(presentation instanceof IClassifierPresentation
	                && ((IClassifierPresentation)presentation).getClassType() == 1
	                && iconMode == 1) continue;

					// model element whose stereotype decides the icon
	                UModelElement mem = null;
	                // Classifiers and action states use their own model; objects and classifier
	                // roles use the base of the classifier role; object flow states use the type
	                // of their classifier-in-state type. Object classes use their base class, and
	                // without one mem stays null and the stereotype check below skips them. Every
	                // other presentation type is skipped.
	                if(presentation instanceof IClassifierPresentation
	                || presentation instanceof IActionStatePresentation ) {
	                    mem = presentation.getModel();
	                } else if( presentation instanceof IObjectPresentation
						|| presentation instanceof IClassifierRolePresentation ) {
						mem = ( (UClassifierRole) presentation.getModel() ).getBase();
	                } else if( presentation instanceof IObjectFlowStatePresentation ) {
						mem = ( (UClassifierInState) ( (UObjectFlowState) presentation.getModel() ).getType() ).getType();
	                } else if( presentation instanceof IObjectClassPresentation ) {
						if(((IObjectClassPresentation)presentation).getBaseClass() != null)
							mem = ((IObjectClassPresentation)presentation).getBaseClass();
					} else {
						continue;
					}

	                if (alwaysChange) {
	                    // The cast assumes every presentation reaching this point is an
	                    // IJomtPresentation, and the new iconMode carries over to later
	                    // presentations that have notation 2 or 3.
	                    int  re = ((IJomtPresentation)presentation).getNotationType();
	                    if (re == 1) {
	                        iconMode = 0;
	                    } else if (re == 0) {
	                        iconMode = 1;
	                    }
	                }
	                // These preferences let objects based on use cases or subsystems skip the
	                // stereotype check, since such a base element need not carry an icon
	                // stereotype.
	                boolean useCaseMode = AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.allow_usecase_base_class");
	                boolean subsystemMode = AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.allow_subsystem_base_class");
	                if (mem instanceof UUseCase && useCaseMode && presentation instanceof IObjectPresentation) {
	                    // objects based on a use case are always updated
	                } else if (mem instanceof USubsystem && subsystemMode && presentation instanceof IObjectPresentation) {
	                    // objects based on a subsystem have no customized icon
	                    if (iconMode == 2) {
	                        // Subsystem-based objects therefore take only modes 0 and 1.
	                        continue;
	                       }
	                } else {
		                // All other presentations need a stereotype on mem, and isIconValid must
		                // accept its name for the current mode.
		                UStereotype st = null;
		                if( mem != null ) {
		                    st = mem.getStereotype();
		                }
		                if(st == null){
		                	// no stereotype, nothing to update
		                	continue;
		                }

		                String val = st.getNameString();
		                if( ! isIconValid( (IJomtPresentation)presentation, val, iconMode ) ){
		                	// the stereotype has no icon for this mode
		                	continue;
		                }
	                }

	                // The else-if chain sends each presentation to at most one apply method, and
	                // classifiers are tested first.
	                if(presentation instanceof IClassifierPresentation) {
		                // Example: with iconMode 1 and interface type 1, the classifier gets
		                // notation 3, and iconMode is back to 1 before the next presentation.
		                int savedMode = iconMode;
		                if(iconMode == 1 &&
		                	((IClassifierPresentation)presentation).getInterfaceType() == 1) {
		                	// Mode 3 is the icon form of an interface whose interface type is 1;
		                	// it applies to this presentation only.
		                	iconMode = 3;
		                 }
		                applyClassifierNotation((IClassifierPresentation)presentation);
		                iconMode = savedMode;
		            } else if( presentation instanceof IObjectPresentation) {
		            	applyObjectNotation( (IObjectPresentation) presentation );
		            } else if( presentation instanceof IObjectClassPresentation ) {
		            	applyObjectClassNotation( (IObjectClassPresentation) presentation );
		            } else if( presentation instanceof IActionStatePresentation ) {
		            	applyActionStateNotation( (IActionStatePresentation) presentation );
		            } else if( presentation instanceof IObjectFlowStatePresentation ) {
		            	applyObjectFlowNotation( (IObjectFlowStatePresentation) presentation );

		            }

	            }
	           // The commit comes after the loop, so all presentations change in one transaction
	           // when this command owns it.
	           if( useTransaction ){
	               doc.commitTransaction();
	            }
	        }catch(BadTransactionException ex){
	            MessageView.reportException(ex);
	            if( useTransaction ){
	        	doc.rollbackTransaction();
	            }
	            return;
	        }catch(RuntimeException ex){
	            // RuntimeExceptions from the loop, such as a ClassCastException from the model
	            // casts above, also roll back when this command owns the transaction.
	            MessageView.reportException(ex);
	            if( useTransaction ){
	        	doc.rollbackTransaction();
	            }
	            return;
	        }
    	}catch(Exception ee){
	        // This is reached by failures before the inner try, such as reading the selection with
	        // no active editor; no rollback is needed because no transaction was started.
	        MessageView.reportException(ee);
	        return;
    	}

    }

    //================================================================
	/**
	 * Removes the partners of interface presentations from the target list.
	 *@return List the removed partner presentations
	 */
	private List extractPartners(){
		// For each interface classifier with interface type 0, every other selected interface
		// classifier that is in its partner list is removed from the array so that only the main
		// presentation is processed.
		List extracted = new ArrayList();
		// The outer loop picks the main interfaces: entries whose model is an interface classifier
		// and, for classifier presentations, whose interface type is 0.
		for( int i=0; i<presentations.length; i++ ){
			if( presentations[i] == null ) continue;
			// only interfaces have partners
			if( !StereotypeUtils.isInterfaceClassifier(presentations[i].getModel())) continue;
			if( presentations[i] instanceof IClassifierPresentation &&
			StereotypeUtils.isInterfaceClassifier(presentations[i].getModel()) &&
			( (IClassifierPresentation)presentations[i] ).getInterfaceType() != 0) continue;

			// The inner loop removes each classifier presentation found in that main's partner
			// list; extracted holds each one once, even when two mains list the same partner.
			for( int j=0; j<presentations.length; j++ ){
				if( presentations[j] == null ) continue;
				if( presentations[j] instanceof IClassifierPresentation ){
					if( StereotypeUtils.isInterfaceClassifier(presentations[j].getModel()) &&
					presentations[i] instanceof IClassifierPresentation &&
					((IClassifierPresentation)presentations[i]).getPartner().contains(presentations[j]) ){
						if( !extracted.contains( presentations[j] ) ){
							extracted.add( presentations[j] );
						}
						// A nulled slot is skipped by execute's null check, and a later outer pass
						// does not treat it as a main.
						presentations[j] = null;
					}
				}
			}
		}
		return extracted;
	}

    //================================================================
    /**
     * Applies the notation mode to a classifier presentation.
     */
    //================================================================
    private void applyClassifierNotation(IClassifierPresentation cp){
        // The old notation is read before setNotationType so that applyClassifierSize can size
        // from the previous form; for example, 1 to 1 without selectCustomedIcon changes nothing.
        int oldNotation = cp.getNotationType();
		if( oldNotation != iconMode || selectCustomedIcon ) {
			cp.setNotationType(iconMode);
			applyClassifierSize(cp, oldNotation);
        }
    }

    /**
     * Checks whether the presentation can be shown in the given mode.
     * @param presentation presentation to check.
     * @param val stereotype name.
     * @param newMode notation mode.
     * @return true if the mode can be applied
     */
    private boolean isIconValid( IJomtPresentation presentation, String val, int newMode ){
    	// Mode 0 always passes. Mode 1 depends on the stereotype name and the exact presentation
    	// class, and mode 2 on the profile. Any other mode, such as 3, returns false.
    	if( newMode == 0 )
    		return true;
    	else if( newMode == 1 ){
	        if( val == null ) return false;
	        // getClass().equals matches the exact class only, so a subclass of one of these
	        // presentation classes fails the test; each Class is loaded on first use and cached in
	        // its static field.
	        if( ( presentation.getClass().equals(classifierPresentationClass == null?
	        (classifierPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation")):classifierPresentationClass))
	          || ( presentation.getClass().equals(associationClassPresentationClass == null?
	        (associationClassPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation")):associationClassPresentationClass))){
	            if(StereotypeUtils.isClassifierIconStereotype(val))  return true;
	        }
	        // Object-like presentations (object class, object, classifier role) share the object
	        // icon stereotypes.
	        if( ( presentation.getClass().equals(objectClassPresentationClass == null?
	        (objectClassPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ObjectClassPresentation")):objectClassPresentationClass))
	          || ( presentation.getClass().equals(objectPresentationClass == null?
	        (objectPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation")):objectPresentationClass))
			  || ( presentation.getClass().equals(ModIconCommand.classifierRolePresentationClass == null?
            (ModIconCommand.classifierRolePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation")):ModIconCommand.classifierRolePresentationClass))){
	            if( StereotypeUtils.isObjectIconStereotype(val)) return true;
			}
			// Action states and object flow states each have their own stereotype test, again by
			// exact class.
			if( presentation.getClass().equals(actionStatePresentationClass == null?
	        (actionStatePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation")):actionStatePresentationClass)){
	            if( StereotypeUtils.isActionStateIconStereotype(val)) return true;
			}
			if( presentation.getClass().equals(objectFlowStatePresentationClass == null?
	        (objectFlowStatePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ObjectFlowStatePresentation")):objectFlowStatePresentationClass)){
	            if( StereotypeUtils.isObjectFlowStateIconStereotype(val)) return true;
			}
    	}else if( isSupportedPresentation( presentation ) && newMode == 2 ){
			// The profile definition is looked up by the presentation's icon ID; with no
			// definition, or one that rejects this model, diagram and stereotype, the method falls
			// through to false.
			StereotypeDefinition stereotypeDefinition =UMLProfileManager.instance().getStereotypeDefinition( presentation.getIconID() );
	        // the profile defines a valid icon for this presentation
	        if ( stereotypeDefinition != null  && stereotypeDefinition.isValidIcon( presentation.getModel(), presentation.getDiagram(), presentation.getStereotype() ) ) {
	        	return true;
	        }
    	}
        return false;
    }

    /**
     * Lists the exact classes that may take a customized icon (mode 2); the first call can trigger
     * several loadClass calls, and loadClass throws NoClassDefFoundError for a class it cannot
     * find.
     */
    private boolean isSupportedPresentation( IJomtPresentation presentation ){
    	boolean isSupported = false;
        // presentation classes that support customized icons
    	if( (presentation.getClass().equals(classifierPresentationClass == null?
    	        (classifierPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation")):classifierPresentationClass))
    			|| (presentation.getClass().equals(useCasePresentationClass == null?
    	        (useCasePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation")):useCasePresentationClass))
    			|| (presentation.getClass().equals(associationClassPresentationClass == null?
    	        (associationClassPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation")):associationClassPresentationClass))
    			|| (presentation.getClass().equals(artifactPresentationClass == null?
    	        (artifactPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ArtifactPresentation")):artifactPresentationClass))
    			|| (presentation.getClass().equals(componentPresentationClass == null?
    	        (componentPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation")):componentPresentationClass))
    			|| (presentation.getClass().equals(nodePresentationClass == null?
    	        (nodePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.NodePresentation")):nodePresentationClass))
    			|| (presentation.getClass().equals(objectClassPresentationClass == null?
                (objectClassPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ObjectClassPresentation")):objectClassPresentationClass))
				|| (presentation.getClass().equals(objectPresentationClass == null?
                (objectPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation")):objectPresentationClass))
				|| (presentation.getClass().equals(classifierRolePresentationClass == null?
				(classifierRolePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation")):classifierRolePresentationClass))
				|| (presentation.getClass().equals(actionStatePresentationClass == null?
				(actionStatePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation")):actionStatePresentationClass))
				|| (presentation.getClass().equals(objectFlowStatePresentationClass == null?
				(objectFlowStatePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ObjectFlowStatePresentation")):objectFlowStatePresentationClass))
				){
        	// A presentation of any class not listed leaves isSupported false, so isIconValid
        	// rejects mode 2 for it.
        	isSupported = true;
        }
        return isSupported;
    }

    //================================================================
    /**
     * Moves and resizes a classifier after its notation changed.
     */
    //================================================================
    private void applyClassifierSize(IClassifierPresentation presentation, int beforeNotationType){
        // components and nodes keep their location
        if( !(presentation instanceof IComponentPresentation)
        && !(presentation instanceof INodePresentation)){
            // The shift runs before setAutoResize and resize below, so the widths it reads are
            // taken before this method resizes. Notation 0 uses the left shift; 1, 2 and 3 use the
            // right shift.
            if(presentation.getNotationType() == 0) {
                shiftClassifierLeft(presentation, beforeNotationType);
            } else {
                shiftClassifierRight(presentation, beforeNotationType);
            }
        }
        // interfaces also update their partners and relations
        if(StereotypeUtils.isInterfaceClassifier(presentation.getModel())) {
	        // Partner and relation changes come before the end point update, so end points are
	        // computed against the partners that remain.
	        applyClassifierRelations(presentation);
			presentation.changeEndPointForIF();
	    }
        // Auto-resize, resize and the partner update run last for every classifier, after location
        // and relations are settled.
        presentation.setAutoResize(true);
        presentation.resize();
        presentation.updatePartner();
    }

    /**
     * Updates the partners and relations of an interface presentation.
     *@param presentation
     */
    private void applyClassifierRelations(IClassifierPresentation presentation) {
        // Notation 1 and notation 3 are the icon forms that use partner presentations; the other
        // notations redirect relations back and delete partners.
        if( presentation.getNotationType() == 1
        || presentation.getNotationType() == 3 ){
            // When no partner is needed, the notation is chosen from the relations: a usage gives
            // 3, otherwise a realization gives 1, and with neither the notation is kept.
            if( presentation.needCreatePartner() ){
                createPartner( presentation );
                presentation.dispatchRelationsForInterface();
            }else{
                if( presentation.containsUsage() ){
                    presentation.setNotationType( 3 );
                }else if( presentation.containsRealization() ){
                    presentation.setNotationType( 1 );
                }
            }
        }else{
            // redirect clients.
            redirectClientRelations( presentation );

            // delete partner
                deletePartners( presentation, presentation.getPartner() );
        }
    }

    //================================================================
    /**
     * Removes the partners from the presentation and deletes them from the diagram.
     */
    //================================================================
    private void deletePartners( IClassifierPresentation presentation, List presentations){
        // remove partner in presentation.
        presentation.removeAllPartner();
        // The delete command runs with its transaction use turned off, so the deletion happens
        // inside whatever transaction execute is using.
        DeleteFromDgmCommand deleteCmd = new DeleteFromDgmCommand();
        deleteCmd.setUseTransaction(false);
		// The array's runtime type is UPresentation[], so every partner in the list must be a
		// UPresentation, or toArray throws ArrayStoreException.
		deleteCmd.setPresentations((IUPresentation[])presentations.toArray(new UPresentation[presentations.size()]));
        executeCommand(deleteCmd);
    }

    /**
     * Reconnects the relations of the partners to the presentation.
     */
    private void redirectClientRelations( IClassifierPresentation presentation ){
        // This runs before deletePartners, so the relations no longer end on a partner when the
        // partners are removed.
        List partners = presentation.getPartner();
        for(Iterator iteratorIF = partners.iterator(); iteratorIF.hasNext();){
            IClassifierPresentation partner = (IClassifierPresentation)iteratorIF.next();
        	// The loop walks an array copy of the clients rather than the collection itself while
        	// relations are re-pointed.
        	Object[] pres = partner.getClients().toArray();
            for(int j = 0; j < pres.length; j++){
            	IUPresentation pre = (IUPresentation)pres[j];
                // Only binary relations are re-pointed; other client presentations are left as
                // they are.
                if( pre instanceof IBinaryRelationPresentation ){
                    if( pre instanceof IDependencyPresentation ){
                        // hidden dependencies stay where they are
                        if( SimpleDependency.isHideDependency((UDependency)pre.getModel()) ) continue;
                    }
                    // link dependency to main.
                    if( ( (IBinaryRelationPresentation)pre ).getTargetPresentation() == partner ){
                        ( (IBinaryRelationPresentation)pre ).setTargetPresentation( presentation );
                    }else{
                        ( (IBinaryRelationPresentation)pre ).setSourcePresentation( presentation );
                    }
                }
            }
        }
    }

    private IClassifierPresentation createPartner(IClassifierPresentation presentation){

    	// The partner is created on the active editor's diagram, so an active editor must exist.
    	UDiagram dia = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
        CreatePartnerCommand cmd = new CreatePartnerCommand();
        cmd.setDiagram( dia );
        cmd.setClassifierPresentation( presentation );
        // The partner is tied to the first usage, or to the first dependency when there is no
        // usage; a null relation is passed on if neither exists.
        IDependencyPresentation depPre = presentation.getFirstUsage();
        if (depPre==null) {
			depPre = presentation.getFirstDependency();
		}
        cmd.setRelation( depPre );
        executeCommand( cmd );
        // Returns the first partner the command reports; an empty list makes get(0) throw.
        return (IClassifierPresentation)cmd.getPartners().get( 0 );
    }

    //================================================================
    /**
     * Moves the classifier so that its center stays in place (normal notation).
     */
    //================================================================
    private void shiftClassifierLeft(IClassifierPresentation presentation, int beforeNotationType){
    	// Example: an actor at x 80 going back to notation 0 with default width 100 moves to 80 -
    	// 50 + 40/2 = 50, which undoes the right shift.
    	double oldWidth = presentation.getDefaultWidth();
    	Pnt2d loc = presentation.getLocation();
        presentation.setLocation(
            new Pnt2d(loc.x - oldWidth / 2 + classifierWidth(presentation,beforeNotationType) / 2, loc.y));
    }

    //================================================================
    /**
     * Moves the classifier so that its center stays in place (icon notation).
     */
    //================================================================
    private void shiftClassifierRight(IClassifierPresentation presentation, int beforeNotationType){
    	// Example: a normal actor at x 50 with width 100 switched to 1 moves to 50 + 50 - 40/2 =
    	// 80, so its center stays at 100.
    	double oldWidth = presentation.getWidth();
    	Pnt2d loc = presentation.getLocation();
        presentation.setLocation(
            new Pnt2d(loc.x + oldWidth / 2 - classifierWidth(presentation,beforeNotationType) / 2, loc.y));
    }

    //================================================================
    /**
     * Resizes an object class presentation.
     *@param presentation
     *@param oldNotation previous notation
     */
    private void resizeObjectClass(IObjectClassPresentation presentation, int oldNotation){
        // Object classes are only resized and keep their location.
        presentation.setAutoResize(true);
        presentation.resize();
    }

    //================================================================
    /**
     * Applies the notation mode to an object flow state.
     *@param presentation
     */
    private void applyObjectFlowNotation(IObjectFlowStatePresentation presentation) {
        // Object flow states are resized as labels after the change, with no shift of location.
        int oldNotation = presentation.getNotationType();
        if (oldNotation != iconMode || selectCustomedIcon) {
            presentation.setNotationType(iconMode);
            resizeLabel(presentation, oldNotation);
        }
    }

    //================================================================
    /**
     * Applies the notation mode to an object.
     *@param presentation
     */
    private void applyObjectNotation(IObjectPresentation presentation) {
        // Objects follow the same rule: the notation changes only when it differs or a custom icon
        // is re-selected, and then the label is resized.
        int oldNotation = presentation.getNotationType();
        if (oldNotation != iconMode || selectCustomedIcon) {
            presentation.setNotationType(iconMode);
            resizeLabel(presentation, oldNotation);
        }
    }
    //================================================================
    /**
     * Applies the notation mode to an object class.
     */
    //================================================================
    private void applyObjectClassNotation(IObjectClassPresentation presentation) {
        // The notation is rewritten only when it differs from iconMode or when selectCustomedIcon
        // is set.
        int oldNotation = presentation.getNotationType();
        if (oldNotation != iconMode || selectCustomedIcon) {
            presentation.setNotationType(iconMode);
            resizeObjectClass(presentation, oldNotation);
        }
    }

    //================================================================
    /**
     * Applies the notation mode to an action state.
     *@param presentation
     */
    private void applyActionStateNotation(IActionStatePresentation presentation) {
        // oldNotation is captured before setNotationType so that resizeActionState can size from
        // the previous form.
        int oldNotation = presentation.getNotationType();
        if (oldNotation != iconMode || selectCustomedIcon) {
            presentation.setNotationType(iconMode);
            resizeActionState(presentation, oldNotation);
        }
    }

    //================================================================
    /**
     * Moves and resizes an action state after its notation changed.
     *@param presentation action state
     *@param beforeNotationType previous notation
     */
    private void resizeActionState(IActionStatePresentation presentation, int beforeNotationType) {
        // As with classifiers, the shift runs before the resize; notation 0 shifts left and every
        // other notation shifts right.
        if (presentation.getNotationType() == 0) {
            shiftActionStateLeft(presentation, beforeNotationType);
        } else {
            shiftActionStateRight(presentation, beforeNotationType);
        }
        presentation.setAutoResize(true);
        presentation.resize();
    }

    //================================================================
    /**
     * Moves the action state so that its center stays in place (normal notation).
     *@param presentation action state
     *@param beforeNotationType previous notation
     */
    private void shiftActionStateLeft(IActionStatePresentation presentation, int beforeNotationType) {
        // Uses the same centering arithmetic as shiftClassifierLeft, with actionStateWidth as the
        // previous width.
        double oldWidth = presentation.getDefaultWidth();
        Pnt2d loc = presentation.getLocation();
        presentation.setLocation(
            new Pnt2d(loc.x - oldWidth / 2 + actionStateWidth(presentation,beforeNotationType) / 2, loc.y));
    }

    //================================================================
    /**
     * Moves the action state so that its center stays in place (icon notation),
     * without leaving its swimlane on the left.
     *@param presentation action state
     *@param beforeNotationType previous notation
     */
    private void shiftActionStateRight(IActionStatePresentation presentation, int beforeNotationType) {
    	double oldWidth = presentation.getWidth();
    	Pnt2d loc = presentation.getLocation();
        // The vertical partition holding this action state, if any, limits how far left the state
        // may move.
        UPartition partition = SwimlaneUtils.verticalPartitionContaining((UActivityDiagram)presentation.getDiagram(), presentation.getModel());
		double odLocX = loc.x + oldWidth / 2 - actionStateWidth(presentation,beforeNotationType) / 2;
		if( partition != null ){
    		// Example: a computed x of 30 inside a swimlane whose first presentation is at x 40
    		// becomes 40.
    		odLocX = Math.max(odLocX, ((ISwimlanePresentation)partition.getPresentations().get(0)).getLocation().x);
		}
        presentation.setLocation(
            new Pnt2d(odLocX, loc.y));
    }

    //================================================================
    /**
     * Width of the action state used to keep its center in place.
     * @param presentation
     * @param beforeNotationType
     * @return
     */
    private double actionStateWidth(IActionStatePresentation presentation, int beforeNotationType) {
    	// The chosen width depends on the modes: when the new notation is 2, the default width is
    	// used; when going from 2 to 0 or from 1, the current width is used; otherwise the default
    	// width is used.
    	double oldWidth = 0.0;
        if( presentation.getNotationType() == 2 ) {
            oldWidth = presentation.getDefaultWidth();
        } else if( beforeNotationType == 2
        		&& presentation.getNotationType() == 0 ) {
            oldWidth = presentation.getWidth();
        } else if( beforeNotationType == 1) {
            oldWidth = presentation.getWidth();

        } else {
            oldWidth = presentation.getDefaultWidth();
        }
        return oldWidth;
	}

    //================================================================
    /**
     * Width of the classifier used to keep its center in place.
     */
    //================================================================
    private double classifierWidth(IClassifierPresentation presentation,int beforeNotationType){
    	double oldWidth = 0.0;
        // The first two branches follow actionStateWidth; otherwise the width comes from the
        // stereotype name, for example 60 for boundary.
        if( presentation.getNotationType() == 2 ) {
            oldWidth = presentation.getDefaultWidth();
        } else if( beforeNotationType == 2
        		&& presentation.getNotationType() == 0 ) {
            oldWidth = presentation.getWidth();
        } else {
    		// With this preference on, a domain stereotype gets width 0.0, the same as an unknown
    		// stereotype.
    		boolean usePackageIconDomanBaseClass = AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.use_package_icon_domain_base_class");
            String val = presentation.getStereotype();
            if("interface".equals(val)) {
                oldWidth = 20.0;
            } else if("actor".equals(val)) {
                oldWidth = 40.0;
        	} else if("control".equals(val)) {
                oldWidth = 40.0;
        	} else if("boundary".equals(val)) {
                oldWidth = 60.0;
            } else if("domain".equals(val) && usePackageIconDomanBaseClass) {
                // nothing. shown as a package icon
            } else if("entity".equals(val)) {
                oldWidth = 40.0;
            } else {
                oldWidth = 0.0;
            }
        }
        return oldWidth;
    }

    //================================================================
    /**
     * Resizes a label presentation.
     */
    //================================================================
    private void resizeLabel(ILabelPresentation label, int oldNotation){
		// oldNotation is not read here; the label only resizes itself.
		label.setAutoResize(true);
        label.resize();
    }

    //////////////////////////////////////////////////////////////////
    ///  utilities.
    //////////////////////////////////////////////////////////////////

	/**
	 * Loads a class by name.
	 * @param className fully qualified class name.
	 * @return the class.
	 */
	public static Class loadClass(String className){
		try{
			// Class.forName loads the class by name with this class's loader and initializes it on
			// first load.
			return Class.forName(className);
		}catch(ClassNotFoundException ex){
			// The checked exception becomes an Error, so callers such as isIconValid need no try
			// block, but a missing class ends the whole execute.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
