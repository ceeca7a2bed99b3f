package unnamed;

/**
 * The context of the model validation view (ValidationMenuItem): wraps the ValidationResultPanel
 * that shows the results.
 */
public class ModelBuilder extends ComponentWrapper
{
  public ModelBuilder(ValidationResultPanel panel)
  {
    // Only wraps the panel; this class adds no state of its own.
    super(panel);
  }
}
