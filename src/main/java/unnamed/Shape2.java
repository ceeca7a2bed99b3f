package unnamed;

public abstract class Shape2 extends ExtensionPointFigure {
}
