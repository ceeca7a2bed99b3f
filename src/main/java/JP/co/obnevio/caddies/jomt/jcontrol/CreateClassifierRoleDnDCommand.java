/*
 * Turns a classifier dropped on an interaction diagram into a classifier role typed by that
 * classifier and shows it. filterElement builds the model element in the diagram's namespace.
 * createPresentation picks the shape for the diagram kind and sets its depth. placePresentation
 * lines sequence-diagram lifelines up in a row by moving the shared location.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.AppContext;
import unnamed.ClassifierFactory;
import unnamed.ModelDocument;
import unnamed.PresentationUtils;
import unnamed.SequenceMessages;

/**
 * ドラッグ&ドロップされた分類子から分類子ロールを作成するコマンドクラスです。
 */
public class CreateClassifierRoleDnDCommand extends CreateModelPresentationCommand {

    public boolean canExecute() {
        // createPresentation returns a shape only for sequence and collaboration diagrams, so any
        // other diagram accepted here gets none.
        return diagram instanceof UInteractionDiagram;
    }

    public UModelElement filterElement(UModelElement element) {
        // Non-classifiers yield null, and no classifier role is made for them.
        if (!(element instanceof UClassifier)) {
            return null;
        }
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        // Done before getSimpleUml so that the diagram's wrapper is looked up against the current
        // project's document.
        SimpleUmlUtil.setEntityStore(doc);
        SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil
                .getSimpleUml(diagram);
        UNamespace space = sd.getNamespace();
        UClassifier type = (UClassifier) element;
        return ClassifierFactory
                .createClassifierRole(doc, space, type);
    }

    @Override
    public IJomtPresentation createPresentation(UDiagram diagram,
            UModelElement me) {
        IJomtPresentation shape = null;
        if (me instanceof UClassifierRole) {
            if (diagram instanceof USequenceDiagram) {
                shape = createClassifierRolePresentation();
            } else if (diagram instanceof UCollaborationDiagram) {
                shape = createObjectPresentation();
            }
        }
        if (shape == null) {
            return null;
        }
        // Example: with 4 presentations counted on the diagram, the new shape gets depth 3.
        shape.setDepth(PresentationUtils.countPresentations(diagram) - 1);
        return shape;
    }

    private IJomtPresentation createClassifierRolePresentation() {
        IClassifierRolePresentation ocrp = new ClassifierRolePresentation();
        ocrp.setLifelineLength(SequenceMessages.getDefaultLifelineLength(diagram));
        ClassifierFactory.applyObjectDisplay(ocrp);
        return ocrp;
    }

    private IJomtPresentation createObjectPresentation() {
        return new ObjectPresentation();
    }

    @Override
    public void placePresentation(IJomtPresentation addedPresentation) {
        if (diagram instanceof USequenceDiagram) {
            // Each lifeline is put at y 30, and the next one goes 150 to the right: starting at x
            // 10, successive drops land at 10, 160 and 310.
            location.y = 30;
            addedPresentation.setLocation(location);
            location.x += 150;
        } else {
            super.placePresentation(addedPresentation);
        }
    }
}
