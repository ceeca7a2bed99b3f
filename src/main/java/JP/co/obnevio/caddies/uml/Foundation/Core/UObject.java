package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;

/**
 * オブジェクトを扱うインターフェースです。
 * メンバは {@link UInstance} のものだけです。
 */
public interface UObject extends UInstance {
}
