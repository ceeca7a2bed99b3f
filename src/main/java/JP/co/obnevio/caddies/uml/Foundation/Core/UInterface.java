package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * インターフェースを扱うインターフェースです。
 */
public interface UInterface extends UClassifier {
}
