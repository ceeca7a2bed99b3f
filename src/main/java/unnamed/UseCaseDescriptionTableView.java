/*
 * Keeps the given TreeViewInterface in a private field and adds nothing else.
 */
package unnamed;

public class UseCaseDescriptionTableView extends FrameFocusHandler
{

	private TreeViewInterface modelRef;


	public UseCaseDescriptionTableView(TreeViewInterface mRef)
    {
		this.modelRef = mRef;
    }

}
