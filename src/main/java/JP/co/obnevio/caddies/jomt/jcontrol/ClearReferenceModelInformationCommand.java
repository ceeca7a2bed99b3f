/*
 * Removes the reference-model tagged values from the current project's model in a single
 * transaction. It returns without changes when there is no document or no model.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ReferredFiles;
import unnamed.ElementUtil;

public class ClearReferenceModelInformationCommand extends BaseCommand {

    public void execute() {
        EntityStore doc = AppContext.recentHistory.
                getCurrentProject().doc;
        if (doc == null) {
            return;
        }
        UModel model = ElementUtil.getModel(doc);
        if (model == null) {
            return;
        }
        try {
            doc.startTransaction();
            SimpleUmlUtil.setEntityStore(doc);
            SimpleModelElement m = (SimpleModelElement) SimpleUmlUtil.
                    getSimpleUml(model);
            m.removeTaggedValue("jude.referenceModelPaths");
            m.removeTaggedValue("jude.referenceModelsTimeStamp");
            m.removeTaggedValue("jude.referenceModels");
            // Numbered keys run from 0 to one below the referenced project count. With a count of
            // 2, the path, models and timestamp keys ending in .0 and .1 are removed.
            for (int i = 0; i < ReferredFiles.getReferencedProjectCount(); i++) {
                m.removeTaggedValue("jude.ref_prj.path." + i);
                m.removeTaggedValue("jude.ref_prj.models." + i);
                m.removeTaggedValue("jude.ref_prj.timestamp." + i);
            }
            m.removeTaggedValue("jude.ref_prj.num");
            doc.commitTransaction();
        }
        catch (BadTransactionException ex) {
            // A transaction failure is reported and the removals are rolled back.
            MessageView.reportException(ex);
            doc.rollbackTransaction();
        }
    }

}
