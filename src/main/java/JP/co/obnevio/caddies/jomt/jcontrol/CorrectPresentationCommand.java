/*
 * Repairs presentation state in a loaded model document in one pass over a snapshot of its
 * elements. First, every presentation loses its container if that container is no longer in the
 * document, or no longer lists it as a sub-element. Then the first matching type branch applies:
 * message stereotype labels are reset and reattached, icon and classifier sizes are restored,
 * container sub-element lists are pruned, detached termination marks are rebound to a diagram,
 * activity diagram swimlanes are moved to the origin or against each other, and auto-resize is
 * switched off on tall subactivity states. The order of the instanceof tests matters, because each
 * branch ends with continue or sits in an else chain.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.ContainerPresentation;
import unnamed.CollectionUtils;
import unnamed.ModelDocument;
import unnamed.StereotypeUtils;
import unnamed.SwimlaneUtils;

public class CorrectPresentationCommand extends CorrectModelCommand {
	@Override
	public void doCorrect() throws IllegalModelTypeException {
		if(project == null){
			return;
		}
		ModelDocument doc = project.doc;
		SimpleUmlUtil.setEntityStore(doc);
		// A snapshot array, so entities added or removed during the repair do not disturb the
		// iteration.
		Object[] entities = doc.getAllElements().toArray();
		for(int i=0; i<entities.length; i++){
			Object o = entities[i];
			if(o instanceof IJomtPresentation){
				IRectPresentation container = ((IJomtPresentation)o).getContainer();
				// The container link is cleared when the container has left the document, or when
				// it is a container presentation whose sub-element list lacks this element.
				if(container != null && !doc.containsEntity(container)){
					((IJomtPresentation)o).setContainer(null);
				}else if(container instanceof ContainerPresentation){
					if(!((ContainerPresentation)container).getAllSubElements().contains(o)){
						((IJomtPresentation)o).setContainer(null);
					}
				}
			}
			if(o instanceof IMessagePresentation){
				IMessagePresentation pre = (IMessagePresentation)o;
				UModelElement model = pre.getModel();
				if(pre.getStereotypePresentations() == null){
					continue;
				}
				// Each stereotype label is put back at the origin, refreshed only when the model
				// carries stereotypes, and made a client of the name label.
				for(int j=0; j<pre.getStereotypePresentations().size(); j++){
					ILabelPresentation stereotype = pre.getStereotypePresentation(j);
					stereotype.setLocation(new Pnt2d(0.0, 0.0));
					if(model != null && model.getStereotypes() != null){
						pre.updateStereotypePresentation(j);
					}
					if(pre.getNamePresentation() != null){
						pre.getNamePresentation().addClient(stereotype);
					}
				}
				continue;
			}
			if(o instanceof IObjectClassPresentation){
				IObjectClassPresentation pre = (IObjectClassPresentation)o;
				// Notation type 1 only gets default sizes when the base class can be shown as an
				// icon; otherwise the presentation is left untouched.
				if(pre.getNotationType() == 1){
					if(!StereotypeUtils.canBeIcon(pre.getBaseClass())){
						continue;
					}
					pre.setHeight(pre.getDefaultHeight());
					pre.setWidth(pre.getDefaultWidth());
				}
				continue;
			}
			if(o instanceof IObjectPresentation){
				IObjectPresentation pre = (IObjectPresentation)o;
				// Unlike the class branch, an object whose role cannot be iconic is switched back
				// to notation type 0 instead of being skipped.
				if(pre.getNotationType() == 1){
					if(!StereotypeUtils.isIconicClassifierRole(pre.getClassifierRole())){
						pre.setNotationType(0);
					}else{
						pre.setHeight(pre.getDefaultHeight());
						pre.setWidth(pre.getDefaultWidth());
					}
				}
				continue;
			}
			if(o instanceof IClassifierPresentation){
				IClassifierPresentation pre = (IClassifierPresentation)o;
				// The width only grows: width 60 with default 80 becomes 80, while 100 stays 100.
				if(pre.getNotationType() == 0 ||
						(pre.getNotationType() == 1
						 && !StereotypeUtils.canBeIcon(pre.getModel())) ||
						(pre.getNotationType() == 2
						 && pre.getIconID() == null)){
					pre.setWidth(Math.max(pre.getWidth(), pre.getDefaultWidth()));
				}
				continue;
			}
			if(o instanceof ContainerPresentation){
				ContainerPresentation pre = (ContainerPresentation)o;
				// Copied to an array so sub-elements can be removed inside the loop.
				Object[] elements = pre.getAllSubElements().toArray();
				for(int j=0; j<elements.length; j++){
					IJomtPresentation element = (IJomtPresentation)elements[j];
					if(!doc.containsEntity(element)){
						pre.removeSubElement(element);
					}
				}
				if(o instanceof ISubsystemPresentation){
					ISubsystemPresentation subsystem = (ISubsystemPresentation)o;
					if(subsystem.getNotationType() == 0){
						if(subsystem.getDetailVisibility()){
							// Widened to at least the name block plus operation block width, and
							// only for notation type 0 with details shown.
							subsystem.setWidth(Math.max(subsystem.getWidth(), subsystem.getRealBlockNameWidth()+subsystem.getOperationBlockWidth()));
							subsystem.setLocation(subsystem.getLocation());
						}
					}
				}
				continue;
			}
			if(o instanceof ITerminationPresentation){
				ITerminationPresentation pre = (ITerminationPresentation)o;
				UModelElement model = pre.getModel();
				// Only marks that have no diagram and belong to a message are repaired.
				if(pre.getDiagram() != null){
					continue;
				}
				if(!(model instanceof UMessage)){
					continue;
				}
				Collection presentations = ((UMessage)model).getPresentations();
				// Only the first other presentation of the same message is used, because the loop
				// breaks after it whatever its servers are. The mark takes that presentation's
				// diagram. If its second server is an activation, the mark is linked to it both
				// ways, and also to the activation's first server when that is a classifier role.
				for(Iterator iter = presentations.iterator(); iter.hasNext(); ){
					UPresentation element = (UPresentation)iter.next();
					if(element == pre){
						continue;
					}
					if(element.getServers().size() == 2
					   && (element.getServers().get(1) instanceof IActivationPresentation)){
						IActivationPresentation activation = (IActivationPresentation)element.getServers().get(1);
						pre.setRelatedAp(activation);
						activation.setRelatedTp(pre);
						if(activation.getServers().size() > 0
						   && (activation.getServers().get(0) instanceof ClassifierRolePresentation)){
							ClassifierRolePresentation rolePre = (ClassifierRolePresentation)activation.getServers().get(0);
							pre.addServer(rolePre);
							rolePre.addClient(pre);
						}
					}
					pre.setDiagram(element.getDiagram());
					element.getDiagram().addPresentation(pre);
					break;
				}
				continue;
			}
			if(o instanceof UMindMapDiagram){
				CollectionUtils.assignMindMapDepths((UMindMapDiagram)o);
			}
			else if(o instanceof UDiagram){
				if(((UDiagram)o).getDiagramType().equals("Activity Diagram")){
					UActivityDiagram workflow = (UActivityDiagram)o;
					List columnLanes = SwimlaneUtils.verticalLanesSortedByX(workflow);
					List rowLanes = SwimlaneUtils.horizontalLanesSortedByY(workflow);
					// With only column lanes, the first one is shifted horizontally to x 0: at x
					// 40 it moves by (-40, 0). The row case below does the same on y.
					if(!columnLanes.isEmpty() && rowLanes.isEmpty()){
						ISwimlanePresentation lane = (ISwimlanePresentation) columnLanes.get(0);
						Pnt2d pnt2d = lane.getLocation();
						Vec2d vec = new Vec2d(0-pnt2d.x, 0);
						if(vec.getX()!= 0){
							lane.move(vec, false, true, false);
						}
					}
					if(!rowLanes.isEmpty() && columnLanes.isEmpty()){
						ISwimlanePresentation lane = (ISwimlanePresentation) rowLanes.get(0);
						Pnt2d pnt2d = lane.getLocation();
						Vec2d vec = new Vec2d(0, 0-pnt2d.y);
						if(vec.getY()!= 0){
							lane.move(vec, false, true, false);
						}
					}
					/**
					 * ローカルスイムレーン対応
					 */
					if(!columnLanes.isEmpty() && !rowLanes.isEmpty()){
						ISwimlanePresentation rowLane = (ISwimlanePresentation) columnLanes.get(0);
						ISwimlanePresentation colLane = (ISwimlanePresentation) rowLanes.get(0);
						ISwimlanePresentation bottomLane = (ISwimlanePresentation)(SwimlaneUtils.deepestLanes(workflow,false).get(0));
						ISwimlanePresentation rightLane = (ISwimlanePresentation)(SwimlaneUtils.deepestLanes(workflow,true).get(0));
						Pnt2d rowLocation = rowLane.getLocation();
						Pnt2d colLocation = colLane.getLocation();
						Pnt2d bottomLocation = bottomLane.getLocation();
						Pnt2d rightLocation = rightLane.getLocation();
						if(bottomLocation.y+bottomLane.getMyNameBlockHeight() != colLocation.y){
							colLane.move(
								new Vec2d(0, -(colLocation.y-(bottomLocation.y+bottomLane.getMyNameBlockHeight()))),
								false,true,false);
						}
						if(rightLocation.x+rightLane.getMyNameBlockHeight() != rowLocation.x){
							rowLane.move(
								new Vec2d(-(rowLocation.x-(rightLocation.x+rightLane.getMyNameBlockHeight())),0),
								false,true,false);
						}
					}
				}
			}
			else if(o instanceof ISubactivityStatePresentation){
				ISubactivityStatePresentation sap = (ISubactivityStatePresentation)o;
				// Auto-resize is switched off once the state is taller than its default height,
				// for example height 120 against a default of 80.
				if(sap.getAutoResize()){
					if(sap.getHeight()>sap.getDefaultHeight()){
						sap.setAutoResize(false);
					}
				}
			}
		}
	}
}
