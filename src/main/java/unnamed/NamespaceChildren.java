/*
 * Model tree node for a namespace that, once registered, creates and registers a presentation for
 * each element the namespace owns.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.List;

public class NamespaceChildren extends ModelElementNode {
	private UNamespace namespace = null;

	/**
	 * The element must be a UNamespace, or the cast throws ClassCastException.
	 */
	public NamespaceChildren(UElement e) {
		super(e);
		namespace = (UNamespace) e;
	}

	@Override
	public void onRegistered() {
		super.onRegistered();
		// Runs after the base registration; each call builds new presentations from
		// getAllOwnedElements.
		refreshOwnedElements();
	}

	@SuppressWarnings("unchecked")
	private void refreshOwnedElements() {
		List list = namespace.getAllOwnedElements();
		for (int i = 0; i < list.size(); i++) {
			UModelElement element = (UModelElement) list.get(i);
			ElementRegistrar presentation =
				DiagramRegistry.getInstance().createModelPresentation(element);
			presentation.register();
		}
	}
}
