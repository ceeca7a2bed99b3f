/*
 * Concrete actor element whose behaviour is all inherited; it declares only a fixed serialization
 * version.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;

/**
 * 「アクター」要素へのアクセスを扱うクラスです。
 */
public class UActorImp extends UClassifierImp implements UActor
{

	public static final long serialVersionUID = -8183612343032662008L;

}
