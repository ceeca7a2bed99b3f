/*
 * Subclass of AssociationTablePanel with no members of its own.
 */
package unnamed;

public class DefaultAssociationTablePanel extends AssociationTablePanel {
}
