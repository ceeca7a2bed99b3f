package unnamed;

/**
 * Box of an instance or an object in the text rendering; all behaviour comes from ElementBase.
 */
public class InstanceNode extends ElementBase {
}
