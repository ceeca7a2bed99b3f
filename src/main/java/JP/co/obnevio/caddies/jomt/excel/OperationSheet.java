package JP.co.obnevio.caddies.jomt.excel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;

import java.util.List;

/**
 * The operations of the classes of the project, each with its class, parameters ("name : type",
 * comma separated), return type and visibility.
 */
public class OperationSheet extends JudeExcelSheet {

	public OperationSheet(JudeExcel excel, String sheetName) {
		super(excel, sheetName);
	}

	protected String[] getColumnNames() {
		return new String[] {"Class", "Operation", "Parameters", "Return Type", "Visibility",
				"Definition"};
	}

	protected String[] getRow(UModelElement element) {
		if (!(element instanceof UOperation) || !ClassSheet.isClass(((UOperation) element).getOwner())) {
			return null;
		}
		UOperation operation = (UOperation) element;
		StringBuffer parameters = new StringBuffer();
		String returnType = "";
		List list = operation.getParameters();
		for (int i = 0; i < list.size(); i++) {
			UParameter parameter = (UParameter) list.get(i);
			// The return parameter fills Return Type and stays out of Parameters. With none,
			// Return Type is empty; with several, the last one wins.
			if (UParameterDirectionKind.RETURN.equals(parameter.getKind())) {
				returnType = nameOf(parameter.getType());
				continue;
			}
			// The separator goes only between entries, e.g. "a : int, b : String", with nothing
			// trailing.
			if (parameters.length() > 0) {
				parameters.append(", ");
			}
			parameters.append(nameOf(parameter)).append(" : ").append(nameOf(parameter.getType()));
		}
		return new String[] {nameOf(operation.getOwner()), nameOf(operation),
				parameters.toString(), returnType, String.valueOf(operation.getVisibility()),
				operation.getDefinitionString()};
	}
}
