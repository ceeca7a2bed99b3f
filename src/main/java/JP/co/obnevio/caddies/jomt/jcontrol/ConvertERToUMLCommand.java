/*
 * Specialises the generic conversion command for ER to UML. Only ER diagrams and ER entities pass
 * isConvertible. The converter it creates receives the diagram and relation flags set beforehand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ERToUmlConverter;
import unnamed.EntityStore;
import unnamed.UmlConverterBase;

public class ConvertERToUMLCommand extends ConvertCommand {

	private boolean includeDiagrams;
	/**
	 * Both flags stay false unless their setters are called before execute, since createConverter
	 * reads them when the converter is built.
	 */
	private boolean includeRelations = false;

	public void setIncludeDiagrams(boolean includeDiagrams) {
		this.includeDiagrams = includeDiagrams;
	}

	public void setIncludeRelations(boolean includeRelations) {
		this.includeRelations = includeRelations;
	}

	public UmlConverterBase createConverter(EntityStore doc, UNamespace space) {
		return new ERToUmlConverter(doc, space, includeDiagrams, includeRelations);
	}

	public boolean isConvertible(Object element) {
		if (element instanceof UERDiagram) {
			return true;
		}
		if (element instanceof EREntity) {
			return true;
		}
		return false;
	}

}
