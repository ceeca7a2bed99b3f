package JP.co.obnevio.caddies.jomt.extension.sdd.control;

import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelCommand;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Iterator;

import unnamed.IdGenerator;

/**
 * ユースケースIDの修正 (Correct Model, CorrectAllCommand): a use case without an ID, or with an
 * empty one, gets a new ID. IDs that two elements share are CorrectDuplicateIDCommand's, which
 * runs next.
 */
public class CorrectModelForUseCaseIDCommand extends CorrectModelCommand {

    public void doCorrect() throws IllegalModelTypeException {
        // With no project open there is nothing to correct.
        if (project == null) {
            return;
        }
        for (Iterator i = project.doc.entityIterator(); i.hasNext();) {
            Object entity = i.next();
            if (entity instanceof UUseCase) {
                UUseCase useCase = (UUseCase) entity;
                // An empty string counts as a missing ID. An existing ID is never replaced here,
                // even when another element shares it.
                if (useCase.getId() == null || useCase.getId().equals("")) {
                    // Each use case gets its own nextId call.
                    useCase.setId(IdGenerator.nextId());
                }
            }
        }
    }
}
