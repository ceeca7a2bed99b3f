/*
 * Creates an attribute on an ER entity and then walks the entity's identifying and subtype child
 * relationships. It applies tag profiles to each foreign key found and recurses into each entity
 * that owns those keys. createAttribute picks the name from a preset value or a label plus a
 * running project counter, and the type from a preset value or the default data type. It then
 * creates the attribute first or after a given sibling, sets the primary-key flag and decides the
 * alias. The setters only preset those values, so they must be called before the command creates
 * the attribute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

/**
 * A command to create an attribut of the entity/table.
 */
public class CreateERAttributeCommand extends CreateFeatureCommand {

    /** true if the new attribute is a primary key */
    public boolean primaryKey = false;

    /**
     * When true, creation outside a transaction sets no alias at all, neither the physical-model
     * copy nor an explicit alias.
     */
    private boolean aliasSuppressed = false;
    private String attributeName = null;
    private String alias = null;
    private UClassifier attributeType;

    /**
     * apply the key-type.
     * @param keyType String
     */
    public void setParameter(String keyType) {
        // Only "pk" sets the flag; any other value leaves it unchanged, and a null value throws
        // NullPointerException.
        if (keyType.equals("pk")) { //NON-NLS
            primaryKey = true;
        }
    }

    /**
     * Create a new Entity's attribute.
     * @param es EntityStore
     * @param classifier the entity that owns the new attribute
     * @return UFeature
     */
    public UFeature createFeature(EntityStore es, UClassifier classifier) {
        // The inherited feature is used as the preceding sibling, and when it is null the
        // attribute is created directly on the entity.
        UFeature created = createAttribute(es, (EREntity) classifier, primaryKey, (ERAttribute) feature);
        updateRelatedEntities(((EREntity) created.getOwner()).getChildrenRelationships());
        return created;
    }

    private void updateRelatedEntities(List refRelationships) {
        // Only identifying relationships and subtype relationships are walked; any other
        // relationship is skipped.
        List relation = filterIdentifyingRelationships(refRelationships);
        updateForeignKeys(relation);
    }

    private void updateForeignKeys(List relationships) {
        EREntity findEntity = null;
        Object next;
        // findEntity remembers the owner of the previous foreign key across the whole list, so
        // recursion happens each time the owner changes. An owner seen again after a different one
        // is walked again, and the depth follows the chain of child relationships.
        for (Object obj : relationships) {
            next = obj;
            if (next instanceof ERRelationship) {
                ERRelationship currentRelation = (ERRelationship) next;
                for (int j = 0; j < currentRelation.getFKs().size(); j++) {
                    Object current = currentRelation.getFKs().get(j);
                    IconLoader.applyJudeTagProfiles((UModelElement) current);
                    if (findEntity != ((ERAttribute) current).getOwner()) {
                        findEntity = (EREntity) ((ERAttribute) current).getOwner();
                        // 外部キーを持つエンティティの子リレーションシップも更新する
                        List childRelation = findEntity.getChildrenRelationships();
                        // The recursive call receives the identifying and subtype child
                        // relationships of that owner.
                        updateForeignKeys(filterIdentifyingRelationships(childRelation));
                    }
                }
            } else if (next instanceof ERSubtypeRelationship) {
                ERSubtypeRelationship subtype = (ERSubtypeRelationship) next;
                Object current;
                for (int j = 0; j < subtype.getSubTypeFKs().size(); j++) {
                    current = subtype.getSubTypeFKs().get(j);
                    IconLoader.applyJudeTagProfiles((UModelElement) current);
                    if (findEntity != ((ERAttribute) current).getOwner()) {
                        findEntity = (EREntity) ((ERAttribute) current).getOwner();
                        // 外部キーを持つエンティティの子リレーションシップも更新する
                        List currentRelation = findEntity.getChildrenRelationships();
                        updateForeignKeys(filterIdentifyingRelationships(currentRelation));
                    }
                }
            }
        }
    }

    /**
     * Keeps identifying relationships and every subtype relationship, in their original order;
     * anything else is dropped, and an empty input gives an empty list.
     */
    private List filterIdentifyingRelationships(List relationships) {
        List mandatoryRelationships = new ArrayList();
        for (int i = 0; i < relationships.size(); i++) {
            Object next = relationships.get(i);
            if (next instanceof ERRelationship) {
                ERRelationship currentRelation = (ERRelationship) next;
                if (currentRelation.isIdentifying()) {
                    mandatoryRelationships.add(currentRelation);
                }
            } else if (next instanceof ERSubtypeRelationship) {
                mandatoryRelationships.add((ERSubtypeRelationship) next);
            }
        }
        return mandatoryRelationships;
    }

    /**
     * select the classifier which will own the new attribute.
     * @return the classifier
     */
    public UClassifier selectClassifier() {
        return findSelectedClassifier();
    }

    /**
     * @param classifier Classifier
     * @return valid
     */
    public boolean isValidClassifier(UClassifier classifier) {
        return super.isValidClassifier(classifier);
    }

    /**
     * Create dbAttribute.
     * @param es EntityStore
     * @param targetEntity entity
     * @param isPrimary is primary
     * @param preBrotherAtt previous attribute decided before
     * @return attribute
     */
    public UFeature createAttribute(EntityStore es, EREntity targetEntity, boolean isPrimary, ERAttribute preBrotherAtt) {
        SimpleERAttribute sAttribute = new SimpleERAttribute(es);
        ERAttribute attribute;

        // The counter is read and then incremented only when no name was preset. For example, with
        // the counter at 3 the name is the label followed by "3", and the counter becomes 4.
        String sAttributeName =
                attributeName != null ? attributeName : ResourceManager.getProjectViewMessages().getString("er.attribute.label")
                        + AppContext.recentHistory.getCurrentProject().erAttributeNum++;
        // The default type is stored in the field, so later calls on the same command reuse it.
        if (attributeType == null) {
            attributeType = ElementUtil.findDefaultDataType();
        }
        if (preBrotherAtt == null) {
            attribute = sAttribute.createERAttribute(targetEntity, sAttributeName, attributeType);
        } else {
            attribute = sAttribute.createBrotherERAttribute(preBrotherAtt, attributeType, sAttributeName);
        }
        // The primary-key flag comes from the parameter, not from the field, so callers can
        // override it.
        sAttribute.setPrimaryKey(isPrimary);

        // Inside a transaction, the alias copies the name only when tracking is enabled. Outside
        // one, and unless suppressed, a physical model copies the name, and an explicit alias then
        // takes precedence.
        if (getTransactional()) {
            if (IconLoader.getCurrentView().isTrackingEnabled()) {
                sAttribute.setAlias3(attribute.getName().getName());
            }
        } else if (!this.aliasSuppressed) {
            // 物理モデルの場合は属性名をエイリアスにする
            boolean isAQLAttribut = "Physical Model".equals(
                    ((UERDiagram) AppContext.sessionManager.getActiveDiagramEditor().getDiagram2()).getModelType());
            if (isAQLAttribut) {
                sAttribute.setAlias3(attribute.getName().getName());
            }
            // エイリアスが指定されていればそれを使う
            if (this.alias != null) {
                sAttribute.setAlias3(this.alias);
            }
        }
        return attribute;
    }

    /**
     * @param aliasSuppressed aliasSuppressed
     */
    public void setAliasSuppressed(boolean aliasSuppressed) {
        this.aliasSuppressed = aliasSuppressed;
    }

    /**
     * @param strings strings
     */
    public void setAttributeName(String strings) {
        attributeName = strings;
    }

    /**
     * @param string string
     */
    public void setAlias(String string) {
        alias = string;
    }

    /**
     * @param type type
     */
    public void setAttributeType(UClassifier type) {
        attributeType = type;
    }
}
