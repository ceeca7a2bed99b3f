package JP.co.obnevio.caddies.jomt.excel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

/**
 * The packages of the project (models and subsystems too), the project model itself left out.
 */
public class PackageSheet extends JudeExcelSheet {

	public PackageSheet(JudeExcel excel, String sheetName) {
		super(excel, sheetName);
	}

	protected String[] getColumnNames() {
		return new String[] {"Package", "Namespace", "Stereotype", "Definition"};
	}

	protected String[] getRow(UModelElement element) {
		// A package with no namespace is the top of the model, so it gets no row.
		if (!(element instanceof UPackage) || element.getNamespace() == null) {
			return null;
		}
		return new String[] {nameOf(element), namespaceOf(element),
				element.getStereotypeString(), element.getDefinitionString()};
	}
}
