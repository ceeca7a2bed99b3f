/*
 * Runs one command against a project from the command line. main checks the runtime version and
 * the argument count, starts the API, opens the project at args[0], passes the arguments to
 * dispatchCommand, then quits the API and prints done. dispatchCommand matches args[1] without
 * regard to case and calls the matching JudeRunner operation.
 */
package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.jomt.api.JudeOpenAPI;

public class JudeProRunner extends JudeRunner {

    public static void main(String[] args) {
        JudeProRunner runner = new JudeProRunner();
        final double version = 1.4;

        if (!runner.isJava14OrHigher()) {
            System.err.println("Jude needs Java " + version + " or higher.");
            return;
        }

        // Both a path and a command are required: args[0] is the project path, or a directory for
        // the update-all commands, and args[1] is the command name.
        if (args.length < 2) {
            System.err.println("no command!");
            return;
        }

        // Startup and open failures are reported and end the run without running the command,
        // except for update-all, whose path is a directory that opens no project.
        try {
            JudeOpenAPI.getInstance().run(false);
            JudeOpenAPI.getInstance().openProject(args[0]);
        } catch (Exception e) {
            if (!args[1].toLowerCase().startsWith("update-all")) {
                System.err.println("cannot open project: " + args[0] + " (" + e + ")");
                try {
                    JudeOpenAPI.getInstance().quit();
                } catch (Exception ex) {
                }
                return;
            }
        }
        // Reached after a successful open, or after a failed one for the update-all commands,
        // which open each project file themselves.
        runner.dispatchCommand(args);

        try {
            JudeOpenAPI.getInstance().quit();
        } catch (Exception e) {
        }
        System.out.println("done.");
    }

    public void dispatchCommand(String[] args) {
        String path = args[0];
        String cmd = args[1];
        if (cmd.equalsIgnoreCase("xml")) {
            // Argument counts must match exactly: xml needs a target file as args[2] and every
            // other command takes none. A wrong count or an unknown command returns without any
            // output.
            if (args.length != 3)
                return;
            exportXml(path, args[2]);
        } else if (cmd.equalsIgnoreCase("refresh-with-referred-files")) {
            if (args.length != 2)
                return;
            refreshWithReferredFiles();
        } else if (cmd.equalsIgnoreCase("clear-referred-files-information")) {
            if (args.length != 2)
                return;
            clearReferredFilesInformation();
        } else if (cmd.equalsIgnoreCase("update-all")) {
            if (args.length != 2)
                return;
            updateAllProjects(path, false);
        } else if (cmd.equalsIgnoreCase("update-all-force")) {
            if (args.length != 2)
                return;
            updateAllProjects(path, true);
        }
    }
}
