package unnamed;

/**
 * Holds the TreeViewInterface reference given at construction.
 */
public class ModelPresenter2 extends FrameFocusHandler
{

	private TreeViewInterface modelRef;


	public ModelPresenter2(TreeViewInterface mRef)
    {
		this.modelRef = mRef;
    }

}
