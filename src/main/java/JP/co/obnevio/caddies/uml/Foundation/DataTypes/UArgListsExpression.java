/*
 * Extends an expression with a list whose elements are themselves lists, added and removed one
 * whole list at a time.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorParser;

public	class UArgListsExpression extends UExpression{

	public static final long	serialVersionUID	= -1669164807746231335L;

	/*
	 * inner value
	 */
	private List	listObjs	= new ArrayList();

	public UArgListsExpression() {

	}

	public UArgListsExpression(UName twoName) {
		setLanguage(twoName);
	}

	public void addListObjects(List obj) {
		listObjs.add(obj);
	}

	public void removeListObjects(List obj) {
		// Removes the first element equal to obj; for lists that means the same elements in the
		// same order.
		listObjs.remove(obj);
	}

	public List getListObject() {
		return listObjs;
	}

	public Object clone() {
		UArgListsExpression argListsExpression = (UArgListsExpression) super.clone();
		argListsExpression.listObjs = ColorParser.copyList(listObjs);
		return argListsExpression;
	}
}
