package unnamed;

/**
 * Element wrapper whose {@link #prepare} also activates its controller and
 * then calls {@link #finish}.
 */
public abstract class BaseElementWrapper extends DiagramComponentBase {

    public BaseElementWrapper(DiagramObserver viewer, Context context,
            ElementKey key, boolean optional) {
        // The controller field must already hold a ToolController, since it is cast and
        // initialized here.
        getController2().initialize(viewer, key, optional);
    }

    // ///////////////////////////////////////////////////////////////
    // Behavior
    // ///////////////////////////////////////////////////////////////

    public void prepare() {
        // Order matters: base preparation first, then activation, so finish runs with an active
        // controller.
        super.prepare();
        getController2().activate();
        finish();
    }

    // //////////////////////////////////////////////////////////////
    // Private accessors
    // //////////////////////////////////////////////////////////////

    private ToolController getController2() {
        return (ToolController) controller;
    }

    // ///////////////////////////////////////////////////////////////
    // Initialization methods
    // ///////////////////////////////////////////////////////////////

    public abstract Context createInteraction(final ElementKey key,
            final boolean optional);

    public abstract DiagramEditor createView();

    /**
     * Called at the end of {@link #prepare}.
     */
    public abstract void finish();

    public abstract void applyResult(Paint result);

}
