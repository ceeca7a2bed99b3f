/*
 * Implements an element reference as an element with a visibility, which defaults to public, and
 * an optional alias. Both fields are saved to and restored from the shared persistence hashtable
 * under their own keys, next to the superclass state. copyAttributes takes only the visibility
 * from another reference.
 */
package JP.co.obnevio.caddies.uml.ModelManagement;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

import java.util.Hashtable;

/**
 * ElementReferenceImp
 * 要素参照実装クラス
 */
public class UElementReferenceImp extends UElementImp
 implements UElementReference{
    public UVisibilityKind visibility;
    public UName alias;

    public UElementReferenceImp(){
	visibility =UVisibilityKind.PUBLIC;
    }

    public UVisibilityKind getVisibility(){
	return visibility;
    }

    public void setVisibility(UVisibilityKind v){
	visibility=v;
    }

    public UName getAlias(){
	return alias;
    }

    public void setAlias(UName n){
	alias=n;
    }

  /////////////////////////////
  // Persistence
  /////////////////////////////

    public void storeState(Hashtable hashtable){
	super.storeState(hashtable);
	// Hashtable refuses null values, so a field that is not set is left out instead of stored.
	if(visibility!=null){hashtable.put("v1",visibility);}
	if(alias!=null){hashtable.put("a5",alias);}
    }

    public void restoreState(Hashtable hashtable){
	// A missing key leaves the field as it is instead of setting it to null.
	UVisibilityKind vi=(UVisibilityKind)hashtable.get("v1");
	if(vi!=null){visibility=vi;}
	UName n=(UName)hashtable.get("a5");
	if(n!=null){alias=n;}

	super.restoreState(hashtable);
    }

    public void copyAttributes(UElement src){
	super.copyAttributes(src);
	// Throws ClassCastException unless src implements UElementReference.
	UElementReference srcImp=(UElementReference)src;

	visibility = srcImp.getVisibility();
    }

}
