package JP.co.obnevio.caddies.jomt.resource.messages;

/** 
 * 既定のメッセージリソースです。英語のリソースを使用します。
 */
public class UmlMessage extends UmlMessage_en_US {
}
