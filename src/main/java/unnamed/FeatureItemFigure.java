package unnamed;

/**
 * A figure that is one item of a larger figure (a row, a part or a label of it). Its parts are
 * kept as children and its listeners follow its selection.
 */
public abstract class FeatureItemFigure extends ExtensionPointFigure {

    public FeatureItemFigure() {
    }

    /**
     * Adds a part, and lets it follow the selection of this item when listen is true.
     */
    public void addFigure(ExtensionPointFigure part, boolean listen) {
        addChild(part);
        if (listen) {
            addFigureListener(part);
        }
    }

    public void addFigure(ExtensionPointFigure part) {
        addFigure(part, false);
    }

    public void removeFigure(ExtensionPointFigure part) {
        removeChild(part);
        removeFigureListener(part);
    }
}
