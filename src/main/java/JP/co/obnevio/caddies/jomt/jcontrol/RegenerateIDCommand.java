/*
 * After the user confirms, assigns a new identifier from IdGenerator to every model element and
 * presentation in the current project. All reassignments happen in one transaction and are rolled
 * back together on any exception. Presentations also renew the identifiers of the label and
 * qualifier sub-presentations they own, so those sub-objects get new ids too.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IQualifierBoxPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.IdGenerator;
import unnamed.MessageView;
import unnamed.ModelDocument;

public class RegenerateIDCommand extends BaseCommand {

    public void execute() {
    	// Only an answer of 0 from the confirmation proceeds; any other answer leaves the project
    	// untouched.
    	if (MessageView.countInfo("app",
			"confirm_regen_id.message") != 0) {
    		return;
    	}
    	
    	Project current_prj = AppContext.recentHistory.getCurrentProject();
    	if (current_prj == null) {
    		return;
    	}
    	
        ModelDocument doc = current_prj.doc;

        // Use user model store
        SimpleUmlUtil.setEntityStore(doc);

        try {
            doc.startTransaction();
            Iterator entities = doc.entityIterator();
            while (entities.hasNext()) {
                Object entity = entities.next();
                // Entities that are neither elements nor presentations are left with their
                // existing identifiers.
                if (entity instanceof UElement) {
                    regenerateElementId((UElement) entity);
                } else if (entity instanceof UPresentation) {
                    regeneratePresentationId((UPresentation) entity);
                }
            }
            doc.commitTransaction();
        }
        catch (Exception be) {
            // One failure undoes every identifier change made so far, so the project never ends up
            // with a mix of old and new ids.
            MessageView.reportException(be);
            doc.rollbackTransaction();
        }
    }

    private void regenerateElementId(UElement e) {
        e.setId(IdGenerator.nextId());
    }

    private void regeneratePresentationId(UPresentation v) {
        // Association role, qualifier and multiplicity labels are each renewed only when present,
        // so a missing end label is simply skipped.
        if (v instanceof AssociationPresentation) {
            ILabelPresentation rolea_v = ((AssociationPresentation) v).getRoleAPresentation();
            if (rolea_v != null) {
                rolea_v.setId(IdGenerator.nextId());
            }
            ILabelPresentation roleb_v = ((AssociationPresentation) v).getRoleBPresentation();
            if (roleb_v != null) {
                roleb_v.setId(IdGenerator.nextId());
            }
            IQualifierBoxPresentation qa_v = ((AssociationPresentation) v).getQualifierBoxAPresentation();
            if (qa_v != null) {
                qa_v.setId(IdGenerator.nextId());
            }
            IQualifierBoxPresentation qb_v = ((AssociationPresentation) v).getQualifierBoxBPresentation();
            if (qb_v != null) {
                qb_v.setId(IdGenerator.nextId());
            }

            ILabelPresentation ma_v = ((AssociationPresentation) v).getMultiplicityAPresentation();
            if (ma_v != null) {
                ma_v.setId(IdGenerator.nextId());
            }
            ILabelPresentation mb_v = ((AssociationPresentation) v).getMultiplicityBPresentation();
            if (mb_v != null) {
                mb_v.setId(IdGenerator.nextId());
            }
        }
        // A separate check, not an else: an object that matches both types has the sub-parts of
        // both renewed.
        if (v instanceof PathPresentation) {
            List<ILabelPresentation> ss_v = ((PathPresentation) v).getStereotypePresentations();
            for (ILabelPresentation label : ss_v) {
                label.setId(IdGenerator.nextId());
            }
            ILabelPresentation name_v = ((PathPresentation) v).getNamePresentation();
            if (name_v != null) {
                name_v.setId(IdGenerator.nextId());
            }
        }
        // The presentation's own id is renewed last, after all its sub-presentations.
        v.setId(IdGenerator.nextId());
    }

}
