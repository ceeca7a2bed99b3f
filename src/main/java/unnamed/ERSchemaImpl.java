/*
 * Presents a UML package as an ER schema by building arrays of wrapped domains, datatypes and
 * entities once, in the constructor; the getters return those same arrays. Loading runs only when
 * the package's namespace is an ER model. In that case the model's owned sub-models flagged as
 * domain and datatype models supply the domains and datatypes, and the package itself supplies the
 * entities. Otherwise all three arrays stay null.
 */
package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import com.fenralia.jude.api.inf.model.IERDatatype;
import com.fenralia.jude.api.inf.model.IERDomain;
import com.fenralia.jude.api.inf.model.IEREntity;
import com.fenralia.jude.api.inf.model.IERSchema;
import com.fenralia.jude.api.inf.model.IElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ERSchemaImpl extends NamedElementAdapter implements IERSchema {

	private UPackage erPackage;
	private IERDomain[] domains;
	private IERDatatype[] datatypes;
	private IEREntity[] entities;

	public ERSchemaImpl(UPackage aPackage) {
		super(aPackage);
		erPackage = aPackage;
		loadERModels();
	}

	public IERDomain[] getDomains() {
		return domains;
	}

	public IERDatatype[] getDatatypes() {
		return datatypes;
	}

	public IEREntity[] getEntities() {
		return entities;
	}

	/**
	 * If several owned models carry the same flag, the last one in iteration order is used. The
	 * collectors then run with whatever was found, in the order domains, datatypes, entities.
	 */
	private void loadERModels() {
		UModel datatypeModel = null;
		UModel domainModel = null;
		UNamespace namespace = erPackage.getNamespace();
		if (!(namespace instanceof UModel)
				|| !SimpleModel.isERModel((UModel) namespace)) {
			return;
		}
		List elements = ((UModel) namespace).getAllOwnedElements();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			UElement element = (UElement) it.next();
			if (element instanceof UModel) {
				if (SimpleModel.isERDomainModel((UModel) element)) {
					domainModel = (UModel) element;
				} else if (SimpleModel.isERDataTypeModel((UModel) element)) {
					datatypeModel = (UModel) element;
				}
			}
		}
		collectDomains(domainModel);
		collectDatatypes(datatypeModel);
		collectEntities();
	}

	/**
	 * Keeps only classifiers marked as domains and drops any element the wrapper factory returns
	 * null for. toArray into IERDomain[] requires each wrapper to be an IERDomain, or it throws
	 * ArrayStoreException.
	 */
	private void collectDomains(UModel domainModel) {
		List elements = domainModel.getAllOwnedElements();
		List list = new ArrayList();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			Object obj = it.next();
			if (!(obj instanceof UClassifier)
					|| !SimpleClassifier.isDomain((UClassifier) obj)) {
				continue;
			}
			IElement wrapped = ElementWrapperFactory.getInstance()
					.wrap((UElement) obj);
			if (wrapped != null) {
				list.add(wrapped);
			}
		}
		domains = (IERDomain[]) list.toArray(new IERDomain[0]);
	}

	/**
	 * Same filter-and-wrap pass as collectDomains, keeping classifiers marked as ER datatypes.
	 */
	private void collectDatatypes(UModel datatypeModel) {
		List elements = datatypeModel.getAllOwnedElements();
		List list = new ArrayList();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			Object obj = it.next();
			if (!(obj instanceof UClassifier)
					|| !SimpleClassifier.isERDataType((UClassifier) obj)) {
				continue;
			}
			IElement wrapped = ElementWrapperFactory.getInstance()
					.wrap((UElement) obj);
			if (wrapped != null) {
				list.add(wrapped);
			}
		}
		datatypes = (IERDatatype[]) list.toArray(new IERDatatype[0]);
	}

	/**
	 * Entities come from the schema package's own owned elements, selected by type EREntity rather
	 * than by a classifier flag.
	 */
	private void collectEntities() {
		List elements = erPackage.getAllOwnedElements();
		List list = new ArrayList();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			Object obj = it.next();
			if (!(obj instanceof EREntity)) {
				continue;
			}
			IElement wrapped = ElementWrapperFactory.getInstance()
					.wrap((UElement) obj);
			if (wrapped != null) {
				list.add(wrapped);
			}
		}
		entities = (IEREntity[]) list.toArray(new IEREntity[0]);
	}
}
