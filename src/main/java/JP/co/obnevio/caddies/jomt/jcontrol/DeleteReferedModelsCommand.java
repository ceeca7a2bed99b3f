/*
 * Removes the elements that came from a referenced project, along with the tagged values that
 * record the reference. For each referenced path, mergeReferredProject reports progress and maps
 * the recorded model ids to elements in the current project. It deletes those elements through
 * DeleteFromModelCommand. saveReferenceInfo then drops that path's tagged values on the root model
 * and renumbers the rest. collectReferedModels performs the id lookup and keeps ER built-in data
 * types out of the deletion.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.AppContext;
import unnamed.ConfigProperties;
import unnamed.ModelDocument;
import unnamed.ReferredFiles;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

/**
 * 参照しているプロジェクトのアイテムを削除する。<br>
 * 
 * 
 */
public class DeleteReferedModelsCommand extends UpdateReferedModelsCommand {

    /**
     * Accepts every reference path without checking it.
     */
    @Override
    public boolean validateReferencePaths(){
        return true;
    }
    
    @Override
    public void mergeReferredProject(ModelDocument referredProject,
            String refPath, int index) throws ClassNotFoundException,
            IOException, CancelException, NonCompatibleException {
        final ConfigProperties prop =
            ResourceManager.getProjectViewMessages();
        progress.appendMessage(
                new StringBuffer().append(prop
                        .getString("ui.progress.start_to_delete.label"))
                        .append(refPath).append("\"\n").toString());
        Collection models = collectReferencedModelIds(refPath);
        Set refElements = collectReferedModels(models);
        // The delete command runs only when matching elements exist; it is told to skip its
        // confirmation and not to open its own transaction.
        if (!refElements.isEmpty()) {
            DeleteFromModelCommand cmd = new DeleteFromModelCommand();
            cmd.setElements(refElements);
            cmd.setConfirmDelete(false);
            cmd.setUseTransaction(false);
            executeCommand(cmd);
        }
        // The reference record is removed even when nothing was deleted.
        saveReferenceInfo(refPath, "");
        // Progress advances to the base value plus this reference's position.
        progress.setProgress(progress.getBaseProgress()
                + index);
    }
    
    public void saveReferenceInfo(String refPath, String timestamp) {
        UModel root = ElementUtil.getCurrentModel();
        SimpleModelElement simpleElement = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(root);
        // Each reference keeps three tagged values on the root model (path, timestamp and model
        // list), all suffixed with the same index; all three for this reference are removed.
        int index = findReferenceIndex(refPath);
        simpleElement.removeTaggedValue(new StringBuffer().append(
                "jude.ref_prj.path.").append(index).toString());
        simpleElement.removeTaggedValue(new StringBuffer().append(
                "jude.ref_prj.timestamp.").append(
                index).toString());
        simpleElement.removeTaggedValue(new StringBuffer().append(
                "jude.ref_prj.models.").append(index)
                .toString());
        // Treated as the count from before the removal, as the subtraction of one below shows.
        final int PROJECT_COUNT = ReferredFiles
                .getReferencedProjectCount();
        int newIndex = 0;
        // 残った参照情報のタグ付き値を詰めて番号を振り直す
        for (int i = 0; i < PROJECT_COUNT; i++) {
            UTaggedValue tv = SimpleModelElement.getTaggedValue(root, new StringBuffer().append(
                    "jude.ref_prj.path.").append(i).toString());
            if (tv != null) {
                tv.setTag(new UName(new StringBuffer().append(
                        "jude.ref_prj.path.").append(newIndex).toString()));
                tv = SimpleModelElement.getTaggedValue(root, new StringBuffer().append(
                        "jude.ref_prj.timestamp.").append(
                        i).toString());
                if (tv != null) {
                    tv.setTag(new UName(new StringBuffer().append(
                            "jude.ref_prj.timestamp.").append(
                            newIndex).toString()));
                }
                tv = SimpleModelElement.getTaggedValue(root, new StringBuffer()
                        .append("jude.ref_prj.models.").append(i)
                        .toString());
                if (tv != null) {
                    tv.setTag(new UName(new StringBuffer().append(
                            "jude.ref_prj.models.").append(newIndex)
                            .toString()));
                }
                newIndex++;
            }
        }
        // A count of one means the removed reference was the last, so the count tag is dropped;
        // otherwise the count is stored as one less.
        if (PROJECT_COUNT == 1) {
            simpleElement.removeTaggedValue("jude.ref_prj.num");
        } else {
            simpleElement.setTaggedValue("jude.ref_prj.num",
                    String.valueOf(PROJECT_COUNT - 1));
        }
    }
    
    private Set collectReferedModels(Collection models) {
        // Builds a map from id to element over the whole current project, so each recorded id is
        // resolved with a single lookup.
        Map idMap = ElementUtil.buildIdMap(AppContext.recentHistory.getCurrentProject().doc
                .getRoot());
        Set refElements = new HashSet();
        for (Object id : models) {
            Object o = idMap.get(id);
            // Ids missing from the map give null and are skipped, as are values that are not model
            // elements; the set absorbs duplicates.
            if (o instanceof UModelElement) {
                if (o instanceof UClassifier) {
                    UClassifier c = (UClassifier) o;
                    if (SimpleClassifier.isERDataType(c)
                            && ERUtilities.isBuiltInDataType(c.getNameString())) {
                        // ERの組込みデータタイプは参照されているモデル要素とみなさない。
                        continue;
                    }
                }
                refElements.add(o);
            }
        }
        return refElements;
    }
    
}
