package JP.co.obnevio.caddies.jomt.excel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

/**
 * The attributes of the classes of the project, each with its class, type, visibility and
 * initial value.
 */
public class AttributeSheet extends JudeExcelSheet {

	public AttributeSheet(JudeExcel excel, String sheetName) {
		super(excel, sheetName);
	}

	protected String[] getColumnNames() {
		return new String[] {"Class", "Attribute", "Type", "Visibility", "Initial Value",
				"Definition"};
	}

	protected String[] getRow(UModelElement element) {
		// Only attributes whose owner ClassSheet lists get a row, so those of use cases, data
		// types, signals and the like are left out.
		if (!(element instanceof UAttribute) || !ClassSheet.isClass(((UAttribute) element).getOwner())) {
			return null;
		}
		UAttribute attribute = (UAttribute) element;
		UExpression initial = attribute.getInitialValue();
		// An attribute with no initial value gets an empty cell, and visibility is written in its
		// string form.
		return new String[] {nameOf(attribute.getOwner()), nameOf(attribute),
				nameOf(attribute.getType()), String.valueOf(attribute.getVisibility()),
				initial == null ? "" : initial.getBody().getBody(),
				attribute.getDefinitionString()};
	}
}
