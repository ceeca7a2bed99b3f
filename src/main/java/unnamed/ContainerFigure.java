package unnamed;

public class ContainerFigure extends ExtensionPointFigure {
}
