package unnamed;

public abstract class BaseRegistrar {
	/**
	 * Captured once at construction from the shared CommandDispatcher instance.
	 */
	public CommandDispatcher registry;
	public BaseRegistrar() {
		registry = CommandDispatcher.getInstance();
	}
	
	public void register(CommandEvent event) {
		// Forwards the event unchanged to the shared registry.
		registry.dispatch(event);
	}
}
