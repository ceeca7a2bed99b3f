/*
 * Adds a tagged value to the model element shown in the current tab of the property view, inside
 * one transaction on the current project's store. execute gets the element and asks
 * nextFreeTagName for a tag name the element does not use yet. It then pairs that name with a
 * value carrying the same numeric suffix and creates the tagged value through SimpleTaggedValue.
 * The suffix field lives on the instance, so repeated runs on one command only move it upward.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;

import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * プロパティ表示ウィンドウからタグ付き値を作成するコマンドです。
 *
 */
public class CreateTaggedValueFromPropertyViewCommand extends BaseCommand {

    /**
     * Numeric suffix shared by the tag name and the value; it is never reset, so a later run on
     * the same instance resumes the search from where the last one stopped.
     */
    private int suffix;

    public void execute() {
        EntityStore emodel = AppContext.recentHistory.getCurrentProject().doc;
        try {

            UModelElement target = getSelectedElement();
            // No element in the property view's current tab means there is nothing to attach to,
            // so no transaction is started.
            if (target == null) {
                return;
            }
            String tagName = nextFreeTagName(target);
            // Read after nextFreeTagName has advanced suffix, so the value matches the tag, e.g.
            // Tag2 with Value2.
            String value = "Value" + suffix;
            try {
                emodel.startTransaction();
                SimpleTaggedValue simpleTaggedValue = new SimpleTaggedValue(emodel);
                simpleTaggedValue.createTaggedValue(target);
                simpleTaggedValue.setTag(tagName);
                simpleTaggedValue.setValue(value);
                emodel.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                emodel.rollbackTransaction();
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        } finally {
        }
    }

    /**
     * 要素でまだ使われていないタグ名を求めます。
     *
     * @param target UModelElement
     * @return String
     */
    private String nextFreeTagName(UModelElement target) {
        String baseName = "Tag";
        List list = target.getTaggedValue();
        while (true) {
            // Tries the base name plus the current suffix and increments until no existing tagged
            // value has that tag; with Tag0 and Tag1 present and suffix 0, it returns Tag2 and
            // leaves suffix at 2.
            String ret = baseName + suffix;
            if (!containsTag(ret, list)) {
                return ret;
            }
            suffix++;
        }
    }

    /**
     * 同名のタグを持つタグ付き値があるかどうか調べます。
     *
     * @param tagName String
     * @param list List
     * @return boolean
     */
    private boolean containsTag(String tagName, List list) {
        for (UTaggedValue value : (List<UTaggedValue>) list) {
            // Compares with each tagged value's tag name using exact, case-sensitive equality.
            if (tagName.equals(value.getTag().getName())) {
                return true;
            }
        }
        return false;
    }

    private UModelElement getSelectedElement() {
        return AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab().getModelElement();
    }
}
