/*
 * Makes entity ids unique across the document by walking every entity once and registering each id
 * it meets in a shared map. Model elements register themselves and, for actions, their actual
 * arguments. Presentations register themselves and, for associations and paths, the label,
 * qualifier box, multiplicity, stereotype and name sub-presentations they hold. The first object
 * to register an id keeps it, and any later holder of the same id gets a fresh one from
 * IdGenerator.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IQualifierBoxPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PathPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IdGenerator;
import unnamed.ModelDocument;

public class CorrectDuplicateIDCommand extends CorrectModelCommand {

    /**
     * Maps each id to the first object registered with it; a newly assigned id is not added, so
     * the map holds only ids that were kept.
     */
    private Map idOwners = new HashMap(); // to detect ID conflict
    private ModelDocument doc = null;

    public void doCorrect() throws IllegalModelTypeException {
        if (project == null) {
            return;
        }
        doc = project.doc;
        SimpleUmlUtil.setEntityStore(doc);

        Iterator ents = doc.entityIterator();
        while (ents.hasNext()) {
            Object entity = ents.next();
            if (entity instanceof UElement) {
                checkElement(entity);
            } else if (entity instanceof UPresentation) {
                checkPresentation(entity);
            }
        }
    }

    /**
     * Arguments are registered before their action, so if an argument shares its own action's id,
     * the argument keeps it and the action is renumbered.
     */
    private void checkElement(Object entity) {
        if (entity instanceof UAction) {
            checkActionArguments(entity);
        }
        register(((UElement) entity).getId(), entity);
    }

    private void checkActionArguments(Object entity) {
        UAction action = (UAction) entity;
        List args = action.getActualArguments();
        Iterator iter = args.iterator();
        while (iter.hasNext()) {
            UArgument arg = (UArgument) iter.next();
            register(arg.getId(), arg);
        }
    }

    private void checkPresentation(Object entity) {
        if (entity instanceof AssociationPresentation) {
            AssociationPresentation ap = (AssociationPresentation) entity;
            ILabelPresentation p = ap.getRoleAPresentation();
            if (p != null) {
                register(p.getId(), p);
            }
            p = ap.getRoleBPresentation();
            if (p != null) {
                register(p.getId(), p);
            }
            IQualifierBoxPresentation cp = ap.getQualifierBoxAPresentation();
            if (cp != null) {
                register(cp.getId(), cp);
            }
            cp = ap.getQualifierBoxBPresentation();
            if (cp != null) {
                register(cp.getId(), cp);
            }
            p = ap.getMultiplicityAPresentation();
            if (p != null) {
                register(p.getId(), p);
            }
            p = ap.getMultiplicityBPresentation();
            if (p != null) {
                register(p.getId(), p);
            }
        }
        // Checked separately from the association branch, so an entity of both types registers
        // both sets of parts.
        if (entity instanceof PathPresentation) {
            PathPresentation pp = (PathPresentation) entity;
            List stereos = pp.getStereotypePresentations();
            Iterator iter = stereos.iterator();
            while (iter.hasNext()) {
                ILabelPresentation sp = (ILabelPresentation) iter.next();
                register(sp.getId(), sp);
            }
            ILabelPresentation namePre = pp.getNamePresentation();
            if (namePre != null) {
                register(namePre.getId(), namePre);
            }
        }
        // The presentation itself is registered after its parts, so a part that shares the id with
        // its owner keeps it and the owner is renumbered.
        register(((UPresentation) entity).getId(), entity);
    }

    /**
     * Example: if A with id x registers first, registering B with id x leaves A as owner and gives
     * B a new id.
     */
    private void register(String id, Object entity) {
        if (idOwners.containsKey(id)) {
            reassignId(entity);
        } else {
            idOwners.put(id, entity);
        }
    }

    /**
     * An object that is neither a UElement nor a UPresentation keeps its id unchanged.
     */
    private void reassignId(Object entity) {
        if (entity instanceof UElement) {
            UElement elem = (UElement) entity;
            elem.setId(IdGenerator.nextId());
        } else if (entity instanceof UPresentation) {
            UPresentation pre = (UPresentation)entity;
            pre.setId(IdGenerator.nextId());
        }
    }
}
