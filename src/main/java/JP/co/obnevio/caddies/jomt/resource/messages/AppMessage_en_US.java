/*
 * Empty English ListResourceBundle table: every key lookup falls through to a parent bundle or
 * fails.
 */
package JP.co.obnevio.caddies.jomt.resource.messages;

import java.util.ListResourceBundle;

/** 
 * 英語のメッセージリソースを実装したクラスです。
 */
public class AppMessage_en_US extends ListResourceBundle {
    public static final Object[][] contents = {
    };
    public Object[][] getContents() {
        return contents; 
    }
}
