/*
 * Validates and records new references from the current project to other project files. On top of
 * the inherited checks, validation rejects a reference that points at the current document and one
 * already listed among the referenced projects. An error is shown in either case unless debug mode
 * is on. Each accepted path is stored as tagged values on the current model.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import unnamed.AppContext;
import unnamed.IconLoader;
import unnamed.MessageView;
import unnamed.ReferredFiles;
import unnamed.ElementUtil;

public class AddReferedModelsCommand extends UpdateReferedModelsCommand {

    public boolean validateReferencePaths() {
        if (! super.validateReferencePaths()) {
            return false;
        }
        if (isSelfReferring()) {
            if (! AppContext.isDebugMode()) {
                MessageView.showError("app","tell_no_self_refer.message");
            }
            return false;
        }
        String[] paths = ReferredFiles.getReferencedProjectPaths();
        for (int i = 0; i < paths.length; i++) {
            // Stored paths are converted to forward slashes in place so they compare equal to the
            // reference paths.
            paths[i] = IconLoader.toForwardSlashes(paths[i]);
        }
        for (int i = 0; i < referencePaths.length; i++) {
            if (Arrays.asList(paths).contains(referencePaths[i])) {
                if (! AppContext.isDebugMode()) {
                    MessageView.showErrorWithArg(
                            "app","refer_file_duplicate.message","\n"+referencePaths[i]);
                }
                return false;
            }
        }
        return true;
    }

    private boolean isSelfReferring() {
        Project prj = AppContext.recentHistory.getCurrentProject();
        String current = IconLoader.toForwardSlashes(prj.doc.getDocumentName());
        for (int i = 0; i < referencePaths.length; i++) {
            if (ReferredFiles.toAbsolutePath(referencePaths[i]).equals(current)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always an empty set, so no model ids are collected for a new reference.
     */
    public Collection collectReferencedModelIds(String referencePath) {
        return new HashSet();
    }

    public void saveReferenceInfo(String referencePath, String referenceModelIds) {
        SimpleModelElement simpleUml = (SimpleModelElement)SimpleUmlUtil.getSimpleUml(
            ElementUtil.getCurrentModel());
        // The entry goes at the next free index: with two references already, num becomes 3 and
        // the path, timestamp and models are written under index 2.
        int index = ReferredFiles.getReferencedProjectCount();
        simpleUml.setTaggedValue("jude.ref_prj.num", String.valueOf(index + 1));
        simpleUml.setTaggedValue("jude.ref_prj.path." + index, referencePath);
        simpleUml.setTaggedValue("jude.ref_prj.timestamp." + index,getReferenceTimestamp(referencePath));
        simpleUml.setTaggedValue("jude.ref_prj.models." + index, referenceModelIds);
    }

}
