package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * Interface for relationship.<br>
 *
 */
public interface URelationship extends UModelElement {
}
