package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * データ型
 */
public interface UDataType extends UClassifier {
}
