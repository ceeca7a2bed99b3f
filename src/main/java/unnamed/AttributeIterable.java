package unnamed;

import java.util.ListIterator;

public class AttributeIterable extends PolylineShape {

	/**
	 * Iterates over bendPoints through the list built by GeometryUtil.buildElements.
	 */
	public ListIterator getHandles() {
		return GeometryUtil.buildElements(bendPoints).listIterator();
	}
}
