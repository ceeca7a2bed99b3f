package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * Interface for Port.<br>
 * 
 */
public interface UPort extends UProperty {

	/**
	 * @return boolean
	 */
	boolean isService();

	/**
	 * @param b
	 *            boolean
	 */
	void setIsService(boolean b);

	/**
	 * @return boolean
	 */
	boolean isBehavior();

	/**
	 * @param b
	 *            boolean
	 */
	void setIsBehavior(boolean b);

	/**
	 * @return list
	 */
	public List getProvidedInterfaces();

	/**
	 * @return list
	 */
	public List getRequiredInterfaces();
}
