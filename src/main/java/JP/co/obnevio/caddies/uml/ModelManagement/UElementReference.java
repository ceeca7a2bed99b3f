/*
 * Declares an element reference: a visibility, an alias name, and an integer version with a setter
 * and getter for each.
 */
package JP.co.obnevio.caddies.uml.ModelManagement;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

/**
 * ElementReference
 * 要素参照
 */
public interface UElementReference{

   UVisibilityKind getVisibility();
   void setVisibility(UVisibilityKind value);
   UName getAlias();
   void setAlias(UName value);
   void setVersion(int version);
   int getVersion();
}
