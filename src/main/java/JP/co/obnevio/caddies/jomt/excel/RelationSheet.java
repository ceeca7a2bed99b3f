package JP.co.obnevio.caddies.jomt.excel;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

import java.util.List;

/**
 * The relations of the project: associations (from the first end's type to the second's),
 * generalizations (child to parent), dependencies and usages (client to supplier), includes
 * (base to addition) and extends (extension to base).
 */
public class RelationSheet extends JudeExcelSheet {

	public RelationSheet(JudeExcel excel, String sheetName) {
		super(excel, sheetName);
	}

	protected String[] getColumnNames() {
		return new String[] {"Kind", "Name", "Stereotype", "From", "To", "Definition"};
	}

	protected String[] getRow(UModelElement element) {
		String kind;
		UModelElement from;
		UModelElement to;
		if (element instanceof UAssociation) {
			kind = "Association";
			UAssociation association = (UAssociation) element;
			// Only the first two ends are read, and any further end of an association does not
			// appear.
			from = association.getConnection(0).getType();
			to = association.getConnection(1).getType();
		} else if (element instanceof UGeneralization) {
			kind = "Generalization";
			from = ((UGeneralization) element).getSubtype();
			to = ((UGeneralization) element).getSupertype();
		} else if (element instanceof UDependency) {
			// Usage is tested inside the dependency branch, so a usage is labelled Usage rather
			// than Dependency.
			kind = element instanceof UUsage ? "Usage" : "Dependency";
			// Only the first client and supplier are shown, and an empty side gives an empty cell.
			from = first(((UDependency) element).getClient());
			to = first(((UDependency) element).getSupplier());
		} else if (element instanceof UInclude) {
			kind = "Include";
			from = ((UInclude) element).getBase();
			to = ((UInclude) element).getAddition();
		} else if (element instanceof UExtend) {
			kind = "Extend";
			// Extend runs from extension to base, the reverse of include's base-to-addition
			// direction.
			from = ((UExtend) element).getExtension();
			to = ((UExtend) element).getBase();
		} else {
			return null;
		}
		return new String[] {kind, nameOf(element), element.getStereotypeString(), nameOf(from),
				nameOf(to), element.getDefinitionString()};
	}

	private static UModelElement first(List elements) {
		// Returns null for an empty list, which nameOf writes as an empty cell.
		return elements.isEmpty() ? null : (UModelElement) elements.get(0);
	}
}
