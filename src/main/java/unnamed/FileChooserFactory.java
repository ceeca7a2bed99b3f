/*
 * Builds a JFileChooser for a directory whose setUI catches a NullPointerException; if the failing
 * delegate is the Windows file chooser UI, it clears the UI and installs the Metal file chooser UI
 * instead, and otherwise rethrows.
 */
package unnamed;

import javax.swing.JFileChooser;
import javax.swing.plaf.ComponentUI;

public class FileChooserFactory
{
	public static JFileChooser createFileChooser(String currentDirectoryPath)
	{
		return new JFileChooser(currentDirectoryPath)
		{
			public void setUI(ComponentUI ui)
			{
				try {
					super.setUI(ui);
				}
				catch (NullPointerException e) {
					if (!ui
							.getClass()
							.getName()
							.equals(
									"com.sun.java.swing.plaf.windows.WindowsFileChooserUI")) {
						throw e;
					}
					// If clearing the old delegate also throws, the ui field is emptied directly
					// so the Metal delegate can still be installed.
					try {
						super.setUI(null);
					}
					catch (NullPointerException ee) {
						//dirty trick
						this.ui = null;
					}
					super.setUI(new javax.swing.plaf.metal.MetalFileChooserUI(
							this));
				}
			}
		};
	}
}
