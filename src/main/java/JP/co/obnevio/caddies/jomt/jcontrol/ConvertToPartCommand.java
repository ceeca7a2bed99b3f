/*
 * Each creation of part presentations goes through a nested command with its own transaction
 * turned off, so the caller's transaction covers all steps. Attributes are placed at the
 * classifier's location and ports at a point offset up and to the left of it. Each created
 * attribute part whose type owns ports then gets those ports drawn on it, one level deep.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.DiagramEditorView;

/**
 * Switches the classifier to class type 1 and draws parts for its attributes and ports. It then
 * deletes the paths attached to other presentations from the diagram.
 */
public class ConvertToPartCommand extends ConvertClassifierCommand {

	public void convert(IClassifierPresentation classifier) {

		EntityStore.markActiveModified(classifier);

		classifier.setClassType(1);
		
		// Wrapped in a HashSet, so duplicates are dropped and the order handed to the create
		// command is unspecified.
		List ownedAttributes = ((UClassifier)classifier.getModel()).getOwnedAttributes();
		List partPresentationList = createPartPresentations(
				new HashSet(ownedAttributes),
				classifier.getLocation(),
				classifier);
		resizeToDefault(classifier);
		
		List ownedPorts = ((UClassifier)classifier.getModel()).getOwnedPorts();
		createPartPresentations(
				new HashSet(ownedPorts), 
				computeOffsetLocation(classifier), 
				classifier);
		
		// Only the attribute presentations are walked; the port presentations created just above
		// are not kept.
		for (int i = 0; i < partPresentationList.size(); i++) {
			IPartPresentation partPresentation = (IPartPresentation) partPresentationList.get(i);
			UProperty attribute = (UProperty)partPresentation.getModel();
			// For each part whose attribute has a type, that type's ports are drawn on the part.
			if (attribute.getType() == null) {
				continue;
			}
			List list = attribute.getType().getOwnedPorts();
			if (list.size() > 0) {
				createPartPresentations(
				new HashSet(list),
				partPresentation.getLocation(),
				partPresentation);
			}
		}
		
		
		List presentations = new ArrayList();
		// Collects every attached path once for each of its ends other than the classifier itself.
		for (int i = classifier.getClients().size() - 1; i >= 0; i--) {
			IUPresentation iupresentation = (IUPresentation) classifier
					.getClients().get(i);
			if (iupresentation instanceof IPathPresentation) {
				for (int j = iupresentation.getServers().size() - 1; j >= 0; j--) {
					IUPresentation empresentation = (IUPresentation) iupresentation
							.getServers().get(j);
					if (empresentation != classifier)
						presentations.add(iupresentation);
				}
			}
		}
		if (presentations.size() > 0) {
			DeleteFromDgmCommand deletePath = new DeleteFromDgmCommand();
			deletePath.setUseTransaction(false);
			deletePath.setPresentations((IUPresentation[]) presentations
					.toArray(new UPresentation[presentations.size()]));
			executeCommand(deletePath);
		}
	}		
	
	private List createPartPresentations(Set ownedAttributes,
			Pnt2d location,
			IRectPresentation container) {
		
		DiagramEditorView ve = AppContext.sessionManager.getActiveDiagramEditor();
		CreateModelPresentationCommand modelCommand = new CreateModelPresentationCommand();
		modelCommand.setElements(ownedAttributes);
		modelCommand.setDiagram(ve.getDiagram2());
		modelCommand.setLocation(location);
		modelCommand.setContainerPresentation(container);
		modelCommand.setUseTransaction(false);
		executeCommand(modelCommand);
		
		return modelCommand.getPresentations();
	}

	/**
	 * Moves 7 units left and up: a location of (100, 50) gives (93, 43).
	 */
	private Pnt2d computeOffsetLocation(IJomtPresentation presentation) {
		double x = presentation.getLocation().x - 7;
		double y = presentation.getLocation().y - 7;
		return new Pnt2d(x, y);
	}
}
