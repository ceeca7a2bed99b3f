/*
 * Action-state creation in which getCommandName2 reports "process" and initPresentation sets
 * notation type 1 on each new presentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

/**
 * 処理作成用のマウスハンドラ
 */
public class CreateProcessMode extends CreateActionStateMode {
  /**
   * @return プレゼンテーション種別の文字列
   */
  public String getCommandName2() {
    return "process";
  }
  
  /**
   * プレゼンテーションの種類を設定します。
   * @param presentation プレゼンテーション
   */
  public void initPresentation(IJomtPresentation presentation) {
    presentation.setNotationType(1);
  }
}
