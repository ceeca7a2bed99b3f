package unnamed;

public class BodyShape extends Shape2 {
}
