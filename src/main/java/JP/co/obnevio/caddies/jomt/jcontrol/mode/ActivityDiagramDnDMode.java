/*
 * Handles drag-and-drop of model elements onto an activity diagram. isDroppable decides which
 * dragged objects are accepted. createPresentations turns a drop into two commands: one makes
 * subactivity states for dropped diagrams, the other makes states for the remaining classifiers.
 * While dragging, dragEnter registers two box figures with the selection holder, and dragListAt
 * repositions them through inherited swimlane finders. reset shrinks both boxes to zero size, and
 * the two swimlane fields carry the last lanes found into the next lookup.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateSubactivityStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.CommandEvent;
import unnamed.ActivityDiagramUtil;
import unnamed.SwimlaneUtils;
import unnamed.BoxFigure;

public class ActivityDiagramDnDMode extends DiagramDnDMode{

	/**
	 * Lane returned by findPreviousSwimlane on the last drag update; it is passed back in on the
	 * next update.
	 */
	public ISwimlanePresentation sourceSwimlane = null;
	public ISwimlanePresentation targetSwimlane = null;
	/**
	 * Box drawn around sourceSwimlane while dragging; it is zero-sized when reset.
	 */
	public BoxFigure dropRect = new BoxFigure(0d, 0d, 0d, 0d);
	public BoxFigure altDropRect;

	/**
	 * Both boxes get the same point indices and a line width of 2, so they look alike.
	 */
	public ActivityDiagramDnDMode() {
		dropRect.setStartPointIndex(11);
		dropRect.setLineWidth(2);
		dropRect.setEndPointIndex(0);
		altDropRect = new BoxFigure(0d, 0d, 0d, 0d);
		altDropRect.setStartPointIndex(11);
		altDropRect.setLineWidth(2);
		altDropRect.setEndPointIndex(0);
	}

	public boolean isDroppable(Object obj) {
		// Flow charts refuse every drop, and this is checked before the type of the object.
		UDiagram diagram = editor.getDiagram2();
		if (ActivityDiagramUtil.isFlowChart(diagram))
			return false;
		// A dragged activity diagram is accepted and later becomes a subactivity state.
		if (obj instanceof UActivityDiagram)
			return true;
		if (obj instanceof UClassifier) {
			//UNode UComponent EREntityには対応していない。
			//ドメインはステートチャート、アクティビティ図にドロップ不可とする。
			if (!(obj instanceof UNode)
				&& !(obj instanceof UComponent)
				&& !(obj instanceof UUseCase)
				&& !(obj instanceof EREntity)
				&& !SimpleClassifier.isDomain((UClassifier)obj)) {
				// Only classifiers outside the excluded kinds get here, so a plain class is
				// accepted while a use case is refused.
				return true;
			}
		}
		return false;
	}

	@Override
	public void createPresentations(
		DropTargetDropEvent e,
		Set elements) {
		// Splits the dropped set: diagrams go to the subactivity command, and everything else goes
		// to the element command.
		Set elements2 = filterDiagrams(elements);
		Pnt2d location = toLogicalPoint(e);

		//入れ子にならないようにチェック
		UDiagram diagram = editor.getDiagram2();
		// On an activity diagram, a drop outside every swimlane creates nothing, not even the
		// subactivity states.
		if (diagram instanceof UActivityDiagram) {
			if (!SwimlaneUtils.isInsideLanes(toLogicalPoint(e),(UActivityDiagram)diagram)) {
				return;
			}
		}

		CreateSubactivityStateCommand command;
		command = new CreateSubactivityStateCommand();
		command.setElements(elements2);
		command.setDiagram(editor.getDiagram2());
		command.setLocation(location);
		// Runs even when elements2 is empty; the command receives the empty set as is.
		executeCommand(new CommandEvent(this,
				0,
				"CreateSubactivityState",
				command,
				0));

		// Changes the caller's set so it holds only non-diagram elements; for example, a drop of
		// one diagram and two classes leaves the two classes.
		elements.removeAll(elements2);
		CreateActivityDiagramElementDndCommand c;
		c = new CreateActivityDiagramElementDndCommand();
		c.setElements(elements);
		c.setDiagram(editor.getDiagram2());
		c.setLocation(toLogicalPoint(e));
		command.setLocation(toLogicalPoint(e));
		executeCommand(new CommandEvent(this,
				0,
				"CreateActivityDiagramElementDnd",
				c,
				0));
	}

	/**
	 * Copies the UDiagram members of elements into a new set without changing elements; a member
	 * that is not a UModelElement makes the cast throw.
	 */
	private Set filterDiagrams(Set elements) {
		Set set = new HashSet();
		for (Iterator it = elements.iterator(); it.hasNext(); ) {
			UModelElement element = (UModelElement)it.next();
			if (element instanceof UDiagram) {
				set.add(element);
			}
		}
		return set;
	}

	/**
	 * ドラッグ位置に応じて、スイムレーンを表すフィギアを更新する。<br>
	 */
	@Override
	public void dragListAt(List list, Pnt2d location) {
	    // The superclass runs first, so the inherited drag feedback is updated before the swimlane
	    // boxes.
	    super.dragListAt(list, location);
		
		// Each finder receives the lane from the previous call and the box to move, and its result
		// replaces the field.
		sourceSwimlane = findPreviousSwimlane(sourceSwimlane, dropRect, location);
		targetSwimlane = findNextSwimlane(targetSwimlane, altDropRect, location);
	}
	
	
	@Override
	public void dragEnter(DropTargetDragEvent e) {
		// The boxes are put on the selection holder before the superclass handles the entry.
		selectionHolder.addFigure(dropRect);
		selectionHolder.addFigure(altDropRect);
		super.dragEnter(e);
	}

	@Override
	public void reset() {
		// Zero bounds shrink both boxes to nothing without removing them from the selection
		// holder.
		dropRect.setBounds(0d, 0d, 0d, 0d);
		altDropRect.setBounds(0d, 0d, 0d, 0d);
		super.reset();
	}
}
