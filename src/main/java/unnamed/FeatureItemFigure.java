package unnamed;

public abstract class FeatureItemFigure extends ExtensionPointFigure {
}
