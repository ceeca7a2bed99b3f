/*
 * Creates horizontal swimlanes in activity diagrams. mouseMoved converts the cursor to model
 * coordinates and calls updateSwimlaneHover, which finds the lane under the cursor, places a
 * feedback bar and picks parentSwimlane. createSwimlane then builds a horizontal
 * SwimlanePresentation and passes it, with that parentSwimlane, to the command from createCommand.
 * The parent used at creation is therefore whatever the last hover update left in parentSwimlane.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateSwimlaneCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.MouseEvent;
import java.util.List;

import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.DefaultSizeResolver;
import unnamed.ResourceManager;
import unnamed.SwimlaneUtils;

/**
 * 横向きスイムレーン作成モード。
 * 
 *
 */
public class CreateHorizontalSwimlaneMode extends CreateSwimlaneMode {

   /**
    * クリック位置に横向きスイムレーンを作成する。
    */
   public void createSwimlane(MouseEvent e) {
      // createCommand is overridable; the flowchart subclass uses it to supply a command with its
      // flag set.
      CreateSwimlaneCommand command = createCommand();
      ISwimlanePresentation swimlane = new SwimlanePresentation();
      swimlane.setHorizontal(true);

      double nx = this.coordinateConverter.toModelX(e.getX());
      double ny = this.coordinateConverter.toModelY(e.getY());
      Pnt2d loc = new Pnt2d(nx, ny);
      DefaultSizeResolver sizer = new DefaultSizeResolver(swimlane);
      // With default sizes in use, the dimensions are turned for the horizontal layout: width
      // takes the default height and the default width goes to the command as span. Otherwise the
      // lane is as wide as the view. Height is 0 in both cases.
      if (sizer.isDefaultUse()) {
         swimlane.setWidth(sizer.getDefaultHeight());
         swimlane.setHeight(0);
         command.setDefaultSpan(sizer.getDefaultWidth());
      } else {
         swimlane.setWidth(this.editor.getSelectionModel().getViewWidth());
         swimlane.setHeight(0);
      }
      swimlane.setLocation(loc);

      command.setSwimlanePresentation((IUPresentation) swimlane);
      // parentSwimlane comes from the last updateSwimlaneHover call and may be null.
      command.setParentPresentation((IUPresentation) this.parentSwimlane);
      command.setDiagram(this.editor.getDiagram2());
      command.setShiftDown(e.isShiftDown());
      executeCommand(new CommandEvent(e.getSource(), e.getID(),
            "CreateSwimlane", command, e.getModifiers()));
   }

   /**
    * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
    */
   public void mouseMoved(MouseEvent e) {
      double nx = this.coordinateConverter.toModelX(e.getX());
      double ny = this.coordinateConverter.toModelY(e.getY());

      // currentPoint is reused rather than replaced, and the returned lane is stored in
      // hoveredSwimlane for the next move.
      currentPoint.set(nx, ny);
      hoveredSwimlane = updateSwimlaneHover(hoveredSwimlane, feedbackRect, currentPoint);
      e.consume();
   }

   /**
    * スイムレーンの境界箇所にカーソルがあった時の処理。
    * スイムレーン境界箇所にカーソルがあるときはフィードバックを表示し、
    * そのスイムレーンも返す。
    * 
    * @param swimlane
    *           カーソルの下にあるスイムレーン
    * @param feedback
    *           フィードバック表示用の矩形情報
    * @param hoverPoint
    *           カーソル位置
    * @return カーソルの下にあるスイムレーン
    */
   public ISwimlanePresentation updateSwimlaneHover(
         ISwimlanePresentation swimlane, BoxFigure feedback,
         Pnt2d hoverPoint) {
      // Only the "Activity Diagram" type is handled; any other type returns null without touching
      // the feedback rectangle or parentSwimlane.
      if (!this.editor.getDiagram2().getDiagramType().equals(
            "Activity Diagram")) {
         return null;
      }

      swimlane = SwimlaneUtils.horizontalLaneAt(
            (UActivityDiagram) this.editor.getDiagram2(), hoverPoint);
      this.editor.getSelectionModel().repaintView();
      if (swimlane == null) {
         feedback.setBounds(0, 0, 0, 0);
         parentSwimlane = null;
      } else {
         // A lane without a parent partition gets a top-level lane, not the last hovered parent.
         parentSwimlane = null;
         UActivityDiagram dgm = (UActivityDiagram) swimlane.getDiagram();
         double width = SwimlaneUtils.laneThickness(dgm, swimlane);
         // The cut values split the lane into regions: beyond maxY, a bar at maxY whose parent is
         // the lane's super partition; past minX plus the lane thickness (except in edition "J"),
         // a bar over the rest of the lane with this lane as parent; otherwise a bar at the minY
         // or maxY edge.
         double topCut = swimlane.getMaxY();
         double bottomCut = swimlane.getMinY() + (swimlane.getSpan() / 2);
         double leftCut = swimlane.getMinX() + width;
         double y = 0;
         if (hoverPoint.y > topCut) {
            y = topCut;
            feedback.setBounds(swimlane.getMinX(), y, swimlane.getLength(), 25);
            UPartition usp = (UPartition) swimlane.getModel();
            UPartition parentPartition = usp.getSuperPartition();
            if(parentPartition != null) {
               List presens = parentPartition.getPresentations();
               // Only the first presentation of the parent partition is used; a partition with
               // none leaves parentSwimlane null.
               if(presens.size() > 0) {
                  parentSwimlane = (ISwimlanePresentation) presens.get(0);
               }
            }
         } else if(hoverPoint.x > leftCut && !ResourceManager.getEdition().equals("J")) {
            // This region covers the whole span from leftCut on, and it makes the hovered lane
            // itself the parent.
            y = swimlane.getMinY();
            feedback.setBounds(leftCut, y, swimlane.getLength() - width, swimlane.getSpan());
            parentSwimlane = swimlane;
         } else {
            // Otherwise the bar snaps to the top or the bottom edge, whichever half the cursor is
            // in. If no parent is found, parentSwimlane stays cleared.
            if(hoverPoint.y < bottomCut) {
               // Example: minY 100 and span 200 give bottomCut 200, so y 150 puts the bar at 100,
               // while y 250 with maxY 300 puts it at 275.
               y = swimlane.getMinY();
            } else if (hoverPoint.y < topCut) {
               y = swimlane.getMaxY() - 25;
            } 
            feedback.setBounds(swimlane.getMinX(), y, swimlane.getLength(), 25);
            UPartition usp = (UPartition) swimlane.getModel();
            UPartition parentPartition = usp.getSuperPartition();
            if(parentPartition != null) {
               List presens = parentPartition.getPresentations();
               if(presens.size() > 0) {
                  parentSwimlane = (ISwimlanePresentation) presens.get(0);
               }
            }
         }
      }
      // The view is repainted again after the feedback bounds change, as it was before the lane
      // lookup.
      this.editor.getSelectionModel().repaintView();
      return swimlane;
   }
}
