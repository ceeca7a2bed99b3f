package unnamed;

public class TextBoxFigure extends FeatureItemFigure {
}
