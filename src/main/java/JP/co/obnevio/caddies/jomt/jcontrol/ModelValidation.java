package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Map;

import unnamed.AppContext;
import unnamed.ElementUtil;
import unnamed.ValidationListener;

/**
 * The validation of the project view's validation tab (projectview.view.validation.action): the
 * checks of ModelValidationCommand on the current project. Each error it reports is a result
 * {element, message}. The element is the first one whose ID the message names, the model or else
 * the diagram of a presentation, and the project's model when the message names none.
 */
public class ModelValidation extends ModelingValidation {

    public void reset() {
        super.reset();
        Project project = AppContext.recentHistory.getCurrentProject();
        // With no project open, only the base reset happens.
        if (project == null) {
            return;
        }
        // The ID map is built once per reset and shared by every error lookup.
        final Map elements = ElementUtil.buildIdMap(project.doc.getRoot());
        ModelValidationCommand command = new ModelValidationCommand();
        command.setErrorWriter(new ValidationListener() {
            private boolean errors = false;

            public void addError(String message) {
                errors = true;
                getResults().add(new Object[] {findElement(elements, message), message});
            }

            // Warnings are dropped and never become results.
            public void addWarning(String message) {
            }

            public boolean hasErrors() {
                return errors;
            }
        });
        command.checkModels();
    }

    private UModelElement findElement(Map elements, String message) {
        // The message is split on whitespace, ':', '=' and ','. For "bad ref id=A12, name: X", the
        // first word that is a key in the map, here possibly "A12", decides the element.
        String[] words = message.split("[\\s:=,]+");
        for (int i = 0; i < words.length; i++) {
            Object element = elements.get(words[i]);
            if (element instanceof IUPresentation) {
                IUPresentation presentation = (IUPresentation) element;
                // A presentation without a model is attributed to its diagram.
                element = presentation.getModel() != null ? presentation.getModel() : presentation.getDiagram();
            }
            if (element instanceof UModelElement) {
                return (UModelElement) element;
            }
        }
        // If no word names an element, the project's model is used.
        return ElementUtil.getCurrentModel();
    }
}
