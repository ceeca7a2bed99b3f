package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * クラスを扱うインターフェースです。
 * メンバは {@link UClassifier} のものだけです。
 */
public interface UClass extends UClassifier {
}
