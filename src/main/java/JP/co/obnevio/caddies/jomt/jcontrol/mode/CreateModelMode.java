/*
 * Supplies the model-specific command, presentation and command name for the package-creation mode
 * it extends, and restricts which presentations are acceptable.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePackageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelPresentation;

/**
 * Mode that creates a model.
 */
public class CreateModelMode extends CreatePackageMode {

  /**
   * CreatePackageCommand.
   */
  public CreatePackageCommand createCommand() {
    // Declared as CreatePackageCommand, so callers that expect a package command receive a model
    // command.
    return new CreateModelCommand();
  }
  
  /**
   *PackagePresentation.
   */
  public IPackagePresentation createPresentation() {
    return new ModelPresentation();
  }

  /**
   *CommandName.
   */
  public String getCommandName() {
    return "CreateModel";
  }

  /**
   * IsAcceptable.
   */
  public boolean isAcceptable(IJomtPresentation p) {
    // Only model and subsystem presentations are accepted; anything else, null included, is
    // rejected.
    if (p instanceof IModelPresentation ||
        p instanceof ISubsystemPresentation) {
      return true;
    } else {
      return false;
    }
  }
}
