/*
 * Changes the fill or line color of diagram presentations inside one model transaction. The color
 * comes from setParameter, which parses a string, or, when nothing was parsed, from a dialog
 * seeded with the current color of a single selected presentation. The targets come from
 * selectedPresentations or, when that is null, from the active diagram editor. Each target is
 * routed by type to the line-color or fill-color helpers of ArrowStyleUtil. After a commit, the
 * editor mode is reset and the view is repainted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.Color;

import javax.swing.AbstractButton;

import unnamed.ArrowStyleUtil;
import unnamed.BaseCommand;
import unnamed.DrawingSettings;
import unnamed.ColorParser;
import unnamed.ColorSettings;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.AppContext;
import unnamed.FigureBase;
import unnamed.MessageView;
import unnamed.Paint;
import unnamed.PopupToolButton;

public class SetColorCommand extends BaseCommand {
    
  /**
   * Targets set by the caller. When null, execute fills this from the active editor and later
   * replaces it with the collected list, so a reused instance keeps the earlier targets.
   */
  public IUPresentation[] selectedPresentations;
  public Paint color;
  /**
   * Set to true by setParameter when the string holds a "|", and it stays true for this instance
   * from then on.
   */
  public boolean lineColorMode = false;
  
  public Paint[] colorCandidates = FigureBase.fillColors;
  
  /**
   * In line mode only the text after the first "|" is parsed, so for "x|C" the color C is read and
   * x is ignored. A null string, or one ColorParser cannot read, leaves color null, and execute
   * then asks through the dialog.
   */
  public void setParameter(String c) {
    if(c != null) {
      Color o = null;
      int index = c.indexOf("|");
      if(index != -1) {
        // 区切り文字 "|" があれば、線色を設定する。
        lineColorMode = true;
        o =  ColorParser.parseColor(c.substring(index +1));
      } else {
        o = ColorParser.parseColor(c);
      }
      if(o != null) {
        color = ColorSettings.getInstance().toPaint(o);
      }
    }
  }

  public void execute() {
    
    EntityStore model = AppContext.recentHistory.getCurrentProject().doc;
    try {

      try {
        if(selectedPresentations == null) {
          DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
          if (editor != null) selectedPresentations = editor.getPresentations();
        }
        // With no targets the mode is reset and nothing is changed or opened.
        if(selectedPresentations == null || selectedPresentations.length == 0) {
          AppContext.modeManager.update(false);
          return;
        }
        if(color == null) {
          DrawingSettings.setContext(AppContext.sessionManager.getProjectPane().getWrapper());

          // A dialog default is offered only when exactly one presentation is selected; with
          // several selected, the dialog starts with a null default.
          Color defaultColor = null;
          if(selectedPresentations.length == 1) {
            Paint contentPaint = null;
            if(lineColorMode) {
              contentPaint = ArrowStyleUtil.getLineColor(selectedPresentations[0]);
            } else {
              contentPaint = ArrowStyleUtil.getFillColor(selectedPresentations[0]);
            }
            defaultColor = contentPaint != null ? contentPaint.getColor() : null;
          }
          DrawingSettings colorDialog = DrawingSettings.getInstance(defaultColor);
          colorDialog.release();
          // The dialog's color is taken only when its line width is 1; any other value ends the
          // command with nothing changed.
          if(colorDialog.getLineWidth() == 1) {
            color = colorDialog.getCanvas();
         
            // When the command was fired from a button that has a PopupToolButton listener, that
            // popup is updated to show the chosen color. Its command string is rewritten to carry
            // the color and, in line mode, the same "line|" marker that setParameter looks for.
            if(color != null && event.getSource() instanceof AbstractButton) {
              AbstractButton b = (AbstractButton)event.getSource();
              for(int i = 0 ; i < b.getActionListeners().length ; i ++) {
                if(b.getActionListeners()[i] instanceof PopupToolButton) {
                  PopupToolButton popup = (PopupToolButton)b.getActionListeners()[i];
                  String command = ColorParser.colorToString(color.getColor());
                  popup.applyColor(command, b);
                  if(lineColorMode) {
                    popup.setCommand("SetColor%line|" + command);
                  } else {
                    popup.setCommand("SetColor%" + command);
                  }
                  break;
                }
              }
            }
          } else {
            return;
          }
        }
        // Reached when the dialog gave no color.
        if(color == null) return;

        
        if(selectedPresentations.length > 0) {
          // Before any change is made, the targets are swapped for the list that
          // IconLoader.collectPresentations returns.
          selectedPresentations = IconLoader.collectPresentations(selectedPresentations);
        }

        //Generate transaction.
        try {
          // Transactions are opened only when useTransaction is set, and end and abort
          // follow the same flag so they stay paired.
          if(useTransaction){
            model.startTransaction();
          }
          
          // Presentations of none of the four handled kinds are skipped without error.
          for (int i = 0; i < selectedPresentations.length; i++) {
            if(selectedPresentations[i] instanceof RectPresentation) {
              RectPresentation rect = (RectPresentation)selectedPresentations[i];

              // Line mode, message presentations and those accepted by supportsBodyColor go
              // through setLineColor; the rest get the body color set directly as well as through
              // setFillColor.
              if(lineColorMode || rect instanceof IMessageCLPresentation || supportsBodyColor(rect)) {
                ArrowStyleUtil.setLineColor(rect, color);
              } else {
                rect.setBodyColor(color);
                ArrowStyleUtil.setFillColor(rect, color);
              }
            } else if(selectedPresentations[i] instanceof IMMEdgePresentation ||
                selectedPresentations[i] instanceof IMMLinkPresentation) {
              // When no topic is in the selection, edges and links always take the line color,
              // whatever the mode.
              if(!hasTopicPresentation()) {
                ArrowStyleUtil.setLineColor(selectedPresentations[i], color);
              } else {
                // トピックを含む選択では、エッジ/リンクは線色モードのときのみ変更する。
                if(lineColorMode) {
                  ArrowStyleUtil.setLineColor(selectedPresentations[i], color);
                }
              }
            } else if(selectedPresentations[i] instanceof ILinePresentation) {
              ArrowStyleUtil.setLineColor((ILinePresentation)selectedPresentations[i], color);
            } else if(selectedPresentations[i] instanceof IBinaryRelationPresentation) {
              ArrowStyleUtil.setLineColor((IBinaryRelationPresentation)selectedPresentations[i], color);
            }
          }

          if(useTransaction){
            model.commitTransaction();
          }
          
          // The editor goes back to the default mode and the canvas is redrawn only after a successful commit.
          AppContext.modeManager.update(false);
          DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
          if (editor != null) {
            editor.repaintView();
          }
          
          
        } catch(BadTransactionException ex){
          MessageView.reportException(ex);
          if(useTransaction){
            model.rollbackTransaction();
          }
        }

      } catch(Exception e) {
        MessageView.reportException(e);
      } finally {
      }
    } finally {
    }
  }
  
  /**
   * Returns true only for a presentation that is none of activation, label, boundary or
   * termination and has no model. A label, for example, gets false, so unless it is a message
   * presentation or line mode is on, it takes the fill branch.
   */
  private boolean supportsBodyColor(IRectPresentation presentation) {
    if(presentation instanceof IActivationPresentation) {
      return false;
    } else if(presentation instanceof ILabelPresentation) {
      return false;
    } else if(presentation instanceof IMMBoundaryPresentation) {
      return false;
    } else if(presentation instanceof ITerminationPresentation) {
      return false;
    } else if(presentation.getModel() != null) {
      return false;
    } else {
      return true;
    }
  }

  
  /**
   * Scans the targets and stops at the first IMMTopicPresentation; an empty array gives false.
   */
  private boolean hasTopicPresentation() {
    boolean hasTopic = false;
    for(int i = 0 ; i < this.selectedPresentations.length ; i ++) {
      if(this.selectedPresentations[i] instanceof IMMTopicPresentation) {
        hasTopic = true;
        break;
      }
    }
    return hasTopic;
  }
}
