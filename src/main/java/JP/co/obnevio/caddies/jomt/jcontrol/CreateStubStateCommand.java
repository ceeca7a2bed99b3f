package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IStubStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStubState;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.ResourceManager;
import unnamed.IconLoader;
import unnamed.EntityStoreBase;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * Creates a stub state in a submachine state.
 */
public class CreateStubStateCommand extends BaseCommand {
	
	/**
	 * presentation of the stub state
	 */
	private IStubStatePresentation presentation;

	/**
	 * submachine state that owns the stub state
	 */
	private USubmachineState submachineState = null;

	/**
	 * diagram the stub state is placed on
	 */
	private UDiagram diagram;
	
	private boolean notify = false;

	/**
	 * @param presentation 
	 */
	public void setPresentation(IStubStatePresentation presentation) {
		this.presentation = presentation;
	}

	/**
	 * @param diagram 
	 */
	public void setDiagram(UDiagram diagram) {
		this.diagram = diagram;		
	}

	/**
	 * @param notify 
	 */
	public void setNotify(boolean notify) {
		this.notify = notify;
	}
	
	/**
	 * @param substate the submachine state that owns the stub state
	 */
	public void setSubmachineState(USubmachineState substate) {
		submachineState = substate;
	}

	/*
	 * If no submachine state is set, the one at the presentation's location is used.
	 */
	public void execute() {
		Project project = AppContext.recentHistory.getCurrentProject();
		EntityStore em = project.doc;

		try{
		if (presentation == null) {
			return;
		}
		if (em == null) {
			return;
		}
		if(diagram == null) return;		

		// Only a USubmachineState at the presentation's location is taken. Otherwise
		// submachineState stays null and is passed as null to createStubState. The resolved state
		// is kept in the field.
		if ( submachineState == null){
			// The diagram must be a UStateChartDiagram here; any other type throws and reaches the
			// outer catch.
			UCompositeState container = EntityStoreBase.findCompositeState( (UStateChartDiagram) diagram, 
					presentation.getLocation() );
			if ( container instanceof USubmachineState ) {
				submachineState = (USubmachineState) container;
			}
		}
		try {
			em.startTransaction();
			
			SimpleStateChartDiagram sDia = new SimpleStateChartDiagram(em, diagram);
			SimpleStubState sStubState = new SimpleStubState(em);
			
			UStubState stubState = sStubState.createStubState(submachineState);
			
			// Post-incremented: a counter of 4 gives label + "4" and leaves 5.
			String sName =   ResourceManager.getInstance().getString("uml.stub_state.label")
								+ project.stubStateNum++;
			sStubState.setName(sName);

			// The presentation is added to the store before it is linked to the stub state.
			em.addEntity(presentation);
			
			sDia.addPresentation(presentation,stubState); 
			
			stubState.ensureWellFormed();
			// Resizes the containing presentation to fit the new stub state.
			presentation.resizeContainer();
			IconLoader.applyJudeTagProfiles(stubState);
			em.commitTransaction();
			// The creation mode is left only after a successful commit, unless it is kept.
			AppContext.modeManager.update(notify);
		}
		catch (UMLSemanticsException e) {
			// Semantics errors are shown to the user as messages. The other two types are reported
			// as exceptions, and all three roll back.
			MessageView.showError("uml", e.getMessage());
			// rollback
			em.rollbackTransaction();
			return;
		}
		catch (BadTransactionException e) {
			MessageView.reportException(e);
			// rollback
			em.rollbackTransaction();
		}
		catch (IllegalModelTypeException e) {
			MessageView.reportException(e);
			// rollback
			em.rollbackTransaction();
		}
		}
		catch (Exception ex) {
			MessageView.reportException(ex);
		}
	}
}
