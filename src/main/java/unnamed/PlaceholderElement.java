/*
 * A subclass of GeneralizationPropPanel that adds nothing and inherits all its behaviour.
 */
package unnamed;

public class PlaceholderElement extends GeneralizationPropPanel {

}
