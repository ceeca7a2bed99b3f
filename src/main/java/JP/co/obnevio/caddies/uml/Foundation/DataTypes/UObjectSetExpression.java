/*
 * Object-set expression as a UExpression subtype, adding no fields or behavior.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

public class UObjectSetExpression extends UExpression{
}
