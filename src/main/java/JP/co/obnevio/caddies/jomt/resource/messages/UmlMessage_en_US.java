/*
 * Empty English ListResourceBundle table for UML messages: every lookup falls through to a parent
 * bundle.
 */
package JP.co.obnevio.caddies.jomt.resource.messages;

import java.util.ListResourceBundle;

/** 
 * 英語のメッセージリソースを実装したクラスです。
 */
public class UmlMessage_en_US extends ListResourceBundle {
    public static final Object[][] contents = {
    };
    public Object[][] getContents() {
        return contents; 
    }
}
