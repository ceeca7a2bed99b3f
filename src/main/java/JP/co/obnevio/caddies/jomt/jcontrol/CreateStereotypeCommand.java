package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.IconLoader;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.PresentationRef;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.DiagramOption;

/**
 * Adds a stereotype to a model element.
 * @see CreateStereotypeFromPrjCommand
 * @see CreateStereotypeFromPropViewCommand
 */
public abstract class CreateStereotypeCommand extends BaseCommand {

	/**
	 * the created stereotype
	 */
	public UStereotype stereotype;

	/**
	 * the element that gets the stereotype
	 */
	public UModelElement modelElement;
	
	private boolean suppressEvents = false;
	
	public CreateStereotypeCommand() {
		super();
	}

	public void execute() {
		EntityStore em = AppContext.recentHistory.getCurrentProject().doc;
		try {
			// Ends after a commit or a handled BadTransactionException. A UMLSemanticsException
			// rolls back, is shown and ends the command.
			while (true) {
				// The element is resolved only while the field is null, so it is kept across
				// retries.
				if (modelElement == null) {
					modelElement = resolveElement();
				}

				if (modelElement == null) {
					return;
				}

				try {
					em.startTransaction();

					stereotype = createStereotype(em, modelElement);

					DiagramOption option = AppContext.sessionManager.getDiagramWindow().getMainViewModel();
					// Events are suppressed according to the flag during the commit, then switched
					// back on after the commit returns.
					option.setVisible( suppressEvents );
					em.commitTransaction();
					option.setVisible( false );
				}
				catch (UMLSemanticsException e) {
					MessageView.showError("uml", e.getMessage());
					// rollback and stop
					em.rollbackTransaction();
					return;
				}
				catch (BadTransactionException e) {
					MessageView.reportException(e);
					// rollback
					em.rollbackTransaction();
				}
				// Runs after a successful commit and also after a handled BadTransactionException.
				afterCreate();
				return;
			}
		}
		catch (Exception e) {
			MessageView.reportException(e);
		}

	}

	/**
	 * Returns the model element of the first selected presentation.
	 * @return the selected model element, or null
	 */
	public UModelElement getSelectedModelElement() {
		Object[] obj = AppContext.sessionManager.getActiveDiagramEditor().getSelectedObjects();
		// Returns null for an empty selection, for a first object that is not a PresentationRef,
		// or for an element that is not a UModelElement.
		if (obj != null && obj.length != 0 && obj[0] instanceof PresentationRef) {
			PresentationRef ref = (PresentationRef) obj[0];
			UElement umlModelElement = ref.getElement();

			if (umlModelElement instanceof UModelElement) {
				return (UModelElement) umlModelElement;
			}
			return null;
		}
		return null;

	}

	/**
	 * Returns the model element shown in the property view and closes the current editor.
	 * @return the model element
	 */
	public UModelElement takeSelectedElement() {
		// The element is read before the current editor is closed.
		UModelElement umlModelElement = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getModelElement();

		DiagramEditorView presentation = AppContext.sessionManager.getActiveDiagramEditor();
		if (presentation != null) {
			presentation.onClose();
		}
		return umlModelElement;
	}

	/**
	 * Returns the element that gets the stereotype.
	 */
	public abstract UModelElement resolveElement();
	
	public UStereotype createStereotype(EntityStore em, UModelElement element){
		JSimpleStereotype simpleStereotype = new JSimpleStereotype(em);
		UStereotype stereotype = simpleStereotype.createStereotype(element);

		// Every new stereotype gets the fixed name "stereotype".
		String headS = "stereotype";
		simpleStereotype.setName(headS);
		
		// Tag profiles are applied to the element that gets the stereotype, not to the stereotype
		// itself.
		IconLoader.applyJudeTagProfiles(element);
		
		return stereotype;
	}
	
	public void afterCreate() {
	}
}
