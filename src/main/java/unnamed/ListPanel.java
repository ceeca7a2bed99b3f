/*
 * Concrete list panel that hands its list to ListPanelBase; setup adds nothing.
 */
package unnamed;

import java.util.List;

public class ListPanel extends ListPanelBase {
	
	public ListPanel(List list) {
		super(list);
	}

	public void setup() {
	}
}
