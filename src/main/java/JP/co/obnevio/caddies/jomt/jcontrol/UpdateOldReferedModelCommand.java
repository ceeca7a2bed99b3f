/*
 * Migrates the older reference-model format, recognised by a single "jude.referenceModels" tag on
 * the current model. Inside a transaction it removes that tag and sets empty tags
 * "jude.referenceModels.<i>", one for each referenced project whose file is missing. After the
 * commit it deletes the missing referenced models and refreshes the rest through
 * UpdateReferedModelsCommand. Any failure is stored in exception so a caller such as
 * UpdateReadOnlyCommand can check it with getException.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ElementUtil;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ReferredFiles;
import unnamed.MessageView;

/**
 * 旧形式の参照モデルの情報を更新する
 * 
 */
public class UpdateOldReferedModelCommand extends BaseCommand {

    /**
     * 参照モデル群の更新処理中に発生した例外
     */
    public Throwable exception;

    /**
     * 発生した例外を返します。
     * 
     * @return exception 発生した例外
     */
    public Throwable getException() {
        return exception;
    }

    
    /**
     * {@inheritDoc}
     */
    public void execute() {

        // Without the old tag there is nothing to migrate.
        if (!hasReferenceModels()) {
            return;
        }

        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        try {
            doc.startTransaction();

            removeReferenceModelsTag();
            // A referenced path counts as missing when its resolved file does not exist.
            String[] missingProjectNames = getMissingProjectNames();
            setReferenceModelTags(missingProjectNames);
            doc.commitTransaction();

            // These steps run after the commit; an exception here is still caught below and
            // stored.
            deleteReferedModels(missingProjectNames);
            updateReferedModels();

        } catch (Exception e) {
            // The exception is kept for getException and reported to the user only when not in
            // debug mode.
            exception = e;
            e.printStackTrace();
            doc.rollbackTransaction();
            if (!AppContext.isDebugMode()) {
                MessageView.reportException(e);
            }
        }
    }

    private void updateReferedModels() {
        UpdateReferedModelsCommand command = new UpdateReferedModelsCommand();
        command.setReferencePaths(ReferredFiles.getReferencedProjectPaths());
        if (AppContext.isDebugMode()) {
            // デバッグ時は直接実行する
            command.execute();
        } else {
            // Outside debug mode the refresh is run through executeCommand instead of being called
            // directly.
            executeCommand(command);
        }
    }

    private void removeReferenceModelsTag() {
        SimpleModelElement tvHolder = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(ElementUtil.getCurrentModel());
        tvHolder.removeTaggedValue("jude.referenceModels");        
    }

    private void setReferenceModelTags(String[] missingProjectNames) {

        SimpleModelElement simpleElement = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(ElementUtil.getCurrentModel());

        // The tag suffix is the loop position i, not the stored index value. With two missing
        // projects the tags are "jude.referenceModels.0" and "jude.referenceModels.1".
        for (int i = 0; i < getReferedModelIndexes().length; i++) {
            simpleElement.setTaggedValue("jude.referenceModels." + i, "");
        }
    }

    private void deleteReferedModels(String[] missingProjectNames) {

        // With no missing projects the delete command is not created.
        if (missingProjectNames.length == 0) {
            return;
        }

        DeleteReferedModelsCommand command = new DeleteReferedModelsCommand();
        command.setReferencePaths(missingProjectNames);
        // Runs the delete directly in every mode, unlike the refresh, which goes through
        // executeCommand outside debug mode.
        command.execute();
    }

    private int[] getReferedModelIndexes() {
        List missingProjectNameList = Arrays.asList(getMissingProjectNames());

        // Maps each missing name to its position in the referenced path list: for paths {p0,p1,p2}
        // with p1 missing, the result is {1}.
        int[] referendeModelIndexes = new int[missingProjectNameList.size()];
        int count = 0;
        String[] allReferedProjectNames = ReferredFiles.getReferencedProjectPaths();

        for (int i = 0; i < allReferedProjectNames.length; i++) {
            if (missingProjectNameList.contains(allReferedProjectNames[i])) {
                referendeModelIndexes[count++] = i;
            }
        }

        return referendeModelIndexes;
    }

    private boolean hasReferenceModels() {
        UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(ElementUtil.getCurrentModel(), "jude.referenceModels");
        return taggedValue != null;
    }

    private String[] getMissingProjectNames() {

        List missingProjects = new ArrayList();

        String[] projectNames = ReferredFiles.getReferencedProjectPaths();
        for (int i = 0; i < projectNames.length; i++) {
            // Paths are resolved through ReferredFiles, and the missing names keep the order of
            // the referenced path list.
            File file = ReferredFiles.resolveFile(projectNames[i]);

            if (!file.exists()) {
                missingProjects.add(projectNames[i]);
            }
        }

        return (String[]) missingProjects.toArray(new String[missingProjects.size()]);
    }
}
