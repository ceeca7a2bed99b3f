/*
 * Applies a text and two alias values to a target set through the setters, in one transaction. A
 * text presentation gets the text and aliases itself. For any other target, the underlying model
 * element gets them instead: a comment gets its body set and anything else its name. Then every
 * presentation of that element is updated. A bad transaction is reported and rolled back; other
 * exceptions are only reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.LanguageAliasUtil;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * 表記ゆれ対応時に、入力された表記ゆれを設定するコマンド。
 */
public class SetMultiAliasCommand extends BaseCommand {
    /**
     * Must be set before execute; text and both alias values are applied as given, including null.
     */
    private PresentationRef target;
    private String text;
    private String aliasName;
    private String aliasType;
    public void execute() {
        try {
        	EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            try {
                doc.startTransaction();
                IUPresentation p = target.getPresentation();
                // The text-presentation branch touches only this presentation and triggers no
                // updates on others.
                if (p instanceof ITextPresentation) {
                    ((ITextPresentation)p).setText(text);
                    LanguageAliasUtil.setAlias1(p, aliasName);
                    LanguageAliasUtil.setAlias2(p, aliasType);
                } else {
                    // Non-text targets must have a UModelElement as their element.
                    UModelElement elem = (UModelElement)target.getElement();
                    if (elem instanceof UComment) {
                        ((UComment)elem).setBody(text);
                    } else {
                        elem.setNameString(text);
                    }
                    // aliasName goes to setAlias1 and aliasType to setAlias2.
                    LanguageAliasUtil.setAlias1(elem, aliasName);
                    LanguageAliasUtil.setAlias2(elem, aliasType);
                    List typedList = elem.getPresentations();
                    // After the text and aliases are set, each presentation of the element gets
                    // update(null, null).
                    for (Iterator it = typedList.iterator(); it.hasNext(); ) {
                        IUPresentation presentation = (IUPresentation)it.next();
                        presentation.update(null, null);
                    }
                }
                doc.commitTransaction();
            } catch (BadTransactionException e) {
            	MessageView.reportException(e);
                doc.rollbackTransaction();
            } finally {
            }
        } catch (Exception e) {
        	// Exceptions other than BadTransactionException arrive here and are reported without a
        	// rollback.
        	MessageView.reportException(e);
        }
    }
    public void setTarget(PresentationRef target) {
        this.target = target;
    }
    public void setText(String text) {
        this.text = text;
    }
    public void setAliasName(String name) {
        this.aliasName = name;
    }
    
    public void setAliasType(String type) {
        this.aliasType = type;
    }
}
