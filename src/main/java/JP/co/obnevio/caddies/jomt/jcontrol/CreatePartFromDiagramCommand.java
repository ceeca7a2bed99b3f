/*
 * When the end has been created, removes the given presentations from the diagram before the part
 * presentation is made, using a DeleteFromDgmCommand run without a transaction of its own.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 図からパーツを作るコマンド。
 */
public class CreatePartFromDiagramCommand extends CreateModelPresentationCommand {

    private IUPresentation[] presentations;

    public void setPresentations(IUPresentation[] presentations) {
        this.presentations = presentations;
    }

    public void beforeCreate() {
        if (endCreated) {
            // setPresentations must have been called before this point whenever endCreated is
            // true.
            if (presentations.length > 0) {
                DeleteFromDgmCommand command = new DeleteFromDgmCommand();
                command.setDiagram(diagram);
                command.setPresentations(presentations);
                command.setUseTransaction(false);
                executeCommand(command);
            }
        }
    }
}
