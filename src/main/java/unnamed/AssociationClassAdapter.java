/*
 * Wraps a UAssociationClass as an IAssociationClass on top of the class wrapping of its
 * superclass.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;

import com.fenralia.jude.api.inf.model.IAssociationClass;
import com.fenralia.jude.api.inf.model.IAttribute;

import java.util.List;

 public class AssociationClassAdapter extends ClassAdapter implements
 		IAssociationClass {
 	public UAssociationClass associationClass = null;
 
 	public AssociationClassAdapter(UAssociationClass element) {
 		super(element);
		associationClass = element;
	}

	/**
	 * The association's connections are passed through the shared wrapper factory before being
	 * returned as attributes.
	 */
	public IAttribute[] getAttributes() {
		List list = associationClass.getConnections();

		list = ElementWrapperFactory.getInstance().wrapList(list);
		return (IAttribute[]) list.toArray(new IAttribute[0]);
	}

 }
