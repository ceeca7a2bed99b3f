/*
 * Adds a tagged value to the model element shown in the property view. setParameter parses a
 * descriptor of the form "name":"value" into tagName and tagValue with findQuoteEnd. execute then
 * creates the tagged value on that element inside one transaction, and does nothing when no tag
 * name was parsed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.EntityStore;
import unnamed.DiagramEditorView;

/**
 * プロパティビューからタグ付け値生成コマンド。
 */
public class CreateTaggedValueFromPropViewCommand extends BaseCommand {

    /** タグ名。 */
    private String tagName;

    /** タグ値。 */
    private String tagValue;

    /**
     * アプリケーションで使用する説明値を設定する。<br>
     * コマンドにタグ名とタグ値を設定する。<br>
     * @param descriptor 説明値。"タグ名":"タグ値" 形式。
     */
    public void setParameter(String descriptor) {
        // A null descriptor leaves both fields unchanged.
        if (descriptor != null) {
            // Example: for "ab":"cd" the name's closing quote is at 3, so tagName is "ab".
            int nameEnd = findQuoteEnd(descriptor, 0);
            if (nameEnd == -1) {
                return;
            }
            this.tagName = descriptor.substring(1, nameEnd);
            // nameEnd + 2 skips the closing quote and exactly one separator character. For
            // "ab":"cd" the search starts at 5, the end is found at 8, and tagValue is "cd". If
            // the value fails to parse, tagName is still set and tagValue keeps its earlier value.
            int valueEnd = findQuoteEnd(descriptor, nameEnd + 2);
            if (valueEnd == -1) {
                return;
            }
            // A doubled quote inside the value stays as two characters, since the substring is
            // taken unchanged.
            this.tagValue = descriptor.substring(nameEnd + 3, valueEnd);
        }
    }

    /**
     * 指定位置の２重引用符で始まる文字列の、終わりの２重引用符の位置を求める。<br>
     * 引用符内で２重引用符が連続した場合はエスケープとみなす。<br>
     * @param descriptor 説明値。
     * @param searchFrom 開始の２重引用符の位置。
     * @return 終わりの２重引用符の位置。見つからない場合は -1。
     */
    private int findQuoteEnd(String descriptor, int searchFrom) {
        int i = searchFrom;
        // Returns -1 when searchFrom is past the end or not at a double quote.
        if (i < descriptor.length() && descriptor.charAt(i++) == '"') {
            while (i < descriptor.length()) {
                if (descriptor.charAt(i++) == '"') {
                    if (i < descriptor.length()) {
                        // A quote followed by another quote is escaped and both are skipped: for
                        // "a""b" the scan passes indices 2 and 3 and returns 5.
                        if (descriptor.charAt(i) != '"') {
                            return i - 1;
                        } else {
                            i++;
                        }
                    } else {
                        return i - 1;
                    }
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * プロパティビューからタグ付け値生成コマンド。
     */
    public void execute() {
        EntityStore doc
            = AppContext.recentHistory.getCurrentProject().doc;
        try {
            // A missing or empty name ends the command before any transaction starts.
            if (this.tagName == null || this.tagName.equals("")) {
                return;
            }
            UModelElement element = findTargetElement();
            if (element != null) {
                try {
                    doc.startTransaction();
                    SimpleTaggedValue simpleTaggedValue
                        = new SimpleTaggedValue(doc);
                    simpleTaggedValue.createTaggedValue(element);
                    simpleTaggedValue.setTag(tagName);
                    simpleTaggedValue.setValue(tagValue);
                    // Only BadTransactionException aborts here. Other exceptions after
                    // startTransaction are only reported by the outer handler.
                    doc.commitTransaction();
                } catch (BadTransactionException ex) {
                    MessageView.reportException(ex);
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * 対象となる要素を求め、それを返す。<br>
     *
     * @return 選択された要素、またはnull。
     */
    private UModelElement findTargetElement() {
        // Calls onClose on the active diagram editor, if there is one, before the element is read
        // through the property view, model handle and presentation; a null anywhere in that chain
        // throws, and execute's outer handler reports it.
        DiagramEditorView view
            = AppContext.sessionManager.getActiveDiagramEditor();
        if (view != null) {
            view.onClose();
        }
        return AppContext.sessionManager
            .getPropertyView().getModelHandle().getPresentation().getModelElement();
    }

}
