/*
 * Turns a two-endpoint drag, handled by CreateRelationMode, into a note anchor between a note and
 * one other diagram element. createRelation finds which endpoint is the note and orients the
 * inherited point list from the note outward. It then checks the pair, fills a
 * NoteAnchorPresentation and hands it to a CreateNoteAnchorCommand through executeCommand.
 * canConnectToPresentation repeats the same pair check with no side effects, and isValidTarget
 * decides which elements may be picked at all. The two style methods set up the committed line and
 * the drag preview.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateNoteAnchorCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.QualifierBoxPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import unnamed.CommandEvent;
import unnamed.PresentationUtils;
import unnamed.MessageView;

/**
 * ノートとの接続の作成用クラス
 */
public class CreateNoteAnchorMode extends CreateRelationMode {

  /**
   * ノートアンカの作成
   * @param e マウスイベント
   */
  public void createRelation(MouseEvent e) {
    INoteAnchorPresentation np = new NoteAnchorPresentation();
    
    NotePresentation note = null;
    IJomtPresentation end = null;
    boolean hasNote = true;
    
    // The note may be either endpoint, and the other one becomes end. If neither endpoint is a
    // note, hasNote turns false and end stays null.
    if (endpoints[0] instanceof NotePresentation) {
      note = (NotePresentation)endpoints[0];
      end = endpoints[1];
      
    } else if (endpoints[1] instanceof NotePresentation) {
      note = (NotePresentation)endpoints[1];
      end = endpoints[0];
      
      // 点列を逆順にする
      List points = new ArrayList();
      
      for (int i = this.points.size() - 1; i >= 0; i--) {
        points.add(this.points.get(i));
      }
      
      this.points = points;
    } else {
      hasNote = false;
    }
    
    // A qualifier box is swapped for its composite parent, so the anchor attaches to the element
    // that owns the box.
    if (end instanceof QualifierBoxPresentation) {
      end = (JomtPresentation)end.getCompositeParent();
    }
    
    // Rejects a pair with no note, an end without a model, or a note anchored to itself. hasNote
    // is tested first, so a null end is never dereferenced. canConnectToPresentation holds the
    // same test, and the two must change together.
    if (!hasNote || end.getModel() == null || end.equals(note)) {
      MessageView.showError("uml", "invalid_anchor.message");
      diagramCanvas.repaintView();
      return;
    }
    
    applyPoints(np);
    
    // Only rectangle ends get target-end geometry. Any other end keeps just the applied points.
    if (end instanceof RectPresentation) {
      RectPresentation rect = (RectPresentation)end;
      applyTargetEnd(np, rect);
    }
    
    applySourceEnd(np, note);
    
    diagramCanvas.validateView();
    
    // Depth is the diagram's presentation count minus one, so 12 presentations give depth 11.
    np.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
    
    CreateNoteAnchorCommand cmd = new CreateNoteAnchorCommand();
    cmd.setSourcePresentation(note);
    cmd.setTargetPresentation(end);
    cmd.setPresentation(np);
    cmd.setDiagram(editor.getDiagram2());
    cmd.setShiftDown(e.isShiftDown());
    
    String actionCommand = "CreateNoteAnchor";
    executeCommand(new CommandEvent(e.getSource(), e.getID(), actionCommand, cmd, e.getModifiers()));
  }

  /**
   * Side-effect-free form of createRelation's pair check: it does no point reversal, shows no
   * message and does no repaint.
   */
  public boolean canConnectToPresentation() {
    NotePresentation note = null;
    IJomtPresentation end = null;
    boolean hasNote = true;
    
    if (endpoints[0] instanceof NotePresentation) {
      note = (NotePresentation)endpoints[0];
      end = endpoints[1];
      
    } else if (endpoints[1] instanceof NotePresentation) {
      note = (NotePresentation)endpoints[1];
      end = endpoints[0];
    } else {
      hasNote = false;
    }
    
    if (end instanceof QualifierBoxPresentation) {
      end = (JomtPresentation)end.getCompositeParent();
    }
    
    if (!hasNote || end.getModel() == null || end.equals(note)) {
      return false;
    }
    
    return true;
  }
  
  /**
   * 関係のスタイルを決定します。
   */
  public void styleRelationLine() {
    relationLine.setLineStyle(1);
    relationLine.setStartPointIndex(5);
  }

  public void stylePreview(
    boolean anchored, boolean canAnchor) {

    previewShape.setStartPointIndex(4);

    previewShape.setEndPointIndex(0);
    previewShape.setLineStyle(1);
    previewShape.setBarbLength(5);
  }

  /**
   * Rejects null, lines, other anchors, text, images, frames, and any rectangle that is not also a
   * label presentation. Every other presentation is accepted, so a label that is also a rectangle
   * passes.
   */
  public boolean isValidTarget(IJomtPresentation validRect) {
    if (validRect == null) {
      return false;
    }

    if (validRect instanceof ILinePresentation) {
      return false;
    }

    if (validRect instanceof INoteAnchorPresentation) {
      return false;
    }

    if (validRect instanceof ITextPresentation) {
      return false;
    }

    if (validRect instanceof IImagePresentation) {
      return false;
    }

    //フレームには接続できない
    if (validRect instanceof IFramePresentation) {
      return false;
    }

    if ((validRect instanceof IRectPresentation)
     && !(validRect instanceof ILabelPresentation)) {
      return false;
    }

    return true;
  }
}
