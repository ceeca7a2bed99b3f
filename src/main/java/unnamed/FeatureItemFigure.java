package unnamed;

/**
 * A figure that is one item of a larger figure (a row, a part or a label of it).
 */
public abstract class FeatureItemFigure extends ExtensionPointFigure {

    public FeatureItemFigure() {
    }
}
