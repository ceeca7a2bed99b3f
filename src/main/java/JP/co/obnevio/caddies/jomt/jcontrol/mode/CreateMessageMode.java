/*
 * Drives interactive creation of a message on an interaction diagram. While the pointer moves,
 * previewPoints builds either a horizontal two-point preview or a four-point self loop, anchored
 * at the press height. At the same time, onHighlight, clearHover and endPreview add and remove
 * helper figures through selectionHolder: lifeline highlight lines, lifeline name labels pinned to
 * the top of the viewport, and the operand box of the innermost combined fragment under the drag.
 * When the gesture ends, createRelation checks the two endpoints with validateMessage, sets the
 * end anchors and posts a CreateMessageCommand with the fragment recorded in figureMap. firstLine,
 * secondLine and currentLine share the highlight state between onHighlight and the two clear
 * methods.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateMessageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.DiagramEditorView;
import unnamed.MessageView;
import unnamed.PolylineFigure;
import unnamed.PresentationUtils;
import unnamed.ResourceManager;
import unnamed.ActiveFigure;

public class CreateMessageMode extends CreateRelationMode {
  
  /**
   * Highlight line of the source lifeline.
   */
  private PolylineFigure firstLine;
  
  /**
   * Highlight line of the target lifeline.
   */
  private PolylineFigure secondLine;
  
  /**
   * Highlight line currently being replaced.
   */
  private PolylineFigure currentLine;
  
  /**
   * Lifeline name labels shown while creating a message.
   */
  private ArrayList labels;
  
  /**
   * After the base initialisation, center-point mode is switched off in the diagram's view info,
   * so createRelation takes the edge-anchor branch unless the mode is switched on again later.
   */
  public void initialize(DiagramEditorView editor) {
    super.initialize(editor);
    this.editor.getDiagramElement().getViewInfo().setSetCenterPntMode(false);
  }
  
  /**
   * CreateRelation.
   */
  public void createRelation(MouseEvent e) {
    // Stereotype and constraint visibility are read from the view preferences before validation,
    // so a rejected message simply discards this presentation.
    IMessagePresentation p = new MessagePresentation();
    p.setStereotypeVisibility(AppContext.viewPreferences
                              .getBooleanWithDefault("uml.message.stereotype_visibility"));
    p.setConstraintVisibility(AppContext.viewPreferences
                              .getBooleanWithDefault("uml.message.constraint_visibility"));
    
    // validateMessage returns the literal "VALID" or a message key; any key is shown as an error
    // under "uml", the mode is reset and no command is posted.
    String msg = validateMessage(endpoints[0], endpoints[1]);
    if (!msg.equals("VALID")) {
      MessageView.showError("uml", msg);
      reset();
      return;
    }
    IJomtPresentation start = endpoints[0];
    IJomtPresentation end = endpoints[1];
    applyPoints(p);
    
    // In center-point mode both ends attach at (0.5, 0.5); otherwise a lifeline source attaches at
    // (1, 0) and a lifeline target at (0, 0), while other end kinds keep whatever applyPoints
    // left.
    if (editor.getDiagramElement().getViewInfo().isSetCenterPntMode()) {
      p.setSourceEnd(.5, .5);
      p.setTargetEnd(.5, .5);
    } else {
      if (start instanceof IClassifierRolePresentation) {
        p.setSourceEnd(1, 0);
      }
      if (end instanceof IClassifierRolePresentation) {
        p.setTargetEnd(0, 0);
      }
    }
    diagramCanvas.activate();

    // The depth is one less than the diagram's presentation count, e.g. 5 presentations give depth
    // 4.
    p.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
    CreateMessageCommand command = new CreateMessageCommand();
    command.setMessagePresentation(p);
    // showFragmentRect records combined fragments in figureMap during the drag, so this is the
    // fragment whose operand box was shown, or null.
    command.setCombinedFragment(findFragment());
    command.setEndPresentation(end);
    command.setStartPresentation(start);
    command.setDiagram(editor.getDiagram2());
    command.setPoints(this.getPoints());
    command.setShiftDown(e.isShiftDown());
    executeCommand(new CommandEvent(e.getSource(), e.getID(),
                                 "CreateMessageCommand", command,
                                 e.getModifiers()));
  }
  
  /**
   * FindFragment.
   */
  public ICombinedFragmentPresentation findFragment() {
    ICombinedFragmentPresentation fig = null;
    // Returns the first key that is a combined fragment and skips all other keys; with none, null
    // is returned.
    Iterator iter = this.figureMap.keySet().iterator();
    while (iter.hasNext()) {
      Object obj = iter.next();
      if (obj instanceof ICombinedFragmentPresentation) {
        fig = (ICombinedFragmentPresentation) obj;
        break;
      }
    }
    return fig;
  }
  
  /**
   * ValidateMessage.
   */
  public String validateMessage(IUPresentation start, IUPresentation end) {
    // The checks run in order and the first match decides: both ends null; an end that is not a
    // lifeline, frame, interaction use or activation; an activation end with no servers; two
    // activations on one lifeline; a frame or interaction use linked to itself. A null end with a
    // non-null start passes, as does an activation start with a non-activation end.
    String ret = "VALID";
    if (end == null && start == null) {
      ret = "invalid_message.message";
    } else if (end != null &&
               !((end instanceof IClassifierRolePresentation || end instanceof IFramePresentation) || 
                 (end instanceof IInteractionUsePresentation) ||
                 (end instanceof IActivationPresentation))) {
      ret = "invalid_message.message";
    } else if ((end instanceof IActivationPresentation) && ((IActivationPresentation) end).getServers().isEmpty()) {
      ret = "invalid_message.message";
    } else if (start instanceof IActivationPresentation) {
      if (end instanceof IActivationPresentation) {
        IClassifierRolePresentation startRole = (IClassifierRolePresentation) ((IActivationPresentation) start).getFather();
        IClassifierRolePresentation endRole = (IClassifierRolePresentation) ((IActivationPresentation) end).getFather();
        // The same activation at both ends is allowed here; two distinct activations whose fathers
        // are the same lifeline get the sender/receiver key.
        if ((start != end) && startRole == endRole) {
          ret = "invalid_message_sender_receiver.message";
        }
      }
    } else if (start != null && start.equals(end) &&
               ((start instanceof IInteractionUsePresentation) || (start instanceof IFramePresentation))) {
      // Reached only when start is not an activation: a frame or interaction use may not send a
      // message to itself.
      ret = "invalid_message.message";
    }
    return ret;
  }
  
  /**
   * RequiredButton.
   */
  public int getSearchLevel() {
    // previewPoints passes this value to findElementsAt when looking for the presentation under
    // the pointer.
    return 4;
  }
  
  public boolean isMultiPoint() {
    return false;
  }
  
  /**
   * PreviewPoints.
   */
  public Pnt2d[] previewPoints(MouseEvent e) {
    double currentX = coordinateConverter.toModelX(e.getX());
    double currentY = coordinateConverter.toModelY(e.getY());
    
    Pnt2d end = new Pnt2d(currentX, currentY);
    // currentPoint keeps the pointer in model coordinates; containsClickPoint later tests its x
    // against fragment rectangles.
    currentPoint = new Pnt2d(end);
    Pnt2d start = startPoint;
    
    // With no source, or a source that is an interaction use or frame, the preview starts at the
    // raw press point; otherwise it starts at the source's anchor, which already sits at the press
    // height.
    if (endpoints[0] == null ||
        endpoints[0] instanceof IInteractionUsePresentation ||
        endpoints[0] instanceof IFramePresentation) {
    
    } else {
      start = getAnchorPoint(endpoints[0], e);
    }
    
    IJomtPresentation jp = this.findPresentation(findElementsAt(e, getSearchLevel()));
    // A message from a lifeline back to itself is previewed as a self message
    if (endpoints[0] != null &&
        getModelElement(endpoints[0]) instanceof UClassifierRole &&
        ((jp != null && getModelElement(jp) instanceof UClassifierRole &&
          getModelElement(endpoints[0]) ==
          getModelElement(jp)) ||
          ((findPresentation(e) != null) &&
          getModelElement(endpoints[0]) ==
          findPresentation(e).getModel()))) {
      // The self loop runs right by the default width at the press height, down by the default
      // height, and back to start.x; e.g. start (100, 50), width 30 and height 20 give (100,50),
      // (130,50), (130,70), (100,70).
      double selfWidth = MessagePresentation.getSelfMessageDefaultWidth();
      double selfHeight = MessagePresentation.getSelfMessageDefaultHeight();
      Pnt2d[] points = new Pnt2d[4];
      points[0] = start;
      points[1] = new Pnt2d(start.x + selfWidth, this.startPoint.y);
      points[2] = new Pnt2d(start.x + selfWidth, this.startPoint.y + selfHeight);
      points[3] = new Pnt2d(start.x, this.startPoint.y + selfHeight);
      return points;
      
    } else if (jp instanceof IActivationPresentation) {
      // Over an activation, the end is flattened to the press height only when that activation has
      // an activator. Over an interaction use the end keeps the pointer's y. Over anything else it
      // is flattened whenever a press point exists.
      if (((IActivationPresentation) jp).getActivator() != null) {
        end.y = startPoint.y;
      }
    } else if (!(jp instanceof IInteractionUsePresentation) &&
               startPoint != null) {
      end.y = startPoint.y;
    }

    // In the two-point case the end x comes from the target's anchor: lifeline centre, activation
    // right edge, or the pointer x for anything else, null included.
    end.x = getAnchorPoint(endpoints[1], e).x;
    
    Pnt2d[] ret = {start, end};
    return ret;
  }
  
  /**
   * Vissza a ModelElement-hez.
   * @param presentation IUPresentation
   * @return ModelElement
   */
  public UModelElement getModelElement(IUPresentation presentation) {
    // Activations with a father map to the father's model, and lifelines and interaction uses to
    // their own model. A frame maps to the first interaction of the diagram's collaboration.
    // Anything else, null or a fatherless activation included, gives null.
    UModelElement ret = null;
    if ((presentation instanceof IActivationPresentation) && ((IActivationPresentation) presentation).getFather() != null) {
      if (((IActivationPresentation) presentation).getFather() != null) {
        ret = ((IActivationPresentation) presentation).getFather().getModel();
      }
    } else if ((presentation instanceof IClassifierRolePresentation) ||
               (presentation instanceof IInteractionUsePresentation)) {
      ret = presentation.getModel();
    } else if (presentation instanceof IFramePresentation) {
      ret = (UModelElement) ((UInteractionDiagram) this.editor.getDiagram2()).
        getCollaboration().getInteractions().get(0);
    }
    return ret;
  }
  
  /**
   * StylePreview
   */
  public void stylePreview(boolean first, boolean last) {
    // Both flags are ignored, so every call applies the same line style, fill and decoration.
    previewShape.setLineStyle(4);
    previewShape.setFillStyle(0);
    previewShape.setDecoration(1, 1);
  }
  
  /**
   * IsValidTarget
   */
  public boolean isValidTarget(IJomtPresentation p) {
    // A null target, meaning empty canvas, is accepted only when the edition is not "J";
    // activations qualify only when isNormalActivationPresentation is true.
    if (p instanceof IClassifierRolePresentation ||
        p instanceof IFramePresentation ||
        p instanceof IInteractionUsePresentation) {
      return true;
    } else if (p instanceof IActivationPresentation &&
               ((IActivationPresentation) p).isNormalActivationPresentation()) {
      return true;
    } else if (p == null &&
               !ResourceManager.getEdition().equals("J")) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * ResolvePresentation
   */
  public IUPresentation resolvePresentation(IUPresentation p) {
    // Activations resolve to their father; every other value, null included, is returned
    // unchanged.
    if (p instanceof IActivationPresentation) {
      return ((IActivationPresentation) p).getFather();
    }
    return p;
  }
  
  /**
   * EndPreview
   */
  public void endPreview() {
    // Show the operand bounds of the innermost fragment under the drag, hide the others
    Iterator it = editor.getDiagram2().getPresentations().iterator();
    while (it.hasNext()) {
      Object o = it.next();
      if (o instanceof ICombinedFragmentPresentation) {
        ICombinedFragmentPresentation frag = (ICombinedFragmentPresentation) o;
        // Each fragment is judged on its own, so an outer fragment holding a nested one under the
        // drag is hidden while the nested one is shown; the show and hide helpers do nothing when
        // figureMap already agrees.
        if (isInnermostFragment(frag)) {
            showFragmentRect((IRectPresentation) frag);
        } else {
            hideFragmentRect((IRectPresentation) frag);
        }
      }
    }
  }
  
  /**
   * InnermostFragment
   * @param frag ICombinedFragmentPresentation
   * @return boolean
   */
  private boolean isInnermostFragment(ICombinedFragmentPresentation frag) {
    // If any owned combined fragment from getAllOwnedFragments also contains the drag, the owner
    // is not innermost.
    List fragments = frag.getAllOwnedFragments();
    for (int i = 0; i < fragments.size(); i++) {
      Object o = fragments.get(i);
      if (o instanceof ICombinedFragmentPresentation) {
        if (containsClickPoint((ICombinedFragmentPresentation) o)) {
          return false;
        }
      }
    }
      
    return containsClickPoint(frag) && createOperandBounds(frag) != null;
  }
    
  /**
   * ContainsClickPoint
   */
  private boolean containsClickPoint(ICombinedFragmentPresentation frag) {
    // The press point must lie inside the rectangle, and so must the pointer's x taken at the
    // press height; a drag that leaves the fragment sideways therefore drops it.
    return frag.getRect().contains(startPoint.x, startPoint.y) &&
           frag.getRect().contains(currentPoint.x, startPoint.y);
  }
    
  /**
   * ShowFragmentRect
   * @param frag IRectPresentation
   */
  private void showFragmentRect(IRectPresentation frag) {
    // A fragment already in figureMap keeps its existing box, so repeated preview calls don't
    // stack figures.
    if (figureMap.containsKey(frag)) {
      return;
    }
    BoxFigure fig = createOperandBounds((ICombinedFragmentPresentation) frag);
    figureMap.put(frag, fig);
    
    fig.setLineStyle(11);
    fig.setFillStyle(0);
    fig.setLineWidth(2);
    selectionHolder.addFigure(fig);
    // The canvas items are cleared and refreshed so the added box appears at once.
    diagramCanvas.clearItems();
    diagramCanvas.refreshItems();
  }
  
  /**
   * HideFragmentRect
   */
  private void hideFragmentRect(IRectPresentation frag) {
    if (!figureMap.containsKey(frag)) {
      return;
    }
    // Removing the entry also keeps findFragment from returning this fragment.
    Object o = figureMap.remove(frag);
    BoxFigure fig = (BoxFigure) o;
    selectionHolder.removeFigure(fig);
    fig = null;
    diagramCanvas.clearItems();
    diagramCanvas.refreshItems();
  }
  
  /**
   * CreateOperandBounds
   */
  private BoxFigure createOperandBounds(ICombinedFragmentPresentation frag) {
    // Operand offsets are relative to the fragment top and read 1-based; the operand band that
    // holds the press y is returned, and a next offset of 0.0 is treated as the last operand,
    // which runs to the fragment bottom.
    int count = frag.getOperandOffsets().size();
    Pnt2d loc = frag.getLocation();
    double w = frag.getWidth();
    double h = frag.getHeight();
    // Example: top 100, height 90, offsets 30 and 60, press y 150; in the first pass 150 is below
    // 130 and above 160, giving a box at y 130 with height 30.
    for (int i = 0; i < count; i++) {
      double offset = frag.getOperandOffset(i + 1);
      double nextOffset = frag.getOperandOffset(i + 2);
      if (this.startPoint.y > loc.y + offset) {
        if (nextOffset == 0.0) {
          return new BoxFigure(
            loc.x, loc.y + offset, w, h - offset);
        } else if (this.startPoint.y < loc.y + nextOffset) {
          return new BoxFigure(
            loc.x, loc.y + offset, w, nextOffset - offset);
        }
      }
    }
    // When the press is above the first divider or no band matches, the box runs from the top to
    // the first divider; with no offsets it covers the whole fragment.
    if (count > 0) {
      double offset = frag.getOperandOffset(1);
      return new BoxFigure(loc.x, loc.y, w, offset);
    } else {
      return new BoxFigure(loc.x, loc.y, w, h);
    }
  }
  
  /**
   * CanConnectToPresentation
   */
  public boolean canConnectToPresentation() {
    // True for no target or a lifeline, activation, frame or interaction use; unlike
    // isValidTarget, any activation qualifies and the edition is not checked.
    if (endpoints[1] == null ||
        (endpoints[1] instanceof IClassifierRolePresentation ||
         endpoints[1] instanceof IActivationPresentation ||
         endpoints[1] instanceof IFramePresentation ||
         endpoints[1] instanceof IInteractionUsePresentation)) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * IsFinishOnClick
   */
  public boolean isFinishOnClick() {
    // Edition "J" never finishes on a click; other editions finish when the source is an
    // activation, lifeline, frame or interaction use, and not when there is no source.
    if (ResourceManager.getEdition().equals("J")) {
      return false;
    } else if (endpoints[0] instanceof IActivationPresentation ||
               endpoints[0] instanceof IClassifierRolePresentation ||
               endpoints[0] instanceof IFramePresentation ||
               endpoints[0] instanceof IInteractionUsePresentation) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * FindPresentations
   */
  public List findPresentations(MouseEvent mouseEvent) {
    List hitPresentations = new ArrayList();
    List elements = editor.getDiagram2().getPresentations();
    // Only the pointer position in model coordinates is used; the returned list holds zero or one
    // presentation.
    double x = coordinateConverter.toModelX(mouseEvent.getX());
    double y = coordinateConverter.toModelY(mouseEvent.getY());
    
    // Only classifier role presentations are hit here
    IClassifierRolePresentation hit =
      PresentationUtils.findClassifierRoleAt(elements, new Pnt2d(x, y));
    if (hit != null) {
      hitPresentations.add(hit);
    }
    return hitPresentations;
  }
  
  /**
   * GetAnchorPoint
   */
  public Pnt2d getAnchorPoint(IJomtPresentation p, MouseEvent e) {
    // Every anchor sits at the press height, which keeps messages horizontal; a lifeline anchors
    // at its horizontal centre, e.g. x 200 and width 80 give x 240, and an activation at its right
    // edge.
    if (p instanceof IClassifierRolePresentation) {
      Pnt2d loc = p.getLocation();
      double w = ((IClassifierRolePresentation) p).getWidth();
      return new Pnt2d(loc.x + (w * 0.5), this.startPoint.y);
    } else if (p instanceof IActivationPresentation) {
      Pnt2d loc = p.getLocation();
      double w = ((IActivationPresentation) p).getWidth();
      return new Pnt2d(loc.x + w, this.startPoint.y);
    } else {
      double currentX = coordinateConverter.toModelX(e.getX());
      return new Pnt2d(currentX, this.startPoint.y);
    }
  }
  
  /**
   *ClearHover
   */
  public void clearHover() {
    // Labels from the previous call are removed from the selection holder first, so each call
    // rebuilds the whole set.
    if (this.labels != null) {
      Iterator iter = this.labels.iterator();
      while (iter.hasNext()) {
        ActiveFigure label = (ActiveFigure) iter.next();
        selectionHolder.removeFigure(label);
      }
      labels = null;
    }
    this.labels = new ArrayList();
    Iterator iter = editor.getDiagram2().getPresentations().iterator();
    while (iter.hasNext()) {
      UPresentation o = (UPresentation) iter.next();
      if (o instanceof IClassifierRolePresentation) {
        IClassifierRolePresentation cr = (IClassifierRolePresentation) o;
        // For a lifeline 120 wide with lifeline x 300, a drawable one gets a 100-wide label at x
        // 190, a plain one a 120-wide label at x 170.
        double labelWidth = cr.getWidth();
        if (PresentationUtils.isDrawable(cr)) {
          labelWidth -= 20.0;
        }
        double labelHeight = cr.getMultiLineStringHeight(cr.getLabel());

        // The label sits left of the lifeline at the top of the visible area
        double labelLocX = cr.getLifelineLocX() - labelWidth - 10.0;
        double labelLocY = editor.getViewport().getOffsetY();

        // Lifelines whose line starts below the visible top get no label.
        if (cr.getLifelineLocY() > labelLocY) {
          continue;
        }

        // Labels are read-only and word-wrapped, and are kept in labels so that onPointAdded or
        // the next clearHover can remove them.
        ActiveFigure label = AppContext.FigureFactory.createLabel();
        label.setWordWrap(true);
        label.setFont(cr.getFont());
        label.setAlignment(3);
        label.setBounds(labelLocX, labelLocY, labelWidth, labelHeight);
        label.setEditable(false);
        label.setTextValue(cr.getLabel());
        labels.add(label);
        selectionHolder.addFigure(label);
      }
    }
  }
  
  /**
   * OnHighlight
   */
  public void onHighlight(IUPresentation p, int index) {
    // Non-lifeline presentations are ignored. Index 0 replaces the source highlight and any other
    // index replaces the target highlight. The old line is removed before a new one spanning the
    // lifeline from its top y to its max y is added.
    if (p instanceof IClassifierRolePresentation) {
      IClassifierRolePresentation cr = (IClassifierRolePresentation) p;
      
      Pnt2d[] points = new Pnt2d[2];
      points[0] = new Pnt2d(cr.getLifelineLocX(), cr.getLifelineLocY());
      points[1] = new Pnt2d(cr.getLifelineLocX(), cr.getLifelineMaxY());
      if (index == 0) {
        this.currentLine = firstLine;
      } else {
        this.currentLine = secondLine;
      }
      if (this.currentLine != null) {
        selectionHolder.removeFigure(currentLine);
        currentLine = null;
      }

      PolylineFigure line = new PolylineFigure();
      line.setPoints(points);
      // Palette colour 3, as the lifeline's head box.
      line.setStartPointIndex(3);
      line.setFillStyle(0);
      line.setPadding(3);
      line.setLineWidth(2);

      selectionHolder.addFigure(line);
      this.currentLine = line;
      if (index == 0) {
        this.firstLine = this.currentLine;
      } else {
        this.secondLine = this.currentLine;
      }
    }
  }
  
  /**
   * OnPointAdded
   */
  public void onPointAdded() {
    // Once a point is placed the name labels are taken off the selection holder and labels becomes
    // null.
    if (this.labels != null) {
      Iterator iter = this.labels.iterator();
      while (iter.hasNext()) {
        ActiveFigure label = (ActiveFigure) iter.next();
        selectionHolder.removeFigure(label);
      }
      this.labels = null;
    }
  }
  
  /**
   * ClearHighlights
   */
  public void clearHighlights() {
    // currentLine is removed only while a target highlight exists; secondLine is then cleared
    // either way before the base class clears its own highlights.
    if (this.secondLine != null && this.currentLine != null) {
      selectionHolder.removeFigure(currentLine);
      this.currentLine = null;
    }
    this.secondLine = null;
  
    super.clearHighlights();
  }
  
  /**
   * ClearHighlight
   */
  public void clearHighlight() {
    // Same pattern for the source: currentLine is removed only when firstLine is set, then
    // firstLine is cleared and the base runs.
    if (this.firstLine != null && this.currentLine != null) {
      selectionHolder.removeFigure(currentLine);
      this.currentLine = null;
    }
    this.firstLine = null;
    super.clearHighlight();
  }
    
  /**
   * Reset.
   */
  public void reset() {
    // createRelation calls this when validation fails, so a rejected message also loses its label
    // list before the base reset.
    this.labels = null;
    super.reset();
  }
}
