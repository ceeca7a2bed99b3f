/*
 * Opens the entity report dialog, positioned relative to the main frame taken from the project
 * pane. Any failure, including a failed cast, is printed and reported rather than thrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import javax.swing.JFrame;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityReportDialog;
import unnamed.MessageView;
import unnamed.FrameWrapper;

public class CreateEntityReportCommand extends BaseCommand {

  @Override
  public void execute() {
    try {
      // The project pane's wrapper must be a FrameWrapper around a JFrame. Otherwise the cast
      // throws and the catch below reports it.
      FrameWrapper root = (FrameWrapper) AppContext.sessionManager.getProjectPane().getWrapper();
      JFrame frame = (JFrame) root.getComponent();
      EntityReportDialog dialog = new EntityReportDialog(frame);
      dialog.setLocationRelativeTo(frame);
      dialog.setVisible(true);
    } catch (Exception ex) {
      ex.printStackTrace();
      MessageView.reportException(ex);
    }
  }

}
