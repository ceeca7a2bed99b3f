package JP.co.obnevio.caddies.jomt.resource.messages;

/** 
 * 既定のメッセージリソースです。英語のリソースを使用します。
 */
public class AppMessage extends AppMessage_en_US {
}
