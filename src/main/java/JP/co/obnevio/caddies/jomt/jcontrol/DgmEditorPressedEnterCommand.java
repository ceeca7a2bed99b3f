/*
 * Handles the Enter key in the diagram editor. When no figure is being edited in place, it adds an
 * attribute, ER attribute or operation based on the selection, unless a part presentation is
 * present. When a figure is being edited, it sends the typed text to a rename command, which it
 * aims at a model element, a tagged value or a label presentation. It then ends in-place editing
 * through finishPressedEnter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ConfigProperties;
import unnamed.DiagramEditorView;
import unnamed.MessageView;
import unnamed.PresentationRef;
import unnamed.ResourceManager;

public class DgmEditorPressedEnterCommand extends BaseCommand {
	public void execute(){
		DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
		ActiveFigure focusFigure = editor.getActiveFigure();

		// No figure is in edit mode, so Enter adds a feature based on the selection instead of
		// committing text.
		if( focusFigure == null ){
			Object[] selected = editor.getSelectedObjects();
			UPresentation[] presentations = 
				editor.getPresentations();
			// If any presentation the editor returns is a part presentation, the command ends and
			// does nothing.
			for(int i=0; i<presentations.length; i++){
				if(presentations[i] instanceof IPartPresentation){
					return;
				}
			}
			// resolveTargetElement can return null. createElementCommand then does nothing,
			// because null passes no instanceof test.
			UModelElement element = resolveTargetElement(selected);
			createElementCommand(element);
			return;
		}

		String newName = focusFigure.getEditor().getText2();
		Object presentationRef = focusFigure.getPresentationRef();

		// If the text matches the reference's current string, there is nothing to rename, but edit
		// mode still has to end.
		if( newName!=null && presentationRef!=null ){
			if(newName.equals(presentationRef.toString())){
				finishPressedEnter(editor, focusFigure);
				return;
			}
		}

		// On a read-only diagram the typed text is discarded and only the editing is closed.
		if(editor.getDiagram2().isReadOnly()){
			finishPressedEnter(editor, focusFigure);
			return;
		}

		try{
			if( presentationRef instanceof PresentationRef ){
				PresentationRef ref = (PresentationRef)presentationRef;
				// A mind-map topic may not get an empty name. The user sees an error, and editing
				// is closed.
				if( ref.getPresentation() instanceof IMMTopicPresentation
						&& newName.equals("")){
					MessageView.showError(
							"uml", "model_element_no_name_error.message");
		            finishPressedEnter(editor, focusFigure);
		            return;
				}
			}

			// the modify-name command class is taken from the configuration
			ModifyNameCommand cmd = null;
			ConfigProperties config = ResourceManager.getInstance();
			// If there is no configuration or the class fails to load, cmd stays null and the
			// method returns before finishPressedEnter.
			if( config!=null ){
				try{
					cmd = (ModifyNameCommand)Class.forName(
							config.getString("jude.modify_name_manager")).newInstance();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			if( cmd==null ){
				return;
			}
			if(presentationRef instanceof PresentationRef){
				PresentationRef ref = (PresentationRef)focusFigure.getPresentationRef();
				// A multiplicity label is edited in multiplicity mode, and empty text becomes a
				// single space, so "" is sent as " ".
				if(ref.getExtra()!=null && ref.getExtra().equals("Multiplicity")){
					cmd.setMultiplicityEdit(true);
					
					if(newName.equals("")){
		            	newName = " ";
		            }
				}
			}
			cmd.setNewText( newName );

			PresentationRef ref = 
				(PresentationRef)focusFigure.getPresentationRef();
			// A model element is renamed, together with its label if it has one. Otherwise a
			// tagged value is updated, and failing that a bare label presentation.
			if(ref.getElement() instanceof UModelElement){
	            UModelElement elem = (UModelElement)ref.getElement();
	            if( ref.getPresentation() instanceof ILabelPresentation ){
	            	cmd.setPresentation((ILabelPresentation)ref.getPresentation());
	            }
	            cmd.setTarget( elem );
			}else if(ref.getElement() instanceof UTaggedValue){
				cmd.setTaggedValue((UTaggedValue)ref.getElement());
			}else if(ref.getPresentation() instanceof ILabelPresentation){
	        	cmd.setPresentation((ILabelPresentation)ref.getPresentation());
			}
			
			// The figure gets back its old string before the command runs, so the new text reaches
			// the model only through cmd.
			if( presentationRef instanceof PresentationRef ){
				focusFigure.setTextValue( presentationRef.toString() );
			}

			cmd.setOriginalName(focusFigure.name);
			executeCommand( cmd );

			focusFigure.setFlagged( false );

			finishPressedEnter(editor, focusFigure);
		}
		catch( Exception exc ){
			MessageView.reportException( exc );
		}
	}
	
	/**
	 * With one selected entry, returns its element. With two, returns the one whose namespace is
	 * the other, when that other is a classifier; for example, a class and its attribute give the
	 * attribute. Any other count, or an unrelated pair, gives null. Each entry is cast to
	 * PresentationRef and its element to UModelElement.
	 */
	private UModelElement resolveTargetElement(Object[] selected) {
		if(selected.length == 1) {
			return (UModelElement)((PresentationRef)selected[0]).getElement();
		} else if (selected.length == 2) {
			UModelElement element1 = (UModelElement)((PresentationRef)selected[0]).getElement();
			UModelElement element2 = (UModelElement)((PresentationRef)selected[1]).getElement();
			if (element1 instanceof UClassifier) {
				if (element2.getNamespace() == element1) {
					return element2;
				}
			}
			if (element2 instanceof UClassifier) {
				if (element1.getNamespace() == element2) {
					return element1;
				}
			}
		}
		return null;
	}
	
	/**
	 * ERAttribute is checked inside the UAttribute branch, so ER attributes get their own command,
	 * and a primary key adds the "pk" parameter. Operations get a method command. Any other
	 * element is ignored.
	 */
	private void createElementCommand(UModelElement element) {
		if(element instanceof UAttribute) {
			if(element instanceof ERAttribute) {
				CreateERAttributeCommand command =
					new CreateERAttributeCommand();
				command.setFeature((ERAttribute)element);
				if(((ERAttribute)element).isPrimaryKey()) {
					command.setParameter("pk");
				}
				executeCommand(command);
			}else {
				CreateAttributeCommand command =
					new CreateAttributeCommand();
				command.setFeature((UAttribute)element);
				executeCommand(command);
			}
		} else if(element instanceof UOperation) {
			CreateMethodCommand command =
				new CreateMethodCommand();
			command.setFeature((UOperation)element);
			executeCommand(command);
		}
	}
	
	/**
	 * Ends in-place editing, clears the selection and repaints, so the canvas shows no handles.
	 * The canvas takes the keyboard back from the hidden field, as a press on it does, also after
	 * a refusal's message.
	 */
	private void finishPressedEnter(DiagramEditorView editor, ActiveFigure focusFigure) {
        focusFigure.setEditable( false );
        editor.getSelectionModel().requestViewFocus();

        editor.getSelectionModel().validateView();

        editor.repaintView();
    }
}
