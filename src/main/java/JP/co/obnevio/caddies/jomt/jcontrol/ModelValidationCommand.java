/*
 * Checks the current project's entity store for internal consistency and reports problems through
 * a ValidationListener. checkModels first installs that listener in the static error hooks of
 * SimpleUml and UPresentation and lets every model element and presentation validate itself. It
 * then walks the store again, comparing annotation counts with note anchors and notes and looking
 * for IDs used twice. Element and presentation IDs share one map, and message actions and their
 * arguments share another; both maps are emptied at the end of each run. The run fails when the
 * listener reports any error, and execute turns a failed run into an info message.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IQualifierBoxPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.InstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TerminationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ColorParser;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ElementUtil;
import unnamed.ValidationListener;

public class ModelValidationCommand extends BaseCommand {

    /**
     * Maps an ID to the first object seen with it, across elements, presentations and their
     * sub-labels.
     */
    private Map idElements = new HashMap();
    /**
     * Maps an ID to the first action or argument seen with it, kept apart from idElements so an
     * action's ID is only compared with other actions and arguments.
     */
    private Map idActionsAndArguments = new HashMap();
    private ValidationListener errorWriter;

    /**
     * Null means the current project is looked up on the next check; once found, that project
     * stays in this field for later runs.
     */
    private Project project = null;
    /**
     * Result of the last run started by execute.
     */
    private boolean valid;

    /**
     * The errors the default writer reported, one a line.
     */
    private StringBuffer findings = new StringBuffer();

    /**
     * The busy indicator is skipped in debug mode. The result shows as an info message that lists
     * the errors found.
     */
    public void execute() {
        if (!AppContext.isDebugMode()) {
            AppContext.progressController.startProgress();
        }
        valid = checkModels();
        if (!AppContext.isDebugMode()) {
            AppContext.progressController.endProgress();
        }
        if (!valid) {
            MessageView.showInfo("APP", "ModelValidationCommand: Invalid models are detected!" + findings);
        }
    }

    public boolean checkModels() {
        installErrorWriter();
        errorWriter.addWarning("ModelValidationCommand: start checking");
        if (project == null) {
            project = AppContext.recentHistory.getCurrentProject();
            if (project == null) {
                // With no project open, the run counts as valid and nothing is checked.
                return true;
            }
        }

        ModelDocument doc = project.doc;
        // Sets the store that the SimpleUml wrappers used below work with.
        SimpleUmlUtil.setEntityStore(doc);
        // Runs before the ID pass, so errors from the self-checks are reported first; both report
        // through the writer installed above.
        validatePresentations(doc);
        // Counts every store entry, null ones included, for the closing log line.
        int i = 0;
        Collection elements = doc.getAllElements();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            ++i;
            Object object = it.next();
            if (object == null) {
                // A null entry is reported through SimpleUml.errorMsg and then skipped.
                SimpleUml.errorMsg("EntityStore contains null.");
            } else if (object instanceof UElement) {
                if (object instanceof UModelElement) {
                    checkAnnotations((UModelElement)object);
                }
                if (object instanceof UMessage) {
                    checkMessageAction((UMessage)object);
                }
                // Only UElement entries reach the element ID map this way; UPresentation entries
                // go through registerPresentation, and objects of neither type are skipped.
                registerElement(object);
            } else if (object instanceof UPresentation) {
                registerPresentation(object);
            }

        }
        errorWriter.addWarning("ModelValidationCommand: end   num=" + i);

        // The result comes only from the writer's hasErrors, which covers errors from the
        // self-checks as well as from this pass.
        boolean result = true;
        if (errorWriter.hasErrors()) {
            result = false;
        }

        uninstallErrorWriter();
        // Emptied so the next run does not report IDs from this one as duplicates.
        idElements.clear();
        idActionsAndArguments.clear();

        return result;
    }

    /**
     * A writer given through setErrorWriter is kept. Otherwise a stdout writer, which also keeps
     * the errors for the message, is created once, and its error count is never reset. The
     * writer is installed in static fields, so all SimpleUml and UPresentation code reports to it
     * until uninstalled.
     */
    private void installErrorWriter() {
        if (errorWriter == null) {
            errorWriter = new ValidationListener() {
                private int errorCount = 0;

                public void addWarning(String message) {
                    System.out.println(message);
                }

                public void addError(String message) {
                    ++errorCount;
                    System.out.println(message);
                    findings.append("\n").append(message);
                }

                public boolean hasErrors() {
                    return errorCount > 0;
                }
            };
        }

        SimpleUml.errorWriter = errorWriter;
        UPresentation.errorWriter = errorWriter;
    }

    /**
     * Clears the static hooks so later SimpleUml and UPresentation code no longer reports to this
     * writer.
     */
    private void uninstallErrorWriter() {
        SimpleUml.errorWriter = null;
        UPresentation.errorWriter = null;
    }

    /**
     * アノテーションチェックメソッドです。<BR>
     */
    private void checkAnnotations(UModelElement element) {
        // Comments, diagrams and the current model are exempt from the count check.
        if (element instanceof UComment) {
            return;
        }
        if (element instanceof UDiagram) {
            return;
        }
        if (element == ElementUtil.getCurrentModel()) {
            return;
        }
        List annotEles = element.getAnnotatedElementInv();
        // The expected count is the anchors that point at any of the element's presentations, plus
        // the notes on the element's diagrams. Example: two annotating comments, one presentation
        // with one anchor to it and one diagram holding one note give 2 = 1 + 1, so no error; with
        // that anchor missing, the expected count is 1 and an error is reported.
        int presenNum = 0;
        for (Iterator i = element.getPresentations().iterator(); i.hasNext();) {
            presenNum += countNoteAnchors((UPresentation) i.next());
        }
        presenNum += countNotesOnDiagrams(element);

        if (annotEles.size() != presenNum) {
            reportAnnotationMismatch(
                element.getId(),
                annotEles.size(),
                presenNum);
        }
    }

    /**
     * ダイアグラムのNotePresentationの個数を返します。<BR>
     */
    private int countNotesOnDiagrams(UModelElement model) {
        int num = 0;
        // Every NotePresentation on each diagram listed by the element's SimpleUml wrapper counts,
        // whatever it is attached to.
        List diagrams = SimpleUmlUtil.getSimpleUml(model).getDiagrams();
        for (Iterator i = diagrams.iterator(); i.hasNext();) {
            UDiagram diagram = (UDiagram) i.next();
            for (Iterator j = diagram.getPresentations().iterator();
                j.hasNext();
                ) {
                UPresentation pre = (UPresentation) j.next();
                if (pre instanceof NotePresentation) {
                    ++num;
                }
            }
        }
        return num;
    }

    /**
     * ノートアンカー（プレゼンテーション）の個数を返します。<BR>
     */
    private int countNoteAnchors(UPresentation presen) {
        int count = 0;
        for (Iterator i = presen.getClients().iterator(); i.hasNext();) {
            Object obj = i.next();
            if (obj instanceof NoteAnchorPresentation) {
                NoteAnchorPresentation anchor = (NoteAnchorPresentation) obj;
                // An anchor counts only when this presentation is its target; clients that reach
                // it any other way are not counted.
                if (anchor.getTargetPresentation() == presen) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Registers the message's action ID and then each argument ID, so a reused action, or an
     * argument sharing an ID with any action or argument already seen, is reported.
     */
    private void checkMessageAction(UMessage message) {
        UAction action = message.getAction();
        registerAction(action.getId(), action);
        checkArguments(action);
    }

    private void checkArguments(UAction action) {
        List args = action.getActualArguments();
        for (Iterator i = args.iterator(); i.hasNext();) {
            UArgument arg = (UArgument) i.next();
            registerArgument(arg.getId(), arg);
        }
    }

    /**
     * The first matching branch wins, so each object gets exactly one validate call, and a type
     * placed after one of its supertypes in this chain never reaches its own branch. Model
     * elements validate through their SimpleUml wrapper; presentations validate against the
     * document.
     */
    private void validatePresentations(ModelDocument doc) {
        Collection elements = doc.getAllElements();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object object = it.next();
            if (object instanceof UElement) {
                SimpleUmlUtil.getSimpleUml((UElement)object).validate();
            } else if (object instanceof ComponentPresentation) {
                ((ComponentPresentation)object).validate(doc);
            } else if (object instanceof NodePresentation) {
                ((NodePresentation)object).validate(doc);
            } else if (object instanceof ClassifierPresentation) {
                ((ClassifierPresentation)object).validate(doc);
            } else if (object instanceof NodeInstancePresentation) {
                ((NodeInstancePresentation)object).validate(doc);
            } else if (object instanceof ComponentInstancePresentation) {
                ((ComponentInstancePresentation)object).validate(doc);
            } else if (object instanceof InstancePresentation) {
                ((InstancePresentation)object).validate(doc);
            } else if (object instanceof MessageCLPresentation) {
                ((MessageCLPresentation)object).validate(doc);
            } else if (object instanceof SubsystemPresentation) {
                ((SubsystemPresentation)object).validate(doc);
            } else if (object instanceof PackagePresentation) {
                ((PackagePresentation)object).validate(doc);
            } else if (object instanceof LabelPresentation) {
                ((LabelPresentation)object).validate(doc);
            } else if (object instanceof ActivationPresentation) {
                ((ActivationPresentation)object).validate(doc);
            } else if (object instanceof SwimlanePresentation) {
                ((SwimlanePresentation)object).validate(doc);
            } else if (object instanceof TerminationPresentation) {
                ((TerminationPresentation)object).validate(doc);
            } else if (object instanceof RectPresentation) {
                ((RectPresentation)object).validate(doc);
            } else if (object instanceof MessagePresentation) {
                ((MessagePresentation)object).validate(doc);
            } else if (object instanceof ObjectLinkPresentation) {
                ((ObjectLinkPresentation)object).validate(doc);
            } else if (object instanceof BinaryRelationPresentation) {
                ((BinaryRelationPresentation)object).validate(doc);
            } else if (object instanceof PathPresentation) {
                ((PathPresentation)object).validate(doc);
            } else if (object instanceof JomtPresentation) {
                ((JomtPresentation)object).validate(doc);
            } else if (object instanceof UPresentation) {
                ((UPresentation)object).validate(doc);
            }
        }
    }

    private void reportAnnotationMismatch(
        String id,
        int annotatedElementInvNum,
        int expectedNum) {
        // Writes one error giving the element ID, the number of annotated-element back-references
        // and the count expected from anchors and notes.
        errorWriter.addError(
            "ERROR : ID = "
                + id
                + " annotatedElementInvNum= "
                + annotatedElementInvNum
                + " expectedNum="
                + expectedNum);
    }

    /**
     * Keeps the first object registered under an ID; a repeat is reported together with that first
     * object and is not stored.
     */
    private void registerAction(String id, UAction action) {
        if (idActionsAndArguments.containsKey(id)) {
            errorWriter.addError(
                "ERROR : ID = "
                    + id
                    + " ACTION = "
                    + idActionsAndArguments.get(id));
        } else {
            idActionsAndArguments.put(id, action);
        }
    }

    /**
     * Shares the action map, so an argument ID equal to an action ID is also reported as a
     * duplicate.
     */
    private void registerArgument(String id, UArgument argument) {
        if (idActionsAndArguments.containsKey(id)) {
            errorWriter.addError(
                "ERROR : ID = "
                    + id
                    + " ARGUMENT = "
                    + idActionsAndArguments.get(id));
        } else {
            idActionsAndArguments.put(id, argument);
        }
    }

    private void registerElement(Object element) {
        registerId(((UElement) element).getId(), element);
    }

    /**
     * The labels and qualifier boxes of an association, and the stereotype and name labels of a
     * path, are registered under their own IDs before the presentation itself, so they take part
     * in the same uniqueness check. Null association sub-presentations and a null name label are
     * skipped.
     */
    private void registerPresentation(Object presentation) {
        if (presentation instanceof AssociationPresentation) {
            ILabelPresentation label =
                ((AssociationPresentation) presentation).getRoleAPresentation();
            if (label != null) {
                registerId(label.getId(), label);
            }

            label =
                ((AssociationPresentation) presentation).getRoleBPresentation();
            if (label != null) {
                registerId(label.getId(), label);
            }

            IQualifierBoxPresentation kakko =
                ((AssociationPresentation) presentation).getQualifierBoxAPresentation();
            if (kakko != null) {
                registerId(kakko.getId(), kakko);
            }

            kakko =
                ((AssociationPresentation) presentation).getQualifierBoxBPresentation();
            if (kakko != null) {
                registerId(kakko.getId(), kakko);
            }

            label =
                ((AssociationPresentation) presentation).getMultiplicityAPresentation();
            if (label != null) {
                registerId(label.getId(), label);
            }

            label =
                ((AssociationPresentation) presentation).getMultiplicityBPresentation();
            if (label != null) {
                registerId(label.getId(), label);
            }

        }
        // This is not an else-if, so a presentation that is both an association and a path gets
        // both sets of labels registered.
        if (presentation instanceof PathPresentation) {
            List l =
                ((PathPresentation) presentation).getStereotypePresentations();
            for (Iterator j = l.iterator(); j.hasNext();) {
                ILabelPresentation pre = (ILabelPresentation) j.next();
                registerId(pre.getId(), pre);
            }
            ILabelPresentation label =
                ((PathPresentation) presentation).getNamePresentation();
            if (label != null) {
                registerId(label.getId(), label);
            }
        }
        registerId(((UPresentation) presentation).getId(), presentation);
    }

    /**
     * The error names the class of the first holder of the ID and then prints the first object and
     * the new one.
     */
    private void registerId(String id, Object element) {
        if (idElements.containsKey(id)) {
            errorWriter.addError(
                "ERROR : duplicated ID = "
                    + id
                    + " ELEMENT = "
                    + ColorParser
                        .classOf(idElements.get(id))
                        .getName()
                    + ":\n"
                    + idElements.get(id)
                    + "\n"
                    + element);
        } else {
            idElements.put(id, element);
        }
    }

    /**
     * Returns null until checkModels or setErrorWriter has supplied a writer.
     */
    public ValidationListener getErrorWriter() {
        return errorWriter;
    }

    /**
     * Set this before checkModels to report elsewhere. A writer given here does not fill findings,
     * so execute's message then lists no errors.
     */
    public void setErrorWriter(ValidationListener e) {
        errorWriter = e;
    }

}
