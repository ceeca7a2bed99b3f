package unnamed;

import java.util.ListIterator;

/**
 * A connection of the text rendering drawn as a plain line through its points.
 */
public class LineIteratorBase extends PolylineShape {

    public ListIterator getHandles() {
        // The handles are rebuilt from bendPoints on every call.
        return GeometryUtil.buildElements(bendPoints).listIterator();
    }
}
