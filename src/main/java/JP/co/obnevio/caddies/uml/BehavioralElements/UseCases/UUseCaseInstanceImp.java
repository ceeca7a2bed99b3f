/*
 * Concrete use case instance element whose behaviour is all inherited from the instance base
 * class, apart from its serialization version.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstanceImp;

/**
 * ユースケースインスタンス要素へのアクセスを扱うクラスです。
 */
public class UUseCaseInstanceImp extends UInstanceImp	implements UUseCaseInstance
{

	  public static final long serialVersionUID = -5572373180890972736L;

} // end of class UUseCaseInstanceImp
