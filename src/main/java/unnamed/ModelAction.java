/*
 * Base for actions that hold a print job context and report whether they are enabled.
 */
package unnamed;

public abstract class ModelAction
{
  public PrintJobBase context;

  public ModelAction(PrintJobBase context)
  {
    this.context = context;
  }

  public abstract boolean isEnabled();
}
