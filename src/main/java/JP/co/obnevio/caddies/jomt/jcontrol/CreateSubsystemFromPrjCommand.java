/*
 * Adds a subsystem under the package selected in the model editor, inside one transaction on the
 * current project's store. The subsystem is named from a resource label plus the project's
 * subsystem counter, and both packages are checked with ensureWellFormed before the commit. A
 * UMLSemanticsException rolls back and the loop tries again, while other failures are reported and
 * end the command.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubsystem;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.EntityStore;
import unnamed.ResourceManager;

/**
 * プロジェクトビューからサブシステム追加コマンド。
 */
public class CreateSubsystemFromPrjCommand extends BaseCommand {

    /**
     * 選択されたパッケージにサブシステムを作成する。
     * 名前が不正な場合は番号を進めて最大100回まで再試行する。
     */
    public void execute() {
        Project project = AppContext.recentHistory.getCurrentProject();
        EntityStore doc = project.doc;

        // Counts down from 100, so there are at most 100 attempts; a run that uses every attempt
        // ends with no subsystem and no message.
        for (int i = 100; i > 0; i--) {
            try {
                UModelElement selected = AppContext.modelEditorUtils.getCurrentModel();
                // A missing selection, or one that is not a package, ends the command with no
                // change and no message.
                if (selected != null
                    && selected instanceof UPackage) {
                    UPackage selectedPackage = (UPackage) selected;

                    try {
                        doc.startTransaction();

                        SimpleSubsystem simpleSubsystem
                            = new SimpleSubsystem(doc);
                        UPackage subsystem
                            = simpleSubsystem.createSubsystem(selectedPackage);
                        // The counter is incremented before the commit and is not restored on
                        // rollback: with subsystemNum at 5 the name ends in 5 and the counter
                        // becomes 6.
                        simpleSubsystem.setName(
                            ResourceManager.getInstance().getString(
                                "uml.subsystem.label")
                                + (project.subsystemNum++));

                        selectedPackage.ensureWellFormed();
                        subsystem.ensureWellFormed();

                        // The editing flag is raised only for the commit call itself.
                        AppContext.modelEditorUtils
                                 .setActive(true);
                        doc.commitTransaction();
                        AppContext.modelEditorUtils
                                 .setActive(false);
                        // Ends the loop after the first successful commit.
                        return;
                    } catch (UMLSemanticsException ex) {
                        // Rolled back without a message; because the counter has already moved,
                        // the next pass tries the next number.
                        doc.rollbackTransaction();
                    } catch (BadTransactionException ex) {
                        MessageView.reportException(ex);
                        doc.rollbackTransaction();
                        return;
                    } catch (RuntimeException ex) {
                        MessageView.reportException(ex);
                        doc.rollbackTransaction();
                        return;
                    }
                } else {
                    return;
                }
            } catch (Exception ex) {
                // Any exception the inner handlers do not catch, such as one from reading the
                // selection, is reported here, and the loop then makes another attempt.
                MessageView.reportException(ex);
            }
        }
    }

}
