/*
 * Launches an external tool by name and moves it to the front of the recent-tools list.
 * setParameter supplies the name. execute fills in program and arguments from preferences keyed by
 * that name, unless they are already set, then starts the program and records the tool.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.MessageView;

/**
 * Runs a configured external tool and records it as recently used.
 */
public class OpenExternalToolFileCommand extends BaseCommand {

	private String program;

	private String argument;

	private String toolName;

	public void execute() {
		try {

			if (toolName != null) {

				// Program
				if (program == null) {
					program = AppContext.viewPreferences
							.getStringWithDefault(toolName
									+ ".program");
				}

				// Argument
				if (argument == null) {
					argument = AppContext.viewPreferences
							.getStringWithDefault(toolName
									+ ".arguments");
				}
			}

			if (toolName != null && program != null) {
				// Only executables and batch files are launched
				if (program.toLowerCase().endsWith("exe") //$NON-NLS-1$
						|| program.toLowerCase().endsWith("bat")) { //$NON-NLS-1$
					// The trimmed program is wrapped in double quotes and followed by a space and
					// the arguments; for example, program "tool.exe" with "-v" gives "\"tool.exe\"
					// -v".
					Runtime.getRuntime().exec(
							"\"" + program.trim() + "\"" + ' ' + argument); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Remember as the most recent tool
				addRecentTool(toolName);
			}
		} catch (IOException ex) {
			MessageView.showError("app", "cannot_run_external_tool.message"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void addRecentTool(String toolName) {
		AppContext.recentHistory.addExternalTool(toolName);

		String[] recentArray = IconLoader
				.getStringArrayProperty("jude.recent_external_tool");
		// The array is copied into an ArrayList because Arrays.asList returns a fixed-size list.
		// An existing entry is removed and the name reinserted at index 0, so [a, b, c] with b
		// becomes [b, a, c].
		List recentTools = new ArrayList(Arrays.asList(recentArray));
		if (recentTools.contains(toolName)) {
			recentTools.remove(toolName);
		}
		recentTools.add(0, toolName);
		String joined = IconLoader.joinWithSpaces(recentTools);
		AppContext.viewPreferences.setValue(
				"jude.recent_external_tool", joined);
		AppContext.viewPreferences.store();
	}

	public void setParameter(String toolName) {
		this.toolName = toolName;
	}
}
