package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSimpleState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.ResourceManager;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * Creates a simple state on a statechart diagram.
 */
public class CreateSimpleStateCommand extends BaseCommand {

	/**
	 * presentation of the new state
	 */
	private IUPresentation presentation;
	
	/**
	 * diagram the state is placed on
	 */
	private UDiagram diagram;


	/**
	 * containing composite state
	 */
	private UCompositeState container = null;
	
	/**
	 * name of the new state, or null for a generated one
	 */
	private String stateName = null;

	private boolean notify = false;
	
	public CreateSimpleStateCommand() {
	}

	public void setPresentation(IUPresentation presentation) {
		this.presentation = presentation;
	}
	/**
	 *@param strStateName  name of the new state
	 */
	public void setStateName(String strStateName) {
		this.stateName = strStateName;
	}

	public void setContainer(UCompositeState container) {
		this.container = container;
	}

	public void setDiagram(UDiagram diagram) {
		this.diagram = diagram;		
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}
	
	/**
	 * Returns without change when the presentation, the store or the diagram is missing.
	 */
	public void execute() {
		Project project = AppContext.recentHistory.getCurrentProject();
		EntityStore em = project.doc;
		boolean inTransaction = false;
		try {
		if (presentation == null) {
			return;
		}
		if (em == null) {
			return;
		}
		
		if(diagram == null) return;
		
		try {
			em.startTransaction();
			inTransaction = true;
			
			SimpleStateChartDiagram sDia = new SimpleStateChartDiagram(em, diagram);
			SimpleSimpleState sState = new SimpleSimpleState(em);
	        
			// The state and the composite state holding it point to each other.
			USimpleState state = sState.createSimpleState(container);
			// Naming, placement and commit happen only for statechart diagrams.
			if(diagram instanceof UStateChartDiagram){
			String sName = "";
			// An explicit name takes precedence. The counter is consumed only when a name is
			// generated.
			if(this.stateName!=null){
				sName = this.stateName;
			}else{
				sName = ResourceManager.getInstance().getString("uml.simple_state.label")
					+ project.simpleStateNum++;
			}	
			sState.setName(sName);
			
			// The presentation is added to the store before it is linked to the state.
			em.addEntity(presentation);
			
			sDia.addPresentation(presentation,state); 

			// The presentation must be an IRectPresentation. Any other type throws here and
			// reaches the outer catch.
			IRectPresentation rectPresentation = (IRectPresentation) presentation;			
			rectPresentation.setBodyColorWithDefault();
			
			// The composite state that holds the state grows around it, as it does for a pseudo
			// state.
			rectPresentation.resizeContainer();

			state.ensureWellFormed();

			em.commitTransaction();
			inTransaction = false;
			// The creation mode is left only after a successful commit, unless it is kept.
			AppContext.modeManager.update(notify);
			}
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
			return;
		}
		catch (IllegalModelTypeException e) {
			MessageView.reportException(e);
			// rollback
			em.rollbackTransaction();
			return;
		}
		
		}
		catch (Exception ex) {
			MessageView.reportException(ex);
			if (inTransaction) {
				em.rollbackTransaction();
			}
		}
	
	}

}
