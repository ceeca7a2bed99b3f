/*
 * Supplies CreatePropertyMode with the part-specific pieces: a CreatePartCommand, a
 * PartPresentation set up by applyDefaults, and the command name "CreatePart".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreatePartCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePropertyCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartPresentation;

import unnamed.AppContext;

/**
 * パーツ作成用のマウスハンドラ
 */
public class CreatePartMode extends CreatePropertyMode {
  /**
   * @return パーツ作成コマンドのインスタンスを生成して返します。
   */
  public CreatePropertyCommand newCommand() {
    return new CreatePartCommand();
  }

  /**
   * @return パーツのインスタンスを生成して返します。
   */
  public ILabelPresentation newPresentation() {
    PartPresentation part = new PartPresentation();
    applyDefaults(part);
    return part;
  }

  /**
   * @return コマンド名文字列を返します。
   */
  public String getCommandName() {
    return "CreatePart";
  }

  /**
   * デフォルト設定値を適用。
   * @param part パーツ．
   */
  public static void applyDefaults(IPartPresentation part) {
    // Name and type visibility come from view preferences, while multiplicity is always shown.
    // Being static, applyDefaults can be called with no mode instance.
    part.setNameVisibility(AppContext.viewPreferences.getBooleanWithDefault("uml.part.name_visibility"));
    part.setTypeVisibility(AppContext.viewPreferences.getBooleanWithDefault("uml.part.type_name_visibility"));
    part.setMultiplicityVisibility(true);
  }
}
