package JP.co.obnevio.caddies.jomt.excel;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * The use cases of the project.
 */
public class UseCaseSheet extends JudeExcelSheet {

	public UseCaseSheet(JudeExcel excel, String sheetName) {
		super(excel, sheetName);
	}

	protected String[] getColumnNames() {
		return new String[] {"Use Case", "Namespace", "Stereotype", "Definition"};
	}

	protected String[] getRow(UModelElement element) {
		// Every use case gets a row wherever it is nested, except those inside ER models, which
		// the walk skips.
		if (!(element instanceof UUseCase)) {
			return null;
		}
		return new String[] {nameOf(element), namespaceOf(element),
				element.getStereotypeString(), element.getDefinitionString()};
	}
}
