/*
 * Subclasses AssociationTablePanel without adding or overriding any members.
 */
package unnamed;

public class PlaceholderBase extends AssociationTablePanel
{
}
