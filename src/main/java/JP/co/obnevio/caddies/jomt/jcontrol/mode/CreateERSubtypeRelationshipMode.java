/*
 * Creates an ER subtype relationship when the user finishes drawing a line, building on the
 * generalization mode. canConnectToPresentation checks the models of the two endpoints.
 * createRelation then treats endpoints[0] as the subtype entity and endpoints[1] as either the
 * supertype entity or an existing subtype relationship, whose supertype and line color are reused.
 * The new presentation, both ends and the diagram go into a CreateERSubtypeRelationshipCommand,
 * which is run through executeCommand. isValidTarget and stylePreview control the targets accepted
 * and the preview line while drawing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateERSubtypeRelationshipCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

import java.awt.event.MouseEvent;

import unnamed.ArrowStyleUtil;
import unnamed.CommandEvent;
import unnamed.ErrorReporter;
import unnamed.HyperlinkHolder;
import unnamed.MessageView;
import unnamed.Paint;
import unnamed.PresentationUtils;

/**
 * ERサブタイプリレーションシップ作成モード。
 */
public class CreateERSubtypeRelationshipMode extends CreateGeneralizationMode {

   /**
    * 新しいERサブタイプリレーションシップを作成する。
    */
   public void createRelation(MouseEvent e) {
      IERSubtypeRelationshipPresentation newERSubtypeRelationshipPresentation =
         new ERSubtypeRelationshipPresentation();
      IEREntityPresentation super_ = null;
      IEREntityPresentation sub = null;

      // The model check runs before any cast; on failure showInvalidError calls reset() and
      // nothing is created.
      if (!canConnectToPresentation()) {
         showInvalidError();
         return;
      }

      // 最初の要素の処理
      if (endpoints[0] instanceof IEREntityPresentation) { // Entity
         // Unlike CreateGeneralizationMode, where endpoints[0] is the supertype, here endpoints[0]
         // becomes the subtype.
         sub = (IEREntityPresentation) endpoints[0];
      } else { // Not Entity
         ErrorReporter.reportImpossibleActionDetail("Invalid Identifying ERRelationship");
      }

      // 2番目の要素の処理
      if (endpoints[1] instanceof IEREntityPresentation) { // Entity
         super_ = (IEREntityPresentation) endpoints[1];
      } else if (endpoints[1] instanceof IERSubtypeRelationshipPresentation) { // Already Other Relation
         // Connecting to an existing subtype relationship adds another subtype under that
         // relationship's supertype; its line color, when set, is copied so the new line matches.
         IERSubtypeRelationshipPresentation presentation = (IERSubtypeRelationshipPresentation) endpoints[1];
         super_ = (IEREntityPresentation) presentation.getSuperPresentation();
         Paint paint = ArrowStyleUtil.getLineColor((HyperlinkHolder) presentation);
         if (paint != null) {
            ArrowStyleUtil.setLineColor(newERSubtypeRelationshipPresentation, paint);
         }
      } else {
         ErrorReporter.reportImpossibleActionDetail("Invalid Identifying ERRelationship");
      }

      // After applyPoints, the depth is set to the diagram's presentation count minus one; for
      // example, 12 presentations give depth 11.
      applyPoints(newERSubtypeRelationshipPresentation);

      // 新しいプレゼンテーションの深さ属性をリレーションの最後面にする。
      newERSubtypeRelationshipPresentation.setDepth(
            PresentationUtils.countPresentations(editor.getDiagram2()) - 1);

      // The selection is cleared before the command and the view repainted after it.
      editor.onClose();
      CreateERSubtypeRelationshipCommand command = new CreateERSubtypeRelationshipCommand();
      command.setSuperPresentation(super_);
      command.setSubPresentation(sub);
      command.setGeneralizationPresentation(newERSubtypeRelationshipPresentation);
      command.setDiagram(editor.getDiagram2());
      command.setShiftDown(e.isShiftDown());
      // When the model of endpoints[1] passes the inherited isGeneralization check (an instance of
      // UGeneralization), that presentation is handed to the command as the group to join.
      if (isGeneralization(endpoints[1].getModel())) {
         command.setGroupPresentation(
               (IERSubtypeRelationshipPresentation) endpoints[1]);
      }
      executeCommand(new CommandEvent(
            e.getSource(),
            e.getID(),
            "CreateERSubtypeRelationship",
            command,
            e.getModifiers()));
      editor.repaintView();
   }
   
   /**
    * Self-connection gets its own message key and any other refusal the generic one; reset()
    * follows either way.
    */
   private void showInvalidError() {
      if (isSelfConnection()) { // 自分自身と接続
         MessageView.showError("er", "self_relation_error.message");
      } else {
         MessageView.showError("er", "invalid_ersubtype_relationship.message");
      }
      reset();
   }
   
   /**
    * @return 以下の条件を満たしていればリレーション可能
    * ・presentations[0]はEntity<br>
    * ・presentations[1]はEntityまたはERSubtypeRelationship<br>
    * ・自身と接続しない
    */
   public boolean canConnectToPresentation(){
      // Returns exactly what isConnectable returns.
      if( isConnectable() ){
         return true;
      }else{
         return false;
      }
   }
   
   /**
    * 以下の条件を満たしていればリレーション可能
    * ・0番目のプレゼンテーションのモデルはEntity<br>
    * ・1番目のプレゼンテーションのモデルはEntityまたはERSubtypeRelationship<br>
    * ・自分自身と接続しない
    * @return 接続可能な場合true
    */
    private boolean isConnectable() {
       // Only models are tested here, not presentation types, which createRelation checks
       // afterwards; for example, entity to entity and entity to subtype relationship pass, while
       // a subtype relationship as endpoints[0] fails.
       if (!(endpoints[0].getModel() instanceof EREntity)) { // EntityとEntityまたは、ERSubtypeRelationshipでない。
          return false;
       }
       if (!(endpoints[1].getModel() instanceof EREntity) &&
             !(endpoints[1].getModel() instanceof ERSubtypeRelationship) ) {
          return false;
       }
       if (isSelfConnection()) {
          return false;
       }
       return true;
    }
   
    /**
     * @return 自身と接続している場合true 
     */
    private boolean isSelfConnection(){
       // The same presentation twice, or two presentations of one model, both count; for example,
       // two views of one entity on the diagram are refused.
       if (endpoints[0] == endpoints[1] || 
             endpoints[0].getModel() == endpoints[1].getModel()) { // 自分自身と接続
          return true;
       }else{
          return false;
       }
    }

   /**
    * プレビュー線のスタイルを設定する。
    */
   public void stylePreview(boolean rectangle, boolean selected) {
      // Both arguments are ignored; the preview always gets line style 3, end point index 0 and
      // decoration (0, 0).
      previewShape.setLineStyle(3);
      previewShape.setEndPointIndex(0);
      previewShape.setDecoration(0,0);
   }
   
   public boolean isValidTarget(IJomtPresentation presentation) {
      // Entities are always accepted; an existing subtype relationship is accepted only when
      // isChangeDirection() is false, which is the reverse of CreateGeneralizationMode, where a
      // generalization is accepted only when it is true.
      if (presentation instanceof IEREntityPresentation) {
         return true;
      }
      if (!isChangeDirection() && presentation instanceof IERSubtypeRelationshipPresentation) {
         return true;
      }
      return false;
   }
}
