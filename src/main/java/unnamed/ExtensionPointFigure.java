package unnamed;

public class ExtensionPointFigure {
}
