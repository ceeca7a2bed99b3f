package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * 連想クラスオブジェクト.
  */
public interface UAssociationClass
			  extends UAssociation, UClass {

}
