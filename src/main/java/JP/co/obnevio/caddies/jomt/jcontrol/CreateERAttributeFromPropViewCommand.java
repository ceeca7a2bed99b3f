package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import unnamed.EntityStore;

/**
 * 属性子ビューの選択属性行から属性を作成するコマンドクラスです.
 */
public class CreateERAttributeFromPropViewCommand extends CreateERAttributeCommand {
    /**
     * Create a new Entity's attribute.
     * 
     * @param es
     *            EntityStore
     * @param element
     *            the entity that owns the new attribute
     * @return UFeature
     */
    public UFeature createFeature(EntityStore es, UClassifier element) {
        // With aliases suppressed, the non-transactional path sets no alias and needs no active
        // editor.
        setAliasSuppressed(true);
        // Attributes added from this view are never primary keys and have no previous sibling.
        return createAttribute(es, (EREntity) element, false, null);
    }

    /**
     * select the classifier which will own the new attribute.
     * 
     * @return the classifier
     */
    public UClassifier selectClassifier() {
        return getActiveClassifier();
    }
}
