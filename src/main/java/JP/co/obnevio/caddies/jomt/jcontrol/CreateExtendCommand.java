/*
 * Creates an extend relationship in which the source presentation's use case is the base and the
 * target presentation's use case is the extension.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleExtend;

import unnamed.EntityStore;

public class CreateExtendCommand extends CreateRelationCommand {

  public UModelElement createRelationModel(EntityStore ctx) {
    // Both ends must be use case presentations, or these casts throw ClassCastException.
    UUseCase base = (UUseCase) sourcePresentation.getModel();
    UUseCase extension = (UUseCase) targetPresentation.getModel();
    SimpleExtend simpExt = new SimpleExtend(ctx);
    return simpExt.createExtend(base, extension);
  }

}
