package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * Interface for usage
 * 
 */
public interface UUsage extends UDependency {

	/** icon type: real */
	public final static int REAL = 0;

	/** icon type: dash */
	public final static int DASH = 1;

	/**
	 * change icon type
	 * 
	 * @param iconType
	 *            int
	 */
	void setIconType(int iconType);

	/**
	 * icon type
	 * 
	 * @return int
	 */
	int getIconType();
}
