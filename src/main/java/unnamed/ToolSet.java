package unnamed;

/**
 * Presenter returned by ElementFactory.getToolSet (asked for by DiagramWindow.getResolver,
 * ObjectListProvider.getDefaultOwner and ViewPanelBase.getDefaultTool). None of these callers
 * calls a member of its own, so it adds nothing to the presenter contract.
 */
public interface ToolSet extends ProjectEventListener {
}
