package unnamed;

/**
 * Lifecycle and refresh contract for a listenable component owned by a Context.
 */
public abstract interface CompositeFactoryImpl extends ProjectEventListener
{
	public void activate();

	public void deactivate();

	public void refresh();

	public Context getOwner();
}
