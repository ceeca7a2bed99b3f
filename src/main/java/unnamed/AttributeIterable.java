package unnamed;

import java.util.ListIterator;

public class AttributeIterable extends PolylineShape {

	/**
	 * Iterates over bendPoints through the list built by GeometryUtil.toList.
	 */
	public ListIterator attributeIterator() {
		return GeometryUtil.toList(bendPoints).listIterator();
	}
}
