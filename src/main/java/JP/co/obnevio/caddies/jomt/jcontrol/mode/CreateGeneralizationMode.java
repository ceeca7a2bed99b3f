/*
 * Draws a generalization between two classifiers or two packages, with endpoints[0] as the
 * supertype and endpoints[1] as the subtype. canConnectToPresentation checks the pair of models.
 * createRelation resolves both ends; starting from an existing generalization reuses its supertype
 * and joins its group. It then fills a CreateGeneralizationCommand and runs it under an action
 * name read from resources. isValidTarget, resolvePresentation, stylePreview and onDirectionSwap
 * serve the drawing phase, and onDirectionSwap reverses the points and swaps the endpoints
 * together so the two stay in step.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateGeneralizationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import unnamed.BaseCommand;
import unnamed.CommandEvent;
import unnamed.CommandDispatcher;
import unnamed.MessageView;
import unnamed.PresentationUtils;
import unnamed.ResourceManager;

/**
 * 汎化作成モード。
 * 
 *
 */
public class CreateGeneralizationMode extends CreateRelationMode {

   /**
    * 新しい一般化プレゼンテーションを作成してundo/redoに登録する。
    * @param e MouseEvent
    */
   public void createRelation(MouseEvent e) {
      IGeneralizationPresentation newGenPresen =
         new GeneralizationPresentation();
      ILabelPresentation super_ = null;
      ILabelPresentation sub = null;
      
      // Model rules are checked first; the presentation checks below can still refuse, with the
      // same message and a reset.
      if (!canConnectToPresentation()) {
         showInvalidError();
         return;
      }
      
      //規定クラスとしてのプレゼンテーションを取得
      if (endpoints[0] instanceof ILabelPresentation ) {
         // Starting from a label presentation requires a label presentation at the other end as
         // well; only this branch calls applySourceEnd.
         super_ = (ILabelPresentation) endpoints[0];
         if (endpoints[1] instanceof ILabelPresentation) {
            sub = (ILabelPresentation) endpoints[1];
            applySourceEnd(newGenPresen, super_);
         } else {
            showInvalidError();
            return;
         }
      } else if (endpoints[0] instanceof IGeneralizationPresentation) {
         // Starting from an existing generalization takes that line's supertype, so the new line
         // shares it; the group link is set on the command further down.
         IGeneralizationPresentation oldGenPresen =
            (IGeneralizationPresentation) endpoints[0];
         super_ = (ILabelPresentation) oldGenPresen.getSuperPresentation();
         sub = (ILabelPresentation)endpoints[1];
      } else {
         showInvalidError();
         return;
      }
      
      // The points are applied before the target end; after that the depth is set to the
      // presentation count minus one, so 8 presentations give depth 7.
      applyPoints(newGenPresen);
      //到着点側を設定します。
      applyTargetEnd(newGenPresen, sub);

      // コマンドを作成します。
      editor.onClose();
      
      //新しいプレゼンテーションの深さ属性をリレーションの最背面にする。
      newGenPresen.setDepth(
      PresentationUtils.countPresentations(editor.getDiagram2()) - 1);

      // The command may come from the dispatcher under the action name; see findOrCreateCommand.
      CreateGeneralizationCommand command = findOrCreateCommand();
      command.setGeneralizationPresentation(newGenPresen);
      command.setSuperPresentation(super_);
      command.setSubPresentation(sub);
      command.setDiagram(editor.getDiagram2());
      command.setShiftDown(e.isShiftDown());
      
      // When drawing began on an existing generalization, the new one is grouped with it.
      if (isGeneralization(endpoints[0].getModel())) {
      	command.setGroupPresentation(
      			(IGeneralizationPresentation) endpoints[0]);
      }
      // The view is repainted before executeCommand here, unlike in the subtype-relationship mode.
      editor.repaintView();
      // The event name comes from getActionName, the same name used in findOrCreateCommand.
      executeCommand(new CommandEvent(
            e.getSource(),
            e.getID(),
            getActionName(),
            command,
            e.getModifiers()));
   }
   
   /**
    * Uses what CommandDispatcher.createCommand returns for the action name only if it is a
    * CreateGeneralizationCommand; null or any other type falls back to a new instance.
    */
   private CreateGeneralizationCommand findOrCreateCommand() {
      BaseCommand command =
         CommandDispatcher.createCommand(getActionName());
      if (command != null &&
            command instanceof CreateGeneralizationCommand) {
         return (CreateGeneralizationCommand) command;
      } else {
         return new CreateGeneralizationCommand();
      }
   }

   /**
    * アクション名を返す。<br>
    * 国際化対応アクション名<br>
    * create.general.action<br>
    * が定義されている場合はその値を返す。<br>
    * 
    * 定義されていない場合は<br><br>
    * <code>"CreateGeneralization"</code><br><br>
    * を返す。
    * @return name アクション名。
    */
   private String getActionName() {
      // The resource is looked up on every call and never cached.
      try{
         return ResourceManager.getInstance().getString("create.general.action");
      } catch(MissingResourceException me) {
         return "CreateGeneralization";
      }
   }
   
   /**
    * Unlike the ER subtype mode, every refusal here shows the same message before reset().
    */
   private void showInvalidError() {
      MessageView.showError("uml", "invalid_inheritance.message");
      reset();
   }
   
   public boolean canConnectToPresentation() {
      // Both models must be non-null, and a supertype end that is a generalization is judged by
      // its supertype. The checks then run in order: a use case to an ordinary package passes at
      // once (it would fail the same-kind test below); mismatched kinds fail; two packages pass;
      // two classifiers pass unless isInterfaceTargetAllowed returns true. Example: a plain
      // classifier as super_ with an interface-stereotyped classifier of the same class as sub is
      // refused.
      if (endpoints[0].getModel() != null
            && endpoints[1].getModel() != null) {
         UModelElement super_ = endpoints[0].getModel();
         UModelElement sub = endpoints[1].getModel();
         if (super_ instanceof UGeneralization) {
            super_ = ((UGeneralization) super_).getSupertype();
         }
         // A use case may connect to a package other than a model or subsystem
         if (isUseCaseExtendingPackage(super_, sub)) {
            return true;
         }
         if (!isSameKindPair(super_, sub)) {
            return false;
         }
         if (super_ instanceof UPackage && sub instanceof UPackage) {
            return true;
         }
         if (super_ instanceof UClassifier && sub instanceof UClassifier) {
            if (isInterfaceTargetAllowed(
                  (UClassifier) super_, (UClassifier) sub)) {
               return false;
            }
            return true;
         }
      }
      return false;
   }
   
   /**
    * Returns true, which makes canConnectToPresentation refuse, only when super_ is not an
    * artifact, use case or component and sub carries the "interface" stereotype while super_ does
    * not.
    */
   private boolean isInterfaceTargetAllowed(UClassifier super_, UClassifier sub) {
      if (super_ instanceof UArtifact
            || super_ instanceof UUseCase
            || super_ instanceof UComponent) {
         return false;
      }
      return SimpleModelElement.containsSpecifiedStereotype(sub, "interface")
            && !SimpleModelElement.containsSpecifiedStereotype(super_, "interface");
   }
   
   private boolean isSameKindPair(UModelElement super_, UModelElement sub) {
      // super_ must be a package or a classifier. If either end is an association class, the other
      // end must pass isGeneralizable, so an association class with a use case is refused.
      // Otherwise the runtime classes must be exactly equal, so a subclass does not match its
      // superclass.
      if (super_ instanceof UPackage || super_ instanceof UClassifier) {
         if (super_ instanceof UAssociationClass) {
            if (isGeneralizable(sub)) {
               return true;
            } else {
               return false;
            }
         }
         if (sub instanceof UAssociationClass) {
            if (isGeneralizable(super_)) {
               return true;
            } else {
               return false;
            }
         }
         if (super_.getClass().equals(sub.getClass())) {
            return true;
         }
      }
      
      return false;
   }
   
   private boolean isGeneralizable(UModelElement element) {
      // Any classifier outside the listed kinds passes; packages and non-classifiers never do.
      if (element instanceof UClassifier
            && !(element instanceof UUseCase)
            && !(element instanceof UArtifact)
            && !(element instanceof UClassifierInState)
            && !(element instanceof UClassifierRole)
            && !(element instanceof UComponent)
            && !(element instanceof UDataType)
            && !(element instanceof UNode)
            && !(element instanceof USignal)
            && !(element instanceof USubsystem)) {
         return true;
      } else {
         return false;
      }
   }
   
   private boolean isUseCaseExtendingPackage(UModelElement super_, UModelElement sub) {
      // A use case to a package passes unless the package is a UModel or USubsystem; every other
      // pair returns false here and goes on to the general checks.
      if (super_ instanceof UUseCase
            && sub instanceof UPackage) {
         if (sub instanceof UModel || sub instanceof USubsystem) {
            return false;
         }
         return true;
      }
      return false;
   }

   public boolean isGeneralization(UModelElement aModel) {
      return aModel instanceof UGeneralization;
   }
   
   public int getSearchLevel() {
      // Evaluates to 0x21 (33); the 0 term adds nothing.
      return 0 | 1 | 0x20;
   }

   /**
    * プレビュー線のスタイルを設定する。
    */
   public void stylePreview(boolean selected, boolean current) {
      // Line style 4 and end index 0 are always set; the decoration becomes (0, 2) when selected
      // and current, and (1, 2) when not selected.
      previewShape.setLineStyle(4);
      previewShape.setEndPointIndex(0);
      // When selected but not current, the decoration is left unchanged.
      if (selected) {
         if (current) {
            previewShape.setDecoration(0, 2);
         }
      } else {
         previewShape.setDecoration(1, 2);
      }
   }
   
   /**
    * 接続方向を反転する。
    */
   public void onDirectionSwap() {
      // Example: points [p1, p2, p3] become a new list [p3, p2, p1] that replaces the field, and
      // the two endpoints trade places to match.
      List reversedPoints = new ArrayList(); 
      for (int i = points.size() - 1; i >= 0; --i){ 
         reversedPoints.add(points.get(i)); 
      } 
      points = reversedPoints; 

      IJomtPresentation tmp = endpoints[1]; 
      endpoints[1] = endpoints[0]; 
      endpoints[0] = tmp; 
   }
   
   public boolean isValidTarget(IJomtPresentation presentation) {
      // Classifiers and packages are always accepted; an existing generalization is accepted only
      // while isChangeDirection() is true.
      if (presentation instanceof IClassifierPresentation
            || presentation instanceof IPackagePresentation) {
         return true;
      }else {
         if (isChangeDirection() && presentation instanceof IGeneralizationPresentation) {
            return true;
         }
         return false;
      }
   }

   public IUPresentation resolvePresentation(IUPresentation presentation) {
      // A generalization resolves to its supertype presentation; any other presentation is
      // returned unchanged.
      if (presentation instanceof IGeneralizationPresentation) {
         return ((IGeneralizationPresentation) presentation).getSuperPresentation();
      }else {
         return presentation;
      }
   }
}
