/*
 * Handles drag and drop of model elements onto a sequence diagram. isDroppable filters what may be
 * dropped. While a list is dragged, onListDragOver outlines lifelines near the pointer by adding
 * box figures to the selection holder and recording them in presentationRects. On drop,
 * createPresentations splits the dropped elements into sequence diagrams and classifiers and posts
 * one command for each group, using the outlined lifelines as the covered presentations of an
 * interaction use. onDropFinished then removes every outline and empties the map, so highlights
 * last for one drag only.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierRoleDnDCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateInteractionUseDnDCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppContext;
import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.ResourceManager;

public class SequenceDiagramDnDMode extends DiagramDnDMode {

    /**
     * Maps each highlighted presentation to the BoxFigure drawn over it; its key set is the set of
     * currently highlighted lifelines, and onDropFinished empties it.
     */
    private Map presentationRects = new HashMap();

    public boolean isDroppable(Object elem) {
        // These rejections are tested before the UClassifier acceptance below, so any of these
        // types that is also a classifier is still refused; a USubsystem escapes this first test.
        if (   elem instanceof UPackage && !(elem instanceof USubsystem)
            || elem instanceof UComponent
            || elem instanceof UNode
            || elem instanceof UArtifact
            || elem instanceof EREntity) {
            return false;
        }
        // Classifiers that SimpleClassifier reports as domains are refused before the general
        // classifier acceptance can let them through.
        if (elem instanceof UClassifier && SimpleClassifier.isDomain((UClassifier) elem)) {
            return false;
        }
        // Use cases are refused only when this view preference is off; when it is on they fall
        // through to the classifier check.
        if (!AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.allow_usecase_base_class")) {
            if (elem instanceof UUseCase) {
                return false;
            }
        }
        if (elem instanceof UClassifier) {
            return true;
        }
        // A sequence diagram is accepted unless it is the diagram being edited, so a diagram
        // cannot be dropped onto itself.
        if (elem instanceof USequenceDiagram && elem != editor.getDiagram2()) {
            return true;
        }
        return false;
    }

    public void createPresentations(DropTargetDropEvent e, Set droppedData) {
        Set uSequenceDiagrams = new HashSet();
        Set uClassifiers = new HashSet();
        Iterator ite = droppedData.iterator();
        while (ite.hasNext()) {
            // Every dropped item is cast to UModelElement; items that are neither sequence
            // diagrams nor classifiers are ignored.
            UModelElement data = (UModelElement) ite.next();
            if (data instanceof USequenceDiagram) {
                uSequenceDiagrams.add(data);
            } else if (data instanceof UClassifier) {
                uClassifiers.add(data);
            }
        }
        // The interaction use command is posted whenever any lifeline is highlighted, with those
        // lifelines as the selected presentations; the highlights must still exist at this point,
        // because onDropFinished empties the map.
        if (!getHighlightedPresentations().isEmpty()) {
            CreateInteractionUseDnDCommand com =
                new CreateInteractionUseDnDCommand();
            com.setElements(uSequenceDiagrams);
            com.setDiagram(editor.getDiagram2());
            com.setLocation(toLogicalPoint(e));
            com.setSelectedPresentations(getHighlightedPresentations());
            executeCommand(new CommandEvent(editor.getSelectionModel(), 0,
                "CreateInteractonUseDnD", com, 0));
        }
        // Classifiers become classifier roles through a separate command at the same logical drop
        // point.
        if (!uClassifiers.isEmpty()) {
            CreateClassifierRoleDnDCommand com =
                new CreateClassifierRoleDnDCommand();
            com.setElements(uClassifiers);
            com.setDiagram(editor.getDiagram2());
            com.setLocation(toLogicalPoint(e));
            executeCommand(new CommandEvent(editor.getSelectionModel(), 0,
                "CreateClassifierRoleDnD", com, 0));
        }
    }

    public void onListDragOver(List droppedItems, Pnt2d logicalPoint) {

        // When the edition string equals "J" the method returns at once, and no highlight is added
        // or removed.
        if (ResourceManager.getEdition().equals("J")) {
            return;
        }
        // Each classifier-role presentation is retested on every drag-over event, so lifelines
        // that leave the range lose their outline and ones that enter it gain one.
        for (Object obj : editor.getDiagram2().getPresentations()) {
            if (!(obj instanceof IClassifierRolePresentation)) {
                continue;
            }
            IClassifierRolePresentation target = (IClassifierRolePresentation) obj;
            // highlight lifelines whose center lies within 80 units right of the drop point
            boolean flag = logicalPoint.x <= target.getCenterX() && logicalPoint.x + 80 >= target.getCenterX();
            if (flag) {
                addHighlight(target);
            } else {
                removeHighlight(target);
            }
        }
    }

    private void addHighlight(IRectPresentation presentation) {
        // Already highlighted presentations are skipped, so repeated drag-over events do not stack
        // figures.
        if (presentationRects.containsKey(presentation)) {
            return;
        }
        Pnt2d origin = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // The box takes the presentation's location and size, so it outlines the lifeline's
        // current bounds.
        BoxFigure rect = new BoxFigure(origin.x, origin.y, width, height);
        presentationRects.put(presentation, rect);
        rect.setStartPointIndex(11);
        rect.setFillStyle(0);
        rect.setLineWidth(2);
        selectionHolder.addFigure(rect);
        diagramCanvas.activate();
        diagramCanvas.repaintView();
    }

    private void removeHighlight(IRectPresentation presentation) {
        // Returns when nothing is recorded for the presentation, so calling this for an
        // unhighlighted lifeline changes nothing.
        if (!presentationRects.containsKey(presentation)) {
            return;
        }
        BoxFigure rect = (BoxFigure) presentationRects.remove(presentation);
        selectionHolder.removeFigure(rect);
        rect = null;
        diagramCanvas.activate();
        diagramCanvas.repaintView();
    }

    public void onDropFinished() {
        diagramCanvas.activate();
        diagramCanvas.deactivate();
        diagramCanvas.repaintView();
        // Every remaining outline is taken off the selection holder before the map is cleared, so
        // the next drag starts with no highlights.
        Iterator ite = presentationRects.keySet().iterator();
        BoxFigure rect;
        while (ite.hasNext()) {
            rect = (BoxFigure) presentationRects.get(ite.next());
            selectionHolder.removeFigure(rect);
            rect = null;
        }
        presentationRects.clear();
    }

    private List getHighlightedPresentations() {
        // Builds a new list of the map's keys. Only onListDragOver adds keys, and it passes only
        // classifier-role presentations, so the cast holds.
        List result = new ArrayList();
        Iterator ite = presentationRects.keySet().iterator();
        while (ite.hasNext()) {
            IClassifierRolePresentation p = (IClassifierRolePresentation) ite.next();
            result.add(p);
        }
        return result;
    }

    public void drop(DropTargetDropEvent e) {
        // Transfers from outside this JVM go to dropExternalFile, and local ones go to
        // dropLocalTransfer.
        if (!e.isLocalTransfer()) {
            dropExternalFile(e);
        } else {
            dropLocalTransfer(e);
        }
    }

}
