/*
 * Shows the system properties, taken from the shared context's figure factory, when the command
 * executes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;
import unnamed.AppContext;

/**
 * システムプロパティーコマンドクラス。
 */
public class SystemPropertyCommand
    extends BaseCommand {

  /**
   * 実行します。
   */
  public void execute() {
    AppContext.FigureFactory.getSystemProperties().show();

  }
}
