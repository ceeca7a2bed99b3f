package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.LanguageAliasUtil;
import unnamed.MessageView;

/**
 * A command to create a list of dbattributes
 */
public class CreateERAttributesCommand extends BaseCommand {

    private EREntity entity;
    private Collection classifiers;
    private String baseName;

    /**
     * @param string string
     */
    public void setBaseName(String string) {
        baseName = string;
    }

    /**
     * Create a collection of DBAattribut.
     */
    public void execute() {
        // With no entity or no classifiers, nothing is created and no transaction is opened.
        if (entity == null) {
            return;
        }
        if (classifiers == null || classifiers.isEmpty()) {
            return;
        }
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        try {
            // All attributes share this transaction; each sub-command is told not to wrap itself
            // in another.
            doc.startTransaction();

            Iterator iclasses = classifiers.iterator();
            while (iclasses.hasNext()) {
                UClassifier classifier = (UClassifier) iclasses.next();
                CreateERAttributeCommand createEntityAttr = new CreateERAttributeCommand();
                // The base name doubles as the key type, so "pk" makes every new attribute a
                // primary key. It must not be null.
                createEntityAttr.setParameter(baseName);
                createEntityAttr.setTargetClassifier(entity);
                createEntityAttr.setAttributeType(classifier);
                // Names are checked against the entity before each attribute is added, so later
                // classifiers see the names of earlier ones. The logical name comes from the
                // classifier's name, the physical one from its alias.
                createEntityAttr.setAttributeName(uniqueLogicalName(attributeNameOf(classifier, true)));
                createEntityAttr.setAlias(
                        uniquePhysicalName(attributeNameOf(classifier, false))
                        );
                createEntityAttr.setUseTransaction(false);
                executeCommand(createEntityAttr);
            }
            doc.commitTransaction();
        } catch (BadTransactionException btex) {
            MessageView.reportException(btex);
            doc.rollbackTransaction();
        } catch (Exception bex) {
            MessageView.reportException(bex);
            doc.rollbackTransaction();
        }
    }

    private String uniqueLogicalName(String nameOfUnique) {
        return findUniqueName(true, nameOfUnique);
    }

    private String uniquePhysicalName(String nameOfUnique) {
        // An empty physical name stays empty and is not made unique, so several attributes may
        // share it.
        if (nameOfUnique.equals("")) {
            return "";
        }
        return findUniqueName(false, nameOfUnique);
    }

    /**
     * Find and return a unique name in all the attributes that are currently filed to <code>entity</code>. If the
     * original one already exists, the name with a number appended is generated.
     * 
     * @param logical
     *            <code>true</code> for logical names, <code>false</code> for physical names
     * @param nameOfUnique
     *            an original name to check uniqueness
     * @return generated name
     */
    private String findUniqueName(boolean logical, String nameOfUnique) {
        // The suffix is always appended to the original name. Example: with "id" and "id_0" taken,
        // the result is "id_1".
        String uniqued = nameOfUnique;
        int idx = 0;
        while (nameExists(logical, uniqued)) {
            uniqued = nameOfUnique + "_" + idx; //NON-NLS
            ++idx;
        }
        return uniqued;
    }

    /**
     * Return <code>true</code> if the specified name already exist in <code>entity</code>.
     * 
     * @param logical
     *            <code>true</code> for logical names, <code>false</code> for physical names
     * @param name
     *            a name that will be checked to see if it exists in <code>entity</code>
     */
    private boolean nameExists(boolean logical, String name) {
        // Every structural feature of the entity is treated as an ER attribute.
        for (ERAttribute attr : (List<ERAttribute>) entity.getStructuralFeatures()) {
            if (name.equals(attributeNameOf(attr, logical))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a logical name if <code>logical</code> is <code>true</code>. Otherwise returns a physical name.
     * 
     * @param elem
     *            an element whose name is needed
     * @param logical
     *            <code>true</code> for a logical name, <code>false</code> for a physical name
     * @return a name
     */
    private String attributeNameOf(UModelElement elem, boolean logical) {
        return logical ? elem.getNameString() : LanguageAliasUtil.getAlias3(elem);
    }

    /**
     * entity
     * 
     * @param entity1
     *            EntityElement
     */
    public void setEntity(EREntity entity1) {
        entity = entity1;
    }

    /**
     * classifiers
     * 
     * @param collection
     *            Collection
     */
    public void setClassifiers(Collection collection) {
        classifiers = collection;
    }
}
