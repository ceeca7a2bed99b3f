/*
 * Updates the tag, the value or both of one tagged value in the current project's document inside
 * a transaction; a null field leaves that part unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

public class ChangeTaggedValueCommand extends BaseCommand {
    private UTaggedValue taggedValue;
    private String tag;
    private String value;

    public void setTaggedValue(UTaggedValue taggedValue) {
        this.taggedValue = taggedValue;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void execute() {

        // With both fields null there is nothing to change, so no transaction is started.
        if (this.tag == null && this.value == null) { return; }

        EntityStore doc = AppContext.recentHistory.
                getCurrentProject().doc;
        try {
            try {
                doc.startTransaction();
                // Tag and value are set separately, so either can change alone, and both setters
                // run before the single commit.
                SimpleTaggedValue s = (SimpleTaggedValue) SimpleUmlUtil.getSimpleUml(this.taggedValue);
                if (this.tag != null) {
                    s.setTag(this.tag);
                }
                if (this.value != null) {
                    s.setValue(this.value);
                }
                doc.commitTransaction();
            }
            catch (BadTransactionException ex) {
                // A transaction failure is reported and then rolled back.
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        }
        catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
}
