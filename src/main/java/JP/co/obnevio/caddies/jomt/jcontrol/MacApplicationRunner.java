/*
 * Builds the application object by reflectively instantiating the class named under the
 * "jude.mac_application" message key; if the messages are missing or creation fails,
 * getApplication returns null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.Jude;

import unnamed.ConfigProperties;
import unnamed.ResourceManager;

public class MacApplicationRunner {
	private Jude application;

	public Jude getApplication() {
		return application;
	}

	public MacApplicationRunner() {
		ConfigProperties messages = ResourceManager.getJudeMessages();
		if (messages != null) {

			try {
				application = (Jude) Class.forName(
						messages.getString("jude.mac_application")).newInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

}
