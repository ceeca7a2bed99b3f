package unnamed;

public class BoxFigure extends Shape2 {
}
