package unnamed;

public abstract class BaseRegistrar {
	/**
	 * Captured once at construction from the shared AppState instance.
	 */
	public AppState registry;
	public BaseRegistrar() {
		registry = AppState.getInstance();
	}
	
	public void register(CommandEvent event) {
		// Forwards the event unchanged to the shared registry.
		registry.dispatch(event);
	}
}
