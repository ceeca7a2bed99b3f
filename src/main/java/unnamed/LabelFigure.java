package unnamed;

public class LabelFigure extends ExtensionPointFigure {
}
