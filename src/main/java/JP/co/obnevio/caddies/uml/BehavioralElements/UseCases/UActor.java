package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

/**
 * ユースケース図の「アクター」へのアクセス方法を取り決めるインタフェースです。
 */
public interface UActor extends UClassifier
{
}
