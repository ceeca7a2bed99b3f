/*
 * Supplies the pieces CreateClassMode works with for entity nodes: a CreateEntityClassCommand, a
 * classifier presentation set to notation type 1 and filled with the theme's "entity" color, and
 * the command name "CreateEntity".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateEntityClassCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import unnamed.AppContext;

/**
 * Entityノード作成モード。
 *
 */
public class CreateEntityClassMode extends CreateClassMode {

   /**
    * @return 作成したクラスコマンド
    */
   public CreateClassifierCommand createCommand() {
      return new CreateEntityClassCommand();
   }

   /**
    * @return プレゼンテーション
    */
   public ILabelPresentation newPresentation() {
      // A new presentation is built on each call, so every created node gets its own instance and
      // reads the color at that moment.
      IClassifierPresentation model = new ClassifierPresentation();
      model.setNotationType(1);
      /* テーマの色設定を反映する */
      model.setBodyColor(
            AppContext.FigureFactory.getColor("entity"));
      return model;
   }

   /**
    * @return CreateEntity
    */
   public String getCommandName3() {
      return "CreateEntity";
   }
}
