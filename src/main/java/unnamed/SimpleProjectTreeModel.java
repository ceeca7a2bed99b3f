/*
 * Declares no members, so it behaves exactly like ProjectTreeModel.
 */
package unnamed;

public class SimpleProjectTreeModel
    extends ProjectTreeModel
{
}
