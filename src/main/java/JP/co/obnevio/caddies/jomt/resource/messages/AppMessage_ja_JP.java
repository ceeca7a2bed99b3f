/*
 * Empty Japanese ListResourceBundle table: no key resolves here, so lookups go to a parent bundle.
 */
package JP.co.obnevio.caddies.jomt.resource.messages;

import java.util.ListResourceBundle;

/** 
 * 日本語のメッセージリソースを実装したクラスです。
 */
public class AppMessage_ja_JP extends ListResourceBundle {
    public static final Object[][] contents = {
    };
    public Object[][] getContents() {
        return contents; 
    }
}
