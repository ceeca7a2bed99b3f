package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;

/**
 * EAリレーションシップ終端のインターフェースです。<br>
 */
public interface ERRelationshipEnd extends UAssociationEnd {
}
