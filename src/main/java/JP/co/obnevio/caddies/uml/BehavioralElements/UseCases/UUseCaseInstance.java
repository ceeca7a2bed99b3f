package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;

/**
 * 「ユースケースインスタンス」を取り扱う為のインターフェースです。
 */
public interface UUseCaseInstance extends UInstance
{

} // end of interface UUseCaseInstance
