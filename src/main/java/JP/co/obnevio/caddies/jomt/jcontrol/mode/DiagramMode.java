/*
 * Shared base for diagram editing modes. Once initialize binds it to an editor view, it turns
 * finished in-place text edits into name or text commands. It tracks the state, rectangle or
 * swimlane under the pointer and outlines it in a preview box, picks the shallowest figure from a
 * list of hits, and scrolls the view when the pointer or presentations come near an edge. Editing
 * flows from finishEditing to editPresentation, which routes to applyTextEdit or applyNameEdit;
 * both run a command through executeCommand and close the editor when it fails. The hover finders
 * take their previous result back and rebuild the canvas items only when it changes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyNameCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyTextCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import unnamed.BoxFigure;
import unnamed.CanvasView;
import unnamed.CommandEvent;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.DiagramViewPair;
import unnamed.EntityStoreBase;
import unnamed.ExtensionPointFigure;
import unnamed.GridLines;
import unnamed.MouseButtonUtil;
import unnamed.PresentationEdgeScroller;
import unnamed.PresentationRef;
import unnamed.PresentationUtil;
import unnamed.SwimlaneUtils;
import unnamed.TextBoxFigure;
import unnamed.ElementUtil;

public class DiagramMode extends JomtMode
{
    /**
     * Set by initialize together with the next three fields; the instance methods that touch the
     * view dereference them, so initialize must run first.
     */
    public DiagramEditorView editor;
    public CanvasView diagramCanvas;
    public CoordinateMapper coordinateConverter;
    public DiagramViewPair selectionHolder; 
    /**
     * While true, a mouseMoved with the left button held is handled as a drag.
     */
    public boolean dragging = false;
    /**
     * When true, keyReleased consumes the release so it goes no further.
     */
    public boolean keyConsumed = false;
    /**
     * Created on first use by either dispatch method and reused afterwards.
     */
    private PresentationEdgeScroller mouseHandler;
    /**
     * Static, so setEnabled switches presentation scrolling for every instance at once.
     */
    private static boolean enabled = true;
    /**
     * Reused by hitRectAt; each hit test overwrites it, so a caller that keeps the returned
     * rectangle sees it change on the next call.
     */
    public Rectangle hitRect = new Rectangle();

    public void initialize(DiagramEditorView anEditor)
    {
    	editor = anEditor;
        diagramCanvas = editor.getSelectionModel();
        coordinateConverter = editor.getViewport();
        selectionHolder = editor.getDiagramElement();
    }

    public UDiagram getDiagram3()
    {
        return editor.getDiagram2();
    }

    /**
     * Reads the typed text and the figure's PresentationRef, then routes the edit. A text
     * presentation without a model element goes to applyTextEdit. A figure with an element renames
     * that element, and a label presentation without one renames the label. Any other case does
     * nothing, and a null figure is a no-op.
     */
    public void editPresentation(MouseEvent evt,TextBoxFigure editor)
    {
        if(editor == null){
            return;
        }
        String name = editor.getEditor().getText2();
        PresentationRef pref = (PresentationRef)editor.getPresentationRef();
        IUPresentation presentation = pref.getPresentation();
        UModelElement element = (UModelElement)pref.getElement();
        // An emptied multiplicity becomes a single space, so the command receives a non-empty
        // value.
        if(isMultiplicity(pref) &&
               name.equals(""))
            name = " ";
        // Resets the figure's name to the ref's current string before the edit is applied.
        Object obj = editor.getPresentationRef();
        if(obj instanceof PresentationRef)
            editor.setName(obj.toString());        
        if(element == null &&
               (presentation instanceof TextPresentation))
        {
            applyTextEdit(evt,name,presentation,editor);
        } else
        {
            if(element != null)
            {
                applyNameEdit(evt,editor,name,element,null);
            } else
            if(presentation instanceof ILabelPresentation)
            {
                applyNameEdit(evt,editor,name,null,
                                     (ILabelPresentation)presentation);
            }
        }
    }

    /**
     * Factory hook used by applyNameEdit; returns a plain ModifyNameCommand here.
     */
    public ModifyNameCommand createNameCommand()
    {
        return new ModifyNameCommand();
    }

    /**
     * Command name put on the CommandEvent that applyNameEdit builds.
     */
    public String getCommandName()
    {
        return "ModifyName";
    }

    /**
     * True only for a frame label whose new text equals its diagram's current name; applyNameEdit
     * then cancels instead of running a command.
     */
    private boolean isDiagramNameEdit(String newName,ILabelPresentation presentation)
    {
        if(!(presentation instanceof IFramePresentation))
            return false;
        IFramePresentation frame = (IFramePresentation)presentation;
        return newName.equals(frame.getDiagram().getNameString());
    }

    /**
     * Only closes the editor in three cases: the text equals pref.toString() and the ref is not a
     * multiplicity, the text repeats a frame's diagram name, or the diagram is read-only.
     * Otherwise it builds and executes a rename command. For example, text equal to the ref's
     * string is cancelled, except for a multiplicity, where even the same text is applied.
     */
    public void applyNameEdit(MouseEvent evt,TextBoxFigure editor,String newName,
            UModelElement element,ILabelPresentation presentation)
    {
        PresentationRef pref = (PresentationRef)editor.getPresentationRef();
        if(newName != null &&
               pref != null &&
               newName.equals(pref.toString()) &&
               !isMultiplicity(pref))
        {
            cancelEditing(editor);
            return;
        }
        UDiagram diagram2 = this.editor.getDiagram2();
        if(isDiagramNameEdit(newName,presentation) ||
               diagram2.isReadOnly())
        {
            cancelEditing(editor);
            if(evt != null)
                evt.consume();
            return;
        }
        ModifyNameCommand command = createNameCommand();
        // A flagged figure asks the command to skip the model edit; the flag is cleared after
        // execution whatever the outcome.
        command.setMultiplicityEdit(isMultiplicity(pref));
        command.setSkipModelEdit(editor.isFlagged());
        command.setNewText(newName);
        command.setTarget(element);
        command.setPresentation(presentation);
        // Without a mouse event, the command event uses this mode as source, with ID and modifiers
        // 0.
        if(evt != null)
            executeCommand(new CommandEvent(evt.getSource(),evt.getID(),
                    getCommandName(),command,evt.getModifiers()));
        else
            executeCommand(new CommandEvent(this,0,
                    getCommandName(),command,0));
        editor.setFlagged(false);
        // A failed command closes the editor and consumes the click so it goes no further.
        if(!command.isSucceeded())
        {
            cancelEditing(editor);
            if(evt != null)
                evt.consume();
        }
    }

    /**
     * Multiplicity edits are marked by the ref's extra value "Multiplicity"; a null ref or a null
     * extra is not one.
     */
    private boolean isMultiplicity(PresentationRef pref)
    {
        return pref != null &&
               pref.getExtra() != null &&
               pref.getExtra().equals("Multiplicity");
    }

    /**
     * Shared close path: makes the text box non-editable, resets the canvas items and repaints the
     * view.
     */
    public void cancelEditing(TextBoxFigure editor)
    {
        editor.setEditable(false);
        diagramCanvas.resetItems();
        this.editor.repaintView();
    }

    /**
     * Mirrors applyNameEdit for free text presentations, but with no unchanged-text or read-only
     * check; an invalid command closes the editor and consumes the event.
     */
    private void applyTextEdit(MouseEvent e,String newText,
                                      IUPresentation presentation,TextBoxFigure editor)
    {
        ModifyTextCommand command = new ModifyTextCommand();
        command.setNewText(newText);
        command.setPresentation((TextPresentation)presentation);
        if(e != null)
            executeCommand(new CommandEvent(e.getSource(),e.getID(),
                    "ModifyText",command,e.getModifiers()));
        else
            executeCommand(new CommandEvent(this,0,"ModifyText",
                    command,0));
        if(!command.isValid())
        {
            editor.setEditable(false);
            diagramCanvas.resetItems();
            this.editor.repaintView();
            if(e != null)
                e.consume();
        }
    }

    /**
     * Returns the figure with the smallest getDepth, or null for a null or empty list. On ties the
     * first one wins, because only a strictly smaller depth replaces it, so depths 4, 2, 2 pick
     * index 1.
     */
    public static ExtensionPointFigure findLowestOrder(List list)
    {
        if(list == null || list.isEmpty())
            return null;
        ExtensionPointFigure selected = (ExtensionPointFigure)list.get(0);
        int lowest = selected.getDepth();
        for(int i = 1; i < list.size(); i++)
        {
            ExtensionPointFigure p = (ExtensionPointFigure)list.get(i);
            int order = p.getDepth();
            if(order < lowest)
            {
                lowest = order;
                selected = (ExtensionPointFigure)list.get(i);
            }
        }

        return selected;
    }

    /**
     * Searches only when the diagram type is "StateChart Diagram"; other diagrams return null.
     * Returns the composite state under p. When that state differs from prev, the box moves to the
     * state's first presentation bounds, or collapses to zero for no state or the top state, and
     * the canvas items are rebuilt. Passing the returned value back as prev limits rebuilds to
     * actual changes.
     */
    public UCompositeState findStateUnder(UCompositeState prev,BoxFigure selectionBox,Pnt2d p)
    {
        if(!editor.getDiagram2().getDiagramType()
                .equals("StateChart Diagram"))
            return null;
        UStateChartDiagram stateChart 
            = (UStateChartDiagram)editor.getDiagram2();
        UState topstate = stateChart.getStateMachine().getTop();
        UCompositeState composite = EntityStoreBase.findCompositeStateAt(stateChart,
                                                                   null,p);
        if(composite != prev)
        {
            prev = composite;
            if(composite != null &&
                   composite != topstate)
            {
                StateVertexPresentation state = (StateVertexPresentation)composite.getPresentations()
                                                                         .get(0);
                selectionBox.setBounds(state.getLocation().x,
                                              state.getLocation().y,
                                              state.getWidth(),
                                              state.getHeight());
            } else
            {
                selectionBox.setBounds(0.0,0.0,0.0,
                                              0.0);
            }
            diagramCanvas.clearItems();
            diagramCanvas.refreshItems();
        }
        return prev;
    }

    /**
     * Same pattern as findStateUnder, for rectangle presentations and with no diagram type check;
     * what it finds depends on isEditable.
     */
    public IRectPresentation findRectUnder(IRectPresentation prev,BoxFigure selectionBox,Pnt2d p)
    {
        IRectPresentation presentation = findRectPresentationAt(p);
        if(presentation != prev)
        {
            prev = presentation;
            if(presentation == null)
                selectionBox.setBounds(0.0,0.0,0.0,0.0);
            else
                selectionBox.setBounds(presentation.getMinX(),
                                              presentation.getMinY(),
                                              presentation.getWidth(),
                                              presentation.getHeight());
            diagramCanvas.clearItems();
            diagramCanvas.refreshItems();
        }
        return prev;
    }

    private RectPresentation findRectPresentationAt(Pnt2d location)
    {
        IJomtPresentation presentation = 
        	PresentationUtil.findPresentationAt(editor.getDiagram2(),
                    null,location,false);
        if(isEditable(presentation))
            return (RectPresentation)presentation;
        else
            return null;
    }

    /**
     * Returns false in this class, so findRectPresentationAt yields null and findRectUnder only
     * collapses the box unless this method is overridden.
     */
    public boolean isEditable(IJomtPresentation presentation)
    {
        return false;
    }


    /**
     * Activity diagrams only; the lane comes from SwimlaneUtils.verticalLaneBelowHeader. A change
     * from prev moves or collapses the box and rebuilds the canvas items. Returns the lane found,
     * or null off any lane.
     */
    public ISwimlanePresentation findPreviousSwimlane(ISwimlanePresentation prev,BoxFigure selectionBox,Pnt2d p)
    {
        if(!editor.getDiagram2().getDiagramType()
                .equals("Activity Diagram"))
            return null;
        ISwimlanePresentation prevLane = SwimlaneUtils.verticalLaneBelowHeader((UActivityDiagram)editor.getDiagram2(),
                                                                              p);
        if(prevLane != prev)
        {
            prev = prevLane;
            if(prevLane != null)
                selectionBox.setBounds(prevLane.getLocation().x,
                                              prevLane.getLocation().y,
                                              prevLane.getWidth(),
                                              prevLane.getHeight());
            else
                selectionBox.setBounds(0.0,0.0,0.0,
                                              0.0);
            diagramCanvas.clearItems();
            diagramCanvas.refreshItems();
        }
        return prevLane;
    }

    /**
     * Counterpart to findPreviousSwimlane that uses horizontalLaneAtPoint; also returns null on
     * other diagram types.
     */
    public ISwimlanePresentation findNextSwimlane(ISwimlanePresentation next,BoxFigure box,Pnt2d p)
    {
        if(!editor.getDiagram2().getDiagramType()
                .equals("Activity Diagram"))
            return null;
        ISwimlanePresentation nextLane = SwimlaneUtils.horizontalLaneAtPoint((UActivityDiagram)editor.getDiagram2(),p);
        if(nextLane != next)
        {
            next = nextLane;
            if(nextLane != null)
                box.setBounds(nextLane.getLocation().x,
                                     nextLane.getLocation().y,
                                     nextLane.getWidth(),
                                     nextLane.getHeight());
            else
                box.setBounds(0.0,0.0,0.0,
                                     0.0);
            diagramCanvas.clearItems();
            diagramCanvas.refreshItems();
        }
        return nextLane;
    }

    /**
     * Shallowest hit, with nothing excluded.
     */
    public static IJomtPresentation findPresentation(List list)
    {
        return findPresentationIn(list,null);
    }

    /**
     * Skips figures showing current and returns the presentation of the shallowest remaining
     * figure, or null when none remain.
     */
    public static IJomtPresentation findPresentationIn(List list,IJomtPresentation current)
    {
        ExtensionPointFigure figure = findExcluding(list,current);
        if(figure == null)
            return null;
        else
            return (JomtPresentation)((PresentationRef)figure.getPresentationRef())
                .getPresentation();
    }

    /**
     * Compares presentation depths rather than figure depths and keeps the first index on ties, so
     * depths 3, 1, 1 return rows.get(1). A null or empty list gives null. Every row must be an
     * ExtensionPointFigure whose ref is a PresentationRef.
     */
    public static ExtensionPointFigure findShallowest(List rows)
    {
        if(rows == null || rows.isEmpty())
            return null;
        int pos = 0;
        JomtPresentation selected = (JomtPresentation)((PresentationRef)((ExtensionPointFigure)rows
            .get(0)).getPresentationRef())
            .getPresentation();
        for(int i = 1; i < rows.size(); i++)
        {
            JomtPresentation presentation = (JomtPresentation)((PresentationRef)((ExtensionPointFigure)rows
                .get(i)).getPresentationRef())
                .getPresentation();
            if(presentation.getDepth() < selected.getDepth())
            {
                selected = presentation;
                pos = i;
            }
        }

        return (ExtensionPointFigure)rows.get(pos);
    }

    /**
     * Works on a copy, so the caller's list is never passed on; null or empty rows return null
     * before any filtering.
     */
    public static ExtensionPointFigure findExcluding(List rows,
            IJomtPresentation excludedPresentation)
    {
        List filtered = new ArrayList();
        if(rows != null && !rows.isEmpty())
        {
            if(excludedPresentation != null)
                filtered = excludePresentation(rows,
                                               excludedPresentation);
            else
                filtered.addAll(rows);
        } else
        {
            return null;
        }
        return findShallowest(filtered);
    }

    /**
     * Compares presentations by identity, so only that exact object is dropped, and the order of
     * the rest is kept.
     */
    private static List excludePresentation(List rows,
                                                   IJomtPresentation excludedPresentation)
    {
        ExtensionPointFigure p = null;
        List eligibleList = new ArrayList();
        for(int i = 0; i < rows.size(); i++)
        {
            JomtPresentation presentation = (JomtPresentation)((PresentationRef)((ExtensionPointFigure)rows
                .get(i)).getPresentationRef())
                .getPresentation();
            if(excludedPresentation != presentation)
                eligibleList.add(rows.get(i));
        }

        return eligibleList;
    }

    /**
     * Picks canvas items within the 10 by 10 hit rectangle around the pointer, in model
     * coordinates; addSize and modelOnly pass straight to pickItems.
     */
    public List findElementsAt(MouseEvent e,int addSize,boolean modelOnly)
    {
        return diagramCanvas.pickItems(getHitRect(e),addSize,modelOnly);
    }

    public List findElementsAt(Pnt2d location,int addSize,boolean modelOnly)
    {
        return diagramCanvas.pickItems(getHitRect(location),addSize,modelOnly);
    }

    /**
     * Converts view coordinates to model coordinates and truncates them to int before building the
     * rectangle.
     */
    public Rectangle getHitRect(MouseEvent e)
    {
        return hitRectAt((int)coordinateConverter.toModelX(e.getX()),(int)coordinateConverter.toModelY(e.getY()));
    }

    public Rectangle getHitRect(Pnt2d p)
    {
        return hitRectAt((int)p.x,(int)p.y);
    }

    /**
     * Centres a 10 by 10 square on the point: (100, 40) gives x 95, y 35, with width and height
     * 10.
     */
    public Rectangle hitRectAt(int x,int y)
    {
        hitRect.setBounds(x - 5,y - 5,10,10);
        return hitRect;
    }

    /**
     * Picks any item, not only model items.
     */
    public List findElementsAt(MouseEvent e,int addSize)
    {
        return findElementsAt(e,addSize,false);
    }

    /**
     * The figure is deselected before the edit is applied. When isCommand is set the text box is
     * also made non-editable and the view repainted. In both cases the canvas buffer is cleared,
     * its child components (the text editor) are removed and the diagram is drawn into it again,
     * so a refused edit, whose click goes no further, leaves the diagram shown.
     */
    public void finishEditing(MouseEvent e,boolean isCommand)
    {
        TextBoxFigure editor = this.editor.getActiveFigure();
        if(editor != null)
        {
            editor.setSelected(false);
            editPresentation(e,editor);
            if(isCommand)
            {
                editor.setEditable(false);
                this.editor.repaintView();
                diagramCanvas.resetItems();
            } else
            {
                diagramCanvas.resetItems();
            }
            diagramCanvas.activate();
        }
    }

    /**
     * True when any presentation in the list belongs to the current model, compared by identity; a
     * missing model or a null list gives false. Each entry must be a UPresentation.
     */
    public boolean hasPresentationInModel(List presentListToPaste)
    {
    	UModel model = ElementUtil.getCurrentModel();
        if(model == null)
            return false;
        if(presentListToPaste != null)
        {
            for(int i = 0; i < presentListToPaste.size(); i++)
            {
            	UPresentation presentation = 
            		(UPresentation)presentListToPaste.get(i);
                if(presentation.getModel() == model)
                    return true;
            }

        }
        return false;
    }

    public void dispatchMouseEvent(MouseEvent evt)
    {
        dispatchMouseEvent(evt,true,true,true,true);
    }

    /**
     * Each flag enables scrolling toward one edge; the one-argument overload enables all four.
     */
    public void dispatchMouseEvent(MouseEvent evt,boolean top,boolean bottom,boolean left,boolean right)
    {
        if(mouseHandler == null)
            mouseHandler = new PresentationEdgeScroller(editor);
        mouseHandler.scrollIfNearEdge(evt,top,bottom,left,right);
    }

    /**
     * Scrolls to bring the presentations' rectangles into view; does nothing while the static flag
     * is off or the array is empty.
     */
    public void dispatchPresentations(IUPresentation presentations[],MouseEvent evt)
    {
        if(!enabled || presentations.length == 0)
            return;
        if(mouseHandler == null)
            mouseHandler = new PresentationEdgeScroller(editor);
        mouseHandler.scrollToRects(presentations,evt);
    }

    public static void setEnabled(boolean enabled)
    {
        DiagramMode.enabled = enabled;
    }

    /**
     * Returns the grid lines of the view element held by selectionHolder.
     */
    public GridLines getSelection()
    {
        return selectionHolder.getViewElement().getGrid();
    }

    /**
     * Unlike getHitRect, keeps fractional model coordinates.
     */
    public Pnt2d toDiagramPoint(MouseEvent e)
    {
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        return new Pnt2d(x,y);
    }

    /**
     * Only left-button moves count; while dragging they are handled as drags.
     */
    public void mouseMoved(MouseEvent e)
    {
        if(!MouseButtonUtil.isLeftButtonClick(e))
            return;
        if(dragging)
            mouseDragged(e);
    }

    public void keyReleased(KeyEvent evt)
    {
        if(keyConsumed)
            evt.consume();
    }
}
